package com.galnetia.pulseflex.info;

/**
 * One system scene the user can pick as a new scene's name.
 */
public class SLDefaultSceneInfo {

	private String name;

	public String getName() {
		return this.name;
	}
}
