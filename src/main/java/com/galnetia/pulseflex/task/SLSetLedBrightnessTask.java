/*
 * Sets an LED brightness for a device id, optionally as a group with group data, through
 * SLHttpConnectionManager. The returned code is kept in backCode and passed to setResult.
 * doUiThread reports result and code, the SLCloudDevice from setDevice, and the brightness as an
 * int. The device is only echoed back to the listener and is never sent in the request.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.pulseflex.debug.SLDebug;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;
import com.galnetia.pulseflex.models.SLCloudDevice;
import com.galnetia.pulseflex.utils.SLLog;

public class SLSetLedBrightnessTask extends SLBaseTask {
	private static final String TAG = SLSetLedBrightnessTask.class
			.getSimpleName();
	private SetLedBrightnessFinish listener;
	private SLCloudDevice mCloudDevice;

	@Override
	protected void doAsyncThread() {
		if (SLDebug.testDate) {
			// Only deviceId and brightness are required; isGroup and groupData may be null.
			// Missing required values just log an error.
			if ((!TextUtils.isEmpty(deviceId))
					&& (!TextUtils.isEmpty(brightness))) {
				backCode = SLHttpConnectionManager.getInstance()
						.httpSetLedBrightness(deviceId, brightness, isGroup,
								groupData);
				setResult(backCode);
			} else {
				SLLog.e(TAG, "params---> error");
			}
		} else {
			result = true;
		}
	}

	@Override
	protected void doUiThread() {
		if (null != listener) {
			// brightness must be a decimal integer string such as "80", or parseInt throws here.
			// This holds even when SLDebug.testDate is false and no request was made.
			listener.onSetLedBrightnessFinish(result, backCode, mCloudDevice,
					Integer.parseInt(brightness));
		}
	}

	public void setListener(SetLedBrightnessFinish listener) {
		this.listener = listener;
	}

	private String deviceId;
	private String brightness;
	private String isGroup;
	private String groupData;

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setBrightness(String brightness) {
		this.brightness = brightness;
	}

	public void setIsGroup(String isGroup) {
		this.isGroup = isGroup;
	}

	public void setGroupData(String groupData) {
		this.groupData = groupData;
	}

	public void setDevice(SLCloudDevice cloudDevice) {
		this.mCloudDevice = cloudDevice;
	}

	public interface SetLedBrightnessFinish {
		void onSetLedBrightnessFinish(boolean result, int backCode,
				SLCloudDevice cloudDevice, int brightness);
	}
}
