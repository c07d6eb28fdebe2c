/*
 * Sends a request to unbind one device in doAsyncThread, then passes result and backCode to an
 * optional listener in doUiThread. Call setDeviceId and setListener before the task runs.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.pulseflex.debug.SLDebug;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;

public class SLUnbindDeviceTask extends SLBaseTask {
	private UnbindDeviceListener listener;
	public interface UnbindDeviceListener{
		void onUnbindDeviceFinish(boolean result,int code);
	}
	
	private String deviceId;
	@Override
	protected void doAsyncThread() {
		// When SLDebug.testDate is false, no request is sent and result is forced to true. When
		// deviceId is empty, neither value is set here, so the listener receives whatever result
		// and backCode already hold.
		if (SLDebug.testDate) {
			if (!TextUtils.isEmpty(deviceId)) {
				backCode = SLHttpConnectionManager.getInstance().httpUnbindDevice(deviceId);
				setResult(backCode);
			}
		}else {
			result = true;
		}
	}

	@Override
	protected void doUiThread() {
		if (listener != null) {
			listener.onUnbindDeviceFinish(result,backCode);
		}
	}
	public void setListener(UnbindDeviceListener listener) {
		this.listener = listener;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
