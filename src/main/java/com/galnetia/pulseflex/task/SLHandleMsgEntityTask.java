/*
 * Posts a JSON body to a URL in the background and reports the outcome to a registered listener,
 * together with the MsgEntity passed in. onPreExecute checks connectivity first, and if there is
 * none, doInBackground skips the request and returns null. Otherwise the URL, JSON and entity are
 * read from the execute arguments, and doHttpPost sends them, returning the response body only for
 * status 200. onPostExecute then calls the success callback for a non-null body and the failure
 * callback for null, so the listener must be set before the task runs.
 */
package com.galnetia.pulseflex.task;

import android.os.AsyncTask;

import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.info.MsgEntity;
import com.galnetia.pulseflex.utils.SLCommonUtility;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLSpUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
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

public class SLHandleMsgEntityTask extends AsyncTask<Object, Void, String> {
	private static final String TAG = SLHandleMsgEntityTask.class
			.getSimpleName();

	private String mUrl;
	/**
	 * Starts true and is only cleared by onPreExecute. The failure callback passes it on, so
	 * callers can tell an offline failure from a request that threw or returned a non-200 status.
	 */
	private boolean isNetworkAvailable = true;
	private MsgEntity msgEntity;

	private RequestHandleMsgEntityListener requestListener;

	public void setRequestHandleMsgEntityListener(
			RequestHandleMsgEntityListener listener) {
		this.requestListener = listener;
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
	protected String doInBackground(Object... params) {
		if (!isNetworkAvailable) {
			return null;
		} else {

			// execute must receive at least three arguments in this order: URL string, JSON
			// string, MsgEntity. Other types throw ClassCastException here.
			mUrl = (String) params[0];
			String inputJson = (String) params[1];
			msgEntity = (MsgEntity) params[2];

			String data;

			SLLog.i(TAG, "send url >>> " + mUrl);
			SLLog.i(TAG, "send param >>> " + inputJson);

			data = doHttpPost(inputJson);

			return data;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (null == result) {
			requestListener.requestHandleMsgEntityFailed(mUrl,
					isNetworkAvailable, msgEntity);
		} else {
			SLLog.i(TAG, " recv >>> " + result);
			requestListener.requestHandleMsgEntitySuccessfully(result, mUrl,
					msgEntity);
		}
	}

	/**
	 * Builds a fresh client and connection manager on every call, with 10-second (10 * 1000 ms)
	 * limits for getting a pooled connection, connecting and reading. Any caught exception or any
	 * non-200 status yields null.
	 */
	private String doHttpPost(String json) {
		String cookie = SLSpUtils.getInstance().getString("COOKING", "");
		HttpPost httpPost = new HttpPost(mUrl);
		httpPost.setHeader("Accept", "application/json");
		httpPost.setHeader("Content-Type", "application/json");
		httpPost.setHeader("Cookie", "JSESSIONID=" + cookie);
		httpPost.setHeader("charset", "UTF-8");

		HttpResponse httpResponse;
		ClientConnectionManager conMgr = null;
		try {
			// A null json sends the POST with no body.
			if (json != null) {
				StringEntity se = new StringEntity(json, "UTF-8");
				httpPost.setEntity(se);
			}

			HttpParams params = new BasicHttpParams();
			ConnManagerParams.setTimeout(params, 10 * 1000);
			HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
			HttpConnectionParams.setSoTimeout(params, 10 * 1000);

			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
			conMgr = new ThreadSafeClientConnManager(
					params, schReg);

			HttpClient mHttpClient = new DefaultHttpClient(conMgr, params);
			httpResponse = mHttpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String response = EntityUtils.toString(
						httpResponse.getEntity(), "UTF-8");
				// The body is read while building the return value, so it is complete before the
				// finally block shuts the manager down.
				return response;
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
			// conMgr stays null if an exception happens before it is built, so only a manager that
			// was created is shut down.
			if (conMgr != null) {
				conMgr.shutdown();
			}
		}
		return null;
	}

	public interface RequestHandleMsgEntityListener {
		public void requestHandleMsgEntitySuccessfully(String jsonStr,
				String url, MsgEntity msgEntity);

		public void requestHandleMsgEntityFailed(String url,
				boolean isNetworkAvailable, MsgEntity msgEntity);
	}

}
