/*
 * Creates a scene named through setSceneName using the SLBaseTask hooks, calling
 * SLHttpConnectionManager in doAsyncThread and reporting result and backCode to a
 * CreateSceneListener in doUiThread.
 */
package com.galnetia.pulseflex.task;

import com.galnetia.pulseflex.debug.SLDebug;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;

/**
 * 创建一个新的场景
 * 
 *
 */
public class SLCreateSceneTask extends SLBaseTask {
	private CreateSceneListener listener;
	private String mSceneName;
	
	public void setSceneName(String value) {
		mSceneName = value;
	}
	
	@Override
	protected void doAsyncThread() {
		// When SLDebug.testDate is false, no request is made and result is forced to true while
		// backCode keeps its prior value.
		if (SLDebug.testDate) {
			backCode = SLHttpConnectionManager.getInstance().httpCreateScene(mSceneName);
			setResult(backCode);
		} else {
			result = true;
		}
		
	}

	@Override
	protected void doUiThread() {
		if (listener != null) {
			listener.onCreateScene(result, backCode);
		}
	}
	
	public void setListener(CreateSceneListener value) {
		listener = value;
	}
	
	public static interface CreateSceneListener {
		public void onCreateScene(boolean result, int backCode);
	}

}
