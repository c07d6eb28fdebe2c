/*
 * Fetches the scene list in doAsyncThread and passes result, backCode and the list of SLSceneInfo
 * to a GetSceneListListener in doUiThread.
 */
package com.galnetia.pulseflex.task;

import com.galnetia.pulseflex.connection.SLGetSceneListConnection;
import com.galnetia.pulseflex.debug.SLDebug;
import com.galnetia.pulseflex.info.SLSceneInfo;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;

import java.util.ArrayList;

/**
 * 功能描述: 获取场景列表
 * 
 *
 */
public class SLGetSceneListTask extends SLBaseTask {

	private GetSceneListListener listener;
	private SLGetSceneListConnection connection;
	private ArrayList<SLSceneInfo> sceneList;

	@Override
	protected void doAsyncThread() {
		if (SLDebug.testDate) {
			connection = SLHttpConnectionManager.getInstance().httpGetSceneList();
			backCode = connection.getResultCode();
			setResult(backCode);
			// Read from the same connection after setResult, and the list is passed on whatever
			// result says.
			sceneList = connection.getSceneList();
			
		} else {
			// In this branch sceneList stays null while result is true.
			result = true;
		}
		
		
	}

	@Override
	protected void doUiThread() {
		if (listener != null) {
			listener.onGetSceneList(result, backCode, sceneList);
		}
	}

	public void setListener(GetSceneListListener value) {
		listener = value;
	}

	public static interface GetSceneListListener {
		public void onGetSceneList(boolean result, int backCode, ArrayList<SLSceneInfo> sceneList);
	}
}
