package com.galnetia.pulseflex.info;

import java.util.List;

/**
 * The system (default) scene list reply, filled by JsonParser. sceneList stays null when the reply
 * has none.
 */
public class SLDefaultSceneListInfo {

	private List<SLDefaultSceneInfo> sceneList;

	public List<SLDefaultSceneInfo> getSceneList() {
		return this.sceneList;
	}
}
