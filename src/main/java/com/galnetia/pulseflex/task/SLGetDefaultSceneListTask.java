/*
 * Requests the default scene list in doAsyncThread. Only result and backCode reach the
 * GetDefaultSceneListListener, because this task keeps nothing else from the call.
 */
package com.galnetia.pulseflex.task;

import com.galnetia.pulseflex.debug.SLDebug;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;

/**
 * 功能描述: 获取默认场景列表
 * 
 *
 */
public class SLGetDefaultSceneListTask extends SLBaseTask {

	private GetDefaultSceneListListener listener;

	@Override
	protected void doAsyncThread() {
		if (SLDebug.testDate) {
			backCode = SLHttpConnectionManager.getInstance().httpGetDefaultSceneList();
			setResult(backCode);	
		} else {
			result = true;
		}
	}

	@Override
	protected void doUiThread() {
		if (listener != null) {
			listener.onGetDefaultSceneList(result, backCode);
		}
	}

	public void setListener(GetDefaultSceneListListener value) {
		listener = value;
	}

	public static interface GetDefaultSceneListListener {
		public void onGetDefaultSceneList(boolean result, int backCode);
	}
}
