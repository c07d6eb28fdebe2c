/*
 * Sends the same body as a normal login, which is the device uuid and OS type from SLUcenterParams
 * plus the account name and password, but posts it to remote_login_url. The reply is reduced to a
 * session id, nickname, profile image path and two server addresses. Call both setters before
 * subChildJson, and read the getters only after pareChildJson, since until then they return null.
 */
package com.galnetia.pulseflex.connection;

import com.galnetia.pulseflex.global.SLUcenterParams;

import org.json.JSONException;

public class SLRemoteLoginConnection extends SLBaseConnection{
	
	private String subEmail;
	private String subPassword;
	private String backName;
	private String backIconURL;
	private String backCookie;
	private String backAppServerAddr;
	private String backUcenterAddr;
	
	@Override
	protected String subChildJson() {
		try {
			mSubJson.put("uuid", SLUcenterParams.uuid);
			mSubJson.put("os_type", SLUcenterParams.os_type);
			mSubJson.put("user", subEmail);
			mSubJson.put("pwd", subPassword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mSubJson.toString();
	}

	@Override
	public String getURL() {
		return mURL.remote_login_url;
	}

	@Override
	protected void pareChildJson() throws Exception {
		// Each missing or JSON-null key becomes an empty string. Unlike the plain login, no gret
		// code is read here.
		backCookie = mPareJson.isNull("jsessionid") ? "" :mPareJson.getString("jsessionid");
		backName = mPareJson.isNull("nick_name") ? "" :mPareJson.getString("nick_name");
		backIconURL = mPareJson.isNull("profile_path") ? "" :mPareJson.getString("profile_path");
		backAppServerAddr = mPareJson.isNull("appServerAddr") ? "" :mPareJson.getString("appServerAddr");
		backUcenterAddr = mPareJson.isNull("ucenterAddr") ? "" :mPareJson.getString("ucenterAddr");
	}

	public void setSubEmail(String subEmail) {
		this.subEmail = subEmail;
	}

	public void setSubPassword(String subPassword) {
		this.subPassword = subPassword;
	}

	public String getBackName() {
		return backName;
	}

	public String getBackIconURL() {
		return backIconURL;
	}

	public String getBackCookie() {
		return backCookie;
	}

	public String getBackAppServerAddr() {
		return backAppServerAddr;
	}

	public String getBackUcenterAddr() {
		return backUcenterAddr;
	}

}
