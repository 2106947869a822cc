/*
 * Stand-in for the Wi-Fi air-pump controller, a device that the app drives over TCP port 8899.
 * It is not the pump's firmware: it keeps a plain state (four channels' pressure, memory and
 * motion, the full scale, its SSID and Wi-Fi settings) and answers one text line per command
 * from that state. Run it by itself with `java stubs/PumpDevice.java` (127.0.0.1:8899), or start
 * and stop it in-process from a test.
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PumpDevice {
	public static final int PORT = 8899;
	/**
	 * A known command at the end of a line; anything in front of it is dropped.
	 */
	private static final Pattern COMMAND = Pattern.compile(
			"(R>SP|R>WDE_SSID|C>STOPN|C>(FILL|EXCAPE)>([0-3])|C>(MEMORY|MEM_S|RFILL)>C([01])"
			+ "|SET>WIFI_SSET|SET>WIFI_CONFIG_SET|SET>WIFI_(\\w+)>(.*))$");

	public int fullScale = 60;
	public final int press[] = { 30, 21, 45, 12 };
	public final int memory[] = { 36, 24, 48, 6 };
	private final int target[] = new int[4];
	/** bit n is set while channel n moves toward its target */
	public int moving = 0;
	public String ssid = "2618-WIFI-DEF";
	/** values stored by SET>WIFI_<NAME>>value, by NAME */
	public final Map<String, String> wifiSettings = new HashMap<String, String>();
	/** every line received, as it came */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	private final int port;
	private ServerSocket server;
	private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());

	public PumpDevice(int port) {
		this.port = port;
	}

	public static void main(String[] args) throws Exception {
		new PumpDevice(PORT).start();
		System.out.println("pump stand-in listening on 127.0.0.1:" + PORT);
		Thread.currentThread().join();
	}

	public PumpDevice start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					clients.add(s);
					Thread t = new Thread(() -> serve(s));
					t.setDaemon(true);
					t.start();
				}
			} catch (IOException e) {
				// closed by stop()
			}
		});
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	public void stop() throws IOException {
		server.close();
		dropClients();
	}

	private void dropClients() {
		synchronized (clients) {
			for (Socket s : clients) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
			clients.clear();
		}
	}

	private void serve(Socket s) {
		StringBuilder line = new StringBuilder();
		try {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			int c;
			while ((c = in.read()) != -1) {
				if (c != '\n') {
					line.append((char) c);
					continue;
				}
				String cmd = line.toString();
				line.setLength(0);
				received.add(cmd);
				String reply = answer(cmd);
				if (reply != null) {
					out.write(reply.getBytes("ISO-8859-1"));
					out.flush();
				}
				if (cmd.endsWith("SET>WIFI_CONFIG_SET")) {
					// the real controller restarts with its new settings a moment after its reply
					Thread.sleep(1000);
					dropClients();
					return;
				}
			}
		} catch (IOException | InterruptedException e) {
			// connection dropped
		} finally {
			clients.remove(s);
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The reply line for one command line, or null where the pump says nothing.
	 */
	public synchronized String answer(String line) {
		Matcher m = COMMAND.matcher(line);
		if (!m.find())
			return null;
		String cmd = m.group(1);
		if (cmd.equals("R>SP")) {
			step();
			StringBuilder sb = new StringBuilder("RBD>SP>");
			int bytes[] = { 0, moving, fullScale, press[0], press[1], press[2], press[3],
					memory[0], memory[1], memory[2], memory[3] };
			for (int b : bytes)
				sb.append(String.format("%02X", b));
			return sb.append('\n').toString();
		}
		if (cmd.equals("R>WDE_SSID"))
			return "RET>WDE_SSID>" + ssid + "\n";
		if (cmd.equals("C>STOPN")) {
			moving = 0;
		} else if (m.group(2) != null) {
			int ch = Integer.parseInt(m.group(3));
			move(ch, m.group(2).equals("FILL") ? fullScale : 0);
		} else if (m.group(4) != null) {
			int first = Integer.parseInt(m.group(5)) * 2;
			for (int ch = first; ch < first + 2; ch++) {
				if (m.group(4).equals("MEMORY"))
					move(ch, memory[ch]);
				else if (m.group(4).equals("RFILL"))
					move(ch, fullScale);
				else if (press[ch] != 0)
					memory[ch] = press[ch];
			}
		} else if (cmd.equals("SET>WIFI_SSET")) {
			return "RET>SUCC\n";
		} else if (cmd.equals("SET>WIFI_CONFIG_SET")) {
			if (wifiSettings.containsKey("SSID"))
				ssid = wifiSettings.get("SSID");
			return "RET>ACCE\n";
		} else {
			wifiSettings.put(m.group(6), m.group(7));
			return "RET>WIFI_" + m.group(6) + ">" + m.group(7) + "\n";
		}
		return null;
	}

	private void move(int ch, int to) {
		target[ch] = to;
		moving |= 1 << ch;
	}

	/**
	 * Moves each moving channel one unit toward its target.
	 */
	private void step() {
		for (int ch = 0; ch < 4; ch++) {
			if ((moving & (1 << ch)) == 0)
				continue;
			press[ch] += Integer.signum(target[ch] - press[ch]);
			if (press[ch] == target[ch])
				moving &= ~(1 << ch);
		}
	}
}
