/*
 * Logs a user in with an account name and password, plus the device uuid and OS type from
 * SLUcenterParams. It keeps the session id, nickname, profile image path, two server addresses and
 * a gret code from the reply. Set both credentials before subChildJson runs. The string getters
 * return null until pareChildJson has filled them.
 */
package com.galnetia.pulseflex.connection;

import com.galnetia.pulseflex.global.SLUcenterParams;

import org.json.JSONException;

public class SLLoginConnection extends SLBaseConnection{
	private String subEmail;
	private String subPassword;
	private String backName;
	private String backIconURL;
	private String backCookie;
	private String backAppServerAddr;
	private String backUcenterAddr;
	/**
	 * This numeric reply field is 0 before parsing, and it stays 0 when the reply lacks the key.
	 */
	private int backGret;
	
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
		return mURL.login_url;
	}

	@Override
	protected void pareChildJson() throws Exception {
		// Missing or JSON-null string fields become empty strings, so after parsing a caller sees
		// "" rather than null.
		backCookie = mPareJson.isNull("jsessionid") ? "" :mPareJson.getString("jsessionid");
		backName = mPareJson.isNull("nick_name") ? "" :mPareJson.getString("nick_name");
		backIconURL = mPareJson.isNull("profile_path") ? "" :mPareJson.getString("profile_path");
		backAppServerAddr = mPareJson.isNull("appServerAddr") ? "" :mPareJson.getString("appServerAddr");
		backUcenterAddr = mPareJson.isNull("ucenterAddr") ? "" :mPareJson.getString("ucenterAddr");
		backGret = mPareJson.isNull("gret") ? 0 :mPareJson.getInt("gret");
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

	public int getBackGret() {
		return backGret;
	}
	
	

	
}
