/*
 * Asks for the sleep list of the device set through setSubDeviceId and keeps only its last entry.
 * Gson parses the reply's sleepList array into SleepInfo objects, and getSleepInfo picks the final
 * one.
 */
package com.galnetia.pulseflex.connection;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galnetia.pulseflex.models.SleepInfo;

import java.util.ArrayList;

import org.json.JSONException;

public class ConnectionGetSleepListList extends SLBaseConnection {
	private long deviceId;
	private ArrayList<SleepInfo> msgEntities;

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
		return mURL.getSleepList_url;
	}

	@Override
	protected void pareChildJson() throws Exception {
		String arr = mPareJson.getJSONArray("sleepList").toString();
		Gson gson = new Gson();
		msgEntities = gson.fromJson(arr,
				new TypeToken<ArrayList<SleepInfo>>() {
				}.getType());
	}

	public void setSubDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	public SleepInfo getSleepInfo() {
		// Returns null when parsing has not run or the list is empty; for three entries it returns
		// the one at index 2.
		return null != msgEntities && msgEntities.size() > 0 ? msgEntities
				.get(msgEntities.size() - 1) : null;
	}

}
