package com.galnetia.pulseflex.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.constants.SLConstants;
import com.galnetia.pulseflex.constants.SLSmartDeviceConstants;
import com.galnetia.pulseflex.constants.SLZoneConstants;
import com.galnetia.pulseflex.controller.SLSmartDeviceController;
import com.galnetia.pulseflex.controller.SLZoneController;
import com.galnetia.pulseflex.info.SLSceneInfo;
import com.galnetia.pulseflex.intr.IntrMRStateVariablesChanged;
import com.galnetia.pulseflex.models.SLCloudDevice;
import com.galnetia.pulseflex.models.SLCloudZone;
import com.galnetia.pulseflex.models.SLDevice;
import com.galnetia.pulseflex.models.SLScene;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.models.SLZone;
import com.galnetia.pulseflex.task.SLGetCloudDeviceListTask;
import com.galnetia.pulseflex.ui.activity.SLFirmwareUpdateActivity;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLTools;

import java.util.ArrayList;

/**
 * Singleton that joins the user's scenes, the devices bound in the cloud and the bulbs found on the
 * network. Every scene info becomes an SLScene, kept by id across reloads, whose SLDevice wraps the
 * matching cloud device and local bulb or zone. Bound bulbs found locally and listed in no scene
 * are the free devices. Scene lists change on the main thread, and the scene and free device
 * listeners are called there.
 */
public class SLDeviceManager implements IntrMRStateVariablesChanged,
		SLGetCloudDeviceListTask.GetCloudDeviceListListener {

	public static final String TAG = SLDeviceManager.class.getSimpleName();

	/**
	 * Firmware messages: 101 when a bulb's current firmware id is stored, 102 when its latest
	 * firmware id is stored, 103 when a row of the bar value list changed.
	 */
	private static final int MSG_CURRENT_FIRMWARE_ID = 101;
	private static final int MSG_LATEST_FIRMWARE_ID = 102;
	private static final int MSG_UPDATE_PROGRESS_BAR = 103;

	/**
	 * Milliseconds between two requests of the cloud device list.
	 */
	private static final long UPDATE_CLOUD_DEVICES_PERIOD = 10 * 1000;

	/**
	 * Scene backgrounds, picked by scene id.
	 */
	private static final int[] SCENE_BG_DRAWABLES = { R.drawable.guide_bg_1, R.drawable.guide_bg_2,
			R.drawable.guide_bg_3, R.drawable.guide_bg_4 };

	/**
	 * Devices that firmware upgrade-all started, and devices whose upgrade ended. The screen
	 * releases its upgrade-all button when both are equal.
	 */
	public static int mUpdateStartedCount = 0;
	public static int mUpdateFinishedCount = 0;

	private static SLDeviceManager INSTANCE;

	/**
	 * The lists are replaced, never changed in place, so a list handed out stays as it was.
	 */
	private ArrayList<SLSceneInfo> mScenesInfo = new ArrayList<SLSceneInfo>();
	private ArrayList<SLScene> mScenes = new ArrayList<SLScene>();
	private ArrayList<SLCloudDevice> mCloudDevices = new ArrayList<SLCloudDevice>();
	private ArrayList<SLDevice> mFreeDevices = new ArrayList<SLDevice>();

	private ArrayList<OnScenesChangeListener> mOnScenesChangeListeners = new ArrayList<OnScenesChangeListener>();
	private ArrayList<OnFreeDeviceListener> mOnFreeDeviceListeners = new ArrayList<OnFreeDeviceListener>();

	private ArrayList<SLFirmwareUpdateActivity.ProgressBarValue> mBarValueList = new ArrayList<SLFirmwareUpdateActivity.ProgressBarValue>();
	private UpdateFirmwareProgress mUpdateFirmwareProgress;

	private boolean mIsUpdateCloudDeviceStop = true;

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CURRENT_FIRMWARE_ID:
				SLLog.d(TAG, "Current firmware id of a bulb is stored.");
				break;
			case MSG_LATEST_FIRMWARE_ID:
				SLLog.d(TAG, "Latest firmware id of a bulb is stored.");
				break;
			case MSG_UPDATE_PROGRESS_BAR:
				if (mUpdateFirmwareProgress != null) {
					mUpdateFirmwareProgress.updateProgressBar();
				}
				break;
			default:
				break;
			}
		}
	};

	private Runnable mUpdateCloudDevicesRunnable = new Runnable() {
		@Override
		public void run() {
			SLGetCloudDeviceListTask task = new SLGetCloudDeviceListTask();
			task.setListener(SLDeviceManager.this);
			task.executeLongTask();
		}
	};

	private Runnable mRebuildRunnable = new Runnable() {
		@Override
		public void run() {
			buildDevices();
			notifySceneInfoUpdate();
			notifyFreeDevice();
		}
	};

	/**
	 * Bulbs and zones that appear or go on the network. Some of these broadcasts are sent
	 * synchronously from a UPnP thread, so the rebuild is posted to the main thread, once for a
	 * burst of them.
	 */
	private BroadcastReceiver mLocalDevicesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SLLog.d(TAG, "Local devices changed, action = " + intent.getAction());
			mHandler.removeCallbacks(mRebuildRunnable);
			mHandler.post(mRebuildRunnable);
		}
	};

	private SLDeviceManager() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(SLSmartDeviceConstants.SMARTDEVICE_ADDED);
		filter.addAction(SLSmartDeviceConstants.SMARTDEVICE_REMOVED);
		filter.addAction(SLSmartDeviceConstants.ALL_SMARTDEVICE_REMOVED);
		filter.addAction(SLZoneConstants.ZONE_ADDED);
		filter.addAction(SLZoneConstants.ZONE_REMOVED);
		filter.addAction(SLZoneConstants.CLIENT_SPEAKER_UPDATED);
		filter.addAction(SLZoneConstants.CLIENT_SPEAKER_REMOVED);
		filter.addAction(SLConstants.ALL_DEVICE_REMOVED);
		LocalBroadcastManager.getInstance(SLPulseFlexApp.getInstance()).registerReceiver(
				mLocalDevicesReceiver, filter);
		// The bulbs' state reported through UPnP reaches the scenes' devices from here.
		SLUpnpManager.getInstance().setOnIntrVariablesChanged(this);
	}

	public synchronized static SLDeviceManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SLDeviceManager();
		}
		return INSTANCE;
	}

	/**
	 * Drops everything of the user who logs out. The next getInstance starts empty.
	 */
	public void destroy() {
		mIsUpdateCloudDeviceStop = true;
		mHandler.removeCallbacksAndMessages(null);
		LocalBroadcastManager.getInstance(SLPulseFlexApp.getInstance()).unregisterReceiver(
				mLocalDevicesReceiver);
		SLUpnpManager.getInstance().setOnIntrVariablesChanged(null);
		mUpdateStartedCount = 0;
		mUpdateFinishedCount = 0;
		INSTANCE = null;
	}

	// ====================================== scenes ======================================

	/**
	 * Stores a copy of the list and rebuilds every scene from it. A scene whose id was known keeps
	 * its SLScene object. Listeners hear of each scene removed (0) and added (1), and every scene's
	 * info update listeners are called.
	 */
	public void setScenesInfo(ArrayList<SLSceneInfo> scenesInfo) {
		ArrayList<SLSceneInfo> infos = new ArrayList<SLSceneInfo>();
		if (scenesInfo != null) {
			infos.addAll(scenesInfo);
		}
		ArrayList<SLScene> oldScenes = mScenes;
		ArrayList<SLScene> scenes = new ArrayList<SLScene>();
		for (SLSceneInfo info : infos) {
			SLScene scene = findScene(oldScenes, info.getId());
			if (scene == null) {
				scene = new SLScene();
				scene.setId(info.getId());
				scene.setSceneBgDrawable(getSceneBgDrawable(info.getId()));
			}
			scene.setName(info.getName());
			scene.setMacs(SLTools.parseMacList(info.getMacList()));
			scenes.add(scene);
		}
		mScenesInfo = infos;
		mScenes = scenes;
		buildDevices();

		for (SLScene scene : oldScenes) {
			if (!scenes.contains(scene)) {
				notifyScenesChange(scene, 0);
			}
		}
		for (SLScene scene : scenes) {
			if (!oldScenes.contains(scene)) {
				notifyScenesChange(scene, 1);
			}
		}
		notifySceneInfoUpdate();
		notifyFreeDevice();
	}

	public ArrayList<SLSceneInfo> getScenesInfo() {
		return mScenesInfo;
	}

	public ArrayList<SLScene> getScenes() {
		return mScenes;
	}

	/**
	 * Returns null when no scene has this id.
	 */
	public SLScene getScene(long id) {
		return findScene(mScenes, id);
	}

	/**
	 * Called once the cloud deleted the scene. Its bulbs become free devices.
	 */
	public void removeScene(SLScene scene) {
		ArrayList<SLScene> scenes = new ArrayList<SLScene>(mScenes);
		scenes.remove(scene);
		ArrayList<SLSceneInfo> infos = new ArrayList<SLSceneInfo>();
		for (SLSceneInfo info : mScenesInfo) {
			if (info.getId() != scene.getId()) {
				infos.add(info);
			}
		}
		mScenes = scenes;
		mScenesInfo = infos;
		mFreeDevices = buildFreeDevices(SLSmartDeviceController.getInstance().getSmartDevices(),
				SLZoneController.getInstance().getZoneList());
		notifyScenesChange(scene, 0);
		notifyFreeDevice();
	}

	/**
	 * True when a scene has exactly this name.
	 */
	public boolean isExistingScene(String sceneName) {
		for (SLScene scene : mScenes) {
			if (TextUtils.equals(sceneName, scene.getName())) {
				return true;
			}
		}
		return false;
	}

	private SLScene findScene(ArrayList<SLScene> scenes, long id) {
		for (SLScene scene : scenes) {
			if (scene.getId() == id) {
				return scene;
			}
		}
		return null;
	}

	private BitmapDrawable getSceneBgDrawable(long sceneId) {
		int resId = SCENE_BG_DRAWABLES[(int) (sceneId % SCENE_BG_DRAWABLES.length)];
		return new BitmapDrawable(SLPulseFlexApp.getInstance().getResources(),
				SLTools.getCompressImage(resId));
	}

	// ====================================== devices ======================================

	/**
	 * Stores a copy; null stands for no device. The scenes are rebuilt by the next setScenesInfo.
	 */
	public void setCloudDevices(ArrayList<SLCloudDevice> cloudDevices) {
		ArrayList<SLCloudDevice> devices = new ArrayList<SLCloudDevice>();
		if (cloudDevices != null) {
			devices.addAll(cloudDevices);
		}
		mCloudDevices = devices;
	}

	/**
	 * Lights (SLCloudDevice) and groups (SLCloudZone) bound to the user.
	 */
	public ArrayList<SLCloudDevice> getCloudDevices() {
		return mCloudDevices;
	}

	public ArrayList<SLDevice> getFreeDevices() {
		return mFreeDevices;
	}

	/**
	 * Stores a fresh cloud device list and tells the free device listeners.
	 */
	public void updateFreeDeviceList(ArrayList<SLCloudDevice> cloudDevices) {
		setCloudDevices(cloudDevices);
		mFreeDevices = buildFreeDevices(SLSmartDeviceController.getInstance().getSmartDevices(),
				SLZoneController.getInstance().getZoneList());
		notifyFreeDevice();
	}

	/**
	 * Gives every scene its device and rebuilds the free devices from the local bulbs and zones of
	 * this moment.
	 */
	private void buildDevices() {
		ArrayList<SLSmartDevice> smartDevices = SLSmartDeviceController.getInstance().getSmartDevices();
		ArrayList<SLZone> zones = SLZoneController.getInstance().getZoneList();
		for (SLScene scene : mScenes) {
			buildSceneDevice(scene, smartDevices, zones);
		}
		mFreeDevices = buildFreeDevices(smartDevices, zones);
	}

	/**
	 * A scene without macs is empty and has no device. A scene with one mac is a single bulb: the
	 * bound light with that uuid and the local bulb, outside any zone, with that MAC. A scene with
	 * several macs is a zone: the local zone holding one of them, and the bound group holding one
	 * of them, or else the bound light of the local zone's master. The device stays null when
	 * neither part is found.
	 */
	private void buildSceneDevice(SLScene scene, ArrayList<SLSmartDevice> smartDevices, ArrayList<SLZone> zones) {
		String[] macs = scene.getMacs();
		scene.setEmptyScene(macs == null);
		SLCloudDevice cloudDevice = null;
		SLSmartDevice localDevice = null;
		SLDevice device = null;
		if (macs != null && macs.length == 1) {
			cloudDevice = findCloudDevice(macs[0]);
			localDevice = findSmartDevice(smartDevices, zones, macs[0]);
			if (cloudDevice != null || localDevice != null) {
				device = new SLDevice(cloudDevice, localDevice);
			}
		} else if (macs != null) {
			SLCloudZone cloudZone = findCloudZone(macs);
			SLZone zone = findZone(zones, macs);
			cloudDevice = cloudZone;
			if (cloudDevice == null && zone != null) {
				cloudDevice = findCloudDevice(zone.getMasterSmartDevice().getMacAddress());
			}
			localDevice = zone;
			if (cloudZone != null || zone != null) {
				device = new SLDevice(cloudDevice, zone);
				device.setZoneDevices(buildZoneDevices(scene.getId(), cloudZone, zone));
			}
		}
		if (device != null) {
			device.setSceneId(scene.getId());
		}
		scene.setCloudDeviceInfo(cloudDevice);
		scene.setSmartDeviceInfo(localDevice);
		scene.setDevice(device);
	}

	/**
	 * One device per zone member: the local master and clients when the zone is found locally,
	 * otherwise the members the bound group lists.
	 */
	private ArrayList<SLDevice> buildZoneDevices(long sceneId, SLCloudZone cloudZone, SLZone zone) {
		ArrayList<SLDevice> zoneDevices = new ArrayList<SLDevice>();
		if (zone != null) {
			ArrayList<SLSmartDevice> members = new ArrayList<SLSmartDevice>();
			members.add(zone.getMasterSmartDevice());
			members.addAll(zone.getClientSmartDevices());
			for (SLSmartDevice member : members) {
				String mac = member.getMacAddress();
				SLCloudDevice cloudMember = findCloudDevice(mac);
				if (cloudMember == null && cloudZone != null) {
					cloudMember = findCloudMember(cloudZone, mac);
				}
				SLDevice device = new SLDevice(cloudMember, member, true,
						member == zone.getMasterSmartDevice());
				device.setZone(zone);
				device.setSceneId(sceneId);
				zoneDevices.add(device);
			}
		} else {
			// The group device comes first in the group's list; members listed twice or without a
			// uuid are left out.
			ArrayList<String> uuids = new ArrayList<String>();
			for (SLCloudDevice cloudMember : cloudZone.getZoneDevices()) {
				String uuid = cloudMember.getUuid();
				if (!TextUtils.isEmpty(uuid) && !uuids.contains(uuid.toUpperCase())) {
					uuids.add(uuid.toUpperCase());
					SLDevice device = new SLDevice(cloudMember, null, true,
							uuid.equalsIgnoreCase(cloudZone.getUuid()));
					device.setSceneId(sceneId);
					zoneDevices.add(device);
				}
			}
		}
		return zoneDevices;
	}

	/**
	 * Local zones and bulbs outside any zone whose MACs are in no scene and that are bound to the
	 * user.
	 */
	private ArrayList<SLDevice> buildFreeDevices(ArrayList<SLSmartDevice> smartDevices, ArrayList<SLZone> zones) {
		ArrayList<SLDevice> freeDevices = new ArrayList<SLDevice>();
		for (SLZone zone : zones) {
			String masterMac = zone.getMasterSmartDevice().getMacAddress();
			boolean isInScene = isInScene(masterMac);
			for (SLSmartDevice client : zone.getClientSmartDevices()) {
				isInScene = isInScene || isInScene(client.getMacAddress());
			}
			if (!isInScene) {
				SLCloudDevice cloudDevice = findCloudZone(new String[] { masterMac });
				if (cloudDevice == null) {
					cloudDevice = findCloudDevice(masterMac);
				}
				if (cloudDevice != null) {
					freeDevices.add(new SLDevice(cloudDevice, zone));
				}
			}
		}
		for (SLSmartDevice smartDevice : smartDevices) {
			String mac = smartDevice.getMacAddress();
			if (!isInZone(zones, mac) && !isInScene(mac)) {
				SLCloudDevice cloudDevice = findCloudDevice(mac);
				if (cloudDevice != null) {
					freeDevices.add(new SLDevice(cloudDevice, smartDevice));
				}
			}
		}
		return freeDevices;
	}

	private boolean isInScene(String mac) {
		for (SLScene scene : mScenes) {
			if (scene.getMacs() != null) {
				for (String sceneMac : scene.getMacs()) {
					if (isSameMac(sceneMac, mac)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean isInZone(ArrayList<SLZone> zones, String mac) {
		for (SLZone zone : zones) {
			if (isZoneMember(zone, mac)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the zone's master or a client has this MAC.
	 */
	private boolean isZoneMember(SLZone zone, String mac) {
		if (isSameMac(zone.getMasterSmartDevice().getMacAddress(), mac)) {
			return true;
		}
		for (SLSmartDevice client : zone.getClientSmartDevices()) {
			if (isSameMac(client.getMacAddress(), mac)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The bound light (not group) whose uuid is this MAC.
	 */
	private SLCloudDevice findCloudDevice(String mac) {
		for (SLCloudDevice cloudDevice : mCloudDevices) {
			if (!(cloudDevice instanceof SLCloudZone) && isSameMac(cloudDevice.getUuid(), mac)) {
				return cloudDevice;
			}
		}
		return null;
	}

	/**
	 * The bound group whose own uuid or a member's uuid is one of the macs.
	 */
	private SLCloudZone findCloudZone(String[] macs) {
		for (SLCloudDevice cloudDevice : mCloudDevices) {
			if (cloudDevice instanceof SLCloudZone) {
				SLCloudZone cloudZone = (SLCloudZone) cloudDevice;
				for (String mac : macs) {
					if (isSameMac(cloudZone.getUuid(), mac) || findCloudMember(cloudZone, mac) != null) {
						return cloudZone;
					}
				}
			}
		}
		return null;
	}

	private SLCloudDevice findCloudMember(SLCloudZone cloudZone, String mac) {
		for (SLCloudDevice member : cloudZone.getZoneDevices()) {
			if (isSameMac(member.getUuid(), mac)) {
				return member;
			}
		}
		return null;
	}

	/**
	 * The local bulb with this MAC, unless it belongs to a zone.
	 */
	private SLSmartDevice findSmartDevice(ArrayList<SLSmartDevice> smartDevices, ArrayList<SLZone> zones, String mac) {
		if (isInZone(zones, mac)) {
			return null;
		}
		for (SLSmartDevice smartDevice : smartDevices) {
			if (isSameMac(smartDevice.getMacAddress(), mac)) {
				return smartDevice;
			}
		}
		return null;
	}

	/**
	 * The local zone whose master or a client has one of the macs.
	 */
	private SLZone findZone(ArrayList<SLZone> zones, String[] macs) {
		for (SLZone zone : zones) {
			for (String mac : macs) {
				if (isZoneMember(zone, mac)) {
					return zone;
				}
			}
		}
		return null;
	}

	/**
	 * MACs and cloud uuids are compared ignoring case.
	 */
	private boolean isSameMac(String mac1, String mac2) {
		return mac1 != null && mac1.equalsIgnoreCase(mac2);
	}

	// ====================================== cloud device polling ======================================

	/**
	 * Requests the cloud device list every UPDATE_CLOUD_DEVICES_PERIOD ms until stopped; each
	 * answer rebuilds the scenes.
	 */
	public void updateCloudDevicesStart() {
		mIsUpdateCloudDeviceStop = false;
		mHandler.removeCallbacks(mUpdateCloudDevicesRunnable);
		mHandler.postDelayed(mUpdateCloudDevicesRunnable, UPDATE_CLOUD_DEVICES_PERIOD);
	}

	/**
	 * An answer that arrives after the stop is dropped.
	 */
	public void updateCloudDevicesStop() {
		mIsUpdateCloudDeviceStop = true;
		mHandler.removeCallbacks(mUpdateCloudDevicesRunnable);
	}

	public boolean isUpdateCloudDeviceStop() {
		return mIsUpdateCloudDeviceStop;
	}

	@Override
	public void onGetCloudDeviceFinish(boolean result, int backCode, ArrayList<SLCloudDevice> cloudDevices) {
		if (mIsUpdateCloudDeviceStop) {
			return;
		}
		if (result) {
			setCloudDevices(cloudDevices);
			setScenesInfo(mScenesInfo);
		} else {
			SLLog.e(TAG, "Update cloud devices failed, backCode = " + backCode);
		}
		mHandler.removeCallbacks(mUpdateCloudDevicesRunnable);
		mHandler.postDelayed(mUpdateCloudDevicesRunnable, UPDATE_CLOUD_DEVICES_PERIOD);
	}

	// ====================================== state from UPnP ======================================

	/**
	 * Called from SLUpnpManager on a UPnP thread when a bulb or zone reports its state: isOk is
	 * true for a zone, key is the name, newValue the uuid, and playingCtts the zone XML or the
	 * bulb's propPar.
	 */
	@Override
	public void onVariablesChanged(final Boolean isOk, String key, final String newValue, String lastKey,
			String lastNewValue, final String playingCtts) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isOk) {
					updateZoneState(newValue, playingCtts);
				} else {
					SLSmartDevice device = SLSmartDeviceController.getInstance().getSmartDevice(newValue);
					if (device != null && playingCtts != null) {
						applyPropPar(device, playingCtts);
					}
				}
				notifySceneInfoUpdate();
			}
		});
	}

	/**
	 * The master's propPar of the report gives the zone's state. The clients' state came with the
	 * same report through SLZoneManager.
	 */
	private void updateZoneState(String masterUuid, String zoneInfo) {
		for (SLZone zone : SLZoneController.getInstance().getZoneList()) {
			SLSmartDevice master = zone.getMasterSmartDevice();
			if (TextUtils.equals(masterUuid, master.getUuid())) {
				SLZone report = new SLZone();
				try {
					report.parseZoneInfo(zoneInfo);
				} catch (Exception e) {
					SLLog.e(TAG, "Zone report not parsed: " + e);
					return;
				}
				if (report.getPropPar() != null) {
					applyPropPar(master, report.getPropPar());
					zone.setOnOff(master.getOnOff());
					zone.setZoneBrightness(master.getBrightness());
					zone.setChannel(master.getChannel());
					zone.setEQValue(master.getEQValue());
				}
				return;
			}
		}
	}

	/**
	 * propPar is a decimal number read as 8 hex digits, bytes 0 to 3. Byte 1 holds on/off in its
	 * top bit and the brightness in its low 7 bits. Byte 3 holds the channel in its low 2 bits
	 * ("00" left, "01" right, "10" both) and the EQ ("000" to "101") in the 3 bits above. For
	 * example 00 E4 00 06 (14942214) is on, brightness 100, EQ "001", channel "10".
	 */
	private void applyPropPar(SLSmartDevice device, String propPar) {
		long value = Long.parseLong(propPar);
		int lights = (int) ((value >> 16) & 0xFF);
		int sound = (int) (value & 0xFF);
		device.setOnOff(lights >> 7);
		device.setBrightness(lights & 0x7F);
		device.setChannel(toBinaryString(sound & 0x03, 2));
		device.setEQValue(toBinaryString((sound >> 2) & 0x07, 3));
	}

	private String toBinaryString(int value, int length) {
		String str = Integer.toBinaryString(value);
		while (str.length() < length) {
			str = "0" + str;
		}
		return str;
	}

	// ====================================== listeners ======================================

	/**
	 * onScenesChange(scene, type): type 0 means the scene was removed, any other value that it was
	 * added.
	 */
	public interface OnScenesChangeListener {
		void onScenesChange(SLScene scene, int type);
	}

	/**
	 * Called whenever the free devices may have changed.
	 */
	public interface OnFreeDeviceListener {
		void onFreeDeviceListener();
	}

	/**
	 * Adds the listener once; several screens listen at the same time.
	 */
	public void setOnScenesChangeListener(OnScenesChangeListener listener) {
		if (!mOnScenesChangeListeners.contains(listener)) {
			mOnScenesChangeListeners.add(listener);
		}
	}

	public void removeOnScenesChangeListener(OnScenesChangeListener listener) {
		mOnScenesChangeListeners.remove(listener);
	}

	public void addOnFreeDeviceListener(OnFreeDeviceListener listener) {
		if (!mOnFreeDeviceListeners.contains(listener)) {
			mOnFreeDeviceListeners.add(listener);
		}
	}

	public void removeOnFreeDeviceListener(OnFreeDeviceListener listener) {
		mOnFreeDeviceListeners.remove(listener);
	}

	/**
	 * Iterates a copy, so a listener may remove itself.
	 */
	private void notifyScenesChange(SLScene scene, int type) {
		for (OnScenesChangeListener listener : new ArrayList<OnScenesChangeListener>(mOnScenesChangeListeners)) {
			listener.onScenesChange(scene, type);
		}
	}

	private void notifyFreeDevice() {
		for (OnFreeDeviceListener listener : new ArrayList<OnFreeDeviceListener>(mOnFreeDeviceListeners)) {
			listener.onFreeDeviceListener();
		}
	}

	private void notifySceneInfoUpdate() {
		for (SLScene scene : mScenes) {
			scene.updateSceneInfoFinish();
		}
	}

	// ====================================== firmware ======================================

	/**
	 * The firmware screen refreshes its rows through this on message 103.
	 */
	public interface UpdateFirmwareProgress {
		void updateProgressBar();
	}

	public void setUpdateFirmwareProgress(UpdateFirmwareProgress updateFirmwareProgress) {
		mUpdateFirmwareProgress = updateFirmwareProgress;
	}

	/**
	 * Handler of the main looper, for the firmware messages and the upgrade polls.
	 */
	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * One row state per bulb of the firmware screen, kept while the screen is closed.
	 */
	public ArrayList<SLFirmwareUpdateActivity.ProgressBarValue> getBarValueList() {
		return mBarValueList;
	}
}
