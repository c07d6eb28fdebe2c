/*
 * Serializable holder for one message: an id, a message URL, play and creation timestamps, a
 * duration, a read flag, and upload, send-failure and downloading states. It has no logic of its
 * own. Every field is read and written through a plain getter and setter, and Serializable lets an
 * instance be passed whole wherever Java serialization is used.
 */
package com.galnetia.pulseflex.info;

import java.io.Serializable;

public class MsgEntity implements Serializable {

	long id;

	String messageUrl;

	long playTimestamp;

	long createTimestamp;

	/**
	 * Starts at -2 rather than 0, so a newly built entity can be told apart from one whose upload
	 * state was set to 0 through setIsUploadFinish.
	 */
	int isUploadFinish = -2;

	public int getIsUploadFinish() {
		return isUploadFinish;
	}

	public void setIsUploadFinish(int isUploadFinish) {
		this .isUploadFinish = isUploadFinish;
	}

	int timeDuration;

	int isReaded;

	boolean isSendFailure;

	boolean isDownloading;

	public long getId() {
		return id ;
	}

	public void setId(long id) {
		this .id = id;
	}

	public String getMessageUrl() {
		return messageUrl;
	}

	public void setMessageUrl(String messageUrl) {
		this .messageUrl = messageUrl;
	}

	public long getPlayTimestamp() {
		return playTimestamp;
	}

	public void setPlayTimestamp( long playTimestamp) {
		this .playTimestamp = playTimestamp;
	}

	public long getCreateTimestamp() {
		return createTimestamp;
	}

	public void setCreateTimestamp( long createTimestamp) {
		this .createTimestamp = createTimestamp;
	}

	public int getIsReaded() {
		return isReaded;
	}

	public void setIsReaded( int isReaded) {
		this .isReaded = isReaded;
	}

	public int getTimeDuration() {
		return timeDuration;
	}

	public void setTimeDuration( int timeDuration) {
		this .timeDuration = timeDuration;
	}

	public boolean isSendFailure() {
		return isSendFailure;
	}

	public void setSendFailure( boolean isSendFailure) {
		this .isSendFailure = isSendFailure;
	}

	public boolean isDownloading() {
		return isDownloading;
	}

	public void setDownloading(boolean isDownloading) {
		this .isDownloading = isDownloading;
	}

	@Override
	public String toString() {
		// Prints only the id, both timestamps, the duration and the read flag; the URL and the
		// upload, send-failure and downloading states are left out.
		return "MsgEntity [id=" + id + ", playTimestamp=" + playTimestamp + ", createTimestamp=" + createTimestamp + ", timeDuration=" + timeDuration + ", isReaded=" + isReaded + "]";
	}

}
