/*
 * Deletes the scene with the id from setId in doAsyncThread, then in doUiThread hands result,
 * backCode and the scene object from setScene to a DelSceneListener.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.pulseflex.debug.SLDebug;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;
import com.galnetia.pulseflex.models.SLScene;

/**
 * 功能描述: 删除一个场景
 * 
 *
 */
public class SLDelSceneTask extends SLBaseTask {
	private DelSceneListener listener;
	private String id;
	/**
	 * Not sent to the server, only passed back so the listener knows which scene the call was for.
	 */
	private SLScene scene;
	
	@Override
	protected void doAsyncThread() {
		if (SLDebug.testDate) {
			// A null or empty id skips the request, leaving result and backCode as they were, and
			// the listener is still called.
			if (!TextUtils.isEmpty(id)) {
				backCode = SLHttpConnectionManager.getInstance().httpDelScene(id);
				setResult(backCode);
			}
		} else {
			result = true;
		}
	}

	@Override
	protected void doUiThread() {
		if (listener != null) {
			listener.onDelSceneFinish(result, backCode, scene);
		}
	}
	
	public void setListener(DelSceneListener value) {
		listener = value;
	}
	
	public void setId(String value) {
		id = value;
	}
	
	public void setScene(SLScene value) {
		scene = value;
	}
	
	public static interface DelSceneListener {
		public void onDelSceneFinish(boolean result, int backCode, SLScene scene);
	}
}
