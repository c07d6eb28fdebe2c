package com.galnetia.common.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * 基类Fragment.<br>
 * The same contract as GalnetiaBaseActivity: init() in onCreate, initLayout() builds the view in
 * onCreateView, loadData() once the view exists, and the *Safe methods run at once on the main
 * thread or post to it otherwise.
 */
public abstract class GalnetiaBaseFragment extends Fragment {
	/*保存主线程的threadId,用以判断某段代码是否在主线程运行*/
	private int mMainThreadId;

	/**
	 * Bound to the main looper. Everything posted through it runs on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Every *Safe method compares against this id to choose between running now and posting.
		mMainThreadId = Process.myTid();
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initLayout(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadData();
	}

	/**
	 * 提交任务.
	 * 
	 * @return 任务是否被成功接受.
	 */
	public boolean post(Runnable r) {
		return mHandler.post(r);
	}

	/**
	 * 延时指定时间后，提交任务.
	 * 
	 * @return 任务是否被成功接受.
	 */
	public boolean postDelayed(Runnable r, long delayMillis) {
		return mHandler.postDelayed(r, delayMillis);
	}

	/**
	 * 删除指定任务.
	 */
	public void removeCallback(Runnable r) {
		mHandler.removeCallbacks(r);
	}

	/**
	 * 绑定控件事件和初始化变量
	 */
	protected abstract void init();

	/**
	 * 加载布局
	 */
	protected abstract View initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	/**
	 * 加载数据
	 */
	protected abstract void loadData();

	/**
	 * 控件刷新
	 */
	protected abstract void refreshView();

	/**
	 * Called directly only on the recorded thread. Otherwise refreshView runs later, after this
	 * method has returned.
	 */
	public void refreshViewSafe() {
		if (Process.myTid() == mMainThreadId) {
			refreshView();
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					refreshView();
				}
			});
		}
	}

	// toast
	public void showToastSafe(final int resId, final int duration) {
		if (Process.myTid() == mMainThreadId) {
			Toast.makeText(getActivity(), resId, duration).show();
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(), resId, duration).show();
				}
			});
		}
	}

	// toast
	public void showToastSafe(final CharSequence text, final int duration) {
		if (Process.myTid() == mMainThreadId) {
			Toast.makeText(getActivity(), text, duration).show();
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(), text, duration).show();
				}
			});
		}
	}

	public String getStrText(int resIdName) {
		return getString(resIdName);
	}
}
