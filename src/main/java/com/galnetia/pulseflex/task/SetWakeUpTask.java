/*
 * Creates or updates a wake-up alarm for a device through SLHttpConnectionManager and reports the
 * result to an optional listener. The setters fill the eleven request fields, and doAsyncThread
 * sends them in a fixed argument order. The server's result code goes to the inherited backCode,
 * and setResult derives the inherited result that doUiThread reports as isSuccess. The sub-id from
 * the response is reported too.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.pulseflex.connection.ConnectionSetWakeUp;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;
import com.galnetia.pulseflex.utils.SLLog;

public class SetWakeUpTask extends SLBaseTask {

	private final static String TAG = SetWakeUpTask.class.getSimpleName();
	
	private SetWakeUpListener mSetWakeUpListener;
	
	private long deviceId;
	private long wakeUpId;
	private long startTimestamp;
	private String startTime;
	private int volumeType;
	private int brightnessType;
	private long customerMusicId;
	/**
	 * The only field checked before sending. A null or empty repeat value blocks the request, even
	 * when every other field is set.
	 */
	private String repeat;
	private String timezoneCity;
	private boolean onoff;
	private long mSceneId;
	/**
	 * The sub-id from the server response. It stays 0 when the request is skipped.
	 */
	private long id;
	
	@Override
	protected void doAsyncThread() {
		// deviceId, wakeUpId and the other fields are not checked, so their defaults (0, false or
		// null) are sent when they were never set.
		if (!TextUtils.isEmpty(repeat)) {
			// The argument order must match httpSetWakeUp's parameter list. repeat and
			// customerMusicId come before onoff, and the scene id is last.
			ConnectionSetWakeUp mConnectionSetWakeUp=SLHttpConnectionManager.getInstance().httpSetWakeUp(deviceId, wakeUpId, startTimestamp, startTime, repeat, customerMusicId,onoff,volumeType,brightnessType, timezoneCity,mSceneId);
			backCode=mConnectionSetWakeUp.getResultCode();
			setResult(backCode);
			id=mConnectionSetWakeUp.getSubId();
		}else{
			SLLog.e(TAG, "params---> error");
		}
	}

	@Override
	protected void doUiThread() {
		if (null != mSetWakeUpListener) {
			mSetWakeUpListener.onSetWakeUpFinish(result, backCode, id);
		}
	}
	
	public interface SetWakeUpListener{
		void onSetWakeUpFinish(boolean isSuccess, int resultCode, long id);
	}
	
	public void setListener(SetWakeUpListener mSetWakeUpListener) {
		this.mSetWakeUpListener = mSetWakeUpListener;
	}

	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	public void setWakeUpId(long wakeUpId) {
		this.wakeUpId = wakeUpId;
	}

	public void setStartTimestamp(long startTimestamp) {
		this.startTimestamp = startTimestamp;
	}
	/**
	 * Returns the stored value without change, so callers can read back what this task will send.
	 */
	public long getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setVolumeType(int volumeType) {
		this.volumeType = volumeType;
	}

	public void setBrightnessType(int brightnessType) {
		this.brightnessType = brightnessType;
	}

	public void setCustomerMusicId(long customerMusicId) {
		this.customerMusicId = customerMusicId;
	}

	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}

	public void setTimezoneCity(String timezoneCity) {
		this.timezoneCity = timezoneCity;
	}

	public void setOnoff(boolean onoff) {
		this.onoff = onoff;
	}
	public String getRepeat() {
		return repeat;
	}
	/**
	 * Stored in mSceneId, which is passed as the final argument of the wake-up request.
	 */
	public void setCustomerSceneId(long mSceneId) {
		this.mSceneId = mSceneId;
	}

}
