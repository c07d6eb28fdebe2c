/*
 * Collects volume key presses for devices and zones, then sends the pending levels as device
 * commands. setDeviceVolume adjusts a pending level in 6-step increments within 0..100, storing it
 * on the device and queueing the device in mSmartDevices. sendVolumeCommand drains that queue: one
 * command per queued entry, routed to a zone's master device, with a 150 ms pause between sends,
 * then clears the queue. A single shared instance comes from getInstance.
 */
package com.galnetia.pulseflex.controller;

import android.os.SystemClock;

import com.galnetia.pulseflex.command.SLSmartDeviceVolumeCommand;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.models.SLZone;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;

public class SLVolumeController {
	private static final String TAG = SLVolumeController.class.getSimpleName();
	private static SLVolumeController INSTANCE = null;
	public static final int KEY_VOLUME_DOWN = 1;
	public static final int KEY_VOLUME_UP = 2;
	private ArrayList<SLSmartDevice> mSmartDevices = new ArrayList<SLSmartDevice>();

	private SLVolumeController() {
	}

	public static synchronized SLVolumeController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SLVolumeController();
		}

		return INSTANCE;
	}

	/**
	 * 发送音量调解命令
	 */
	public void sendVolumeCommand() {
		SLLog.d(TAG, "sendVolumeCommand --mSmartDevices.size:   "
				+ mSmartDevices.size());
		if (!mSmartDevices.isEmpty()) {
			SLLog.d(TAG, "发送volume命令--  ");

			for (SLSmartDevice smartDevice : mSmartDevices) {
				SLSmartDeviceVolumeCommand mVolumeCommand = new SLSmartDeviceVolumeCommand();
				final int volume = smartDevice.getHvolume();
				// 1 when the command targets a zone (sent via its master device), 0 otherwise
				final int prop;
				if (smartDevice instanceof SLZone) {
					prop = 1;
					smartDevice = ((SLZone) smartDevice).getMasterSmartDevice();
				} else {
					prop = 0;
				}

				// The command carries the inverted level, so a pending hvolume of 70 is sent as
				// 30; prop is 1 for zones and 0 for plain devices.
				mVolumeCommand.setInfo(smartDevice, prop,
						100 - volume);
				mVolumeCommand.sendCommand();
                SLLog.e(TAG, "调节音量：  "+smartDevice.getName()+",  "+volume);
				// Blocks the calling thread for 150 ms after each send, so three queued entries
				// take at least 450 ms.
				SystemClock.sleep(150);
			}
			// Emptied after sending, so the next press starts again from the device's reported
			// volume.
			mSmartDevices.clear();

		}

	}

	/**
	 * A device already queued starts from its pending hvolume and is re-added at the end, so it
	 * appears once; otherwise it starts from getVolume, taken from the master for a zone. Example:
	 * reported 97, up gives 103, clamped to 100; pending 4, down gives -2, clamped to 0. Any other
	 * keyEvent queues the start value unchanged.
	 */
	public void setDeviceVolume(int keyEvent, SLSmartDevice mSmartDevice) {
		int mDeviceVolume = 0;
		if (mSmartDevices.contains(mSmartDevice)) {
			mSmartDevices.remove(mSmartDevice);

			mDeviceVolume = mSmartDevice.getHvolume();
		} else {
			SLLog.d(TAG, "执行一次-------");
			
			if (mSmartDevice instanceof SLZone) {
				mDeviceVolume = ((SLZone) mSmartDevice).getMasterSmartDevice()
						.getVolume();
			} else {
				mDeviceVolume = mSmartDevice.getVolume();
			}

		}
		switch (keyEvent) {
		case KEY_VOLUME_DOWN:
			mDeviceVolume -= 6;
			if (mDeviceVolume <= 0) {
				mDeviceVolume = 0;
			}
			break;
		case KEY_VOLUME_UP:
			mDeviceVolume += 6;
			if (mDeviceVolume >= 100) {
				mDeviceVolume = 100;
			}
			break;

		default:
			break;
		}

		mSmartDevice.setHvolume(mDeviceVolume);
		mSmartDevices.add(mSmartDevice);

	}
}
