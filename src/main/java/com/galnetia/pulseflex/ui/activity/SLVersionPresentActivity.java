/*
 * Shows a static screen with no data loading: the sub-view is the activity_slversion_present
 * layout, and the title bar has a back button and the version_present title. Any title bar click
 * finishes it, whatever its state.
 */
package com.galnetia.pulseflex.ui.activity;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;

import com.galnetia.pulseflex.R;

public class SLVersionPresentActivity extends SLBaseActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.slversion_present, menu);
		// Returning true lets the menu inflated from R.menu.slversion_present be shown.
		return true;
	}

	@Override
	protected void onInit() {

	}

	@Override
	protected void onLoadData() {

	}

	@Override
	protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState titleBtnClickState) {
		finish();
	}

	@Override
	protected SLTitleBarConfig getTitleBarConfig() {
		SLTitleBarConfig titleBarConfig = new SLTitleBarConfig();
		// The chain works because each setter returns the same config; the right button and right
		// text are switched off explicitly, although both already default to false.
		titleBarConfig.setShowTitleBar(true).setTxtOnTitleBar(getResources().getString(R.string.version_present))
				.setShowLeftBtnInTitleBar(true).setShowRightBtnInTitleBar(false).setShowTextInTitleBar(true)
				.setShowRightTxtInTitleBar(false).setLeftBtnInTitleBarBkgResId(R.drawable.back);
		return titleBarConfig;
	}

	@Override
	protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
		View v = layoutInflater.inflate(R.layout.activity_slversion_present, null);
		return v;
	}

	@Override
	protected void onRefreshView() {

	}

}
