package com.galnetia.common.task;

import android.os.Handler;
import android.os.Looper;

import com.galnetia.common.manager.ThreadManager;

/**
 * 异步任务基类.<br>
 * doInAsyncThread runs on a pool thread; when it returns, doInUiThread is posted to the main
 * looper. Each execute call runs both steps once more, so the same instance can be run again.
 */
public abstract class BaseTask {

	private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private final Runnable mUiRunnable = new Runnable() {
		@Override
		public void run() {
			doInUiThread();
		}
	};

	private final Runnable mAsyncRunnable = new Runnable() {
		@Override
		public void run() {
			doInAsyncThread();
			mMainHandler.post(mUiRunnable);
		}
	};

	/**
	 * 在子线程中执行
	 */
	protected abstract void doInAsyncThread();

	/**
	 * 在主线程中执行
	 */
	protected abstract void doInUiThread();

	/**
	 * 在耗时任务线程池中执行
	 */
	public void executeLongTask() {
		ThreadManager.getLongPool().execute(mAsyncRunnable);
	}

	/**
	 * 在短任务线程池中执行
	 */
	public void executeShortTask() {
		ThreadManager.getShortPool().execute(mAsyncRunnable);
	}

	/**
	 * 在单线程池中执行, 与其他单线程任务按提交顺序依次执行
	 */
	public void executeSingleTask() {
		ThreadManager.getSinglePool().execute(mAsyncRunnable);
	}
}
