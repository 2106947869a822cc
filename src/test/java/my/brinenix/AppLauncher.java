package my.brinenix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in its host, Robolectric, as a phone on the pump's Wi-Fi, keeps it running for
 * -Dseconds (30 unless given) and prints page 0 once a second. Not a test: run it with
 * `mvn -q test -Dtest=AppLauncher` beside the pump stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	static final int PAGE0[] = { R.id.tv_press0, R.id.tv_memory0, R.id.tv_press1, R.id.tv_memory1,
			R.id.tv_press2, R.id.tv_memory2, R.id.tv_press_r0, R.id.tv_memory_r0, R.id.tv_press_r1,
			R.id.tv_memory_r1, R.id.tv_press_r2, R.id.tv_memory_r2 };

	@Test
	public void launch() throws Exception {
		PumpCase.onWifi(ConstData.WIFI_SSID_DEF);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		for (int s = 0; s < Integer.getInteger("seconds", 30); s++) {
			PumpCase.run(1000);
			StringBuilder line = new StringBuilder("[page 0] " + activity.tvConnectFlag.getText());
			for (int i = 0; i < PAGE0.length; i++)
				line.append(i % 2 == 0 ? " | " : " ").append(
						((android.widget.TextView) activity.findViewById(PAGE0[i])).getText());
			System.out.println(line);
		}
		controller.pause().stop().destroy();
	}
}
