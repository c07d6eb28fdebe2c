/*
 * Bean for a brightness request: the target device id, a brightness level, an isGroup flag and a
 * groupData string. All four are plain fields with a getter and setter and no checks, so any range
 * check on brightness is up to the caller.
 */
package com.galnetia.pulseflex.info;

public class SetLedBrightnessRequestInfo {
	private long deviceId;

	private int brightness;

	private int isGroup;

	private String groupData;

	public long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	public int getBrightness() {
		return brightness;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	public int getIsGroup() {
		return isGroup;
	}

	public void setIsGroup(int isGroup) {
		this.isGroup = isGroup;
	}

	public String getGroupData() {
		return groupData;
	}

	public void setGroupData(String groupData) {
		this.groupData = groupData;
	}

}
