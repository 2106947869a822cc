/*
 * Drives the main page's controls through touches and clicks on a connected app, then checks the
 * screen, the lines PumpDevice received and its state; PumpDevice moves a channel one unit per
 * status poll, so tests wait for a percentage to appear.
 */
package my.brinenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Channel select, fill and deflate, memory recall, memory long press, refill. */
public class ControlTest extends PumpCase {
	@Test
	public void touchSelectsAndHighlightsChannel() throws Exception {
		connected();
		// Touching a data area selects its channel at once: the highlight, vibration and index
		// change before any pump reply.
		touch(activity.llDataR1, MotionEvent.ACTION_DOWN);
		assertEquals(3, activity.selectChannelNow);
		assertSame(activity.dataAreaBackRed, activity.llDataR1.getBackground());
		assertSame(activity.dataAreaBackLucency, activity.llData0.getBackground());
		assertTrue(shadowOf(activity.vibrator).isVibrating());
		touch(activity.llData2, MotionEvent.ACTION_DOWN);
		assertEquals(0, activity.selectChannelNow);
		assertSame(activity.dataAreaBackGreen, activity.llData0.getBackground());
		assertSame(activity.dataAreaBackGreen, activity.llData2.getBackground());
		assertSame(activity.dataAreaBackLucency, activity.llDataR1.getBackground());
		waitFor("select commands reach the pump", 2000, () -> pumpGot("C>TPCH>3") && pumpGot("C>TPCH>0"));
	}

	@Test
	public void fillAndDeflateMoveSelectedChannel() throws Exception {
		connected();
		touch(activity.llData1, MotionEvent.ACTION_DOWN);
		// Fill aims channel 1 at full scale, and 24 of 60 shows 40 % three polls later; deflate
		// aims it at 0 and passes 18 of 60, which is 30 %.
		click(R.id.btn_fill);
		// channel 1 stands at 21 of 60, 35 %
		waitFor("channel 1 fills", 5000, () -> text(R.id.tv_press1).equals("40"));
		assertTrue(pumpGot("C>FILL>1"));
		click(R.id.btn_excape);
		waitFor("channel 1 deflates", 8000, () -> text(R.id.tv_press1).equals("30"));
		assertTrue(pumpGot("C>EXCAPE>1"));
	}

	@Test
	public void shortClickRecallsControllerMemory() throws Exception {
		connected();
		touch(activity.llDataR0, MotionEvent.ACTION_DOWN);
		click(R.id.btn_memory);
		// channels 2 and 3 move to their memories 48 and 6: 80 % and 10 %
		waitFor("controller 1 recalls memory", 5000,
				() -> text(R.id.tv_press_r0).equals("80") && text(R.id.tv_press_r1).equals("10"));
		// Only controller 1, channels 2 and 3, is recalled; controller 0 gets no command.
		assertTrue(pumpGot("C>MEMORY>C1"));
		assertFalse(pumpGot("C>MEMORY>C0"));
	}

	/**
	 * Holds the memory button past its long-press time, then releases it and lets the app send its
	 * command.
	 */
	void longPressMemory() throws Exception {
		android.view.View btn = activity.findViewById(R.id.btn_memory);
		touch(btn, MotionEvent.ACTION_DOWN);
		run(3500);
		touch(btn, MotionEvent.ACTION_UP);
		run(500);
	}

	@Test
	public void longPressSavesMemoryWhenIdle() throws Exception {
		connected();
		longPressMemory();
		assertEquals("Save Memory press L and press R.(but not save when press=0)!", ShadowToast.getTextOfLatestToast());
		// Saving copies each nonzero pressure of controller 0 into its memory: channel 0's 30 of
		// 60 shows as Memory 50, and channel 1's 21 stays in the pump.
		waitFor("memory shown", 3000, () -> text(R.id.tv_memory0).equals("Memory 50"));
		assertEquals(21, pump.memory[1]);
		assertTrue(pumpGot("C>MEM_S>C0"));
		assertEquals(0, count("C>MEMORY>C0"));
	}

	@Test
	public void cancelledMemoryPressSendsNothing() throws Exception {
		connected();
		android.view.View btn = activity.findViewById(R.id.btn_memory);
		touch(btn, MotionEvent.ACTION_DOWN);
		touch(btn, MotionEvent.ACTION_CANCEL);
		// Waiting past the hold time shows that a cancel drops the pending long press.
		run(3500);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("C>MEM_S>C0") + count("C>STOPN"));
	}

	@Test
	public void longPressStopsMovingPump() throws Exception {
		connected();
		click(R.id.btn_fill);
		waitFor("pump reports channel 0 moving", 3000, () -> (activity.pumbDataPV20.masterFlag1 & 1) != 0);
		longPressMemory();
		assertTrue(pumpGot("C>STOPN"));
		assertEquals(0, pump.moving);
		// Channel 0 stops short of full scale, and a long press on a moving pump stops it rather
		// than saves.
		assertTrue(pump.press[0] < 60);
		assertEquals(0, count("C>MEM_S>C0"));
	}

	@Test
	public void refillMovesControllerToFullScale() throws Exception {
		connected();
		click(R.id.btn_refill);
		// Both channels of controller 0 climb together: three polls give 33 and 24 of 60, which is
		// 55 % and 40 %, while channel 3 keeps 12.
		waitFor("controller 0 refills", 5000,
				() -> text(R.id.tv_press0).equals("55") && text(R.id.tv_press1).equals("40"));
		assertTrue(pumpGot("C>RFILL>C0"));
		assertEquals(12, pump.press[3]);
	}
}
