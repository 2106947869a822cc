package my.brinenix;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Thin wrapper over WifiManager: the phone's radio state, its current connection and the networks
 * it joins.
 */
public class WifiAdmin {
	private WifiManager mWifiManager = null;
	private WifiInfo mWifiInfo = null;

	public void wifiAdminIni(Context context)
	{
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mWifiInfo = mWifiManager.getConnectionInfo();
	}

	/**
	 * Refreshes the connection info that getSSID and getIPAddress report.
	 */
	public void getWifiInfo()
	{
		mWifiInfo = mWifiManager.getConnectionInfo();
	}

	/**
	 * The SSID without the quotes that WifiInfo adds, or "null" when there is no connection info.
	 */
	public String getSSID()
	{
		if(mWifiInfo == null || mWifiInfo.getSSID() == null)
		{
			return "null";
		}
		String ssid = mWifiInfo.getSSID();
		if(ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
		{
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public int getIPAddress()
	{
		return (mWifiInfo == null) ? 0 : mWifiInfo.getIpAddress();
	}

	public void startScan()
	{
		mWifiManager.startScan();
	}

	public List<ScanResult> getWifiList()
	{
		return mWifiManager.getScanResults();
	}

	public boolean isClose()
	{
		return !mWifiManager.isWifiEnabled();
	}

	public boolean isOpened()
	{
		return mWifiManager.isWifiEnabled();
	}

	public void openWifi()
	{
		if(!mWifiManager.isWifiEnabled())
		{
			mWifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * type 1: open network, the key is not used; type 2: WEP key; type 3: WPA/WPA2 pre-shared key.
	 */
	public WifiConfiguration CreateWifiInfo(String ssid, String key, int type)
	{
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if(type == 1)
		{
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		else if(type == 2)
		{
			config.wepKeys[0] = "\"" + key + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		else
		{
			config.preSharedKey = "\"" + key + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}

	/**
	 * Adds the network and asks the phone to join it.
	 */
	public boolean addNetwork(WifiConfiguration config)
	{
		int netId = mWifiManager.addNetwork(config);
		return mWifiManager.enableNetwork(netId, true);
	}
}
