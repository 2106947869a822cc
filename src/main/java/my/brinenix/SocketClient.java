package my.brinenix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * One TCP connection to the pump. Reads wait only briefly, so the reading thread can serve its
 * other work between them.
 */
public class SocketClient {
	private static final int CONNECT_TIMEOUT = 3000;
	private static final int READ_TIMEOUT = 300;
	private Socket socket;
	private InputStream in;
	private OutputStream out;
	private byte readBuf[] = new byte[256];

	/**
	 * Throws when the connection cannot be opened.
	 */
	public SocketClient(String ip, int port) throws IOException
	{
		socket = new Socket();
		try
		{
			socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
			socket.setSoTimeout(READ_TIMEOUT);
			in = socket.getInputStream();
			out = socket.getOutputStream();
		}
		catch(IOException e)
		{
			socket.close();
			throw e;
		}
	}

	public synchronized void sendMsg(String msg) throws IOException
	{
		out.write(msg.getBytes("ISO-8859-1"));
		out.flush();
	}

	/**
	 * Returns the number of chars read into buf, 0 when nothing came within the read timeout, and
	 * -1 when the peer closed the connection.
	 */
	public int getReciveData(char buf[]) throws IOException
	{
		int n;
		try
		{
			n = in.read(readBuf, 0, Math.min(buf.length, readBuf.length));
		}
		catch(SocketTimeoutException e)
		{
			return 0;
		}
		for(int i=0;i<n;i++)
		{
			buf[i] = (char) (readBuf[i] & 0xff);
		}
		return n;
	}

	public void close()
	{
		try
		{
			socket.close();
		}
		catch(IOException e)
		{
			System.out.println("socket close er!");
		}
	}
}
