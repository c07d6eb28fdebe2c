/*
 * Sends the caller-set old and new passwords to mURL.modify_pwd_url under oldPwd and newPwd.
 * subChildJson builds the body, and the reply is not parsed.
 */
package com.galnetia.pulseflex.connection;

import org.json.JSONException;

public class ConnectionChangePwd extends SLBaseConnection {
	private String subOldPwd;
	private String subNewPwd;

	@Override
	protected String subChildJson() {
		try {
			mSubJson.put("oldPwd", subOldPwd);
			mSubJson.put("newPwd", subNewPwd);
		} catch (JSONException e) {
			// On a JSON error the stack trace is printed, and the partly filled body is still
			// returned.
			e.printStackTrace();
		}
		return mSubJson.toString();
	}

	@Override
	public String getURL() {
		return mURL.modify_pwd_url;
	}

	@Override
	protected void pareChildJson() throws Exception {

	}

	public void setSubOldPwd(String subOldPwd) {
		this.subOldPwd = subOldPwd;
	}

	public void setSubNewPwd(String subNewPwd) {
		this.subNewPwd = subNewPwd;
	}

}
