/*
 * Lazily created singleton that turns a brightness command into an SLSetLedBrightnessTask. It
 * copies the device, the device id as a string, the brightness, the group flag, the group data and
 * the finish listener onto the task, then runs it with executeLongTask. When NetManager reports no
 * available network, nothing is sent and the listener is never called.
 */
package com.galnetia.pulseflex.manager;

import com.galnetia.common.manager.NetManager;
import com.galnetia.pulseflex.models.SLCloudDevice;
import com.galnetia.pulseflex.task.SLSetLedBrightnessTask;

public class SLCloudCommandHelper {
	private static final String TAG = SLCloudCommandHelper.class.getSimpleName();

	// Singleton
	private static SLCloudCommandHelper INSTANCE;

	public static synchronized SLCloudCommandHelper getInstance() {
		if (INSTANCE == null){
			INSTANCE = new SLCloudCommandHelper();
		}
		return INSTANCE;
	}
	
	private SLCloudCommandHelper(){ }
	
	public void brightnessCommand(SLCloudDevice device, String brightness, String isGroup, String groupData, SLSetLedBrightnessTask.SetLedBrightnessFinish listener){
		if (NetManager.getInstance().isCurrentNetAvailable()) {
			SLSetLedBrightnessTask task = new SLSetLedBrightnessTask();
			task.setDevice(device);
			task.setDeviceId("" + device.getDeviceId());
			task.setBrightness(brightness);
			task.setIsGroup(isGroup);
			task.setGroupData(groupData);
			task.setListener(listener);
			task.executeLongTask();
		}
	}
}
