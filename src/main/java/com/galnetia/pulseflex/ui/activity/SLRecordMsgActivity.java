/*
 * Records a voice message, lets the user replay it, name it and upload it, then hands the uploaded
 * item back to the calling screen. The record-hook overrides supply the record button and sound
 * meter and react to each RecordType, while the public uploadMessageInfo stores the finished file
 * and its length in fields that the click handlers later read. A handler-posted runnable ticks
 * elapsed seconds into the time label, and a Timer feeds meter amplitude to the waveform every 100
 * ms while recording. The save button swaps in a naming form whose send button starts an upload
 * task, and that task's callback sets the result and finishes.
 */
package com.galnetia.pulseflex.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetia.common.utils.UIUtils;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.constants.SLRecordConstants;
import com.galnetia.pulseflex.models.SleepWakeUpMusic;
import com.galnetia.pulseflex.task.UploadCustomerMusicTask;
import com.galnetia.pulseflex.ui.customview.SoundMeter;
import com.galnetia.pulseflex.ui.customview.WaveformView;
import com.galnetia.pulseflex.utils.SLLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

public class SLRecordMsgActivity extends SLBaseRecordActivity implements
		View.OnClickListener, UploadCustomerMusicTask.UploadCustomerMusicListener {

	private String TAG = this.getClass().getSimpleName();
	
	private int type ;
	private ImageView mRecordIv;
	private ImageView mPlayRecordIv;
	private TextView mDesTv;
	private TextView mTimeTv;
	private Button mSaveBtn;
	private TextView mTitleTv;
	private Gallery mGallery;
	private ViewGroup mContentGroupView;
	/**
	 * Written on the UI thread in showRecordState but read by the Timer's background thread to
	 * decide whether to push amplitude.
	 */
	private boolean isRecord;
	private SoundMeter meter;
	private TextView mUseSpeechDesTv;
	private WaveformView mWaveformView;
	private View mRecordEndView;
	private File file;
	/**
	 * Length of the stored recording in seconds; uploadMessageInfo multiplies it by 1000 to get
	 * the task's duration.
	 */
	private int recordTime;
	private EditText mNameEt;
	private MediaPlayer mPlayer = null;
	/**
	 * Tells a paused player, which only needs start(), apart from one with no data source yet,
	 * which must be loaded and prepared.
	 */
	private boolean isPause;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private static final long TIME = 1000;
	
	
	private Handler handler = new Handler();
	/**
	 * Seconds shown in the time label; showRecordState also uses it to judge whether a take was
	 * long enough.
	 */
	private int initTime = 0;
    /**
     * Reposts itself before updating the label, so the one-second ticks continue until CANCEL,
     * SHORT or SUCCESS removes the callback; after 65 runs the label reads 01:05.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            try {

                handler.postDelayed(this, TIME);
                
                mTimeTv.setText(getTime(++initTime));
               System.out.println("do...");

            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");

            }

        }
    };

	@Override
	protected void onInit() {
		 // The launching intent must carry a "type" int extra, which is passed unchanged to the
		 // upload task.
		 type = getIntent().getExtras().getInt("type");
	}

	@Override
	protected void onLoadData() {
		super.onLoadData();
		mDesTv.setText(getString(R.string.press_record_msg));
		mSaveBtn.setText(getString(R.string.use_msg));
		mUseSpeechDesTv.setText(getString(R.string.use_msg_des));
		mTimer = new Timer();
		// Runs on the Timer's own thread, first after one second and then every 100 ms, until
		// onDestroy cancels the timer.
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				if (isRecord) {
					mWaveformView.updateAmplitude((float) meter
							.getAmplitudeEMA());
				}
			}
		};
		mTimer.schedule(mTimerTask, 1000, 100);
	}

	@Override
	protected void onRefreshView() {
	}

	@Override
	protected void onTitleBarBtnClick(View v,
			SLTitleBarConfig.TitleBtnClickState clickState) {
	}

	@Override
	protected SLTitleBarConfig getTitleBarConfig() {
		return new SLTitleBarConfig();
	}

	@Override
	protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.activity_record, null,
				false);
		mContentGroupView = (ViewGroup) view.findViewById(R.id.content_layout);
		LayoutInflater.from(this).inflate(R.layout.include_record_main,
				mContentGroupView, true);
		mRecordIv = (ImageView) view.findViewById(R.id.record_iv);
		mPlayRecordIv = (ImageView) view.findViewById(R.id.play_record_iv);
		mPlayRecordIv.setVisibility(View.INVISIBLE);
		mPlayRecordIv.setOnClickListener(this);
		mDesTv = (TextView) view.findViewById(R.id.des);
		mTimeTv = (TextView) view.findViewById(R.id.time_tv);
		mSaveBtn = (Button) view.findViewById(R.id.save_btn);
		mTitleTv = (TextView) view.findViewById(R.id.title_tv);
		mWaveformView = (WaveformView) view.findViewById(R.id.waveform_view);
		mUseSpeechDesTv = (TextView) view.findViewById(R.id.use_speech_des_tv);
		mRecordEndView = view.findViewById(R.id.record_end_lin);
		view.findViewById(R.id.cancel_btn).setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
		return view;
	}

	@Override
	public View initRecordBtn() {
		return mRecordIv;
	}

	@Override
	public SoundMeter initSensor() {
		// Points the shared meter instance at the message directory so recordings land there.
		meter = SoundMeter.getInstance();
		meter.setReqPath(SLRecordConstants.MESSAGE_PATH);
		return meter;
	}

	@Override
	public boolean startRecord() {
		return true;
	}

	/**
	 * Always returns false. The ticker is started in START and stopped in every ending case except
	 * ERROR, which leaves the ticker and isRecord as they were.
	 */
	@Override
	public boolean showRecordState(RecordType type) {
		SLLog.e(TAG,"type    "+type);
		switch (type) {
		case START:
			// Starting a new take discards the previous file, so only the latest recording can be
			// played or sent.
			if (file != null && file.exists()) {
				file.delete();
			}
			initTime=0;
			mRecordEndView.setVisibility(View.GONE);
			mTimeTv.setText(getTime(initTime));
			handler.postDelayed(runnable, TIME);
			isRecord = true;
			break;
		case CANCEL:
			initTime=0;
			handler.removeCallbacks(runnable);
			mTimeTv.setText(getTime(initTime));
			isRecord = false;
			mWaveformView.updateAmplitude(0);
			break;
		case SHORT:
			initTime=0;
			handler.removeCallbacks(runnable);
			mTimeTv.setText(getTime(initTime));
			UIUtils.showToastSafe(getStrText(R.string.time_short), 0);
			isRecord = false;
			mWaveformView.updateAmplitude(0);
			break;
		case ERROR:
			Toast.makeText(this,
					getString(R.string.recording_no_permission),
					Toast.LENGTH_SHORT).show();
			break;
		case SUCCESS:
			// initTime below 1 means no tick fired, so under a second passed and the take is
			// treated as too short.
			if(initTime<1){
				recordTimeShort();
				handler.removeCallbacks(runnable);
			}else{
				mRecordEndView.setVisibility(View.VISIBLE);
				mPlayRecordIv.setVisibility(View.VISIBLE);
				handler.removeCallbacks(runnable);
			}
			
			isRecord = false;
			mWaveformView.updateAmplitude(0);
			break;
		default:
			break;
		}
		return false;
	}
	
	
	
	/**
	 * Formats a second count as mm:ss by reading a UTC calendar at that offset from the epoch;
	 * hours are dropped, so 3661 seconds gives "01:01".
	 */
	public String getTime(int initTime){
		// UTC so that zones with non-whole-hour offsets don't shift the minutes
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));  
		   
		c.setTimeInMillis(initTime*1000);
		int min = c.get(Calendar.MINUTE);
		int sec = c.get(Calendar.SECOND);
		String minStr=String.format("%02d",min);
		String secStr=String.format("%02d",sec);
		
		return minStr +":"+secStr ;
	}

	/**
	 * 如果要使用录音文件的话，取此录音文件路径。
	 */
	@Override
	public void uploadMessageInfo(File file, int recordTime) {
		// Only stores the file and length; playing and sending read them later, and sending also
		// needs recordTime to be non-zero.
		this.file = file;
		this.recordTime= recordTime;

	}

	/**
	 * Requires a non-blank name, which is trimmed and suffixed with SoundMeter.AAC; a 12-second
	 * take is sent with duration 12000. The progress dialog stays up until the task calls back.
	 */
	private void uploadMessageInfo(File file, int recordTime, long playTime) {
		if (TextUtils.isEmpty(mNameEt.getText().toString().trim())) {
			showToastSafe(getString(R.string.record_msg_name),
					Toast.LENGTH_LONG);
		} else {
			UploadCustomerMusicTask task = new UploadCustomerMusicTask();
			task.setName(mNameEt.getText().toString().trim()
					+ SoundMeter.AAC);
			task.setMusicFile(file);
			task.setTimeDuration(recordTime * 1000);
			task.setType(type);
			task.setListener(this);
			task.executeSingleTask();
			showProgressDialog("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_btn:
			// mNameEt is assigned only here, so the send path depends on the naming form having
			// been shown first.
			mContentGroupView.removeAllViews();
			LayoutInflater.from(this).inflate(
					R.layout.include_record_message_editname, mContentGroupView,
					true);
			mTitleTv.setText(getString(R.string.save_msg));
			mGallery = (Gallery) mContentGroupView.findViewById(R.id.gallery);
			mContentGroupView.findViewById(R.id.next_btn)
					.setOnClickListener(this);
			mContentGroupView.findViewById(R.id.previous_btn)
					.setOnClickListener(this);
			mContentGroupView.findViewById(R.id.send_btn).setOnClickListener(
					this);
			mNameEt = (EditText) mContentGroupView.findViewById(R.id.name_et);
			ArrayList<Integer> ids = new ArrayList<Integer>();

			ids.add(R.drawable.custom_music);
			ids.add(R.drawable.custom_music);
			break;
		case R.id.send_btn:
			if (file != null && recordTime!=0) {
				uploadMessageInfo(file, recordTime, 0);
			}
			break;
		case R.id.cancel_btn:
			// Cancelling deletes the recording before leaving, so no file is kept for an abandoned
			// message.
			if (file != null && file.exists()) {
				file.delete();
			}
			onBackPressed();
			break;
		case R.id.play_record_iv:
			if (file != null) {
				playRecordFile(file.getAbsolutePath());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Acts as a toggle: a playing player is paused, a paused one resumes, and otherwise the file
	 * is loaded, prepared and started. Each load failure resets the player and returns with
	 * nothing playing.
	 */
	private void playRecordFile(String fileName) {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		}
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
			isPause = true;
			mPlayRecordIv.setBackgroundResource(R.drawable.play_record);
		} else {
			if (isPause) {
				mPlayer.start();
				isPause = false;
				mPlayRecordIv.setBackgroundResource(R.drawable.pause_white);
			} else {

				try {
					mPlayer.setDataSource(fileName);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					mPlayer.reset();
					return;
				} catch (SecurityException e) {
					e.printStackTrace();
					mPlayer.reset();
					return;
				} catch (IllegalStateException e) {
					e.printStackTrace();
					mPlayer.reset();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					mPlayer.reset();
					return;
				}
				try {
					mPlayer.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					mPlayer.reset();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					mPlayer.reset();
					return;
				}
				// start is only reached once setDataSource and prepare have succeeded.
				mPlayer.start();
				// On completion the player is released and nulled, so the next tap creates a fresh
				// player and loads the file again; the icon change is posted to the UI thread.
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						isPause = false;
						stopPlaying();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mPlayRecordIv
										.setBackgroundResource(R.drawable.play_record);
							}
						});

					}
				});
				mPlayRecordIv.setBackgroundResource(R.drawable.pause_white);
			}
		}
	}

	/**
	 * Clearing isPause along with releasing the player keeps the next play request on the
	 * load-from-file branch.
	 */
	private void stopPlaying() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		isPause = false;
	}

	@Override
	public void onUploadCustomerMusicFinish(boolean result, int backCode, SleepWakeUpMusic info) {
		 // On failure only the dialog is dismissed, leaving the user on the naming form to try
		 // again.
		 dismissProgressDialog();
		 if(result){
			 // Returns the launching intent itself, with the uploaded item added under
			 // "mSleepWakeUpMusic".
			 Intent intent = getIntent();
			 intent.putExtra("mSleepWakeUpMusic", info);
			 setResult(RESULT_OK,intent);
			 finish();
		 }
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releasing the player here stops playback when the screen is no longer visible.
		stopPlaying();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer ends its background thread and the amplitude polling.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
	
	
}
