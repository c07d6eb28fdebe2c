/*
 * Posts a single messageId to mURL.delMessage_url. setSubMessageId must be called before the body
 * is built, or the id sent is 0, and the reply carries nothing that is parsed.
 */
package com.galnetia.pulseflex.connection;

import org.json.JSONException;

public class ConnectionDelMsg extends SLBaseConnection {
	private long messageId;

	@Override
	protected String subChildJson() {
		try {
			mSubJson.put("messageId", messageId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mSubJson.toString();
	}

	@Override
	public String getURL() {
		return mURL.delMessage_url;
	}

	@Override
	protected void pareChildJson() throws Exception {

	}

	public void setSubMessageId(long messageId) {
		this.messageId = messageId;
	}

}
