/*
 * Sends one JSON POST on a background thread and reports either the body of a 200 response or a
 * failure to a RequestListener on the UI thread. onPreExecute checks connectivity first, and when
 * it is down doInBackground skips the request and returns null. Otherwise params[0] is the URL and
 * params[1] the JSON body, which are handed to doHttpPost, and it builds a fresh HTTP client for
 * each call. onPostExecute treats any null result as failure and passes the URL and the
 * connectivity flag, so the listener can tell an offline device from a request that failed.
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
 * 描述:通用的JSON POST请求, params[0]为URL, params[1]为请求JSON
 *
 */
public class SLCloudServiceTask extends AsyncTask<String, Void, String> {
	private static final String TAG = SLCloudServiceTask.class.getSimpleName();
	/**
	 * Must be set before execute(), because onPostExecute calls it on every completion.
	 */
	private RequestListener requestListener;
	/**
	 * Cleared only in onPreExecute on the UI thread and read later in doInBackground, so it is
	 * still true when a request was sent but failed.
	 */
	private boolean isNetworkAvailable = true;
	/**
	 * Assigned in doInBackground only when online, so a failure while offline reports a null URL.
	 */
	private String mUrl;

	public void setRequestListener(RequestListener requestListener) {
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
			mUrl = params[0];
			String inputJson = params[1];
			SLLog.i(TAG, "send url >>> " + mUrl);
			SLLog.i(TAG, "send param >>> " + inputJson);
			result = doHttpPost(inputJson);
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Null covers three cases: offline, a status other than 200, and any caught encoding,
		// protocol or I/O exception.
		if (result == null) {
			requestListener.requestFailed(mUrl, isNetworkAvailable);
		} else {
			SLLog.i(TAG, " recv >>> " + result);
			requestListener.requestSuccessfully(result, mUrl);
		}
	}

	/**
	 * Returns the UTF-8 response body for status 200 and null otherwise, and the connection
	 * manager is shut down after the request whether or not it succeeded.
	 */
	private String doHttpPost(String json) {
		String mResult = null;
		// The string stored under "COOKING", or an empty string if none is stored, is sent as the
		// JSESSIONID cookie value.
		String cookie = SLSpUtils.getInstance().getString("COOKING", "");
		HttpPost httpPost = new HttpPost(mUrl);
		httpPost.setHeader("Accept", "application/json");
		httpPost.setHeader("Content-Type", "application/json");
		httpPost.setHeader("Cookie", "JSESSIONID=" + cookie);
		httpPost.setHeader("charset", "UTF-8");

		try {
			// A null body sends the POST with no entity.
			if (json != null) {
				StringEntity entity = new StringEntity(json, "UTF-8");
				httpPost.setEntity(entity);
			}

			HttpParams params = new BasicHttpParams();
			// All three waits are 10000 ms: getting a pooled connection, connecting, and waiting
			// for socket data.
			ConnManagerParams.setTimeout(params, 10000);
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);

			// A new registry, manager and client are built on every call, mapping http to port 80
			// and https to port 443.
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
			HttpClient mHttpClient = new DefaultHttpClient(conMgr, params);

			try {
				HttpResponse httpResponse = mHttpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					mResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					return mResult;
				}
			} finally {
				// Runs after the body has already been read into a String, so the returned value
				// no longer needs the connection.
				conMgr.shutdown();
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
		}
		return mResult;
	}

	/**
	 * Exactly one of these methods is called per execution, on the UI thread.
	 */
	public interface RequestListener {
		public void requestSuccessfully(String result, String url);

		public void requestFailed(String url, boolean isNetworkAvailable);
	}

}
