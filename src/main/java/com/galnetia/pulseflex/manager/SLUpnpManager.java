/*
 * Wraps the SLUpnp library as one shared instance that starts and stops the DLNA service and a
 * local media server, and acts as its device-list listener. Add and remove callbacks are routed by
 * device type to the smart-device or media-server manager. Zone reports are parsed from XML and
 * forwarded to the UI listener set through setOnIntrVariablesChanged. Service start, stop, restart
 * and refresh all lock on INSTANCE, and the server name and uuid computed at construction key
 * every media-server call. getInstance must be called first, because the instance methods
 * synchronize on INSTANCE.
 */
package com.galnetia.pulseflex.manager;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.microchip.ja.android.platinum.IntrDeviceListListener;
import com.microchip.ja.android.platinum.MediaDevice;
import com.microchip.ja.android.platinum.SLUpnp;
import com.galnetia.common.manager.ThreadManager;
import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.constants.SLConstants;
import com.galnetia.pulseflex.controller.SLSmartDeviceController;
import com.galnetia.pulseflex.controller.SLZoneController;
import com.galnetia.pulseflex.intr.IntrMRStateVariablesChanged;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.ui.SLMediaController;
import com.galnetia.pulseflex.utils.SLCommonUtility;
import com.galnetia.pulseflex.utils.SLLog;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SLUpnpManager implements IntrDeviceListListener {
	public static final String TAG = SLUpnpManager.class.getSimpleName();
	private SLPulseFlexApp mApp;
	/**
	 * Keyed by device uuid. Because it is a ConcurrentHashMap, callbacks can add and remove
	 * entries while getAllDevices iterates, without a ConcurrentModificationException.
	 */
	private ConcurrentHashMap<String, MediaDevice> mSmartDevicesMap = new ConcurrentHashMap<String, MediaDevice>();
	private String mServerName;
	private String mServerUuid;
	private static final int SERVER_PORT = 0;
	private static final String MEDIA_SERVER_ROOT_PATH = "/";
	private IntrMRStateVariablesChanged mIntrVarChange;
	private static SLUpnpManager INSTANCE;
	/**
	 * Set only by the start and stop calls in this class and never read back from SLUpnp, so it
	 * reflects the calls made here rather than a live query.
	 */
	private boolean isServerStarted = false;

	/**
	 * Registers this object and SLMediaController as device-list listeners, then computes the
	 * server name and uuid once; no method changes them afterwards.
	 */
	private SLUpnpManager(SLPulseFlexApp app) {
		mApp = app;
		SLUpnp.addIntrDeviceListListener(this);
		SLUpnp.addIntrDeviceListListener(SLMediaController.getInstance());
		SLUpnp.setContext(SLPulseFlexApp.getContext());
		initMediaServerInfo();
	}

	/**
	 * The class-level lock keeps concurrent first calls from building two instances, and the
	 * resulting INSTANCE is the monitor the service methods share.
	 */
	public synchronized static SLUpnpManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SLUpnpManager(SLPulseFlexApp.getInstance());
		}
		return INSTANCE;
	}

	/**
	 * Start UPnP service on a background thread.
	 */
	public void startUpnp() {
		SLLog.d(TAG, "startUpnp");
		ThreadManager.getLongPool().execute(new Runnable() {
			public void run() {
				// The running check sits inside the lock, so two calls that race still start the
				// service and run discovery only once.
				synchronized (INSTANCE) {
					if (!SLUpnp.isServiceRunning()) {
						SLUpnp.StartDlnaService();
						SLUpnp.Discovers();
					}
				}
			}
		});
	}

	/**
	 * Start UPnP service and media server on a background thread; starts the
	 * media server alone if the service is already running.
	 */
	public void startUpnpService() {
		SLLog.d(TAG, "startUpnpService");
		ThreadManager.getLongPool().execute(new Runnable() {
			public void run() {
				synchronized (INSTANCE) {
					// When the service is already up, only a missing media server is started. The
					// flag below is set to true in both branches, even when nothing needed
					// starting.
					if (!SLUpnp.isServiceRunning()) {
						SLUpnp.StartDlnaService();
						SLUpnp.Discovers();
						SLUpnp.StartMediaServer(MEDIA_SERVER_ROOT_PATH,
								mServerName, mServerUuid, SERVER_PORT);
					} else {
						if (!SLUpnp.isMediaServerRunning(mServerUuid)) {
							SLUpnp.StartMediaServer(MEDIA_SERVER_ROOT_PATH,
									mServerName, mServerUuid, SERVER_PORT);
						}
					}
					isServerStarted = true;
				}

			}
		});
	}

	/**
	 * Stop UPnP service on a background thread.
	 */
	public void stopUpnp() {
		SLLog.d(TAG, "stopUpnp");
		// Both lists are cleared on the calling thread before the background stop runs, so readers
		// see them empty at once.
		SLSmartDeviceController.getInstance().clearSmartDeviceList();
		SLZoneController.getInstance().clearZoneList();
		ThreadManager.getLongPool().execute(new Runnable() {
			public void run() {
				synchronized (INSTANCE) {
					if (SLUpnp.isServiceRunning()) {
						// The media server is stopped before the DLNA service, the reverse of the
						// start order.
						if (SLUpnp.isMediaServerRunning(mServerUuid)) {
							SLUpnp.StopMediaServer(mServerUuid);
						}
						SLUpnp.StopDlnaService();
					}
					isServerStarted = false;
				}
				// Sent outside the lock once the stop finishes; LocalBroadcastManager returns true
				// only if a receiver matched the action, and that result is what gets logged.
				boolean status = LocalBroadcastManager.getInstance(
						SLPulseFlexApp.getInstance()).sendBroadcast(
						new Intent("com.microchip.ja.android.speaker.REMOVED_ALL_DEVICE"));
				SLLog.d(TAG, "StopUpnp:" + status);
			}
		});
	}

	/**
	 * Unlike the start and stop methods, this runs on the caller's thread and blocks it through
	 * the full stop, broadcast and start sequence.
	 */
	public void restartUpnpService() {
		SLLog.d(TAG, "restartUpnpService");
		SLSmartDeviceController.getInstance().clearSmartDeviceList();
		SLZoneController.getInstance().clearZoneList();
		SLLog.d(TAG, "restartUpnpService begin.");
		synchronized (INSTANCE) {
			if (SLUpnp.isServiceRunning()) {
				if (SLUpnp.isMediaServerRunning(mServerUuid)) {
					SLUpnp.StopMediaServer(mServerUuid);
				}
				SLUpnp.StopDlnaService();
			}
			isServerStarted = false;
			boolean status = LocalBroadcastManager.getInstance(
					SLPulseFlexApp.getInstance()).sendBroadcast(
					new Intent("com.microchip.ja.android.speaker.REMOVED_ALL_DEVICE"));
			SLLog.d(TAG, "StopUpnp:" + status);
			SLUpnp.StartDlnaService();
			SLUpnp.Discovers();
			SLUpnp.StartMediaServer(MEDIA_SERVER_ROOT_PATH, mServerName,
					mServerUuid, SERVER_PORT);
			isServerStarted = true;
		}
		SLLog.d(TAG, "restartUpnpService finished.");
	}

	/**
	 * Refresh UPnP devices.
	 */
	public void refreshUpnp() {
		SLLog.d(TAG, "refreshUpnp");
		// Discovery runs synchronously on the caller's thread under the shared lock, so it waits
		// for any start or stop in progress.
		synchronized (INSTANCE) {
			SLUpnp.Discovers();
		}
		SLLog.d(TAG, "Upnp refresh is called.");
	}

	private void initMediaServerInfo() {
		String mStrUuidSuffix = SLCommonUtility.getDeviceUuid(mApp);
		mServerName = "GalnetiaMediaServer-" + mStrUuidSuffix;
		mServerUuid = "Galnetia";
		// The suffix is added to the uuid only when it is non-empty. For example, a suffix of
		// "abc123" gives the name "GalnetiaMediaServer-abc123" and the uuid "Sengledabc123". All
		// running, start and stop checks are keyed on this uuid.
		if (!TextUtils.isEmpty(mStrUuidSuffix)) {
			mServerUuid = mServerUuid + mStrUuidSuffix;
		}
	}

	public void startMediaServer() {
		synchronized (INSTANCE) {
			// Does nothing when the DLNA service is not running; the flag is left unchanged in
			// that case.
			if (SLUpnp.isServiceRunning()) {
				if (!SLUpnp.isMediaServerRunning(mServerUuid)) {
					SLUpnp.StartMediaServer(MEDIA_SERVER_ROOT_PATH,
							mServerName, mServerUuid, SERVER_PORT);
					isServerStarted = true;
				}
			}
		}
	}

	public void stopMediaServer() {
		synchronized (INSTANCE) {
			// The flag is cleared only when a server was actually stopped.
			if (SLUpnp.isMediaServerRunning(mServerUuid)) {
				SLUpnp.StopMediaServer(mServerUuid);
				isServerStarted = false;
			}
		}
	}

	@Override
	public void onDeviceAdded(MediaDevice device) {
		// Null devices are dropped. Type 100 goes to SLSmartDeviceManager, type 101 to
		// SLMediaServerManager, and any other type is ignored.
		if (device != null) {
			SLLog.d(TAG, "onDeviceAdded : " + device.getMacAddress() + ", Name : "
					+ device.getName());
			switch (device.getDeviceType()) {
			case 100:
				SLSmartDeviceManager.getInstance().onSmartDeviceAdded(device);
				break;
			case 101:
				SLMediaServerManager.getInstance().onMediaServerAdded(device);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDeviceRemoved(MediaDevice device) {
		if (device != null) {
			SLLog.d(TAG, "onDeviceRemoved:" + device.getMacAddress() + ", Name : "
								+device.getName());
			switch (device.getDeviceType()) {
			case 100:
				SLSmartDeviceManager.getInstance().onSmartDeviceRemoved(device);
				break;
			case 101:
				SLMediaServerManager.getInstance().onMediaServerRemoved(device);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onRendererVolume(String deviceId, int volume) {
		SLLog.d(TAG, "UpnpManger-onRendererVolumeDeviceId:" + deviceId
				+ ",Volume:" + volume);
		ArrayList<SLSmartDevice> slSmartDevices = SLZoneController
				.getInstance().getAllMasterSmartDevices();
		boolean isFound = false;
		// The loop does not break, so every zone master whose uuid matches gets the volume. Only
		// when none matches is the value passed to SLSmartDeviceManager. For example, deviceId
		// "u1" matching a master sets that master's volume and skips the manager call.
		for (SLSmartDevice slSmartDevice : slSmartDevices) {
			if (TextUtils.equals(deviceId, slSmartDevice.getUuid())) {
				slSmartDevice.setVolume(volume);
				isFound = true;
			}
		}

		if (!isFound) {
			// notify device for update volume
			SLSmartDeviceManager.getInstance().setSmartDeviceVolume(deviceId,
					volume);
		}
	}

	@Override
	public void onRendererZoneStatus(String deviceId, String macAddress,
			int zoneStatus) {
		SLLog.d(TAG, "DeviceId:" + deviceId + ",deviceStatus:" + zoneStatus);
		// Status 1 is passed on to SLSmartDeviceManager, status 4 asks SLUpnp for that device's
		// zone info, and every other value is ignored.
		switch (zoneStatus) {

		case 1:
			SLSmartDeviceManager.getInstance().setSmartDeviceZoneStatus(
					deviceId, macAddress, zoneStatus);
			break;
		case 4:
			SLUpnp.GetZoneInfo(deviceId);
			break;
		default:
			break;
		}
	}

	public void OnCommandResult(String deviceId, String type, int result) {
	}
	
	@Override
	public void OnBrowseResponseError(String Resaon){
		
	}

	/**
	 * Filled in by parseZoneInfo: fields whose tags are absent stay null, and volume stays 0.
	 */
	public class RetParseInfo {
		boolean isZone;
		String name;
		String mac;
		int volume;
		String propPar;
		String propIp;
	}

	/**
	 * The result object is created on the START_DOCUMENT event. Each recognised start tag then
	 * copies its text into a field, and a repeated tag overwrites the earlier value. Only
	 * "freespeaker" is matched ignoring case. A non-numeric volume throws NumberFormatException,
	 * and malformed XML throws from the parser. Example:
	 * "<zone><name>A</name><volume>5</volume></zone>" gives isZone true, name "A", volume 5 and
	 * the other fields null.
	 */
	public RetParseInfo parseZoneInfo(String zone) throws Exception {
		RetParseInfo retInfo = null;

		XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory
				.newInstance();
		xmlFactoryObject.setNamespaceAware(true);
		XmlPullParser myparser = xmlFactoryObject.newPullParser();

		myparser.setInput(new StringReader(zone));
		int event = myparser.getEventType();

		while (event != XmlPullParser.END_DOCUMENT) {

			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				retInfo = new RetParseInfo();
				break;
			case XmlPullParser.START_TAG:
				String name = myparser.getName();

				if (name.equalsIgnoreCase("freespeaker")) {
					retInfo.isZone = false;
				} else if (name.equals("zone")) {
					retInfo.isZone = true;

				} else if (name.equals("name")) {
					retInfo.name = myparser.nextText();
				} else if (name.equals("mac")) {
					retInfo.mac = myparser.nextText();
				} else if (name.equals("volume")) {
					retInfo.volume = Integer.parseInt(myparser.nextText());
				} else if (name.equals("propPar")) {
					retInfo.propPar = myparser.nextText();
				} else if (name.equals("propIp")) {
					retInfo.propIp = myparser.nextText();
				}
				break;
			}
			event = myparser.next();
		}
		return retInfo;
	}

	@Override
	public void onZoneAdded(String name, String uuid, String ip, String zone) {
		SLLog.v("trace-onZoneAdded",">>>>>>>>>>>>>>>>>>> onZoneAdded() <<<<<<<<<<<<<<<<");
		// An empty zone string skips all handling.
		if (!zone.equals("")) {
			// SLZoneManager receives the raw XML before parsing, so it gets the report even when
			// parsing fails below.
			SLZoneManager.getInstance().zoneAdded(uuid, ip, zone);

			RetParseInfo info;
			try {
				// Every space is removed, including those inside values, so a name of "Living
				// Room" parses as "LivingRoom". In the zone branch, this stripped XML is also what
				// reaches the UI.
				zone = zone.replace(" ", "");
				SLLog.i(TAG, " xml -------> " + zone);
				info = parseZoneInfo(zone);
				SLLog.d(TAG, " >>> parse >>> " + info.isZone + " ::: "
						+ info.name + " ::: " + info.mac + " ::: "
						+ info.volume + " ::: " + info.propPar + " ::: "
						+ info.propIp);
			} catch (Exception e) {
				SLLog.e(TAG, "ERROR >>>  " + e.toString());
				SLLog.d(TAG,"Because xml parse exception, ignore this zone, exit the report process.");
				return;
			}
			// With no listener set, nothing past parsing runs: propPar is not applied, and
			// OnSpeakerAdded is not called.
			if (mIntrVarChange != null) {
				if (info.isZone) {
					SLLog.d(TAG, " >> in Zone !!!");
					// In the zone case, propPar goes onto the zone master looked up by the
					// report's uuid.
					SLSmartDevice zoneMasterSmartDevice = SLZoneController.getInstance().getZoneMasterSmartDevice(uuid);
					if(zoneMasterSmartDevice != null && info.propPar != null){
						zoneMasterSmartDevice.setPropPar(info.propPar);
					}

					SLLog.d("trace-onZoneAdded","[onZoneAdded] [zone]>  info.propIp= " + info.propIp + ",   localIP:" + SLConstants.LOCAL_IP+ ", devcieName: " + name +"");
					// The UI is told only when the report names a propIp that differs from
					// LOCAL_IP. A missing propIp or the local address suppresses the call.
					if (info.propIp != null && !info.propIp.equals(SLConstants.LOCAL_IP)) {
						SLLog.d(TAG, " @@ >> onVariablesChanged to UI !!! ");
						mIntrVarChange.onVariablesChanged(true, name, uuid,null, null, zone);
					} else {
						SLLog.d(TAG, " @@ >> Not to UI !!! ");
					}

				} else {
					SLLog.d(TAG, " >> in SmartDevice !!!");
					ArrayList<SLSmartDevice> mSmartDevices = SLSmartDeviceController
							.getInstance().getSmartDevices();
					SLSmartDevice device = null;
					if (!mSmartDevices.isEmpty()) {
						// The search has no break, so if several devices share the uuid, the last
						// one wins.
						for (int i = 0; i < mSmartDevices.size(); i++) {
							if (mSmartDevices.get(i).getUuid().equals(uuid)) {
								device = mSmartDevices.get(i);
							}
						}
					}
					if(device != null && info.propPar != null){
						device.setPropPar(info.propPar);
					}
					
					SLLog.d("trace-onZoneAdded","[onZoneAdded] [singleDevice]>>> info.propIp: " + info.propIp + ", localIp: " + SLConstants.LOCAL_IP + " , devcieName: " + name);
					// Called for every standalone report, whatever the propIp check gives. It
					// takes the parsed name and mac with the callback's uuid and ip.
					SLUpnp.OnSpeakerAdded(info.name, uuid, ip, info.mac, 0);
					if (info.propIp != null && !info.propIp.equals(SLConstants.LOCAL_IP)) {
						SLLog.d(TAG, " @@ >> onVariablesChanged to UI !!! ");
						// Unlike the zone branch, which passes the whole XML, this passes propPar
						// as the last argument.
						mIntrVarChange.onVariablesChanged(false, name, uuid,
								null, null, info.propPar);
					} else {
						SLLog.d(TAG, " @@ >> Not to UI !!! ");
					}
				}
			}
		}
	}
	
	// Converts a hex string to its binary representation, 4 bits per digit.
	private String StrToBinstr(String str) {  
		  char[] strChar=str.toCharArray();  
		  String result="";  
		  for(int i=0;i<strChar.length;i++){  
		              // Each character is read as one hex digit and left-padded to four bits. For
		              // example, "a3" gives "1010" for a (10) and "0011" for 3, so "10100011". A
		              // non-hex character throws NumberFormatException.
		              String temp = Integer.toBinaryString(Integer.parseInt(String.valueOf(strChar[i]),16));
		              int len = temp.length();
		              for(int j=0;j<4-len;j++){	   
		            	  	temp = "0"+temp;
		              }
		              result+=temp;
		   }  
		        return result;  
		    }
	

	public void setOnIntrVariablesChanged(IntrMRStateVariablesChanged intr) {
		// Only one listener is held: a later call replaces it, and null turns off everything after
		// parsing in onZoneAdded.
		this.mIntrVarChange = intr;
	}
	/**
	 * Listener for smart device item of display.
	 */
	public interface IntrSmartDeviceListener {
		/**
		 * Add new smart device.
		 * 
		 * @param smartDevice
		 */
		public void onSmartDeviceAdded(MediaDevice smartDevice);

		/**
		 * Remove smart device.
		 * 
		 * @param smartDevice
		 */
		public void onSmartDeviceRemoved(MediaDevice smartDevice);

		/**
		 * Set smart device volume.
		 * 
		 * @param uuid
		 * @param volume
		 */
		public void setSmartDeviceVolume(String uuid, int volume);

		/**
		 * Set smart device zone status.
		 * 
		 * @param uuid
		 * @param macAddress
		 * @param zoneStatus
		 */
		public void setSmartDeviceZoneStatus(String uuid, String macAddress,
				int zoneStatus);
	}

	/**
	 * Listener for media server item of display.
	 */
	public interface IntrMediaServerListener {
		/**
		 * Add new media server.
		 * 
		 * @param mediaServer
		 */
		public void onMediaServerAdded(MediaDevice mediaServer);

		/**
		 * Remove media server.
		 * 
		 * @param mediaServer
		 */
		public void onMediaServerRemoved(MediaDevice mediaServer);
	}

	@Override
	public void refreshIsRequired(int time) {
		
	}
	public void OnGetPositionInfoResponse(String deviceName, int trackDuration , int relTime){
	}

	public String getServerName() {
		return mServerName;
	}

	public String getServerId() {
		// This is the same uuid that every media-server start, stop and running check is keyed on.
		return mServerUuid;
	}
	
	/**
	 * Create a zone.
	 *
	 * @param deviceId The device id
	 * @param macAddress The device MAC address
	 * @param zoneName The zone name
	 * @return the result code of the UPnP call
	 */
	public int createZone(String deviceId, String macAddress, String zoneName) {
		return SLUpnp.CreateZone(deviceId, macAddress, zoneName);
	}
	
	/**
	 * Add a speaker to an existing zone
	 *
	 * @param deviceId The device id
	 * @param ssid The ssid
	 */
	public void addSmartDevicetoExistingZone(String deviceId, String ssid) {
		SLUpnp.AddSpeakerToZone(deviceId, ssid);
	}
	
	public boolean removeSmartDeviceFromZone(String uuid, String macAddress) {
		// Any result other than -1 counts as success.
		return  SLUpnp.RemoveSpeakerFromZone(uuid, macAddress) != -1;
	}
	
	/**
	 * Add a smart device to device list, or update the type of an existing one.
	 *
	 * @param uuid The smart device key
	 * @param device The smart device
	 */
	public void addSmartDevice(String uuid, MediaDevice device) {
		// A null or empty uuid is ignored. The first device seen for a uuid is stored, and later
		// ones never replace it; only their device type is copied onto the stored object, so
		// references held elsewhere stay current.
		if (!TextUtils.isEmpty(uuid)) {
			MediaDevice existDevice = mSmartDevicesMap.get(uuid);
			if (existDevice == null) {
				mSmartDevicesMap.put(uuid, device);
			} else {
				switch (device.getDeviceType()) {
				case 102:
					if (104 == existDevice.getDeviceType()) {

					}
					break;
				default:
					break;
				}
				existDevice.setDeviceType(device.getDeviceType());
			}
		}
	}
	
	public ArrayList<MediaDevice> getAllDevices() {
		// Returns a fresh list, so changing it does not touch the map. It holds whatever entries
		// were present while the keys were walked.
		ArrayList<MediaDevice> deviceList = new ArrayList<MediaDevice>();
		for (String smartDeviceMap : mSmartDevicesMap.keySet()) {
			MediaDevice slSpeaker = mSmartDevicesMap.get(smartDeviceMap);
			deviceList.add(slSpeaker);
		}
		return deviceList;
	}
	
	public void removeSmartDevice(String uuid) {
		mSmartDevicesMap.remove(uuid);
	}
	
	/**
	 * Move a speaker to a zone
	 *
	 * @param masterSpeakerId The master speaker id
	 * @param zoneId The zone id
	 * @param clieantMacId The speaker MAC address
	 * @return the result code of the UPnP call
	 */
	public  int moveDeviceFromOneZoneAnother(String masterSpeakerId, String zoneId, String clieantMacId) {
		return SLUpnp.MoveSpeakerToZone(masterSpeakerId, zoneId, clieantMacId);
	}
	
	/**
	 * Delete an existing zone
	 *
	 * @param deviceId The device id
	 * @return the result code of the UPnP call
	 */
	public int deleteZone(String deviceId) {
		return SLUpnp.DeleteZone(deviceId);
	}
	
	/**
	 * Change an existing zone's name
	 *
	 * @param deviceId The device id
	 * @param newZoneName The new zone name
	 * @return the result code of the UPnP call
	 */
	public int changeZoneNameFunc(String deviceId, String newZoneName) {
		SLLog.i("trace", "changeZoneNameFunc changeZoneNameFunc changeZoneNameFunc");
		return SLUpnp.ChangZoneNameFunc(deviceId, newZoneName);
	}

	public boolean  isUpNpServiceRunning() {
		// A live query to SLUpnp, unlike isMediaServerStarted, which returns the flag kept here.
		return  SLUpnp.isServiceRunning();
	}

	public boolean isMediaServerStarted() {
		return  isServerStarted;
	}
	
	// Does nothing; always returns 0.
	public  int setZoneVolume(String masterSpeakerId, boolean type, String macAddress, int vol) {
		return 0;
	}
}
