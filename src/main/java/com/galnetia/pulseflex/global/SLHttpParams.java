/*
 * A lazily created singleton that gives the stored cookie from SLSpUtils and key stores for HTTPS
 * connections.
 */
package com.galnetia.pulseflex.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLSpUtils;

import java.security.KeyStore;

public class SLHttpParams {
	private SharedPreferences mUserSp;
	private Context mContext;
	private static SLHttpParams instance;
	private final String KEY_STORE_TYPE_P12 = "BKS";
	private final String KEY_STORE_PASSWORD = "<keystore-password>";

	private SLHttpParams() {
	}

	public static SLHttpParams getInstance() {
		if (instance == null) {
			instance = new SLHttpParams();
		}

		return instance;
	}

	public String getCookie() {
		// Returns an empty string when no cookie has been saved.
		return SLSpUtils.getInstance().getString("COOKING", "");
	}

	/**
	 * Returns a new BKS KeyStore that has not been loaded. If that type is unavailable, the
	 * exception is logged and null is returned.
	 */
	public KeyStore getKeyStoreRelsease(String url) {
		KeyStore trustStore = null;
		try {
			trustStore = KeyStore.getInstance("BKS");
			url.contains("user");
		} catch (Exception e) {
			SLLog.i("SLHttpParams", "加载SSL 证书 出错");
			e.printStackTrace();
		}
		return trustStore;
	}

	public KeyStore getKeyStoreDebug(String url) {
		// Always returns null, whatever the url.
		return null;
	}
}
