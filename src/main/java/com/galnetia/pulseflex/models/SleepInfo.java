/*
 * Holds one sleep setting as plain mutable fields: a record id, a customerMusicId, final LED
 * brightness and volume levels coded 0 to 2, and a duration in minutes. It is Serializable and
 * Cloneable, and beyond its accessors it only offers a copy and a one-line text form.
 */
package com.galnetia.pulseflex.models;

import java.io.Serializable;

public class SleepInfo implements Serializable,Cloneable {
	long id;
	long customerMusicId;
	/**
	 * led灯最终亮度种类 0:起始亮度，1:middle ,2:high
	 */
	int brightnessType;
	/**
	 * 声音最终大小种类 0:起始音量，1:middle ,2:high
	 */
	int volumeType;
	/**
	 * 睡眠时间长度 分钟为单位
	 */
	int sleepTimeDuration;

	public int getSleepTimeDuration() {
		return sleepTimeDuration;
	}

	public void setSleepTimeDuration(int sleepTimeDuration) {
		this.sleepTimeDuration = sleepTimeDuration;
	}

	public int getBrightnessType() {
		return brightnessType;
	}

	public void setBrightnessType(int brightnessType) {
		this.brightnessType = brightnessType;
	}

	public int getVolumeType() {
		return volumeType;
	}

	public void setVolumeType(int volumeType) {
		this.volumeType = volumeType;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCustomerMusicId() {
		return customerMusicId;
	}

	public void setCustomerMusicId(long customerMusicId) {
		this.customerMusicId = customerMusicId;
	}

	/**
	 * super.clone copies the fields one for one. All five are primitives, so the copy shares no
	 * state with the original and can be changed on its own.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public String toString() {
		return "SleepInfo{" +
				"id=" + id +
				", customerMusicId=" + customerMusicId +
				", brightnessType=" + brightnessType +
				", volumeType=" + volumeType +
				", sleepTimeDuration=" + sleepTimeDuration +
				'}';
	}
}
