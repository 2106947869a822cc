/*
 * Runs a controller screen that joins a device's Wi-Fi network, keeps one socket to it, polls it
 * for pressure and memory readings, and walks it through network setup. ClientThread is the
 * long-lived worker: it joins Wi-Fi, opens and reads the socket, and other code asks it for work
 * by setting shared flags such as wifiConnectEn, socketConnectEn, forceCloseSocket and
 * socketGetSsidIpEn instead of calling it. WifiSetThread and GetIpThread are started by the setup
 * buttons, send text commands through sendCmd, and wait on ssidConnectted and socketConnectted for
 * ClientThread to finish each step. Each received chunk goes to SocketRecHandler on the main
 * thread, which parses it and refreshes the views. A 100 ms Timer drives TimeHandler, which sends
 * the periodic read command and requests a reconnect when nothing arrives. Worker threads report
 * progress by posting codes to UIChangeHandler, which drives the progress and settings dialogs.
 */
package my.brinenix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.Vibrator;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity owns all state shared between the main thread and the worker classes below. Many
 * fields are Boolean flags used as one-shot requests: a caller sets one, and ClientThread clears
 * it before acting, so each request runs once.
 */
public class MainActivity extends Activity {
	
	/**
	 * Timer period in milliseconds. TimeHandler's counters count these ticks, so a timeCountComp
	 * of 4 means a read roughly every 400 ms.
	 */
	private static final int CHECK_TIME = 100;
	
	/*UIChangeHandler 消息类型*/
	private static final int TI_WIFI_CONNECT = 0;
	private static final int TI_WIFI_LOST = 1;	
	private static final int TI_WIFI_FINISH = 2;
	private static final int TI_SET_START = 3;
	private static final int TI_SET_WARING = 4;
	private static final int TI_SET_AP_FINISH = 5;
	private static final int TI_SSID_CONNECTTED = 6;
	private static final int TI_WIFI_CONNECTTED = 8;
	private static final int TI_CONNECTTED_MODE = 9;
	private static final int TI_GET_IP_WARING = 10;
	private static final int TI_GET_IP_FINISH = 11;
	private static final int TI_INFO_DIALOG = 12;
	private static final int TI_GET_IP = 13;
	private static final int TI_CONNECT_SOCKET = 14;
	
	/**
	 * wifiConnectIpApNow records the address of the last socket opened with the saved IP. The Buf
	 * fields keep the network in use before GetIpThread switches away: GetIpListener saves
	 * wifiConnectIpBuf and wifiConnectKeyBuf, GetIpThread saves wifiConnectSsidBuf itself, and the
	 * thread later reconnects using the IP and SSID copies.
	 */
	static public String wifiConnectIpApNow = ConstData.WIFI_DE_IP_DEF;
	static public String wifiConnectIpBuf = ConstData.WIFI_DE_IP_DEF;
	static public String wifiConnectSsidBuf = ConstData.WIFI_SSID_DEF;
	static public String wifiConnectKeyBuf = "";
	
	/**
	 * Mode string loaded from preferences. getStorePara compares it with WIFI_MODE_AP by suffix to
	 * choose which saved triple becomes the target.
	 */
	static public String wifiConnectMode = ConstData.WIFI_MODE_DE;
	
	/**
	 * Target network: ClientThread joins wifiConnectSsid with wifiConnectKey when wifiConnectEn is
	 * raised, and tryToConnectSocket opens the socket at wifiConnectIp. The setup listeners
	 * overwrite these from the form before starting a thread, and SocketRecHandler can replace the
	 * SSID with one the device reports.
	 */
	static public String wifiConnectSsid = ConstData.WIFI_SSID_DEF;
	static public String wifiConnectKey = "";
	static public String wifiConnectIp = ConstData.WIFI_DE_IP_DEF;
	static public String ssidRcive = ConstData.WIFI_SSID_DEF;	
	
	static public EditText etKeyDirectMode = null;
	/**
	 * Both are static, so the static handler classes read them without going through their weak
	 * reference. isActivityVisble is true from onResume to onStop and gates every UIChangeHandler
	 * message.
	 */
	private static Boolean hostWifiSetFinish = false;
	private static Boolean isActivityVisble = false;
	public boolean Status;

	public LinearLayout llDataArea;
	public LinearLayout llHeadArea;
	public LinearLayout llCenterArea;
	public LinearLayout llHuman;
	public LinearLayout llData0;
	public LinearLayout llData1;
	public LinearLayout llData2;
	public LinearLayout llDataR0;
	public LinearLayout llDataR1;
	public LinearLayout llDataR2;
	public TextView tvConnectFlag;
	/**
	 * One of the WIFI_CONNNECT_* values. tryToConnectSocket sets it and the TI_CONNECTTED_MODE
	 * message shows it.
	 */
	public int wifiConnecttedMode;
	public boolean getPumbData = false;
	/**
	 * Latest SSID and integer IP reported by wifiAdmin, refreshed by ClientThread. The setup
	 * threads poll these after raising socketGetSsidIpEn, and an IP of 0 counts as not connected.
	 */
	public String wifiConnectSsidNow = "";
	public int wifiConnectIpNow = 0;
	public String pumpCommCmdString[] = ConstData.pumpControlCmdPV20;
	/**
	 * Parser for received chunks. SocketRecHandler feeds it every chunk and updates the views only
	 * when streamExplain does not return -1.
	 */
	public PumpDataPV20 pumbDataPV20 = new PumpDataPV20();
	
	/*AP传输密码 和 IP地址  及其本地密码和IP地址（用于临时改变存储*/
	public String mIpApMode = ConstData.WIFI_AP_IP_DEF;
	/**
	 * AP and direct-mode settings loaded by getStorePara. viewInitialize copies the AP key, the AP
	 * IP and the direct key into the form fields.
	 */
	public String mSsidApMode = ConstData.WIFI_SSID_DEF;
	public String mKeyApMode = "";
	/*直连传输密码 和 IP地址  及其本地密码和IP地址（用于临时改变存储*/
	public String mIpDeMode = ConstData.WIFI_DE_IP_DEF;
	public String mSsidDeMode = ConstData.WIFI_SSID_DEF;
	public String mKeyDeMode = "";
	public int controlChannel = ConstData.CHANNAL0;
	public int controlerNow = ConstData.CONTROLER0;
	/**
	 * Loaded from preferences and read by displaySelectChannel. A value other than CHANNAL0 to
	 * CHANNAL3 leaves the row backgrounds unchanged.
	 */
	public int selectChannelNow = ConstData.CHANNAL0;
	public PumbData pumbData = new PumbData();
	char RorL = 'R';
	
	public boolean keyup = false;
	boolean hasMeasured;
	InputBlock ip;
	/*程序界面*/
	private ImageButton btnOpenMenu;
	public ViewFlipper mFlipper;	
	private ImageButton btnFill;
	private ImageButton btnExcape;	
	private ImageButton btnMemory;
	private ImageButton btnRefill;
	private ImageButton btnInfo;	
	private ImageButton btnCheck;
	private ImageButton menuShow;
	private ImageButton showMemory;
	private ImageButton showRf;	
	private ImageButton btnApModeSet;
	private ImageButton btnDeModeSet;
	private ImageButton btnAbout;	
	private ImageButton btnPInfo;
	private ImageButton btnZuruck;
	private ImageButton btnUpdata;
	
	private ImageButton lrChange;
	private ImageButton wifiConnectShow;
	
	/*背景图片*/
	Drawable dwBackground;
	Drawable dwControlerL;
	Drawable dwControlerR;
	Drawable dataAreaBackBlue;
	Drawable dataAreaBackGreen;
	Drawable dataAreaBackLucency;
	Drawable dataAreaBackRed;
	
	/*界面数据显示*/	
	private TextView tvMemory0;
	private TextView tvMemory1;
	private TextView tvMemory2;
	private TextView tvPress0;
	private TextView tvPress1;
	private TextView tvPress2;	
	private TextView tvMemoryR0;
	private TextView tvMemoryR1;
	private TextView tvMemoryR2;
	private TextView tvPressR0;
	private TextView tvPressR1;
	private TextView tvPressR2;	
	/******************AP模式设置***************/
	public TextView titleApSet = null;
	public EditText etKeyApMode = null;
	public EditText etNipApMode = null;
	public EditText etDeviceName = null;
	public Spinner spSsidApMode = null;
	public Button btnEnterApMode = null;
	public Button btnGetIpApMode = null;
	public Button btnSaveApData = null;
	public List<ScanResult> ssidList = null;
		
	/********************自动连接模式设置-直接连接模式*****************************/
	public TextView titleDirectSet = null;	
	public EditText etSsidDirectMode = null;
	public Button btnEnterDirectMode = null;	
	/************************************************************************/
	
	
	public Vibrator vibrator = null;	
	public WifiAdmin wifiAdmin =new WifiAdmin();	
	/**
	 * ClientThread replaces and closes this, while sendCmd callers on other threads read it. It is
	 * volatile so each thread sees the latest instance at its null check.
	 */
	private volatile SocketClient socketClient = null;
	/**
	 * ClientThread writes this buffer and its count under the buffer's lock; WifiSetThread reads
	 * them under it.
	 */
	private char socketRecBuf[] = new char[256];
	private int socketRecCount = 0;
	
	/**
	 * socketThreadEn keeps ClientThread's loop running. onDestroy clears it, so the next pass
	 * closes the socket and leaves.
	 */
	private volatile Boolean socketThreadEn = false;
	/**
	 * Set by any code that wants a connect or reconnect. ClientThread clears it and calls
	 * tryToConnectSocket unless forbidConnectSocket is set; in that case the request is dropped,
	 * not queued.
	 */
	private volatile Boolean socketConnectEn = false;
	/**
	 * Asks ClientThread to refresh wifiConnectSsidNow and wifiConnectIpNow from wifiAdmin on its
	 * next pass.
	 */
	private volatile Boolean socketGetSsidIpEn = false;
	/**
	 * onResume arms this on page 0, and any received chunk clears it. If it stays armed past 10
	 * timer ticks, TimeHandler requests a reconnect.
	 */
	private Boolean socketChkEn = false;
	/**
	 * forceCloseSocket makes ClientThread close and drop the socket once. forbidConnectSocket
	 * keeps reconnect requests from running while setup waits for the device to change networks.
	 */
	private volatile Boolean forceCloseSocket = false;
	private volatile Boolean forbidConnectSocket = false;
	/**
	 * ClientThread sets ssidConnectted when the requested SSID gets an address. tryToConnectSocket
	 * sets socketConnectted on success, and any send failure clears it. socketConnectting is true
	 * while tryToConnectSocket runs and pauses TimeHandler's counters.
	 */
	private Boolean ssidConnectted = false;
	private Boolean socketConnectted = false;
	private Boolean socketConnectting = false;
	
	public int displayView = 0;
	
	private ListenerCollection listenerCollection = new ListenerCollection(this);	
	/*Dialog*/
	private volatile Boolean wifiConnectEn = false;
	/**
	 * While false, showDoilogWifiAsk does nothing and failed connects do not post TI_WIFI_LOST.
	 * Setup sets it false so the settings prompt does not cover its own waits.
	 */
	private Boolean wifiSetDlgEn = true;	
	/**
	 * Once a setup thread sets this, TI_WIFI_FINISH stops dismissing the progress dialog and
	 * leaves that to the setup thread's final message.
	 */
	private Boolean waitDlgCloseForbid = false;
	/**
	 * True between onStop and onRestart. The setup threads' manual-connect loops keep waiting
	 * while it is set, so they do not continue while the activity is hidden.
	 */
	private Boolean threadWaitEn = false;
	AlertDialog.Builder builder=null;
	AlertDialog alertDialog=null;
	ProgressDialog progrDialog;  
	
	/*Thread*/
	private GetIpThread getIpThread = null;
	private WifiSetThread wifiSetThread = null;
	private ClientThread clientThread = null;
	
	private ScreenAdjustUtils ga = null;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private TimeHandler timeHandler = new TimeHandler(this);
	/**
	 * timeCount counts ticks since the last periodic read, and timeCountComp is the count that
	 * triggers the next one. Other code raises timeCountComp to delay polling, and TimeHandler
	 * resets it to 4 after each read. socketChkTimeCount counts ticks while socketChkEn is armed.
	 */
	public int timeCount = 0;
	public int socketChkTimeCount = 0;
	public int timeCountComp = 4;
	SocketRecHandler socketRecHandler = new SocketRecHandler(this);
	public int threadSetMode = ConstData.THREAD_SET_MODE_AP; //0：AP设置；1：DE设置；2：AP数据保存
	UIChangeHandler uiChangeHandler = new UIChangeHandler(this);
	FinishHandler finishHandler = new FinishHandler(this);
	private Message msg_ui;
	
	/**
	 * Order matters here. Preferences load before the views so viewInitialize can fill the form
	 * from them. The alert dialog is built before ClientThread starts, because that thread's
	 * failures can lead to showDoilogWifiAsk. The timer starts last. The method also reads the
	 * current SSID and IP once and starts a Wi-Fi scan.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Permits every operation on the main thread. TimeHandler, onRestart and onKeyDown call
		// sendCmd there, and sendCmd writes to the socket.
		if (Build.VERSION.SDK_INT > 9) { 
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
			StrictMode.setThreadPolicy(policy); 
		} 
		DisplayMetrics dm =getResources().getDisplayMetrics();
		ga = new ScreenAdjustUtils(dm);	
		wifiConnecttedMode = ConstData.WIFI_CONNNECT_NULL;
		mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		mFlipper.setDisplayedChild(0);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		getStorePara();
		viewInitialize();
		wifiAdmin.wifiAdminIni(this);
		wifiAdmin.getWifiInfo();
		wifiConnectSsidNow = wifiAdmin.getSSID();
		wifiConnectIpNow = wifiAdmin.getIPAddress();
		wifiAdmin.startScan();
		builder = new AlertDialog.Builder(this);
		createDoilogWifiAsk();
		/*waitDialog*/
		progrDialog = new ProgressDialog(this);
		progrDialog.setCanceledOnTouchOutside(false);  //点击空白处还有加载条
		progrDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
		//启动socket线程
		clientThread = new ClientThread();
		clientThread.start();
		startTimer();
	}
	
	/**
	 * Decodes a raw resource as RGB_565, which uses two bytes per pixel and no alpha, about half
	 * the memory of ARGB_8888. The stream is closed before the bitmap is wrapped, and a close
	 * failure is only logged.
	 */
	public Drawable myCreateBitMapDrawable(int resid)						//自定义图片取得Drawable
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;   
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		//获取资源图片
		InputStream is = getResources().openRawResource(resid);
		Bitmap bitmap = BitmapFactory.decodeStream(is,null,opt);
		try { 
            is.close(); 
        } catch (Exception e) {   
            System.out.println("InputStream close er!");   
        }
		return new BitmapDrawable(getResources(),bitmap);
	}
		
	/**
	 * Finds every view, binds the listeners, passes each layout block to ga with fractional
	 * values, and loads the background drawables. It must run after getStorePara because it copies
	 * the loaded settings into the form, and the row drawables must exist before
	 * displaySelectChannel uses them.
	 */
	public void viewInitialize() 											//ALL Views Find from this
	{	
		btnOpenMenu= (ImageButton) findViewById(R.id.btn_menu_title);
		btnOpenMenu.setOnClickListener(listenerCollection.openMenu);
		dwBackground = myCreateBitMapDrawable(R.drawable.simple_ground);
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.layout_page_control);
		linearLayout.setBackgroundDrawable(dwBackground);
		linearLayout = (LinearLayout)findViewById(R.id.layout_page_about);		
		linearLayout.setBackgroundDrawable(dwBackground);
		linearLayout = (LinearLayout)findViewById(R.id.layout_page_menu);		
		linearLayout.setBackgroundDrawable(dwBackground);
		linearLayout = (LinearLayout)findViewById(R.id.layout_page_set_ap);		
		linearLayout.setBackgroundDrawable(dwBackground);
		linearLayout = (LinearLayout)findViewById(R.id.layout_page_set_direct);		
		linearLayout.setBackgroundDrawable(dwBackground);
		
		linearLayout = (LinearLayout)findViewById(R.id.layout_head_area);					 //标题栏
		ga.linearLayoutSizeSetHeigh((float)0.04,linearLayout);
		linearLayout = (LinearLayout)findViewById(R.id.layout_second_area);					 //LOGO连接状态显示区
		ga.linearLayoutSizeSet((float)0.9, (float)0.15, linearLayout);
		linearLayout = (LinearLayout)findViewById(R.id.layout_interval);					 //间隔区
		ga.linearLayoutSizeSetHeigh((float)0.02,linearLayout);
		linearLayout = (LinearLayout)findViewById(R.id.layout_interval0);					 //间隔区
		ga.linearLayoutSizeSetHeigh((float)0.0,linearLayout);		
		linearLayout = (LinearLayout)findViewById(R.id.layout_center_area);					 //中间区（双通道显示区）
		ga.linearLayoutSizeSetHeigh((float)0.48,linearLayout);
		linearLayout = (LinearLayout)findViewById(R.id.layout_data_area);					 //人物显示区
		ga.linearLayoutSizeSet((float)0.9, (float)0.45, linearLayout);
		linearLayout = (LinearLayout)findViewById(R.id.layout_interval1);					 //间隔区
		ga.linearLayoutSizeSetHeigh((float)0.01,linearLayout);
		/*----------------------------------LOGO区域--------------------------------------*/ 
		ImageView iView = (ImageView) findViewById(R.id.im_logo);	 
		iView.setOnClickListener(listenerCollection.logoClick);
		
		/*----------------------------------Human区域--------------------------------------*/ 
		llData0 = (LinearLayout) findViewById(R.id.layout_data_head);
		// Head and feet rows share one touch listener on each side. This matches dataReceiveV20,
		// which shows the same press and memory values in rows 0 and 2.
		llData0.setOnTouchListener(listenerCollection.selectHF);
		llData1 = (LinearLayout) findViewById(R.id.layout_data_lumber);
		llData1.setOnTouchListener(listenerCollection.selectLU);
		llData2 = (LinearLayout) findViewById(R.id.layout_data_feet);
		llData2.setOnTouchListener(listenerCollection.selectHF);
		llDataR0 = (LinearLayout) findViewById(R.id.layout_data_head_r);
		llDataR0.setOnTouchListener(listenerCollection.selectHFR);
		llDataR1 = (LinearLayout) findViewById(R.id.layout_data_lumber_r);
		llDataR1.setOnTouchListener(listenerCollection.selectLUR);
		llDataR2 = (LinearLayout) findViewById(R.id.layout_data_feet_r);
		llDataR2.setOnTouchListener(listenerCollection.selectHFR);
		/*背景图片设置*/
		dataAreaBackBlue  = myCreateBitMapDrawable(R.drawable.data_area_blue);
		dataAreaBackLucency= myCreateBitMapDrawable(R.drawable.data_area_lucency);
		dataAreaBackRed = myCreateBitMapDrawable(R.drawable.data_area_red);
		dataAreaBackGreen= myCreateBitMapDrawable(R.drawable.data_area_green);		
		llData0.setBackgroundDrawable(dataAreaBackLucency);
		llData1.setBackgroundDrawable(dataAreaBackLucency);
		llData2.setBackgroundDrawable(dataAreaBackLucency);
		llDataR0.setBackgroundDrawable(dataAreaBackLucency);
		llDataR1.setBackgroundDrawable(dataAreaBackLucency);
		llDataR2.setBackgroundDrawable(dataAreaBackLucency);
		/*******************控制页面******************/
		TextView tView = (TextView) findViewById(R.id.head_title);			//CONTROL
		ga.textViewTextSizeSet((float)0.025, tView);
		tvConnectFlag =  (TextView) findViewById(R.id.tv_wifi_connect);
		ga.textViewTextSizeSet((float)0.025, tvConnectFlag);
		tView = (TextView) findViewById(R.id.head_title);
		ga.textViewTextSizeSet((float)0.025, tView);
		tView = (TextView) findViewById(R.id.tv_controler_l);				//DATA FRONT			
		ga.textViewTextSizeSet((float)0.07, tView);
		tView = (TextView) findViewById(R.id.tv_controler_r);				//DATA FRONT
		ga.textViewTextSizeSet((float)0.07, tView);
		tvPress0 = (TextView) findViewById(R.id.tv_press0);				//PRESS
		tvPress1 = (TextView) findViewById(R.id.tv_press1);
		tvPress2 = (TextView) findViewById(R.id.tv_press2);
		ga.textViewTextSizeSet((float)0.07, tvPress0);
		ga.textViewTextSizeSet((float)0.07, tvPress1);
		ga.textViewTextSizeSet((float)0.07, tvPress2);
		tvMemory0 = (TextView) findViewById(R.id.tv_memory0);				//MEMORY
		tvMemory1 = (TextView) findViewById(R.id.tv_memory1);
		tvMemory2 = (TextView) findViewById(R.id.tv_memory2);
		ga.textViewTextSizeSet((float)0.03, tvMemory0);
		ga.textViewTextSizeSet((float)0.03, tvMemory1);
		ga.textViewTextSizeSet((float)0.03, tvMemory2);
		tvPressR0 = (TextView) findViewById(R.id.tv_press_r0);				//PRESS
		tvPressR1 = (TextView) findViewById(R.id.tv_press_r1);
		tvPressR2 = (TextView) findViewById(R.id.tv_press_r2);
		ga.textViewTextSizeSet((float)0.07, tvPressR0);
		ga.textViewTextSizeSet((float)0.07, tvPressR1);
		ga.textViewTextSizeSet((float)0.07, tvPressR2);
		tvMemoryR0 = (TextView) findViewById(R.id.tv_memory_r0);				//MEMORY
		tvMemoryR1 = (TextView) findViewById(R.id.tv_memory_r1);
		tvMemoryR2 = (TextView) findViewById(R.id.tv_memory_r2);
		ga.textViewTextSizeSet((float)0.03, tvMemoryR0);
		ga.textViewTextSizeSet((float)0.03, tvMemoryR1);
		ga.textViewTextSizeSet((float)0.03, tvMemoryR2);
		/*------------------------按键区域----------------------*/ 
		btnFill = (ImageButton)findViewById(R.id.btn_fill);
		btnExcape= (ImageButton)findViewById(R.id.btn_excape);
		btnMemory = (ImageButton)findViewById(R.id.btn_memory);
		btnRefill= (ImageButton)findViewById(R.id.btn_refill);
		btnInfo= (ImageButton)findViewById(R.id.btn_info);				
		ga.viewSizeSetLine((float)0.44, (float)0.11,btnFill);				//ImageButton大小设置
		ga.viewSizeSetLine((float)0.44, (float)0.11,btnExcape);
		ga.viewSizeSetLine((float)0.29, (float)0.09,btnMemory);
		ga.viewSizeSetLine((float)0.29, (float)0.09,btnRefill);
		ga.viewSizeSetLine((float)0.29, (float)0.09,btnInfo);
		btnFill.setOnClickListener(listenerCollection.fill);							//ImageButton控件关联方法
		btnExcape.setOnClickListener(listenerCollection.excape);
		btnMemory.setOnClickListener(listenerCollection.memory);
		btnMemory.setOnTouchListener(listenerCollection.memoryLongClick);
		btnRefill.setOnClickListener(listenerCollection.refill);
		btnInfo.setOnClickListener(listenerCollection.info);
		
		/*************************************************
		 * 				直连模式IP设置页		
		 *************************************************/
		ga.viewSizeSetLine((float)1, (float)0.2,(ImageView) findViewById(R.id.de_m_iv_explain));	//说明
		ga.linearLayoutSizeSet((float)1, (float)0.01,(LinearLayout) findViewById(R.id.de_m_ll0));
		ga.linearLayoutSizeSet((float)1, (float)0.08,(LinearLayout) findViewById(R.id.de_m_ll1));	//ssid输入区
		ga.linearLayoutSizeSet((float)1, (float)0.01,(LinearLayout) findViewById(R.id.de_m_ll2));
		ga.linearLayoutSizeSet((float)1, (float)0.08,(LinearLayout) findViewById(R.id.de_m_ll3));	//key输入区
		ga.linearLayoutSizeSet((float)1, (float)0.02,(LinearLayout) findViewById(R.id.de_m_ll4));
		etKeyDirectMode = (EditText)findViewById(R.id.de_m_et_key);
		// Caps the direct-mode key at DIRECT_KEY_LENGTH characters. DirectEnterListener still
		// rejects shorter non-empty keys.
		InputFilter[] filters = {new InputFilter.LengthFilter(ConstData.DIRECT_KEY_LENGTH)};  
		etKeyDirectMode.setFilters(filters);
		etSsidDirectMode = (EditText) findViewById(R.id.de_m_et_ssid);
		
		btnEnterDirectMode = (Button) findViewById(R.id.de_m_btn_enter);
		btnEnterDirectMode.setOnClickListener(new DirectEnterListener());
		ga.viewSizeSetLine((float)0.75, (float)0.08,btnEnterDirectMode);
		
		/***********************************
		 * 				AP模式设置页
		 * ********************************/
		ga.viewSizeSetLine((float)1, (float)0.2,(ImageView) findViewById(R.id.ap_m_iv_explain));	//说明
		ga.linearLayoutSizeSet((float)1, (float)0.1,(LinearLayout) findViewById(R.id.ap_m_ll_device_name));	//设备名称区
		ga.linearLayoutSizeSet((float)1, (float)0.1,(LinearLayout) findViewById(R.id.ap_m_ll_ssid));	//ssid输入区
		ga.linearLayoutSizeSet((float)1, (float)0.01,(LinearLayout) findViewById(R.id.ap_m_ll0));
		ga.linearLayoutSizeSet((float)1, (float)0.01,(LinearLayout) findViewById(R.id.ap_m_ll1));
		ga.linearLayoutSizeSet((float)1, (float)0.1,(LinearLayout) findViewById(R.id.ap_m_ll2));	//key输入区
		ga.linearLayoutSizeSet((float)1, (float)0.01,(LinearLayout) findViewById(R.id.ap_m_ll3));
		ga.linearLayoutSizeSet((float)1, (float)0.1,(LinearLayout) findViewById(R.id.ap_m_ll4));	//ip输入区
		ga.linearLayoutSizeSet((float)1, (float)0.02,(LinearLayout) findViewById(R.id.ap_m_ll5));
		ga.linearLayoutSizeSet((float)1, (float)0.01,(LinearLayout) findViewById(R.id.ap_m_ll6));

		etDeviceName = (EditText)findViewById(R.id.ap_m_et_device_name);
		// Not focusable, so the user cannot edit it. SocketRecHandler fills it with the SSID the
		// device reports.
		etDeviceName.setFocusable(false);
		etKeyApMode = (EditText)findViewById(R.id.ap_m_et_key);
		etNipApMode = (EditText)findViewById(R.id.ap_m_et_ip);
		spSsidApMode = (Spinner)findViewById(R.id.ap_m_sp_ssid);
		spSsidApMode.setOnItemSelectedListener(new SsidSelectListener()); //ssid 下拉选择框监听器
		ga.viewSizeSetLine((float)1, (float)0.1,spSsidApMode);
		btnGetIpApMode = (Button)findViewById(R.id.ap_m_btn_get_ip);
		btnGetIpApMode.setOnClickListener(new GetIpListener());
		
		btnEnterApMode = (Button)findViewById(R.id.ap_m_btn_enter);		
		btnEnterApMode.setOnClickListener(new ApSelectListener());
		ga.viewSizeSetLine((float)0.75, (float)0.08,btnEnterApMode);
		
		btnSaveApData = (Button)findViewById(R.id.ap_m_save_data);		
		btnSaveApData.setOnClickListener(new SaveApDataListener());
		ga.viewSizeSetLine((float)0.75, (float)0.08,btnSaveApData);
		/*******************MENU区*******************/ 
		btnApModeSet = (ImageButton) findViewById(R.id.btn_set_ap);
		btnApModeSet.setOnClickListener(listenerCollection.setApMode);		//AP设置事件绑定
		btnDeModeSet = (ImageButton) findViewById(R.id.btn_set_de);
		btnDeModeSet.setOnClickListener(listenerCollection.setDeMode);		//直连设置事件绑定
		btnAbout = (ImageButton) findViewById(R.id.btn_about_us);
		btnAbout.setOnClickListener(listenerCollection.aboutUs);			//关于软件事件绑定
		/******************关于软件**********************/
		ga.linearLayoutSizeSet((float)1, (float)0.1,(LinearLayout) findViewById(R.id.ll_about_margen_top));
		iView=(ImageView) findViewById(R.id.im_logo_info);
		ga.viewSizeSetLine((float)0.9, (float)0.1,iView);
		iView.setOnClickListener(listenerCollection.logoClick);				//LOGO绑定
		btnUpdata = (ImageButton) findViewById(R.id.btn_updata);
		btnPInfo = (ImageButton) findViewById(R.id.btn_p_info);
		btnZuruck = (ImageButton) findViewById(R.id.btn_zuruck);
		ga.viewSizeSetLine((float)0.44, (float)0.11,btnUpdata);
		ga.viewSizeSetLine((float)0.44, (float)0.11,btnPInfo);
		ga.viewSizeSetLine((float)0.44, (float)0.11,btnZuruck);
		
		ga.linearLayoutSizeSet((float)0.44, (float)0.11,(LinearLayout) findViewById(R.id.ll_version));	
		tView=(TextView) findViewById(R.id.tv_version);
		ga.textViewTextSizeSet((float)0.03, tView);
		btnUpdata.setOnClickListener(listenerCollection.updata);
		btnPInfo.setOnClickListener(listenerCollection.pInfo);
		btnZuruck.setOnClickListener(listenerCollection.zuruck);
		
		dwControlerL = myCreateBitMapDrawable(R.drawable.data_area_blue);
		dwControlerR = myCreateBitMapDrawable(R.drawable.data_area_blue);
		// Applies the saved selection highlight. It needs the four row drawables loaded above.
		displaySelectChannel();
		etKeyApMode.setText(mKeyApMode);
		etNipApMode.setText(mIpApMode);
		etKeyDirectMode.setText(mKeyDeMode);
		
	}
	
	 /**
	  * Loads the saved settings into the AP and direct fields, then copies the triple for the
	  * saved mode into the target fields used by ClientThread and tryToConnectSocket. A missing
	  * key falls back to its ConstData default or an empty key.
	  */
	 public void getStorePara()									//JUST GET 没有启动
	{
		 SharedPreferences sharedPreferences = this.getSharedPreferences("2618-WIFI",  MODE_PRIVATE);
		 selectChannelNow = sharedPreferences.getInt("SELECT CHANNEL", ConstData.CHANNAL0);
		 wifiConnectMode =     sharedPreferences.getString("WIFI MODE", ConstData.WIFI_MODE_DE);
		 mSsidApMode =  	sharedPreferences.getString("AP SSID", ConstData.WIFI_SSID_DEF);
		 mKeyApMode = 	sharedPreferences.getString("AP KEY", "");
		 mIpApMode =  	sharedPreferences.getString("AP IP", ConstData.WIFI_AP_IP_DEF);
		 mSsidDeMode =  	sharedPreferences.getString("DE SSID", ConstData.WIFI_SSID_DEF);
		 mKeyDeMode = 	sharedPreferences.getString("DE KEY", "");
		 mIpDeMode =  	sharedPreferences.getString("DE IP", ConstData.WIFI_DE_IP_DEF);
		 System.out.println("GET CHENNEL:"+controlChannel);
		 System.out.println("GET MODE:"+wifiConnectMode);
		 System.out.println("GET AP SSID:"+mSsidApMode);
		 System.out.println("AP ssid len:"+mSsidApMode.length());
		 System.out.println("AP key len:"+mKeyApMode.length());
		 System.out.println("GET AP IP:"+mIpApMode);
		 System.out.println("GET DE SSID:"+mSsidDeMode);
		 System.out.println("DE key len:"+mKeyDeMode.length());
		 System.out.println("GET DE IP:"+mIpDeMode);
		 System.out.println("DE ssid len:"+mSsidDeMode.length());
		 // Uses endsWith, so any stored mode string ending in WIFI_MODE_AP selects the AP
		 // settings. Anything else, including the default, selects the direct settings.
		 if(wifiConnectMode.endsWith(ConstData.WIFI_MODE_AP))
		 {
			 wifiConnectSsid = mSsidApMode;
			 wifiConnectKey = mKeyApMode;
			 wifiConnectIp = mIpApMode;
		 }
		 else
		 {
			 wifiConnectSsid = mSsidDeMode;
			 wifiConnectKey = mKeyDeMode;
			 wifiConnectIp = mIpDeMode;
		 }

	}

  /**
   * Creates the timer and task only when they are missing, and schedules only when one was just
   * created, so a second call while running adds no second schedule. stopTimer nulls both because
   * a cancelled Timer or TimerTask cannot be scheduled again.
   */
  public void startTimer()													//100ms定时进入的函数对应处做设置 
  {
	  boolean startStrs = false;
	  if (null == mTimer) 
	  {
		  mTimer = new Timer();
		  startStrs = true;
	  }
	  if (null == mTimerTask) 
	  {
		  startStrs = true;
		  mTimerTask = new TimerTask() 
		  {
			  @Override
			  public void run() 
			  {
				  // The Timer runs on its own thread, so each tick is posted to TimeHandler to do
				  // its work on the main thread.
				  timeHandler.sendEmptyMessage(0);
			  }
		  };
	  }
	  if (null != mTimer && null != mTimerTask && startStrs)
	  {
		  mTimer.schedule(mTimerTask, 0, CHECK_TIME);
	  }
  }
	  
  private void stopTimer() 
  {
	  if (null != mTimer) 
	  {
		  mTimer.cancel();
		  mTimer = null;
	  }
	  if (null != mTimerTask) 
	  {
		  mTimerTask.cancel();
		  mTimerTask = null;
	  }
  }
  
  /**
   * Index of the ViewFlipper child shown. 0 is the control page, where polling and the socket
   * check run; the menu key shows child 3.
   */
  int getPageNow()
  {
	  return mFlipper.getDisplayedChild();
  }
  
 /**
  * Turns two hex characters (digits or upper-case A-F) into one byte. For example, "7F" gives 127,
  * and "C8" gives -56, which is the bit pattern 0xC8.
  */
 public static byte stringToHex(char[] m) 												//将字符串转化成Hex
 {
	   // 将两个十六进制字符转换为一个byte
	   int a;		
	   if (m[0] < 'A') {
	    a = (m[0] - '0') * 16;
	   } else {
	    a = (m[0] - 'A' + 10) * 16;
	   }

	   if (m[1] < 'A') {
	    a += m[1] - '0';
	   } else {
	    a += m[1] - 'A' + 10;
	   }
	   return (byte) a;
	  }
	 
	 
 /**
  * Builds a right-aligned three-digit field plus a trailing NUL for values 0 to 999, turning
  * leading zeros into spaces. For 123 the chars are '1','2','3',NUL. For 5 they are ' ','
  * ','5',NUL. For 40 they are ' ','4','0',NUL, because the tens digit is blanked only when the
  * hundreds digit was.
  */
 public static String pressIntToString(int press)						//将压力int数值转化成String
 {
	 char[] m = new char[4];
		m[0] =(char) (press / 100 + 48);
		if(m[0]=='0')		{m[0]=' ';}
		m[1] =(char) ((press  % 100) / 10 + 48);
		if((m[0]==' ')&&(m[1]=='0')){m[1]=' ';}
		m[2] =(char) ((press  % 100) % 10 + 48);
		m[3] =(char) 0;
		return new String(m); 
 }

public static void pressSetLevel(TextView tv,int level)
{
}

 /**
  * Returns true only when there is an active network and its type is Wi-Fi. Mobile data or no
  * network gives false.
  */
 public boolean isNetworkConnection() 
 {
  ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
  NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
  if (activeNetInfo != null) {
	  if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) 
	  {
		  return true;
	  } else 
	  {
		  return false;
	  }
  }
  return false;
 }

 /**
  * Treats the SSID text "null" or an IP of 0 as not connected.
  */
 public boolean isWifiConnectted()
 {
	 if((wifiConnectSsidNow.equals("null"))||(wifiConnectIpNow==0))
	 {
		 return false;
	 }
	 else
	 {
		 return true;
	 }
 }
 
 /**
  * Shows the open-Wi-Fi-settings prompt with the given text, unless setup has disabled it or it is
  * already showing. Resetting timeCount with timeCountComp 30 pushes the next periodic read about
  * 3 s out. The progress dialog is dismissed so it does not cover the prompt.
  */
 public void showDoilogWifiAsk(String msg)
 {
		if(wifiSetDlgEn==false)
		{
			System.out.println("set wifi mantal,but forbidded");
			return;
		}
		System.out.println("set wifi mantal");
	 
		if (!alertDialog.isShowing())
		{
			timeCount =0;
			timeCountComp = 30;
			progrDialog.dismiss();
			alertDialog.setMessage(msg);
			alertDialog.show();
		}
 }
 
/**
 * Builds the one reusable prompt that showDoilogWifiAsk fills. OK opens the system Wi-Fi settings
 * screen, and Cancel closes both dialogs. This must run before anything shows alertDialog.
 */
public void createDoilogWifiAsk()
{
	builder.setMessage("");
	builder.setTitle(R.string.owsd_title);
	builder.setPositiveButton(R.string.owsd_ok_text,new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
		}
		
	});
	
	builder.setNegativeButton(R.string.owsd_cancel_text, new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			progrDialog.dismiss();
			dialog.dismiss();
		}
	});
	alertDialog = builder.create();
}

/**
 * Stops the 100 ms timer, so no polling or socket check runs while paused. onResume restarts it.
 */
@Override
protected void onPause() 
{
	stopTimer();
	super.onPause();
}

/**
 * Marks the activity visible so UIChangeHandler acts again, and arms the silent-socket check only
 * on the control page. Setting timeCount to 100 puts it above the 4, 20 or 30 used for
 * timeCountComp, so the first tick sends a read at once.
 */
@Override
protected void onResume() 
{
	isActivityVisble = true;
	if(getPageNow()==0)
	{
		socketChkEn = true;
	}
	socketChkTimeCount = 0;
	timeCount = 100;
	startTimer();
	super.onResume();
}

/**
 * Requests fresh readings and lets the setup threads' manual-connect waits finish now that the
 * activity is back.
 */
@Override
protected void onRestart() 
{
	System.out.println("restart");
	sendCmd(ConstData.pumpControlCmdPV20[ConstData.ID_CMD_READ_SP]);
	threadWaitEn = false;
	super.onRestart();
}

/**
 * From here on the activity is hidden: UIChangeHandler drops messages, and setup waits hold
 * through threadWaitEn.
 */
@Override
protected void onStop() 
{
	isActivityVisble = false;
	threadWaitEn = true;
	super.onStop();
	
}

/**
 * Dismisses the dialogs, tells ClientThread to stop, interrupts the client and setup threads, then
 * kills the app's own process.
 */
@Override
protected void onDestroy() 
{
	super.onDestroy();
	System.out.println("desttoy");
	if(alertDialog!=null)
	{
		alertDialog.dismiss();
	}
	if(progrDialog!=null)
	{
		progrDialog.dismiss();
	}
	socketThreadEn = false;
	if(clientThread!=null)
	{
		clientThread.interrupt();
	}
	if(wifiSetThread!=null)
	{
		wifiSetThread.interrupt();
	}
	android.os.Process.killProcess(android.os.Process.myPid());
	System.out.println("Stop Work");
}

/**
 * Posts a bare code to UIChangeHandler. Worker threads call this, and the handler acts on the main
 * thread.
 */
public void sendMessageUI(int messageType)
{
	msg_ui = uiChangeHandler.obtainMessage();
	msg_ui.what = messageType;
	uiChangeHandler.sendMessage(msg_ui);
}
/**
 * Main-thread end of the worker threads' progress reports: each TI_ code drives the progress
 * dialog, the Wi-Fi prompt, the mode label or the setup buttons. Messages are dropped while the
 * activity is not visible, so a code posted in that window is lost, not delayed.
 */
static class UIChangeHandler extends Handler
{
	
	WeakReference<MainActivity> mActivity;
	UIChangeHandler(MainActivity activity)
	{
		mActivity =new WeakReference<MainActivity>(activity);
	}
	@Override
	public void handleMessage(Message msg)
	{
		MainActivity theActivity = mActivity.get();
		int what = msg.what;
		if(isActivityVisble == false)
		{
			return;
		}
		switch(what)
		{
		case TI_WIFI_CONNECT:
			theActivity.progrDialog.setMessage("Waitting...");
			theActivity.progrDialog.show();
			break;
		case TI_WIFI_LOST:
			theActivity.showDoilogWifiAsk(theActivity.getResources().getString(R.string.owsd_content));
			break;
		case TI_WIFI_FINISH:
			if(theActivity.waitDlgCloseForbid==false)
			{
				theActivity.progrDialog.dismiss();
			}
			break;
		case TI_SET_START:
			theActivity.progrDialog.setMessage("Start set...");
			theActivity.progrDialog.show();
			break;
		// Failure path of the setup threads. It allows the prompt again, re-enables all four setup
		// buttons and leaves the failure message showing.
		case TI_SET_WARING:
			theActivity.wifiSetDlgEn = true;
			theActivity.progrDialog.setMessage("Sorry!Operation Failed...");
			theActivity.progrDialog.show();
			theActivity.btnEnterDirectMode.setClickable(true);
			theActivity.btnEnterApMode.setClickable(true);
			theActivity.btnGetIpApMode.setClickable(true);
			theActivity.btnSaveApData.setClickable(true);
			break;
		case TI_SET_AP_FINISH:
			theActivity.progrDialog.setMessage("Set finished!System restart...");
			theActivity.progrDialog.show();
			break;
		case TI_SSID_CONNECTTED:
			theActivity.progrDialog.setMessage("Connectted SSID...");
			theActivity.progrDialog.show();
			break;
		// Sent when a setup thread ends without a socket. It points the user to the Wi-Fi
		// settings, re-enables the buttons and returns to the control page.
		case TI_WIFI_CONNECTTED:
			theActivity.progrDialog.dismiss();
			theActivity.showDoilogWifiAsk(theActivity.getResources().getString(R.string.owsd_content));
			theActivity.btnEnterDirectMode.setClickable(true);
			theActivity.btnEnterApMode.setClickable(true);
			theActivity.btnGetIpApMode.setClickable(true);
			theActivity.btnSaveApData.setClickable(true);
			theActivity.mFlipper.setDisplayedChild(0);
			break;
		// Any mode other than NULL and AP is shown as direct.
		case TI_CONNECTTED_MODE:
			if(theActivity.wifiConnecttedMode==ConstData.WIFI_CONNNECT_NULL)
			{
				theActivity.tvConnectFlag.setText(R.string.null_connect_text);
			}
			else if(theActivity.wifiConnecttedMode==ConstData.WIFI_CONNNECT_AP)
			{
				theActivity.tvConnectFlag.setText(R.string.ap_connect_text);
			}
			else
			{
				theActivity.tvConnectFlag.setText(R.string.direct_connect_text);
			}
			break;
		// msg.obj carries the SSID that could not be joined.
		case TI_GET_IP_WARING:
			theActivity.progrDialog.dismiss();
			theActivity.showDoilogWifiAsk("Can not connect " + msg.obj + "!Plese connect by yourself... ");
			break;
		// GetIpThread's success path. wifiSetQuit restores the buttons and the prompt state.
		case TI_GET_IP_FINISH:
			theActivity.wifiSetQuit();
			theActivity.progrDialog.dismiss();
			break;
		case TI_INFO_DIALOG:
			theActivity.progrDialog.setMessage((String) msg.obj);
			theActivity.progrDialog.show();
			break;
		// Puts the address found by pingIPCheck into the AP IP field.
		case TI_GET_IP:
			theActivity.etNipApMode.setText((String) msg.obj);
			System.out.println("GET IP"+msg.obj);
			break;
		// WifiSetThread's success path. It resets the buttons as a failure does, but closes the
		// dialog and returns to the control page.
		case TI_CONNECT_SOCKET:
			theActivity.progrDialog.dismiss();
			theActivity.btnEnterDirectMode.setClickable(true);
			theActivity.btnEnterApMode.setClickable(true);
			theActivity.btnGetIpApMode.setClickable(true);
			theActivity.btnSaveApData.setClickable(true);
			theActivity.mFlipper.setDisplayedChild(0);
			break;
		}
		
		super.handleMessage(msg);
	};
	
}

/**
 * Writes one command to the current socket and returns true if no exception is thrown. A missing
 * client or a send exception marks the socket down and raises socketConnectEn, so ClientThread
 * reconnects on its next pass. Both main-thread code and WifiSetThread call this.
 */
public boolean sendCmd(String str)
{
	if(socketClient != null)
	{
		try
		{
			System.out.println("sendcmd");
			socketClient.sendMsg(str);
		}
		catch(Exception e)
		{
			System.out.println("client exception");
			socketConnectEn = true;
			socketConnectted = false;
			return false;
		}
	}
	else
	{
		System.out.println("send found client not create");
		socketConnectted = false;
		socketConnectEn = true;
		return false;
	}
	return true;
}

/**
 * Runs on ClientThread. With Wi-Fi active it closes any old client and tries wifiConnectIp; if
 * that throws and the activity is visible, it tries WIFI_DE_IP_DEF. The address that worked sets
 * wifiConnecttedMode: a saved AP address that fails while the device answers on the default
 * address gives direct mode. On total failure it posts TI_WIFI_LOST only when wifiSetDlgEn is
 * true, and delays the next read by 20 ticks.
 */
public Boolean tryToConnectSocket()
{
	socketConnectting = true;
	if(isNetworkConnection())
	{
		if(socketClient != null)
		{
			try
			{
				socketClient.close();
			}
			catch(Exception e)
			{
				
			}
		}
		
		try
		{
			socketClient = new SocketClient(wifiConnectIp, ConstData.CONNECT_PORT);
			wifiConnectIpApNow = wifiConnectIp;
			socketConnectted = true;
			// The mode comes from the address, not the saved mode string: the default address
			// means direct, and any other address means AP.
			if(wifiConnectIp.equals(ConstData.WIFI_DE_IP_DEF))
			{
				wifiConnecttedMode = ConstData.WIFI_CONNNECT_DIRECT;
				sendMessageUI(TI_CONNECTTED_MODE);
			}
			else
			{
				wifiConnecttedMode = ConstData.WIFI_CONNNECT_AP;
				sendMessageUI(TI_CONNECTTED_MODE);
			}
			sendMessageUI(TI_WIFI_FINISH);
			socketConnectting = false;
			return true;
		}
		catch(Exception e1)
		{
			socketConnectted = false;
			System.out.println("can not create client!");
			// While hidden, no fallback is tried and no prompt is queued.
			if(isActivityVisble == false)
			{
				socketConnectting = false;
				return false;
			}
			try
			{
				socketClient = new SocketClient(ConstData.WIFI_DE_IP_DEF, ConstData.CONNECT_PORT);
				wifiConnecttedMode = ConstData.WIFI_CONNNECT_DIRECT;
				sendMessageUI(TI_CONNECTTED_MODE);
				sendMessageUI(TI_WIFI_FINISH);
				socketConnectted = true;
				socketConnectting = false;
				return true;
			} 
			catch(Exception e)
			{
				socketConnectted = false;
				System.out.println("can not create client def!");
				if(wifiSetDlgEn==true)
				{
					sendMessageUI(TI_WIFI_LOST);
					wifiConnecttedMode = ConstData.WIFI_CONNNECT_NULL;
					sendMessageUI(TI_CONNECTTED_MODE);
				}
			}
		}
	}
	else
	{
		socketConnectted = false;
		if(wifiSetDlgEn == true)
		{
			sendMessageUI(TI_WIFI_LOST);
			wifiConnecttedMode = ConstData.WIFI_CONNNECT_NULL;
			sendMessageUI(TI_CONNECTTED_MODE);
		}
	}
	socketConnectting = false;
	// Delays the next periodic read to 20 ticks, about 2 s.
	timeCount =0;
	timeCountComp = 20;
	return false;
}
/**
 * Single long-lived worker started in onCreate. It first turns Wi-Fi on if needed, polling up to 6
 * s plus 1 s more. Then it loops until socketThreadEn is cleared, handling on each pass, in this
 * order: a Wi-Fi join request, an SSID/IP refresh, a forced close, a reconnect request, then one
 * socket read. Requests raised during a pass are picked up on the following pass.
 */
private class ClientThread extends Thread
{
	private char readBuf[] = new char[256];
	@Override
	public void run()
	{
		System.out.println("ClientThread start");
		sendMessageUI(TI_WIFI_CONNECT);
		// If Wi-Fi was off, it is switched on and a join to the target is scheduled. If Wi-Fi was
		// on, a join is scheduled only when there is no Wi-Fi network; otherwise a socket connect
		// is requested directly.
		if(wifiAdmin.isClose())
		{
			wifiAdmin.openWifi();	
			System.out.println("open wifi");
			for(int i=0;i<6;i++)
			{
				if(wifiAdmin.isOpened()==false)
				{
					System.out.println("WIFI openning");
				}
				else
				{
					break;
				}
				try 
				{
					Thread.sleep(1000);
				} catch (Exception e) 
				{
					closeSocket();
					return;
				}
			}
			try 
			{
					Thread.sleep(1000);
			} catch (Exception e) 
			{
				closeSocket();
					return;
			}
			wifiConnectEn = true;
		}
		else
		{
			wifiConnectEn = false;
		}
		if(isNetworkConnection()==false)
		{
			wifiConnectEn = true;
		}
		else
		{
			socketConnectEn = true;
		}
		// Clears any block left from earlier before the loop starts.
		forbidConnectSocket = false;
		socketThreadEn = true;
		while(true)
		{
			if(socketThreadEn==false)
			{
				System.out.println("socketThread stop");
				closeSocket();
				break;
			}
			if(wifiConnectEn==true)
			{
				wifiConnectEn = false;
				// The key length chooses the third argument to CreateWifiInfo. Under 5 characters,
				// the join uses an empty key and 1. From 5 to 7 characters it passes the key with
				// 2, and from 8 up with 3; a 12-character key uses 3.
				if(wifiConnectKey.length()<5)
				{
					wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(wifiConnectSsid, "", 1));
					System.out.println("open ssid" +wifiConnectSsid +"  key");
				} 
				else if(wifiConnectKey.length()<8)
				{
					wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(wifiConnectSsid, wifiConnectKey, 2));
					System.out.println("wpa  ssid" +wifiConnectSsid +"  key");
				}
				else
				{
					wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(wifiConnectSsid, wifiConnectKey, 3));
					System.out.println("wpa2  ssid" +wifiConnectSsid +"  key");
				}
				int i;
				// Polls up to 15 times, one second apart, until the reported SSID equals the
				// target and an address is assigned. i reaching 15 means the join timed out.
				for(i=0;i<15;i++)
				{					
					wifiAdmin.getWifiInfo();
					wifiConnectSsidNow = wifiAdmin.getSSID();
					wifiConnectIpNow = wifiAdmin.getIPAddress();
					System.out.println("GET SSID:"+wifiConnectSsidNow);
					System.out.println("GET IP:"+intToIp(wifiConnectIpNow));
					if(wifiAdmin.getSSID().equals(wifiConnectSsid)&&(wifiConnectIpNow!=0))
					{
						break;
					}
					try 
					{
						Thread.sleep(1000);
					} catch (Exception e) 
					{
						closeSocket();
						return;
					}
				}

				// A timeout posts TI_WIFI_LOST. Success requests a socket connect and sets
				// ssidConnectted, which the setup threads wait on.
				if(i>=15)
				{
					//WIFI CONNECT SSID FALSE
					System.out.println("unable to connect AP");
					sendMessageUI(TI_WIFI_LOST);
				}
				else
				{			    	
					//WIFI CONNECT SSID OK
					socketConnectEn = true;
					ssidConnectted = true;
					System.out.println("connect to AP");
				}
				// An interrupt during any of this thread's sleeps closes the socket and ends the
				// thread.
				try
				{
					Thread.sleep(1000);
				} catch (Exception e) {
					closeSocket();
					break;
				}
			}
			if(socketGetSsidIpEn==true)
			{
				socketGetSsidIpEn = false;
				wifiAdmin.getWifiInfo();
				wifiConnectSsidNow = wifiAdmin.getSSID();
				wifiConnectIpNow = wifiAdmin.getIPAddress();
			}
			// Other threads raise this flag instead of closing the socket themselves, so the close
			// happens on the thread that reads from it.
			if(forceCloseSocket == true)
			{
				forceCloseSocket = false;
				if(socketClient != null)
				{
					socketClient.close();
					socketClient = null;
				}
			}
			//connect socket
			if(socketConnectEn==true)
			{
				// The request is used up even when forbidConnectSocket drops it.
				socketConnectEn = false;
				if(forbidConnectSocket == false)
				{
					tryToConnectSocket();
				}
			}
			//receive socket data
			try
			{
				if(socketClient != null)
				{
					// Each read goes to this thread's own buffer. socketRecBuf and socketRecCount
					// then change together under the buffer's lock, for sendCheckOnce, and
					// SocketRecHandler gets its own copy of the chunk.
					int n = socketClient.getReciveData(readBuf);
					synchronized(socketRecBuf)
					{
						// A read of -1 or 0 leaves the count at 0, so sendCheckOnce sees an empty
						// buffer. Each read replaces the previous contents instead of appending,
						// so a reply must arrive in a single read to match.
						socketRecCount = Math.max(n, 0);
						System.arraycopy(readBuf, 0, socketRecBuf, 0, socketRecCount);
					}
					if(n>0)
					{
						socketRecHandler.sendMessage(socketRecHandler.obtainMessage(0, new String(readBuf, 0, n)));
					}
					// -1 is treated as the peer closing: the socket is dropped and the
					// lost-connection prompt is requested. The reconnect itself comes from the
					// next sendCmd, which finds no client, or from the silent-socket check.
					if(n==-1)
					{					
						closeSocket();
						System.out.println("shut down1");
						sendMessageUI(TI_WIFI_LOST);
					}
				}
			}
			catch(Exception e)
			{
				System.out.println("shut down2");
				closeSocket();
				sendMessageUI(TI_WIFI_LOST);
			}
		}
	}
}
/**
 * Formats an int address low byte first. For example, 0x0164A8C0 gives 192.168.100.1.
 */
public String intToIp(int i) 
{
	return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
			+ "." + (i >> 24 & 0xFF);
}

/**
 * Joins each char's hex code without padding, so a code under 16 yields one digit. For example,
 * "A\n" gives "41" then "a", which is "41a".
 */
public static String stringToHexString(String strPart) 
{      
    String hexString = "";  
    for (int i = 0; i < strPart.length(); i++) 
    {  
        int ch = strPart.charAt(i);          
        String strHex = Integer.toHexString(ch);          
        hexString = hexString + strHex;  
    }  
    return hexString;  
}  

/**
 * Runs on whichever thread calls it. It closes and forgets the current client, after which sendCmd
 * fails and requests a reconnect.
 */
public void closeSocket()
{
	
	if(socketClient != null)
	{
		socketClient.close();
		socketClient = null;
		System.out.println("Thread close socket");
	}
}

/**
 * Persists the target settings under the AP keys for AP setup and AP store mode, and under the
 * direct keys otherwise, where WIFI_DE_IP_DEF is always written as the IP. commit writes
 * synchronously on the calling worker thread. The saved mode decides which set getStorePara loads
 * at the next start.
 */
public void saveWifiPara()
{
	    SharedPreferences sp = getSharedPreferences("2618-WIFI", MODE_PRIVATE);
	    SharedPreferences.Editor   editor   =   sp.edit();    
	    if((threadSetMode==ConstData.THREAD_SET_MODE_AP)||(threadSetMode==ConstData.THREAD_MODE_STORE_AP))								//设定wifi参数--AP
	    {
	    	editor.putString("WIFI MODE",  ConstData.WIFI_MODE_AP);
	    	editor.putString("AP SSID", wifiConnectSsid); 
			editor.putString("AP IP",  wifiConnectIp);
			editor.putString("AP KEY", wifiConnectKey); 	
	    }else{																//设定wifi参数--DE
	    	editor.putString("WIFI MODE",  ConstData.WIFI_MODE_DE);
		    editor.putString("DE SSID",  wifiConnectSsid);
		    editor.putString("DE IP",  ConstData.WIFI_DE_IP_DEF);
		    editor.putString("DE KEY",  wifiConnectKey);	
	    }
	    editor.commit();
	    System.out.println("write ssid:"+wifiConnectSsid);
	    System.out.println("WIFI PARA SAVE");
}

/**
 * Restarts this activity with its own intent and no transition animations. finish runs before
 * startActivity.
 */
public void reload() 
{  		
    Intent intent = getIntent();  
    overridePendingTransition(0, 0);   
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);  
    finish();  
    overridePendingTransition(0, 0);  
    startActivity(intent);   
}  

/**
 * One-shot setup worker started by the AP, direct and store buttons. threadSetMode, which the
 * listener sets before start, picks the path through wifiSetPV20.
 */
private class WifiSetThread extends Thread
{
	@Override
	public void run()
	{		
		wifiSetPV20();
	}
	
	/**
	 * Clears the shared buffer, sends one command, then polls every 100 ms for time_ol/100 tries
	 * (at least one) until the buffer equals check exactly. time_ol 1500 gives 15 polls, about 1.5
	 * s; 50 gives one poll. Returns 1 on a match and 0 on a send failure or timeout. An
	 * interrupted sleep just moves on to the next poll.
	 */
	public int sendCheckOnce(String send,String check,int time_ol)
	{
		String s="";
		int t = time_ol/100;
		if(t<=1){t=1;}
		clearSocketRecBuf();
		if(sendCmd(send))
		{
			int i;
			for(i=0;i<t;i++)
			{
				synchronized(socketRecBuf)
				{
					s = getInfoBuff(socketRecBuf,socketRecCount);
				}
				if(s.equals(check))
				{
					return 1;
				}
				else
				{
					try
					{
						sleep(100);
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			}
			if(i>=t)
			{
				System.out.println("FAIL:");
				System.out.println(s);
				return 0;
			}
		}
		else
		{
			return 0;
		}
		return 1;
	}
	
	/**
	 * Calls sendCheckOnce at most twice, so one missed reply gets one retry. With 1000 ms the
	 * worst case is two sends and about 2 s of polling.
	 */
	public int sendWithCheck(String send,String check,int time_ol)
	{
		if(sendCheckOnce(send,check,time_ol)==0)
		{
			if(sendCheckOnce(send,check,time_ol)==0)
			{
				return 0;
			}
			else
			{
				return 1;
			}
		}
		else
		{
			return 1;
		}
	}
	
	/**
	 * Setup sequence run on WifiSetThread. Outside store mode, each step sends a SET> command and
	 * needs its RET> echo: enter setting mode, then the SSID, then the key, IP and mode for AP or
	 * direct; any failed step posts TI_SET_WARING and stops. After WIFI_CONFIG_SET is
	 * acknowledged, or at once in store mode, it saves the settings and blocks reconnects. It then
	 * has ClientThread join the target SSID, falls back to asking the user to join by hand, and
	 * waits for a socket.
	 */
	public void wifiSetPV20()
	{		
		wifiSetDlgEn = false;
		hostWifiSetFinish = false;
		Message msg;
		dialogShowSendMessage(getResources().getString(R.string.text_start_set));
				
		// Store mode only saves and reconnects; it sends no setting commands to the device.
		if(threadSetMode!=ConstData.THREAD_MODE_STORE_AP)
		{
			if(sendWithCheck("SET>WIFI_SSET\n","RET>SUCC\n",1500)==0)
			{
				sendMessageUI(TI_SET_WARING);
				return;
			}
			if(sendWithCheck("SET>WIFI_SSID>"+wifiConnectSsid+"\n","RET>WIFI_SSID>"+wifiConnectSsid+"\n",1000)==0)
			{
				sendMessageUI(TI_SET_WARING);
				return;
			}
			if(threadSetMode==ConstData.THREAD_SET_MODE_AP)
			{
				if(sendWithCheck("SET>WIFI_KEY>4,"+wifiConnectKey+"\n","RET>WIFI_KEY>4,"+wifiConnectKey+"\n",1000)==0)
				{
					sendMessageUI(TI_SET_WARING);
					return;
				}
				if(sendWithCheck("SET>WIFI_IP>"+etNipApMode.getText()+"\n","RET>WIFI_IP>"+etNipApMode.getText()+"\n",1000)==0)
				{
					sendMessageUI(TI_SET_WARING);
					return;
				}
				if(sendWithCheck("SET>WIFI_MODE>AP\n","RET>WIFI_MODE>AP\n",1000)==0)
				{
					sendMessageUI(TI_SET_WARING);
					return;
				}
			}
			else if(threadSetMode==ConstData.THREAD_SET_MODE_DE)
			{
				// An empty direct key sends key type 0 with no key. Any other key goes with prefix
				// 4, as in AP mode. The IP sent is fixed text, not the form field.
				String s = etKeyDirectMode.getText().toString();
				if(s.length()==0)
				{
					if(sendWithCheck("SET>WIFI_KEY>0\n","RET>WIFI_KEY>0\n",1000)==0)
					{
						sendMessageUI(TI_SET_WARING);
						return;
					}
				}
				else
				{
					if(sendWithCheck("SET>WIFI_KEY>4,"+wifiConnectKey+"\n","RET>WIFI_KEY>4,"+wifiConnectKey+"\n",1000)==0)
					{
						sendMessageUI(TI_SET_WARING);
						return;
					}
				}
				if(sendWithCheck("SET>WIFI_IP>10.10.100.254\n","RET>WIFI_IP>10.10.100.254\n",1000)==0)
				{
					sendMessageUI(TI_SET_WARING);
					return;
				}
				if(sendWithCheck("SET>WIFI_MODE>DE\n","RET>WIFI_MODE>DE\n",1000)==0)
				{
					sendMessageUI(TI_SET_WARING);
					return;
				}
			}
		}
		// Short-circuits, so WIFI_CONFIG_SET is not sent in store mode.
		if((threadSetMode==ConstData.THREAD_MODE_STORE_AP)||(sendWithCheck("SET>WIFI_CONFIG_SET\n","RET>ACCE\n",2000)==1))
		{
			dialogShowSendMessage(getResources().getString(R.string.text_data_send_finish));
			saveWifiPara();	
			System.out.println("forbidConnectSocket start");
			// Blocks reconnect requests and has ClientThread drop the socket. It then waits 8 s,
			// or 1 s in store mode, before joining the network.
			forbidConnectSocket = true;
			forceCloseSocket = true;
			if(threadSetMode!=ConstData.THREAD_MODE_STORE_AP)
			{
				try 
				{
					this.sleep(8000);
				} catch (Exception e) 
				{
					return;
				}
			}
			else
			{
				try 
				{
					this.sleep(1000);
				} catch (Exception e) 
				{
					return;
				}
			}
			System.out.println("forbidConnectSocket end");
			dialogShowSendMessage(getResources().getString(R.string.text_start_connect)+wifiConnectSsid+"...");
			//connnect wifi
			ssidConnectted = false;
			// Hands the join to ClientThread and polls ssidConnectted once a second for up to 35
			// s. ClientThread's own join loop gives up after 15 polls, so this wait outlasts it.
			wifiConnectEn = true;
			//check if wifi conectted
			int i;
			for(i=0;i<35;i++)
			{
				try
				{
					this.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if(ssidConnectted)
				{
					break;
				}
			}					
			// Requests a fresh SSID/IP snapshot, then gives ClientThread a second to fill it
			// before comparing.
			socketGetSsidIpEn = true;
			try
			{
				this.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if((wifiConnectSsidNow.equals(wifiConnectSsid)==false)	//如果当前与编辑的不同，则连续连接，知道mantal连接
					||(wifiConnectIpNow==0))
			{
				wifiSetDlgEn = true;
				msg = uiChangeHandler.obtainMessage();
				msg.what = TI_GET_IP_WARING;
				msg.obj = wifiConnectSsid;
				uiChangeHandler.sendMessage(msg);
				System.out.println(getResources().getString(R.string.text_can_not_ssid)+wifiConnectSsid);
				
				// Keeps requesting refreshes until the user joins the target SSID with an address
				// and the activity is not stopped. The loop has no timeout; only an interrupt ends
				// it early.
				while((wifiConnectSsidNow.equals(wifiConnectSsid)==false)||(wifiConnectIpNow==0)||(threadWaitEn==true))
				{
					socketGetSsidIpEn = true;
					try
					{
						this.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
				wifiSetDlgEn = false;
				dialogShowSendMessage(getResources().getString(R.string.text_connected)+wifiConnectSsid+"!");
				try
				{
					this.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			dialogShowSendMessage(getResources().getString(R.string.text_start_connect)+"Socket");
			if(threadSetMode==ConstData.THREAD_SET_MODE_AP)
			{
				try
				{
					this.sleep(2000);
				} catch (Exception e) {
					return;
				}
			}
			//connect socket if
			waitDlgCloseForbid = true;
			forbidConnectSocket = false;
			socketConnectEn = true;
			// Lifts the block and requests a connect, then checks up to 8 times, 5 s apart,
			// sending "ask" each time. A failed send raises socketConnectEn itself, so each round
			// also retries the connect.
			socketConnectted = false;
			//check if socket connected
			for(i=0;i<8;i++)
			{
				if(socketConnectted==true)
				{
					break;
				}
				sendCmd("ask");
				try
				{
					this.sleep(5000);
				} catch (Exception e) {
					return;
				}
			}
			// Posts TI_CONNECT_SOCKET on success and TI_WIFI_CONNECTTED, the settings prompt,
			// otherwise. Both re-enable the buttons, and the prompt is allowed again in either
			// case.
			if(socketConnectted)
			{
				sendMessageUI(TI_CONNECT_SOCKET);
				try
				{
					this.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				wifiSetDlgEn = true;
			}
			else
			{
				msg = uiChangeHandler.obtainMessage();
				msg.what = TI_WIFI_CONNECTTED;
				uiChangeHandler.sendMessage(msg);
				wifiSetDlgEn = true;
			}
			wifiSetDlgEn = true;
			return;
		}
		else
		{
			sendMessageUI(TI_SET_WARING);
		}
		return;	
	}
	
}
/**
 * Ends the activity when any message arrives. onKeyDown posts it 300 ms after sending the stop
 * command.
 */
static class FinishHandler extends Handler
{
	WeakReference<MainActivity> mActivity;
	FinishHandler(MainActivity activity)
	{
		mActivity =new WeakReference<MainActivity>(activity);
	}
	@Override
	public void handleMessage(Message msg)
	{
		MainActivity theActivity = mActivity.get();
		super.handleMessage(msg);	
		theActivity.finish();
	};
	
}
/**
 * Copies the first count chars into a new String. A count of 0 gives an empty string, which is
 * what sendCheckOnce sees after clearSocketRecBuf.
 */
private String getInfoBuff(char [] buff,int count)
{
	 char []temp = new char[count];
	 int i;
	 for(i=0;i<count;i++)
	 {
		temp[i] = buff[i];
	 }
	 return new String(temp);
}  

/**
 * Empties the shared buffer under its lock before a new command, so sendCheckOnce cannot match a
 * reply left from an earlier command.
 */
public void clearSocketRecBuf()
{
	synchronized(socketRecBuf)
	{
		socketRecBuf[0] = 0;
		socketRecCount = 0;
	}
}

/**
 * Posts text for the progress dialog. Worker threads call this.
 */
public void dialogShowSendMessage(String message)
{
	msg_ui = uiChangeHandler.obtainMessage();
	msg_ui.what = TI_INFO_DIALOG;
	msg_ui.obj = message;
	uiChangeHandler.sendMessage(msg_ui);
}

/**
 * Colours one side. CHANNAL0 marks the left head and feet rows green, and CHANNAL1 the left middle
 * row. CHANNAL2 marks the right head and feet rows red, and CHANNAL3 the right middle row. Every
 * other row goes transparent, and any other value changes nothing.
 */
public void displaySelectChannel()
{
	if(selectChannelNow == ConstData.CHANNAL0)
	{
		llData0.setBackgroundDrawable(dataAreaBackGreen);
		llData1.setBackgroundDrawable(dataAreaBackLucency);
		llData2.setBackgroundDrawable(dataAreaBackGreen);
		llDataR0.setBackgroundDrawable(dataAreaBackLucency);
		llDataR1.setBackgroundDrawable(dataAreaBackLucency);
		llDataR2.setBackgroundDrawable(dataAreaBackLucency);
	}
	else if(selectChannelNow == ConstData.CHANNAL1)
	{
		llData0.setBackgroundDrawable(dataAreaBackLucency);
		llData1.setBackgroundDrawable(dataAreaBackGreen);
		llData2.setBackgroundDrawable(dataAreaBackLucency);
		llDataR0.setBackgroundDrawable(dataAreaBackLucency);
		llDataR1.setBackgroundDrawable(dataAreaBackLucency);
		llDataR2.setBackgroundDrawable(dataAreaBackLucency);
	}
	else if(selectChannelNow == ConstData.CHANNAL2)
	{
		llData0.setBackgroundDrawable(dataAreaBackLucency);
		llData1.setBackgroundDrawable(dataAreaBackLucency);
		llData2.setBackgroundDrawable(dataAreaBackLucency);
		llDataR0.setBackgroundDrawable(dataAreaBackRed);
		llDataR1.setBackgroundDrawable(dataAreaBackLucency);
		llDataR2.setBackgroundDrawable(dataAreaBackRed);
	}
	else if(selectChannelNow == ConstData.CHANNAL3)
	{
		llData0.setBackgroundDrawable(dataAreaBackLucency);
		llData1.setBackgroundDrawable(dataAreaBackLucency);
		llData2.setBackgroundDrawable(dataAreaBackLucency);
		llDataR0.setBackgroundDrawable(dataAreaBackLucency);
		llDataR1.setBackgroundDrawable(dataAreaBackRed);
		llDataR2.setBackgroundDrawable(dataAreaBackLucency);
	}
}
/**
 * Parses each received chunk on the main thread, from the copy that ClientThread puts in the
 * message.
 */
static class SocketRecHandler extends Handler
{
	WeakReference<MainActivity> mActivity;
	SocketRecHandler(MainActivity activity)
	{
		mActivity =new WeakReference<MainActivity>(activity);
	}
	@Override
	public void handleMessage(Message msg)
	{
		MainActivity theActivity = mActivity.get();
		super.handleMessage(msg);
		try
		{
		    String s = (String) msg.obj;
		    System.out.println("REC:"+s);
			// Any chunk shows the socket is alive, so the silent-socket check is disarmed.
			theActivity.socketChkEn = false;
		    // hostWifiSetFinish is set only when the chunk begins with "SUC\n".
		    if(s.startsWith("SUC\n"))
			{
				System.out.println(s);
				hostWifiSetFinish = true;
			}
			
			int m =0;
			String temp_str;
			// Takes the text after the marker, up to the next newline, as the device SSID;
			// substring(13) skips the 12-character marker and one separator. "RET>WDE_SSID>abc\nX"
			// gives "abc". With no newline nothing is set. This also overwrites the target SSID.
			if(s.indexOf("RET>WDE_SSID")>=0)
			{
				temp_str = s.substring(s.indexOf("RET>WDE_SSID"));
				temp_str = temp_str.substring(13);
				m = temp_str.indexOf('\n');
				if(m>=0)
				{
					wifiConnectSsid =temp_str.substring(0,m);
					theActivity.etSsidDirectMode.setText(wifiConnectSsid);
					theActivity.etDeviceName.setText(wifiConnectSsid);
				}
				
				System.out.println("GET DE SSID:"+temp_str+"---");
			}
			// Any exception while parsing or updating views is caught and only logged, so one bad
			// chunk does not stop later ones.
			if(theActivity.pumbDataPV20.streamExplain(s)!=-1){
				theActivity.dataReceiveV20(theActivity.pumbDataPV20);
			}		
		} catch (Exception e) 
		{
			System.out.println("Exception not get");
		}
	};
	
}

 /**
  * Same layout as the other overload, but fed from pumbData's A to D fields. A fills left rows 0
  * and 2, B the left middle row, C right rows 0 and 2, and D the right middle row.
  */
 public void dataReceiveV20()
{
	 tvMemory0.setText("Memory "+pumbData.changeToPressPercent(pumbData.memoryA));
	 tvMemory1.setText("Memory "+pumbData.changeToPressPercent(pumbData.memoryB));
	 tvMemory2.setText("Memory "+pumbData.changeToPressPercent(pumbData.memoryA));
	 
	 tvPress0.setText(""+pumbData.changeToPressPercent(pumbData.pressA));
	 tvPress1.setText(""+pumbData.changeToPressPercent(pumbData.pressB));
	 tvPress2.setText(""+pumbData.changeToPressPercent(pumbData.pressA));
	 
	 tvMemoryR0.setText("Memory "+pumbData.changeToPressPercent(pumbData.memoryC));
	 tvMemoryR1.setText("Memory "+pumbData.changeToPressPercent(pumbData.memoryD));
	 tvMemoryR2.setText("Memory "+pumbData.changeToPressPercent(pumbData.memoryC));
	 
	 tvPressR0.setText(""+pumbData.changeToPressPercent(pumbData.pressC));
	 tvPressR1.setText(""+pumbData.changeToPressPercent(pumbData.pressD));
	 tvPressR2.setText(""+pumbData.changeToPressPercent(pumbData.pressC));
	 displaySelectChannel();
}

/**
 * Called by SocketRecHandler after a successful parse. Index 0 fills left rows 0 and 2, 1 the left
 * middle row, 2 right rows 0 and 2, and 3 the right middle row; then the channel highlight is
 * reapplied.
 */
public void dataReceiveV20(PumpDataPV20 pumbDataPV20)
{
	 tvMemory0.setText("Memory "+pumbDataPV20.changeToPressPercent(pumbDataPV20.intMemory0));
	 tvMemory1.setText("Memory "+pumbDataPV20.changeToPressPercent(pumbDataPV20.intMemory1));
	 tvMemory2.setText("Memory "+pumbDataPV20.changeToPressPercent(pumbDataPV20.intMemory0));
	 
	 tvPress0.setText(""+pumbDataPV20.changeToPressPercent(pumbDataPV20.intPress0));
	 tvPress1.setText(""+pumbDataPV20.changeToPressPercent(pumbDataPV20.intPress1));
	 tvPress2.setText(""+pumbDataPV20.changeToPressPercent(pumbDataPV20.intPress0));
	 
	 tvMemoryR0.setText("Memory "+pumbDataPV20.changeToPressPercent(pumbDataPV20.intMemory2));
	 tvMemoryR1.setText("Memory "+pumbDataPV20.changeToPressPercent(pumbDataPV20.intMemory3));
	 tvMemoryR2.setText("Memory "+pumbDataPV20.changeToPressPercent(pumbDataPV20.intMemory2));
	 
	 tvPressR0.setText(""+pumbDataPV20.changeToPressPercent(pumbDataPV20.intPress2));
	 tvPressR1.setText(""+pumbDataPV20.changeToPressPercent(pumbDataPV20.intPress3));
	 tvPressR2.setText(""+pumbDataPV20.changeToPressPercent(pumbDataPV20.intPress2));
	 displaySelectChannel();
}


@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.main, menu);
	return true;
}

@Override
public boolean onMenuItemSelected(int featureId, MenuItem item) {
	item.getItemId();
	return super.onMenuItemSelected(featureId, item);
}

/**
 * Back on the control page sends the stop command, suppresses the Wi-Fi prompt and finishes 300 ms
 * later through FinishHandler. On any other page it abandons setup, interrupts any running setup
 * thread and returns to page 0. Menu shows page 3. Every key returns true, so no key reaches the
 * default handling.
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) 
{
	if( keyCode == KeyEvent.KEYCODE_BACK )//Back按键
	{
    	System.out.println("Back key down");
		if(mFlipper.getDisplayedChild()==0)
		{
			sendCmd(pumpCommCmdString[ConstData.ID_CMD_STOP_R]);
			wifiSetDlgEn = false;
			finishHandler.sendMessageDelayed(new Message(), 300);
		}
		else
		{
			// Restores the buttons and lifts the reconnect block before interrupting, because the
			// setup threads just return on interrupt without doing this.
			wifiSetQuit();
			if(wifiSetThread!=null)
			{
				wifiSetThread.interrupt();
			}
			if(getIpThread!=null)
			{
				getIpThread.interrupt();
			}
			mFlipper.setDisplayedChild(0);
		}
		return true;
    }
	else if(keyCode ==KeyEvent.KEYCODE_MENU)
    {	
		mFlipper.setDisplayedChild(3);
    }
	return true;
}

/**
 * Undoes wifiSetStart: it allows the prompt and reconnects, re-enables all four setup buttons and
 * posts TI_WIFI_FINISH. It touches views, so it must run on the main thread.
 */
public boolean wifiSetQuit()
{
	wifiSetDlgEn = true;
	forbidConnectSocket = false;
	btnEnterDirectMode.setClickable(true);
	btnEnterApMode.setClickable(true);
	btnGetIpApMode.setClickable(true);
	btnSaveApData.setClickable(true);
	sendMessageUI(TI_WIFI_FINISH);
	System.out.println("wifi set quit");
	return true;
}

/**
 * Called before GetIpThread starts. It disables the prompt, blocks reconnect requests and disables
 * the setup buttons until wifiSetQuit or a UI message re-enables them.
 */
public boolean wifiSetStart()
{
	wifiSetDlgEn = false;
	forbidConnectSocket = true;
	btnEnterDirectMode.setClickable(false);
	btnEnterApMode.setClickable(false);
	btnGetIpApMode.setClickable(false);
	btnSaveApData.setClickable(false);
	System.out.println("wifi set start");
	return true;
}

// 从网段的.199开始逐个ping，返回第一个ping不通（未被占用）的地址
public String pingIPCheck(int ip)
{
	    Runtime run = Runtime.getRuntime();
		Process proc = null;

		String s = "";
		int m=0;
		// m walks 199 to 254, then 0, then 1 to 198, which is 255 candidates with 255 itself
		// skipped. i of 56 gives 255, which becomes 0; i of 57 gives 256-255=1.
		for(int i=0;i<255;i++)
		{
			m = i+199;
			if(m>255){m-=255;}
			if(m==255){m=0;}
			s = intToIp(((m<<24)&0xff000000)|(ip&0xffffff));
			boolean er = false;
			try {
				
				// er starts true, so an exec or wait exception also counts as unreachable and ends
				// the scan on that address. If every ping answers, the last address tried is
				// returned.
				er = true;
				String str = "ping -c 1 -i 0.2 -W 1 " + s;
				System.out.println(str);
				proc = run.exec(str);
			    int result = proc.waitFor();
			    if (result == 0) 
			    {
			    	System.out.println("ping连接成功");
			    	er = false;
			    }
			    else
			    {
			    	System.out.println("ping测试失败");
			    	er = true;
			    }
			} catch (IOException e) {
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
			}finally {
			    proc.destroy();
			}
			if(er)
			{
				break;
			}
		}
		return s;
}

/**
 * Finds a free address on the target network for the AP IP field. If the phone is already on the
 * target SSID, it just scans and finishes. Otherwise it drops the socket and has ClientThread join
 * the target, asking the user if that fails. It then scans, switches back to the network it
 * started on and waits for a socket.
 */
private class GetIpThread extends Thread
{
	@Override
	public void run()
	{
		System.out.println("Start get IP...");
		dialogShowSendMessage(getResources().getString(R.string.text_start_get_ip));
		socketGetSsidIpEn = true;
		try
		{
			this.sleep(2000);
		} catch (Exception e) 
		{
			e.printStackTrace();
			return;
		}
		// This snapshot is taken after the 2 s refresh wait, so it holds the network in use before
		// the switch; it is restored below.
		wifiConnectSsidBuf = wifiConnectSsidNow;
		// Compares wifiAdmin's current SSID, not the refreshed snapshot.
		if(wifiAdmin.getSSID().equals(wifiConnectSsid))					//当现在的SSID已经连接则直接处理
		{
			String pcNip = pingIPCheck(wifiConnectIpNow);
			Message msg = uiChangeHandler.obtainMessage();
			msg.what = TI_GET_IP;
			msg.obj = pcNip;
			uiChangeHandler.sendMessage(msg);
			System.out.println("Get IP finish");
			try
			{
				this.sleep(1000);
			} catch (Exception e) 
			{
				e.printStackTrace();
				return;
			}
			sendMessageUI(TI_GET_IP_FINISH);
			System.out.println("Get IP finish...");
			return;
		}
		// stop socket connect
		System.out.println("close socket...");
		dialogShowSendMessage(getResources().getString(R.string.text_close_socket));
		// Asks ClientThread to close the socket. The 5 s sleep gives it time to do so before the
		// join request.
		forceCloseSocket = true;
		
		//select ssid
		try
		{
			this.sleep(5000);
		} catch (Exception e) {
			return;
		}
		dialogShowSendMessage(getResources().getString(R.string.text_start_connect)+wifiConnectSsid+"...");
		System.out.println("Connnect to  "+wifiConnectSsid+"...");
		ssidConnectted = false;
		// ClientThread joins with wifiConnectKey, which GetIpListener set from the form.
		wifiConnectEn = true;
		//check if wifi conectted
		int i;
		for(i=0;i<20;i++)
		{
			try
			{
				this.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if(ssidConnectted)
			{
				break;
			}
		}
		socketGetSsidIpEn = true;
		try
		{
			this.sleep(1000);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if((wifiConnectSsidNow.equals(wifiConnectSsid)==false)	//如果当前与编辑的不同，则连续连接，知道mantal连接
				||(wifiConnectIpNow==0))
		{
			wifiSetDlgEn = true;
			Message msg = uiChangeHandler.obtainMessage();
			msg.what = TI_GET_IP_WARING;
			msg.obj = wifiConnectSsid;
			uiChangeHandler.sendMessage(msg);
			System.out.println("Can not connect SSID"+wifiConnectSsid);
			
			while((wifiConnectSsidNow.equals(wifiConnectSsid)==false)||(wifiConnectIpNow==0)||(threadWaitEn==true))
			{
				socketGetSsidIpEn = true;
				System.out.println("ssidnow"+wifiConnectSsid+"...");
				try
				{
					this.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			wifiSetDlgEn = false;
		}
		dialogShowSendMessage(getResources().getString(R.string.text_cd_check_ip)+wifiConnectSsid);
		System.out.println("Mantal connect SSID"+wifiConnectSsid);
		// Blocks this thread for up to one ping per candidate.
		String pcNip = pingIPCheck(wifiConnectIpNow);
		Message msg = uiChangeHandler.obtainMessage();
		msg.what = TI_GET_IP;
		msg.obj = pcNip;
		uiChangeHandler.sendMessage(msg);
		System.out.println("Get IP finish");
		
		// Restores the earlier target with an empty key, so ClientThread takes its
		// under-5-characters path when joining back.
		wifiConnectIp = wifiConnectIpBuf;
		wifiConnectSsid = wifiConnectSsidBuf;
		wifiConnectKey = "";
		ssidConnectted = false;
		wifiConnectEn = true;
		dialogShowSendMessage(getResources().getString(R.string.text_start_connect)+wifiConnectSsid+"...");
		System.out.println("Connnect to  "+wifiConnectSsid+"...");
		//check if wifi conectted
		for(i=0;i<20;i++)
		{
			try
			{
				this.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if(ssidConnectted)
			{
				break;
			}
		}
		socketGetSsidIpEn = true;
		try
		{
			this.sleep(1000);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if((wifiConnectSsidNow.equals(wifiConnectSsid)==false)	//如果当前与编辑的不同，则连续连接，知道mantal连接
				||(wifiConnectIpNow==0))
		{
			wifiSetDlgEn = true;
			msg = uiChangeHandler.obtainMessage();
			msg.what = TI_GET_IP_WARING;
			msg.obj = wifiConnectSsid;
			uiChangeHandler.sendMessage(msg);
			System.out.println("Can no connect SSID"+wifiConnectSsid);
			
			while((wifiConnectSsidNow.equals(wifiConnectSsid)==false)||(wifiConnectIpNow==0)||(threadWaitEn==true))
			{
				socketGetSsidIpEn = true;
				try
				{
					this.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			wifiSetDlgEn = false;
			dialogShowSendMessage(getResources().getString(R.string.text_connectted_ssid)+wifiConnectSsid+"!");
			System.out.println("Mantal connect SSID"+wifiConnectSsid);
		}
		//connect socket if
		waitDlgCloseForbid = true;
		forbidConnectSocket = false;
		socketConnectted = false;
		//check if socket connected
		for(i=0;i<5;i++)
		{
			if(socketConnectted==true)
			{
				break;
			}
			sendCmd("ask");
			try
			{
				this.sleep(5000);
			} catch (Exception e) {
				return;
			}
		}
		// On success, TI_GET_IP_FINISH runs wifiSetQuit. Otherwise TI_WIFI_CONNECTTED shows the
		// settings prompt and resets the buttons.
		if(socketConnectted)
		{
			msg = uiChangeHandler.obtainMessage();
			msg.what = TI_GET_IP_FINISH;
			uiChangeHandler.sendMessage(msg);
			wifiSetDlgEn = true;
			return;
		}
		msg = uiChangeHandler.obtainMessage();
		msg.what = TI_WIFI_CONNECTTED;
		uiChangeHandler.sendMessage(msg);
		wifiSetDlgEn = true;
		return;
	}
}

/**
 * Copies the AP form into the target fields and starts AP setup. The buttons stay disabled until a
 * UI message re-enables them.
 */
class ApSelectListener implements View.OnClickListener
{
	@Override
	public void onClick(View v) 
	{
		btnEnterApMode.setClickable(false);
		btnGetIpApMode.setClickable(false);
		btnSaveApData.setClickable(false);
		wifiConnectIp = etNipApMode.getText().toString();
		wifiConnectSsid = (String) spSsidApMode.getSelectedItem();
		wifiConnectKey = etKeyApMode.getText().toString();
		threadSetMode = ConstData.THREAD_SET_MODE_AP;
		wifiSetThread = new WifiSetThread();
		wifiSetThread.start();
		System.out.println("Set AP");
	}
}

/**
 * Accepts an empty key or one of exactly DIRECT_KEY_LENGTH characters. Any other length shows an
 * error and starts nothing.
 */
class DirectEnterListener implements View.OnClickListener
{
	@Override
	public void onClick(View v) 
	{
		String s = etKeyDirectMode.getText().toString();
		if((s.length()!=ConstData.DIRECT_KEY_LENGTH)&&(s.length()!=0))
		{
			AlertDialog.Builder warmBuilder=new AlertDialog.Builder(MainActivity.this);
			progrDialog.dismiss();
			warmBuilder.setMessage("Key length must be 0 or 8!");
			warmBuilder.setTitle("Error");
			warmBuilder.setPositiveButton(R.string.owsd_ok_text, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					progrDialog.dismiss();
					dialog.dismiss();
				}
			});
			warmBuilder.create().show();
		}
		else
		{
			btnEnterDirectMode.setClickable(false);
			wifiConnectIp = ConstData.WIFI_DE_IP_DEF;
			wifiConnectKey = etKeyDirectMode.getText().toString();
			threadSetMode = ConstData.THREAD_SET_MODE_DE;
			wifiSetThread = new WifiSetThread();
			wifiSetThread.start();
		}
		// Runs on both branches and after the thread starts. The thread first reads
		// wifiConnectSsid only after its first sendWithCheck.
		wifiConnectSsid = etSsidDirectMode.getText().toString();
	}
}

/**
 * Same as the AP button, but in store mode: the settings are saved and the phone reconnects
 * without any setting commands going to the device.
 */
class SaveApDataListener implements View.OnClickListener
{
	@Override
	public void onClick(View v) 
	{
		btnEnterApMode.setClickable(false);
		btnGetIpApMode.setClickable(false);
		btnSaveApData.setClickable(false);
		wifiConnectIp = etNipApMode.getText().toString();
		wifiConnectSsid = (String) spSsidApMode.getSelectedItem();
		wifiConnectKey = etKeyApMode.getText().toString();
		threadSetMode = ConstData.THREAD_MODE_STORE_AP;
		wifiSetThread = new WifiSetThread();
		wifiSetThread.start();
		System.out.println("ap data save!");
	}
}

/**
 * Saves the current IP and key, takes the SSID and key from the form, and clears the IP field for
 * the result. It then disables setup and starts GetIpThread.
 */
class GetIpListener implements View.OnClickListener
{
	@Override
	public void onClick(View v) 
	{
		System.out.println("Get IP");
		btnEnterApMode.setClickable(false);
		btnGetIpApMode.setClickable(false);
		btnSaveApData.setClickable(false);
		wifiConnectIpBuf = wifiConnectIp;
		wifiConnectKeyBuf = wifiConnectKey;
		wifiConnectSsid = (String) spSsidApMode.getSelectedItem();
		wifiConnectKey = etKeyApMode.getText().toString();
		etNipApMode.setText("");
		wifiSetStart();
		getIpThread = new GetIpThread();
		getIpThread.start();
	}
}

/**
 * Runs on the main thread every 100 ms. For polling, timeCount counts up while no connect is in
 * progress; on reaching timeCountComp it sends the read command if the control page is shown and
 * resets the threshold to 4 ticks. For the silent-socket check, while socketChkEn is armed the
 * 11th counted tick without data requests a reconnect.
 */
class TimeHandler extends Handler
{
	WeakReference<MainActivity> mActivity;
	TimeHandler(MainActivity activity1)
	{
		mActivity =new WeakReference<MainActivity>(activity1);
	}
	@Override
	public void handleMessage(Message msg)
	{
		// While tryToConnectSocket runs, neither counter advances.
		if(socketConnectting==false)
		{
			timeCount++;
		}
		if(timeCount>=timeCountComp)
		{
			timeCount = 0;
			timeCountComp = 4;
			if(getPageNow()==0)
			{
				sendCmd(ConstData.pumpControlCmdPV20[ConstData.ID_CMD_READ_SP]);
			}
		}
		if(socketChkEn==true)
		{
			if(socketConnectting==false)
			{
				socketChkTimeCount++;
			}
			if(socketChkTimeCount>10)
			{
				socketChkEn = false;
				socketConnectEn = true;
			}
		}
		super.handleMessage(msg);
	}
}

/**
 * The button listeners read the selection straight from the spinner. This callback reads the
 * selected item and discards it.
 */
class SsidSelectListener implements AdapterView.OnItemSelectedListener
{

	@Override
	public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) 
	{
		parent.getItemAtPosition(pos).toString();
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
}


}
