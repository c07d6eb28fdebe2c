/*
 * Declares a screen that takes clicks, but its lifecycle hooks, title bar handler and click
 * handler have empty bodies. It returns null for both the title bar configuration and the content
 * view, so it supplies no title bar settings or layout of its own.
 */
package com.galnetia.pulseflex.ui.activity;

import android.view.LayoutInflater;
import android.view.View;

public class LoginServiceActivity extends SLBaseActivity implements
		View.OnClickListener {

	@Override
	protected void onInit() {

	}

	@Override
	protected void onLoadData() {

	}

	@Override
	protected void onRefreshView() {

	}

	@Override
	protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState clickState) {

	}

	@Override
	protected SLTitleBarConfig getTitleBarConfig() {

		return null;
	}

	@Override
	protected View onCreateSubActivityView(LayoutInflater layoutInflater) {

		return null;
	}

	@Override
	public void onClick(View v) {

	}

}
