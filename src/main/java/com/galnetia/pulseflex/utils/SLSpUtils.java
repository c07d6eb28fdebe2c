package com.galnetia.pulseflex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnetia.common.utils.UIUtils;

/**
 * The app's settings in one SharedPreferences file. The application context is looked up on each
 * call, not when the instance is made, because SLDebug and SLLog take the instance while their
 * classes load. Every write is committed before the call returns.
 */
public class SLSpUtils {

	private static final String SP_NAME = "config";

	private static SLSpUtils mInstance;

	private SLSpUtils() {
	}

	public static synchronized SLSpUtils getInstance() {
		if (mInstance == null) {
			mInstance = new SLSpUtils();
		}
		return mInstance;
	}

	private SharedPreferences getSp() {
		return UIUtils.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return getSp().getString(key, defValue);
	}

	public void putString(String key, String value) {
		getSp().edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return getSp().getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		getSp().edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return getSp().getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		getSp().edit().putInt(key, value).commit();
	}

	public void removeKey(String key) {
		getSp().edit().remove(key).commit();
	}
}
