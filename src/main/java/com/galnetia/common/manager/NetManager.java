package com.galnetia.common.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galnetia.common.utils.UIUtils;

/**
 * 网络状态管理.<br>
 * Asks the ConnectivityManager of the application context on every call.
 */
public class NetManager {

	private static NetManager mInstance;

	private NetManager() {
	}

	public static synchronized NetManager getInstance() {
		if (mInstance == null) {
			mInstance = new NetManager();
		}
		return mInstance;
	}

	/**
	 * 当前网络是否可用: the active network exists and is connected.
	 */
	public boolean isCurrentNetAvailable() {
		NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
		return info != null && info.isAvailable() && info.isConnected();
	}

	/**
	 * 是否有网络连接: the active network is connected.
	 */
	public boolean isNetConnected() {
		NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) UIUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
