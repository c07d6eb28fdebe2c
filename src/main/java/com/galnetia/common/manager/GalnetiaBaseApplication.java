package com.galnetia.common.manager;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 基类Application.<br>
 * Keeps the application context and the main thread's id, thread, handler and looper in static
 * fields, set in onCreate, so UIUtils can reach them from anywhere. All are null or 0 before
 * onCreate.
 */
public class GalnetiaBaseApplication extends Application {
	/** 全局Context */
	private static GalnetiaBaseApplication mApplication;
	/** 主线程id: android.os.Process.myTid() of the main thread, the value every *Safe method compares */
	private static int mMainThreadId;
	/** 主线程 */
	private static Thread mMainThread;
	/** 主线程Handler */
	private static Handler mMainThreadHandler;
	/** 主线程Looper */
	private static Looper mMainThreadLooper;

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		mMainThreadId = android.os.Process.myTid();
		mMainThread = Thread.currentThread();
		mMainThreadHandler = new Handler(getMainLooper());
		mMainThreadLooper = getMainLooper();
	}

	public static Context getApplication() {
		return mApplication;
	}

	public static int getMainThreadId() {
		return mMainThreadId;
	}

	public static Thread getMainThread() {
		return mMainThread;
	}

	/**
	 * Named apart from ContextWrapper.getMainThreadHandler(), an instance method of the platform
	 * that a static method may not hide.
	 */
	public static Handler getMainHandler() {
		return mMainThreadHandler;
	}

	public static Looper getMainThreadLooper() {
		return mMainThreadLooper;
	}
}
