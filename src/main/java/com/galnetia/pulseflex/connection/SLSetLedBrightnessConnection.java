/*
 * Sets LED brightness for one device or a group. The caller fills the device id, brightness, group
 * flag and group data, subChildJson sends them unchanged, and the reply is ignored.
 */
package com.galnetia.pulseflex.connection;

import org.json.JSONException;

public class SLSetLedBrightnessConnection extends SLBaseConnection {
	private String deviceId;
	/**
	 * Brightness and the group flag are kept and sent as JSON strings, not numbers. The caller
	 * formats them, and no range is checked here.
	 */
	private String brightness;
	private String isGroup;
	private String groupData;
	@Override
	protected String subChildJson() {
		try {
			mSubJson.put("deviceId", deviceId);
			mSubJson.put("brightness", brightness);
			mSubJson.put("isGroup", isGroup);
			mSubJson.put("groupData", groupData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mSubJson.toString();
	}

	@Override
	public String getURL() {
		return mURL.setLedBrightness_url;
	}

	@Override
	protected void pareChildJson() throws Exception {
		
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setBrightness(String brightness) {
		this.brightness = brightness;
	}

	public void setIsGroup(String isGroup) {
		this.isGroup = isGroup;
	}

	public void setGroupData(String groupData) {
		this.groupData = groupData;
	}
	
	
}
