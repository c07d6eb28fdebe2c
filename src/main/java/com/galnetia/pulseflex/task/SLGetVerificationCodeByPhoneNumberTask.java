/*
 * Requests a verification code for the area code and phone number set beforehand, then reports
 * result and backCode to the listener in doUiThread. Unlike the other SLBaseTask subclasses here,
 * it has no SLDebug.testDate branch and sends the request whenever both values are non-empty.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.pulseflex.manager.SLHttpConnectionManager;
import com.galnetia.pulseflex.utils.SLLog;

/**
 * 功能描述: getVerificationCodeByPhoneNumber
 * 根据区号和手机号码获取手机校验码
 * 
 */
public class SLGetVerificationCodeByPhoneNumberTask extends SLBaseTask {
	private static final String TAG = SLGetVerificationCodeByPhoneNumberTask.class.getSimpleName();
	private GetVerificationCodeByPhoneNumberListener listener;
	private String areaCode, phoneNumber;

	@Override
	protected void doAsyncThread() {
		// Both setters must be called with non-empty values. Otherwise only an error is logged,
		// and the listener still fires with the existing result and backCode.
		if (!TextUtils.isEmpty(areaCode) && !TextUtils.isEmpty(phoneNumber)) {
			backCode = SLHttpConnectionManager.getInstance().httpGetVerificationCodeByPhoneNumber(areaCode, phoneNumber);
			setResult(backCode);
		} else {
			SLLog.e(TAG, "parmas --error");
		}
	}

	@Override
	protected void doUiThread() {
		if (listener != null) {
			listener.onGetVerificationCodeByPhoneNumberFinish(result, backCode);
		}
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setListener(GetVerificationCodeByPhoneNumberListener value) {
		listener = value;
	}

	/**
	 * getVerificationCodeByPhoneNumber
	 * 
	 * 
	 */
	public static interface GetVerificationCodeByPhoneNumberListener {
		public void onGetVerificationCodeByPhoneNumberFinish(boolean result, int backCode);
	}
}
