/*
 * Fetches the customer music list with an empty request body and turns the reply's musicList array
 * into SleepWakeUpMusic objects with Gson.
 */
package com.galnetia.pulseflex.connection;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galnetia.pulseflex.models.SleepWakeUpMusic;

import java.util.ArrayList;

public class ConnectionGetCustomerMusicList extends SLBaseConnection {
	private ArrayList<SleepWakeUpMusic> musicList;

	@Override
	protected String subChildJson() {
		return "";
	}

	@Override
	public String getURL() {
		return mURL.getCustomerMusicList_url;
	}

	@Override
	protected void pareChildJson() throws Exception {
		// getJSONArray throws if musicList is absent, so the exception leaves pareChildJson and
		// musicList stays null.
		String arr = mPareJson.getJSONArray("musicList").toString();
		Gson gson = new Gson();

		musicList = gson.fromJson(arr,
				new TypeToken<ArrayList<SleepWakeUpMusic>>() {
				}.getType());
	}

	public ArrayList<SleepWakeUpMusic> getMusicList() {
		return musicList;
	}
}
