/*
 * Sends a user id and a server address to the device at a given IP through the SLLedCtrlManager
 * singleton. setBean stores all three values, and doInAsyncThread sends them. doInUiThread reports
 * success as "a response list came back", together with the IP and that list.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.common.task.BaseTask;
import com.galnetia.pulseflex.protocol.SLLedCtrlManager;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.List;

public class SetServerUserConfigTask extends BaseTask {

	private static final String TAG = SetServerUserConfigTask.class.getSimpleName();
	private String ip;
	private String userid;
	private String serverIp;
	private onServerUserConfigListener mListener;
	/**
	 * Holds the response lines. It stays null when the IP address is empty or when
	 * sendServerUserConfig returns null.
	 */
	private List<String> ret;
	
	@Override
	protected void doInAsyncThread() {
		// Only the device IP is checked. userid and serverIp are passed on as given, including
		// null.
		if (!TextUtils.isEmpty(ip)) {
			ret = SLLedCtrlManager.getInstance().sendServerUserConfig(ip, userid, serverIp);
			// Logs the response list at error level on every call, including successful ones.
			SLLog.e(TAG, "ret = "+ret);
		} else {
			SLLog.e(TAG, "参数错误");
		}
	}

	@Override
	protected void doInUiThread() {
		if (mListener != null) {
			// Success is derived from ret being non-null, so a returned empty list counts as
			// success.
			mListener.onServerUserConfigFinish(ret!=null, ip, ret);
		}
	}
	
	public void setOnListener(onServerUserConfigListener listener) {
		this.mListener = listener;
	}
	
	public void setBean(String ip,String userId,String serverIp) {
		this.ip = ip;
		this.userid=userId;
		this.serverIp=serverIp;
	}
	
	public interface onServerUserConfigListener {
		public void onServerUserConfigFinish(boolean ret, String ip, List<String> responses);
	}
}
