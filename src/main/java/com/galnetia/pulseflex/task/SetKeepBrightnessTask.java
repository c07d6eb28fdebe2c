/*
 * Sends a keep-brightness command for one device through the SLLedCtrlManager singleton. The
 * device is the only input. Only the boolean result reaches the optional listener, so a listener
 * shared across devices cannot tell which device finished.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.common.task.BaseTask;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.protocol.SLLedCtrlManager;
import com.galnetia.pulseflex.utils.SLLog;

public class SetKeepBrightnessTask extends BaseTask {

	private static final String TAG = SetKeepBrightnessTask.class.getSimpleName();
	private SLSmartDevice bean;
	private boolean ret;
	private onSetKeepBrightnessListener mListener;
	
	@Override
	protected void doInAsyncThread() {
		SLLedCtrlManager manager = SLLedCtrlManager.getInstance();
		// Without a device or with an empty IP address, nothing is sent and ret stays false.
		if (bean != null && !TextUtils.isEmpty(bean.getIpAddress())) {
			ret = manager.setKeepLightBrightness(bean);
		} else {
			SLLog.e(TAG, "参数错误");
		}
	}

	@Override
	protected void doInUiThread() {
		if (mListener != null) {
			mListener.onSetKeepBrightnessFinish(ret);
		}
	}
	
	public void setOnListener(onSetKeepBrightnessListener listener) {
		this.mListener = listener;
	}
	
	public void setBean(SLSmartDevice bean) {
		this.bean = bean;
	}
	
	public interface onSetKeepBrightnessListener {
		public void onSetKeepBrightnessFinish(boolean ret);
	}
}
