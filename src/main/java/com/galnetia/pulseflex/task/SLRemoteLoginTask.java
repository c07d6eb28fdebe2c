/*
 * Performs a remote login with the set email and password. It copies the icon URL, name, cookie,
 * ucenter and app server addresses and result code from the SLRemoteLoginConnection into fields,
 * which doUiThread hands to the RemoteLoginListener. It follows the same steps as the login task
 * but has no gret value. With SLDebug.testDate false the request is skipped, result is set true
 * and fixed url, name and session strings are reported.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.pulseflex.connection.SLRemoteLoginConnection;
import com.galnetia.pulseflex.debug.SLDebug;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;
import com.galnetia.pulseflex.utils.SLLog;

public class SLRemoteLoginTask extends SLBaseTask {
	private static final String TAG = SLRemoteLoginTask.class.getSimpleName();
	private RemoteLoginListener listener;

	private SLRemoteLoginConnection login;

	@Override
	protected void doAsyncThread() {
		if (SLDebug.testDate) {
			// If either credential is empty only an error is logged. The listener then gets the
			// previous result and backCode with null strings.
			if ((!TextUtils.isEmpty(email))
					&& (!TextUtils.isEmpty(password))) {
				login = SLHttpConnectionManager.getInstance().httpRemoteLogin(email, password);
				backCode = login.getResultCode();
				setResult(backCode);
				mUrl = login.getBackIconURL();
				mName = login.getBackName();
				mSession = login.getBackCookie();
				mUcenterAddr = login.getBackUcenterAddr();
				mAppServerAddr = login.getBackAppServerAddr();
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
			listener.onRemoteLogInFinish(result, mUrl, mName, mSession,
					mUcenterAddr, mAppServerAddr, backCode);
		}
	}

	public void setListener(RemoteLoginListener listener) {
		this.listener = listener;
	}

	private String email;
	private String password;
	private String mUrl;
	private String mName;
	private String mSession;
	private String mUcenterAddr;
	private String mAppServerAddr;

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public interface RemoteLoginListener {
		public void onRemoteLogInFinish(boolean result, String url,
				String name, String session, String ucenterAddr,
				String appServerAddr, int backCode);
	}
}
