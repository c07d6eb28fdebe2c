/*
 * Builds a feedback request from the caller-set email, title and content plus three values read
 * from SLUcenterParams, and posts it to mURL.feedback_url without reading the reply.
 */
package com.galnetia.pulseflex.connection;

import com.galnetia.pulseflex.global.SLUcenterParams;

import org.json.JSONException;

public class ConnectionFeedback extends SLBaseConnection {
	private String subEmail;
	private String subTitle;
	private String subContent;

	@Override
	protected String subChildJson() {
		try {
			mSubJson.put("user", subEmail);
			mSubJson.put("title", subTitle);
			mSubJson.put("content", subContent);
			// These three are read from static SLUcenterParams fields when subChildJson runs, so
			// they show what those fields hold at that moment, not when the setters were called.
			mSubJson.put("uuid", SLUcenterParams.uuid);
			mSubJson.put("product_code", SLUcenterParams.product_code);
			mSubJson.put("os_type", SLUcenterParams.os_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mSubJson.toString();
	}

	@Override
	public String getURL() {
		return mURL.feedback_url;
	}

	@Override
	protected void pareChildJson() throws Exception {

	}

	public void setSubEmail(String subEmail) {
		this.subEmail = subEmail;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public void setSubContent(String subContent) {
		this.subContent = subContent;
	}

}
