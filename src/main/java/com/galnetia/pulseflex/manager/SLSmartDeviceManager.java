/*
 * Receives UPnP discovery callbacks and mirrors them into the shared SLSmartDeviceController
 * registry. A device whose UUID is not yet registered is wrapped in an SLSmartDevice, given device
 * type 104 and registered, and its gapless playback setting is requested over HTTP. A device that
 * is already known only has its name refreshed. Removal stops the device's TCP tunnel before it is
 * removed from the registry. Volume and zone-status callbacks change only devices the controller
 * already holds and are ignored for unknown keys.
 */
package com.galnetia.pulseflex.manager;

import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.microchip.ja.android.platinum.MediaDevice;
import com.galnetia.pulseflex.constants.SLConstants;
import com.galnetia.pulseflex.controller.SLSmartDeviceController;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLRequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SLSmartDeviceManager implements SLUpnpManager.IntrSmartDeviceListener {
	
	public static final String TAG = SLSmartDeviceManager.class.getSimpleName();

	private static SLSmartDeviceManager INSTANCE;
	
	
	/**
	 * Creates the single instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static SLSmartDeviceManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SLSmartDeviceManager();
		}
		return INSTANCE;
	}

	@Override
	public void onSmartDeviceAdded(MediaDevice mediaDevice) {
		SLLog.d(TAG, "onSmartDeviceAdded, Name = " + mediaDevice.getName() + ", ipAddress = " + mediaDevice.getIpAddress() + ", UUID = " + mediaDevice.getUuid() + ", MacAddress = " + mediaDevice.getMacAddress());
		// The lookup by UUID decides whether this is a new device or a rename of a known one.
		SLSmartDevice slSmartDevice = SLSmartDeviceController.getInstance().getSmartDevice(mediaDevice.getUuid());
		
		if (slSmartDevice == null) {
			SLLog.d(TAG, "new SmartDeviceAdded Object added : " + mediaDevice.getMacAddress());
			slSmartDevice = new SLSmartDevice(mediaDevice);
			// This only sends the request. Its result arrives later through the callback, so the
			// device is registered below before its gapless state is set.
			getGaplessPlaybackState(slSmartDevice);
			slSmartDevice.setDeviceType(104);
			SLSmartDeviceController.getInstance().addSmartDevice(slSmartDevice);
		} else {
			slSmartDevice.setName(mediaDevice.getName());
		}
		
	}
	
	/**
	 * The URL is the HTTP prefix, the device IP and the GET_GAPLESS_PLAYBACK path. An "Enabled"
	 * value of exactly "1" gives true. Any other value, a missing key, unparseable JSON or a
	 * failed request gives false.
	 */
	private void getGaplessPlaybackState(final SLSmartDevice speaker){
		String url = SLConstants.HTTP + speaker.getIpAddress()
				+ SLConstants.GET_GAPLESS_PLAYBACK;

		SLRequestHandler.getInstance().sendRequest(Method.GET, url,
				new SLRequestHandler.RequestCompletedCallback() {

					@Override
					public void onSuccess(String response) {
						try {
							boolean playbackState = false;
							JSONObject json = new JSONObject(response);
							String enable = json.getString("Enabled");
							
							if (TextUtils.equals(enable, "1")) {
								playbackState = true;
							}else {
								playbackState = false;
							}
							
							speaker.setGaplessPlaybackState(playbackState);
						} catch (JSONException e) {
							speaker.setGaplessPlaybackState(false);
						}

					}

					@Override
					public void onFailure(VolleyError error) {
						speaker.setGaplessPlaybackState(false);
					}

				});

	}
	
	@Override
	public void onSmartDeviceRemoved(MediaDevice device) {
		// The device to remove is a new SLSmartDevice built from the MediaDevice, not the instance
		// held in the registry. Which registered entry is dropped depends on how removeSmartDevice
		// matches it.
		SLSmartDevice SLSmartDevice = new SLSmartDevice(device);
		SLSmartDevice.stopTCPTunneling("onSpeakerRemoved");
		SLLog.d(TAG, "onSpeakerRemoved, Name = " + device.getName() + ", ipAddress = " + device.getIpAddress() + ", UUID = " + device.getUuid() + ", MacAddress = " + device.getMacAddress());
		SLSmartDeviceController.getInstance().removeSmartDevice(SLSmartDevice);
	}

	@Override
	public void setSmartDeviceVolume(String macAddr, int volume) {
		// The lookup is keyed by the MAC address string, and an unknown address does nothing.
		SLSmartDevice device = SLSmartDeviceController.getInstance().getSmartDevice(macAddr);
		if (device != null) {
			device.setVolume(volume);
		}
	}

	@Override
	public void setSmartDeviceZoneStatus(String deviceName, String deviceMacAddress, int statusOfGroup) {
		// The lookup is keyed by deviceName. When a match is found, its zone status and MAC
		// address are overwritten with the incoming values.
		SLSmartDevice SLSmartDevice = SLSmartDeviceController.getInstance().getSmartDevice(deviceName);
		if (SLSmartDevice != null) {
			SLSmartDevice.setZoneStatus(statusOfGroup);
			SLSmartDevice.setMacAddress(deviceMacAddress);
		}
	}
}
