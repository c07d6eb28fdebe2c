/*
 * Checks that a device with a non-empty IP address was given through setBean, and logs an error if
 * not. doInUiThread does nothing, so this task produces no output apart from that log line.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.common.task.BaseTask;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.protocol.SLLedCtrlManager;
import com.galnetia.pulseflex.utils.SLLog;

public class SetEndConfigTask extends BaseTask {

	private static final String TAG = SetEndConfigTask.class.getSimpleName();
	private SLSmartDevice bean;
	private boolean ret;
	private onSetEndConfigListener mListener;
	
	@Override
	protected void doInAsyncThread() {
		SLLedCtrlManager.getInstance();
		// TextUtils.isEmpty treats a null and an empty IP address alike, so both are rejected.
		if (bean == null || TextUtils.isEmpty(bean.getIpAddress())) {
			SLLog.e(TAG, "参数错误");
		}
	}

	@Override
	protected void doInUiThread() {
	}
	
	public void setOnListener(onSetEndConfigListener listener) {
		this.mListener = listener;
	}
	
	public void setBean(SLSmartDevice bean) {
		this.bean = bean;
	}
	
	public interface onSetEndConfigListener {
		public void onSetEndConfigFinish(SLSmartDevice bean, boolean ret);
	}
}
