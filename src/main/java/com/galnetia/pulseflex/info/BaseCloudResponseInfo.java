package com.galnetia.pulseflex.info;

/**
 * The head every product-server reply carries, filled by JsonParser. A numeric messageCode is read
 * as its text, so 200 and "200" both give "200".
 */
public class BaseCloudResponseInfo {

	private String messageCode;

	private String info;

	private String description;

	public String getMessageCode() {
		return this.messageCode;
	}

	public String getInfo() {
		return this.info;
	}

	public String getDescription() {
		return this.description;
	}
}
