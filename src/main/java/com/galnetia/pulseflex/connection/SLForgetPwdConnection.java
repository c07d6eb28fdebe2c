/*
 * Sends the account name as user for a forgotten-password request. Nothing is read from the reply
 * beyond the base class head check.
 */
package com.galnetia.pulseflex.connection;

import org.json.JSONException;

public class SLForgetPwdConnection extends SLBaseConnection {
	// 提交
	private String subEmail;

	@Override
	protected String subChildJson() {
		try {
			mSubJson.put("user", subEmail);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mSubJson.toString();
	}

	@Override
	public String getURL() {
		return null;
	}

	@Override
	protected void pareChildJson() throws Exception {
	}

	public void setSubEmail(String subEmail) {
		this.subEmail = subEmail;
	}
}
