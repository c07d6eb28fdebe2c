/*
 * Sends a device's UUID, SSID and MAC through SLHttpConnectionManager. The connection's result
 * code is stored in backCode and passed to setResult, then result and backCode are reported to the
 * SetDeviceRouterListener. When SLDebug.testDate is false the call is skipped and result is set
 * true.
 */
package com.galnetia.pulseflex.task;

import com.galnetia.pulseflex.connection.SLSetDeviceRouterConnection;
import com.galnetia.pulseflex.debug.SLDebug;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;

public class SLSetDeviceRouterTask extends SLBaseTask {
	private SetDeviceRouterListener listener;
	private SLSetDeviceRouterConnection connection;

	@Override
	protected void doAsyncThread() {
		if (SLDebug.testDate) {
			// No input check is made here; any value not set through its setter is sent as its
			// initial empty string rather than null.
			connection = SLHttpConnectionManager.getInstance()
					.httpSetDeviceRouter(deviceUUID,
							deviceSSID, deviceMAC);
			backCode = connection.getResultCode();
			setResult(backCode);

		} else {
			result = true;
		}
	}

	@Override
	protected void doUiThread() {
		if (null != listener) {
			listener.onSetDeviceRouterFinish(result, backCode);
		}
	}

	public void setListener(SetDeviceRouterListener listener) {
		this.listener = listener;
	}

	private String deviceUUID = "";
	private String deviceSSID = "";
	private String deviceMAC = "";

	
	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}

	public void setDeviceSSID(String deviceSSID) {
		this.deviceSSID = deviceSSID;
	}
	
	public void setDeviceMAC(String deviceMAC) {
		this.deviceMAC = deviceMAC;
	}

	public interface SetDeviceRouterListener {
		public void onSetDeviceRouterFinish(boolean result, int backCode);
	}
}
