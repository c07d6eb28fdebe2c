/*
 * Sets a device's mute state through the SLLedCtrlManager singleton, then reports the boolean
 * result and the requested value to an optional listener. setBean and setMuteValue must be called
 * before the task runs.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.common.task.BaseTask;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.protocol.SLLedCtrlManager;
import com.galnetia.pulseflex.utils.SLLog;

public class SetMuteTask extends BaseTask {

	private static final String TAG = SetMuteTask.class.getSimpleName();
	private SLSmartDevice bean;
	/**
	 * Defaults to 0, so a value that was never set passes the -1 check and is sent as 0. Only an
	 * explicit -1 is refused.
	 */
	private int mMute;
	private boolean ret;
	private onSetMuteListener mListener;
	
	@Override
	protected void doInAsyncThread() {
		SLLedCtrlManager manager = SLLedCtrlManager.getInstance();
		// A failed check logs an error and leaves ret false.
		if (bean != null && !TextUtils.isEmpty(bean.getIpAddress()) && mMute != -1) {
			ret = manager.setMute(bean, mMute);
		} else {
			SLLog.e(TAG, "参数错误");
		}
	}

	@Override
	protected void doInUiThread() {
		if (mListener != null) {
			// The requested value is echoed back whether or not the call succeeded.
			mListener.onSetMuteFinish(ret, mMute);
		}
	}
	
	public void setOnMuteListener(onSetMuteListener listener) {
		this.mListener = listener;
	}
	
	public void setBean(SLSmartDevice bean) {
		this.bean = bean;
	}
	
	public void setMuteValue(int mute) {
		this.mMute = mute;
	}
	
	public interface onSetMuteListener {
		public void onSetMuteFinish(boolean ret, int mMute);
	}
}
