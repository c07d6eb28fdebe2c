/*
 * Shows a scene's voice messages as a paged list, using one GetMessageListTask that serves the
 * first page, pull-to-refresh and load-more. The scene id from the intent picks the SLScene when
 * the view is built, and the first request runs only if that scene has a cloud device. Results
 * arrive in onGetMessageListFinish, which merges them into msgEntities. The adapter reads that
 * same list, so each change is followed by notifyDataSetChanged and a swap between the list and
 * the empty layout. Tapping a failed message or the record button opens the recording screen,
 * whose returned entity is added to the list; a long press offers deletion through DelMsgTask.
 */
package com.galnetia.pulseflex.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.customview.SLAutoListView;
import com.galnetia.pulseflex.info.MsgEntity;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.manager.SLFontManager;
import com.galnetia.pulseflex.models.SLScene;
import com.galnetia.pulseflex.task.DelMsgTask;
import com.galnetia.pulseflex.task.GetMessageListTask;
import com.galnetia.pulseflex.ui.customview.SoundMeter;
import com.galnetia.pulseflex.ui.dialog.DelMsgDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SLGetMessageListActivity extends SLBaseActivity implements
		GetMessageListTask.GetMessageListListener, View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, SLAutoListView.OnRefreshListener ,SLAutoListView.OnLoadListener{

	private SLAutoListView mListView;
	/**
	 * The adapter keeps this same list instance, so it must be changed in place and never
	 * replaced, or the adapter would keep showing the old list.
	 */
	private ArrayList<MsgEntity> msgEntities = new ArrayList<MsgEntity>();
	private MessageAdapter mMessageAdapter;
	private SLScene mSLScene;
	/**
	 * The task is reused for every request, so its page, size, type and device settings stay as
	 * onLoadData left them; later requests change only the direction flag and timestamp.
	 */
	private GetMessageListTask task;
	/**
	 * Holds the failed entry being resent. onActivityResult removes it before adding the returned
	 * entity, and clears it for every result of REQUESTCODE.
	 */
	private MsgEntity mResendEntity;

	private int REQUESTCODE = 10000;

	@Override
	protected void onInit() {
		// mSceneId must be set before the view is created, because onCreateSubActivityView passes
		// it to getScene.
		mSceneId = getIntent().getExtras().getLong("mSceneId");
	}

	@Override
	protected void onLoadData() {

		
		mMessageAdapter = new MessageAdapter(msgEntities);
		mListView.setAdapter(mMessageAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
		
		// The first page is anchored at the current time with direction flag 1, the same flag
		// onRefresh uses; onLoad uses 2.
		task = new GetMessageListTask();
		task.setListener(this);
		task.setPageFlag(1);
		task.setPageSize(10);
		task.setType(3);
		task.setUpDownFlag(1);
		task.setTimestamp(new Date().getTime());
		// Without a cloud device no request is sent and no progress dialog is shown, so the list
		// stays empty.
		if (mSLScene.getCloudDeviceInfo() != null) {
			task.setDeviceId(mSLScene.getCloudDeviceInfo().getDeviceId());
			task.executeLongTask();
			showProgressDialog("");
		}

	}

	@Override
	protected void onRefreshView() {

	}

	@Override
	protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState clickState) {
		switch (clickState) {
		case LEFT_BTN_CLICKED:
			onBackPressed();

			break;
		default:
			break;
		}
	}
	
	@Override
	protected SLTitleBarConfig getTitleBarConfig() {
		SLTitleBarConfig mSLTitleBarConfig = new SLTitleBarConfig();
		mSLTitleBarConfig.setShowTitleBar(true);

		mSLTitleBarConfig.setLeftBtnInTitleBarBkgResId(R.drawable.back);
		mSLTitleBarConfig.setShowLeftBtnInTitleBar(true);
		mSLTitleBarConfig.setShowTextInTitleBar(true);
		mSLTitleBarConfig.setTxtOnTitleBar(getString(R.string.voice_message));
		return mSLTitleBarConfig;
	}
	
	@Override
	protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.activity_getmessage, null);

		// The scene must not be null by the time onLoadData and the adapter's getView run, because
		// both call it without a check.
		mSLScene = SLDeviceManager.getInstance().getScene(mSceneId);
		if (mSLScene != null) {
			view.setBackground(mSLScene.getSceneBgDrawable());

		}

		mListView = (SLAutoListView) view.findViewById(R.id.lv);
		view.findViewById(R.id.record_ib).setOnClickListener(this);

		return view;
	}

	@Override
	public void onGetMessageListFinish(boolean result, int backCode,
			ArrayList<MsgEntity> msgEntities) {
		// Runs for every result, including a failed or null one, so the dialog shown by onLoadData
		// never stays open.
		dismissProgressDialog();

		if (msgEntities != null)
		{
			// A pull-to-refresh result is inserted ahead of the existing entries and a load-more
			// result after them. The first result fills the list.
			if(!isOnRefresh && !isOnLoad)
			{
				this.msgEntities.clear();
			}
		
			// For example, with 10 entries already listed, a load-more result is added from index
			// 10 onward. A refresh or first result is added from index 0.
			this.msgEntities.addAll(isOnLoad ? this.msgEntities.size() : 0,msgEntities);
			mMessageAdapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
			isOnRefresh = false;
			isOnLoad = false;
			mListView.setResultSize(10);
			if (this.msgEntities.size()==0) {
				findViewById(R.id.non_layout).setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} else {
				findViewById(R.id.non_layout).setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
			
		} else {
			// With a null list the entries already shown stay unchanged, and both the refresh and
			// load states are ended.
			mListView.onRefreshComplete();
			mListView.onLoadComplete();
			isOnRefresh = false;
			isOnLoad = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_ib:

			// Without recording permission the tap does nothing.
			if (SoundMeter.isHasPermission(this)) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						SLRecordSpeechActivity.class);
				intent.putExtra("isSendFailure", false);
				intent.putExtra("mSceneId", mSceneId);
				startActivityForResult(intent, REQUESTCODE);
				
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Adapter rows are offset by one because of the header: position 3 maps to
		// msgEntities.get(2).
		if (position == 0) {
			return;
		}
		if (msgEntities.get(position - 1).isSendFailure()) {
			if (SoundMeter.isHasPermission(this)) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						SLRecordSpeechActivity.class);
				intent.putExtra("isSendFailure", true);
				intent.putExtra("entity", msgEntities.get(position - 1));
				intent.putExtra("mSceneId", mSceneId);
				startActivityForResult(intent, REQUESTCODE);
				// The failed entry is kept until onActivityResult replaces it with the entity the
				// record screen returns.
				mResendEntity = msgEntities.get(position - 1);

			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// position 0 is the list header, not a message
		if (position == 0) {
			return false;
		}
		// Captured as final so the delete callbacks act on this entry even if the list shifts
		// while the request runs.
		final MsgEntity entity = msgEntities.get(position - 1);
		DelMsgDialog dialog = new DelMsgDialog(this, R.style.my_dialog);
		dialog.setDelMsgListener(new DelMsgDialog.DelMsgListener() {

			@Override
			public void onDelMsgClick() {
				DelMsgTask delMsgTask = new DelMsgTask();
				// The entry is the one captured when the dialog opened.
				delMsgTask.setMessageId(entity.getId());
				delMsgTask
						.setListener(new DelMsgTask.DelMessageListener() {
							@Override
							public void onDelMessageFinish(boolean result,
									int backCode) {
								dismissProgressDialog();
								if (result) {
									// Removes by object rather than by position, so the right
									// entry goes even if entries were inserted ahead of it in the
									// meantime.
									msgEntities.remove(entity);
									mMessageAdapter.notifyDataSetChanged();
									
									if (msgEntities.size()==0) {
										findViewById(R.id.non_layout).setVisibility(View.VISIBLE);
										mListView.setVisibility(View.GONE);
									} else {
										findViewById(R.id.non_layout).setVisibility(View.GONE);
										mListView.setVisibility(View.VISIBLE);
									}
								} else {
									showToastSafe(
											getString(R.string.delete_message),
											Toast.LENGTH_LONG);
								}
							}
						});
				delMsgTask.executeLongTask();
				showProgressDialog("");
			}
		});
		dialog.show();

		// Returning true consumes the long press so no item click follows.
		return true;
	}

	/**
	 * Caches a row's views in its tag so recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder {
		TextView mSceneTv;
		TextView mTimeTv;
		TextView mDuringTv;
		TextView mFauilureTv;
	}

	/**
	 * Rows are read straight from the shared list by position. getItem and getItemId are not used
	 * for lookups; item clicks index msgEntities directly.
	 */
	private class MessageAdapter extends BaseAdapter {
		private ArrayList<MsgEntity> msgEntities;

		public MessageAdapter(ArrayList<MsgEntity> msgEntities) {
			this.msgEntities = msgEntities;
		}

		@Override
		public int getCount() {

			return msgEntities.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(SLGetMessageListActivity.this)
						.inflate(R.layout.item_getmessage, null);
				viewHolder.mSceneTv = (TextView) convertView
						.findViewById(R.id.scene_tv);
				viewHolder.mTimeTv = (TextView) convertView
						.findViewById(R.id.time_tv);
				viewHolder.mTimeTv.setSelected(true);
				viewHolder.mDuringTv = (TextView) convertView
						.findViewById(R.id.during_tv);
				viewHolder.mFauilureTv = (TextView) convertView
						.findViewById(R.id.failure_tv);
				viewHolder.mFauilureTv.setSelected(true);

				// Fonts are applied once, when a row is inflated; recycled rows keep them.
				if (convertView instanceof ViewGroup) {
					SLFontManager.changeFonts((ViewGroup) convertView);
				}
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.mTimeTv.setText(getTimeInterval(
					msgEntities.get(position).getPlayTimestamp(), msgEntities.get(position).getCreateTimestamp()
					));
			viewHolder.mDuringTv.setText(getTime(msgEntities.get(position).getTimeDuration()));
			// Every row shows the same scene name.
			viewHolder.mSceneTv.setText(mSLScene.getName());

			// Both branches set both views, because a recycled row may still carry the other
			// state.
			if (msgEntities.get(position).isSendFailure()) {
				viewHolder.mFauilureTv.setVisibility(View.VISIBLE);
				viewHolder.mTimeTv.setVisibility(View.GONE);
			} else {
				viewHolder.mFauilureTv.setVisibility(View.GONE);
				viewHolder.mTimeTv.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

	}

	private long mSceneId;
	/**
	 * Set by onRefresh and onLoad, and read and cleared by onGetMessageListFinish to choose where
	 * results go.
	 */
	private boolean isOnRefresh = false;
	private boolean isOnLoad = false;

	@Override
	public void onRefresh() {
		isOnRefresh = true;
		// Older messages are requested from before the first entry's timestamp. With no entries, the
		// refresh ends at once.
		if (msgEntities != null && msgEntities.size() > 0) {
			task.setUpDownFlag(1);
			task.setTimestamp(msgEntities.get(0).getCreateTimestamp());
			task.executeLongTask();

		} else {
			mListView.onRefreshComplete();
			isOnRefresh = false;
		}
	}

	@Override
	public void onLoad() {
		if(msgEntities!=null && msgEntities.size()>0)
		{
			// With an empty list no request is sent, isOnLoad stays false and onLoadComplete is
			// not called.
			isOnLoad = true;
			task.setUpDownFlag(2);
			// Newer messages are requested with flag 2, anchored at the last entry's creation
			// timestamp.
			task.setTimestamp(msgEntities.get(msgEntities.size()-1).getCreateTimestamp());
			task.executeLongTask();
		}
		
	}

	/**
	 * Across a change of month or year the elapsed time picks the unit. Otherwise the first
	 * calendar field that differs (day, hour, minute) does. The same minute gives "just now". A
	 * play timestamp of 0 falls back to the creation timestamp.
	 */
	public String getTimeInterval(long playTimestamp,long creatTimestamp) {

		Long time = playTimestamp ==0 ? creatTimestamp : playTimestamp;

		Calendar fromCalendar = Calendar.getInstance();
		fromCalendar.setTimeInMillis(time);

		Calendar toCalendar = Calendar.getInstance();
		toCalendar.setTimeInMillis(new Date().getTime());
		String showTime = null;
		if (fromCalendar.get(Calendar.MONTH) != toCalendar
				.get(Calendar.MONTH) || fromCalendar.get(Calendar.YEAR) != toCalendar
				.get(Calendar.YEAR)) {
			// Whole months are counted across years. A shorter span is shown in days, hours or
			// minutes of elapsed time.
			int months = getMonthsBetween(fromCalendar, toCalendar);
			// Absolute elapsed minutes between the two times, used when the month or year differs
			// but less than a whole month has passed.
			long minutes = Math.abs(toCalendar.getTimeInMillis()
					- fromCalendar.getTimeInMillis()) / 60000;
			if (months != 0) {
				showTime = Math.abs(months) + getString(R.string.msg_month);
			} else if (minutes >= 24 * 60) {
				// For example, 3000 minutes gives 3000 / 1440 = 2 days.
				showTime = minutes / (24 * 60) + getString(R.string.msg_day);
			} else if (minutes >= 60) {
				showTime = minutes / 60 + getString(R.string.msg_hour);
			} else if (minutes > 0) {
				// If zero minutes have passed, showTime stays null and becomes "just now" below.
				showTime = minutes + getString(R.string.msg_minute);
			}
		} else if (fromCalendar.get(Calendar.DAY_OF_MONTH) != toCalendar
				.get(Calendar.DAY_OF_MONTH)) {
			// Hour difference built from day-of-month and hour, negative for past times. For
			// example, day 5 10:00 to day 7 09:00 gives 130 - 177 = -47, so day = -1 and the label
			// shows 1 day. Day 6 22:00 to day 7 03:00 gives -5, so day = 0 and it shows 5 hours.
			int distance = (fromCalendar.get(Calendar.DAY_OF_MONTH) * 24
					+ fromCalendar.get(Calendar.HOUR_OF_DAY) - toCalendar
					.get(Calendar.DAY_OF_MONTH) * 24 - toCalendar
					.get(Calendar.HOUR_OF_DAY));

			int day = distance / 24;

			if (Math.abs(day) != 0) {
				distance = day;
				showTime = Math.abs(distance) + getString(R.string.msg_day);
			} else {
				showTime = Math.abs(distance) + getString(R.string.msg_hour);
			}

		} else if (fromCalendar.get(Calendar.HOUR_OF_DAY) != toCalendar
				.get(Calendar.HOUR_OF_DAY)) {

			// Same idea in minutes: 10:50 to 11:10 gives 650 - 670 = -20, so hour = 0 and it shows
			// 20 minutes.
			int distance = (fromCalendar.get(Calendar.HOUR_OF_DAY) * 60
					+ fromCalendar.get(Calendar.MINUTE) - toCalendar
					.get(Calendar.HOUR_OF_DAY) * 60 - toCalendar
					.get(Calendar.MINUTE));

			int hour = distance / 60;

			if (Math.abs(hour) != 0) {
				distance = hour;
				showTime = Math.abs(distance) + getString(R.string.msg_hour);
			} else {
				showTime = Math.abs(distance) + getString(R.string.msg_minute);
			}

		} else if (fromCalendar.get(Calendar.MINUTE) != toCalendar
				.get(Calendar.MINUTE)) {
			showTime = Math.abs(fromCalendar.get(Calendar.MINUTE)
					- toCalendar.get(Calendar.MINUTE))
					+ getString(R.string.msg_minute);
		}

		if (TextUtils.isEmpty(showTime)) {
			showTime = getString(R.string.msg_just_now);
		} else if (time > new Date().getTime()) {

			showTime = String.format(getString(R.string.msg_time_later),
					showTime);
		} else {
			showTime = String.format(getString(R.string.msg_time_ago), showTime);
		}

		return showTime;
	}

	/**
	 * Counts whole months between the two dates and steps back one if adding that count to from
	 * passes to. For example, Jan 31 to Mar 1 first gives 2, but Jan 31 plus 2 months is Mar 31,
	 * which is after Mar 1, so the result is 1. Mar 15 to Jan 20 gives -2, but Jan 15 is before
	 * Jan 20, so the result is -1.
	 */
	private int getMonthsBetween(Calendar from, Calendar to) {
		int months = (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12
				+ to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
		Calendar shifted = (Calendar) from.clone();
		shifted.add(Calendar.MONTH, months);
		if (months > 0 && shifted.after(to)) {
			months--;
		} else if (months < 0 && shifted.before(to)) {
			months++;
		}
		return months;
	}

	/**
	 * Takes a duration in seconds and shows it as minutes and seconds, e.g. 75 gives "01:15".
	 */
	public String getTime(int initTime) {
		// Plain integer division and remainder; for example, 600 gives "10:00".
		int min = initTime / 60;
		int sec = initTime % 60;
		return String.format("%02d", min) + ":" + String.format("%02d", sec);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result that carries a "result" extra changes the list; other results just
		// fall through to the reset below.
		if (requestCode == REQUESTCODE && resultCode == RESULT_OK
				&& data.hasExtra("result")) {

			// A false "result" marks the returned entity as failed and stores "path" as its
			// message URL, so it can be resent from the list later.
			Boolean b = (Boolean) data.getExtras().get("result");
			MsgEntity mMsgEntity = (MsgEntity) data.getExtras().get("entity");

			if (b == true) {
				mMsgEntity.setSendFailure(false);
			} else {
				mMsgEntity.setSendFailure(true);
				mMsgEntity.setMessageUrl((String) data.getExtras().get("path"));
			}

			// When resending, the old failed entry is removed and the returned entity is appended
			// at the end instead of taking its place.
			if (mResendEntity != null) {
				msgEntities.remove(mResendEntity);
			}
			msgEntities.add(mMsgEntity);
			mMessageAdapter.notifyDataSetChanged();
			if (msgEntities.size()==0) {
				findViewById(R.id.non_layout).setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} else {
				findViewById(R.id.non_layout).setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
			// Scrolls to the newly appended entry.
			if (msgEntities.size()>1) {
				mListView.setSelection(msgEntities.size()-1);
			}
		}
		// Cleared for every result of this request, including a cancel, so a later plain recording
		// does not remove a stale entry.
		if (requestCode == REQUESTCODE) {
			mResendEntity = null;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
