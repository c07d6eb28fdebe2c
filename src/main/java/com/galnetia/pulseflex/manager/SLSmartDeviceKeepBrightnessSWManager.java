/*
 * Stores a keep-brightness on/off flag for each device in a private SharedPreferences file named
 * keep_brightness_info, keyed by the device's MAC address, through one lazily created instance. A
 * key that has never been written reads back as INVALID_VALUE, and both the getter and
 * addDeviceInfo turn that into ON_VALUE, so a device counts as on until something stores another
 * value.
 */
package com.galnetia.pulseflex.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.models.SLSmartDevice;

public class SLSmartDeviceKeepBrightnessSWManager {

	private static final String TAG = SLSmartDeviceKeepBrightnessSWManager.class.getSimpleName();
	
	public static final int INVALID_VALUE = -1;
	public static final int OFF_VALUE = 0;
	public static final int ON_VALUE = 1;

	private static SLSmartDeviceKeepBrightnessSWManager mInstance;

	private SharedPreferences mPreference;

	
	private SLSmartDeviceKeepBrightnessSWManager() {
		mPreference = SLPulseFlexApp.getContext().getSharedPreferences("keep_brightness_info", Context.MODE_PRIVATE);
	}

	public static synchronized SLSmartDeviceKeepBrightnessSWManager getInstance() {
		if (mInstance == null) {
			mInstance = new SLSmartDeviceKeepBrightnessSWManager();
		}

		return mInstance;
	}

	
	/**
	 * Writes ON_VALUE and returns true only when the MAC address has no stored entry; an existing
	 * entry, whether 0 or 1, is left as it is and false is returned.
	 */
	public boolean addDeviceInfo(SLSmartDevice speaker) {
		boolean mResult = false;
		if (INVALID_VALUE == mPreference.getInt(speaker.getMacAddress(),INVALID_VALUE)) {
			SharedPreferences.Editor editor = mPreference.edit();
			editor.putInt(speaker.getMacAddress(), ON_VALUE);
			editor.commit();
			mResult = true;
		}
		return mResult;
	}

	public int getDeviceKeepBrightnessInfo(SLSmartDevice speaker) {
		int mResult = ON_VALUE;
		mResult = mPreference.getInt(speaker.getMacAddress(), INVALID_VALUE);
		// The first read for a new device stores ON_VALUE through addDeviceInfo and returns 1.
		// Later reads return the stored value as it is.
		if (INVALID_VALUE == mResult) {
			addDeviceInfo(speaker);
			mResult = ON_VALUE;
		}
		return mResult;
	}

	/**
	 * @param speaker
	 *            SLSmartDevice
	 * @param onOff
	 *            0 off, 1 on
	 */
	public void setDeviceKeepBrightnessInfo(SLSmartDevice speaker,int onOff) {
		// Any int is stored unchecked. Storing -1 makes the next read treat the device as new and
		// reset it to ON_VALUE.
		SharedPreferences.Editor editor = mPreference.edit();
		editor.putInt(speaker.getMacAddress(), onOff);
		editor.commit();
	}

}
