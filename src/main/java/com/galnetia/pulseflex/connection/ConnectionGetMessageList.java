/*
 * Asks mURL.get_vocie_info_url for a page of messages. Six caller-set paging and filter values go
 * into the request, and Gson maps the reply's messageList array to MsgEntity objects. The setters
 * must run before subChildJson, and getMsgEntities holds data only after pareChildJson.
 */
package com.galnetia.pulseflex.connection;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galnetia.pulseflex.info.MsgEntity;

import java.util.ArrayList;

import org.json.JSONException;

public class ConnectionGetMessageList extends SLBaseConnection {
	private long deviceId;
	private int type;
	private int pageFlag;
	private int pageSize;
	private int upDownFlag;
	private long timestamp;
	private ArrayList<MsgEntity> msgEntities;

	@Override
	protected String subChildJson() {
		try {
			mSubJson.put("deviceId", deviceId);
			mSubJson.put("type", type);
			mSubJson.put("pageFlag", pageFlag);
			mSubJson.put("pageSize", pageSize);
			mSubJson.put("upDownFlag", upDownFlag);
			// A zero timestamp counts as unset and goes out as an empty string rather than the
			// number 0, e.g. setSubTimestampId(0) gives "timestamp":"".
			if (timestamp != 0) {
				mSubJson.put("timestamp", timestamp);
			} else {
				mSubJson.put("timestamp", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mSubJson.toString();
	}

	@Override
	public String getURL() {
		return mURL.get_vocie_info_url;
	}

	@Override
	protected void pareChildJson() throws Exception {
		// A reply without messageList throws here, leaving msgEntities null.
		String arr = mPareJson.getJSONArray("messageList").toString();
		Gson gson = new Gson();
		msgEntities = gson.fromJson(arr,
				new TypeToken<ArrayList<MsgEntity>>() {
				}.getType());
	}

	public void setSubDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	public void setSubTypeId(int type) {
		this.type = type;
	}

	public void setSubPageFlagId(int pageFlag) {
		this.pageFlag = pageFlag;
	}

	public void setSubPageSizeId(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setSubUpDownFlagId(int upDownFlag) {
		this.upDownFlag = upDownFlag;
	}

	public void setSubTimestampId(long timestamp) {
		this.timestamp = timestamp;
	}

	public ArrayList<MsgEntity> getMsgEntities() {
		return msgEntities;
	}
}
