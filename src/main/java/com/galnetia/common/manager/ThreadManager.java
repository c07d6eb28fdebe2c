package com.galnetia.common.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理.<br>
 * The long pool takes slow work (network, device calls), the short pool quick work (logs, files),
 * the single pool runs its tasks one after another in submission order.
 */
public class ThreadManager {

	private static ThreadPoolProxy mLongPool;
	private static ThreadPoolProxy mShortPool;
	private static ThreadPoolProxy mSinglePool;

	/** 耗时任务的线程池 */
	public static synchronized ThreadPoolProxy getLongPool() {
		if (mLongPool == null) {
			mLongPool = new ThreadPoolProxy(5);
		}
		return mLongPool;
	}

	/** 短任务的线程池 */
	public static synchronized ThreadPoolProxy getShortPool() {
		if (mShortPool == null) {
			mShortPool = new ThreadPoolProxy(3);
		}
		return mShortPool;
	}

	/** 单线程池, 任务按提交顺序执行 */
	public static synchronized ThreadPoolProxy getSinglePool() {
		if (mSinglePool == null) {
			mSinglePool = new ThreadPoolProxy(1);
		}
		return mSinglePool;
	}

	public static class ThreadPoolProxy {
		private final ExecutorService mPool;

		/**
		 * Up to size threads; the queue is unbounded, so execute never refuses a task. Idle
		 * threads end after 60 s, so an idle pool keeps no thread alive.
		 */
		private ThreadPoolProxy(int size) {
			ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>());
			pool.allowCoreThreadTimeOut(true);
			mPool = pool;
		}

		/** 执行任务 */
		public void execute(Runnable run) {
			mPool.execute(run);
		}
	}
}
