/*
 * Registers an account from a mobile number, password, verification code and area code. The result
 * code from SLHttpConnectionManager is kept in backCode and passed to setResult. doUiThread
 * reports result, backCode, the number and the password to the RegistListener. When
 * SLDebug.testDate is false the request is skipped and result is simply set true.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.pulseflex.debug.SLDebug;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;
import com.galnetia.pulseflex.utils.SLLog;

public class SLRegisterByMobileNumberTask extends SLBaseTask {
    private static final String TAG = SLRegisterByMobileNumberTask.class
	    .getSimpleName();
    private RegistListener listener;

    @Override
    protected void doAsyncThread() {
	if (SLDebug.testDate) {
	    // All four values must be non-empty; otherwise only an error is logged and backCode is
	    // left as it was.
	    if ((!TextUtils.isEmpty(mobileNumber))
		    && (!TextUtils.isEmpty(password))
		    && (!TextUtils.isEmpty(verificationCode))
		    && (!TextUtils.isEmpty(areaCode))) {
		backCode = SLHttpConnectionManager.getInstance()
			.httpRegistByMobile(mobileNumber, password, verificationCode,areaCode);
		setResult(backCode);
	    } else {
		SLLog.e(TAG, "params---> error");
	    }
	} else {
	    result = true;
	}
    }

    @Override
    protected void doUiThread() {
	if (null != listener) {
	    listener.onRegistFinish(result, backCode, mobileNumber, password);
	}
    }

    public void setListener(RegistListener listener) {
	this.listener = listener;
    }

    private String mobileNumber;
    private String password;
    private String verificationCode;
    private String areaCode;

    /**
     * Stores the argument as the mobile number, which the listener later receives in its email
     * parameter.
     */
    public void setUser(String email) {
	this.mobileNumber = email;
    }

    public void setPassword(String password) {
	this.password = password;
    }
    
    public void setVerificationCode(String vCode) {
	this.verificationCode = vCode;
    }
    public void setAreaCode(String areaCode) {
	this.areaCode = areaCode;
    }


    public interface RegistListener {
	void onRegistFinish(boolean result, int backCode, String email,
		String password);
    }
}
