/*
 * Checks page switching in the view flipper by buttons and keys, the about page's browser links,
 * the back key's two steps, and how polling follows the activity lifecycle.
 */
package my.brinenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import org.junit.Test;

/** Navigation, about links, lifecycle. */
public class NavigationTest extends PumpCase {
	boolean key(int code) {
		// Calls the activity's handler directly, skipping key dispatch, and returns whether it
		// consumed the key.
		return activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	@Test
	public void buttonsAndKeysSwitchPages() throws Exception {
		startApp();
		assertTrue(activity.onCreateOptionsMenu(new android.widget.PopupMenu(activity, activity.mFlipper).getMenu()));
		click(R.id.btn_menu_title);
		assertEquals(3, activity.mFlipper.getDisplayedChild());
		click(R.id.btn_about_us);
		assertEquals(4, activity.mFlipper.getDisplayedChild());
		click(R.id.btn_zuruck);
		assertEquals(0, activity.mFlipper.getDisplayedChild());
		click(R.id.btn_info);
		assertEquals(4, activity.mFlipper.getDisplayedChild());
		assertTrue(key(KeyEvent.KEYCODE_MENU));
		assertEquals(3, activity.mFlipper.getDisplayedChild());
	}

	@Test
	public void aboutLinksOpenBrowser() throws Exception {
		startApp();
		int ids[] = { R.id.btn_updata, R.id.btn_p_info, R.id.im_logo, R.id.im_logo_info };
		// Three of the four buttons open the same address.
		String urls[] = { "http://pump-maker.example/app", "http://pump-maker.example/proa2_2.htm",
				"http://pump-maker.example/app", "http://pump-maker.example/app" };
		for (int i = 0; i < ids.length; i++) {
			click(ids[i]);
			android.content.Intent it = shadowOf(activity).getNextStartedActivity();
			assertEquals(android.content.Intent.ACTION_VIEW, it.getAction());
			assertEquals(urls[i], it.getDataString());
		}
	}

	@Test
	public void backKeyLeavesSetUpThenFinishes() throws Exception {
		connected();
		click(R.id.btn_set_de);
		assertEquals(2, activity.mFlipper.getDisplayedChild());
		activity.wifiSetStart();
		// From the set-up page, back returns to page 0, leaves the AP enter button clickable and
		// sends no stop; only a second back on page 0 sends the stop and finishes.
		assertTrue(key(KeyEvent.KEYCODE_BACK));
		assertEquals(0, activity.mFlipper.getDisplayedChild());
		assertTrue(activity.btnEnterApMode.isClickable());
		assertFalse(activity.isFinishing());
		assertEquals(0, count("C>STOPN"));
		assertTrue(key(KeyEvent.KEYCODE_BACK));
		waitFor("stop sent", 1000, () -> pumpGot("C>STOPN"));
		// Runs the looper on, so work the app posts after the stop can run before finishing is
		// checked.
		run(400);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseStopsPollingAndResumeRestarts() throws Exception {
		connected();
		controller.pause();
		run(500);
		int polls = count("R>SP");
		run(1500);
		// A paused app sends no status polls; resume must bring at least two more.
		assertEquals(polls, count("R>SP"));
		controller.resume();
		waitFor("polling again", 2000, () -> count("R>SP") > polls + 1);
		controller.pause().stop();
		run(500);
		int stopped = count("R>SP");
		controller.restart();
		// Restart after stop must send a poll within two seconds; the check runs every 50 ms, so
		// it sees the count at exactly one more.
		waitFor("restart asks for status", 2000, () -> count("R>SP") == stopped + 1);
	}
}
