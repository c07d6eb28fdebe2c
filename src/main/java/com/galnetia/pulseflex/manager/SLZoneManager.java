/*
 * Turns zone announcements into SLZone objects and merges them into the SLZoneController registry,
 * keyed by SSID, and passes zone commands on to SLUpnpManager. zoneAdded parses the announcement
 * and then takes one of two paths. A valid new zone is registered, its master starts tunneling,
 * its clients are removed from SLSmartDeviceController and its master volume is queried. A known
 * zone has its master fields updated and its client list replaced, then a synchronous local
 * broadcast is sent. createZone sends the zone name and a joined MAC list to every member and
 * gathers the members that fail.
 */
package com.galnetia.pulseflex.manager;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.microchip.ja.android.platinum.SLUpnp;
import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.controller.SLSmartDeviceController;
import com.galnetia.pulseflex.controller.SLZoneController;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.models.SLZone;
import com.galnetia.pulseflex.models.SLZoneInfo;
import com.galnetia.pulseflex.task.SetDeviceIsUserIdTask;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;
import java.util.List;

/**
 * As the set-user-id listener, the class reads a cloud binding status from the task's result list
 * and stores it on the device.
 */
public class SLZoneManager implements SetDeviceIsUserIdTask.onSetDeviceIsUserIdListener {

	public static final String TAG = SLZoneManager.class.getSimpleName();


	/**
	 * Created on the first getInstance call and shared afterwards.
	 */
	private static SLZoneManager INSTANCE;
	private long mLastRefreshed = 0;

	private SLZoneController mZoneController;

	private SLZoneManager() {
		mZoneController = SLZoneController.getInstance();
	}

	/**
	 * The first call runs the constructor, which also fetches the SLZoneController singleton.
	 */
	public static SLZoneManager getInstance(){
		if(INSTANCE == null){
			INSTANCE = new SLZoneManager();
		}
		return INSTANCE;
	}


	@Override
	public void onSetDeviceIsUserIdFinish(SLSmartDevice device, String ip, List<String> ret) {
		// Needs at least five entries; the fifth is parsed as an int. For example, a result whose
		// fifth entry is "1" sets status 1, and a non-numeric entry makes parseInt throw
		// NumberFormatException.
		if (ret != null && ret.size()>4)
		{   SLLog.e(TAG, "onSetDeviceIsUserIdFinish ret = "+ret);
			String s = ret.get(4);
			int stats = Integer.parseInt(s);
			device.setDeviceBoundCloudStatus(stats);
		}
	}

	/**
	 * Fills the master device from the arguments before parsing, so the fields that parseZoneInfo
	 * leaves unset keep these values.
	 */
	private SLZone getZone(String deviceid,String ipAddres,String zoneInfo){

		SLZone zone =new SLZone();
		zone.getMasterSmartDevice().setIpAddress(ipAddres);
		zone.getMasterSmartDevice().setUuid(deviceid);
		zone.getMasterSmartDevice().setDeviceType(102);

		try {
			zone.parseZoneInfo(zoneInfo);
		} catch (Exception e) {
			SLLog.d(TAG, "Exception:"+e);
			// Any parse exception yields null, which makes zoneAdded drop the announcement.
			zone = null;
		}
		return zone;
	}

	public void zoneAdded(final String deviceid, final String ipAddres, final String zoneInfo){
		SLZone slNewZoneObj = getZone(deviceid, ipAddres, zoneInfo);

		// The SSID is the lookup key in the controller, so without it there is nothing to match or
		// register.
		if(null==slNewZoneObj || null==slNewZoneObj.getSsid()){
			return;
		}

		// For a known SSID the registered object is updated in place rather than replaced.
		SLZone existingZone =mZoneController.getZone(slNewZoneObj.getSsid());
		if(null!=existingZone){
			copyChanges(slNewZoneObj, existingZone);
		}else{

			// A new zone is registered only if it has an SSID, a master device, and a master IP
			// and MAC.
			if(isValidZoneObj(slNewZoneObj)){
				SLZoneController.getInstance().addToZone(slNewZoneObj);
				slNewZoneObj.getMasterSmartDevice().startTcpTunneling();
				// Each client of the new zone is removed from SLSmartDeviceController by object.
				for(SLSmartDevice smartDevice:slNewZoneObj.getClientSmartDeviceList()){
					
					SLSmartDeviceController.getInstance().removeSmartDevice(smartDevice);
					
				}
			
				// Queries the master channel volume once the zone is registered.
				SLUpnp.GetVolume(slNewZoneObj.getMasterSmartDevice().getUuid(), SLUpnp.CHANNEL_MASTER);
			}
		}


	}

	/**
	 * Checks run in order and the first empty or null field makes the result false. The SSID is
	 * checked before the master device is touched.
	 */
	private boolean isValidZoneObj(SLZone zone) {
		boolean status = true;
		SLLog.d(TAG, "isValidZone:"+zone.getSsid());
		if(TextUtils.isEmpty(zone.getSsid())){
			status= false;
		}else if(null==zone.getMasterSmartDevice()){
			status= false;
		}else if(TextUtils.isEmpty(zone.getMasterSmartDevice().getIpAddress())){
			status= false;
		}else if(TextUtils.isEmpty(zone.getMasterSmartDevice().getMacAddress())){
			status= false;
		}

		return status;
	}


	/**
	 * Does nothing unless the new data is valid. On valid data it merges the master fields,
	 * replaces the client list wholesale, removes those clients from the device controller by MAC,
	 * and then announces the update.
	 */
	private void copyChanges(SLZone slNewZoneObj, SLZone existingZone) {

		if(isValidZoneObj(slNewZoneObj)){
			handleMasterSmartDeviceChanges(slNewZoneObj.getMasterSmartDevice(), existingZone.getMasterSmartDevice());
			existingZone.setClientSmartDevices(slNewZoneObj.getClientSmartDeviceList());

			// Iterates the list that was just copied in, so only the current clients are removed.
			for(SLSmartDevice smartDevice:existingZone.getClientSmartDeviceList()){

				SLSmartDeviceController.getInstance().removeSmartDevice(smartDevice.getMacAddress());

			}

			SLLog.d("debug","copyChanges,ClientSize:"+existingZone.getClientSmartDeviceList().size());
			//sendUpdates
			Intent intent =new Intent();
			// Receivers identify the zone through the "zone_ssid" extra.
			intent.setAction("com.microchip.ja.android.zone.CLIENT_UPDATED");
			intent.putExtra("zone_ssid", existingZone.getSsid());
			sendZoneBroadCast(intent);
		}

	}




	private void sendZoneBroadCast(Intent intent) {

		// sendBroadcastSync runs matching receivers on the calling thread before it returns.
		LocalBroadcastManager.getInstance(SLPulseFlexApp.getInstance()).sendBroadcastSync(intent);
		SLLog.d("broadcast", "Action:"+intent.getAction()+",status:");

	}

	/**
	 * The name is always copied. IP, uuid and MAC are each copied only when the new value is
	 * non-empty and differs from the old one, so blank fields in an announcement never erase known
	 * values.
	 */
	private void handleMasterSmartDeviceChanges(SLSmartDevice newMasterSmartDevice,
			SLSmartDevice oldMasterSmartDevice) {

		oldMasterSmartDevice.setName(newMasterSmartDevice.getName());

		final String newIpAddress = newMasterSmartDevice.getIpAddress();
		final String oldIpAddress = oldMasterSmartDevice.getIpAddress();

		final String newDeviceId = newMasterSmartDevice.getUuid();
		final String oldDeviceId = oldMasterSmartDevice.getUuid();

		final String newMacAddress =newMasterSmartDevice.getMacAddress();
		final String oldMacAddress =oldMasterSmartDevice.getMacAddress();


		if(!TextUtils.isEmpty(newIpAddress)){
			if (!TextUtils.equals(newIpAddress, oldIpAddress)) {
				SLLog.d(TAG, "handleMasterSpeakerChanged IpAddress Changed:OldIP:"+oldIpAddress+",NewIpAddress:"+newIpAddress);
				// Tunneling is stopped before the IP changes and restarted afterwards, so the new
				// tunnel uses the new address.
				oldMasterSmartDevice.stopTCPTunneling("handleMasterSpeakerChanged");
				oldMasterSmartDevice.setIpAddress(newIpAddress);
				oldMasterSmartDevice.startTcpTunneling();
			}
		}

		if(!TextUtils.isEmpty(newDeviceId)){
			if (!TextUtils.equals(newDeviceId, oldDeviceId)) {
				SLLog.d(TAG, "handleMasterSpeakerChanged deviceId Changed:OldDeviceId:"+oldDeviceId+",NewDeviceId:"+newDeviceId);
				oldMasterSmartDevice.setUuid(newDeviceId);
			}
		}

		if(!TextUtils.isEmpty(newMacAddress )){
			if (!TextUtils.equals(newMacAddress, oldMacAddress)) {
				SLLog.d(TAG, "handleMasterSpeakerChanged macAddress Changed:OldMac:"+oldMacAddress+",NewMac:"+newMacAddress);
				oldMasterSmartDevice.setMacAddress(newMacAddress);
			}
		}


	}



	/**
	 * Builds a space-separated MAC string with a trailing space and sends it to each member. For
	 * members with MACs m1 and m2 each receives "m1 m2 ". Every member is tried, and those
	 * returning a non-zero status are collected; an empty list means all succeeded.
	 */
	public ArrayList<SLSmartDevice> createZone(SLZoneInfo zoneInfo) {
		String macAddress = "";
		
		ArrayList<SLSmartDevice> failedList = new ArrayList<SLSmartDevice>();

		for (SLSmartDevice slSmartDevice : zoneInfo.getSmartDeviceList()) {
			macAddress += slSmartDevice.getMacAddress() + " ";

		}
		SLLog.e(TAG, "组网的 macAddress = "+ macAddress);


		for (SLSmartDevice slSmartDevice : zoneInfo.getSmartDeviceList()) {

			int status = slSmartDevice.createZone(zoneInfo.getZoneName() ,macAddress);
			if(status !=0) {

				failedList.add(slSmartDevice);

			}
		}


		return failedList;
	}
	
	public void addSmartDeviceToExistingZone(String masterSpeakerId, String clientSpeakerId){

		SLUpnpManager.getInstance().addSmartDevicetoExistingZone(masterSpeakerId, clientSpeakerId);

	}

	public void onMasterSmartDeviceRemoved(SLSmartDevice slSmartDevice)
	{
		// The string argument is a caller label passed through to the controller.
		SLZoneController.getInstance().removeSmartDeviceFromZone("SLZoneManager", slSmartDevice);
	}
	

	public int moveDeviceFromOneZoneAnother(String mmsid, String masterSmartDeviceId, String clieantMacId)
	{
		return SLUpnpManager.getInstance().moveDeviceFromOneZoneAnother(mmsid, masterSmartDeviceId, clieantMacId);
	}

	
	public int deletZone(String masterSmartDeviceId)
	{	
		// A null or empty id returns -1 without calling SLUpnpManager.
		return TextUtils.isEmpty(masterSmartDeviceId)? -1:SLUpnpManager.getInstance().deleteZone(masterSmartDeviceId);
	}
	
	public int changeZoneNameFunc(String masterSmartDeviceId, String newZoneName)
	{
		// Same guard as deletZone: a null or empty id gives -1.
		return TextUtils.isEmpty(masterSmartDeviceId)? -1:SLUpnpManager.getInstance().changeZoneNameFunc(masterSmartDeviceId, newZoneName);
	}

	public int setZoneVolume(String masterSpeakerId,boolean isZoneVolume,String macAddress, int volume){
		return SLUpnpManager.getInstance().setZoneVolume(masterSpeakerId, isZoneVolume,macAddress, volume);
	}


}
