/*
 * Posts one message id under the key msg_id to mURL.changeStatusToRead_url. setSubId must be
 * called first, or the id sent is 0, and nothing is read back from the reply.
 */
package com.galnetia.pulseflex.connection;

import org.json.JSONException;

public class ConnectionChangeStatus extends SLBaseConnection {
	private long subId;

	@Override
	protected String subChildJson() {
		try {
			mSubJson.put("msg_id", subId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mSubJson.toString();
	}

	@Override
	public String getURL() {
		return mURL.changeStatusToRead_url;
	}

	@Override
	protected void pareChildJson() throws Exception {

	}

	public void setSubId(long subId) {
		this.subId = subId;
	}

}
