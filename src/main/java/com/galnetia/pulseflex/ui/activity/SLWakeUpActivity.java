/*
 * Edits one scene's wake-up alarm: its time, repeat weekdays, volume and brightness levels, on/off
 * state and the sound picked in a gallery. onInit reads the scene id and any existing WakeUpInfo
 * from the intent and clones it into mCacheinfo; onCreateSubActivityView builds the controls and
 * seeds the gallery with two fixed entries; onLoadData fills the controls from the stored alarm,
 * or from a 07:00 default, and starts fetching the music list, which is appended after those
 * entries. The switch sends on/off changes at once through SetWakeupOnoffTask, while the save
 * button runs setUp, which fills a SetWakeUpTask and the same values into mCacheinfo. Both task
 * callbacks broadcast mCacheinfo under the action "com.galnetia.pulseflex.wakeup" with a result
 * flag.
 */
package com.galnetia.pulseflex.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnetia.common.manager.NetManager;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.adapter.GalleryImageAdapter;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.models.SLScene;
import com.galnetia.pulseflex.models.SleepWakeUpMusic;
import com.galnetia.pulseflex.models.WakeUpInfo;
import com.galnetia.pulseflex.task.GetCustomerMusicListTask;
import com.galnetia.pulseflex.task.SetWakeUpTask;
import com.galnetia.pulseflex.task.SetWakeupOnoffTask;
import com.galnetia.pulseflex.ui.customview.SwitchView;
import com.galnetia.pulseflex.ui.customview.WakeUpSleepTypeView;
import com.galnetia.pulseflex.ui.dialog.TimePickerDialog;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SLWakeUpActivity extends SLBaseActivity implements View.OnClickListener,
		SetWakeUpTask.SetWakeUpListener, AdapterView.OnItemClickListener,
		 GetCustomerMusicListTask.GetCustomerMusicListListener,
		AdapterView.OnItemSelectedListener,CompoundButton.OnCheckedChangeListener {

	private static final String TAG = SLWakeUpActivity.class.getSimpleName();

	/**
	 * Request codes for startActivityForResult; REQUESTCODEMUSIC is also put into every broadcast
	 * as the "requestCode" extra.
	 */
	private static final int REQUESTCODEMUSIC = 10000;
	private static final int REQUESTCODERECORD = 10001;


	private CheckBox mSunCk;
	private CheckBox mMonCk;
	private CheckBox mTueCk;
	private CheckBox mWedCk;
	private CheckBox mThuCk;
	private CheckBox mFriCk;
	private CheckBox mSatCk;
	private SwitchView mSwitchView;

	private SeekBar mBrightBar;
	private SeekBar mSoundBar;

	private TextView mWeekdayNameTv;
	private TextView mMusicNameTv;
	private TextView mTimeTv;
	private TextView mTimeDuringTv;
	private Gallery gallery;

	/**
	 * Alarm time that setUp saves: the phone time at first, then the stored or default time in
	 * onLoadData, then whatever the time picker returns.
	 */
	private int mTimePickerHour;
	private int mTimePickerMinute;

	private View mSaveBtn;
	private View mLLPopupHide;
	private View mWakeUpItems;

	private GalleryImageAdapter adapter;
	/**
	 * Gallery data: positions 0 and 1 are the fixed entries with id -1, then the fetched music,
	 * then items added from the upload and record screens.
	 */
	private ArrayList<SleepWakeUpMusic> mSleepWakeUpMusics = new ArrayList<SleepWakeUpMusic>();

	/**
	 * Alarm passed in by the caller, null when a new one is being created; setUp compares the
	 * edited copy against it.
	 */
	private WakeUpInfo mWakeUpInfo;

	/**
	 * Stays -1 for a new alarm; both tasks get it as the wake-up id.
	 */
	private long mWakeUpInfoId = -1;

	/**
	 * Working copy that both broadcasts carry; null until setUp when there was no alarm or its
	 * clone failed.
	 */
	private WakeUpInfo mCacheinfo;
	private SLScene mSLScene;

	private int hour;
	private int minute;
	
	private long mSceneId;

	/**
	 * Time text shown after loading an existing alarm; setUp compares it with endStartTime, the
	 * text at save, so a changed time is sent even when toSubString matches.
	 */
	private String beginStartTime;

	private String endStartTime;


	@Override
	protected void onInit() {
	    // getExtras() must be non-null here; getLong gives 0 when "mSceneId" is missing.
	    mSceneId = getIntent().getExtras().getLong("mSceneId");
		mWakeUpInfo = (WakeUpInfo) getIntent().getExtras().get("mWakeUpInfo");
		try {
			if (mWakeUpInfo != null) {
				// A failed clone is only printed, leaving mCacheinfo null for setUp to create.
				mCacheinfo = (WakeUpInfo) mWakeUpInfo.clone();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mWakeUpInfo != null) {
			mWakeUpInfoId = mWakeUpInfo.getId();
		}

	}

	@Override
	protected void onLoadData() {
		// 手机时间
		Calendar calendar = Calendar.getInstance();
		// Phone time is captured first so the hours-until-alarm figure below can be measured from
		// it.
		mTimePickerHour = calendar.get(Calendar.HOUR_OF_DAY);
		mTimePickerMinute = calendar.get(Calendar.MINUTE);
		try {

			//底部滚轮的时间显示
			if (mWakeUpInfo != null) {
				// An empty start time marks a one-shot alarm, so hour and minute come from the
				// timestamp, are rebuilt as "H:mm" text and parsed back, leaving only the time of
				// day in the calendar.
				if (TextUtils.isEmpty(mWakeUpInfo.getStartTime())) {
					calendar.setTimeInMillis(mWakeUpInfo.getStartTimestamp());
					calendar.setTime(new SimpleDateFormat("HH:mm").parse(calendar
							.get(Calendar.HOUR_OF_DAY)
							+ ":"
							+ String.format("%02d", calendar.get(Calendar.MINUTE))));
				} else {
					calendar.setTime(new SimpleDateFormat("HH:mm")
							.parse(mWakeUpInfo.getStartTime()));
				}
			} else {

				// New alarms start from 07:00.
				calendar.setTime(new SimpleDateFormat("HH:mm").parse("07:00"));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);

		// The alarm hour less the phone's hour, wrapped into 0 to 23: a current hour of 22 and an
		// alarm hour of 7 give -15 + 24 = 9.
		int dur = hour - mTimePickerHour;
        if (dur < 0) {
            dur += 24;
        }

        mTimeDuringTv.setText(String.format(
                getString(R.string.wakeup_time_during), dur));

		// Copying the loaded time into the picker fields means saving without opening the picker
		// keeps it.
		mTimePickerMinute = minute;
		mTimePickerHour = hour;
		//设置情景的唤醒时间的
		if (mWakeUpInfo != null) {
			mSwitchView.setSwitchStatus(mWakeUpInfo.getOnoff() == 1);
			// Repeat "0" is a one-shot alarm shown from its timestamp; repeating alarms show their
			// stored "HH:mm" text.
			if (mWakeUpInfo.getRepeat().equals("0")) {
				calendar.setTimeInMillis(mWakeUpInfo.getStartTimestamp());
				mTimeTv.setText(calendar.get(Calendar.HOUR_OF_DAY)
						+ ":"
						+ String.format("%02d",
								calendar.get(Calendar.MINUTE)));
			} else {
				mTimeTv.setText(mWakeUpInfo.getStartTime());
			}
			
			beginStartTime = mTimeTv.getText().toString();

			// Each box this checks fires onCheckedChanged, which rebuilds the weekday label.
			initWeekday(mWakeUpInfo.getRepeat());

			if(getRepeat().equals("")){
				mWeekdayNameTv.setText(getString(R.string.wake_up_repeat));
			}
			// Stored levels are 1-based and bar progress is 0-based, so a volume of 3 gives
			// progress 2; a stored 0 leaves the bar as laid out.
			if (mWakeUpInfo.getVolumeType() != 0) {
				mSoundBar.setProgress(mWakeUpInfo.getVolumeType() - 1);
			}
			if (mWakeUpInfo.getBrightnessType() != 0) {
				mBrightBar.setProgress(mWakeUpInfo.getBrightnessType() - 1);
			}

			//这里是switch 在刚进来时的状态，底部滚轮的是否可设置
			if (mWakeUpInfo.getOnoff() == 1) {
				changePopupHide(true);
			} else {
				changePopupHide(false);
			}
		} else {
			if(getRepeat().equals("")){
				mWeekdayNameTv.setText(getString(R.string.wake_up_repeat));
			}
			mSwitchView.setSwitchStatus(false);
			changePopupHide(false);
		}

		mSwitchView
				.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {

					@Override
					public void onSwitchChanged(boolean open) {
						//设置唤醒开关触发请求走
						if ( mWakeUpInfo != null) {
							showProgressDialog("");
							SetWakeupOnoffTask mSetWakeupOnoffTask = new SetWakeupOnoffTask();
							mSetWakeupOnoffTask
									.setListener(new SetWakeupOnoffTask.SetWakeupOnoffListener() {
										
										@Override
										public void onWakeupOnoffFinish(
												boolean result, int backCode) {
											dismissProgressDialog();
											Intent intent = new Intent(
													"com.galnetia.pulseflex.wakeup");
											intent.putExtra("mWakeUpInfo",
													mCacheinfo);
											intent.putExtra("mSceneId", mSceneId);
											intent.putExtra("requestCode", REQUESTCODEMUSIC);
											// On failure the broadcast carries the state still in
											// effect, reported as failed.
											if(result != true){
												// setting failed
												mSwitchView.setSwitchStatusWithAnim(open?false:true);
												changePopupHide(open?false:true);
												intent.putExtra("result", false);
											}else{
												// setting success
												mCacheinfo.setOnoff(open?1:0);
												changePopupHide(open);
												intent.putExtra("result", true);
											}
											sendBroadcast(intent);
										}
									});

							mSetWakeupOnoffTask.setOnoff(open ? 1 : 0);
							mSetWakeupOnoffTask.setWakeupId(mWakeUpInfoId);
							mSetWakeupOnoffTask.executeLongTask();
						}
						// Controls follow the switch right away; a failure later reverts them from
						// the callback.
						changePopupHide(open);
					}
				});

		// Type 1 list; the progress dialog shown next is dismissed in
		// onGetCustomerMusicListFinish.
		GetCustomerMusicListTask mGetCustomerMusicListTask = new GetCustomerMusicListTask();
		mGetCustomerMusicListTask.setListener(this);
		mGetCustomerMusicListTask.setType(1);
		mGetCustomerMusicListTask.executeLongTask();
		showProgressDialog("");
	}

	/**
	 * True hides the overlay, enables the controls and turns the save button red; false shows the
	 * overlay, disables them and greys the button.
	 */
	private void changePopupHide(boolean open) {
		if (open) {
			mLLPopupHide.setVisibility(View.GONE);
			disableEnableControls(true, (ViewGroup) mWakeUpItems);
			gallery.setFocusable(true);
			mSaveBtn.setBackgroundColor(getResources().getColor(R.color.color_ea2839));
		} else {
			mLLPopupHide.setVisibility(View.VISIBLE);
			gallery.setFocusable(false);
			disableEnableControls(false, (ViewGroup) mWakeUpItems);
			mSaveBtn.setBackgroundColor(getResources().getColor(R.color.color_bbbbbb));
		}
	}

	/**
	 * Recurses through nested groups and calls setEnabled only on leaf views, never on the groups
	 * themselves.
	 */
	private void disableEnableControls(boolean enable, ViewGroup vg) {
		for (int i = 0; i < vg.getChildCount(); i++) {
			View child = vg.getChildAt(i);
			if (child instanceof ViewGroup) {
				disableEnableControls(enable, (ViewGroup) child);
			} else
				child.setEnabled(enable);
		}
	}

	@Override
	protected void onRefreshView() {

	}

	@Override
	protected void onTitleBarBtnClick(View v,
			SLTitleBarConfig.TitleBtnClickState clickState) {
		if (clickState == SLTitleBarConfig.TitleBtnClickState.LEFT_BTN_CLICKED) {
			onBackPressed();
		} else if (clickState == SLTitleBarConfig.TitleBtnClickState.RIGHT_BTN_CLICKED) {
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Builds the save request from the controls and decides whether it needs to be sent at all.
	 */
	private void setUp() {
		endStartTime = mTimeTv.getText().toString();

		String hour = String.format("%02d", mTimePickerHour);
		String minute = String.format("%02d", mTimePickerMinute);
		Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

		// Deprecated Date getters, read in the device's default time zone.
		int currentH = date.getHours();
		int currentM = date.getMinutes();

		// a time already passed today is scheduled for tomorrow
		if (mTimePickerHour < currentH) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		} else if (mTimePickerHour == currentH) {
			if (mTimePickerMinute < currentM) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		}

        calendar.set(Calendar.HOUR_OF_DAY, mTimePickerHour);
        calendar.set(Calendar.MINUTE, mTimePickerMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        SLLog.d(TAG, "Wake up time :" + new Date(calendar.getTimeInMillis()).toString());

		// Without a cloud device or network nothing is sent and the screen stays open.
		if (SLDeviceManager.getInstance().getScene(mSceneId).getCloudDeviceInfo() != null && NetManager.getInstance().isCurrentNetAvailable()) {
			SetWakeUpTask task = new SetWakeUpTask();
			task.setDeviceId(SLDeviceManager.getInstance().getScene(mSceneId)
					.getCloudDeviceInfo().getDeviceId());
			if (TextUtils.isEmpty(getRepeat())) {
				// No checked weekday is sent as repeat "0", a one-shot alarm, whose start time
				// text is then blanked so the timestamp alone carries the moment.
				task.setRepeat("0");
			} else {
				task.setRepeat(getRepeat());
			}
			task.setListener(this);
			if (task.getRepeat().equals("0")) {
				task.setStartTime("");
			} else {
				task.setStartTime(hour + ":" + minute);
			}

			task.setStartTimestamp(calendar.getTimeInMillis());
			// onClick calls setUp only when this value is not -1.
			task.setCustomerMusicId((Long) adapter.getItem(gallery
					.getSelectedItemPosition()));
			task.setWakeUpId(mWakeUpInfoId);
			task.setOnoff(mSwitchView.getSwitchStatus());
			// Progress + 1 returns the levels to the 1-based form read in onLoadData.
			task.setVolumeType(mSoundBar.getProgress() + 1);
			task.setBrightnessType(mBrightBar.getProgress() + 1);
			task.setTimezoneCity(TimeZone.getDefault().getID());
			task.setCustomerSceneId(mSceneId);
			
			if(mCacheinfo == null){
				mCacheinfo = new WakeUpInfo();
			}
			// The copy gets the same values as the request so the comparison below and the later
			// broadcast match what was sent.
			mCacheinfo.setRepeat(task.getRepeat());
			if (task.getRepeat().equals("0")) {
				mCacheinfo.setStartTime("");
			} else {
				mCacheinfo.setStartTime(hour + ":" + minute);
			}
			mCacheinfo.setStartTimestamp(task.getStartTimestamp());
			mCacheinfo.setOnoff(mSwitchView.getSwitchStatus()?1:0);
			mCacheinfo.setBrightnessType(mBrightBar.getProgress() + 1);
			mCacheinfo.setVolumeType(mSoundBar.getProgress() + 1);
			mCacheinfo.setCustomerMusicId((Long) adapter.getItem(gallery
					.getSelectedItemPosition()));
			mCacheinfo.setTimezoneCity(TimeZone.getDefault().getID());
			
			SLLog.d("wku0405", "mWakeUpInfo= " + mWakeUpInfo + " *************** mCacheInfo= "
			        + mCacheinfo);
			// A request goes out for a new alarm, when the copy's toSubString differs from the
			// original's, or when the shown time changed; otherwise the screen closes with
			// RESULT_OK and nothing is sent.
			if (mWakeUpInfo == null || (mWakeUpInfo != null && (!mCacheinfo.toSubString().equals(mWakeUpInfo.toSubString()) || !beginStartTime.equals(endStartTime)))) {
				SLLog.e("wku0405", "task.executeSingleTask();");
				task.executeSingleTask();
			}else if(mWakeUpInfo != null && mCacheinfo != null  && mCacheinfo.toSubString().equals(mWakeUpInfo.toSubString())){
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	/**
	 * Builds the repeat code in Monday 1 to Sunday 7 order whatever the click order, so Saturday
	 * plus Sunday gives "67"; empty when no box is checked.
	 */
	public String getRepeat() {
		StringBuilder sb = new StringBuilder();

		if (mMonCk.isChecked()) {
			sb.append("1");
		}
		if (mTueCk.isChecked()) {
			sb.append("2");
		}
		if (mWedCk.isChecked()) {
			sb.append("3");
		}
		if (mThuCk.isChecked()) {
			sb.append("4");
		}
		if (mFriCk.isChecked()) {
			sb.append("5");
		}
		if (mSatCk.isChecked()) {
			sb.append("6");
		}
		if (mSunCk.isChecked()) {
			sb.append("7");
		}
		return sb.toString();
	}

	/**
	 * Only checks boxes, never clears them; "0" matches no day.
	 */
	public void initWeekday(String repeat) {
		if (repeat.contains("1")) {
			mMonCk.setChecked(true);
		}
		if (repeat.contains("2")) {
			mTueCk.setChecked(true);
		}
		if (repeat.contains("3")) {
			mWedCk.setChecked(true);
		}
		if (repeat.contains("4")) {
			mThuCk.setChecked(true);
		}
		if (repeat.contains("5")) {
			mFriCk.setChecked(true);
		}
		if (repeat.contains("6")) {
			mSatCk.setChecked(true);
		}
		if (repeat.contains("7")) {
			mSunCk.setChecked(true);
		}
	}

	@Override
	protected SLTitleBarConfig getTitleBarConfig() {
		SLTitleBarConfig mSLTitleBarConfig = new SLTitleBarConfig();
		mSLTitleBarConfig.setShowTitleBar(true);
		mSLTitleBarConfig.setShowTextInTitleBar(true);
		mSLTitleBarConfig.setTxtOnTitleBar(getString(R.string.wake_up));
		mSLTitleBarConfig.setShowLeftBtnInTitleBar(true);
		mSLTitleBarConfig.setLeftBtnInTitleBarBkgResId(R.drawable.back);
		return mSLTitleBarConfig;
	}

	/**
	 * Draws the custom view into an ARGB bitmap of its getW by getH size, used below as a seek
	 * bar's progress drawable.
	 */
	public Bitmap createViewBitmap(WakeUpSleepTypeView v) {
		Bitmap bitmap = Bitmap.createBitmap(v.getW(), v.getH(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		v.draw(canvas);
		return bitmap;
	}

	@Override
	protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.activity_wake_up, null,
				false);
		//设置情景背景
		mSLScene = SLDeviceManager.getInstance().getScene(mSceneId);
		view.setBackground(mSLScene.getSceneBgDrawable());

		gallery = (Gallery) view.findViewById(R.id.gallery);
		mTimeDuringTv = (TextView) view.findViewById(R.id.time_during_tv);

		mTimeTv = (TextView) view.findViewById(R.id.tv_time);
		mMusicNameTv = (TextView) view.findViewById(R.id.tv1);
		mWeekdayNameTv = (TextView) view.findViewById(R.id.tv);
		mSwitchView = (SwitchView) view.findViewById(R.id.sv_wakeup_switch);
		mLLPopupHide = view.findViewById(R.id.ll_popup_hide);
		mWakeUpItems = view.findViewById(R.id.wakeup_items);
		mSoundBar = (SeekBar) view.findViewById(R.id.led_seekbar1);
		mSoundBar.setProgressDrawable(new BitmapDrawable(
				createViewBitmap(new WakeUpSleepTypeView(this))));
		mBrightBar = (SeekBar) view.findViewById(R.id.led_seekbar);
		mBrightBar.setProgressDrawable(new BitmapDrawable(
				createViewBitmap(new WakeUpSleepTypeView(this))));
		mSunCk = (CheckBox) view.findViewById(R.id.sun_ck);
		mMonCk = (CheckBox) view.findViewById(R.id.mon_ck);
		mTueCk = (CheckBox) view.findViewById(R.id.tue_ck);
		mWedCk = (CheckBox) view.findViewById(R.id.wed_ck);
		mThuCk = (CheckBox) view.findViewById(R.id.thu_ck);
		mFriCk = (CheckBox) view.findViewById(R.id.fri_ck);
		mSatCk = (CheckBox) view.findViewById(R.id.sat_ck);

		mSaveBtn = view.findViewById(R.id.ll_bottom);
		mSaveBtn.setOnClickListener(this);

		mSunCk.setOnCheckedChangeListener(this);
		mMonCk.setOnCheckedChangeListener(this);
		mTueCk.setOnCheckedChangeListener(this);
		mWedCk.setOnCheckedChangeListener(this);
		mThuCk.setOnCheckedChangeListener(this);
		mFriCk.setOnCheckedChangeListener(this);
		mSatCk.setOnCheckedChangeListener(this);
		
		// The two fixed entries, both with id -1: position 0 opens the local music screen and
		// position 1 the record screen.
		SleepWakeUpMusic music = new SleepWakeUpMusic();
		music.setId(-1);
		if(gallery.getSelectedItemPosition() == 0){
			mMusicNameTv.setSingleLine(false);
		}
		music.setName(getResources().getString(R.string.wakeup_music));
		music.setImageId(R.drawable.custom_music);
		mSleepWakeUpMusics.add(music);

		SleepWakeUpMusic music1 = new SleepWakeUpMusic();
		music1.setId(-1);
		music1.setName(getResources().getString(R.string.wakeup_msg));
		music1.setImageId(R.drawable.customl_message);
		mSleepWakeUpMusics.add(music1);

		adapter = new GalleryImageAdapter(getApplication(), mSleepWakeUpMusics);
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(this);
		gallery.setOnItemSelectedListener(this);

		view.findViewById(R.id.previous_btn).setOnClickListener(this);
		view.findViewById(R.id.next_btn).setOnClickListener(this);
		mTimeTv.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		// While the switch is off every click here is ignored.
		if (mSwitchView.getSwitchStatus()) {
			switch (v.getId()) {
			case R.id.previous_btn:
				if (gallery.getSelectedItemPosition() != 0) {
					gallery.setSelection(gallery.getSelectedItemPosition() - 1);
				}
				break;

			case R.id.next_btn:
				if (gallery.getSelectedItemPosition() != gallery.getCount() - 1) {
					gallery.setSelection(gallery.getSelectedItemPosition() + 1);
				}
				break;

			case R.id.tv_time:
				//选择时间的
				TimePickerDialog dialog = new TimePickerDialog(this);
				dialog.setDialogTimePickerListener(new TimePickerDialog.DialogTimePickerListener() {
					
					@Override
					public void onDialogTimePickerClick(int hourOfDay, int minute) {
						mTimePickerHour = hourOfDay;
                        mTimePickerMinute = minute;

                        // The difference is measured from the phone's current hour and wrapped
                        // the same way as in onLoadData.
                        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                        // Minutes are ignored: at 23:xx a pick of 06:00 gives -17 + 24 = 7 hours.
                        int dur = mTimePickerHour - now;
                        if (mTimePickerHour - now < 0) {
                                dur = mTimePickerHour - now + 24;
                        }

                        mTimeDuringTv.setText(String.format(
                                        getString(R.string.wakeup_time_during), dur));

						mTimeTv.setText(String.format("%02d",mTimePickerHour)
								+ ":" + String.format("%02d", mTimePickerMinute));
					}
				});
				dialog.show();
				break;
			case R.id.ll_bottom:
				// Saving is refused while one of the id -1 entries is selected.
				if(((Long)adapter.getItem(gallery
							.getSelectedItemPosition())) != -1){
					this.setUp();
				}
				break;
			}
		}
	}

	@Override
	public void onSetWakeUpFinish(boolean result, int backCode, long id) {
		// On success the copy takes the server's id and the current levels; the broadcast and the
		// activity result carry it and the flag either way before the screen closes.
		if(result){
			mCacheinfo.setId(id);
			mCacheinfo.setVolumeType(mSoundBar.getProgress() + 1);
			mCacheinfo.setBrightnessType(mBrightBar.getProgress() + 1);
		}
		Intent intent = new Intent("com.galnetia.pulseflex.wakeup");
		intent.putExtra("mWakeUpInfo", mCacheinfo);
		intent.putExtra("mSceneId", mSceneId);
		intent.putExtra("requestCode", REQUESTCODEMUSIC);
		intent.putExtra("result", result);
		sendBroadcast(intent);
		setResult(RESULT_OK,intent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Position 0 and every position past 1 open the local music screen with the scene id;
		// position 1 opens the record screen.
		if(position == 0){
			intent.setClass(this, SLLocalMusicActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("mSceneId", mSceneId);
			startActivityForResult(intent, REQUESTCODEMUSIC);
		}else if(position == 1){
			intent.setClass(this, SLRecordMsgActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent,REQUESTCODERECORD);
		}else{
			intent.setClass(this, SLLocalMusicActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("mSceneId", mSceneId);
			startActivityForResult(intent, REQUESTCODEMUSIC);
		}
	}

	@Override
	public void onGetCustomerMusicListFinish(boolean result, int backCode,
			ArrayList<SleepWakeUpMusic> musics, int type) {
		dismissProgressDialog();
		int position = -1;
		if (musics != null) {
			for (int i = 0; i < musics.size(); i++) {
				SleepWakeUpMusic sleepWakeUpMusic = musics.get(i);
				// Each item's icon is chosen from its URL by SLTools.
				sleepWakeUpMusic.setImageId(SLTools
						.compareWakeupOrSleepMusicIconResourceId(sleepWakeUpMusic.getUrl()));
				mSleepWakeUpMusics.add(sleepWakeUpMusic);
				if (mWakeUpInfo != null
						&& musics.get(i).getId() == mWakeUpInfo
								.getCustomerMusicId()) {
					// Fetched items follow the two fixed entries, so the third item (i = 2) sits
					// at gallery position 4.
					position = i + 2;
				}
			}

			adapter.notifyDataSetChanged();
			if (position != -1) {
				gallery.setSelection(position);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if(gallery.getSelectedItemPosition() == 0){
			mMusicNameTv.setSingleLine(false);
		}else{
			mMusicNameTv.setSingleLine(true);
		}
		// The position indexes the list directly, which assumes the adapter shows it in the same
		// order.
		mMusicNameTv.setText(mSleepWakeUpMusics.get(position).getName());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Uploaded music is appended and the last item selected; a recording is appended when
		// present, and the last item is selected even when none came back.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUESTCODEMUSIC) {
				@SuppressWarnings("unchecked")
				ArrayList<SleepWakeUpMusic> mUploadMusics = (ArrayList<SleepWakeUpMusic>) data
						.getExtras().get("mUploadMusics");
				if(mUploadMusics != null && mUploadMusics.size()!=0){
					mSleepWakeUpMusics.addAll(mUploadMusics);
					adapter.notifyDataSetChanged();
					gallery.setSelection(mSleepWakeUpMusics.size() - 1);
				}
			} else if(requestCode == REQUESTCODERECORD){
				SleepWakeUpMusic mSleepWakeUpMusic = (SleepWakeUpMusic) data
						.getExtras().get("mSleepWakeUpMusic");
				if(mSleepWakeUpMusic != null){
					mSleepWakeUpMusics.add(mSleepWakeUpMusic);
					
				}

				adapter.notifyDataSetChanged();
				gallery.setSelection(mSleepWakeUpMusics.size() - 1);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		StringBuilder sb = new StringBuilder();

		// "67", "12345" and "1234567" get fixed labels; other sets list day names from Sunday to
		// Saturday, then the last character of the joined text is dropped.
		if (getRepeat().equals("")) {
			mWeekdayNameTv.setText(getString(R.string.wake_up_repeat));
		} else {
			if (getRepeat().equals("67")) {
				sb.append(getString(R.string.wake_up_weekend));
			} else if (getRepeat().equals("12345")) {
				sb.append(getString(R.string.wakeup_working_days));
			} else if (getRepeat().equals("1234567")) {
				sb.append(getString(R.string.wakeup_every_day));
			} else {
				if (getRepeat().contains("7")) {
					sb.append(getString(R.string.wakeup_sun));
				}
				if (getRepeat().contains("1")) {
					sb.append(getString(R.string.wakeup_mon));
				}
				if (getRepeat().contains("2")) {
					sb.append(getString(R.string.wakeup_tue));
				}
				if (getRepeat().contains("3")) {
					sb.append(getString(R.string.wakeup_wen));
				}
				if (getRepeat().contains("4")) {
					sb.append(getString(R.string.wakeup_thur));
				}
				if (getRepeat().contains("5")) {
					sb.append(getString(R.string.wakeup_fri));
				}
				if (getRepeat().contains("6")) {
					sb.append(getString(R.string.wakeup_sat));
				}
				sb.delete(sb.length() - 1, sb.length());
			}

			// For a Chinese system language with every day checked, the text is appended directly
			// instead of being formatted into wake_up_des.
			if((!TextUtils.isEmpty(SLTools.getCurrentSystemLanguageCode())) && SLTools.getCurrentSystemLanguageCode().contains("zh") && getRepeat().equals("1234567")){
				mWeekdayNameTv.setText(sb.toString()+"唤醒");
			}else{
				mWeekdayNameTv.setText(String.format(
						getString(R.string.wake_up_des), sb.toString()));
			}
		}
	}
}
