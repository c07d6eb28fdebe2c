package com.galnetia.pulseflex.database;

/**
 * One row of the configuration table: the user, the device's MAC address, the time it was stored
 * and the saved value (isSave, -1 when not set).
 */
public class DBInfoBean {
	private String user;
	private String device_mac;
	private String time;
	private int saveValue;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getDevice_mac() {
		return device_mac;
	}

	public void setDevice_mac(String device_mac) {
		this.device_mac = device_mac;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getSaveValue() {
		return saveValue;
	}

	public void setSaveValue(int saveValue) {
		this.saveValue = saveValue;
	}

	@Override
	public String toString() {
		return "DBInfoBean [user=" + user + ", device_mac=" + device_mac + ", time=" + time
				+ ", saveValue=" + saveValue + "]";
	}
}
