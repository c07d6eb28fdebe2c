/*
 * Bean for a cloud device-list response: a message code, info and description strings, and the
 * device list. SLCloudDeviceController fills it from JSON through JsonParser.jsonToObject and then
 * reads getDeviceList.
 */
package com.galnetia.pulseflex.info;

import com.galnetia.pulseflex.models.SLCloudDevice;

import java.util.ArrayList;

public class SLGetCloudDeviceResponseInfo {
	private static final String TAG = SLGetCloudDeviceResponseInfo.class.getSimpleName();

	private String messageCode;

	private String info;

	private String description;

	/**
	 * Stored and returned by reference; parseCloudDevice in SLCloudDeviceController turns a null
	 * value into an empty list.
	 */
	private ArrayList<SLCloudDevice> deviceList;

	public void setMessageCode(String messageCode) {
		this.messageCode = messageCode;
	}

	public String getMessageCode() {
		return this.messageCode;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getInfo() {
		return this.info;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDeviceList(ArrayList<SLCloudDevice> deviceList) {
		this.deviceList = deviceList;
	}

	public ArrayList<SLCloudDevice> getDeviceList() {
		return this.deviceList;
	}

}
