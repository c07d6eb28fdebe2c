/*
 * Switches one wake-up entry on or off by posting wakeupId and onoff to
 * mURL.getSetWakeupOnoff_url; the reply is not parsed.
 */
package com.galnetia.pulseflex.connection;

import org.json.JSONException;

public class ConnectionSetWakeupOnoff extends SLBaseConnection {

	private long wakeupId;
	private int onoff;

	@Override
	protected String subChildJson() {
		try {
			mSubJson.put("wakeupId", wakeupId);
			// onoff is passed through as the int the caller gave, with no range check.
			mSubJson.put("onoff", onoff);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mSubJson.toString();
	}

	@Override
	public String getURL() {
		return mURL.getSetWakeupOnoff_url;
	}

	@Override
	protected void pareChildJson() throws Exception {

	}

	public void setWakeupId(long wakeupId) {
		this.wakeupId = wakeupId;
	}

	public void setOnoff(int onoff) {
		this.onoff = onoff;
	}

}
