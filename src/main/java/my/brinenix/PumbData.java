/*
 * Keeps the latest pump readings and turns them into display values. streamExplainDA0 parses a
 * 24-character hex frame into flags, max press, four presses and four memories, and
 * changeToPressPercent scales a press against maxPress.
 */
package my.brinenix;

public class PumbData{
	public String stream = "";
	public boolean Status = true;
	public String pressL = "00";
	public String pressR = "00";
	public String memoryL = "--";
	public String memoryR = "--";
	public int intPressL = 0;
	public int intPressR = 0;
	public int maxPress = ConstData.DEAU_MAX_PRESS;
	public byte masterFlag0 = 0x00;
	public byte masterFlag1 = 0x00;
	public byte masterFlag2 = 0x00;
	public int pressA = 0,pressB=0,pressC=0,pressD=0;
	public int memoryA = 0,memoryB=0,memoryC=0,memoryD=0;

	/**
	 * Returns the press as a percent of maxPress, rounded down to a multiple of 5, e.g. 40 of 60
	 * gives 4000/60 = 66, then 65. A maxPress of 0 returns the raw press instead of dividing by
	 * zero.
	 */
	public int changeToPressPercent(int press)
	{
		if(this.maxPress == 0) return press;

		int pressPercent =press*100/this.maxPress;

		return pressPercent - pressPercent%5;
	}

	public static boolean isOneCharRight(byte ch){

		return (ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'f') || (ch >= 'A' && ch <='F');
	}

	
	public static int oneCharToHex(byte rbyte)
	{
		// Non-hex bytes pass through unchanged, so callers check with isOneCharRight first.
		int m = rbyte;

		if(m >= '0' && m <= '9')m -= '0';
		if(m >= 'a' && m <= 'f')m -= ('a' - 10);
		if(m >= 'A' && m <= 'F')m -= ('A' - 10);
		return m;
	}

	public static int twoCharToByteHex(byte High ,byte Low)
	{
		// e.g. '3' and 'C' give 3*16+12 = 60; any invalid character gives -1, which no valid pair
		// can produce.
		if(!isOneCharRight(High)|| !isOneCharRight(Low))return -1;
		return oneCharToHex(High)*16+oneCharToHex(Low);
	}
	/**
	 * A frame under 24 bytes changes nothing, and a pair with a non-hex character keeps that
	 * field's old value. The (byte) casts keep the low eight bits, so a flag of F0 is stored as
	 * -16.
	 */
	public synchronized void streamExplainDA0(String mstream) {
		// hex pairs: three flag bytes, max press, presses A-D, memories A-D
		byte[] srtbyte = mstream.getBytes();
		if (srtbyte.length < 24)
			return;
		int m;
		m = twoCharToByteHex(srtbyte[0], srtbyte[1]);
		if (m != -1)
			this.masterFlag0 = (byte) m;
		m = twoCharToByteHex(srtbyte[2], srtbyte[3]);
		if (m != -1)
			this.masterFlag1 = (byte) m;
		m = twoCharToByteHex(srtbyte[4], srtbyte[5]);
		if (m != -1)
			this.masterFlag2 = (byte) m;
		m = twoCharToByteHex(srtbyte[6], srtbyte[7]);
		if (m != -1)
			this.maxPress = m;

		m = twoCharToByteHex(srtbyte[8], srtbyte[9]);
		if (m != -1)
			this.pressA = m;

		m = twoCharToByteHex(srtbyte[10], srtbyte[11]);
		if (m != -1)
			this.pressB = m;

		m = twoCharToByteHex(srtbyte[12], srtbyte[13]);
		if (m != -1)
			this.pressC = m;

		m = twoCharToByteHex(srtbyte[14], srtbyte[15]);
		if (m != -1)
			this.pressD = m;

		m = twoCharToByteHex(srtbyte[16], srtbyte[17]);
		if (m != -1)
			this.memoryA = m;

		m = twoCharToByteHex(srtbyte[18], srtbyte[19]);
		if (m != -1)
			this.memoryB = m;

		m = twoCharToByteHex(srtbyte[20], srtbyte[21]);
		if (m != -1)
			this.memoryC = m;

		m = twoCharToByteHex(srtbyte[22], srtbyte[23]);
		if (m != -1)
			this.memoryD = m;
	}
}
