package com.microchip.ja.android.platinum;

/**
 * A UPnP device announced by the native library. The type tells what it is: 100 speaker, 101
 * media server, 102 zone master, 104 a speaker the app has taken in as a smart device. Two devices
 * are equal when their uuids are.
 */
public class MediaDevice {

	private String mUuid;
	private String mName;
	private String mIpAddress;
	private String mMacAddress;
	private int mDeviceType;
	/**
	 * The anchor flag the native library passes with an added speaker.
	 */
	private int mSpeakerStatus;

	public MediaDevice() {
	}

	public MediaDevice(String uuid, String name, String ipAddress, String macAddress, int deviceType) {
		mUuid = uuid;
		mName = name;
		mIpAddress = ipAddress;
		mMacAddress = macAddress;
		mDeviceType = deviceType;
	}

	public String getUuid() {
		return mUuid;
	}

	public void setUuid(String uuid) {
		mUuid = uuid;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getIpAddress() {
		return mIpAddress;
	}

	public void setIpAddress(String ipAddress) {
		mIpAddress = ipAddress;
	}

	public String getMacAddress() {
		return mMacAddress;
	}

	public void setMacAddress(String macAddress) {
		mMacAddress = macAddress;
	}

	public int getDeviceType() {
		return mDeviceType;
	}

	public void setDeviceType(int deviceType) {
		mDeviceType = deviceType;
	}

	public void setSpeakerStatus(int speakerStatus) {
		mSpeakerStatus = speakerStatus;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof MediaDevice))
			return false;
		MediaDevice other = (MediaDevice) obj;
		return mUuid == null ? other.mUuid == null : mUuid.equals(other.mUuid);
	}

	@Override
	public int hashCode() {
		return mUuid == null ? 0 : mUuid.hashCode();
	}
}
