/*
 * Asks the server to send a verification code to a phone number. Call setAreaCode and
 * setPhoneNumber before subChildJson, because it reads those fields when it builds the body; the
 * reply is not read.
 */
package com.galnetia.pulseflex.connection;

import com.galnetia.pulseflex.global.SLUcenterParams;

import org.json.JSONException;

public class SLGetVerificationCodeByPhoneNumberConnection extends SLBaseConnection{
	private String areaCode;
	private String phoneNumber;
	@Override
	protected String subChildJson() {
		try {
			// productName is read from the global SLUcenterParams when the body is built, not
			// passed in by the caller.
			mSubJson.put("productName", SLUcenterParams.productName);
			mSubJson.put("areaCode", areaCode);
			mSubJson.put("phoneNumber", phoneNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mSubJson.toString();
	}

	@Override
	public String getURL() {
		return mURL.getVerificationCodeByPhoneNumber_url;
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
}
