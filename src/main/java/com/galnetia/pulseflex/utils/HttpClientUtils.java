/*
 * Singleton around one Apache DefaultHttpClient that posts JSON bodies or multipart uploads and
 * returns the response text. Both request methods are synchronized, so calls on the instance use
 * the shared client one at a time. Each first calls initHttpClient, which recreates the client if
 * exit() cleared it and sets the 10-second connect and 30-second read timeouts. exit() shuts down
 * the connection manager and drops the singleton, so the next getInstance() builds a new client.
 */
package com.galnetia.pulseflex.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpClientUtils {
    private String TAG = "HttpClientUtils";
    private static final String KEY_STORE_PASSWORD = "<KEY_STORE_PASSWORD>";
    private static final String KEY_STORE_TRUST_PASSWORD = "<KEY_STORE_TRUST_PASSWORD>";
    private static HttpClientUtils instance;
    /**
     * Connection timeout in milliseconds: 10 × 1000 = 10000.
     */
    private static final int REQUEST_TIMEOUT = 10 * 1000;//设置请求超时10秒钟
    /**
     * Socket read timeout in milliseconds: 30 × 1000 = 30000.
     */
    private static final int SO_TIMEOUT = 30 * 1000; //设置等待数据超时时间30秒钟

    private static final String KEY_STORE_TYPE_P12 = "BKS";
    private static final String KEY_STORE_TYPE_JKS = "bks";

    private DefaultHttpClient httpClient;

    private static final int HTTPS_PORT = 8443;
    private static final String SCHEME_HTTPS = "https";

    private Scheme sch;

    private HttpClientUtils() {
        httpClient = new DefaultHttpClient();
    }

    /**
     * The second null check inside the lock means two threads that pass the first check together
     * still create only one instance.
     */
    public static HttpClientUtils getInstance() {
        if (instance == null) {
            synchronized (HttpClientUtils.class) {
                if (instance == null) {
                    instance = new HttpClientUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Holders of the old instance can still call it, because initHttpClient rebuilds the client
     * when it finds it null.
     */
    public synchronized void exit() {
        instance = null;
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
        }
        httpClient = null;
    }

    /**
     * Timeouts are written to the client's params on every request, so they apply to new and
     * reused clients alike.
     */
    private void initHttpClient(String url) {
        if (httpClient == null) {
            httpClient = new DefaultHttpClient();
        }

        // 初始化参数
        HttpParams param = httpClient.getParams();
        // 设置连接超时和 Socket 超时
        HttpConnectionParams.setConnectionTimeout(param, REQUEST_TIMEOUT);
        HttpConnectionParams.setSoTimeout(param, SO_TIMEOUT);

    }

    /**
     * Returns the response body whatever the HTTP status, or null when any exception occurs.
     */
    public synchronized String SendRequest(String urlString, String charset, String jsondata) {
        SLLog.i("SendRequest", " request url =" + urlString);
        SLLog.i("SendRequest", " json url =" + jsondata);
        StringBuffer buffer = new StringBuffer();

        try {
            initHttpClient(urlString);
            HttpPost httppost = new HttpPost(urlString);
            // The JSON text is encoded with the given charset and labelled application/json.
            StringEntity entity = new StringEntity(jsondata, charset);
            entity.setContentEncoding(charset);

            entity.setContentType("application/json");
            httppost.setEntity(entity);

            HttpResponse httpResponse = httpClient.execute(httppost);

            InputStream is = httpResponse.getEntity().getContent();

            BufferedReader buffRead = new BufferedReader(new InputStreamReader(is));

            String str = null;
            // readLine drops line breaks, so a body of "a\nb" comes back as "ab".
            while ((str = buffRead.readLine()) != null) {
                buffer.append(str);
            }
        } catch (Exception e) {
            SLLog.i("SendRequest", "Error" + e.getMessage());
            e.printStackTrace();
            return null;
        }

        if (buffer != null) {
            SLLog.i("SendRequest", "result =" + buffer.toString());
        }

        return buffer.toString();
    }

    /**
     * Same as above, using UTF-8.
     */
    public String SendRequest(String urlPath, String jsondata) {
        return SendRequest(urlPath, Default_Charset, jsondata);
    }

    public static final String Default_Charset = "UTF-8";	//设定默认的编码集
    
    /**
     * params must not be null, since it is iterated directly; values may be null. Returns the body
     * only on status 200; other statuses and any exception give null.
     */
    public synchronized String uploadFile(String urlString, Map<String, Object> params, Map<String, File> values){
    	initHttpClient(urlString);
    	HttpPost httpPost = new HttpPost(urlString);
    	// The stored value under "COOKING" is sent as the JSESSIONID cookie; with nothing stored
    	// the default "" is sent.
    	String cookie = SLSpUtils.getInstance().getString("COOKING", "");
		httpPost.setHeader("Cookie", "JSESSIONID=" +cookie);
		MultipartEntity multipartContent = new MultipartEntity();
		SLLog.d(TAG, "uploadFile url: "+urlString);
		try
		{
			for (Map.Entry<String, Object> entry : params.entrySet())
			{
				// Each value is turned into text with String.valueOf and sent as a UTF-8 part, so
				// a null value is sent as "null".
				StringBody comment = new StringBody( String.valueOf(entry.getValue()), Charset.forName("UTF-8"));
				multipartContent.addPart(entry.getKey(), comment);
				SLLog.e(TAG, "uploadFile params " + entry.getKey()+" " + entry.getValue() );
			}

			if(values != null){
				
				for (Map.Entry<String, File> entry : values.entrySet())
				{
					// Null or missing files are skipped without error; each existing file is
					// streamed under its own file name.
					if(entry.getValue() != null && entry.getValue().exists()){
						
						SLLog.d(TAG, "uploadFile file  ====  "+String.valueOf(entry.getValue()));
						InputStreamBody isb = new InputStreamBody(new FileInputStream(entry.getValue()),entry.getValue().getName());
						multipartContent.addPart(entry.getKey(), isb
								);	
					}			
				}
			}

			httpPost.setEntity(multipartContent);
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int code = httpResponse.getStatusLine().getStatusCode();
			// The body is read before the status check, so the response is fully consumed whether
			// or not it is returned.
			String responseString = EntityUtils.toString(httpResponse.getEntity(),Default_Charset);
			
			if(code == HttpStatus.SC_OK){
				return responseString;
			}
			
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
    	
    	return null;
    }
    
}
