/*
 * Saves a sleep schedule for a device through SLHttpConnectionManager and reports the result to an
 * optional listener. The setters fill the request fields, and doAsyncThread sends them only when a
 * device id is set. The server's result code goes to the inherited backCode, and setResult derives
 * the inherited result that doUiThread passes on as isSuccess. The sub-id from the response is
 * reported alongside them.
 */
package com.galnetia.pulseflex.task;

import com.galnetia.pulseflex.connection.ConnectionSetSleep;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;
import com.galnetia.pulseflex.utils.SLLog;

public class SetSleepTask extends SLBaseTask {

	private final static String TAG = SetSleepTask.class.getSimpleName();
	
	private SetSleepListener mSetSleepListener;
	
	private long deviceId;
	private long sleepTimestamp;
	/**
	 * -1 means "not chosen". If the setter is never called, -1 is sent as is, and the same holds
	 * for sleepId.
	 */
	private long customerMusicId = -1;
	private long sleepId = -1;
	
	private int volumeType;
	private int sleepTimeDuration;
	private int brightnessType;
	/**
	 * The sub-id returned by the server. It stays 0 when the request is skipped.
	 */
	private long id;
	
	public void setVolumeType(int volumeType) {
		this.volumeType = volumeType;
	}

	public void setSleepTimeDuration(int sleepTimeDuration) {
		this.sleepTimeDuration = sleepTimeDuration;
	}

	public void setBrightnessType(int brightnessType) {
		this.brightnessType = brightnessType;
	}

	@Override
	protected void doAsyncThread() {
		// A device id of 0 counts as not set. In that case nothing is sent, and backCode and
		// result keep whatever the base class holds.
		if (deviceId!=0) {
			ConnectionSetSleep mConnectionSetSleep=SLHttpConnectionManager.getInstance().httpSetSleep(deviceId, sleepTimestamp, customerMusicId,sleepId,sleepTimeDuration,volumeType,brightnessType);
			// The code is stored before setResult runs, so doUiThread reports the same code that
			// decided the success flag.
			backCode=mConnectionSetSleep.getResultCode();
			setResult(backCode);
			id=mConnectionSetSleep.getSubId();
		}else{
			SLLog.i(TAG, "params---> error");
		}
	}

	@Override
	protected void doUiThread() {
		if (null != mSetSleepListener) {
			mSetSleepListener.onSetSleepFinish(result, backCode, id);
		}
	}
	
	public interface SetSleepListener{
		void onSetSleepFinish(boolean isSuccess, int resultCode, long id);
	}
	
	public void setListener(SetSleepListener mSetSleepListener) {
		this.mSetSleepListener = mSetSleepListener;
	}

	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	public void setSleepTimestamp(long sleepTimestamp) {
		this.sleepTimestamp = sleepTimestamp;
	}

	public void setCustomerMusicId(long customerMusicId) {
		this.customerMusicId = customerMusicId;
	}

	public void setSleepId(long sleepId) {
		this.sleepId = sleepId;
	}

}
