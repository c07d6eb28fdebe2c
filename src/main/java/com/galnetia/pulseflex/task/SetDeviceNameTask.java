/*
 * Sends a new device name to a device over HTTP and reports the outcome to a listener.
 * doInBackground runs on a worker thread: it builds the URL from the first argument, posts the
 * second argument as a form field, and returns the response, or null on any exception.
 * onPostExecute then runs on the UI thread and turns that response into a success flag for the
 * listener given to the constructor. That listener must be non-null, because it is called on every
 * run.
 */
package com.galnetia.pulseflex.task;

import android.os.AsyncTask;

import com.galnetia.pulseflex.constants.SLConstants;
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

public class SetDeviceNameTask extends AsyncTask<String, Void, HttpResponse>{
	
    private final static String TAG = SetDeviceNameTask.class.getSimpleName();
	private OnDeviceNameChangedListener mOnDeviceNameChangedListener;
	/**
	 * Set from params[1] in doInBackground and passed back in onPostExecute, so both the success
	 * and the failure callback carry the requested name.
	 */
	private String mTargetName;
	
	public SetDeviceNameTask(OnDeviceNameChangedListener listener){
		mOnDeviceNameChangedListener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected HttpResponse doInBackground(String... params) {
		HttpClient httpclient = new DefaultHttpClient();
		// params[0] is placed between SLConstants.HTTP and SLConstants.SET_DEVICE_NAME. With fewer
		// than two params, this line or the next throws before the try block, so that error is not
		// caught here.
		String url = SLConstants.HTTP + params[0] + SLConstants.SET_DEVICE_NAME;
		mTargetName = params[1];
		
		HttpPost httppost = new HttpPost(url);
		httppost.setHeader("charset", "UTF-8");
		HttpResponse response = null;
	    try {
	    	List<NameValuePair> networkSettingsPairs = new ArrayList<NameValuePair>(1);
	    	networkSettingsPairs.add(new BasicNameValuePair("DeviceName", mTargetName));
	    	// The body is a single UTF-8 form pair, DeviceName=<name>.
	    	httppost.setEntity(new UrlEncodedFormEntity(networkSettingsPairs, "UTF-8"));
	        // Execute HTTP Post Request
	        response = httpclient.execute(httppost);
	        
	    } catch (ClientProtocolException e) {
	    	SLLog.e(TAG, TAG + " Exception:" + e);
	    } catch (IOException e) {
	    	SLLog.e(TAG, TAG + " Exception:" + e);
	    } catch (Exception e){
	    	// Every failure path leaves response null, and onPostExecute reports null as failure.
	    	SLLog.e(TAG, TAG + " Exception:" + e);
	    } finally {
	    	// Runs on success and on failure, so the connection manager is shut down before the
	    	// response is returned.
	    	httpclient.getConnectionManager().shutdown();
	    }
		return response;
	}
	
	@Override
	protected void onPostExecute(HttpResponse result) {
		super.onPostExecute(result);
		// Only HTTP 200 counts as success. The else-if condition is the exact complement, so the
		// listener is called exactly once per run.
		if (result != null && result.getStatusLine().getStatusCode() == 200) {
			mOnDeviceNameChangedListener.onDeviceNameChanged(true, mTargetName);
		} else if (result == null || result.getStatusLine().getStatusCode() != 200) {
			mOnDeviceNameChangedListener.onDeviceNameChanged(false, mTargetName);
		}
	}
	
	public interface OnDeviceNameChangedListener {
		public void onDeviceNameChanged(boolean success, String targetName);
	}
	
}
