/*
 * Plays one audio source at a time through a static MediaPlayer shared by the singleton. Play()
 * releases any earlier player, then sets the source and prepares it asynchronously. The prepared
 * listener starts playback, and the default completion listener stops and releases the player,
 * clearing the static field if it is still the current one. The listener setters affect only
 * players created by later Play() calls, since listeners are attached inside Play().
 */
package com.galnetia.pulseflex.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;

import java.io.IOException;
import java.lang.ref.SoftReference;

public class MediaPlayerUtils {
	private static MediaPlayerUtils mInstance;
	private static MediaPlayer mediaPlayer;

	/**
	 * The first context passed in is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static synchronized MediaPlayerUtils getInstance(Context mContext) {
		if (mInstance == null)
			mInstance = new MediaPlayerUtils(mContext);
		return mInstance;
	}

	/**
	 * Held softly; once it is collected, Play() still creates a player but never sets a source or
	 * starts it.
	 */
	private SoftReference<Context> mTempContext;

	private MediaPlayerUtils(Context mContext) {
		mTempContext = new SoftReference<Context>(mContext);
	}

	private OnErrorListener onErrorListener = new OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			SLLog.e(MediaLoad.TAG, "播放失败");
			return false;
		}
	};
	private OnPreparedListener mPreparedListener = new OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			SLLog.e(MediaLoad.TAG, "setOnPreparedListener,开始播放");

			mp.start();
		}
	};

	private OnCompletionListener mOnCompletionListener = new OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			SLLog.e(MediaLoad.TAG, "setOnPreparedListener,播放完毕");
			mp.stop();
			mp.release();
			// the released player must not be reused by Play() or Stop()
			if (mp == mediaPlayer) {
				mediaPlayer = null;
			}
		}
	};

	public MediaPlayerUtils setmOnCompletionListener(
			OnCompletionListener mOnCompletionListener) {
		this.mOnCompletionListener = mOnCompletionListener;
		return this;
	}

	public MediaPlayerUtils setmPreparedListener(
			OnPreparedListener mPreparedListener) {
		this.mPreparedListener = mPreparedListener;
		return this;
	}

	public MediaPlayerUtils setOnErrorListener(OnErrorListener onErrorListener) {
		this.onErrorListener = onErrorListener;
		return this;
	}

	public void Play(String path) {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}

			mediaPlayer.release();
			mediaPlayer = null;
		}

		mediaPlayer = new MediaPlayer();
		if (mTempContext.get() != null) {

			try {
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepareAsync();
			} catch (IOException e) {
				e.printStackTrace();
				SLLog.e(MediaLoad.TAG, e.toString());
			} catch (IllegalStateException e) {
				SLLog.e(MediaLoad.TAG, e.toString());
				e.printStackTrace();
			}

			// Listeners are attached after prepareAsync, and also after a failed setDataSource.
			mediaPlayer.setOnErrorListener(onErrorListener);
			mediaPlayer.setOnPreparedListener(mPreparedListener);
			mediaPlayer.setOnCompletionListener(mOnCompletionListener);
		}
	}

	public void Stop() {
		if (mediaPlayer != null) {
			// stop() throws IllegalStateException in some player states; it is logged and the
			// player is released anyway.
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				SLLog.e(MediaLoad.TAG, e.toString());
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
