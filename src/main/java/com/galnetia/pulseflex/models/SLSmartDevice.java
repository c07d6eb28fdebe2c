/*
 * Models one networked audio and light device on top of MediaDevice and holds its playback,
 * browse, zone, firmware, sound and light state. Status frames arrive as SLSmartDeviceStatus
 * objects, either through the TCP tunnel callback or through setSmartDeviceXml. Both paths run
 * parseXml, which passes the frame to parsers that update the current track, the browse list, the
 * media sources, the screen id and the busy flag, then notifies each registered
 * IntrDataChangeNotifier with one code per changed area. Outgoing control goes through send*
 * helpers that build int command arrays and post them on the same tunnel, so startTcpTunneling
 * must run before any command is sent. Commands routed through sendCommands are refused while the
 * device reports busy; two methods skip that check. A separate SLLightController connection is
 * kept by startLightTcp and stopLightTCP.
 */
package com.galnetia.pulseflex.models;

import android.text.TextUtils;

import com.microchip.ja.android.platinum.MediaDevice;
import com.microchip.ja.android.platinum.lib.media.SLDmsBrowsedItem;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.constants.SLSmartDeviceConstants;
import com.galnetia.pulseflex.intr.IntrDataChangeNotifier;
import com.galnetia.pulseflex.manager.SLLightController;
import com.galnetia.pulseflex.manager.SLSmartDeviceKeepBrightnessSWManager;
import com.galnetia.pulseflex.manager.SLTcpTunnelManager;
import com.galnetia.pulseflex.manager.SLUpnpManager;
import com.galnetia.pulseflex.utils.SLCommonUtility;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

public class SLSmartDevice extends MediaDevice {
	/**
	 * Cloud binding status codes; this class only stores one of them through
	 * setDeviceBoundCloudStatus, and the field defaults to 0, which reads as CONNECTED.
	 */
	public static final int DEVICE_BOUND_CLOUD_STATUS_CONNECTED = 0;
	public static final int DEVICE_BOUND_CLOUD_STATUS_LOSE_USERID = 1;
	public static final int DEVICE_BOUND_CLOUD_STATUS_LOSE_COMMUNICATION = 2;
	public static final int DEVICE_BOUND_CLOUD_STATUS_ILLEGAL_USERID = 3;
	public static final int DEVICE_BOUND_CLOUD_STATUS_LOGIN_FAILURE = 4;
	public static final int DEVICE_BOUND_CLOUD_STATUS_LOGIN_SUCCESS = 5;
	public static final int DEVICE_BOUND_CLOUD_STATUS_CONNECTING = 6;
	public static final int LED_BRIGHTNESS_TIME = 1;
	public static final int LED_BRIGHTNESS_INVALID = 0;
	public static final int LED_BRIGHTNESS_MIN = 0;
	public static final int LED_BRIGHTNESS_MAX = 100;
	/**
	 * Default for parserDataType until setParseDataType is called.
	 */
	public static final int HOME_SCREEN_DATA = 100;

	/**
	 * Values for onOff: ON is 0 and OFF is 1, the reverse of a boolean-style encoding, and onOff
	 * starts at -1 so an unset state matches neither.
	 */
	public static final int ON = 0;
	public static final int OFF = 1;

	private boolean lastTimeZero=false;
	private String mCurrentDmsId;
	/**
	 * Returned by reference from getBrowseIdStack, so callers push and pop on this same stack.
	 */
	private Stack<String> mBrowseIdStack = new Stack<String>();
	private boolean isBrowseDeezerSource;
	/**
	 * One instance kept for the object's whole life and changed in place by setCurrentMediaInfo,
	 * so a reference taken earlier from getCurrentMediaInfo sees later values.
	 */
	private MediaInfo mCurrentMediaInfo = new MediaInfo();
	private MediaPlayState mCurrentMediaPlayState = MediaPlayState.STOP;
	private ArrayList<SLDmsBrowsedItem> mCurrentMediaPlayList = new ArrayList<SLDmsBrowsedItem>();
	/**
	 * Public, and filled field by field in setCurrentMediaPlayItem, so the object itself is never
	 * replaced.
	 */
	public SLDmsBrowsedItem mCurrentMediaPlayItem = new SLDmsBrowsedItem();
	private MediaPlayMode mCurrentMeidaPlayMode = MediaPlayMode.SEQUENTIAL;
	public static final String TAG = SLSmartDevice.class.getSimpleName();
	private int mDeviceBoundCloudStatus;
	/**
	 * Highest line id among the files added by addFile since the screen id last changed;
	 * setScreenId resets it to 0 when a different screen arrives.
	 */
	private int mMaxMusicItemId = 0;
	private int hvolume;
	private String TempName;
	/**
	 * Holds DEVICE_ORIGINAL_STATE_SINGLE or DEVICE_ORIGINAL_STATE_ZONE once set; the default 0 is
	 * neither.
	 */
	private int deviceOriginalState;
	public static final int DEVICE_ORIGINAL_STATE_SINGLE = 1;
	public static final int DEVICE_ORIGINAL_STATE_ZONE = 2;

	private SLZone originalZone;

	/**
	 * SmartDevice状态
	 */
	private SLSmartDeviceStatus mSmartDeviceStatus;

	private String mSmartDeviceName;

	private String mSmartDeviceBssid;

	public SLSmartDevice() {
	}

	/**
	 * Copies uuid, name, IP, MAC and type from the given device, then loads the keep-brightness
	 * setting for this new device, whose identity fields are already set by the super call.
	 */
	public SLSmartDevice(MediaDevice mediaDevice) {
		super(mediaDevice.getUuid(), mediaDevice.getName(),
				mediaDevice.getIpAddress(), mediaDevice.getMacAddress(),
				mediaDevice.getDeviceType());

		int deviceKeepBrightness = SLSmartDeviceKeepBrightnessSWManager
				.getInstance().getDeviceKeepBrightnessInfo(this);
		// Only the value 1 turns isSaveBrightness on; any other return value, including a missing
		// entry, leaves it off.
		if (1 == deviceKeepBrightness) {
			isSaveBrightness = true;
		} else {
			isSaveBrightness = false;
		}
	}

	public String getCurrentDmsId () {
		return mCurrentDmsId;
	}
	
	public void setCurrentDmsId (String dmsId) {
		mCurrentDmsId = dmsId;
	}
	
	public Stack<String> getBrowseIdStack () {
		return mBrowseIdStack;
	}
	
	public void setIsBrowseDeezerSource (boolean isBrowseDeezerSource) {
		this.isBrowseDeezerSource = isBrowseDeezerSource;
	}
	
	public boolean isBrowseDeezerSource () {
		return isBrowseDeezerSource;
	}
	
	public void setCurrentMediaInfo (String mediaName, String artist, String albumArtUrl, int parsedDuration) {
		mCurrentMediaInfo.mediaName = mediaName;
		mCurrentMediaInfo.artist = artist;
		mCurrentMediaInfo.albumUrl = albumArtUrl;
		mCurrentMediaInfo.parsedDuration = parsedDuration;
	}
	
	public MediaInfo getCurrentMediaInfo () {
		return mCurrentMediaInfo;
	}
	
	public void setCurrentMediaPlayState (MediaPlayState mediaPlayState) {
		mCurrentMediaPlayState = mediaPlayState;
	}
	
	public MediaPlayState getCurrentMediaPlayState () {
		return mCurrentMediaPlayState;
	}
	
	/**
	 * Copies the elements into the owned list instead of keeping the caller's list, so later
	 * changes to the argument do not reach this device.
	 */
	public void setCurrentMediaPlayList (ArrayList<SLDmsBrowsedItem> currentMediaPlayList) {
		mCurrentMediaPlayList.clear();
		mCurrentMediaPlayList.addAll(currentMediaPlayList);
	}
	
	public ArrayList<SLDmsBrowsedItem> getCurrentMediaPlayList () {
		return mCurrentMediaPlayList;
	}
	
	/**
	 * Copies each field into the existing mCurrentMediaPlayItem, so references handed out by
	 * getCurrentMediaPlayItem stay valid and show the new item.
	 */
	public void setCurrentMediaPlayItem (SLDmsBrowsedItem currentMediaPlayItem) {
		mCurrentMediaPlayItem.setArtist(currentMediaPlayItem.getArtist());
		mCurrentMediaPlayItem.setDmsUuid(currentMediaPlayItem.getDmsUuid());
		mCurrentMediaPlayItem.setId(currentMediaPlayItem.getId());
		mCurrentMediaPlayItem.setMetaData(currentMediaPlayItem.getMetaData());
		mCurrentMediaPlayItem.setName(currentMediaPlayItem.getName());
		mCurrentMediaPlayItem.setParentId(currentMediaPlayItem.getParentId());
		mCurrentMediaPlayItem.setType(currentMediaPlayItem.getType());
		mCurrentMediaPlayItem.setResUri(currentMediaPlayItem.getResUri());
	}
	
	public SLDmsBrowsedItem getCurrentMediaPlayItem () {
		return mCurrentMediaPlayItem;
	}
	
	public void setCurrentMeidaPlayMode (MediaPlayMode mediaPlayMode) {
		mCurrentMeidaPlayMode = mediaPlayMode;
	}
	
	public MediaPlayMode getCurrentMeidaPlayMode () {
		return mCurrentMeidaPlayMode;
	}
	public void setTempName (String Name) {
		this.TempName = Name;
	}
	
	public String getTempName () {
		return TempName;
	}
	
	public int getDeviceBoundCloudStatus() {
		return mDeviceBoundCloudStatus;
	}

	public void setDeviceBoundCloudStatus(int cloudStatus) {
		mDeviceBoundCloudStatus = cloudStatus;
	}
	
	public int getHvolume() {
		return hvolume;
	}
	public void setHvolume(int hvolume) {
		this.hvolume = hvolume;
	}
	public int getOriginalState () {
		return deviceOriginalState;
	}
	
	public void setOriginalState (int device_original_state) {
		this.deviceOriginalState = device_original_state;
	}
	
	public SLZone getOriginalZone () {
		return originalZone;
	}
	
	public void setOriginalZone (SLZone zone) {
		this.originalZone = zone;
	}
	
	public PlayMode getPlayMode() {
		return mPlayMode;
	}

	// repeat mode: 3 = none, 1 = single song, 2 = play list
	private void updatePlayMode() {
		// Maps the shuffle flag and mRepeat from the last status icons to a PlayMode: no shuffle
		// and 3 gives sequential, shuffle and 3 gives shuffle-all, no shuffle and 1 gives
		// repeat-song, no shuffle and 2 gives playlist repeat. Shuffle together with repeat 1 or 2
		// matches no branch and leaves mPlayMode as it was.
		if (!isShuffle() && getRepeatMode() == 3) {
			mPlayMode = PlayMode.SEQUENTIAL_PLAY;
		} else if (isShuffle() && getRepeatMode() == 3) {
			mPlayMode = PlayMode.SHUFFLE_ALL;
		} else if (!isShuffle() && getRepeatMode() == 1) {
			mPlayMode = PlayMode.REPEAT_SONG;
		} else if (!isShuffle() && getRepeatMode() == 2) {
			mPlayMode = PlayMode.PLAYLIST_REPEAT;
		}

		SLLog.d(TAG, "Current play mode is update to " + mPlayMode);
	}

	/**
	 * Steps the mode through the cycle sequential, shuffle-all, repeat-song, playlist repeat, then
	 * back to sequential, sending the device commands for each step. mPlayMode changes at once
	 * whether or not the commands were accepted, and the next status frame overwrites it through
	 * updatePlayMode.
	 */
	public void changePlayMode() {
		SLLog.d(TAG, "Current play mode is : " + mPlayMode);

		switch (mPlayMode) {
			case SEQUENTIAL_PLAY:
				handleShuffleClick();
				mPlayMode = PlayMode.SHUFFLE_ALL;
				break;
			case SHUFFLE_ALL:
				handleSingleCycleClick();
				mPlayMode = PlayMode.REPEAT_SONG;
				break;
			case REPEAT_SONG:
				handleListLoopClick();
				mPlayMode = PlayMode.PLAYLIST_REPEAT;
				break;
			case PLAYLIST_REPEAT:
				handleOrderPlayClick();
				mPlayMode = PlayMode.SEQUENTIAL_PLAY;
				break;
			default:
				break;
		}
		SLLog.d(TAG, "Play mode is changed to : " + mPlayMode);
	}

	private void handleShuffleClick() {
		sendShuffleCommand();
	}

	/**
	 * Leaving shuffle-all for repeat-song needs both commands, because updatePlayMode maps
	 * repeat-song only when shuffle is off and the repeat mode is 1.
	 */
	private void handleSingleCycleClick() {
		sendShuffleCommand();
		sendRepeatCommand ();
	}

	private void handleListLoopClick() {
		sendRepeatCommand();
	}

	private void handleOrderPlayClick() {
		sendRepeatCommand();
	}

	/**
	 * Numeric codes 1 to 4 for the four play modes, read through getPlayModeValue.
	 */
	public enum PlayMode {
		SEQUENTIAL_PLAY(1), SHUFFLE_ALL(2), REPEAT_SONG(3), PLAYLIST_REPEAT(4);

		private int mModeValue;

		PlayMode(int modeValue) {
			mModeValue = modeValue;
		}

		public int getPlayModeValue() {
			return mModeValue;
		}
	}
	
	public static enum MediaPlayMode {
		REPEAT_ONE,
		REPEAT_ALL,
		SEQUENTIAL,
		SHUFFLE_ALL,
	}
	
	public static enum MediaPlayState {
		PLAYING,
		PAULSE,
		STOP,
		TRANSITIONING,
		NO_MEDIA_PRESENT,
	}
	
	/**
	 * Inner class, so each instance is tied to the SLSmartDevice that created it.
	 */
	public class MediaInfo {
		public String mediaName;
		public String artist;
		public String albumUrl;
		public int parsedDuration;
	}

	/**
	 * Starts as PLAYLIST_REPEAT and keeps that value until a status frame carries shuffle or
	 * repeat icons.
	 */
	private PlayMode mPlayMode = PlayMode.PLAYLIST_REPEAT;

	/**
	 * Listeners told by parseXml which areas changed; addMediaInfoChangeNotifier skips a notifier
	 * that is already in the list.
	 */
	private ArrayList<IntrDataChangeNotifier> mMediaInfoChangeNotifierList = new ArrayList<IntrDataChangeNotifier>();

	public void addMediaInfoChangeNotifier(IntrDataChangeNotifier notifier) {
		if (!(mMediaInfoChangeNotifierList.contains(notifier))) {
			mMediaInfoChangeNotifierList.add(notifier);
		}
	}

	public void removeMediaInfoChangeNotifier(IntrDataChangeNotifier notifier) {
		mMediaInfoChangeNotifierList.remove(notifier);
	}

	private String mPropIp;

	private String mCloudVersion;

	private boolean isNew;

	private String mCurrentVersion,mCurrentFirmwareID,mLatestFirmwareID;

	public String getPropIp() {
		return mPropIp;
	}

	public void setPropIp(String propIp) {
		mPropIp = propIp;
	}

	public String getCloudVersion() {
		return mCloudVersion;
	}

	public void setCloudVersion(String cloudVersion) {
		mCloudVersion = cloudVersion;
	}

	public boolean getIsNew() {
		return isNew;
	}

	public void setIsNew(boolean v) {
		isNew = v;
	}

	public String getCurrentVersion() {
		return mCurrentVersion;
	}

	public void setCurrentVersion(String currentVersion) {
		mCurrentVersion = currentVersion;
	}

	public String getCurrentFirmwareID() {
		return mCurrentFirmwareID;
	}

	public void setCurrentFirmwareID(String v) {
		mCurrentFirmwareID = v;
	}

	public String getLatestFirmwareID() {
		return mLatestFirmwareID;
	}

	public void setLatestFirmwareID(String v) {
		mLatestFirmwareID = v;
	}

	private String mPropPar;

	public String getPropPar() {
		return mPropPar;
	}

	public void setPropPar(String propPar) {
		mPropPar = propPar;
	}

	private boolean isPartOfZone;
	private boolean isZoneMaster;

	public boolean isPartOfZone() {
		return isPartOfZone;
	}

	public void setPartOfZone(boolean isPartOfZone) {
		this.isPartOfZone = isPartOfZone;
	}

	public boolean isZoneMaster() {
		return isZoneMaster;
	}

	public void setZoneMaster(boolean isZoneMaster) {
		this.isZoneMaster = isZoneMaster;
	}

	private int mType;

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}

	public ArrayList<SLBrowsedItem> getBrowsedItemList() {
		return mCurrentBrowsedItems.getBrowsedList();
	}

	private boolean isChecked;

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	private boolean gaplessState;

	public void setGaplessPlaybackState(boolean gaplessState) {
		this.gaplessState = gaplessState;
	}

	public boolean isGaplessPlaybackEnabled() {
		return gaplessState;
	}

	private int mMute = 0;

	public int getMute() {
		return mMute;
	}

	public void setMute(int mute) {
		this.mMute = mute;
	}

	private boolean mEqOnOff = true;

	public boolean isEqOnOff() {
		return mEqOnOff;
	}

	public void setEqOnOff(boolean eqOnOff) {
		this.mEqOnOff = eqOnOff;
	}

	private String mEQValue = "000";

	public String getEQValue() {
		return mEQValue;
	}

	public void setEQValue(String eQValue) {
		this.mEQValue = eQValue;
	}

	/**
	 * Light fields kept for subclasses; equals compares deviceId and hasSub as well.
	 */
	protected int deviceId, hasSub;
	protected int onOff = -1;

	private boolean isSaveBrightness;

	public boolean isSaveBrightness() {
		return isSaveBrightness;
	}

	public void setSaveBrightness(boolean v) {
		isSaveBrightness = v;
	}

	/**
	 * -1 marks a group brightness that has not been set, apart from the real range 0 to 100.
	 */
	protected int groupBrightness = -1;
	protected int brightness = 0;

	public int getOnOff() {
		return onOff;
	}

	public void setOnOff(int onOff) {
		this.onOff = onOff;
	}

	public int getBrightness() {
		return brightness;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	// Start tcpTunnel logic

	private SLTcpTunnelManager mTcpTunnel;

	/**
	 * Stops any earlier tunnel first, then builds a new one on the current IP and the fixed port.
	 * Each response is stored as mSmartDeviceStatus and parsed at once, so a received frame feeds
	 * the same parseXml path as setSmartDeviceXml. The error callback does nothing.
	 */
	private void initTcpTunnelThread() {

		stopTCPTunneling("initTcpTunnelThread");

		mTcpTunnel = new SLTcpTunnelManager(getIpAddress(),
				SLSmartDeviceConstants.PORT_NUMBER,
				new SLTcpTunnelManager.IntrTCPresListener() {

					@Override
					public void OnResponseReceived(SLSmartDeviceStatus result) {
						mSmartDeviceStatus = result;
						parseXml();
					}

					@Override
					public void OnErrorReceived(final int errorId,
							final String errorMsg) {

					}

				}, this);

		mTcpTunnel.start();

	}

	/**
	 * Starts the Tcp Tunnel
	 */
	public void startTcpTunneling() {
		// The first call creates and starts the tunnel; later calls reuse it and start it again
		// only when it is not running.
		if (mTcpTunnel != null) {
			if (!mTcpTunnel.isRunning()) {
				mTcpTunnel.start();
				SLLog.d(TAG, "tcp start");
			}
		} else {
			initTcpTunnelThread();
			SLLog.d(TAG, "tcp initstart");
		}
	}



	/**
	 * Stops the TCP tunneling
	 */
	public void stopTCPTunneling(String str) {
		// Does nothing before the first start; the reference is kept, so startTcpTunneling can
		// start the same tunnel again.
		if (mTcpTunnel != null) {
			mTcpTunnel.stop("stopTCPTunneling-"+str);
		}
	}

	/**
	 * Creates the zone
	 */
	public int createZone(String zoneName, String macAddressList) {
		SLLog.e(TAG, "zoneName = " + zoneName + "macAddressList = " + macAddressList);
		// Passes this device's uuid with the MAC list and the name, in the manager's parameter
		// order.
		return SLUpnpManager.getInstance().createZone(getUuid(),
				macAddressList, zoneName);
	}

	/**
	 * remove smart deivce from zone
	 */
	public boolean removeSmartDeviceFromZone(String smartDeviceUuid) {
		// Sends the given uuid together with this device's own MAC address.
		return SLUpnpManager.getInstance().removeSmartDeviceFromZone(
				smartDeviceUuid, getMacAddress());
	}

	private String mSmartDeviceMsg;

	public String getSmartDeviceMsg() {
		return mSmartDeviceMsg;
	}

	public void setSmartDeviceMsg(String errorMsg) {
		mSmartDeviceMsg = errorMsg;
	}

	private String mViewId;

	public String getViewId() {
		return mViewId;
	}

	public void setViewId(String viewId) {
		mViewId = viewId;
	}

	private String mTitle;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getSmartDeviceName() {
		return mSmartDeviceName;
	}

	public void setSmartDeviceName(String deviceName) {
		mSmartDeviceName = deviceName;
	}

	public String getSmartDeviceBssid() {
		return mSmartDeviceBssid;
	}

	public void setSmartDeviceBssid(String bssid) {
		mSmartDeviceBssid = bssid;
	}

	private int mZoneStatus;

	public int getZoneStatus() {
		return mZoneStatus;
	}

	public void setZoneStatus(int zoneStatus) {
		mZoneStatus = zoneStatus;
	}

	private boolean mIsBusy;

	public boolean isBusy() {
		return mIsBusy;
	}

	public void setBusy(boolean isBusy) {
		mIsBusy = isBusy;
	}

	private String mChannel = "00";

	public String getChannel() {
		return mChannel;
	}

	public void setChannel(String channel) {
		mChannel = channel;
	}

	private int mCurState = -1;
	public int getCurState() {
		return mCurState;
	}
	public void setCurState(int state) {
		mCurState = state;
	}
    private int mVolume;

    public int getVolume() {
        return mVolume;
    }

    public void setVolume(int volume) {
        mVolume = volume;
    }

	private String mScreenId;

	public String getScreenId() {
		return mScreenId;
	}

	public void setScreenId(String screenId) {
		// Any screen change resets mMaxMusicItemId, and a null mScreenId counts as a change. For
		// example, going from "89" to "100" resets it to 0, while the same id in another letter
		// case does not.
		if (!screenId.equalsIgnoreCase(mScreenId)) {
			mMaxMusicItemId = 0;
		}

		mScreenId = screenId;
	}

	public int getMaxMusicItemId() {
		SLLog.d(TAG, "Max id = " + mMaxMusicItemId);
		return mMaxMusicItemId;
	}

	private int mMediaItemId;

	public int getMediaItemId() {
		return mMediaItemId;
	}

	public void setMediaItemId(int mediaItemId) {
		this.mMediaItemId = mediaItemId;
	}

	private boolean isShuffle;

	public boolean isShuffle() {
		return isShuffle;
	}

	private int mRepeat;

	public int getRepeatMode() {
		return mRepeat;
	}

	private SLTrack mCurrentSLTrack = new SLTrack();

	public SLTrack getCurrentTrack() {
		SLLog.i("zc1016", "getCurrentTrack name = "+mCurrentSLTrack.getName());
		return mCurrentSLTrack;
	}

	private boolean mIsPlaying;

	public boolean isPlaying() {
		return mIsPlaying;
	}

	private boolean mIsPause;

	public boolean isPause() {
		return mIsPause;
	}

	private String mXmlData;

	public String getXmlData() {
		// The closing tag is added on each read and never stored, so later setXmlData calls keep
		// adding to the same open buffer.
		return mXmlData + "</start>";
	}

	public void setXmlData(String xmlData) {
		// A null or empty buffer is started with the opening tag. For example, setting "<a/>" and
		// then "<b/>" stores "<start><a/><b/>", and getXmlData returns "<start><a/><b/></start>".
		if (TextUtils.isEmpty(mXmlData)) {
			mXmlData = "<start>";
		}
		mXmlData += xmlData;
	}

	private int parserDataType = HOME_SCREEN_DATA;

	public void setParseDataType(int type) {
		parserDataType = type;
	}

	public int getParserDataType() {
		return parserDataType;
	}

	private boolean mIsHomeScreen;

	/**
	 * Only true sends the home command and returns whether it was posted; false just clears the
	 * flag, sends nothing and returns false.
	 */
	public boolean setHomeScreen(boolean isHomeScreen) {
		mIsHomeScreen = isHomeScreen;

		if (isHomeScreen) {
			return sendHomeScreenCommand();
		} else {
			return false;
		}

	}

	public boolean isHomeScreen() {
		return mIsHomeScreen;
	}

	public boolean isPlayingScreen() {
		// Treats screen id "100" or the title "Now Playing" as the playing screen; the
		// constant-first equals calls return false when either field is null.
		return "100".equals(getScreenId()) || "Now Playing".equals(getTitle());
	}

	/**
	 * Returns -1 when the text does not parse, null included, so a real "-1" cannot be told apart
	 * from a failure.
	 */
	private int getIntFromString(String number) {
		int num = -1;
		try {
			num = Integer.parseInt(number);
		} catch (Exception e) {
			SLLog.d(TAG, e.toString());
		}
		return num;
	}

	private boolean mIsFreeSmartDevice;

	public boolean isFreeSmartDevice() {
		return mIsFreeSmartDevice;
	}

	public SLSmartDeviceStatus getSmartDevice() {
		return mSmartDeviceStatus;
	}

	public void setSmartDeviceXml(SLSmartDeviceStatus smartDeviceXml) {
		mSmartDeviceStatus = smartDeviceXml;
		parseXml();
	}

	public void setFreeSmartDevice(boolean isFreeSmartDevice) {
		mIsFreeSmartDevice = isFreeSmartDevice;
	}

	private ArrayList<SLMediaSource> mMediaSources;

	public ArrayList<SLMediaSource> getMediaSources() {
		return mMediaSources;
	}

	public boolean isMediaSourceAvailable() {
		// True only when the lazily built list exists and holds at least one source; it stays null
		// until a home-screen frame is parsed.
		return !(mMediaSources == null || mMediaSources.size() < 1);
	}

	private int mPlayStatus;
	/**
	 * Constants for callers of setPlayStatus; parseStatusXml writes 0, 1 or 2 into mPlayStatus
	 * instead.
	 */
	public static final int BROWSE_CONTENT = 101;
	public static final int PLAY_CONTENT = 102;

	public int getPlayStatus() {
		return mPlayStatus;
	}

	public void setPlayStatus(int playStatus) {
		mPlayStatus = playStatus;
	}

	private boolean mIsMsg;

	public boolean isMsg() {
		return mIsMsg;
	}

	public void setMsg(boolean isError) {
		mIsMsg = isError;
	}

	/**
	 * Reads the iterator up to the first "Now Playing" text, so items after a match stay unread
	 * and the whole iterator is used up when there is none.
	 */
	private boolean isPlaying(Iterator<SLText> textIterator) {
		while (textIterator.hasNext()) {
			SLText slText = textIterator.next();

			if (!TextUtils.isEmpty(slText.getValue())
					&& slText.getValue().equals("Now Playing")) {
				return true;
			}
		}
		return false;
	}

	public void setPlaying(boolean isPlaying) {
		mIsPlaying = isPlaying;
	}

	public void setPause(boolean isPause) {
		mIsPause = isPause;
	}

	private SLCurrentBrowsedItems mCurrentBrowsedItems = new SLCurrentBrowsedItems();

	private ArrayList<SLBrowsedItem> mBrowsedItemList = new ArrayList<SLBrowsedItem>();

	public SLCurrentBrowsedItems getCurrentBrowsedItem() {
		return mCurrentBrowsedItems;
	}

	public void clearBrowsedContent() {
		mCurrentBrowsedItems.clear();
	}

	/**
	 * Asks the live tunnel and returns false when none exists; the mIsDeviceReachable field set
	 * below plays no part here.
	 */
	public boolean isDeviceReachabe() {
		boolean result = false;

		if(mTcpTunnel!=null){
			result = mTcpTunnel.isDeviceReachable();
		}

		return result;
	}

	public boolean isSmartDeviceTcpRunning() {
		boolean result = false;
		if (mTcpTunnel != null) {
			result = mTcpTunnel.isRunning();
		}
		return result;
	}

	private boolean mIsDeviceReachable;

	public void setDeviceReachabe(boolean isDeviceReachabe) {
		mIsDeviceReachable = isDeviceReachabe;
	}

	@Override
	protected void finalize() throws Throwable {

		// Stops the tunnel and drops every listener before the superclass finalizer runs.
		stopTCPTunneling("Object Finalize");

		mMediaInfoChangeNotifierList.clear();

		super.finalize();
	}

	/**
	 * Ignores texts with an empty value. The id comes from the "lineN" text id, and the highest
	 * one is kept: after "line5", adding "line7" raises mMaxMusicItemId from 5 to 7.
	 */
	private void addFile(SLText slText, int fileType) {

		String name = slText.getValue();

		if (!TextUtils.isEmpty(name)) {
			SLDeviceFile deviceFile = new SLDeviceFile(fileType);
			deviceFile.setName(name);
			deviceFile.setId(getLineId(slText));
			deviceFile.setType(fileType);
			mCurrentBrowsedItems.addFile(deviceFile);

			if (deviceFile.getId() > mMaxMusicItemId) {
				mMaxMusicItemId = deviceFile.getId();
			}
		}
	}

	private static final String LINE = "line";

	/**
	 * Drops the first four characters, the length of "line", and parses the rest: "line12" gives
	 * 12. A missing id gives -1, and a rest that does not parse also gives -1 through
	 * getIntFromString.
	 */
	private int getLineId(SLText slText) {
		String lineId = slText.getId();

		int id = -1;

		if (TextUtils.isEmpty(lineId)) {
			return -1;
		}

		lineId = lineId.substring(LINE.length());

		id = getIntFromString(lineId);
		return id;

	}

	/**
	 * Builds a folder of type 8 from a non-empty text value. A folder whose name equals the UPnP
	 * server name is shown under the local music storage string.
	 */
	private void addDirectory(SLText slText) {

		String name = slText.getValue();

		if (!TextUtils.isEmpty(name)) {
			SLDeviceFolder deviceFolder = new SLDeviceFolder(8);
			deviceFolder.setFolderName(name);
			deviceFolder.setId(getLineId(slText));

			if (name.equals(SLUpnpManager.getInstance().getServerName())) {
				deviceFolder.setFolderName(SLPulseFlexApp.getInstance()
						.getString(R.string.local_music_storage));
				mCurrentBrowsedItems.addFolder(deviceFolder);
			}

			mCurrentBrowsedItems.addFolder(deviceFolder);
		}
	}

	public boolean sendSmartDeviceStatusCommand() {
		// Each simple command is a one-element array; commands that carry an argument use the
		// CMD_X, value, CMD_END form seen below.
		int[] commands = { SLSmartDeviceConstants.CMD_SLSMARTDEVICE_STATUS };
		return sendCommands(commands);

	}

	public boolean sendBackCommand() {
		int[] commands = { SLSmartDeviceConstants.CMD_BACK };
		SLLog.v("hxx-mediajump", "sendBackCommand: 37");
		return sendCommands(commands);
	}

	public boolean sendAddMusicCommand() {
		int[] commands = { SLSmartDeviceConstants.CMD_ADD_MUSIC };
		return sendCommands(commands);
	}

	public boolean sendRemoveMusicCommand() {
		int[] commands = { SLSmartDeviceConstants.CMD_REMOVE_MUSIC };
		return sendCommands(commands);
	}

	public boolean sendNextCommand() {
		int[] commands = { SLSmartDeviceConstants.CMD_NEXT };
		return sendCommands(commands);
	}

	public boolean sendPrevCommand() {
		int[] commands = { SLSmartDeviceConstants.CMD_PREV };
		return sendCommands(commands);
	}

	public boolean sendStopCommand() {
		int[] commands = { SLSmartDeviceConstants.CMD_STOP };
		return sendCommands(commands);
	}

	public boolean sendHomeScreenCommand() {
		int[] commands = { SLSmartDeviceConstants.CMD_HOME };
		// mIsHomeScreen becomes true only when sendCommands posted the command, that is, when the
		// device was not busy.
		if (sendCommands(commands)) {
			mIsHomeScreen = true;
		} else {
			return false;
		}
		return true;
	}

	private boolean sendRepeatCommand() {
		int[] commands = { SLSmartDeviceConstants.CMD_REPEAT };
		return sendCommands(commands);
	}
	private boolean sendShuffleCommand() {
		int[] commands = { SLSmartDeviceConstants.CMD_SHUFFLE };
		return sendCommands(commands);
	}

	public boolean sendSelectCommand(int lineId) {
		// The line id sits between CMD_SELECT and CMD_END, the same frame sendFolderBrowseCommand
		// builds from a folder index.
		int[] commands = { SLSmartDeviceConstants.CMD_SELECT, lineId, SLSmartDeviceConstants.CMD_END };
		SLLog.v("hxx-mediajump", "sendSelectCommand: "+" id: " + lineId);
		return sendCommands(commands);
	}

	public boolean sendPlayPauseCommand() {
		int[] commands = { SLSmartDeviceConstants.CMD_PLAY_PAUSE };
		return sendCommands(commands);
	}

	public boolean sendMediaBrowseCommand(int lineId) {
		int[] commands = { SLSmartDeviceConstants.CMD_MEDIA_BROWSE, lineId, SLSmartDeviceConstants.CMD_END };

		SLLog.v("hxx-mediajump", "sendMediaBrowseCommand: "+" id: " + lineId);

		// A posted browse command leaves the home screen state; a refused one keeps mIsHomeScreen
		// and returns false.
		if (sendCommands(commands)) {
			mIsHomeScreen = false;
		} else {
			return false;
		}
		return true;

	}
	
	
	public boolean sendFolderBrowseCommand(int index) {
		int[] commands = { SLSmartDeviceConstants.CMD_SELECT, index, SLSmartDeviceConstants.CMD_END };
		SLLog.v("hxx-mediajump", "sendFolderBrowseCommand: "+" index: " + index);
		return sendCommands(commands);
	}

	public boolean sendVolumeCommand(int v) {
		int[] commands = { SLSmartDeviceConstants.CMD_VOLUME, v, SLSmartDeviceConstants.CMD_END };
		return sendCommands(commands);
	}

	public boolean sendVolumeUpCommand() {
		// Volume moves in steps of VOLUME_STEP through the absolute volume command.
		if (getVolume() < SLSmartDeviceConstants.MAX_SLSMARTDEVICE_VOLUME) {
			// Math.min clamps the last step: if VOLUME_STEP were 5 and the maximum 100, volume 98
			// sends 100, and at 100 nothing is sent and false is returned.
			return sendVolumeCommand(Math.min(getVolume() + SLSmartDeviceConstants.VOLUME_STEP, SLSmartDeviceConstants.MAX_SLSMARTDEVICE_VOLUME));
		} else {
			return false;
		}
	}

	public boolean sendVolumeDownCommand() {
		// Steps from the cached mVolume, which changes only when a "volume" value arrives in
		// parseValueXml, so quick presses before that feedback send the same target again. At 0
		// nothing is sent.
		if (getVolume() > 0) {
			return sendVolumeCommand(Math.max(getVolume() - SLSmartDeviceConstants.VOLUME_STEP, 0));
		} else {
			return false;
		}
	}

	public boolean sendSeekCommand(int seekTime) {
		int[] commands = { SLSmartDeviceConstants.CMD_SEEK, seekTime, SLSmartDeviceConstants.CMD_END };
		return sendCommands(commands);
	}

	/**
	 * Gate for most outgoing commands: while mIsBusy, which parseValueXml sets from the "busy"
	 * value, nothing is posted and false is returned. True only reports that postCommands was
	 * called on mTcpTunnel, which startTcpTunneling must have created.
	 */
	private boolean sendCommands(int[] commands) {
		boolean result = false;
		
		SLLog.e("hxx-deviceIsBusy", "sendCommands>> "+
		        ("mIsBusy= "+mIsBusy));
		if (!mIsBusy) {
			mTcpTunnel.postCommands(getIpAddress(),
					SLSmartDeviceConstants.PORT_NUMBER, commands);
			result = true;
		}

		return result;
	}
	
	/**
	 * Posts even while mIsBusy is set and returns no result.
	 */
	public void sendCommandsInBusyMode(int[] commands) {
		mTcpTunnel.postCommands(getIpAddress(),
				SLSmartDeviceConstants.PORT_NUMBER, commands);
		SLLog.v("hxx-mediajump", "sendCommandsInBusyMode-- back");
	}
	
	/**
	 * Page-turn frames also skip the busy check and go straight to the tunnel.
	 */
	public void sendTurnPageCommands(int i) {
		int[] commands = { SLSmartDeviceConstants.CMD_PAGE_START, i, SLSmartDeviceConstants.CMD_END };
		mTcpTunnel.postCommands(getIpAddress(),
				SLSmartDeviceConstants.PORT_NUMBER, commands);
	}

	/**
	 * Sends the relative up or down code instead of an absolute level and drops the result, so a
	 * busy device silently ignores the press.
	 */
	public void sendVolumeCommand (boolean isUp) {
	    if (isUp) {
	        int[] commands = new int[] { SLSmartDeviceConstants.CMD_VOL_UP };
	        sendCommands(commands);
	    } else {
	        int[] commands = new int[] { SLSmartDeviceConstants.CMD_VOL_DOWN };
	        sendCommands(commands);
	    }
	}
	
	/**
	 * Frames of type 6 go only to parseMsgContent. Any other frame clears mIsMsg and runs the
	 * home, browse, playback, status and value parsers in that order; each returns whether its
	 * area changed. Those results, with the album-art and busy flags set during parsing, decide
	 * which codes every listener receives.
	 */
	private void parseXml() {

		boolean bHome = false;
		boolean bBrowse = false;
		boolean bPlay = false;
		boolean bStatus = false;
		boolean bValue = false;


		ArrayList<SLText> slTextTagList = mSmartDeviceStatus.getTexts();
        ArrayList<SLIcon> slIconTagList = mSmartDeviceStatus.getIcons();
        ArrayList<SLValue> slValuesTagList = mSmartDeviceStatus.getValues();
        
        // type 6: message XML
        if (mSmartDeviceStatus!=null && mSmartDeviceStatus.getType() == 6) {
			parseMsgContent();
		} else {
			mIsMsg = false;
			// 此处解析主页面数据
			bHome = parseHomeScreenItems(slTextTagList);
			// 此处解析浏览数据
			bBrowse = parseBrowseContent(slTextTagList);
			bPlay = parsePlayContent(slTextTagList);
			bStatus = parseStatusXml(slIconTagList);
			bValue = parseValueXml(slValuesTagList);
		}
     
		SLLog.d(TAG, "bHome = " + bHome + ", "
				+ "bBrowse = " + bBrowse + ", "
				+ "bPlay = " + bPlay + ", "
				+ "bStatus = " + bStatus + ", "
                + "bValue = " + bValue + ", "
				+ " mIsMsg= "+ mIsMsg +", "
				+ "deviceName= " +getName());
	
		
		// Code 3 follows status icon changes, 4 a busy value in the frame, and 5 a message frame.
		for (IntrDataChangeNotifier notifier : mMediaInfoChangeNotifierList) {
			if (bHome) {
				notifier.notifyDataSetChanged(0x00);    // 主页面变化
			}
			if (bBrowse) {
				notifier.notifyDataSetChanged(0x01);    // 浏览页面变化
			}
			// The playback code also fires when only album art, from either source, or a numeric
			// value such as progress or volume arrived.
			if (bPlay || isAlbumArtFound || isAlbumArtFoundBgurl || bValue) {
				notifier.notifyDataSetChanged(0x02);   // 播放页数据
			}
			if(bStatus) {
				notifier.notifyDataSetChanged(0x03);
			}
			if(isBusyStateChanged) {
				notifier.notifyDataSetChanged(0x04);
			}
			if(mIsMsg) {
				notifier.notifyDataSetChanged(0x05);
			}
		}

		// 数据添加到notifier, 清空flag
		isBusyStateChanged = false;
		// These flags hold for one frame only; clearing them keeps the next frame from repeating
		// the art notification.
		isAlbumArtFound = false;
		isAlbumArtFoundBgurl = false;

	}



	/**
	 * Set by an empty message frame or by an "e" line in parseContent, and cleared only at the
	 * start of parseContent.
	 */
	private boolean isEmptyLine = false;

	public boolean isEmptyLine() {
		return isEmptyLine;
	}

	/**
	 * Walks every text of a message frame. The last "scrid" value and the last "line" text holding
	 * "empty" are remembered; a "scrid" of 91 also reads the numeric values. Any "line" text marks
	 * the frame as a message, and its non-empty value replaces mSmartDeviceMsg, so the last one
	 * wins.
	 */
	private void parseMsgContent() {
		// only enter this method w/ msg
		ArrayList<SLText> SLTextTagList = mSmartDeviceStatus.getTexts();

        boolean isEmptyMsg = false;

        String tempScrid = "";

        SLText tempEmptyLineText = null;

        for (SLText slText : SLTextTagList) {
            String id = slText.getId();
            String value = slText.getValue();

            if (TextUtils.isEmpty(id) && TextUtils.isEmpty(value)) {
                continue;
            }

            // An empty-marker line also goes on to the "line" branch below, so its text becomes
            // the message too.
            if (id.startsWith("line") && value.contains("empty")) {
                isEmptyMsg = true;
                tempEmptyLineText = slText;
            }
            
            if (id.startsWith("scrid")) {
                tempScrid = value;
            }

            // scrid 91: only the values are parsed
            if (id.startsWith("scrid") && TextUtils.equals(value, "91")) {
                parseValueXml(mSmartDeviceStatus.getValues());
                continue;
            }

            if (id.startsWith("line")) {
				mIsMsg = true;
                if(!TextUtils.isEmpty(value)) {
                    mSmartDeviceMsg = value;
                    SLLog.i(TAG, "smart device msg : " + mSmartDeviceMsg);
                }
            }
        }
                
        // An empty message replaces the browse list with one type-6 file built from the remembered
        // line, the same type parseContent gives to "e" lines. For example, a frame with scrid
        // "95" and line3 "empty" sets screen 95 and leaves one file with id 3.
        if (isEmptyMsg) {
        	isEmptyLine = true;
        	if (!TextUtils.isEmpty(tempScrid)) {
				setScreenId(tempScrid);
			}
        	
        	clearBrowsedContent();
        	if (null != tempEmptyLineText) {
        		String name = tempEmptyLineText.getValue();
        		if (!TextUtils.isEmpty(name)) {
        			SLDeviceFile deviceFile = new SLDeviceFile(6);
        			deviceFile.setName(name);
        			deviceFile.setId(getLineId(tempEmptyLineText));
        			deviceFile.setType(6);
        			mCurrentBrowsedItems.addFile(deviceFile);
        		}
        	}        	
		}
	}

	private OnMusicSwitchListener mOnMusicSwitchListener;
	/**
	 * Duration of the track that was playing when the switch flag was last cleared; -1 until that
	 * first happens.
	 */
	private int mPreviousMusicDuration = -1;
	private boolean isMusicSwitched = false;
	/**
	 * Progress value that set the switch flag, kept so a frame that repeats it does not count as
	 * the new track starting.
	 */
	private int mSwitchedMusicLastProgress = -1;

	public interface OnMusicSwitchListener {
		void onMusicSwitched(SLSmartDevice mediaDevice);
	}

	public void setMusicSwitchListener(OnMusicSwitchListener listener) {
		mOnMusicSwitchListener = listener;
	}

	public OnMusicSwitchListener getOnMusicSwitchListener () {
		return mOnMusicSwitchListener;
	}

	private void setMusicSwitchFlag(boolean isSwitched) {
		isMusicSwitched = isSwitched;
		SLLog.e("SLTcpTunnelManager", "Music switch flag = " + isMusicSwitched);
	}

	/**
	 * Always stores the duration, but clears the switch flag only when there are clear signs of a
	 * new track: a positive duration that differs from the previous one, and a nonzero progress
	 * that differs from the one that set the flag. For example, after a 200 s track ends at
	 * progress 200, a frame with duration 180 and progress 3 stores 180 and clears the flag.
	 */
	private void setTrackDuration(int totalDuration) {
	    mCurrentSLTrack.setTotalDuration(totalDuration);
        if (isMusicSwitched) {
            if (mCurrentSLTrack.getTotalDuration() > 0) {
                if (mCurrentSLTrack.getTotalDuration() != mPreviousMusicDuration) {
                    if (mCurrentSLTrack.getCurrentTime() != 0) {
                        if (mCurrentSLTrack.getCurrentTime() != mSwitchedMusicLastProgress) {
                            mPreviousMusicDuration = mCurrentSLTrack.getTotalDuration();
                            mSwitchedMusicLastProgress = -1;
                            setMusicSwitchFlag(false);
                        }
                    }
                }
            }
        }
	}

	/**
	 * Fires the switch listener once when progress reaches the known duration, for example 245
	 * against 245, then latches the flag so later frames do not fire again until setTrackDuration
	 * clears it. Without a positive duration nothing fires.
	 */
	private void setTrackProgress(int currentTime) {
		mCurrentSLTrack.setCurrentTime(currentTime);


		if (!isMusicSwitched) {
			if (mCurrentSLTrack.getTotalDuration() > 0) {
				if (currentTime >= mCurrentSLTrack.getTotalDuration()) {
					mSwitchedMusicLastProgress = currentTime;
					setMusicSwitchFlag(true);
					if (mOnMusicSwitchListener != null) {
						mOnMusicSwitchListener.onMusicSwitched(this);
					}
					SLLog.e("SLTcpTunnelManager", "Current position: " + currentTime + " >= duration: " + mCurrentSLTrack.getTotalDuration());
					SLLog.e("SLTcpTunnelManager", "!!!!!!!!!!!!!!!!!!!!!!!Switch Music!!!!!!!!!!!!!!!!!!!!!!!");
				}
			}
		}
	}

    private boolean isBusyStateChanged = false;

	/**
	 * Reads the numeric values: progress, both plain and "bg", duration, volume and busy. Busy
	 * marks isBusyStateChanged even when the value did not change, and it does not count toward
	 * the returned flag, which covers only the other three ids.
	 */
	private boolean parseValueXml(ArrayList<SLValue> jbaValuesTagList) {

        isBusyStateChanged = false;

	    boolean isValueChanged = false;
	    
		for (Iterator<SLValue> iterator = jbaValuesTagList.iterator(); iterator
				.hasNext();) {
			SLValue jbaValue = iterator.next();
			String id = jbaValue.getId();
			int v = jbaValue.getValue();
			if (!TextUtils.isEmpty(id)) {
				if (id.equals("timep") ||
						id.equals("bgtimep")) {
					setTrackProgress(v);
					isValueChanged = true;
				} else if (id.equals("timet")) {
					setTrackDuration(v);
					isValueChanged = true;
				} else if (id.equals("volume")) {
					setVolume(v);
                    isValueChanged = true;
				} else if (id.equals("busy")) {
                    // Only 1 means busy; any other number clears the flag and lets sendCommands
                    // post again.
                    if(1==v) {
                        mIsBusy = true;
                    } else {
                        mIsBusy = false;
                    }
                    isBusyStateChanged = true;
                }
			}
		}

        return isValueChanged;
	}


	/**
	 * Reads the status icons. The "play" icon's value prefix picks the play state and music
	 * source; "shuffle" and "repeat" update the flags behind updatePlayMode; "aart" stores the art
	 * URL. Album art sets isAlbumArtFound, which parseXml turns into the playback notification,
	 * instead of the returned flag.
	 */
	private boolean parseStatusXml(ArrayList<SLIcon> SLIconTagList) {

        isAlbumArtFound = false;
        
        boolean isUpdated = false;

		for (Iterator<SLIcon> iterator = SLIconTagList.iterator(); iterator
				.hasNext();) {
			SLIcon slIcon = iterator.next();
			String id = slIcon.getId();
			String value = slIcon.getValue();
			String text = slIcon.getText();
			if (TextUtils.isEmpty(id) && TextUtils.isEmpty(value)) {
				continue;
			} else if (id.equals("play") && value.startsWith("play")) {
			    // A value such as "play" followed by one separator and a number also carries the
			    // source; extractMusicSource stores it, or -2 when it is missing.
			    mPlayStatus = 1;
                extractMusicSource(value, "play");
				mIsPlaying = true;
				mIsPause = false;
				isUpdated = true;
			} else if (id.equals("play") && value.startsWith("empty")) {
			    mPlayStatus = 0;
			    // -1 marks that nothing is loaded, apart from the -2 that extractMusicSource uses
			    // for a source it cannot read.
			    mCurrentSLTrack.setSource(-1);
				mIsPlaying = false;
				mIsPause = false;
				isUpdated = true;
			} else if (id.equals("play") && value.startsWith("pause")) {
			    mPlayStatus = 2;
			    extractMusicSource(value, "pause");
				mIsPlaying = false;
				mIsPause = true;
				isUpdated = true;
			} else if (id.equals("shuffle")) {
			    isUpdated = true;
				if (value.equals("shuffle")) {
					isShuffle = true;
				} else {
					isShuffle = false;
				}
				
				updatePlayMode();
			} else if (id.equals("repeat")) {
			    isUpdated = true;
				// "empty" sets repeat mode 3 and "repeat" sets 1, raised to 2 when the icon text
				// is "all"; any other value leaves mRepeat and the play mode as they were.
				if (value.equals("empty")) {
					mRepeat = 3;
					updatePlayMode();
				} else if (value.equals("repeat")) {
					mRepeat = 1;	
					updatePlayMode();

					if (!TextUtils.isEmpty(text) && text.equals("all")) {
						mRepeat = 2;
						updatePlayMode();
					}
				}
			} else if (id.equals("aart")) {
                isAlbumArtFound = true;
                String iconUrl = slIcon.getResURL();
                mCurrentSLTrack.setAlbumArt(iconUrl);
			}
			
		}

		return isUpdated;
	}

	private void extractMusicSource(String value, String playStatus) {

        // Skips the prefix and one separator character: with "pause", a value of "pause:7" (length
        // 7, more than 6) gives "7" and source 7, while a bare "pause" or text that does not parse
        // sets -2.
        boolean result = (value.length() > playStatus.length() + 1);

        if (!result) {
            mCurrentSLTrack.setSource(-2);
            return;
        }

	    String number = value.substring(playStatus.length() + 1);

	    try {
            int source = Integer.parseInt(number);
            mCurrentSLTrack.setSource(source);
        } catch (Exception e) {
            mCurrentSLTrack.setSource(-2);
        }

	}

	/**
	 * Looks for the text with id "scrid" and value "89", records that screen, and hands the same
	 * iterator on, so only the texts after that marker are read as media sources. Without the
	 * marker the result is false and the sources stay as they were.
	 */
	private boolean parseHomeScreenItems(ArrayList<SLText> slTextTagList) {

		boolean result = false;
		Iterator<SLText> textIterator = slTextTagList.iterator();
		while (textIterator.hasNext()) {
			SLText slText = textIterator.next();

			if (!TextUtils.isEmpty(slText.getId())
					&& !TextUtils.isEmpty(slText.getValue())) {
				if (slText.getId().equals("scrid")
						&& slText.getValue().equals("89")) {
					result = true;
					setScreenId("89");
					parseMediaSources(textIterator);
					return result;
				}
			}
		}
		return result;
	}

	private void parseMediaSources(Iterator<SLText> textIterator) {
		while (textIterator.hasNext()) {
			SLText slText = textIterator.next();
			if (slText.getId().contains(LINE)) {
				parseMediaSources(slText);
			}
		}
		
		// Marks sources 4, 37, 1000, 1002 and 2000 as supported and every other id, 36 included,
		// as not supported; the whole list is checked again on each home frame.
		for (int i = 0; mMediaSources != null && i < mMediaSources.size();i++) {
            SLMediaSource ms = mMediaSources.get(i);
            switch (ms.getId()) {
                case 4:
                case 37:
                case 1000:
                case 1002:
                case 2000:
                    ms.setSupport(true);
                    break;
                default:
                    ms.setSupport(false);
                break;
            }
        }
	}

	/**
	 * Reads one source line: when the flags contain "d", the number after the first colon becomes
	 * the id, so "d:37" gives 37. Flags without a colon parse whole, so "d" gives -1 and the line
	 * is skipped. The list is never cleared, so sources build up across frames.
	 */
	private void parseMediaSources(SLText slText) {
		if (mMediaSources == null) {
			mMediaSources = new ArrayList<SLMediaSource>();
		}

		String mediaSourceName = slText.getValue();
		String flag = slText.getFlags();

		int id = -1;

		if (!TextUtils.isEmpty(flag) && flag.contains("d")) {
			String value = flag.substring(flag.indexOf(":") + 1);
			id = getIntFromString(value);
		}

		SLMediaSource mediaSource = new SLMediaSource();
		mediaSource.setId(id);
		mediaSource.setName(mediaSourceName);
		mediaSource.setDeviceMac(getMacAddress());
		// Added only with a name, a parsed id and no equal entry already there, where equality is
		// whatever SLMediaSource defines.
		if (!TextUtils.isEmpty(mediaSourceName)
				&& !mMediaSources.contains(mediaSource) && id != -1) {
			mMediaSources.add(mediaSource);
		}

        // Four fixed sources, ids 1000, 36, 1002 and 2000, are added after any parsed line when
        // absent, so they always follow the first parsed source in the list.
        SLMediaSource spotifyMediaSource = new SLMediaSource();
        spotifyMediaSource.setId(1000);
        spotifyMediaSource.setName(SLPulseFlexApp.getInstance().getString(R.string.spotify));
        spotifyMediaSource.setDeviceMac(getMacAddress());
        if (!mMediaSources.contains(spotifyMediaSource)) {
            mMediaSources.add(spotifyMediaSource);
        }

        SLMediaSource qobuzMediaSource = new SLMediaSource();
        qobuzMediaSource.setId(36);
        qobuzMediaSource.setName(SLPulseFlexApp.getInstance().getString(R.string.qobuz));
        qobuzMediaSource.setDeviceMac(getMacAddress());
        if (!mMediaSources.contains(qobuzMediaSource)) {
            mMediaSources.add(qobuzMediaSource);
        }
        
        SLMediaSource localMusicStorage = new SLMediaSource();
        localMusicStorage.setId(1002);
        localMusicStorage.setName(SLPulseFlexApp.getInstance().getString(R.string.local_music_storage));
        localMusicStorage.setDeviceMac(getMacAddress());
        if (!mMediaSources.contains(localMusicStorage)) {
            mMediaSources.add(localMusicStorage);
        }
        SLMediaSource qqMediaSource = new SLMediaSource();
        qqMediaSource.setId(2000);
        qqMediaSource.setName("QQ Music");
        qqMediaSource.setDeviceMac(getMacAddress());
        if (!mMediaSources.contains(qqMediaSource)) {
            mMediaSources.add(qqMediaSource);
        }
	}

	/**
	 * The first pass takes the first non-empty "title" text as mTitle, and finding one alone makes
	 * the result true. The second pass records each "scrid" and decides whether the frame carries
	 * browse content; screen "89" keeps or sets the home state.
	 */
	private boolean parseBrowseContent(ArrayList<SLText> slTextTagList) {
		boolean result = false;

		// find mTitle that may exist in all XML
		for (int i = 0; i < slTextTagList.size(); i++) {
			SLText text = slTextTagList.get(i);

			if (TextUtils.isEmpty(text.getId())
					|| TextUtils.isEmpty(text.getValue())) {
				continue;
			} else if (text.getId().startsWith("title")) {
				mTitle = text.getValue();
				SLLog.d(TAG, "Title:" + mTitle+", device name = "+getName());
				result = true;
				break;
			}
		}

		// 只对screen ID 整个XML判断
		for (int i = 0; i < slTextTagList.size(); i++) {
			SLText text = slTextTagList.get(i);

			if (TextUtils.isEmpty(text.getId())
					|| TextUtils.isEmpty(text.getValue())) {
				continue;
			}

			if (text.getId().startsWith("scrid")) {
				setScreenId(text.getValue());
			}

			if (mIsHomeScreen) {
				if (text.getId().startsWith("scrid")
						&& !text.getValue().equals("89")) {
					mIsHomeScreen = false;
					parseContent(slTextTagList);
					return true;
				} else if (text.getId().startsWith("scrid")
						&& text.getValue().equals("89")) {
					mIsHomeScreen = true;
				}
			} else {
				// Off the home screen, a frame whose status id is "browse" qualifies at its first
				// non-empty text whose value is not "89", even before a "scrid" text. For example,
				// a first text "title" with value "Music" sends the whole frame to parseContent at
				// once.
				if ((text.getId().startsWith("scrid")
						|| mSmartDeviceStatus.getId().equals("browse"))
						&& !text.getValue().equals("89")) {
					mIsHomeScreen = false;
					parseContent(slTextTagList);
					return true;
				} else if (text.getId().startsWith("scrid")
						&& text.getValue().equals("89")) {
					mIsHomeScreen = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Turns "line" texts into browse items by the first letter of their flags: "d" folder, "p" 4,
	 * "b" 3, "c" 1, "l" 5, "e" 6 (also marking an empty list), "s" 7, "a" 2. The current list is
	 * cleared only when the first known flag appears, so a frame with no such line keeps the
	 * previous items.
	 */
	private void parseContent(ArrayList<SLText> jbaTagList) {
		
		boolean needClear = true;
		
		isEmptyLine = false;

		for (int i = 0; i < jbaTagList.size(); i++) {
			SLText SLText = jbaTagList.get(i);
			if (SLText.getId().contains(LINE)) {
				String flags = SLText.getFlags();
				if (!TextUtils.isEmpty(flags)) {
					if (flags.startsWith("d")) {
						if (needClear) {
							mCurrentBrowsedItems.clear();
							needClear = false;
						}
						
						addDirectory(SLText);
					} else if (flags.startsWith("p")) {
						if (needClear) {
							mCurrentBrowsedItems.clear();
							needClear = false;
						}
						addFile(SLText, 4);
					} else if (flags.startsWith("b")) {
						if (needClear) {
							mCurrentBrowsedItems.clear();
							needClear = false;
						}
						addFile(SLText, 3);
					} else if (flags.startsWith("c")) {
						if (needClear) {
							mCurrentBrowsedItems.clear();
							needClear = false;
						}
						addFile(SLText, 1);
					} else if (flags.startsWith("l")) {
						if (needClear) {
							mCurrentBrowsedItems.clear();
							needClear = false;
						}
						addFile(SLText, 5);
					} else if (flags.startsWith("e")) {
						if (needClear) {
							mCurrentBrowsedItems.clear();
							needClear = false;
						}
						isEmptyLine = true;
						addFile(SLText, 6);
					} else if (flags.startsWith("s")) {
						if (needClear) {
							mCurrentBrowsedItems.clear();
							needClear = false;
						}
						addFile(SLText, 7);
					} else if (flags.startsWith("a")) {
						if (needClear) {
							mCurrentBrowsedItems.clear();
							needClear = false;
						}
						addFile(SLText, 2);
					}
				}
			}
		}

		// Mirrors the finished list into mBrowsedItemList, which equals compares between devices.
		mBrowsedItemList.clear();
		SLLog.d(TAG, "Size:" + mCurrentBrowsedItems.getBrowsedList().size());
		for (int i = 0; i < mCurrentBrowsedItems.getBrowsedList().size(); i++) {
			SLBrowsedItem slBrowsedItem = mCurrentBrowsedItems.getBrowsedList().get(i);
			SLLog.d(TAG, "Name:" + slBrowsedItem.toString());
            mBrowsedItemList.add(slBrowsedItem);
		}
	}

	/**
	 * Set by parseStatusXml on an "aart" icon and cleared by parseXml after it notifies.
	 */
	private boolean isAlbumArtFound = false;

	private boolean isAlbumArtFoundBgurl = false;

	/// 获取当前帧XML数据 解析播放元数据
	private boolean parsePlayContent(ArrayList<SLText> SLTextTagList) {
		// Each known text id writes one track field, and the "bg" ids share the same fields, so
		// when both appear the later text in the frame wins. Any known id makes the result true
		// except a blank duration.
		isAlbumArtFoundBgurl = false;
		boolean isDataChanged = false;
		Iterator<SLText> textIterator = SLTextTagList.iterator();
		while (textIterator.hasNext()) {
			SLText slText = textIterator.next();

			if (TextUtils.isEmpty(slText.getId())) {
				continue;
			} else if (slText.getId().equals("track")) {
				mCurrentSLTrack.setName(slText.getValue());
				isDataChanged = true;
			} else if (slText.getId().equals("bgtrack")) {
				if(!TextUtils.isEmpty(slText.getValue())){
					mCurrentSLTrack.setName(slText.getValue());
					isDataChanged = true;
				}else{
					mCurrentSLTrack.setName("");
					isDataChanged = true;
				}

			} else if (slText.getId().equals("artist")) {
				mCurrentSLTrack.setArtistName(slText.getValue());
				isDataChanged = true;
			} else if (slText.getId().equals("bgartist")) {
				if(!TextUtils.isEmpty(slText.getValue())){
					mCurrentSLTrack.setArtistName(slText.getValue());
					isDataChanged = true;
				}else{
					mCurrentSLTrack.setArtistName("");
					isDataChanged = true;
				}


			} else if (slText.getId().equals("album")) {
				mCurrentSLTrack.setAlbumName(slText.getValue());
				isDataChanged = true;
			} else if (slText.getId().equals("bgalbum")) {
				mCurrentSLTrack.setAlbumName(slText.getValue());
				isDataChanged = true;
			} else if (slText.getId().equals("mimtype")) {
				mCurrentSLTrack.setMimeType(slText.getValue());
				isDataChanged = true;

			} else if (slText.getId().equals("bitrate")) {
				mCurrentSLTrack.setBitrate(slText.getValue());
				isDataChanged = true;
			} else if (slText.getId().equals("timet")||slText.getId().equals("bgttime")) {
				String timetValue = slText.getValue();
				if (timetValue == null || timetValue.trim().length() <= 0)
				{
					setTrackDuration(0);
				}
				else {
					int timet_value = 0;
					// "m:ss" becomes seconds: "3:25" gives 3 * 60 + 25 = 205. Plain text goes
					// through convertStringToInt, whose -1 is stored as 0.
					if(timetValue.contains(":")){
						String timet_value1 [] = timetValue.split(":");
						int minute = Integer.parseInt(timet_value1[0]);
						int sec = Integer.parseInt(timet_value1[1]);
						timet_value = minute * 60 + sec;
					}else{
						timet_value = SLCommonUtility.convertStringToInt(timetValue);;
					}
					if(-1 == timet_value ){
						timet_value = 0;
					}
					setTrackDuration(timet_value);
					isDataChanged = true;
				}
			} else if (slText.getId().equals("timep")||slText.getId().equals("bgtimep")) {
			    String timepValue = slText.getValue();
			    int timet_value = SLCommonUtility.convertStringToInt(timepValue);
			    // A progress that does not convert is stored as 0 instead of -1, which keeps
			    // setTrackProgress from comparing -1 with the duration.
			    if(-1 == timet_value ){
                    timet_value = 0;
                }
                setTrackProgress(timet_value);
                isDataChanged = true;
			} else if (slText.getId().equals("albart")) {
			    // Only the exact value "yes" marks art as present; anything else, null included,
			    // clears it.
			    if(TextUtils.equals(slText.getValue(),"yes")) {
                    mCurrentSLTrack.setAlbumArtPresent(true);
                } else {
                    mCurrentSLTrack.setAlbumArtPresent(false);
                }
                isDataChanged = true;
			} else if (slText.getId().equals("bgurl")) {
				String iconUrl = slText.getValue();				
				if(getMacAddress().contains("0F")){
							SLLog.i("bgurl", "device parsexml bgurl = "+iconUrl);				
				}
				if(!TextUtils.isEmpty(iconUrl)){
				    isAlbumArtFoundBgurl = true;
					SLLog.w("hxx0301-mediaxml", "device parsexml bgurl = "+iconUrl);								
					mCurrentSLTrack.setAlbumArt(iconUrl);
				}
				else{
				    // An empty "bgurl" still sets the flag after clearing the art, so listeners
				    // refresh and drop the old image.
				    isAlbumArtFoundBgurl = true;
					mCurrentSLTrack.setAlbumArt("");
				}
				
			} 
		}

		return isDataChanged;
	}

	/**
	 * Drops the reference after stopping, so the next startLightTcp builds a new controller.
	 */
	public void stopLightTCP(String str) {
		if (tcpTunnel != null) {
			tcpTunnel.stop("stopTCPTunneling-" + str);
			tcpTunnel = null;
		}
	}

	/**
	 * A running controller is reused; one that is no longer running is replaced by a new one built
	 * for the given device. The result is whatever controller the field then holds.
	 */
	public SLLightController startLightTcp(SLSmartDevice device) {
		if (tcpTunnel != null) {
			if (!tcpTunnel.isRunning()) {
				stopLightTCP("initLightTcp");
				initLightTcp(device);
				SLLog.d(TAG, "tcp start");
			}
		} else {
			initLightTcp(device);
			SLLog.d(TAG, "tcp initstart");
		}

		return tcpTunnel;
	}

	SLLightController tcpTunnel;

	/**
	 * Stops any current controller before the new one starts.
	 */
	private void initLightTcp(SLSmartDevice device) {
		stopLightTCP("initLightTcp");
		tcpTunnel = new SLLightController(device);
		tcpTunnel.start();
	}

	/**
	 * Beyond MediaDevice equality this compares live state such as playback flags, busy, screen,
	 * track, sources and both connection objects, so the same device can stop equalling an earlier
	 * copy after one status frame.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// An exact class match is required, so a subclass instance never equals a plain
		// SLSmartDevice.
		if (getClass() != obj.getClass())
			return false;
		SLSmartDevice other = (SLSmartDevice) obj;
		if (brightness != other.brightness)
			return false;
		if (deviceId != other.deviceId)
			return false;
		if (groupBrightness != other.groupBrightness)
			return false;
		if (hasSub != other.hasSub)
			return false;
		if (isSaveBrightness != other.isSaveBrightness)
			return false;
		if (isShuffle != other.isShuffle)
			return false;
		if (mBrowsedItemList == null) {
			if (other.mBrowsedItemList != null)
				return false;
		} else if (!mBrowsedItemList.equals(other.mBrowsedItemList))
			return false;
		if (!TextUtils.equals(mChannel, other.mChannel))
			return false;
		if (mCurrentBrowsedItems == null) {
			if (other.mCurrentBrowsedItems != null)
				return false;
		} else if (!mCurrentBrowsedItems.equals(other.mCurrentBrowsedItems))
			return false;
		if (mCurrentSLTrack == null) {
			if (other.mCurrentSLTrack != null)
				return false;
		} else if (!mCurrentSLTrack.equals(other.mCurrentSLTrack))
			return false;
		if (!TextUtils.equals(mEQValue, other.mEQValue))
			return false;
		if (mEqOnOff != other.mEqOnOff)
			return false;
		if (mIsBusy != other.mIsBusy)
			return false;
		if (mIsDeviceReachable != other.mIsDeviceReachable)
			return false;
		if (mIsFreeSmartDevice != other.mIsFreeSmartDevice)
			return false;
		if (mIsHomeScreen != other.mIsHomeScreen)
			return false;
		if (mIsMsg != other.mIsMsg)
			return false;
		if (mIsPause != other.mIsPause)
			return false;
		if (mIsPlaying != other.mIsPlaying)
			return false;
		if (mMediaItemId != other.mMediaItemId)
			return false;
		if (mMediaSources == null) {
			if (other.mMediaSources != null)
				return false;
		} else if (!mMediaSources.equals(other.mMediaSources))
			return false;
		if (mMute != other.mMute)
			return false;
		if (mPlayStatus != other.mPlayStatus)
			return false;
		if (mRepeat != other.mRepeat)
			return false;
		if (mScreenId == null) {
			if (other.mScreenId != null)
				return false;
		} else if (!mScreenId.equals(other.mScreenId))
			return false;
		if (mSmartDeviceMsg == null) {
			if (other.mSmartDeviceMsg != null)
				return false;
		} else if (!mSmartDeviceMsg.equals(other.mSmartDeviceMsg))
			return false;
		if (mSmartDeviceName == null) {
			if (other.mSmartDeviceName != null)
				return false;
		} else if (!mSmartDeviceName.equals(other.mSmartDeviceName))
			return false;
		if (mSmartDeviceStatus == null) {
			if (other.mSmartDeviceStatus != null)
				return false;
		} else if (!mSmartDeviceStatus.equals(other.mSmartDeviceStatus))
			return false;
		if (mTcpTunnel == null) {
			if (other.mTcpTunnel != null)
				return false;
		} else if (!mTcpTunnel.equals(other.mTcpTunnel))
			return false;
		if (mTitle == null) {
			if (other.mTitle != null)
				return false;
		} else if (!mTitle.equals(other.mTitle))
			return false;
		if (mViewId == null) {
			if (other.mViewId != null)
				return false;
		} else if (!mViewId.equals(other.mViewId))
			return false;
		if (mVolume != other.mVolume)
			return false;
		if (mXmlData == null) {
			if (other.mXmlData != null)
				return false;
		} else if (!mXmlData.equals(other.mXmlData))
			return false;
		if (mZoneStatus != other.mZoneStatus)
			return false;
		if (onOff != other.onOff)
			return false;
		if (parserDataType != other.parserDataType)
			return false;
		if (tcpTunnel == null) {
			if (other.tcpTunnel != null)
				return false;
		} else if (!tcpTunnel.equals(other.tcpTunnel))
			return false;
		return true;
	}

	/**
	 * Lists the scalar and string fields for logs; the track, the source and browse lists, the
	 * status object and both connections are left out.
	 */
	@Override
	public String toString() {
		return "SLSmartDevice{" +
				"lastTimeZero=" + lastTimeZero +
				", mCurrentDmsId='" + mCurrentDmsId + '\'' +
				", isBrowseDeezerSource=" + isBrowseDeezerSource +
				", mDeviceBoundCloudStatus=" + mDeviceBoundCloudStatus +
				", mMaxMusicItemId=" + mMaxMusicItemId +
				", hvolume=" + hvolume +
				", TempName='" + TempName + '\'' +
				", deviceOriginalState=" + deviceOriginalState +
				", originalZone=" + originalZone +
				", mSmartDeviceName='" + mSmartDeviceName + '\'' +
				", mSmartDeviceBssid='" + mSmartDeviceBssid + '\'' +
				", parserDataType=" + parserDataType +
				", mIsMsg=" + mIsMsg +
				", mIsBusy=" + mIsBusy +
				", mIsPause=" + mIsPause +
				", mIsHomeScreen=" + mIsHomeScreen +
				", mIsPlaying=" + mIsPlaying +
				", mIsFreeSmartDevice=" + mIsFreeSmartDevice +
				", mIsDeviceReachable=" + mIsDeviceReachable +
				", mPlayStatus=" + mPlayStatus +
				", mRepeat=" + mRepeat +
				", isShuffle=" + isShuffle +
				", mSmartDeviceMsg='" + mSmartDeviceMsg + '\'' +
				", mVolume=" + mVolume +
				", mTitle='" + mTitle + '\'' +
				", mScreenId='" + mScreenId + '\'' +
				", mViewId='" + mViewId + '\'' +
				", mMediaItemId=" + mMediaItemId +
				", mZoneStatus=" + mZoneStatus +
				", mXmlData='" + mXmlData + '\'' +
				", mChannel='" + mChannel + '\'' +
				", mCurState=" + mCurState +
				", mEQValue='" + mEQValue + '\'' +
				", mEqOnOff=" + mEqOnOff +
				", mMute=" + mMute +
				", mType=" + mType +
				", isZoneMaster=" + isZoneMaster +
				", isPartOfZone=" + isPartOfZone +
				", deviceId=" + deviceId +
				", hasSub=" + hasSub +
				", onOff=" + onOff +
				", groupBrightness=" + groupBrightness +
				", brightness=" + brightness +
				", isSaveBrightness=" + isSaveBrightness +
				", gaplessState=" + gaplessState +
				", isChecked=" + isChecked +
				", mPropPar='" + mPropPar + '\'' +
				", mCurrentFirmwareID='" + mCurrentFirmwareID + '\'' +
				", mLatestFirmwareID='" + mLatestFirmwareID + '\'' +
				", mCurrentVersion='" + mCurrentVersion + '\'' +
				", mCloudVersion='" + mCloudVersion + '\'' +
				", isNew=" + isNew +
				", mPropIp='" + mPropIp + '\'' +
				", isBusyStateChanged=" + isBusyStateChanged +
				", isEmptyLine=" + isEmptyLine +
				", isMusicSwitched=" + isMusicSwitched +
				", mPreviousMusicDuration=" + mPreviousMusicDuration +
				", mSwitchedMusicLastProgress=" + mSwitchedMusicLastProgress +
				", isAlbumArtFound=" + isAlbumArtFound +
				", isAlbumArtFoundBgurl=" + isAlbumArtFoundBgurl +
				'}';
	}
}
