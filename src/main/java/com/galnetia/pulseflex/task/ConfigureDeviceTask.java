/*
 * Runs the network-setting POST off the UI thread and hands a yes/no outcome to a listener on the
 * UI thread. doInBackground builds the URL from the device address in params[0] and form-encodes
 * params[1] and params[2]. It returns the body of a 2xx response, or an empty string on any other
 * status or a caught exception. onPostExecute turns that string into a boolean, so an empty 2xx
 * body reads as failure. Callers must pass at least three params, or indexing throws outside the
 * try block.
 */
package com.galnetia.pulseflex.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.galnetia.pulseflex.constants.SLConstants;
import com.galnetia.pulseflex.utils.SLLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Posts the Wi-Fi SSID and key to the device over HTTP. It reports success when a 2xx response
 * body comes back.
 */
public class ConfigureDeviceTask extends AsyncTask<String, Void, String> {

    private static final String TAG = ConfigureDeviceTask.class.getSimpleName();
    private OnConfigureDeviceStateListener mOnConfigureDeviceStateListener;

    public ConfigureDeviceTask(OnConfigureDeviceStateListener mOnConfigureDeviceStateListener){
        this.mOnConfigureDeviceStateListener = mOnConfigureDeviceStateListener;
    }

    @Override
    protected String doInBackground(String... params) {
        // The URL is the HTTP prefix constant, then the address from params[0], then the settings
        // path constant, joined with no checks.
        String url = SLConstants.HTTP + params[0] + SLConstants.SET_NETWORK_SETTING_URL;        
        SLLog.e(TAG, "ConfigureDeviceTask url = " + url + ", ssid = " + params[1]);
        String postResponse = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        try {
            // Form fields: the SSID constant names params[1] and the KEY constant names params[2].
            // UrlEncodedFormEntity sends them as application/x-www-form-urlencoded.
            List<NameValuePair> networkSettingsPairs = new ArrayList<NameValuePair>(2);
            networkSettingsPairs.add(new BasicNameValuePair(SLConstants.SSID, params[1]));
            networkSettingsPairs.add(new BasicNameValuePair(SLConstants.KEY, params[2]));
            httppost.setEntity(new UrlEncodedFormEntity(networkSettingsPairs));
        
            HttpResponse response;
        
            response = httpclient.execute(httppost);
        
            HttpEntity resEntity = response.getEntity();
                    
            // The body is read before the status check, so the entity is consumed on every
            // response; for a status such as 404 the text is then dropped.
            postResponse = EntityUtils.toString(resEntity);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode < 200 || statusCode >= 300) {
                postResponse = "";
            }
        } catch (ClientProtocolException e) {
            SLLog.e(TAG, "Exception:" + e);
            e.printStackTrace();
        } catch (IOException e) {
            SLLog.e(TAG, "Exception:" + e);
            e.printStackTrace();
        } catch (Exception e){
            // This catch also takes runtime errors such as a null entity, which
            // EntityUtils.toString rejects. In every caught case postResponse stays "".
            SLLog.e(TAG, "Exception:" + e);
            e.printStackTrace();
        } finally {
            // Shuts down this task's own client connection manager on every path, whether success
            // or failure.
            httpclient.getConnectionManager().shutdown();
        }
        
        SLLog.e(TAG, "postResponse = " + postResponse);
        return postResponse;
    }
    
    public interface OnConfigureDeviceStateListener{
        void onConfigureDeviceState(boolean isConfiged);
    }
    
    @Override 
    protected void onPostExecute(String response){
        super.onPostExecute(response);
        // Any non-empty body counts as configured; non-2xx statuses yield an empty body. The listener must be
        // non-null.
        mOnConfigureDeviceStateListener.onConfigureDeviceState(!TextUtils.isEmpty(response));
    }
}
