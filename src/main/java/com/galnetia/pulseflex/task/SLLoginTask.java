/*
 * Logs a user in with the email and password set beforehand. It copies the icon URL, name, cookie,
 * ucenter and app server addresses, gret value and result code from the returned connection into
 * fields, and doUiThread hands them all to the LoginListener. When SLDebug.testDate is false no
 * request is made: result is set true and fixed url, name and session strings are used, while the
 * addresses and gret stay unset.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.pulseflex.connection.SLLoginConnection;
import com.galnetia.pulseflex.debug.SLDebug;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;
import com.galnetia.pulseflex.utils.SLLog;

public class SLLoginTask extends SLBaseTask {
    private static final String TAG = SLLoginTask.class.getSimpleName();
    private LoginListener listener;

    private SLLoginConnection login;

    @Override
    protected void doAsyncThread() {
	if (SLDebug.testDate) {
	    // With an empty or null email or password nothing is requested or assigned. The listener
	    // then receives whatever result and backCode already held, along with null strings.
	    if ((!TextUtils.isEmpty(email)) && (!TextUtils.isEmpty(password))) {
		login = SLHttpConnectionManager.getInstance().httpLogin(email, password);
		backCode = login.getResultCode();
		setResult(backCode);
		mUrl = login.getBackIconURL();
		mName = login.getBackName();
		mSession = login.getBackCookie();
		mUcenterAddr = login.getBackUcenterAddr();
		mAppServerAddr = login.getBackAppServerAddr();
		mGret = login.getBackGret();
	    } else {
		SLLog.e(TAG, "params---> error");
	    }
	} else {
	    result = true;
	    mUrl = "url";
	    mName = "pulse flex";
	    mSession = "session";
	}
    }

    @Override
    protected void doUiThread() {
	if (null != listener) {
	    listener.onLogInFinish(result, mUrl, mName, mSession,mUcenterAddr,mAppServerAddr, backCode,mGret);
	}
    }

    public void setListener(LoginListener listener) {
	this.listener = listener;
    }

    private String email;
    private String password;
    private String mUrl;
    private String mName;
    private String mSession;
    private String mUcenterAddr;
    private String mAppServerAddr;
    private int mGret;

    public void setEmail(String email) {
	this.email = email;
    }

    public void setPassword(String password) {
	this.password = password;
    }

    public interface LoginListener {
	void onLogInFinish(boolean result, String url, String name, String session,String ucenterAddr,String appServerAddr, int backCode,int gret);
    }
}
