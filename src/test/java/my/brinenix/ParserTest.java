/*
 * Feeds status strings straight to the two parser classes, with no socket or activity, and checks
 * fields, return codes and percentage rounding.
 */
package my.brinenix;

import static org.junit.Assert.*;

import org.junit.Test;

/** The status parsing rules: frame prefixes and styles, hex pairs, percentages. */
public class ParserTest {
	@Test
	public void retAndRbdPrefixesSetModelAndFrameLength() {
		PumpDataPV20 d = new PumpDataPV20();
		d.intPress2 = 9;
		// A RET frame sets model 2618B and fills two channels: the pairs 00 02 3C 1E 0F 24 12 give
		// flag 2, scale 60, pressures 30 and 15, memories 36 and 18, and channel 2 keeps its 9.
		assertEquals(1, d.streamExplain("RET>SP>00023C1E0F2412\n"));
		assertEquals(ConstData.PRODUCT_MODEL2618B, d.model);
		assertEquals(2, d.masterFlag1);
		assertEquals(60, d.maxPress);
		assertEquals(30, d.intPress0);
		assertEquals(15, d.intPress1);
		assertEquals(36, d.intMemory0);
		assertEquals(18, d.intMemory1);
		assertEquals(9, d.intPress2);
		assertEquals(1, d.streamExplain("RBD>SP>00FF3C010203040506070A\n"));
		assertEquals(ConstData.PRODUCT_MODEL2618BD, d.model);
		// An RBD frame carries four channels; the FF pair reads back as -1, so flags are stored as
		// signed bytes.
		assertEquals(-1, d.masterFlag1);
		assertEquals(4, d.intPress3);
		assertEquals(10, d.intMemory3);
		assertEquals("SP", d.retDataStyle);
	}

	@Test
	public void sp2IdAndTimeStyles() {
		PumpDataPV20 d = new PumpDataPV20();
		d.streamExplain("RET>SP2>00003C1E0F2412201F012C00FF");
		assertEquals("SP2", d.retDataStyle);
		assertEquals("32", d.pressReal0);
		assertEquals("31", d.pressReal1);
		// Two-byte values follow: 012C is 300 and 00FF is 255.
		assertEquals("300", d.adc0);
		assertEquals("255", d.adc1);
		assertEquals("15", d.press1);
		d.streamExplain("RET>ID>A1B2C3D4");
		assertEquals("A1B2C3D4", d.pumpID);
		d.streamExplain("RET>TIME_SYS>20261217235959");
		assertEquals("20261217 23:59:59", d.pumpTime);
	}

	@Test
	public void unknownPrefixAndMissingStyleParseNothing() {
		PumpDataPV20 d = new PumpDataPV20();
		d.streamExplain("RET>ID>X");
		assertEquals(-1, d.streamExplain("ABC>SP>00023C1E0F2412"));
		assertEquals("", d.retDataStyle);
		assertEquals(0, d.maxPress);
		// An unknown prefix returns -1 and sets nothing; RBD>SP with no data still sets the model
		// but no values.
		assertEquals(1, d.streamExplain("RBD>SP"));
		assertEquals(ConstData.PRODUCT_MODEL2618BD, d.model);
		assertEquals(0, d.maxPress);
	}

	@Test
	public void hexPairsAcceptBothCasesAndRejectOthers() {
		assertEquals(60, PumbData.twoCharToByteHex((byte) '3', (byte) 'C'));
		assertEquals(175, PumbData.twoCharToByteHex((byte) 'a', (byte) 'f'));
		assertEquals(-1, PumbData.twoCharToByteHex((byte) 'G', (byte) '0'));
		assertEquals(31, PumpDataPV20.stringToHex(new char[] { '1', 'F' }));
	}

	@Test
	public void da0ShortFrameIgnoredAndBadPairKeepsValue() {
		PumbData d = new PumbData();
		// This frame is one character short and is ignored.
		d.streamExplainDA0("0001003C1E0F2D062412300");
		assertEquals(0, d.pressA);
		d.pressB = 7;
		// The ZZ pair leaves pressB at 7, while the good pairs around it still parse.
		d.streamExplainDA0("0001003C1EZZ2D0624123003");
		assertEquals(30, d.pressA);
		assertEquals(7, d.pressB);
		assertEquals(1, d.masterFlag1);
	}

	@Test
	public void percentagesRoundDownToFive() {
		PumbData d = new PumbData();
		assertEquals(75, d.changeToPressPercent(47));
		d.maxPress = 0;
		// With maxPress 0 the raw value comes back.
		assertEquals(47, d.changeToPressPercent(47));
		PumpDataPV20 p = new PumpDataPV20();
		p.maxPress = 50;
		// 37 of 50 is 74 %, rounded down to 70.
		assertEquals(70, p.changeToPressPercent(37));
		assertEquals(100, p.changeToPressPercent(50));
	}
}
