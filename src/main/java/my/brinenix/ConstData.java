/*
 * Gathers the app's shared constants: display defaults, page numbers, Wi-Fi defaults and modes,
 * message codes, and the text commands sent to the pump. Commands are chosen by ID, and each
 * ID_CMD_* value is an index into both 33-entry tables at the end, pumpControlCmdPV20 and
 * pumpControlCmd. Left-side IDs run 0 to 8, right-side IDs 9 to 17, and the reads and save-all 18
 * to 26. IDs 27 to 32 pick bare prefixes that the caller completes with a channel or controller
 * and a newline.
 */
package my.brinenix;

public class ConstData {
	//for test and display
	public static final String PRESS_SHOW_DEF = "---";
	public static final int MAX_PRESS_DISPLAY = 100;
	/**
	 * Starting value of PumbData.maxPress, used until a parsed frame brings a valid one; at 60, a
	 * press of 45 becomes 45*100/60 = 75 percent.
	 */
	public static final int DEAU_MAX_PRESS = 60;
	public static int PRODUCT_MODEL2618B = 0;
	public static int PRODUCT_MODEL2618BD = 1;
	public static final int ADD_STEP5 = 1;
	//for tab or page
	public static final int PAGE_CONTROL_L = 0;
	public static final int PAGE_CONTROL_R = 1;
	public static final int PAGE_SET_AP = 2;
	public static final int PAGE_SET_DIRECT = 3;
	//for advertise+Intent
	public static final String SHARE_TITLE = "2618-WIFI";
	//for direct key
	public static int DIRECT_KEY_LENGTH = 8;
	public static final String WIFI_AP_IP_DEF = "192.168.1.199";
	//for thread read and write pumb data
	public static final int CONNECT_PORT = 8899;
	/**
	 * Read once, when the class is first initialized, from the system property wifi.de.ip; the
	 * literal is used only when that property is unset.
	 */
	public static final String WIFI_DE_IP_DEF = System.getProperty("wifi.de.ip", "10.10.100.254");
	//for different product
	public static int CHANNAL0 = 0;
	/**
	 * Channel values are also the digits that Fill and Excape append to their prefixes, e.g.
	 * channel 1 gives C>FILL>1.
	 */
	public static int CHANNAL1 = 1;
	public static int CHANNAL2 = 2;
	public static int CHANNAL3 = 3;
	/**
	 * Two controllers with two channels each: channels 0-1 belong to controller 0 and channels 2-3
	 * to controller 1 (see ListenerCollection.getControler).
	 */
	public static int CONTROLER0 = 0;
	public static int CONTROLER1 = 1;

	public static int CHANNAL_L = CHANNAL0;
	public static int CHANNAL_R = CHANNAL1;
	public static int WIFI_CONNNECT_NULL = 0;
	public static int WIFI_CONNNECT_AP = 1;
	public static int WIFI_CONNNECT_DIRECT = 2;
	public static final String WIFI_SSID_DEF = "2618-WIFI-DEF";
	public static final String WIFI_KEY_DEF = "";
	public static final String WIFI_MODE_DE = "DE";
	public static final String WIFI_MODE_AP = "AP";
	/**
	 * Message codes 0 to 14 are all distinct, so a receiver can switch on them without overlap.
	 */
	public static final int MSG_WIFI_CONNECTTING = 0;
	public static final int MSG_SET_WIFI_DLG = 1;
	public static final int MSG_DLG_DISMISS = 2;
	public static final int MSG_START_SET_WIFI = 3;
	public static final int MSG_WIFI_SET_FAIL = 4;
	public static final int MSG_WIFI_SET_FINISH = 5;
	public static final int MSG_CONNECT_SSID_OK = 6;
	public static final int MSG_CONNECT_SOCKET_OK = 7;
	public static final int MSG_CONNECT_FAIL = 8;
	public static final int MSG_CHANGE_CONNECT_MODE = 9;
	public static final int MSG_CONNECT_SSID = 10;
	public static final int MSG_GET_IP_FINISH = 11;
	public static final int MSG_DLG_SHOW = 12;
	public static final int MSG_GET_IP_OK = 13;
	public static final int MSG_WIFI_SET_SUCCESSFUL = 14;

	// for thread set wifi data mode
	public static final int THREAD_SET_MODE_AP = 0;
	public static final int THREAD_SET_MODE_DE = 1;
	public static final int THREAD_MODE_STORE_AP = 2;

	//for stream command to be divided,used in write command
	public static final String CMD_NULL_L = "SL1\n";
	public static final String CMD_CHECK_PRESS_L = "SL2\n";
	public static final String CMD_FILL_L = "SL3\n";
	public static final String CMD_EXCAPE_L = "SL4\n";
	public static final String CMD_MEMORY_L = "SL5\n";
	public static final String CMD_ADJ_L = "SL6\n";
	public static final String CMD_SAVE_L = "SL7\n";
	public static final String CMD_STOP_L = "SL9\n";
	/**
	 * Left-side IDs 0 to 8 name the same action in both tables; e.g. ID_CMD_STOP_L = 8 selects SL9
	 * in pumpControlCmd and C>STOPN in pumpControlCmdPV20.
	 */
	public static final int ID_CMD_NULL_L = 0;
	public static final int ID_CMD_CHECK_PRESS_L = 1;
	public static final int ID_CMD_FILL_L = 2;
	public static final int ID_CMD_EXCAPE_L = 3;
	public static final int ID_CMD_MEMORY_L = 4;
	public static final int ID_CMD_ADJ_L = 5;
	public static final int ID_CMD_SAVE_L = 6;
	public static final int ID_CMD_REFILL_L = 7;
	public static final int ID_CMD_STOP_L = 8;

	public static final String CMD_NULL_R = "SR1\n";
	public static final String CMD_CHECK_PRESS_R = "SR2\n";
	public static final String CMD_FILL_R = "SR3\n";
	public static final String CMD_EXCAPE_R = "SR4\n";
	public static final String CMD_MEMORY_R = "SR5\n";
	public static final String CMD_ADJ_R = "SR6\n";
	public static final String CMD_SAVE_R = "SR7\n";
	public static final String CMD_STOP_R = "SR9\n";
	/**
	 * Right-side IDs repeat the left-side order shifted by 9: ID_CMD_FILL_R = 11 = 2 + 9 selects
	 * SR3 and C>FILL>1.
	 */
	public static final int ID_CMD_NULL_R = 9;
	public static final int ID_CMD_CHECK_PRESS_R = 10;
	public static final int ID_CMD_FILL_R = 11;
	public static final int ID_CMD_EXCAPE_R = 12;
	public static final int ID_CMD_MEMORY_R = 13;
	public static final int ID_CMD_ADJ_R = 14;
	public static final int ID_CMD_SAVE_R = 15;
	public static final int ID_CMD_REFILL_R = 16;
	public static final int ID_CMD_STOP_R = 17;

	/**
	 * Standalone literals, separate from the tables, so editing one of these does not change what
	 * an ID lookup returns.
	 */
	public static final String CMD_REFILL_L_P2 = "C>RFILL>0\n";
	public static final String CMD_REFILL_R_P2 = "C>RFILL>1\n";
	public static final String CMD_NULL_L_P2 = "NULL\n";
	public static final String CMD_CHECK_PRESS_L_P2 = "C>TPCH>0\n";
	public static final String CMD_FILL_L_P2 = "C>FILL>0\n";
	public static final String CMD_EXCAPE_L_P2 = "C>EXCAPE>0\n";
	public static final String CMD_MEMORY_L_P2 = "C>MEMORY>0\n";
	public static final String CMD_ADJ_L_P2 = "C>ADJ\n";
	public static final String CMD_SAVE_L_P2 = "C>MEM_S\n";
	public static final String CMD_NULL_R_P2 = "NULL\n";
	public static final String CMD_CHECK_PRESS_R_P2 = "C>TPCH>1\n";
	public static final String CMD_FILL_R_P2 = "C>FILL>1\n";
	public static final String CMD_EXCAPE_R_P2 = "C>EXCAE>1\n";
	public static final String CMD_MEMORY_R_P2 = "C>MEMORY>1\n";
	public static final String CMD_ADJ_R_P2 = "C>ADJ\n";
	public static final String CMD_SAVE_R_P2 = "C>MEM_S\n";
	public static final String CMD_STOP_L_P2 = "C>STOPN\n";
	public static final String CMD_STOP_R_P2 = "C>STOPN\n";
	/**
	 * IDs continue after the two sides; ID_CMD_SAVE_ALL = 26 selects C>MEM_S>A.
	 */
	public static final int ID_CMD_READ_ID = 18;
	public static final int ID_CMD_READ_PUMB_TIME = 19;//time_sys
	public static final int ID_CMD_READ_SP = 20;
	public static final int ID_CMD_READ_SP2 = 21;
	public static final int ID_CMD_READ_WIFI_SSID_AP = 23;
	public static final int ID_CMD_READ_WIFI_SSID_DE = 24;
	/**
	 * Same value, 24, as ID_CMD_READ_WIFI_SSID_DE, so both select R>WDE_SSID in pumpControlCmdPV20
	 * and READ SSID in pumpControlCmd.
	 */
	public static final int ID_CMD_READ_WIFI_SSID = 24;
	public static final int ID_CMD_READ_WIFI_CONNECT_MODE = 25;
	public static final int ID_CMD_SAVE_ALL = 26; // C>MEM_S>A

	/**
	 * Channel-command IDs 27 to 32 select prefixes with no target; ListenerCollection appends a
	 * channel digit or C0/C1 and a newline, e.g. 27 with channel 2 builds C>FILL>2 from
	 * pumpControlCmdPV20.
	 */
	public static final int ID_CMD_FILL_CH = 27;
	public static final int ID_CMD_EXCAPE_CH = 28;
	public static final int ID_CMD_MEMORY_CH = 29;
	public static final int ID_CMD_MEMORY_SAVE_CH = 30;
	public static final int ID_CMD_REFILL_CH = 31;
	public static final int ID_CMD_CHECK_PRESS_CH = 32;

	public static final String CMD_READ_ID_P2 = "R>ID\n";
	public static final String CMD_READ_PUMB_TIME_P2 = "R>TIME_SYS\n";//time_sys
	public static final String CMD_READ_SP = "R>SP\n";
	public static final String CMD_READ_SP2 = "R>SP2\n";

	/**
	 * Position is the contract: the ID constants index this array, so inserting or removing an
	 * entry shifts every later command. Entries 0 to 26 end in a newline, while 27 to 32 do not.
	 */
	public static final String pumpControlCmdPV20[] = {
			"NULL\n",
			"C>TPCH>0\n",
			"C>FILL>0\n",
			"C>EXCAPE>0\n",
			"C>MEMORY>0\n",
			"C>ADJ\n",
			"C>MEM_S>0\n",
			"C>RFILL>0\n",
			"C>STOPN\n",
			"NULL\n",
			"C>TPCH>1\n",
			"C>FILL>1\n",
			"C>EXCAPE>1\n",
			"C>MEMORY>1\n",
			"C>ADJ\n",
			"C>MEM_S>1\n",
			"C>RFILL>1\n",
			"C>STOPN\n",
			"R>ID\n", "R>TIME_SYS\n", "R>SP\n", "R>SP2\n",
			"R>W_SSID\n", "R>WAP_SSID\n", "R>WDE_SSID\n", "R>WC_MODE\n",
			"C>MEM_S>A\n", "C>FILL>", "C>EXCAPE>",
			"C>MEMORY>", "C>MEM_S>", "C>RFILL>",
			"C>TPCH>" };

	/**
	 * Parallel to pumpControlCmdPV20, with the same 33 positions and the same ID indexing; from 18
	 * on, every entry is empty except READ SSID at 22 and 24.
	 */
	public static final String pumpControlCmd[] = { "SL1\n", "SL2\n", "SL3\n",
			"SL4\n", "SL5\n", "SL6\n", "SL7\n", "SL8\n", "SL9\n", "SR1\n",
			"SR2\n", "SR3\n", "SR4\n", "SR5\n", "SR6\n", "SR7\n", "SR8\n",
			"SR9\n", "", "", "", "", "READ SSID\n", "", "READ SSID\n", "", "",
			"", "", "", "", "", "" };

}
