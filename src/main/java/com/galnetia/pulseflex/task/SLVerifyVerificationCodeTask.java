/*
 * Sends an area code, phone number and verification code for checking in doAsyncThread, then
 * reports result and backCode to an optional listener in doUiThread. All three setters must be
 * called before the task runs.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.pulseflex.debug.SLDebug;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;
import com.galnetia.pulseflex.utils.SLLog;

public class SLVerifyVerificationCodeTask extends SLBaseTask {
	
	private static final String TAG = SLVerifyVerificationCodeTask.class.getSimpleName();
	
	private VerifyVerificationCodeListener listener;
	public interface VerifyVerificationCodeListener{
		void onVerifyVerificationCodeFinish(boolean result,int code);
	}
	
	private String areaCode;
	private String phoneNumber;
	private String verificationCode;
	
	@Override
	protected void doAsyncThread() {
		if (SLDebug.testDate) {
			// The request is sent only if all three values are non-empty. Otherwise the error is
			// logged and result and backCode keep their prior values.
			if (!TextUtils.isEmpty(areaCode) && !TextUtils.isEmpty(phoneNumber)
					&& !TextUtils.isEmpty(verificationCode)) {
				backCode = 
						SLHttpConnectionManager.getInstance().httpVerifyVerificationCode(areaCode, phoneNumber, verificationCode);
				setResult(backCode);
			}else {
				SLLog.e(TAG, "params---> error");
			}
		}else {
			// When SLDebug.testDate is false, no request is sent and result is set to true.
			result = true;
		}
	}

	@Override
	protected void doUiThread() {
		if (listener != null) {
			listener.onVerifyVerificationCodeFinish(result,backCode);
		}
	}
	public void setListener(VerifyVerificationCodeListener listener) {
		this.listener = listener;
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
