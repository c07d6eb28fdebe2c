/*
 * Records microphone audio to a file through one shared MediaRecorder and gives level readings
 * from it. getInstance returns the single instance; setReqPath must be called before start(name),
 * which stops any earlier recording and writes to path/name plus the current type. While
 * recording, updateMicStatus polls and sums decibels, getAmplitudeEMA smooths a scaled amplitude,
 * and stop releases the recorder. isHasPermission separately probes the microphone by briefly
 * starting an AudioRecord.
 */
package com.galnetia.pulseflex.ui.customview;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;

import com.galnetia.pulseflex.utils.SLLog;

public class SoundMeter {
	//====================reference====================
	private static SoundMeter mSoundMeter ;

	static public String AAC = ".aac";
	static public String PCM = ".pcm";
	static public String DAT = ".dat";
	public static int audioSource = 1;// 音频源：声音来源于麦克风
	public static int sampleRateInHz = 44100;// 采样频率
	public String type = DAT;
	public static int channelConfig = 12;// 设置声道数: 双声道
	public static int audioFormat = 2;// 设置采样数据格式：PCM 16位每个样本
	public static int bufferSizeInBytes = 0;// 设置音频的缓冲区大小
	//====================fields====================
	private MediaRecorder mRecorder = null;
	private double mEMA = 0.0;
	private static final double EMA_FILTER = 0.6;
	private String TAG = getClass().getSimpleName();
	private double sampledDb = 0;
	private boolean isRecording;
	private int BASE = 1;
	private int SPACE = 100;// 间隔取样时间
	/**
	 * Created with the instance, so it posts to the looper of the thread that first calls
	 * getInstance.
	 */
	private Handler mHandler = new Handler();
	private String path;

	private SoundMeter() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public synchronized static SoundMeter getInstance() {
		if (mSoundMeter == null) {
			mSoundMeter = new SoundMeter();
		}
		return mSoundMeter;
	}


	public synchronized boolean start(String name) {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return false;
		}

		if (mRecorder != null) {
			stop();
		}

		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			try {
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

				// The output name is path + "/" + name + type: path "/sdcard/rec", name "a" and
				// type ".dat" give "/sdcard/rec/a.dat".
				mRecorder.setOutputFile(getReqPath(name));

				mRecorder.prepare();
				mRecorder.start();
				System.out.println("start outputFile = " + getReqPath(name));
				mEMA = 0.0;
			} catch (IllegalStateException e) {
				// Any failure in setup or start releases the recorder and returns false, leaving
				// mRecorder null so a later start builds a new one.
				mRecorder.release();
				mRecorder = null;
				System.out.print(e.getMessage());
				return false;
			} catch (Exception e) {
				mRecorder.release();
				mRecorder = null;
				System.out.print(e.getMessage());
				return false;
			}
		}
		return true;
	}

	/** 获取当前值，并间隔指定时间重复获取 */
	public void updateMicStatus() {
		// Needs a started recorder. With BASE 1, an amplitude of 1000 gives 60 dB, and a ratio of
		// 1 or less counts as 0 dB. Every call with a recorder adds to sampledDb and schedules itself
		// again SPACE (100) ms later.
		if (mRecorder == null) {
			return;
		}
		double ratio = (double)mRecorder.getMaxAmplitude() /BASE;
		double db = 0;// 分贝
		if (ratio > 1)
			db = 20 * Math.log10(ratio);
		SLLog.d(TAG,"分贝值：" + db);
		sampledDb+=db;

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateMicStatus();
			}
		}, SPACE);
	}
	/**
	 * Running total of every dB value added by updateMicStatus; the class only adds to it.
	 */
	public double getSampledDb() {
		return sampledDb;
	}

	public String getFilenName(String path) {
		// Takes the text between the last "/" and the last ".": "/a/b/song.mp3" gives "song". A
		// path with no "." after its last "/" makes substring throw.
		return path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
	}

	public String getPath(String path) {

		return path + getFilenName(path) + type;
	}
	public String getReqPath(String name) {
		return path+"/" + name + type;
	}
	public void setReqPath(String path) {
		this.path = path;
	}
	public String getReqPath() {
		return path;
	}
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.setOnErrorListener(null);
				mRecorder.setOnInfoListener(null);
				mRecorder.stop();
				mRecorder.reset();
				mRecorder.release();

				mRecorder = null;
			}
			catch (Exception e){
				// stop throws when called in a bad state or too soon after start; the recorder is
				// still released and cleared so start can begin again.
				System.out.println(e.toString());
				mRecorder.release();

				mRecorder = null;
			}

		}
	}

	public void start() {
		if (mRecorder != null) {
			mRecorder.start();
		}
	}

	public double getAmplitude() {
		// getMaxAmplitude gives the peak since its previous call (0 to 32767) and shares those
		// readings with updateMicStatus; dividing by 2700 maps 2700 to 1.0.
		if (mRecorder != null)
			return (mRecorder.getMaxAmplitude() / 2700.0);
		else
			return 0;
	}

	public double getAmplitudeEMA() {
		double amp = getAmplitude();
		// Weights the new reading 0.6 and the old average 0.4: starting from 0, two readings of
		// 1.0 give 0.6 and then 0.84.
		mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
		return mEMA;
	}

	// 尝试开始录音，以此判断是否可以使用麦克风
	public static boolean isHasPermission(Context context) {

		bufferSizeInBytes = 0;
		bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
		AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz
				, channelConfig, audioFormat, bufferSizeInBytes);
		try {
			audioRecord.startRecording();
		}catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// A failed start leaves the state not recording, so false is returned; the AudioRecord is
		// released on both paths.
		if (audioRecord.getRecordingState() !=  AudioRecord.RECORDSTATE_RECORDING) {
			audioRecord.release();
			return false;
		}

		 else {
			audioRecord.stop();
			audioRecord.release();
			return true;
		}
	}
}
