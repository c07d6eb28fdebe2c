/*
 * Removes the link between the user and one device, named by the id given to setDeviceId before
 * subChildJson runs. The reply is not read.
 */
package com.galnetia.pulseflex.connection;

import org.json.JSONException;

public class SLUnbindDeviceConnection extends SLBaseConnection {

	private String deviceId;
	@Override
	protected String subChildJson() {
		try {
			mSubJson.put("deviceId", deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mSubJson.toString();
	}

	@Override
	public String getURL() {
		return mURL.removeUserDeviceRelation_url;
	}

	@Override
	protected void pareChildJson() throws Exception {
		
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	

}
