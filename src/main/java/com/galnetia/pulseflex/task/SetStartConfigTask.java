/*
 * Checks that a device with a non-empty IP address was given through setBean, and logs an error if
 * not. doInUiThread does nothing, so the task produces no result or callback.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.common.task.BaseTask;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.protocol.SLLedCtrlManager;
import com.galnetia.pulseflex.utils.SLLog;

public class SetStartConfigTask extends BaseTask {

	private static final String TAG = SetStartConfigTask.class.getSimpleName();
	private SLSmartDevice bean;
	private boolean ret;
	
	@Override
	protected void doInAsyncThread() {
		SLLedCtrlManager.getInstance();
		if (bean == null || TextUtils.isEmpty(bean.getIpAddress())) {
			SLLog.e(TAG, "参数错误");
		}
	}

	@Override
	protected void doInUiThread() {
	}
	
	public void setBean(SLSmartDevice bean) {
		this.bean = bean;
	}
}
