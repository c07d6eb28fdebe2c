/*
 * Bean for an on/off request: the target device id, a lampOnoff value, an isGroup flag and a
 * groupData string. The fields are plain, with a getter and setter each and no validation, so
 * callers supply valid values.
 */
package com.galnetia.pulseflex.info;

public class SetLedOnoffRequestInfo {
	private long deviceId;

	private int lampOnoff;

	private int isGroup;

	private String groupData;

	public long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	public int getLampOnoff() {
		return lampOnoff;
	}

	public void setLampOnoff(int lampOnoff) {
		this.lampOnoff = lampOnoff;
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
