/*
 * Registers an account by email and password, adding the device uuid, OS type and product code
 * from SLUcenterParams to the request body. Nothing is read from the reply.
 */
package com.galnetia.pulseflex.connection;

import com.galnetia.pulseflex.global.SLUcenterParams;

import org.json.JSONException;

public class SLRegisterConnection extends SLBaseConnection{

	private String subEmail;
	private String subName;
	private String subPassword;

	@Override
	protected String subChildJson() {
		try {
			mSubJson.put("uuid", SLUcenterParams.uuid);
			mSubJson.put("os_type", SLUcenterParams.os_type);
			// If setSubEmail or setSubPassword was never called, that field is still null, and
			// org.json's put then leaves the key out of the body instead of sending it.
			mSubJson.put("user",subEmail);
			mSubJson.put("pwd", subPassword);
			mSubJson.put("product_code", SLUcenterParams.product_code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mSubJson.toString();
	}

	/**
	 * 获取URL
	 */
	@Override
	public String getURL() {
       return   mURL.register_url;
	}

	@Override
	protected void pareChildJson() throws Exception {
	}

	public void setSubEmail(String subEmail) {
		this.subEmail = subEmail;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

	public void setSubPassword(String subPassword) {
		this.subPassword = subPassword;
	}
	
}
