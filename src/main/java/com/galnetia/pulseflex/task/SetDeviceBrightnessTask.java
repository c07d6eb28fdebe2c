/*
 * Sets a device's LED brightness through SLLedCtrlManager in doInAsyncThread, then reports the
 * outcome to an optional listener in doInUiThread. The bean carries the device and its brightness,
 * and isClose is passed alongside it.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.common.task.BaseTask;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.protocol.SLLedCtrlManager;
import com.galnetia.pulseflex.utils.SLLog;

public class SetDeviceBrightnessTask extends BaseTask{

	private static final String TAG = SetDeviceBrightnessTask.class.getSimpleName();

	private SetDeviceBrightnessListener

	mListener;

	private SLSmartDevice bean;

	private boolean ret;
	
	private boolean isClose;

	@Override
	protected void doInAsyncThread() {
		SLLedCtrlManager manager =SLLedCtrlManager.getInstance();

		// The call needs a non-null bean with a MAC address and a brightness other than -1.
		// Otherwise only an error is logged and ret stays false.
		if (bean != null && !TextUtils.isEmpty(bean.getMacAddress()) && bean.getBrightness() != -1) {
			// The brightness itself is read from the bean. This task passes only the bean and the
			// isClose flag.
			ret = manager.setLedBrightness(bean,isClose);
		} else {
			SLLog.e(TAG, "SetDeviceBrightnessTask mac error");
		}
	}

	@Override
	protected void doInUiThread() {
		if (mListener != null) {
			mListener.onSetDeviceBrightnessFinish(ret);
		}

	}

	public void setListener (SetDeviceBrightnessListener listener){
		mListener = listener;
	}

	public void setBean (SLSmartDevice bean){
		this.bean = bean;
	}
	
	public void setClose(boolean isClose){
		this.isClose = isClose;
	}

	public interface SetDeviceBrightnessListener {
		void onSetDeviceBrightnessFinish(boolean ret);
	}

}
