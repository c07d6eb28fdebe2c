/*
 * Posts a JSON string to a URL on an AsyncTask and reports either the response body or a failure
 * to a RequestUploadListener. onPreExecute checks connectivity and records it in
 * isNetworkAvailable. doInBackground skips the request when offline; otherwise it posts params[1]
 * to params[0] through doHttpPost. onPostExecute treats a null body as failure and passes on the
 * url, the connectivity flag and the last HTTP status. Set a listener before calling execute,
 * because onPostExecute calls it without checking.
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

public class SLUploadVoiceTask extends AsyncTask<String, Void, String> {
    private String mUrl;
    private static final String TAG = SLUploadVoiceTask.class.getSimpleName();
    private RequestUploadListener requestListener;
    /**
     * HTTP status of the last response. It stays 0 when offline or when the request throws before
     * any response arrives.
     */
    int code;
    private boolean isNetworkAvailable = true;

    /**
     * 设置监听
     * @param listener
     */
    public void setUploadRequestListener(RequestUploadListener listener) {
        this.requestListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!SLCommonUtility.isNetworkAvailable(SLPulseFlexApp.getContext())) {
            isNetworkAvailable = false;
        }
    }

    @Override
    protected String doInBackground(String... params) {
        if (!isNetworkAvailable) {
            return null;
        }

        // params must hold at least two entries, URL first and body second; fewer throws
        // ArrayIndexOutOfBoundsException. The URL is kept in mUrl so onPostExecute can report it.
        this.mUrl = params[0];
        String obj = params[1];
        String str;
        str = doHttpPost(obj);

        return str;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A null result covers three cases: offline, a non-200 status, and a caught exception. For
        // example, a 404 reports failure with code 404.
        if (result == null) {
            requestListener.requestUploadFailed(mUrl, isNetworkAvailable, code);
        } else {
            requestListener.requestUploadSuccessfully(result, mUrl);

        }
    }

    public interface RequestUploadListener {
        void requestUploadFailed(String url, boolean isNetworkAvailable, int ret_code);

        void requestUploadSuccessfully(String result, String url);
    }

    private String doHttpPost(String json) {

        SLSpUtils SpUtils = SLSpUtils.getInstance();
        // The session id is read from SLSpUtils under the key "COOKING", defaulting to "", and is
        // sent as the JSESSIONID cookie.
        String sessionId = SpUtils.getString("COOKING", "");
        HttpPost mHttpPost = new HttpPost(mUrl);
        mHttpPost.setHeader("Accept", "application/json");
        mHttpPost.setHeader("Content-Type", "application/json");
        mHttpPost.setHeader("Cookie", "JSESSIONID=" + sessionId);
        mHttpPost.setHeader("charset", "UTF-8");
        ClientConnectionManager conMgr = null;

        try {

// set post string entity
            if (json != null) {
                StringEntity se = new StringEntity(json, "UTF-8");
                mHttpPost.setEntity(se);
            }

// prepare params,10s timeout
            HttpParams httpParameters = new BasicHttpParams();
            // Each timeout is 10000 ms: waiting for a pooled connection, connecting, and waiting
            // for data on the socket.
            ConnManagerParams.setTimeout(httpParameters, 10000);
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10000);

            // A fresh scheme registry and connection manager are built for every call. The manager
            // is shut down in the finally block whatever the outcome.
            SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            conMgr = new ThreadSafeClientConnManager(httpParameters, schReg);
            HttpClient mHttpClient = new DefaultHttpClient(conMgr, httpParameters);

// execute
            HttpResponse mHttpRes = mHttpClient.execute(mHttpPost);
            code = mHttpRes.getStatusLine().getStatusCode();
            // Only status 200 counts as success, so a 201 returns null and is reported as a
            // failure. The body is decoded as UTF-8 when the response names no charset.
            if (code == 200) {
                return EntityUtils.toString(mHttpRes.getEntity(), "UTF-8");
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
            if (conMgr != null) {
                conMgr.shutdown();
            }
        }
        return null;

    }
}
