package com.galnetia.pulseflex.models;

import java.io.Serializable;

/**
 * A wake-up alarm of a device, as the cloud lists it. Every field is a primitive or a string, so
 * clone gives a copy that shares nothing that can change.
 */
public class WakeUpInfo implements Serializable, Cloneable {
	long id;
	/**
	 * Epoch milliseconds of a one-shot alarm.
	 */
	long startTimestamp;
	/**
	 * "HH:mm" of a repeating alarm, empty for a one-shot one.
	 */
	String startTime;
	/**
	 * The days it repeats on, Monday 1 to Sunday 7 ("135"); "0" for a one-shot alarm.
	 */
	String repeat;
	/**
	 * 1 on, 0 off.
	 */
	int onoff;
	int volumeType;
	int brightnessType;
	long customerMusicId;
	String timezoneCity;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(long startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getRepeat() {
		return repeat;
	}

	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}

	public int getOnoff() {
		return onoff;
	}

	public void setOnoff(int onoff) {
		this.onoff = onoff;
	}

	public int getVolumeType() {
		return volumeType;
	}

	public void setVolumeType(int volumeType) {
		this.volumeType = volumeType;
	}

	public int getBrightnessType() {
		return brightnessType;
	}

	public void setBrightnessType(int brightnessType) {
		this.brightnessType = brightnessType;
	}

	public long getCustomerMusicId() {
		return customerMusicId;
	}

	public void setCustomerMusicId(long customerMusicId) {
		this.customerMusicId = customerMusicId;
	}

	public String getTimezoneCity() {
		return timezoneCity;
	}

	public void setTimezoneCity(String timezoneCity) {
		this.timezoneCity = timezoneCity;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * The settings the user edits on the wake-up screen, other than the time (that screen compares
	 * the shown time itself): repeat days, on/off, volume, brightness and music. Equal summaries
	 * mean nothing was changed.
	 */
	public String toSubString() {
		return "WakeUpInfo{" +
				"repeat='" + repeat + '\'' +
				", onoff=" + onoff +
				", volumeType=" + volumeType +
				", brightnessType=" + brightnessType +
				", customerMusicId=" + customerMusicId +
				'}';
	}

	@Override
	public String toString() {
		return "WakeUpInfo{" +
				"id=" + id +
				", startTimestamp=" + startTimestamp +
				", startTime='" + startTime + '\'' +
				", repeat='" + repeat + '\'' +
				", onoff=" + onoff +
				", volumeType=" + volumeType +
				", brightnessType=" + brightnessType +
				", customerMusicId=" + customerMusicId +
				", timezoneCity='" + timezoneCity + '\'' +
				'}';
	}
}
