/*
 * Switches a device on or off through the SLLedCtrlManager singleton. setBean and setOnOff must be
 * called before the task runs, because doInAsyncThread sends only when both are set. doInUiThread
 * then hands the device and the boolean result to the optional listener.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.common.task.BaseTask;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.protocol.SLLedCtrlManager;
import com.galnetia.pulseflex.utils.SLLog;

public class SetDeviceSwitchTask extends BaseTask {

	private static final String TAG = SetDeviceSwitchTask.class.getSimpleName();
	private SLSmartDevice bean;
	/**
	 * -1 means "not set". The command is refused until setOnOff stores another value.
	 */
	private int onOff = -1;
	private boolean ret;
	private SetDeviceSwitchListener mListener;
	
	@Override
	protected void doInAsyncThread() {
		SLLedCtrlManager manager = SLLedCtrlManager.getInstance();
		// Needs a device with a non-empty MAC address and an on/off value other than -1. If either
		// check fails, ret keeps its default of false.
		if (bean != null && !TextUtils.isEmpty(bean.getMacAddress()) && onOff != -1) {
			ret = manager.setLampOnOff(bean, onOff);
		} else {
			SLLog.e(TAG, "参数错误");
		}
	}

	@Override
	protected void doInUiThread() {
		if (mListener != null) {
			// The device is passed back so one listener can serve several devices. ret is false
			// whenever the guard rejected the input.
			mListener.onSetDeviceSwitchFinish(bean, ret);
		}
	}
	
	public void setOnListener(SetDeviceSwitchListener listener) {
		this.mListener = listener;
	}
	
	public void setBean(SLSmartDevice bean) {
		this.bean = bean;
	}
	
	public void setOnOff(int onOff) {
		this.onOff = onOff;
	}
	
	public interface SetDeviceSwitchListener {
		public void onSetDeviceSwitchFinish(SLSmartDevice bean, boolean ret);
	}
}
