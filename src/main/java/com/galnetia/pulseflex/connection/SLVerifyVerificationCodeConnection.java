/*
 * Checks a phone verification code with the server by sending the area code, phone number and
 * code. Nothing from the reply is kept.
 */
package com.galnetia.pulseflex.connection;

import org.json.JSONException;

public class SLVerifyVerificationCodeConnection extends SLBaseConnection {
	private String areaCode;
	private String phoneNumber;
	private String verificationCode;
	
	@Override
	protected String subChildJson() {
		try {
			// Unlike the code request, this body has no productName. A setter left uncalled leaves
			// its field null, and put then omits that key.
			mSubJson.put("areaCode", areaCode);
			mSubJson.put("phoneNumber", phoneNumber);
			mSubJson.put("verificationCode", verificationCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mSubJson.toString();
	}

	@Override
	public String getURL() {
		return mURL.verifyVerificationCode_url;
	}

	@Override
	protected void pareChildJson() throws Exception {
		
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}


}
