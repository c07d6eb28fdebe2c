/*
 * Sends an EQ value to a device through the SLLedCtrlManager singleton, then reports the boolean
 * result and the value to an optional listener. doInAsyncThread reads the device and the value, so
 * setBean and setEQValue must be called before the task runs.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.common.task.BaseTask;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.protocol.SLLedCtrlManager;
import com.galnetia.pulseflex.utils.SLLog;

public class SetEQTask extends BaseTask {

	private static final String TAG = SetEQTask.class.getSimpleName();
	private SLSmartDevice bean;
	/**
	 * Defaults to 0, not -1, so an EQ value that was never set still passes the -1 check and is
	 * sent as 0.
	 */
	private int mEQValue;
	private boolean ret;
	private onSetEQListener mListener;
	
	@Override
	protected void doInAsyncThread() {
		SLLedCtrlManager manager = SLLedCtrlManager.getInstance();
		// The device is addressed by IP here, and an explicit value of -1 is rejected. If the
		// check fails, ret stays false.
		if (bean != null && !TextUtils.isEmpty(bean.getIpAddress()) && mEQValue != -1) {
			ret = manager.setEQ(bean, mEQValue);
		} else {
			SLLog.e(TAG, "参数错误");
		}
	}

	@Override
	protected void doInUiThread() {
		if (mListener != null) {
			mListener.onSetEQFinish(ret, mEQValue);
		}
	}
	
	public void setOnEQListener(onSetEQListener listener) {
		this.mListener = listener;
	}
	
	public void setBean(SLSmartDevice bean) {
		this.bean = bean;
	}
	
	public void setEQValue(int EQValue) {
		this.mEQValue = EQValue;
	}
	
	public interface onSetEQListener {
		public void onSetEQFinish(boolean ret, int EQValue);
	}
}
