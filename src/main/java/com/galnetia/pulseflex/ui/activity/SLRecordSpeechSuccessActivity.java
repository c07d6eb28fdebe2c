/*
 * Confirmation screen shown after a voice message uploads successfully. The back button and the
 * system back both finish with RESULT_OK, returning the launching intent so the recorder can pass
 * it on and close.
 */
package com.galnetia.pulseflex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.galnetia.pulseflex.R;

public class SLRecordSpeechSuccessActivity extends SLBaseActivity implements View.OnClickListener {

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
		SLTitleBarConfig config = new SLTitleBarConfig();
		return config;
	}

	@Override
	protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.activity_record_success, null);
		view.findViewById(R.id.back_btn).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The launching intent already carries the result flag and entity, so returning it gives
		// the recorder those extras.
		Intent intent = getIntent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
}
