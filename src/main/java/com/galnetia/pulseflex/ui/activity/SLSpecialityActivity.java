/*
 * Shows four static pages, each inflated from its own layout, in a ViewPager with a close icon
 * that finishes the activity. The title bar is configured but hidden, and the lifecycle hooks from
 * SLBaseActivity are left empty. All of the view setup runs from onCreateSubActivityView through
 * initView.
 */
package com.galnetia.pulseflex.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.adapter.SLSpecialityAdapter;

import java.util.ArrayList;

public class SLSpecialityActivity extends SLBaseActivity {

	private final int[] mViweIds = { R.layout.item1_speciality_pager, R.layout.item2_speciality_pager,
			R.layout.item3_speciality_pager, R.layout.item4_speciality_pager };
	private ArrayList<View> mViews;
	private ImageView mIvClose;
	private ViewPager mSpecialityViewPager;

	private void initView(View rootView) {
		mIvClose = (ImageView) rootView.findViewById(R.id.iv_close);
		mSpecialityViewPager = (ViewPager) rootView.findViewById(R.id.vp_speciality);
		// With four pages, a limit of 3 keeps every page attached, whichever page is showing.
		mSpecialityViewPager.setOffscreenPageLimit(3);
		mViews = new ArrayList<View>();
		// Each page is inflated once up front and handed to the adapter as a ready-made view.
		for (int i = 0; i < mViweIds.length; i++) {
			View view = View.inflate(this, mViweIds[i], null);
			mViews.add(view);
		}
		SLSpecialityAdapter adapter = new SLSpecialityAdapter(mViews);
		mSpecialityViewPager.setAdapter(adapter);
		mIvClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SLSpecialityActivity.this.finish();

			}
		});
	}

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
		SLTitleBarConfig slTitleBarConfig = new SLTitleBarConfig();
		// The title bar is hidden, so the text and back button set below have no visible effect.
		slTitleBarConfig.setShowTitleBar(false);
		slTitleBarConfig.setTxtOnTitleBar(this.getResources().getString(R.string.about_title));
		slTitleBarConfig.setShowLeftBtnInTitleBar(true);
		slTitleBarConfig.setShowRightBtnInTitleBar(false);
		slTitleBarConfig.setShowTextInTitleBar(true);
		slTitleBarConfig.setShowRightTxtInTitleBar(false);
		slTitleBarConfig.setLeftBtnInTitleBarBkgResId(R.drawable.back);
		return slTitleBarConfig;
	}

	@Override
	protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.activity_slspeciality, null);
		initView(view);
		return view;
	}

}
