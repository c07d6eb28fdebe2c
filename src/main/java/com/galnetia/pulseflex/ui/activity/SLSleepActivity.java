/*
 * Lets the user set up a sleep routine for one scene: a duration, a brightness level, a volume
 * level and a sound picked from a gallery, then sends the choice to the scene's cloud device.
 * onInit reads the scene id and any existing SleepInfo from the intent, onCreateSubActivityView
 * builds the views and seeds the gallery with two fixed entries, and onLoadData fills the controls
 * and starts fetching the customer's music list, which is appended after those entries. Saving
 * runs SetSleepTask, and onSetSleepFinish broadcasts and returns the edited copy before finishing.
 * The gallery list is shared with its adapter, so every change to it is followed by
 * notifyDataSetChanged.
 */
package com.galnetia.pulseflex.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnetia.common.manager.NetManager;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.adapter.GalleryImageAdapter;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.models.SLScene;
import com.galnetia.pulseflex.models.SleepInfo;
import com.galnetia.pulseflex.models.SleepWakeUpMusic;
import com.galnetia.pulseflex.task.GetCustomerMusicListTask;
import com.galnetia.pulseflex.task.SetSleepTask;
import com.galnetia.pulseflex.ui.customview.SwitchView;
import com.galnetia.pulseflex.ui.customview.WakeUpSleepTypeView;
import com.galnetia.pulseflex.utils.SLTools;

import java.util.ArrayList;

public class SLSleepActivity extends SLBaseActivity implements View.OnClickListener, SetSleepTask.SetSleepListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
		GetCustomerMusicListTask.GetCustomerMusicListListener {
	private static final String TAG = SLSleepActivity.class.getSimpleName();
	private static final int REQUESTCODERECORD = 10000;
	/**
	 * Equals 10001; the two request codes route results in onActivityResult.
	 */
	private static final int REQUESTCODEMUSIC = REQUESTCODERECORD + 1;
	/**
	 * Seek bar progress 0 maps to this duration, so progress p means p + 6 (progress 3 gives 9).
	 */
	private static final int SLEEP_DURATION_MIN = 6;
	private static final int SLEEP_DURATION_DEFAULT = 6;
	private Gallery mGallery;
	private GalleryImageAdapter adapter;
	private TextView mTimeDuringTv;
	private SeekBar mSeekBar;
	private TextView mTimeTv;
	private SeekBar mBrightBar;
	private SeekBar mSoundBar;
	private ArrayList<SleepWakeUpMusic> mSleepWakeUpMusics = new ArrayList<SleepWakeUpMusic>();
	private TextView mMusicNameTv;
	private SLScene mSLScene;
	private long mSceneId;
	private SwitchView mSwitchView;
	private View mLLPopupHide;
	private SleepInfo mSleepInfo;
	private View mSleepItems;
	private View mSaveBtn;
	/**
	 * Copy that setUp edits and onSetSleepFinish sends back, so the incoming mSleepInfo keeps its
	 * original values.
	 */
	private SleepInfo mCacheinfo;
	/**
	 * Stays -1 when no existing SleepInfo was passed in, and is sent as the sleep id on save.
	 */
	private long mSleepInfoId = -1;

	@Override
	protected void onInit() {
		mSceneId = this.getIntent().getExtras().getLong("mSceneId");
		mSleepInfo = (SleepInfo) this.getIntent().getExtras().get("mSleepInfo");
		// A failing clone only prints the trace and leaves mCacheinfo null, and setUp then builds
		// a fresh SleepInfo without an id.
		try {
			if (mSleepInfo != null) {
				mCacheinfo = (SleepInfo) mSleepInfo.clone();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mSleepInfo != null) {
			mSleepInfoId = mSleepInfo.getId();
		}
	}

	@Override
	protected void onLoadData() {
		if (mSleepInfo != null) {
			mTimeDuringTv.setText(String.format(this.getString(R.string.sleep_time_during), mSleepInfo.getSleepTimeDuration()));
			mSeekBar.setProgress(mSleepInfo.getSleepTimeDuration() - SLEEP_DURATION_MIN);
			mTimeTv.setText("" + mSleepInfo.getSleepTimeDuration());
			// Brightness and volume types are stored 1-based; 0 counts as unset and leaves the bar
			// where it is.
			if (mSleepInfo.getBrightnessType() != 0) {
				mBrightBar.setProgress(mSleepInfo.getBrightnessType() - 1);
			}
			if (mSleepInfo.getVolumeType() != 0) {
				mSoundBar.setProgress(mSleepInfo.getVolumeType() - 1);
			}
			// An existing SleepInfo means the routine is on, so the switch and the enabled
			// controls start in that state.
			mSwitchView.setSwitchStatus(true);
			changePopupHide(true);
		} else {
			mTimeDuringTv.setText(String.format(this.getString(R.string.sleep_time_during), SLEEP_DURATION_DEFAULT));
			mSeekBar.setProgress(0);
			mTimeTv.setText(SLEEP_DURATION_DEFAULT + "");
			changePopupHide(false);
		}

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int timeduration = progress + SLEEP_DURATION_MIN;
				mTimeDuringTv.setText(String.format(SLSleepActivity.this.getString(R.string.sleep_time_during), timeduration));
				mTimeTv.setText("" + timeduration);
			}
		});

		GetCustomerMusicListTask mGetCustomerMusicListTask = new GetCustomerMusicListTask();
		mGetCustomerMusicListTask.setListener(this);
		// The listing is asynchronous; the progress dialog shown next is dismissed in
		// onGetCustomerMusicListFinish.
		mGetCustomerMusicListTask.setType(2);
		mGetCustomerMusicListTask.executeLongTask();
		showProgressDialog("");

		mSwitchView.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean openStatus) {
				changePopupHide(openStatus);
			}
		});
	}

	/**
	 * When on, hides the overlay, re-enables every control under mSleepItems and gives the save
	 * bar its active colour; when off, does the reverse with the grey colour.
	 */
	private void changePopupHide(boolean openStatus) {
		if (openStatus) {
			mLLPopupHide.setVisibility(View.GONE);
			this.disableEnableControls(true, (ViewGroup) mSleepItems);
			mGallery.setFocusable(true);
			mSaveBtn.setBackgroundColor( this.getResources().getColor(R.color.color_ea2839));
		} else {
			mLLPopupHide.setVisibility(View.VISIBLE);
			mGallery.setFocusable(false);
			this.disableEnableControls(false, (ViewGroup) mSleepItems);
			mSaveBtn.setBackgroundColor( this.getResources().getColor(R.color.color_bbbbbb));
		}
	}

	/**
	 * Recurses into nested groups and enables or disables only the leaf views; the groups
	 * themselves keep their state.
	 */
	private void disableEnableControls(boolean enable, ViewGroup vg) {
		for (int i = 0; i < vg.getChildCount(); i++) {
			View child = vg.getChildAt(i);
			if (child instanceof ViewGroup) {
				disableEnableControls(enable, (ViewGroup) child);
			} else {
				child.setEnabled(enable);
			}
		}
	}

	@Override
	protected void onRefreshView() {
	}

	@Override
	protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState clickState) {
		switch (clickState) {
		case LEFT_BTN_CLICKED:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Returns without doing anything, and with no message, when the scene has no cloud device or
	 * no network is available.
	 */
	private void setUp() {
		if (SLDeviceManager.getInstance().getScene(mSceneId).getCloudDeviceInfo() == null) {
			return;
		}
		if (!NetManager.getInstance().isCurrentNetAvailable()) {
			return;
		}
		SetSleepTask mSetSleepTask = new SetSleepTask();
		mSetSleepTask.setDeviceId(SLDeviceManager.getInstance().getScene(mSceneId).getCloudDeviceInfo().getDeviceId());
		// The cast relies on the adapter's item being a Long for the selected gallery position.
		mSetSleepTask.setCustomerMusicId((Long) adapter.getItem(mGallery.getSelectedItemPosition()));
		mSetSleepTask.setListener(this);
		mSetSleepTask.setSleepId(mSleepInfoId);
		// onClick only reaches setUp while the switch is on, so the shown path always passes 0
		// here.
		mSetSleepTask.setSleepTimestamp(mSwitchView.getSwitchStatus() ? 0L : -1L);
		mSetSleepTask.setBrightnessType(mBrightBar.getProgress() + 1);
		mSetSleepTask.setVolumeType(mSoundBar.getProgress() + 1);
		mSetSleepTask.setSleepTimeDuration(mSeekBar.getProgress() + SLEEP_DURATION_MIN);

		// The cache is filled with the same values as the task so that onSetSleepFinish can return
		// them.
		if (mCacheinfo == null) {
			mCacheinfo = new SleepInfo();
		}
		mCacheinfo.setCustomerMusicId((Long) adapter.getItem(mGallery.getSelectedItemPosition()));
		mCacheinfo.setVolumeType(mSoundBar.getProgress() + 1);
		mCacheinfo.setBrightnessType(mBrightBar.getProgress() + 1);
		mCacheinfo.setSleepTimeDuration(mSeekBar.getProgress() + SLEEP_DURATION_MIN);

		mSetSleepTask.executeSingleTask();
	}

	@Override
	protected SLTitleBarConfig getTitleBarConfig() {
		SLTitleBarConfig mSLTitleBarConfig = new SLTitleBarConfig();
		mSLTitleBarConfig.setShowTitleBar(true);
		mSLTitleBarConfig.setShowTextInTitleBar(true);
		mSLTitleBarConfig.setTxtOnTitleBar(this.getString(R.string.sleep_set));
		mSLTitleBarConfig.setShowLeftBtnInTitleBar(true);
		mSLTitleBarConfig.setLeftBtnInTitleBarBkgResId(R.drawable.back);
		return mSLTitleBarConfig;
	}

	/**
	 * Draws the view as it stands at the size its getW and getH report, into a new ARGB bitmap; no
	 * measure or layout pass is run first.
	 */
	public Bitmap createViewBitmap(WakeUpSleepTypeView v) {
		Bitmap bitmap = Bitmap.createBitmap(v.getW(), v.getH(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		v.draw(canvas);
		return bitmap;
	}

	@Override
	protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
		// Uses mSceneId read in onInit to look up the scene whose background is applied here.
		View view = layoutInflater.inflate(R.layout.activity_sleep, null, false);
		mSLScene = SLDeviceManager.getInstance().getScene(mSceneId);
		view.setBackground(mSLScene.getSceneBgDrawable());
		

		mGallery = (Gallery) view.findViewById(R.id.gallery);
		mSeekBar = (SeekBar) view.findViewById(R.id.time_bar);
		mTimeDuringTv = (TextView) view.findViewById(R.id.time_during_tv);
		mTimeTv = (TextView) view.findViewById(R.id.time_tv);
		mMusicNameTv = (TextView) view.findViewById(R.id.tv1);
		mSwitchView = (SwitchView) view.findViewById(R.id.sv_sleep_switch);
		mLLPopupHide = view.findViewById(R.id.ll_popup_hide);
		mSleepItems = view.findViewById(R.id.sleep_items);
		mSaveBtn = view.findViewById(R.id.ll_bottom);

		mSoundBar = (SeekBar) view.findViewById(R.id.led_seekbar1);
		// Each bar gets its own bitmap and drawable rather than sharing one.
		WakeUpSleepTypeView mWakeUpSleepTypeView = new WakeUpSleepTypeView(this);
		Drawable mDrawable = new BitmapDrawable(createViewBitmap(mWakeUpSleepTypeView));
		mSoundBar.setProgressDrawable(mDrawable);

		mBrightBar = (SeekBar) view.findViewById(R.id.led_seekbar);
		mWakeUpSleepTypeView = new WakeUpSleepTypeView(this);
		mDrawable = new BitmapDrawable(createViewBitmap(mWakeUpSleepTypeView));
		mBrightBar.setProgressDrawable(mDrawable);

		SleepWakeUpMusic music = new SleepWakeUpMusic();
		// Both fixed entries carry id -1, and onClick refuses to save while either of them is
		// selected.
		music.setId(-1L);
		if (mGallery.getSelectedItemPosition() == 0) {
			mMusicNameTv.setSingleLine(false);
		}
		music.setName(this.getResources().getString(R.string.wakeup_music));
		music.setImageId(R.drawable.custom_music);
		mSleepWakeUpMusics.add(music);
		music = new SleepWakeUpMusic();
		music.setId(-1L);
		music.setName(this.getResources().getString(R.string.wakeup_msg));
		music.setImageId(R.drawable.customl_message);
		mSleepWakeUpMusics.add(music);
		// The adapter holds mSleepWakeUpMusics itself, so later additions to the list appear after
		// notifyDataSetChanged.
		adapter = new GalleryImageAdapter(this.getApplication(), mSleepWakeUpMusics);
		mGallery.setAdapter(adapter);
		mGallery.setOnItemClickListener(this);
		mGallery.setOnItemSelectedListener(this);

		view.findViewById(R.id.previous_btn).setOnClickListener(this);
		view.findViewById(R.id.next_btn).setOnClickListener(this);
		view.findViewById(R.id.ll_bottom).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// While the switch is off, every button here is ignored, including the save bar.
		if (!mSwitchView.getSwitchStatus()) {
			return;
		}
		switch (v.getId()) {
		case R.id.ll_bottom:
			// Skips saving when the selected item's value is -1, which is the case for the two
			// fixed entries.
			if ((Long) adapter.getItem(mGallery.getSelectedItemPosition()) != -1) {
				this.setUp();
			}
			break;
		case R.id.previous_btn:
			// Previous and next stop at the first and last gallery item instead of wrapping
			// around.
			if (mGallery.getSelectedItemPosition() != 0) {
				mGallery.setSelection(mGallery.getSelectedItemPosition() - 1);
			}
			break;
		case R.id.next_btn:
			if (mGallery.getSelectedItemPosition() != mGallery.getCount() - 1) {
				mGallery.setSelection(mGallery.getSelectedItemPosition() + 1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSetSleepFinish(boolean isSuccess, int resultCode, long sleepId) {
		if (isSuccess) {
			mCacheinfo.setId(sleepId);
		}
		Intent mIntent = new Intent();
		mIntent.setAction("com.galnetia.pulseflex.wakeup");
		// The same intent is broadcast and set as the result, so a listener and the calling
		// activity both receive the edited SleepInfo and the success flag.
		mIntent.putExtra("mSleepInfo", mCacheinfo);
		mIntent.putExtra("mSceneId", mSceneId);
		mIntent.putExtra("requestCode", REQUESTCODEMUSIC);
		mIntent.putExtra("result", isSuccess);
		this.sendBroadcast(mIntent);

		this.setResult(RESULT_OK, mIntent);
		this.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Item 1 opens the message recorder; item 0 and every fetched or added sound open the
		// local music picker.
		if (position == 0) {
			intent.setClass(this, SLLocalMusicActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("mSceneId", mSceneId);
			startActivityForResult(intent, REQUESTCODEMUSIC);
		} else if (position == 1) {
			intent.setClass(this, SLRecordMsgActivity.class);
			intent.putExtra("type", 2);
			startActivityForResult(intent, REQUESTCODERECORD);
		} else {
			intent.setClass(this, SLLocalMusicActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("mSceneId", mSceneId);
			startActivityForResult(intent, REQUESTCODEMUSIC);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Only the first fixed entry lets its name wrap over several lines.
		if (mGallery.getSelectedItemPosition() == 0) {
			mMusicNameTv.setSingleLine(false);
		} else {
			mMusicNameTv.setSingleLine(true);
		}
		mMusicNameTv.setText(mSleepWakeUpMusics.get(position).getName());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onGetCustomerMusicListFinish(boolean isSuccess, int resultCode, ArrayList<SleepWakeUpMusic> data, int type) {
		int tmp = -1;
		this.dismissProgressDialog();
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				SleepWakeUpMusic data2 = data.get(i);
				int id = SLTools.compareWakeupOrSleepMusicIconResourceId(data2.getUrl());
				data2.setImageId(id);
				mSleepWakeUpMusics.add(data2);
				// If several fetched entries match the saved music id, the last match is selected.
				if (mSleepInfo != null) {
					// the two fixed entries come before the fetched list
					if (data.get(i).getId() == mSleepInfo.getCustomerMusicId()) {
						tmp = i + 2;
					}
				}
			}
			adapter.notifyDataSetChanged();
			if(tmp != -1){
				mGallery.setSelection(tmp);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUESTCODEMUSIC) {
				// Assumes an OK result always carries extras; the uploaded sounds are appended and
				// the last one added is selected.
				ArrayList<SleepWakeUpMusic> mUploadMusics = (ArrayList<SleepWakeUpMusic>) data.getExtras().get("mUploadMusics");
				if (mUploadMusics != null && mUploadMusics.size() != 0) {
					mSleepWakeUpMusics.addAll(mUploadMusics);
					adapter.notifyDataSetChanged();
					mGallery.setSelection(mSleepWakeUpMusics.size() - 1);
				}

			} else if (requestCode == REQUESTCODERECORD) {
				// Unlike the music branch, this refreshes the gallery and moves to the last item
				// even when no recording came back.
				SleepWakeUpMusic mSleepWakeUpMusic = (SleepWakeUpMusic) data.getExtras().get("mSleepWakeUpMusic");
				if (mSleepWakeUpMusic != null) {
					mSleepWakeUpMusics.add(mSleepWakeUpMusic);
				}
				adapter.notifyDataSetChanged();
				mGallery.setSelection(mSleepWakeUpMusics.size() - 1);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
