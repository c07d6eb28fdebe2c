package com.galnetia.pulseflex.info;

import java.util.ArrayList;

/**
 * The scene list reply, filled by JsonParser. sceneList stays null when the reply has none.
 */
public class SLSceneListInfo {

	private ArrayList<SLSceneInfo> sceneList;

	public ArrayList<SLSceneInfo> getSceneList() {
		return this.sceneList;
	}
}
