/*
 * Sends one JSON POST the same way SLCloudServiceTask does, but also keeps the HTTP status so the
 * failure callback can report it. onPreExecute checks connectivity, and doInBackground takes
 * params[0] as the URL and params[1] as the JSON body and calls doHttpPost, which returns the body
 * only on status 200. onPostExecute then reports either success with the body, or failure with the
 * URL, the connectivity flag and the status.
 */
package com.galnetia.pulseflex.task;

import android.os.AsyncTask;

import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.utils.SLCommonUtility;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLSpUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 获取声音的POST请求, 失败时同时回传HTTP状态码
 * 
 *
 */
public class SLGetVoicesTask extends AsyncTask<String, Void, String> {
	private static final String TAG = SLGetVoicesTask.class.getSimpleName();
	/**
	 * Must be set before execute(), because onPostExecute calls it on every completion.
	 */
	private RequestGetVoiceListener requestListener;
	private boolean isNetworkAvailable = true;
	private String mUrl;
	/**
	 * Status of the last response, written on the worker thread and read in onPostExecute. It
	 * stays 0 when offline or when execute throws before any response, so a failure with code 0
	 * means no status was received.
	 */
	int code;

	public void setVoiceRequestListener(RequestGetVoiceListener requestListener) {
		this.requestListener = requestListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		SLPulseFlexApp.getInstance();
		if (!SLCommonUtility.isNetworkAvailable(SLPulseFlexApp.getContext())) {
			isNetworkAvailable = false;
		}
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		if (!isNetworkAvailable) {
			result = null;
		} else {
			// Left null when offline, so the failure callback then gets a null URL.
			mUrl = params[0];
			
			String inputJson = params[1];
			result = doHttpPost(inputJson);
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// For example, a 500 response gives null here and requestGetVoiceFailed(url, true, 500),
		// while a timeout gives code 0.
		if (result == null) {
			requestListener.requestGetVoiceFailed(mUrl, isNetworkAvailable, code);
		} else {
			requestListener.requestGetVoiceSuccessfully(result, mUrl);
		}
	}

	/**
	 * Returns the UTF-8 body for status 200 and null for any other status or caught exception,
	 * recording the status in code before it checks it.
	 */
	private String doHttpPost(String json) {
		String mResult = null;
		// The string stored under "COOKING", or an empty string if none is stored, is sent as the
		// JSESSIONID cookie value.
		String cookie = SLSpUtils.getInstance().getString("COOKING", "");
		HttpPost httpPost = new HttpPost(mUrl);
		httpPost.setHeader("Accept", "application/json");
		httpPost.setHeader("Content-Type", "application/json");
		httpPost.setHeader("Cookie", "JSESSIONID="+cookie);
		httpPost.setHeader("charset", "UTF-8");

		// Declared outside the try so the finally block can shut it down. It is still null if
		// building the entity throws, which is why the null check is there.
		ClientConnectionManager conMgr = null;
		try {
			if (json != null) {
				StringEntity entity = new StringEntity(json, "UTF-8");
				httpPost.setEntity(entity);
			}

			HttpParams params = new BasicHttpParams();
			// Each wait is 10000 ms: pool wait, connect, and socket read.
			ConnManagerParams.setTimeout(params, 10000);
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);

			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			conMgr = new ThreadSafeClientConnManager(params, schReg);
			HttpClient mHttpClient = new DefaultHttpClient(conMgr, params);

			HttpResponse httpResponse = mHttpClient.execute(httpPost);
			// Stored before the 200 check so that other statuses reach the failure callback.
			code = httpResponse.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_OK) {
				mResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				return mResult;
			}
		} catch (UnsupportedEncodingException e) {
			SLLog.e(TAG, "UnsupportedEncodingException:   " + e.toString());
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			SLLog.e(TAG, "ClientProtocolException:   " + e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			SLLog.e(TAG, "IOException:   " + e.toString());
			e.printStackTrace();
		} finally {
			// Runs on every exit, including the early return, which happens after the body has
			// been read.
			if (conMgr != null) {
				conMgr.shutdown();
			}
		}
		return mResult;
	}

	/**
	 * Exactly one method is called per execution, on the UI thread.
	 */
	public interface RequestGetVoiceListener {
		public void requestGetVoiceSuccessfully(String result, String url);

		public void requestGetVoiceFailed(String url, boolean isNetworkAvailable, int code);
	}

}
