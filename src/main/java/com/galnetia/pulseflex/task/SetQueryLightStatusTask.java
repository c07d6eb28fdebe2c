/*
 * Queries a device's light status through the SLLedCtrlManager singleton and passes the response
 * lines to an optional listener. doInAsyncThread keeps the list returned by queryLightStatus.
 * doInUiThread derives the success flag from whether that list is non-null and calls the listener
 * with the flag, the device and the list.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.common.task.BaseTask;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.protocol.SLLedCtrlManager;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.List;

public class SetQueryLightStatusTask extends BaseTask {

	private static final String TAG = SetQueryLightStatusTask.class.getSimpleName();
	private SLSmartDevice bean;
	private boolean ret;
	private onGetLightStatusListener mListener;
	/**
	 * Null when the device or its IP address is missing, or when queryLightStatus returns null.
	 * Both cases reach the listener as ret false.
	 */
	private List<String> responses;
	
	@Override
	protected void doInAsyncThread() {
		SLLedCtrlManager manager = SLLedCtrlManager.getInstance();
		if (bean != null && !TextUtils.isEmpty(bean.getIpAddress())) {
			responses = manager.queryLightStatus(bean);
			// Only set early when a listener exists. The UI step repeats the same check, so the
			// flag ends up the same.
			if (mListener != null) {
				if (responses != null) {
					ret = true;
				}
				
			}
		} else {
			SLLog.e(TAG, "参数错误");
		}
	}

	@Override
	protected void doInUiThread() {
		if (mListener != null) {
			// A non-null list, even an empty one, is reported as success.
			if (responses != null) {
				ret = true;
			}
			mListener.onGetLightStatus(ret, bean, responses);
		}
	}
	
	public void setOnGetLightStatusListener(onGetLightStatusListener listener) {
		this.mListener = listener;
	}
	
	public void setBean(SLSmartDevice bean) {
		this.bean = bean;
	}
	
	public interface onGetLightStatusListener {
		public void onGetLightStatus(boolean ret, SLSmartDevice bean, List<String> responses);
	}

}
