/*
 * Sends a device's uuid, network SSID and MAC address to setDeviceRouter_url. Nothing is read from
 * the reply.
 */
package com.galnetia.pulseflex.connection;

import org.json.JSONException;

public class SLSetDeviceRouterConnection extends SLBaseConnection {

	/**
	 * These fields start as empty strings, so a value the caller never sets is still sent as ""
	 * and not dropped from the body.
	 */
	private String deviceUUID = "";
	private String deviceSSID = "";
	private String deviceMAC = "";

	@Override
	protected String subChildJson() {

		try {
			mSubJson.put("uuid", deviceUUID);
			mSubJson.put("ssid", deviceSSID);
			mSubJson.put("mac", deviceMAC);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mSubJson.toString();
	}

	@Override
	public String getURL() {
		return mURL.setDeviceRouter_url;
	}

	@Override
	protected void pareChildJson() throws Exception {

	}

	public void setDeviceMAC(String deviceMAC) {
		this.deviceMAC = deviceMAC;
	}

	public void setDeviceSSID(String deviceSSID) {
		this.deviceSSID = deviceSSID;
	}

	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}

}
