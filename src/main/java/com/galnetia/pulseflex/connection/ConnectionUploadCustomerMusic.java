/*
 * Uploads music through the ConnectionUploadFile setters: the caller passes values and files as
 * two maps. The audioInfo object in the reply becomes a SleepWakeUpMusic, which
 * getSleepWakeUpMusicInfo returns.
 */
package com.galnetia.pulseflex.connection;

import com.google.gson.Gson;
import com.galnetia.pulseflex.models.SleepWakeUpMusic;

import java.io.File;
import java.util.Map;

public class ConnectionUploadCustomerMusic extends SLBaseConnection implements
		ConnectionUploadFile {

	// 有对象传递的参数
	private Map<String, Object> mObjectMap;
	// 上传的文件键值
	private Map<String, File> mFileMap;

	// 上传的回复数据模型
	private SleepWakeUpMusic mSleepWakeUpMusic;

	@Override
	protected String subChildJson() {
		// Returns null, where the non-upload requests return a JSON string or an empty one.
		return null;
	}

	@Override
	public String getURL() {

		return mURL.uploadCustomerMusic_url;
	}

	@Override
	protected void pareChildJson() throws Exception {
		String arr = mPareJson.getJSONObject("audioInfo").toString();
		Gson gson = new Gson();
		mSleepWakeUpMusic = gson.fromJson(arr, SleepWakeUpMusic.class);
	}

	@Override
	public void setObjectMap(Map<String, Object> mObjectMap) {
		// The map is stored as given, so later changes by the caller show through getObjectMap.
		this.mObjectMap = mObjectMap;
	}

	@Override
	public void setFileMap(Map<String, File> mFileMap) {
		this.mFileMap = mFileMap;
	}

	@Override
	public Map<String, Object> getObjectMap() {
		return mObjectMap;
	}

	@Override
	public Map<String, File> getFileMap() {
		return mFileMap;
	}

	public SleepWakeUpMusic getSleepWakeUpMusicInfo() {
		return mSleepWakeUpMusic;
	}
}
