/*
 * Each test gets a fresh PumpDevice on the app's port and a phone that looks joined to the default
 * SSID; startApp builds the activity through its full setup, and run and waitFor turn the main
 * looper in 50 ms steps so the app's socket threads and posted work keep pace.
 */
package my.brinenix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.PumpDevice;

/**
 * Test helper: the host's state of a phone on the pump's Wi-Fi, the pump stand-in, and the app as
 * it starts, with its main looper kept running while a test waits.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PumpCase {
	PumpDevice pump;
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void startPump() throws Exception {
		pump = new PumpDevice(ConstData.CONNECT_PORT).start();
		onWifi(ConstData.WIFI_SSID_DEF);
	}

	@After
	public void stopAll() throws Exception {
		// controller stays null when a test never started the app; the pump stops only after the
		// activity is destroyed.
		if (controller != null)
			controller.pause().stop().destroy();
		pump.stop();
	}

	/**
	 * The phone is on Wi-Fi network ssid with the address 127.0.0.1.
	 */
	static void onWifi(String ssid) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected Wi-Fi network, so the app treats the phone as on Wi-Fi.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
		WifiInfo wi = ShadowWifiInfo.newInstance();
		shadowOf(wi).setSSID(ssid);
		// The loopback address lets the app reach the PumpDevice on this machine.
		shadowOf(wi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wi);
	}

	MainActivity startApp() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	/**
	 * Runs the main looper, roughly in step with real time, for ms.
	 */
	static void run(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			// The real sleep lets socket threads run while the looper's clock moves the same 50
			// ms; ms of 120 runs three steps, 150 ms in all.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/**
	 * Runs the main looper until cond holds, failing after ms.
	 */
	static void waitFor(String what, long ms, BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end && !cond.getAsBoolean())
			run(50);
		// The condition is checked once more after the deadline, so a late success still passes.
		assertTrue(what, cond.getAsBoolean());
	}

	String text(int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	void connected() throws InterruptedException {
		startApp();
		// Page 0 shows --- until the first status arrives.
		waitFor("status shown", 5000, () -> !text(R.id.tv_press0).equals("---"));
	}

	static void touch(android.view.View v, int action) {
		// Down and event times are 0, at point (1, 1) inside the view.
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	void click(int id) {
		activity.findViewById(id).performClick();
	}

	int count(String line) {
		int n = 0;
		// The list is synchronized per call, but iterating over it needs its lock held while the
		// pump's serve threads add lines.
		synchronized (pump.received) {
			// Matches by suffix, so a line with extra text before the command still counts;
			// pumpGot needs an exact match.
			for (String l : pump.received)
				if (l.endsWith(line))
					n++;
		}
		return n;
	}

	boolean pumpGot(String line) {
		synchronized (pump.received) {
			return pump.received.contains(line);
		}
	}
}
