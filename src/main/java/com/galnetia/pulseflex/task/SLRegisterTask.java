/*
 * Registers an account by email, password and nickname through SLHttpConnectionManager. The
 * returned code is kept in backCode and passed to setResult, then result, code, email and password
 * are reported to the RegistListener. With SLDebug.testDate false no request is made and result is
 * set true.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.pulseflex.debug.SLDebug;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;
import com.galnetia.pulseflex.utils.SLLog;

public class SLRegisterTask extends SLBaseTask {
    private static final String TAG = SLRegisterTask.class.getSimpleName();
    private RegistListener listener;

    @Override
    protected void doAsyncThread() {
	if (SLDebug.testDate) {
	    // Only email and password are checked, so nickname is passed on even if it was never set.
	    // Failing the check just logs an error.
	    if ((!TextUtils.isEmpty(email)) && (!TextUtils.isEmpty(password))) {
		backCode = SLHttpConnectionManager.getInstance().httpRegist(
			email, password,nickname);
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
	    listener.onRegistFinish(result, backCode, email, password);
	}
    }

    public void setListener(RegistListener listener) {
	this.listener = listener;
    }

    private String email;
    private String password;
    private String nickname;

    public void setEmail(String email) {
	this.email = email;
    }

    public void setPassword(String password) {
	this.password = password;
    }
    
    public void setNickname(String nickname) {
	this.nickname = nickname;
    }

    public interface RegistListener {
	void onRegistFinish(boolean result, int backCode, String email,
		String password);
    }
}
