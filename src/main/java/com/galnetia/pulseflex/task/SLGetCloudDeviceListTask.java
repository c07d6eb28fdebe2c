/*
 * Fetches the cloud device list in doAsyncThread and delivers result, backCode and the list of
 * SLCloudDevice to a GetCloudDeviceListListener in doUiThread.
 */
package com.galnetia.pulseflex.task;

import com.galnetia.pulseflex.connection.SLGetCloudDevicesConnection;
import com.galnetia.pulseflex.debug.SLDebug;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;
import com.galnetia.pulseflex.models.SLCloudDevice;

import java.util.ArrayList;

public class SLGetCloudDeviceListTask extends SLBaseTask {
	private GetCloudDeviceListListener listener;
	private SLGetCloudDevicesConnection connection;
	private ArrayList<SLCloudDevice> backCloudDevices;
	
	@Override
	protected void doAsyncThread() {
		if (SLDebug.testDate) {
			connection = SLHttpConnectionManager.getInstance().httpGetCloudDevices();
			// Both the code and the device list come from the same returned connection object
			// before setResult runs, so the listener receives them together.
			backCode = connection.getResultCode();
			
			backCloudDevices = connection.getCloudDevices();
			setResult(backCode);
		} else {
			result = true;
		}
	}

	@Override
	protected void doUiThread() {
		if (listener != null) {
			listener.onGetCloudDeviceFinish(result, backCode, backCloudDevices);
		}
	}
	
	public void setListener(GetCloudDeviceListListener value) {
		listener = value;
	}
	
	public static interface GetCloudDeviceListListener {
		public void onGetCloudDeviceFinish(boolean result, int backCode, ArrayList<SLCloudDevice> list);
	}
}
