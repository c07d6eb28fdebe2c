/*
 * Holds one user-centre message as plain fields, written only through the setters; no getters are
 * shown and the class holds no logic of its own.
 */
package com.galnetia.pulseflex.info;

/**
 * One user-centre message, filled field by field by ConnnectionGetUserMessage.
 */
public class UserMsgInfo {

	private String content;

	private String iconUrl;

	private long id;

	private int platformType;

	/**
	 * Like sendTime, kept as a long, so callers pass the full long value.
	 */
	private long readTime;

	private long sendTime;

	private int status;

	private String title;

	private int type;

	private String url;

	public void setContent(String content) {
		this.content = content;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * The only setter for platformType, and callers must use this exact name, setPlatformTtype.
	 */
	public void setPlatformTtype(int platformType) {
		this.platformType = platformType;
	}

	public void setReadTime(long readTime) {
		this.readTime = readTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
