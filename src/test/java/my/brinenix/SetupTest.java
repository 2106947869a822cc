/*
 * Runs the AP and direct set-up pages against PumpDevice: fills fields and presses enter or save,
 * then checks the SET> lines the pump got, its new settings, the preferences the app wrote, and
 * that the app returns to page 0 and polling.
 */
package my.brinenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The AP and direct Wi-Fi set-up pages. */
public class SetupTest extends PumpCase {
	void openApPage(String... ssids) throws Exception {
		List<ScanResult> list = new ArrayList<ScanResult>();
		for (String s : ssids) {
			ScanResult r = new ScanResult();
			r.SSID = s;
			list.add(r);
		}
		// The scan list shown on the AP page comes from these results.
		shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
				.setScanResults(list);
		click(R.id.btn_set_ap);
		assertEquals(1, activity.mFlipper.getDisplayedChild());
	}

	void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	String stored(String key) {
		// Reads the preferences file 2618-WIFI in private mode, as the app writes it; null when
		// the key was never stored.
		return activity.getSharedPreferences("2618-WIFI", 0).getString(key, null);
	}

	/** The SET> commands that the pump received, each retry counted once. */
	List<String> setCommands() {
		List<String> out = new ArrayList<String>();
		synchronized (pump.received) {
			// A line is dropped only when it equals the last one kept, so SET>A, R>SP, SET>A,
			// SET>B gives SET>A, SET>B, while a repeat after a different SET> line stays.
			for (String l : pump.received)
				if (l.startsWith("SET>") && (out.isEmpty() || !out.get(out.size() - 1).equals(l)))
					out.add(l);
		}
		return out;
	}

	void waitReconnected(long ms) throws Exception {
		waitFor("back on page 0", ms, () -> activity.mFlipper.getDisplayedChild() == 0);
		// A poll after this count proves that the socket reopened, not only that the page changed.
		int polls = count("R>SP");
		waitFor("socket back", 3000, () -> count("R>SP") > polls);
	}

	@Test
	public void apPageListsScanAndReadsPumpSsid() throws Exception {
		pump.ssid = "PUMP-7";
		connected();
		openApPage("Home", ConstData.WIFI_SSID_DEF, "Office");
		assertEquals(3, activity.spSsidApMode.getCount());
		assertEquals(ConstData.WIFI_SSID_DEF, activity.spSsidApMode.getSelectedItem());
		// Opening the page asks the pump for its SSID, and the reply fills the name fields of both
		// the AP and direct pages.
		waitFor("pump SSID read", 3000, () -> text(R.id.ap_m_et_device_name).equals("PUMP-7"));
		assertEquals("PUMP-7", text(R.id.de_m_et_ssid));
	}

	@Test
	public void pumpSsidShownAfterBusyMainThread() throws Exception {
		pump.ssid = "PUMP-7";
		connected();
		click(R.id.btn_set_de);
		// the reply comes, and the next read times out, before the main thread looks at it
		Thread.sleep(1000);
		waitFor("pump SSID read", 3000, () -> text(R.id.de_m_et_ssid).equals("PUMP-7"));
	}

	@Test
	public void getIpPutsSweepAddressInField() throws Exception {
		connected();
		openApPage(ConstData.WIFI_SSID_DEF);
		click(R.id.ap_m_btn_get_ip);
		// Enter is disabled while the address sweep runs and enabled again when it ends.
		assertFalse(activity.btnEnterApMode.isClickable());
		// every loopback address answers, so the sweep ends on the last one it tries
		waitFor("address found", 30000, () -> text(R.id.ap_m_et_ip).equals("127.0.0.198"));
		waitFor("buttons enabled", 3000, () -> activity.btnEnterApMode.isClickable());
	}

	@Test
	public void apEnterConfiguresPumpAndReconnects() throws Exception {
		connected();
		openApPage("Home", ConstData.WIFI_SSID_DEF);
		waitFor("pump SSID read", 3000, () -> text(R.id.ap_m_et_device_name).equals(pump.ssid));
		// Index 0 is Home, the first scanned name.
		activity.spSsidApMode.setSelection(0);
		type(R.id.ap_m_et_key, "secret99");
		type(R.id.ap_m_et_ip, "127.0.0.1");
		// Puts the phone on Home, so after the pump drops its connections the app reconnects as on
		// the new network.
		onWifi("Home");
		click(R.id.ap_m_btn_enter);
		waitReconnected(40000);
		// The order is fixed: open, SSID, key, address, mode, then commit; the pump takes its new
		// SSID only at the commit.
		assertEquals(Arrays.asList("SET>WIFI_SSET", "SET>WIFI_SSID>Home", "SET>WIFI_KEY>4,secret99",
				"SET>WIFI_IP>127.0.0.1", "SET>WIFI_MODE>AP", "SET>WIFI_CONFIG_SET"), setCommands());
		assertEquals("Home", pump.ssid);
		assertEquals("AP", pump.wifiSettings.get("MODE"));
		assertEquals("AP", stored("WIFI MODE"));
		assertEquals("Home", stored("AP SSID"));
		assertEquals("secret99", stored("AP KEY"));
		assertEquals("127.0.0.1", stored("AP IP"));
	}

	@Test
	public void apEnterWithPumpGoneFails() throws Exception {
		connected();
		openApPage(ConstData.WIFI_SSID_DEF);
		// With no pump listening, enter must end in the failure message, with both buttons usable
		// again.
		pump.stop();
		click(R.id.ap_m_btn_enter);
		waitFor("operation failed", 10000, () -> activity.btnEnterApMode.isClickable()
				&& shadowOf(activity.progrDialog).getMessage().toString().contains("Operation Failed"));
		assertTrue(activity.btnSaveApData.isClickable());
	}

	@Test
	public void apEnterFailsWhenPumpDropsMidStep() throws Exception {
		pump.stop();
		// This pump stops itself on the first SET> command and sends no reply, so the app loses
		// its link in the middle of the sequence.
		pump = new stubs.PumpDevice(ConstData.CONNECT_PORT) {
			@Override
			public synchronized String answer(String line) {
				if (!line.equals("SET>WIFI_SSET"))
					return super.answer(line);
				try {
					stop();
				} catch (java.io.IOException e) {
				}
				return null;
			}
		}.start();
		connected();
		openApPage(ConstData.WIFI_SSID_DEF);
		click(R.id.ap_m_btn_enter);
		waitFor("operation failed", 10000, () -> activity.btnEnterApMode.isClickable()
				&& shadowOf(activity.progrDialog).getMessage().toString().contains("Operation Failed"));
	}

	@Test
	public void apSaveStoresLocallyAndReconnects() throws Exception {
		connected();
		openApPage(ConstData.WIFI_SSID_DEF);
		type(R.id.ap_m_et_key, "key1");
		type(R.id.ap_m_et_ip, "127.0.0.1");
		click(R.id.ap_m_save_data);
		waitReconnected(20000);
		assertEquals("AP", stored("WIFI MODE"));
		assertEquals(ConstData.WIFI_SSID_DEF, stored("AP SSID"));
		assertEquals("key1", stored("AP KEY"));
		assertEquals("127.0.0.1", stored("AP IP"));
		// Save writes preferences only and sends nothing to the pump.
		assertTrue(setCommands().isEmpty());
	}

	@Test
	public void directKeyOfFiveCharsShowsError() throws Exception {
		connected();
		click(R.id.btn_set_de);
		type(R.id.de_m_et_key, "abcde");
		click(R.id.de_m_btn_enter);
		assertEquals("Key length must be 0 or 8!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Running two more seconds proves that nothing is sent after the error dialog.
		run(2000);
		assertTrue(setCommands().isEmpty());
		assertTrue(activity.btnEnterDirectMode.isClickable());
	}

	@Test
	public void directEnterWithEmptyKeyConfiguresPump() throws Exception {
		pump.ssid = "PUMP-7";
		connected();
		click(R.id.btn_set_de);
		waitFor("pump SSID read", 3000, () -> text(R.id.de_m_et_ssid).equals("PUMP-7"));
		// Joins the network named like the pump, so the reconnect after the commit finds it.
		onWifi("PUMP-7");
		click(R.id.de_m_btn_enter);
		waitReconnected(40000);
		// An empty key goes out as 0 and the address is the direct-mode default, yet the key is
		// stored empty.
		assertEquals(Arrays.asList("SET>WIFI_SSET", "SET>WIFI_SSID>PUMP-7", "SET>WIFI_KEY>0",
				"SET>WIFI_IP>10.10.100.254", "SET>WIFI_MODE>DE", "SET>WIFI_CONFIG_SET"), setCommands());
		assertEquals("DE", stored("WIFI MODE"));
		assertEquals("PUMP-7", stored("DE SSID"));
		assertEquals("", stored("DE KEY"));
		assertEquals(ConstData.WIFI_DE_IP_DEF, stored("DE IP"));
	}
}
