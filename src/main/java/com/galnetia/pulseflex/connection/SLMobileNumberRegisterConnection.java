/*
 * Registers an account by mobile number. The body combines the device uuid, OS type and product
 * code from SLUcenterParams with the number, password, verification code and area code set by the
 * caller. Nothing is read from the reply.
 */
package com.galnetia.pulseflex.connection;

import com.galnetia.pulseflex.global.SLUcenterParams;

import org.json.JSONException;

public class SLMobileNumberRegisterConnection extends SLBaseConnection {

	private String subUser;
	private String subPwd;
	private String subVerificationCode;
	private String subAreaCode;
	
	@Override
	protected String subChildJson() {
		try {
			mSubJson.put("uuid", SLUcenterParams.uuid);
			mSubJson.put("os_type", SLUcenterParams.os_type);
			// The mobile number given to setUser is sent under the generic "user" key, the same
			// key the email login uses.
			mSubJson.put("user", subUser);
			mSubJson.put("pwd", subPwd);
			mSubJson.put("verification_code", subVerificationCode);
			mSubJson.put("area_code", subAreaCode);
			mSubJson.put("product_code", SLUcenterParams.product_code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mSubJson.toString();
	}

	@Override
	public String getURL() {
		return mURL.register_by_mobile_url;
	}

	@Override
	protected void pareChildJson() throws Exception {
		
	}

	public void setUser(String mobileNumber) {
		this.subUser = mobileNumber;
	}

	public void setPwd(String pwd) {
		this.subPwd = pwd;
	}

	public void setVerificationCode(String code) {
		this.subVerificationCode = code;
	}

	public void setAreaCode(String areaCode) {
		this.subAreaCode = areaCode;
	}

}
