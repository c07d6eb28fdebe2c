/*
 * Adds press-and-hold voice recording on top of SLBaseActivity. The subclass supplies a
 * SoundMeter, the record button and callbacks for start, state display and upload.
 * dispatchTouchEvent screens touches first and drops presses shorter than one second. onTouchEvent
 * then starts recording when a press begins inside the button. Releasing inside the button sends
 * the clip; releasing outside or a cancelled gesture discards it. The flag field switches between
 * TOUCH_UP and TOUCH_DOWN to keep the recording state. onLoadData must run before any touch
 * handling, since it creates mSensor and mRecordBtn.
 */
package com.galnetia.pulseflex.ui.activity;

import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.ui.customview.SoundMeter;
import com.galnetia.pulseflex.utils.SLLog;

import java.io.File;

public abstract class SLBaseRecordActivity extends SLBaseActivity {

	private SoundMeter mSensor;
	private static final String TAG = SLBaseRecordActivity.class.getSimpleName();
	private View mRecordBtn;

	/**
	 * Recorded on each accepted ACTION_DOWN and compared on ACTION_UP to measure how long the
	 * press lasted.
	 */
	private long dispatchTouchDownTime;
	private long startVoiceT, endVoiceT;

	private int recordTime;
	private String voiceName;
	private int TOUCH_DOWN = 2;
	private int TOUCH_UP = 1;
	private int flag = TOUCH_UP;
	private Handler dismissRecordHander = new Handler();
	
	private int max = 30;  //最大录制时间
	/**
	 * Becomes false when a recording starts and true after stop.
	 */
	private boolean isCanPlaying = false; //录制停止后 才允许可以播放

	public boolean isCanPlaying() {
		return isCanPlaying;
	}
	public static enum RecordType {
		SHORT, ERROR, SUCCESS, START,CANCEL
	};

	@Override
	protected void onInit() {

	}

	@Override
	protected void onLoadData() {
		SoundMeter.isHasPermission(this);
		mSensor = initSensor();
		mRecordBtn = initRecordBtn();
	}
	public void setRecordMaxProgress(int max){
		this.max = max;
	}
	
	@Override
	protected void onRefreshView() {
	}

	@Override
	protected void onTitleBarBtnClick(View view, SLTitleBarConfig.TitleBtnClickState clickState) {

	}

	@Override
	protected SLTitleBarConfig getTitleBarConfig() {
		return null;
	}

	@Override
	protected View onCreateSubActivityView(LayoutInflater inflater) {
		return null;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		SLLog.i(TAG, "MotionEvent   " + event.getAction());
		boolean ret = false;

		int[] location = new int[2];
		// Without a record button the event is not handled and super.onTouchEvent is not called,
		// so false is returned.
		if (mRecordBtn == null) {

		} else {
			mRecordBtn.getLocationInWindow(location);
			Rect localRect = new Rect();
			mRecordBtn.getGlobalVisibleRect(localRect);
			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == TOUCH_UP) {
				if (!Environment.getExternalStorageDirectory().exists()) {
					Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
					return ret;
				} else {
					SLLog.e(TAG, "onTouchEvent event.getAction() == MotionEvent.ACTION_DOWN && flag == TOUCH_UP");
					// The hit test uses strict inequalities, so a touch exactly on the button's
					// edge counts as outside.
					if ((event.getY() > localRect.top) && (event.getY() < localRect.bottom) && (event.getX() > localRect.left) && (event.getX() < localRect.right)) {
						// The subclass can veto the start; returning false leaves flag at TOUCH_UP
						// and no recording begins.
						boolean isOk = startRecord();
						if(!isOk){
							return ret ;
						}	
						mRecordBtn.setBackgroundResource(R.drawable.voice_button_bigger_press);

						startVoiceT = System.currentTimeMillis();
						// The name comes from the start time in milliseconds, for example
						// 1700000000123 gives "1700000000123temp".
						voiceName = startVoiceT + "temp";
						showRecordState(RecordType.START);
						flag = TOUCH_DOWN;
						// Any previous recording is stopped before the new one starts.
						stop();
						// If the sensor fails to start, the ERROR and CANCEL states are shown and
						// the clip is dismissed without sending, so the file is deleted.
						if (!start(voiceName)) {
							showRecordState(RecordType.ERROR);
							showRecordState(RecordType.CANCEL);
							dismissRecordDialog(false, voiceName, recordTime, RecordType.ERROR);
						}
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && flag == TOUCH_DOWN) {
				SLLog.e(TAG, "onTouchEvent event.getAction() == event.getAction() == MotionEvent.ACTION_UP && flag == TOUCH_DOWN");
				if ((event.getY() > localRect.top) && (event.getY() < localRect.bottom) && (event.getX() > localRect.left) && (event.getX() < localRect.right)) {
					mRecordBtn.setBackgroundResource(R.drawable.voice_button_bigger_normal);
					endVoiceT = System.currentTimeMillis();
					// Integer division truncates to whole seconds, for example 2999 ms gives 2.
					recordTime = (int) ((endVoiceT - startVoiceT) / 1000);
					showRecordState(RecordType.SUCCESS);
					dismissRecordDialog(true, voiceName, recordTime, RecordType.SUCCESS);
				} else {
					showRecordState(RecordType.CANCEL);
					dismissRecordDialog(false, voiceName, recordTime, RecordType.CANCEL);
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if ((event.getY() > localRect.top) && (event.getY() < localRect.bottom) && (event.getX() > localRect.left) && (event.getX() < localRect.right)) {
					mRecordBtn.setBackgroundResource(R.drawable.voice_button_bigger_press);
				} else {
					mRecordBtn.setBackgroundResource(R.drawable.voice_button_bigger_normal);
				}
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL && flag == TOUCH_DOWN) {
				showRecordState(RecordType.CANCEL);
				dismissRecordDialog(false, voiceName, recordTime, RecordType.CANCEL);
			}
			ret = super.onTouchEvent(event);

		}
		return ret;
	}
	
	public  void recordTimeShort() {
		showRecordState(RecordType.SHORT);
		dismissRecordDialog(false, voiceName, recordTime, RecordType.SHORT);
	}	
	
	public void  dismissRecordDialog(final boolean send, final String voiceName, final int recordTime, final RecordType type) {
		SLLog.w(TAG, "RecordType = " + type.name() + "send = " + send);
		// flag is reset at once so a new press can start, while stopping and cleanup run 500 ms
		// later.
		flag = TOUCH_UP;
		mRecordBtn.setBackgroundResource(R.drawable.voice_button_bigger_normal);
		// The path and the start time are captured now so the delayed task works on this clip even
		// if a new recording starts within 500 ms.
		final String tempVoiceName = mSensor.getReqPath(voiceName);
		final long startT = startVoiceT;
		dismissRecordHander.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// A new press that started during the delay changes startVoiceT, so stop is
				// skipped and the new recording keeps running.
				if (startT == startVoiceT) {
					stop();
				}
				if (send) {
					File file = new File(tempVoiceName);
					uploadMessageInfo(file, recordTime);
				} else {
					File file = new File(tempVoiceName);
					if (file.exists()) {
						SLLog.w(TAG, "delete File Name = " + tempVoiceName);
						file.delete();
					}
				}
			}
		}, 500);
	}
	private void stop() {
		isCanPlaying = true;
		mSensor.stop();

	}

	  private boolean start(String name) {
		  isCanPlaying = false;
		  SLLog.w(TAG, "voiceName = " + name);
		  return mSensor.start(name);

	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			SLLog.w(TAG, "dispatchTouchEvent ACTION_DOWN");
			if (flag == TOUCH_UP) {
				dispatchTouchDownTime = System.currentTimeMillis();
			} else {
				// A new ACTION_DOWN while recording is not dispatched at all.
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
			SLLog.w(TAG, "dispatchTouchEvent ACTION_UP");
			if (flag == TOUCH_DOWN) {
				long dispatchTouchUpTime = System.currentTimeMillis();
				long touchTime = dispatchTouchUpTime - dispatchTouchDownTime;
				// For example, a press at 0 ms released at 800 ms is reported as SHORT and
				// discarded. The UP event is then not dispatched, so onTouchEvent never treats it
				// as a send.
				if (touchTime < 1000) {
					SLLog.w(TAG, "dispatchTouchEvent < 1000");
					showRecordState(RecordType.SHORT);
					dismissRecordDialog(false, voiceName, recordTime, RecordType.SHORT);
					return false;
				}
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	
	public abstract SoundMeter initSensor();
	public abstract View initRecordBtn();
	public abstract boolean startRecord();
	public abstract boolean showRecordState(RecordType type);
	public abstract void uploadMessageInfo(File file, int time);
}
