/*
 * Decodes text messages from a pump into public fields that other code reads afterwards.
 * streamExplain checks for a "RET>" or "RBD>" prefix, picks a model, and reads a tag up to the
 * next '>'. It then sends the rest of the message to one of the hex parsers, or stores it as the
 * pump ID or as a formatted time. The parsers read pairs of hex characters into byte values and
 * fill both the int fields and their string copies. The parsing methods are synchronized on the
 * instance, so one parse finishes before another starts.
 */
package my.brinenix;

public class PumpDataPV20 {

	/**
	 * The last raw message given to streamExplain, including its prefix.
	 */
	public String stream = "";	
	
	public boolean Status = true;
	
	public int model = ConstData.PRODUCT_MODEL2618B;
	public byte masterFlag0 = 0;			//master flag reg0
	
										//master flag reg1
	public byte masterFlag1 = 0;
	
	public int maxPress = 0;
	
	public int intPress0 = 0;
	public int intPress1 = 0;
	public int intPress2 = 0;
	public int intPress3 = 0;
	public int intMemory0 = 0;
	public int intMemory1 = 0;
	public int intMemory2 = 0;
	public int intMemory3 = 0;
	
	/**
	 * The "--" strings are placeholders until a message fills them in.
	 */
	public String press0 = "--";
	public String press1 = "--";
	public String press2 = "--";
	public String press3 = "--";
	public String memory0 = "--";
	public String memory1 = "--";
	public String memory2 = "--";
	public String memory3 = "--";
	public String masterFlag0str = "--";
	public String masterFlag1str = "--";
	
	public String pressReal0 = "--";
	public String pressReal1 = "--";
	public String pressReal2 = "--";
	public String pressReal3 = "--";
	
	public String adc0 = "--";
	public String adc1 = "--";
	public String adc2 = "--";
	public String adc3 = "--";
	
	public String pumpID = "--------";
	public String pumpTime = "--------";
	public String pumpWifiSsidDE = "";
	public String retDataStyle = "";
	
	public int moveMentCount = 0;
	
	/**
	 * Reads the first two characters as hex digits, high digit first; for example "3F" gives 16*3
	 * + 15 = 63. Characters below 'A' are treated as decimal digits, so the input should be 0-9 or
	 * uppercase A-F.
	 */
	public static int stringToHex(char[] charArray) {
		int result;
		if(charArray[0] < 'A')
			result = 16 * (charArray[0] - '0');
		else
			result = 16 * (charArray[0] - 'A' + 10);
		
		if(charArray[1] < 'A')
			result += charArray[1] - '0';
		else
			result  += charArray[1] - 'A' + 10 ;
		return result;
	}	
	
	/**
	 * Drops up to two leading zeros from a three-character number: "007" gives "7", "042" gives
	 * "42", and "123" is returned unchanged.
	 */
	public String digDataChange(String str){
		String backstr;
		if((str.charAt(0) == '0')&&(str.charAt(1) == '0')){
			backstr = str.substring(2, 3);
		}else{
			if(str.charAt(0) == '0'){
				backstr = str.substring(1, 3);
			}else{
				backstr = str;
			}
		}
		return backstr;
	}
	
	public synchronized void streamExplainSP(String streamtmp){
		
		char[] charArray = new char[2];
		int n[] = new int[7];
		
		// The flag strings keep the raw hex pairs, while the byte fields below hold their decoded
		// values.
		masterFlag0str = streamtmp.substring(0, 2);
		masterFlag1str = streamtmp.substring(2, 4);
		// Needs at least 14 characters (7 pairs), or charAt throws.
		for(int temp = 0; temp < 7; temp++){
			charArray[0] = streamtmp.charAt(temp * 2);
			charArray[1] = streamtmp.charAt(temp * 2 + 1);
			n[temp] = stringToHex(charArray);
		}
		
		// The byte cast makes values above 0x7F negative; for example "FF" becomes -1.
		masterFlag0 = (byte) n[0];
		masterFlag1 = (byte) n[1];
		maxPress = n[2];
		
		intPress0 = n[3];
		intPress1 = n[4];

		intMemory0 = n[5];
		intMemory1 = n[6];
		
		press0 = "" + intPress0;
		press1 = "" + intPress1;
		memory0 = "" + intMemory0;
		memory1 = "" + intMemory1;
	}
	
	public synchronized void streamExplainSP_BD(String streamtmp){
		
		char[] charArray = new char[2];
		int n[] = new int[11];
		
		masterFlag0str = streamtmp.substring(0, 2);
		masterFlag1str = streamtmp.substring(2, 4);
		// The same layout as streamExplainSP, but with four pressure and four memory values, so 22
		// characters are needed.
		for(int temp = 0; temp < 11; temp++){
			charArray[0] = streamtmp.charAt(temp * 2);
			charArray[1] = streamtmp.charAt(temp * 2 + 1);
			n[temp] = stringToHex(charArray);
		}
		
		masterFlag0 = (byte) n[0];
		masterFlag1 = (byte) n[1];
		maxPress = n[2];
		
		intPress0 = n[3];
		intPress1 = n[4];
		intPress2 = n[5];
		intPress3 = n[6];
		intMemory0 = n[7];
		intMemory1 = n[8];
		intMemory2 = n[9];
		intMemory3 = n[10];
	
		
		press0 = "" + intPress0;
		press1 = "" + intPress1;
		press2 = "" + intPress2;
		press3 = "" + intPress3;
		memory0 = "" + intMemory0;
		memory1 = "" + intMemory1;
		memory2 = "" + intMemory2;
		memory3 = "" + intMemory3;
	}
	
	public synchronized void streamExplainSP2(String streamtmp){
		
		char[] charArray = new char[2];
		int n[] = new int[13];
		masterFlag0str = streamtmp.substring(0, 2);
		masterFlag1str = streamtmp.substring(2, 4);
		// Needs 26 characters (13 pairs).
		for(int temp = 0; temp < 13; temp++){
			charArray[0] = streamtmp.charAt(temp * 2);
			charArray[1] = streamtmp.charAt(temp * 2 + 1);
			n[temp] = stringToHex(charArray);
		}
		
		masterFlag0 = (byte) n[0];
		masterFlag1 = (byte) n[1];
		maxPress = n[2];
		
		intPress0 = n[3];
		intPress1 = n[4];
	
		intMemory0 = n[5];
		intMemory1 = n[6];
		
	
		
		press0 = "" + intPress0;
		press1 = "" + intPress1;
		memory0 = "" + intMemory0;
		memory1 = "" + intMemory1;
		
		pressReal0 = "" + n[7];
		pressReal1 = "" + n[8];
	
		System.out.println("n[9]:" + n[9]);
		System.out.println("n[10]:" + n[10]);
		// Joins two bytes into one 16-bit reading, high byte first; for example 0x01 and 0x2C give
		// 300.
		adc0 =  "" + (n[9] * 256 + n[10]);
		adc1 =  "" + (n[11] * 256 + n[12]);
		
	}	
	
	
	
	public synchronized int streamExplain(String mstream){
		
		int return_v = 1;
		stream = mstream;
		String streamtmp;
		int rec_model_style = 0;//1 是 RET 2是 RBD
		streamtmp = stream;
	
	// "RET>" selects the 2618B model and "RBD>" selects the 2618BD model; any other message
	// returns -1.
	if(streamtmp.indexOf("RET>") == 0){
		model = ConstData.PRODUCT_MODEL2618B;
		rec_model_style = 1;
	}else{
		if(streamtmp.indexOf("RBD>") == 0){
			model = ConstData.PRODUCT_MODEL2618BD;
			rec_model_style = 2;
		}		
	}
	
	if(rec_model_style != 0){
		streamtmp = streamtmp.substring(4);
		// The tag sits between the prefix and the next '>'. If there is no second '>', the method
		// still returns 1 without parsing anything.
		int first = streamtmp.indexOf(">");
		if(first >=0){
			retDataStyle = streamtmp.substring(0, first);
			// "SP2" does not end with "SP", so at most one of the SP parsers runs.
			if(retDataStyle.endsWith("SP")){
				streamtmp = streamtmp.substring(first + 1);
				if(rec_model_style == 1){
					streamExplainSP(streamtmp);
				}else if(rec_model_style == 2){
					streamExplainSP_BD(streamtmp);
				}
			}
			if(retDataStyle.endsWith("SP2")){
				streamtmp = streamtmp.substring(first + 1);
				streamExplainSP2(streamtmp);
			}
			if(retDataStyle.endsWith("ID")){
				streamtmp = streamtmp.substring(first + 1);
				pumpID = streamtmp;
			}
			if(retDataStyle.endsWith("TIME_SYS")){
				streamtmp = streamtmp.substring(first + 1);
				// A payload such as "11112222334455" becomes "11112222 33:44:55". Each insert
				// position accounts for the characters inserted before it, so the payload needs at
				// least 12 characters.
				StringBuilder   sb   =   new   StringBuilder(streamtmp);   
			    sb.insert(8,' ');   
			    sb.insert(11,':');  
			    sb.insert(14,':');  
			    
			   pumpTime = sb.toString();  
			}
		}
	}else{
		return_v = -1;
		retDataStyle = "";
	}
		return return_v;
	}
	
	public int changeToPressPercent(int mdata){
		// maxPress must be nonzero, which a parsed SP message sets. For example, 37 with maxPress
		// 50 gives 74, which is rounded down to 70.
		int percent = mdata * 100 / maxPress;
		// round down to a multiple of 5
		return percent - percent % 5;
	}

}
