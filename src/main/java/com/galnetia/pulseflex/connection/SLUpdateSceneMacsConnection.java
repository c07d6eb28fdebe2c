/*
 * Replaces the MAC list of a scene by sending the scene id and the list to updateMacList_url. The
 * reply is ignored.
 */
package com.galnetia.pulseflex.connection;

import org.json.JSONException;

public class SLUpdateSceneMacsConnection extends SLBaseConnection {

	private String sceneId;
	/**
	 * The list is sent as one string exactly as given, so the caller decides how the addresses are
	 * separated.
	 */
	private String macList;
	@Override
	protected String subChildJson() {
		try {
			mSubJson.put("sceneId", sceneId);
			mSubJson.put("macList", macList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mSubJson.toString();
	}

	@Override
	public String getURL() {
		return mURL.updateMacList_url;
	}

	@Override
	protected void pareChildJson() throws Exception {
		
	}

	public void setSceneId(String sceneId) {
		this.sceneId = sceneId;
	}

	public void setMacList(String macList) {
		this.macList = macList;
	}

}
