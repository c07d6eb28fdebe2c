package com.galnetia.common.http;

import android.text.TextUtils;

import com.galnetia.common.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Posts JSON bodies over HttpURLConnection. Each call returns the status and the whole reply body,
 * or null when the request or the reply fails with an I/O error.
 */
public class HttpHelper {

	/** 连接超时 10 s */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	/** 读取超时 30 s */
	private static final int READ_TIMEOUT = 30 * 1000;

	/** Used for https URLs only; null keeps the platform's default trust. */
	private static SSLSocketFactory mSocketFactory;

	/**
	 * Trusts the certificates of the given store for later https requests. A store that was never
	 * loaded cannot be read, so the platform's default trust stays in use.
	 */
	public static void setKeyStore(KeyStore keyStore) {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keyStore);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, tmf.getTrustManagers(), null);
			mSocketFactory = context.getSocketFactory();
		} catch (Exception e) {
			LogUtils.w("key store not usable, default trust kept: " + e);
			mSocketFactory = null;
		}
	}

	/**
	 * 无cookie的post请求
	 */
	public static HttpResult postJson(String url, String json) {
		return postJson(url, json, null);
	}

	/**
	 * post请求, 以 "Cookie: JSESSIONID=<cookie>" 携带会话; an empty cookie sends no Cookie header.
	 * 
	 * @return the reply, or null on an I/O failure.
	 */
	public static HttpResult postJson(String url, String json, String cookie) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn instanceof HttpsURLConnection && mSocketFactory != null) {
				((HttpsURLConnection) conn).setSSLSocketFactory(mSocketFactory);
			}
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			if (!TextUtils.isEmpty(cookie)) {
				conn.setRequestProperty("Cookie", "JSESSIONID=" + cookie);
			}

			OutputStream out = conn.getOutputStream();
			out.write((json == null ? "" : json).getBytes("UTF-8"));
			out.close();

			int code = conn.getResponseCode();
			// An error status carries its body on the error stream, which is null when there is none.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String body = "";
			if (in != null) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int len;
				while ((len = in.read(b)) != -1) {
					buffer.write(b, 0, len);
				}
				in.close();
				body = buffer.toString("UTF-8");
			}
			return new HttpResult(conn, code, body);
		} catch (IOException e) {
			LogUtils.e(e);
			if (conn != null) {
				conn.disconnect();
			}
			return null;
		}
	}

	/**
	 * 请求结果: the HTTP status and the reply body, read in full before it is returned.
	 */
	public static class HttpResult {
		private HttpURLConnection mConnection;
		private int mCode;
		private String mString;

		private HttpResult(HttpURLConnection connection, int code, String string) {
			mConnection = connection;
			mCode = code;
			mString = string;
		}

		public int getCode() {
			return mCode;
		}

		public String getString() {
			return mString;
		}

		/**
		 * 释放连接
		 */
		public void close() {
			mConnection.disconnect();
		}
	}
}
