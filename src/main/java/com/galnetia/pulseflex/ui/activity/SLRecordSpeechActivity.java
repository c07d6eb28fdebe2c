/*
 * Records a voice message, lets the user play it back, and uploads it to the scene's cloud device
 * either now or at a chosen clock time. The base record activity drives recording through
 * showRecordState, which starts and stops a one-second Handler tick that counts elapsed seconds
 * into initTime. A background Timer feeds microphone amplitude to the waveform while isRecord is
 * set. Save swaps the content area to the send screen. Send or delay builds an
 * UploadMessageInfoTask, and its callback either opens the success screen or returns the cached
 * entity and file path to the caller.
 */
package com.galnetia.pulseflex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetia.common.utils.UIUtils;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.constants.SLRecordConstants;
import com.galnetia.pulseflex.info.MsgEntity;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.task.UploadMessageInfoTask;
import com.galnetia.pulseflex.ui.customview.SoundMeter;
import com.galnetia.pulseflex.ui.customview.WaveformView;
import com.galnetia.pulseflex.ui.dialog.TimePickerDialog;
import com.galnetia.pulseflex.utils.SLLog;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class SLRecordSpeechActivity extends SLBaseRecordActivity implements View.OnClickListener, UploadMessageInfoTask.UploadMessageInfoListener {
	/**
	 * Request code for the success screen; onActivityResult only forwards results carrying this
	 * code.
	 */
	private static final int REQUESTCODE = 0X1001;
	private ImageView mRecordIv;
	private TextView mDelayTimeTv;
	private SoundMeter meter;

	private TextView mTimeTv;
	private String TAG = SLBaseRecordActivity.class.getSimpleName();
	private ImageView mPlayRecordIv;
	private TextView mTitleTv;
	private View mRecordEndView;
	private MediaPlayer mPlayer = null;
	private File file;
	private long mSceneId;

	private Handler handler = new Handler();
	/**
	 * Seconds counted by the tick runnable for the current recording; reset to 0 on START, SHORT
	 * and CANCEL.
	 */
	private int initTime = 0;
	private static final long TIME = 1000;
	/**
	 * Separates a paused player (resume with start) from a stopped or released one (needs a new
	 * data source).
	 */
	private boolean isPause;
	private TimerTask mTimerTask;
	private Timer mTimer;
	private WaveformView mWaveformView;
	/**
	 * Read on the Timer thread to decide whether amplitude is pushed to the waveform.
	 */
	private boolean isRecord;
	private ViewGroup mContentGroupView;
	private boolean isSendFailure;
	/**
	 * Chosen delivery time; defaults to the current hour and minute whenever the send screen is
	 * built.
	 */
	private int mTimePickerHour;
	private int mTimePickerMinute;
	/**
	 * Duration of the file that will be sent; send and delay do nothing while it is 0 or file is
	 * null.
	 */
	private int recordTime;
	/**
	 * Created on the first upload and holds the play timestamp and duration, so a failed upload
	 * can hand them back to the caller.
	 */
	private MsgEntity mCacheEntity;

	@Override
	protected void onInit() {
		// getExtras() must be non-null here, so the launching intent has to carry extras.
		mSceneId = getIntent().getExtras().getLong("mSceneId");
		isSendFailure = getIntent().getExtras().getBoolean("isSendFailure");
	}

	@Override
	protected void onLoadData() {
		super.onLoadData();
		// A retry after a failed send skips recording and opens directly on the send screen,
		// reusing the earlier entity's file and duration.
		if (isSendFailure) {
			mContentGroupView.removeAllViews();
			LayoutInflater.from(this).inflate(R.layout.include_record_speech_finish, mContentGroupView, true);
			mContentGroupView.findViewById(R.id.send_btn).setOnClickListener(this);
			mDelayTimeTv = (TextView) mContentGroupView.findViewById(R.id.delay_time_tv);
			mDelayTimeTv.setOnClickListener(this);
			mContentGroupView.findViewById(R.id.delay_btn).setOnClickListener(this);
			Calendar mCalendar = Calendar.getInstance();
			mTimePickerMinute = mCalendar.get(Calendar.MINUTE);
			mTimePickerHour = mCalendar.get(Calendar.HOUR_OF_DAY);
			mDelayTimeTv.setText(String.format("%02d", mTimePickerHour) + ":" + String.format("%02d", mTimePickerMinute));
			if (getIntent().hasExtra("entity")) {
				MsgEntity mMsgEntity = (MsgEntity) getIntent().getExtras().get("entity");
				initTime = mMsgEntity.getTimeDuration();
				mTimeTv.setText(getTime(initTime));
				recordTime = initTime;
				file = new File(mMsgEntity.getMessageUrl());
			}
		}
		mTimer = new Timer();
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				if (isRecord) {
					// Runs on the Timer thread every 200 ms after a one-second delay; when not
					// recording the waveform is left as last set.
					mWaveformView.updateAmplitude((float) meter.getAmplitudeEMA());
				}
			}
		};
		mTimer.schedule(mTimerTask, 1000, 200);
	}

	@Override
	protected void onRefreshView() {

	}

	@Override
	protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState clickState) {

	}

	@Override
	protected SLTitleBarConfig getTitleBarConfig() {
		return new SLTitleBarConfig();
	}

	@Override
	protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.activity_record, null, false);
		mContentGroupView = (ViewGroup) view.findViewById(R.id.content_layout);
		LayoutInflater.from(this).inflate(R.layout.include_record_main, mContentGroupView, true);
		mRecordIv = (ImageView) view.findViewById(R.id.record_iv);
		mTimeTv = (TextView) view.findViewById(R.id.time_tv);
		mRecordEndView = view.findViewById(R.id.record_end_lin);
		mWaveformView = (WaveformView) view.findViewById(R.id.waveform_view);
		mPlayRecordIv = (ImageView) view.findViewById(R.id.play_record_iv);
		mTitleTv = (TextView) view.findViewById(R.id.title_tv);
		mPlayRecordIv.setVisibility(View.INVISIBLE);
		mPlayRecordIv.setOnClickListener(this);
		view.findViewById(R.id.cancel_btn).setOnClickListener(this);
		view.findViewById(R.id.save_btn).setOnClickListener(this);
		return view;
	}

	@Override
	public View initRecordBtn() {
		return mRecordIv;
	}

	@Override
	public SoundMeter initSensor() {
		meter = SoundMeter.getInstance();
		meter.setReqPath(SLRecordConstants.SPEECH_PATH);
		return meter;
	}

	@Override
	public boolean startRecord() {
		return true;
	}

	@Override
	public boolean showRecordState(RecordType type) {
		SLLog.e(TAG, "type    " + type);
		switch (type) {
		case START:
			if (file != null && file.exists()) {
				SLLog.e(TAG, "remove file = " + file.getAbsolutePath());
			}
			// Restart the seconds counter from zero; the first tick fires one second later.
			initTime = 0;
			mRecordEndView.setVisibility(View.GONE);
			mTimeTv.setText(getTime(initTime));
			handler.postDelayed(runnable, TIME);
			isRecord = true;
			break;
		case SUCCESS:
			// A recording that ended before the first tick counted a second is handled as too
			// short and the playback controls stay hidden.
			if (initTime < 1) {
				recordTimeShort();
				handler.removeCallbacks(runnable);
			} else {
				mRecordEndView.setVisibility(View.VISIBLE);
				mPlayRecordIv.setVisibility(View.VISIBLE);
				handler.removeCallbacks(runnable);
			}
			isRecord = false;
			mWaveformView.updateAmplitude(0);
			break;
		case SHORT:
			initTime = 0;
			handler.removeCallbacks(runnable);
			mTimeTv.setText(getTime(initTime));
			UIUtils.showToastSafe(getString(R.string.time_short), Toast.LENGTH_SHORT);
			isRecord = false;
			mWaveformView.updateAmplitude(0);
			break;
		case CANCEL:
			initTime = 0;
			handler.removeCallbacks(runnable);
			mTimeTv.setText(getTime(initTime));
			isRecord = false;
			mWaveformView.updateAmplitude(0);
			break;
		case ERROR:
			Toast.makeText(this, getString(R.string.recording_no_permission), Toast.LENGTH_SHORT).show();
			break;
		}
		// Returns false for every record type.
		return false;
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				// Reposts itself before updating so the tick keeps running every second until
				// removeCallbacks is called in SUCCESS, SHORT or CANCEL.
				handler.postDelayed(this, TIME);
				mTimeTv.setText(getTime(++initTime));
				System.out.println("do...");
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
		}
	};

	/**
	 * 获取要转换的耗时
	 *
	 * @param initTime
	 *            elapsed seconds
	 * @return the time as mm:ss
	 */
	public String getTime(int initTime) {
		// Hours are dropped: 125 gives "02:05", and 3725 (62 minutes) also gives "02:05".
		int min = (initTime / 60) % 60;
		int sec = initTime % 60;
		return String.format("%02d", min) + ":" + String.format("%02d", sec);
	}

	@Override
	public void uploadMessageInfo(File file, int recordTime) {
		this.file = file;
		this.recordTime = recordTime;
	}

	/**
	 * playTime 0 means deliver now; otherwise it is a millisecond timestamp from the delay button.
	 */
	private void uploadMessageInfo(File file, int recordTime, long playTime) {

		if (mCacheEntity == null) {
			mCacheEntity = new MsgEntity();
		}

		// Nothing is uploaded and no progress dialog is shown when the scene has no cloud device
		// info.
		if (SLDeviceManager.getInstance().getScene(mSceneId).getCloudDeviceInfo() != null) {
			showProgressDialog("");
			UploadMessageInfoTask task = new UploadMessageInfoTask();
			task.setDeviceId(SLDeviceManager.getInstance().getScene(mSceneId).getCloudDeviceInfo().getDeviceId());
			task.setMessageFile(file);
			task.setListener(this);
			task.setPlayTimestamp(playTime);
			task.setTimeDuration(recordTime);
			task.executeLongTask();

			// Cached only after the task is started, so onUploadMessageInfo can return these
			// values on failure.
			mCacheEntity.setPlayTimestamp(playTime);
			mCacheEntity.setTimeDuration(recordTime);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.play_record_iv:
			if (file != null) {
				playRecordFile(file.getAbsolutePath());
			}
			break;

		case R.id.cancel_btn:
			// Cancel discards the recorded file before leaving.
			if (file != null && file.exists()) {
				file.delete();
			}
			onBackPressed();
			break;
		case R.id.save_btn:
			// Replaces the recording controls with the send screen, the same layout the retry path
			// builds in onLoadData.
			mContentGroupView.removeAllViews();
			LayoutInflater.from(this).inflate(R.layout.include_record_speech_finish, mContentGroupView, true);
			mContentGroupView.findViewById(R.id.send_btn).setOnClickListener(this);
			mDelayTimeTv = (TextView) mContentGroupView.findViewById(R.id.delay_time_tv);
			mDelayTimeTv.setOnClickListener(this);
			mContentGroupView.findViewById(R.id.delay_btn).setOnClickListener(this);
			Calendar mCalendar = Calendar.getInstance();
			mTimePickerMinute = mCalendar.get(Calendar.MINUTE);
			mTimePickerHour = mCalendar.get(Calendar.HOUR_OF_DAY);
			mDelayTimeTv.setText(String.format("%02d", mTimePickerHour) + ":" + String.format("%02d", mTimePickerMinute));
			mTitleTv.setText(R.string.send_voice_message);
			break;

		case R.id.send_btn:
			// 执行发送讯息到后台。
			if (file != null && recordTime != 0) {
				uploadMessageInfo(file, recordTime, 0);
			}

			break;
		case R.id.delay_btn:
			if (file != null && recordTime != 0) {
				String hour = String.format("%02d", mTimePickerHour);
				String minute = String.format("%02d", mTimePickerMinute);
				Calendar c = Calendar.getInstance();
				int nowHour = c.get(Calendar.HOUR_OF_DAY);
				int nowMINUTE = c.get(Calendar.MINUTE);
				// Picking the current minute is treated as "send now" and passes timestamp 0.
				if (nowHour == Integer.valueOf(hour) && nowMINUTE == Integer.valueOf(minute)) {
					uploadMessageInfo(file, recordTime, 0);
				} else {
					// A time already past today is scheduled for tomorrow: at 14:30, choosing
					// 09:15 adds one day and gives tomorrow 09:15:00.
					if (nowHour > Integer.valueOf(hour) || (nowHour == Integer.valueOf(hour) && nowMINUTE > Integer.valueOf(minute))) {
						c.add(Calendar.DAY_OF_MONTH, 1);
					}
					int year = c.get(Calendar.YEAR);
					int month = c.get(Calendar.MONTH) + 1;
					int day = c.get(Calendar.DAY_OF_MONTH);
					// Builds yyyyMMddHHmmss with seconds fixed at "00", so the parsed timestamp
					// lands exactly on the chosen minute.
					String dateTime = year + "" + String.format("%02d", month) + String.format("%02d", day) + hour + minute + "00";
					try {
						c.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(dateTime));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					uploadMessageInfo(file, recordTime, c.getTimeInMillis());
				}

			}
			break;
		case R.id.delay_time_tv:
			TimePickerDialog dialog = new TimePickerDialog(this);
			dialog.setDialogTimePickerListener(new TimePickerDialog.DialogTimePickerListener() {

				@Override
				public void onDialogTimePickerClick(int hourOfDay, int minute) {
					mTimePickerHour = hourOfDay;
					mTimePickerMinute = minute;
					mDelayTimeTv.setText(String.format("%02d", mTimePickerHour) + ":" + String.format("%02d", mTimePickerMinute));
				}
			});
			dialog.show();
			break;
		}
	}

	/**
	 * 播放录音文件
	 *
	 * @param fileName
	 *            文件名
	 */
	private void playRecordFile(String fileName) {
		// Each tap cycles the player: pause while playing, resume when paused, otherwise load the
		// file and start.
		if (isCanPlaying()) {

			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
			}

			if (mPlayer.isPlaying()) {
				// 如果正在播放,此时点击就是暂停
				mPlayer.pause();
				isPause = true;
				mPlayRecordIv.setBackgroundResource(R.drawable.play_record);
			} else if (isPause) {
				// 第二种状态,暂停状态,此时我们点击,是播放
				mPlayer.start();
				isPause = false;
				mPlayRecordIv.setBackgroundResource(R.drawable.pause_white);
			} else {
				// 第三种状态,没有播放，也没有播放暂停至,此时点击就是播放.
				try {
					SLLog.e(TAG, "filePath=" + fileName);

					// With an empty name no data source is set, so the following prepare fails and
					// the player is reset.
					if (!TextUtils.isEmpty(fileName)) {
						File tempFile = new File(fileName);
						if (tempFile.exists() && tempFile.canRead()) {
							mPlayer.setDataSource(fileName);
						} else {
							return;
						}
					}
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (SecurityException e1) {
					e1.printStackTrace();
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					mPlayer.prepare();
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
					// Resetting returns the player to its idle state so a later tap can set a data
					// source again.
					mPlayer.reset();
					return;
				} catch (IOException e1) {
					e1.printStackTrace();
					mPlayer.reset();
					return;
				}
				mPlayer.start();
				// Listeners are attached after start; both release the player and null it, so the
				// next tap builds a fresh MediaPlayer.
				mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						isPause = false;
						stopPlaying();
						// Player callbacks can arrive off the UI thread, so the icon change is
						// posted to it.
						runOnUiThread(new Runnable() {
							public void run() {
								mPlayRecordIv.setBackgroundResource(R.drawable.play_record);
							}
						});
						return true;
					}
				});
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						isPause = false;
						stopPlaying();
						runOnUiThread(new Runnable() {
							public void run() {
								mPlayRecordIv.setBackgroundResource(R.drawable.play_record);
							}
						});
					}
				});
				mPlayRecordIv.setBackgroundResource(R.drawable.pause_white);
			}
		}
	}

	/**
	 * Releases and drops the player so later playback creates a new instance.
	 */
	private void stopPlaying() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void onUploadMessageInfo(boolean result, int backCode, MsgEntity mMsgEntity) {
		dismissProgressDialog();
		if (result) {
			Intent intent = new Intent(this, SLRecordSpeechSuccessActivity.class);
			intent.putExtra("result", result);
			intent.putExtra("entity", mMsgEntity);
			startActivityForResult(intent, REQUESTCODE);
		} else {
			Intent intent = getIntent();
			intent.putExtra("result", result);
			intent.putExtra("entity", mCacheEntity);
			intent.putExtra("path", file.getAbsolutePath());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the success screen returns OK, its data is passed up unchanged and this activity
		// closes too.
		if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen stops playback and clears the paused state, so returning starts
		// playback from scratch.
		stopPlaying();
		isPause = false;
	}

	@Override
	protected void onDestroy() {
		if (mTimer != null) {
			// Stops the amplitude Timer thread, which would otherwise keep running after the
			// activity is gone.
			mTimer.cancel();
		}
		super.onDestroy();
	}
}
