/*
 * Lazily created singleton that holds one shared list of default scenes. The list is null until
 * setDefaultSceneList is called, and it is stored and returned by reference, so every caller
 * shares the same list object.
 */
package com.galnetia.pulseflex.manager;

import com.galnetia.pulseflex.info.SLDefaultSceneInfo;

import java.util.List;

public class SLDefaultSceneListManager {
	private static SLDefaultSceneListManager mInstance = null;
	private List<SLDefaultSceneInfo> mDefaultSceneList;

	private SLDefaultSceneListManager() {

	}

	public synchronized static SLDefaultSceneListManager getInstance() {
		if (mInstance == null) {
			mInstance = new SLDefaultSceneListManager();
		}
		return mInstance;
	}

	public List<SLDefaultSceneInfo> getDefaultSceneList() {
		return mDefaultSceneList;
	}

	public void setDefaultSceneList(List<SLDefaultSceneInfo> list) {
		mDefaultSceneList = list;
	}

}
