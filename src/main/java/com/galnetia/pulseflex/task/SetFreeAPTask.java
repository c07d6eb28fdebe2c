/*
 * Asks a device to free its access point through the SLLedCtrlManager singleton, then passes the
 * device and the boolean result to an optional listener. setBean must be called before the task
 * runs, because doInAsyncThread needs the device's IP address.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.common.task.BaseTask;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.protocol.SLLedCtrlManager;
import com.galnetia.pulseflex.utils.SLLog;

public class SetFreeAPTask extends BaseTask {

	private static final String TAG = SetFreeAPTask.class.getSimpleName();
	private SLSmartDevice bean;
	private boolean ret;
	private onSetFreeAPListener mListener;
	
	@Override
	protected void doInAsyncThread() {
		SLLedCtrlManager manager = SLLedCtrlManager.getInstance();
		// A null device or an empty IP address skips the call and only logs, so ret stays false.
		if (bean != null && !TextUtils.isEmpty(bean.getIpAddress())) {
			ret = manager.freeAP(bean);
		} else {
			SLLog.e(TAG, "参数错误");
		}
	}

	@Override
	protected void doInUiThread() {
		if (mListener != null) {
			// The listener receives the same device that was set, which lets it tell apart
			// concurrent tasks.
			mListener.onSetFreeApFinish(bean, ret);
		}
	}
	
	public void setOnFreeListener(onSetFreeAPListener listener) {
		this.mListener = listener;
	}
	
	public void setBean(SLSmartDevice bean) {
		this.bean = bean;
	}
	
	public interface onSetFreeAPListener {
		public void onSetFreeApFinish(SLSmartDevice bean, boolean ret);
	}
}
