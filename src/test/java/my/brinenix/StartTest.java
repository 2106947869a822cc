package my.brinenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startJoinsStoredSsidWhenNotOnWifi() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		try {
			assertEquals(0, a.mFlipper.getDisplayedChild());
			assertNotNull(a.tvConnectFlag);
			WifiManager wm = (WifiManager) a.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			boolean joined = false;
			for (int i = 0; i < 50 && !joined; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				for (WifiConfiguration w : wm.getConfiguredNetworks())
					joined |= w.SSID.equals("\"" + ConstData.WIFI_SSID_DEF + "\"");
			}
			assertTrue(joined);
		} finally {
			c.pause().stop().destroy();
		}
	}
}
