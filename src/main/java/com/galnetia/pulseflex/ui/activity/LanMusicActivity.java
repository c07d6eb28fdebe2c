/*
 * Shows a music screen: a title bar with the music title, a back button on the left that closes
 * the activity and an edit label on the right, plus an inflated layout that holds a list view.
 */
package com.galnetia.pulseflex.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.galnetia.pulseflex.R;

public class LanMusicActivity extends SLBaseActivity {

	private ListView lanMusicListView;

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
		if (clickState == SLTitleBarConfig.TitleBtnClickState.RIGHT_TXT_CLICKED) {

		} else if (clickState == SLTitleBarConfig.TitleBtnClickState.LEFT_BTN_CLICKED) {
			finish();
		}
	}

	@Override
	protected SLTitleBarConfig getTitleBarConfig() {

		// The right-hand image button stays hidden, and the edit label is shown as right-hand text
		// instead, next to the back drawable on the left.
		SLTitleBarConfig slTitleBarConfig = new SLTitleBarConfig();
		slTitleBarConfig.setShowTitleBar(true);
		slTitleBarConfig.setTxtOnTitleBar(getResources().getString(
				R.string.music));
		slTitleBarConfig.setShowLeftBtnInTitleBar(true);
		slTitleBarConfig.setShowRightBtnInTitleBar(false);
		slTitleBarConfig.setShowTextInTitleBar(true);
		slTitleBarConfig.setShowRightTxtInTitleBar(true);

		slTitleBarConfig.setLeftBtnInTitleBarBkgResId(R.drawable.back);
		slTitleBarConfig
				.setTxtOnTitleBarRight(getString(R.string.title_edit));
		return slTitleBarConfig;
	}

	@Override
	protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
		// Inflated without a parent. The list view inside it is kept in a field, and the root view
		// is returned.
		View v = layoutInflater.inflate(R.layout.activity_lan_music, null);
		lanMusicListView = (ListView) v.findViewById(R.id.lan_music_list);
		return v;
	}

}
