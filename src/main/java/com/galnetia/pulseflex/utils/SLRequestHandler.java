package com.galnetia.pulseflex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Sends plain HTTP requests (device status pages, album art) through one Volley queue. Volley
 * delivers every callback on the main thread.
 */
public class SLRequestHandler {

	private static SLRequestHandler mInstance;

	private RequestQueue mRequestQueue;

	private SLRequestHandler(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * Makes the instance with a new queue for the given context; a queue made earlier is stopped.
	 */
	public static synchronized void initiate(Context context) {
		if (mInstance != null) {
			mInstance.mRequestQueue.stop();
		}
		mInstance = new SLRequestHandler(context.getApplicationContext());
	}

	/**
	 * Null until initiate has run.
	 */
	public static synchronized SLRequestHandler getInstance() {
		return mInstance;
	}

	/**
	 * Sends a request whose reply is read as text. Replies are not cached, so every call reaches
	 * the device.
	 * 
	 * @param method one of com.android.volley.Request.Method
	 */
	public void sendRequest(int method, String url, final RequestCompletedCallback callback) {
		StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				callback.onSuccess(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onFailure(error);
			}
		});
		request.setShouldCache(false);
		mRequestQueue.add(request);
	}

	/**
	 * Downloads an image with GET, scaled down to fit maxWidth x maxHeight (0 keeps that side's
	 * size).
	 */
	public void sendGetRequestForImage(final String url, int maxWidth, int maxHeight,
			final ImageRequestCompletedCallback callback) {
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				callback.onSuccess(bitmap, url);
			}
		}, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onFailure(error);
					}
				});
		mRequestQueue.add(request);
	}

	public interface RequestCompletedCallback {
		void onSuccess(String response);

		void onFailure(VolleyError error);
	}

	public interface ImageRequestCompletedCallback {
		void onSuccess(Bitmap bitmap, String url);

		void onFailure(VolleyError error);
	}
}
