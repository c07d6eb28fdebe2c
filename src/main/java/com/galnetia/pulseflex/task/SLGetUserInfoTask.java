/*
 * Fetches user info with no arguments in doAsyncThread and passes result, backCode and the
 * returned SLUserInfo to a GetUserInfoListener in doUiThread.
 */
package com.galnetia.pulseflex.task;

import com.galnetia.pulseflex.connection.SLGetUserInfoConnection;
import com.galnetia.pulseflex.debug.SLDebug;
import com.galnetia.pulseflex.info.SLUserInfo;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;

public class SLGetUserInfoTask extends SLBaseTask {
	private GetUserInfoListener listener;
	private SLUserInfo info;
	

	@Override
	protected void doAsyncThread() {
		if (SLDebug.testDate) {
			SLGetUserInfoConnection connection = SLHttpConnectionManager.getInstance().httpGetUserInfo();
			backCode = connection.getResultCode();
			setResult(backCode);
			// Taken from a connection object local to this call, and with SLDebug.testDate false
			// it stays null while result is true.
			info = connection.getBackInfo();
		} else {
			result = true;
		}
		
	}

	@Override
	protected void doUiThread() {
		if (listener != null) {
			listener.onGetUserInfoFinish(result, backCode, info);
		}
	}
	
	public void setListener(GetUserInfoListener value) {
		listener = value;
	}
	
	/**
	 * 获取用户信息
	 * 
	 *
	 */
	public static interface GetUserInfoListener {
		public void onGetUserInfoFinish(boolean result, int backCode, SLUserInfo info);
	}
}
