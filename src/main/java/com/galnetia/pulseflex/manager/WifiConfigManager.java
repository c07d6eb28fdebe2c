package com.galnetia.pulseflex.manager;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galnetia.common.utils.UIUtils;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.List;

/**
 * Joins the phone to a Wi-Fi network: connect() adds the network through WifiManager, enables it
 * and, on the main thread, reports through OnConnectResp once the phone is connected to it, or
 * failure after CONNECT_TIMEOUT.
 */
public class WifiConfigManager {

	private static final String TAG = WifiConfigManager.class.getSimpleName();
	/** How long connect waits for Wi-Fi to come on and for the phone to join the network, in ms. */
	private static final int CONNECT_TIMEOUT = 20 * 1000;
	private static final int CHECK_INTERVAL = 500;

	private static WifiConfigManager mInstance;
	private WifiManager mWifiManager;
	private OnConnectResp mOnConnectResp;

	private WifiConfigManager() {
		mWifiManager = (WifiManager) UIUtils.getContext().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	public static synchronized WifiConfigManager getInstance() {
		if (mInstance == null) {
			mInstance = new WifiConfigManager();
		}
		return mInstance;
	}

	/**
	 * One listener is held; the last one set gets the result of every later connect.
	 */
	public void setOnConnectResp(OnConnectResp onConnectResp) {
		mOnConnectResp = onConnectResp;
	}

	public WifiInfo getConnectionInfo() {
		return mWifiManager.getConnectionInfo();
	}

	/**
	 * Connects on a worker thread and returns at once; the result comes through OnConnectResp.
	 */
	public void connect(final String ssid, final String pwd, final WifiCipherType type) {
		new Thread() {
			public void run() {
				final boolean isSuccess = doConnect(ssid, pwd, type);
				SLLog.d(TAG, "Connect to " + ssid + " finished, result = " + isSuccess);
				UIUtils.post(new Runnable() {
					@Override
					public void run() {
						if (mOnConnectResp != null) {
							mOnConnectResp.connectResp(ssid, isSuccess);
						}
					}
				});
			}
		}.start();
	}

	private boolean doConnect(String ssid, String pwd, WifiCipherType type) {
		// A network whose cipher is not known cannot be configured.
		if (type == WifiCipherType.WIFICIPHER_INVALID) {
			SLLog.e(TAG, "Cannot configure " + ssid + ": unknown cipher type.");
			return false;
		}
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
		int waited = 0;
		while (!mWifiManager.isWifiEnabled()) {
			if (waited >= CONNECT_TIMEOUT || !sleep()) {
				return false;
			}
			waited += CHECK_INTERVAL;
		}

		// An older entry for this network would keep its old password.
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				if (quote(ssid).equals(config.SSID)) {
					mWifiManager.removeNetwork(config.networkId);
				}
			}
		}
		int netId = mWifiManager.addNetwork(createConfiguration(ssid, pwd, type));
		if (netId == -1) {
			SLLog.e(TAG, "Adding network " + ssid + " failed.");
			return false;
		}
		mWifiManager.enableNetwork(netId, true);

		while (!isConnectedTo(ssid)) {
			if (waited >= CONNECT_TIMEOUT || !sleep()) {
				return false;
			}
			waited += CHECK_INTERVAL;
		}
		return true;
	}

	private WifiConfiguration createConfiguration(String ssid, String pwd, WifiCipherType type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = quote(ssid);
		switch (type) {
		case WIFICIPHER_WEP:
			// Hex keys of 10, 26 or 58 digits go in as they are; others are ASCII keys.
			config.wepKeys[0] = pwd.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}") ? pwd : quote(pwd);
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			break;
		case WIFICIPHER_WPA:
			config.preSharedKey = quote(pwd);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			break;
		default:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		}
		return config;
	}

	/**
	 * WifiInfo gives the SSID in double quotes when it decodes as UTF-8, bare otherwise.
	 */
	private boolean isConnectedTo(String ssid) {
		WifiInfo info = mWifiManager.getConnectionInfo();
		return info != null && info.getSupplicantState() == SupplicantState.COMPLETED
				&& (quote(ssid).equals(info.getSSID()) || ssid.equals(info.getSSID()));
	}

	private static String quote(String text) {
		return "\"" + text + "\"";
	}

	/**
	 * @return false when the wait was interrupted
	 */
	private static boolean sleep() {
		try {
			Thread.sleep(CHECK_INTERVAL);
			return true;
		} catch (InterruptedException e) {
			return false;
		}
	}

	public enum WifiCipherType {
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
	}

	public interface OnConnectResp {
		/**
		 * @param ssid the network connect was asked to join
		 * @param isSuccess true when the phone is connected to it
		 */
		void connectResp(String ssid, boolean isSuccess);
	}
}
