/*
 * Background task that, after a 2 s pause, posts a ServerName form field to the device's
 * /app/MusicServer endpoint. On HTTP 200 it sets the device's parse type and sends browse command
 * 4. Any other status starts a new task with the try count raised by one, until MAX_TRY_NUMBER,
 * and then shows a failure toast.
 */
package com.galnetia.pulseflex.manager;

import android.os.AsyncTask;

import com.galnetia.pulseflex.constants.SLConstants;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.utils.SLCommonUtility;
import com.galnetia.pulseflex.utils.SLLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

class SetMediaServer extends AsyncTask<String, Void, HttpResponse> {
	private SLSmartDevice mDevice;
	/**
	 * Attempt number given by the creator. Each retry is a new task with this value plus one.
	 */
	private int mTryCount;
	/**
	 * A task whose count is already 10 gives up instead of retrying, so a first task started at 0
	 * allows 11 requests in all.
	 */
	private static final int MAX_TRY_NUMBER = 10;
	private String mServerName;
	/** The task's argument, "local" or "", kept for a retry. */
	private String mSource;

	public SetMediaServer(SLSmartDevice device, int count) {
		mDevice = device;
		mTryCount = count;
	}

	@Override
	protected HttpResponse doInBackground(String... params) {
		// Saved so that a retry from onPostExecute can be executed with the same argument.
		mSource = params[0];
		try {
			// The pause runs before every request, retries included.
			Thread.sleep(2000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		final String url = SLConstants.HTTP + mDevice.getIpAddress() + "/app/MusicServer?";
		// Only "local" sends the server name from SLUpnpManager; any other argument sends an empty
		// ServerName.
		if (params[0].contentEquals("local"))
			mServerName = SLUpnpManager.getInstance().getServerName();
		else
			mServerName = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		HttpResponse response = null;
		try {
			List<NameValuePair> networkSettingsPairs = new ArrayList<NameValuePair>(1);
			networkSettingsPairs.add(new BasicNameValuePair("ServerName", mServerName));
			httppost.setEntity(new UrlEncodedFormEntity(networkSettingsPairs));
			response = httpclient.execute(httppost);
			// The body is consumed so the connection is finished before the manager is shut down.
			if (response.getEntity() != null)
				response.getEntity().consumeContent();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each task makes its own client and always shuts it down here.
			httpclient.getConnectionManager().shutdown();
		}
		return response;
	}

	@Override
	protected void onPostExecute(HttpResponse result) {
		super.onPostExecute(result);
		// A null result comes from an exception in doInBackground and ends the chain without a
		// retry or a toast.
		if (result == null)
			return;
		final int statuscode = result.getStatusLine().getStatusCode();
		if (statuscode == 200) {
			mDevice.setParseDataType(101);
			mDevice.sendMediaBrowseCommand(4);
			SLLog.w("zxx", "sendMediaBrowseCommand 4");
		} else {
			if (mTryCount < MAX_TRY_NUMBER) {
				new SetMediaServer(mDevice, mTryCount + 1).execute(mSource);
				SLLog.w("zxx", "mTryCount < MAX_TRY_NUMBER");
			} else {
				SLLog.w("zxx", "Request local or network media source fail.");
				SLCommonUtility.showToast("Request local or network media source fail.");
			}
		}
	}
}
