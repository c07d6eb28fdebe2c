/*
 * Fetches an SSID and a MAC for the device whose UUID was given to setDeviceUUID, then passes them
 * with result and backCode to a GetDeviceRouterListener in doUiThread.
 */
package com.galnetia.pulseflex.task;

import com.galnetia.pulseflex.connection.SLGetDeviceRouterConnection;
import com.galnetia.pulseflex.debug.SLDebug;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;

public class SLGetDeviceRouterTask extends SLBaseTask {
	private GetDeviceRouterListener listener;
	private SLGetDeviceRouterConnection connection;
	/**
	 * These empty defaults mean the listener receives "" for SSID and MAC when no request is made,
	 * and an unset UUID is sent as "".
	 */
	private String deviceUUID = "";
	private String deviceSSID = "";
	private String deviceMAC = "";

	@Override
	protected void doAsyncThread() {
		if (SLDebug.testDate) {
			connection = SLHttpConnectionManager.getInstance().httpGetDeviceRouter(deviceUUID);
			backCode = connection.getResultCode();

			// Whatever the connection returns replaces the empty defaults, even null.
			deviceSSID = connection.getDeviceSSID();
			deviceMAC = connection.getDeviceMAC();
			setResult(backCode);
		} else {
			result = true;
		}
	}

	@Override
	protected void doUiThread() {
		if (listener != null) {
			listener.onGetDeviceRouterFinish(result, backCode, deviceSSID, deviceMAC);
		}
	}
	
	public void setListener(GetDeviceRouterListener value) {
		listener = value;
	}
	
	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}
	
	public static interface GetDeviceRouterListener {
		public void onGetDeviceRouterFinish(boolean result, int backCode, String deviceSSID, String deviceMAC);
	}
}
