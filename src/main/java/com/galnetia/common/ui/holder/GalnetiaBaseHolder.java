package com.galnetia.common.ui.holder;

import android.view.View;

/**
 * 基类Holder.<br>
 * Builds its view once in the constructor and fills it from the data.
 */
public abstract class GalnetiaBaseHolder<Data> {
	/** 持有的数据 */
	protected Data mData;
	/** 持有的View */
	protected View mRootView;

	public GalnetiaBaseHolder(Data data) {
		mData = data;
		mRootView = initView();
		refreshView();
	}

	/**
	 * 初始化View
	 */
	protected abstract View initView();

	/**
	 * 用数据刷新View
	 */
	protected abstract void refreshView();
}
