/*
 * Keeps the formed zones in a map keyed by zone SSID and announces changes as local broadcasts.
 * Zones enter through addToZone, which also queries the master device twice, and leave through
 * removeZone, clearZoneList or the master-removal path, each sending a ZONE_REMOVED broadcast.
 * Lookups answer by SSID, by master device, or by whether a device is a master or client of any
 * zone. Several lookups also set zone-master and part-of-zone flags on the devices they return.
 */
package com.galnetia.pulseflex.controller;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.command.SLZoneQueryCommand;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.models.SLZone;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class SLZoneController {
	private static SLZoneController INSTANCE;
	public static final String TAG = SLZoneController.class.getSimpleName();

	/**
	 * Keyed by zone SSID; its iterators tolerate removal during the loops below.
	 */
	private ConcurrentHashMap<String, SLZone> mZoneMap;

	private SLZoneController() {
		mZoneMap = new ConcurrentHashMap<String, SLZone>();
	}

	public static SLZoneController getInstance() {
		if (INSTANCE == null)
			INSTANCE = new SLZoneController();
		return INSTANCE;
	}

	/* Called when a zone is formed */
	public synchronized void addToZone(final SLZone jbaZone) {
		// Type is set even when the SSID is empty and the zone is not stored.
		jbaZone.setType(1);

		String zoneSsid = jbaZone.getSsid();
		// With an empty SSID nothing is stored or queried, but ZONE_ADDED is still broadcast.
		if (!TextUtils.isEmpty(zoneSsid)) {
			mZoneMap.put(zoneSsid, jbaZone);
			SLLog.d("hxx-onZoneAdded","******************************addToZone:    "+jbaZone.getZoneName());
			// Sends the same query to the master twice in a row, with argument 1.
			for (int i = 0; i < 2; i++) {

				SLZoneQueryCommand mQueryCommand=new SLZoneQueryCommand();
				mQueryCommand.setInfo(jbaZone.getMasterSmartDevice(), 1);
				mQueryCommand.sendCommand();
			}
		}
		
		Intent intent = new Intent();
		intent.setAction("com.microchip.ja.android.zone.ZONE_ADDED");
		intent.putExtra("zone_ssid", jbaZone.getSsid());
		intent.putExtra("master_speaker_uuid", jbaZone.getMasterSmartDevice().getUuid());
		intent.putExtra("master_speaker_mac_address", jbaZone.getMasterSmartDevice().getMacAddress());
		sendZoneBroadCast(intent);

		SLLog.d(TAG, "Zoned Added:" + jbaZone.getSsid());

	}

	public synchronized void removeZone(final String zoneSsid) {
		SLLog.e(TAG, "removeZone ssid " + zoneSsid);
		if (!TextUtils.isEmpty(zoneSsid)) {
			// Returns null for an unknown SSID, in which case no broadcast is sent.
			final SLZone slZone = mZoneMap.remove(zoneSsid);
			SLLog.e(TAG, "removeZone slZone " + slZone);
			if (slZone != null) {
				Intent intent = new Intent();
				intent.setAction("com.microchip.ja.android.zone.ZONE_REMOVED");
				intent.putExtra("zone_ssid", zoneSsid);
				SLLog.e(TAG, "Zoned 已经被 removed:" +zoneSsid);
				sendZoneBroadCast(intent);
			}
		}
	}

	public synchronized ArrayList<SLZone> getZoneList() {
		final ArrayList<SLZone> zoneList = new ArrayList<SLZone>();
		for (String slZoneKey : mZoneMap.keySet()) {
			zoneList.add(mZoneMap.get(slZoneKey));
		}

		return zoneList;
	}

	public synchronized void clearZoneList() {
		// Removing during the keySet loop is allowed because the map is concurrent; each removed
		// zone's master stops TCP tunneling.
		for (String zoneSsid : mZoneMap.keySet()) {
			final SLZone slZone = mZoneMap.remove(zoneSsid);
			slZone.getMasterSmartDevice().stopTCPTunneling("clearZoneList");
		}

		// One broadcast with "all_zone_removed" in the zone_ssid extra is sent, even when no zone
		// existed.
		sendZoneRemoveBroadCast("all_zone_removed");
	}

	/**
	 * TextUtils.equals also treats two null names as equal, so a null name is unavailable if any
	 * zone has one.
	 */
	public boolean isZoneNameAvailable(String zoneName) {
		boolean isAvailable = true;
		for (String zoneSSID : mZoneMap.keySet()) {
			final SLZone checkZone = mZoneMap.get(zoneSSID);
			String checkZoneName = checkZone.getZoneName();

			if (TextUtils.equals(zoneName, checkZoneName)) {
				isAvailable = false;
				break;
			}
		}

		return isAvailable;
	}

	public SLZone getZone(String ssid) {
		return mZoneMap.get(ssid);
	}

	/**
	 * Matches on the master only, using equals; a null device always gives null.
	 */
	public SLZone getZone(SLSmartDevice jbaSpeaker) {
		SLZone jbaZone = null;
		for (String zoneKey : mZoneMap.keySet()) {
			jbaZone = mZoneMap.get(zoneKey);
			final SLSmartDevice jbaMasterSpeaker = jbaZone
					.getMasterSmartDevice();
			if (jbaSpeaker != null && jbaMasterSpeaker != null
					&& jbaMasterSpeaker.equals(jbaSpeaker))
				return jbaZone;
		}

		return null;
	}

	public boolean isPartOfZone(String zoneSsid, SLSmartDevice jbaSpeaker) {
		boolean status = false;
		if (TextUtils.isEmpty(zoneSsid)) {
			return status;
		}

		final SLZone jbaZone = mZoneMap.get(zoneSsid);
		if (jbaZone == null) {
			return status;
		}

		// Master checked first, then each client, both by equals.
		if (jbaZone.getMasterSmartDevice().equals(jbaSpeaker)) {
			status = true;
			return status;
		}

		for (SLSmartDevice slClient : jbaZone.getClientSmartDeviceList()) {
			if (slClient.equals(jbaSpeaker)) {
				status = true;
				return status;
			}
		}

		return status;
	}

	/**
	 * Matches by MAC address against masters and clients; the inner break leaves only the client
	 * loop, but status is already true, so the result stays true.
	 */
	public boolean isPartOfZone(SLSmartDevice device) {
		boolean status = false;
		for (String zoneKey : mZoneMap.keySet()) {
			final SLZone jbaZone = mZoneMap.get(zoneKey);
			SLSmartDevice jbaMasterSpeaker = jbaZone.getMasterSmartDevice();

			if (jbaMasterSpeaker != null
					&& device != null
					&& jbaMasterSpeaker.getMacAddress().equals(
							device.getMacAddress())) {
				status = true;
				return status;
			}

			for (SLSmartDevice jbaSpeaker : jbaZone.getClientSmartDeviceList()) {
				if (jbaSpeaker != null
						&& device != null
						&& jbaSpeaker.getMacAddress().equals(
								device.getMacAddress())) {
					status = true;
					break;
				}
			}
		}

		return status;
	}

	/**
	 * Get a list of master SLSmartDevice from all zones formed
	 */
	public ArrayList<SLSmartDevice> getAllMasterSmartDevices() {
		ArrayList<SLSmartDevice> slSpeakerList = new ArrayList<SLSmartDevice>();
		for (String zoneKey : mZoneMap.keySet()) {
			final SLZone jbaZone = mZoneMap.get(zoneKey);
			final SLSmartDevice jbaMasterSpeaker = jbaZone
					.getMasterSmartDevice();

			// Flags are set on each master as a side effect of listing it.
			jbaMasterSpeaker.setZoneMaster(true);
			jbaMasterSpeaker.setPartOfZone(true);
			slSpeakerList.add(jbaMasterSpeaker);
		}

		return slSpeakerList;
	}

	public ArrayList<SLSmartDevice> getAllSlaveSmartDevices() {
		ArrayList<SLSmartDevice> slSpeakerList = new ArrayList<SLSmartDevice>();
		for (String zoneKey : mZoneMap.keySet()) {
			final SLZone jbaZone = mZoneMap.get(zoneKey);
			// Gathers clients through getClientSmartDevices, then marks each as part of a zone.
			slSpeakerList.addAll(jbaZone.getClientSmartDevices());
		}

		for (SLSmartDevice slave : slSpeakerList) {
			slave.setPartOfZone(true);
		}

		return slSpeakerList;
	}

	/**
	 * Tries the master match first for each zone; only a master match returns true, while a client
	 * match ends the search but still returns false.
	 */
	public boolean removeSmartDeviceFromZone(String from,
			SLSmartDevice removedSmartDevice) {
		boolean status = false;
		SLLog.d(TAG, "removeSmartDeviceFromZone:" + removedSmartDevice);

		for (String zoneKey : mZoneMap.keySet()) {
			final SLZone jbaZone = mZoneMap.get(zoneKey);

			if (removeMasterSmartDeviceFromZone(from, jbaZone, removedSmartDevice)) {
				status = true;
				break;
			}

			if (removeClientSmartDevice(jbaZone, removedSmartDevice)) {
				break;
			}
		}

		return status;
	}

	public boolean removeClientSmartDevice(SLZone jbaZone,
			SLSmartDevice removedSmartDevice) {
		boolean status = false;

		// Matches by MAC address and broadcasts CLIENT_REMOVED without extras; the zone's client
		// list is not changed here.
		for (SLSmartDevice jbaSpeaker : jbaZone.getClientSmartDeviceList()) {
			if (TextUtils.equals(jbaSpeaker.getMacAddress(),
					removedSmartDevice.getMacAddress())) {
				final Intent intent = new Intent();
				SLLog.d(TAG,
						"removeClientSmartDevice: Client SmartDevice removed");
				intent.setAction("com.microchip.ja.android.zone.CLIENT_REMOVED");
				sendZoneBroadCast(intent);
				status = true;
				break;
			}
		}

		return status;
	}

	public boolean removeMasterSmartDeviceFromZone(String from,
			SLZone jbaZone, SLSmartDevice removedSmartDevice) {
		SLLog.d(TAG, "removeSpeakerFromZone: Mater Speaker removed from:"+jbaZone.getMasterSmartDevice().getUuid()+",removedSpeaker:uuid="+removedSmartDevice.getUuid()+"deviceName = "+removedSmartDevice.getName());
		boolean status = false;		
		// Matches by UUID; on a match the zone is dropped, ZONE_REMOVED is broadcast with its
		// SSID, and the passed device stops tunneling.
		if (jbaZone != null && removedSmartDevice != null && removedSmartDevice.getUuid() != null
				&& TextUtils.equals(jbaZone.getMasterSmartDevice().getUuid(),removedSmartDevice.getUuid())) {
			
			mZoneMap.remove(jbaZone.getSsid());
			sendZoneRemoveBroadCast(jbaZone.getSsid());
			removedSmartDevice.stopTCPTunneling("removeSmartDeviceFromZone");
			SLLog.d(TAG, "removeSpeakerFromZone: Mater Speaker removed from:"+from);
			status = true;
		}

		return status;
	}

	public SLSmartDevice getZoneMasterSmartDevice(String uuid) {
		if (!TextUtils.isEmpty(uuid)) {
			// Listed masters already carry both flags from getAllMasterSmartDevices; returns null
			// for an empty UUID or no match.
			ArrayList<SLSmartDevice> masterSmartDeviceList = getAllMasterSmartDevices();
			for (SLSmartDevice smartDevice : masterSmartDeviceList) {
				if (TextUtils.equals(uuid, smartDevice.getUuid())) {
					smartDevice.setZoneMaster(true);
					smartDevice.setPartOfZone(true);

					return smartDevice;
				}
			}
		}

		return null;
	}
	
	private void sendZoneRemoveBroadCast(String zoneSsid){
		final Intent intent = new Intent();
		intent.setAction("com.microchip.ja.android.zone.ZONE_REMOVED");
		intent.putExtra("zone_ssid", zoneSsid);
		sendZoneBroadCast(intent);
	}

	private static void sendZoneBroadCast(Intent intent) {
		// sendBroadcast returns true only if some receiver matched the intent, and that result is
		// logged.
		final boolean status = LocalBroadcastManager.getInstance(
				SLPulseFlexApp.getInstance()).sendBroadcast(intent);
		SLLog.d("broadcast", "Action:" + intent.getAction() + ",status:" + status);
	}
}
