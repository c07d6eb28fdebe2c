/*
 * Asks the server, through SLHttpConnectionManager, for password recovery for the e-mail given by
 * setSubEmail, and reports result and backCode to a FrogetPWDListener in doUiThread.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.pulseflex.debug.SLDebug;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;
import com.galnetia.pulseflex.utils.SLLog;

/**
 * 描述:Forget password 发送邮件给你找回密码
 *
 */
public class SLForgetPwdTask extends SLBaseTask {
	private FrogetPWDListener listener;
	private String subEmail;
	private static final String TAG = SLForgetPwdTask.class.getSimpleName();
	
	@Override
	protected void doAsyncThread() {
		if (SLDebug.testDate) {
			// A null or empty address only logs an error, and the listener is still called with
			// whatever result and backCode already hold.
			if (!TextUtils.isEmpty(subEmail)) {
				backCode = SLHttpConnectionManager.getInstance().httpFrogetPWD(subEmail);
				setResult(backCode);
			} else {
				SLLog.e(TAG, "params--->error");
			}
		} else {
			result = true;
		}
	}

	@Override
	protected void doUiThread() {
		if (listener != null) {
			listener.onFrogetPWDFinish(result, backCode);
		}
	}

	public void setSubEmail(String subEmail) {
		this.subEmail = subEmail;
	}

	public void setListener(FrogetPWDListener value) {
		listener = value;
	}
	
	public static interface FrogetPWDListener {
		public void onFrogetPWDFinish(boolean result, int backCode);
	}
}
