/*
 * Sends a scene id and its MAC list to the server in doAsyncThread, then reports result and
 * backCode to an optional listener in doUiThread. Call setSceneId, setMacList and setListener
 * before the task runs.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.pulseflex.debug.SLDebug;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;
import com.galnetia.pulseflex.utils.SLLog;

public class SLUpdateSceneMacsTask extends SLBaseTask {
	
	private static final String TAG = SLUpdateSceneMacsTask.class.getSimpleName();
	
	private UpdateSceneMacsFinish listener;
	public interface UpdateSceneMacsFinish{
		void onUpdateSceneMacsFinish(boolean result, int code);
	}
	
	private String sceneId;
	private String macList;
	
	@Override
	protected void doAsyncThread() {
		// When SLDebug.testDate is false, the request is skipped and result is set to true.
		if (SLDebug.testDate) {
			if (!TextUtils.isEmpty(sceneId)) {
				// Only sceneId is checked. macList is passed on as given, even if it is null or
				// empty.
				backCode = SLHttpConnectionManager.getInstance().httpUpdateSceneMacs(sceneId, macList);
				setResult(backCode);
			}else {
				// The listener is still called afterwards, with the result and backCode values
				// left untouched.
				SLLog.e(TAG, "params---> error");
			}
		}else {
			result = true;
		}
	}

	@Override
	protected void doUiThread() {
		if (listener != null) {
			listener.onUpdateSceneMacsFinish(result,backCode);
		}
	}
	public void setListener(UpdateSceneMacsFinish listener) {
		this.listener = listener;
	}
	public void setSceneId(String sceneId) {
		this.sceneId = sceneId;
	}
	public void setMacList(String macList) {
		this.macList = macList;
	}
	
}
