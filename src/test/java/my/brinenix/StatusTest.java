/*
 * Checks how page 0 turns raw pump values into percentages of full scale, rounded down to five,
 * both from live polls and from a DA0 frame.
 */
package my.brinenix;

import static org.junit.Assert.*;

import org.junit.Test;

/** Live status, and the older DA0 status format. */
public class StatusTest extends PumpCase {
	@Test
	public void pageZeroShowsPumpPercentages() throws Exception {
		startApp();
		// stand-in: full scale 60, pressures 30 21 45 12, memories 36 24 48 6
		waitFor("pressures shown", 5000, () -> text(R.id.tv_press0).equals("50"));
		// Each value is taken over 60: 21 is 35 %, 12 is 20 %, memory 6 is 10 %; the third field
		// on each side repeats that side's first channel.
		assertEquals("35", text(R.id.tv_press1));
		assertEquals("50", text(R.id.tv_press2));
		assertEquals("75", text(R.id.tv_press_r0));
		assertEquals("20", text(R.id.tv_press_r1));
		assertEquals("75", text(R.id.tv_press_r2));
		assertEquals("Memory 60", text(R.id.tv_memory0));
		assertEquals("Memory 40", text(R.id.tv_memory1));
		assertEquals("Memory 60", text(R.id.tv_memory2));
		assertEquals("Memory 80", text(R.id.tv_memory_r0));
		assertEquals("Memory 10", text(R.id.tv_memory_r1));
		assertEquals("Memory 80", text(R.id.tv_memory_r2));
	}

	@Test
	public void da0FrameShownByDataReceive() throws Exception {
		// The pump is stopped so that no live status overwrites the frame parsed below.
		pump.stop();
		startApp();
		// flags 00 01 00, full scale 60, pressures 30 15 45 6, memories 36 18 48 3
		activity.pumbData.streamExplainDA0("0001003C1E0F2D0624123003");
		// Renders the parsed values directly: 15 of 60 is 25 %, 6 is 10 %, memory 3 is 5 %.
		activity.dataReceiveV20();
		assertEquals("50", text(R.id.tv_press0));
		assertEquals("25", text(R.id.tv_press1));
		assertEquals("50", text(R.id.tv_press2));
		assertEquals("75", text(R.id.tv_press_r0));
		assertEquals("10", text(R.id.tv_press_r1));
		assertEquals("Memory 60", text(R.id.tv_memory0));
		assertEquals("Memory 30", text(R.id.tv_memory1));
		assertEquals("Memory 80", text(R.id.tv_memory_r0));
		assertEquals("Memory 5", text(R.id.tv_memory_r1));
		assertEquals("Memory 80", text(R.id.tv_memory_r2));
	}
}
