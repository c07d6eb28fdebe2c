/*
 * Posts an account and a password to mURL.change_pwd_url, unlike ConnectionChangePwd, which sends
 * an old and a new password to another address. Nothing is read from the reply.
 */
package com.galnetia.pulseflex.connection;

import org.json.JSONException;

public class ConnectionUpdateUserPassword extends SLBaseConnection {
	private String subAccount;
	private String subPassword;

	@Override
	protected String subChildJson() {
		try {
			mSubJson.put("account", subAccount);
			mSubJson.put("password", subPassword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mSubJson.toString();
	}

	@Override
	public String getURL() {
		return mURL.change_pwd_url;
	}

	@Override
	protected void pareChildJson() throws Exception {

	}

	public void setSubAccount(String subAccount) {
		this.subAccount = subAccount;
	}

	public void setSubPassword(String subPassword) {
		this.subPassword = subPassword;
	}

}
