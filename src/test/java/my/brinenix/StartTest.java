/*
 * Starts the app under three Wi-Fi states (no active network, the pump reachable, the pump
 * stopped) and checks which network it joins, the header text and the Wi-Fi dialog.
 */
package my.brinenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.junit.Test;

/** Start: joining Wi-Fi, connecting to the pump, the Wi-Fi dialog. */
public class StartTest extends PumpCase {
	@Test
	public void joinsStoredSsidWhenNotOnWifi() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the app is expected to add and join its stored SSID, kept quoted
		// as Wi-Fi configurations require.
		shadowOf(cm).setActiveNetworkInfo(null);
		startApp();
		assertEquals(0, activity.mFlipper.getDisplayedChild());
		WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		waitFor("stored SSID joined", 5000, () -> {
			for (WifiConfiguration w : wm.getConfiguredNetworks())
				if (w.SSID.equals("\"" + ConstData.WIFI_SSID_DEF + "\""))
					return true;
			return false;
		});
	}

	@Test
	public void connectsToPumpInDirectMode() throws Exception {
		startApp();
		waitFor("header shows direct mode", 5000,
				() -> text(R.id.tv_wifi_connect).equals(activity.getString(R.string.direct_connect_text)));
		assertFalse(activity.alertDialog.isShowing());
	}

	@Test
	public void showsWifiDialogWithNoPump() throws Exception {
		pump.stop();
		// With nothing listening on the port the connect fails, and the app shows its dialog and
		// the no-connection header.
		startApp();
		waitFor("Wi-Fi dialog shown", 5000, () -> activity.alertDialog.isShowing());
		assertEquals(activity.getString(R.string.null_connect_text), text(R.id.tv_wifi_connect));
	}
}
