/*
 * Shows a scene's atmosphere screen with two panels, brightness and sound, that the user switches
 * between. It also has a notice button that counts free devices and handles the hardware volume
 * keys. onInit finds the scene from the "SCENE" intent extra, then its device and local smart
 * device, and starts background property queries. Listeners on the device manager and the scene
 * keep the notice button current, close the screen when the scene is deleted and refresh the view;
 * onDestroy unregisters them. Volume key presses step mDeviceVolume, and a delayed handler message
 * turns a burst of presses into one handleVolumeSeek call.
 */
package com.galnetia.pulseflex.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galnetia.common.utils.UIUtils;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.command.SLSmartDeviceQueryCommand;
import com.galnetia.pulseflex.command.SLSmartDeviceVolumeCommand;
import com.galnetia.pulseflex.command.SLZoneQueryCommand;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.models.SLDevice;
import com.galnetia.pulseflex.models.SLScene;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.models.SLZone;
import com.galnetia.pulseflex.ui.fragment.SLBrightnessFragment;
import com.galnetia.pulseflex.ui.fragment.SLSoundFragment;
import com.galnetia.pulseflex.utils.SLLog;

/**
 * 灯饰作用activity 
 */
public class SLLightsServerActivity extends SLBaseActivity implements SLScene.OnSceneInfoUpdateListener, View.OnClickListener{
	
	/**
	 * Key codes for handleVolumeChange: KEY_VOLUME sets an absolute value, while the other two
	 * step the current one.
	 */
	public static final int KEY_VOLUME = 0;
	public static final int KEY_VOLUME_DOWN = 1;
	public static final int KEY_VOLUME_UP = 2;
	protected static final String TAG = SLLightsServerActivity.class.getSimpleName();

	/**
	 * Delay before the pending volume message fires; every new change restarts it, so presses
	 * closer together than 150 ms send only the final value.
	 */
	private static final int DURATION = 150;// ms
	private Button mBtnBrightness;
	private Button mBtnSound;
	private View mBtnBrightnessBottomLine;
	private View mBtnSoundBottomLine;
	private SLBrightnessFragment mBrightnessFragment;
	private SLSoundFragment mSoundFragment;
	private View mLLAddNewFlex;
	private Button mBtnNotice;
	/**
	 * Scene id read from the "SCENE" extra (getLongExtra yields -1 when it is missing); it is
	 * passed on to both fragments and to every activity started here.
	 */
	private long mSceneId;
	private SLScene mScene;
	/**
	 * When the device's local device is a zone, this holds the zone's master device instead of the
	 * zone itself.
	 */
	private SLSmartDevice mSmartDevice;
	private SLDevice mDevice;
	
	/**
	 * Runs when the device manager's free-device list changes; the count and text are computed
	 * here, and only the button update is posted to the UI thread.
	 */
	private SLDeviceManager.OnFreeDeviceListener mOnFreeDeviceListener = new SLDeviceManager.OnFreeDeviceListener() {
		
		@Override
		public void onFreeDeviceListener() {
			if(mBtnNotice!=null){
				final int count = SLDeviceManager.getInstance().getFreeDevices().size();
				final String text = getResources().getQuantityString(R.plurals.notice_btn_freedevice, count, count);
				runOnUiThread(new Runnable() {//在主线程中处理
					@Override
					public void run() {
						mBtnNotice.setText(text);
						if(count == 0){
							mBtnNotice.setVisibility(View.GONE);
						}else{					
							mBtnNotice.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}
	};

    /**
     * 场景删除时，SLLightsServerActivity要finish
     */
	private SLDeviceManager.OnScenesChangeListener onScenesChangeListener = new SLDeviceManager.OnScenesChangeListener() {
		@Override
		public void onScenesChange(SLScene scene, int whatUpdate) {
			// An update code of 0 is treated as a deletion; only a deletion of this activity's own
			// scene id finishes the screen.
			if(whatUpdate == 0 && scene.getId() == mSceneId){
				SLLog.e(TAG, "同步删除场景，SLLightsServerActivity.finish!!!");
				finish();
			}
		}
	};

	/**
	 * Volume sent to the device, kept in 0..100 by the key steps; it is reloaded from the device
	 * in onInit and onRefreshView, and 10 is used until then.
	 */
	private int mDeviceVolume = 10;

	private SLSmartDeviceVolumeCommand.OnSetVolumeCommandListener mOnSetVolumeCommandListener = new SLSmartDeviceVolumeCommand.OnSetVolumeCommandListener() {

		@Override
		public void onSetVolumeFinish(final SLSmartDevice device, boolean success, final int volume) {
			// A failed set changes nothing here: the device's stored volume and the seek bar keep
			// their old values.
			if ( success ) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						device.setVolume(volume);
						if ((mSoundFragment != null) && (mSmartDevice != null)) {
							mSoundFragment.updateVolumSeekBar(volume);
						}
					}
				} );
			}
		}
	};

	@Override
	protected void onInit() {
		mSceneId = getIntent().getLongExtra("SCENE", -1);
		mScene = SLDeviceManager.getInstance().getScene(mSceneId);
		if (mScene != null) {
			mScene.setSceneInfoUpdateListener(this);
			mDevice = mScene.getDevice();
		}
		if (mDevice != null) {
			mDeviceVolume = mDevice.getVolume();
			mSmartDevice = mDevice.getLocalDevice();
			if (mSmartDevice != null) {
				// The device is passed before zone narrowing below, so refreshPropValue can still
				// tell a zone from a single device.
				refreshPropValue(mSmartDevice);
				if (mSmartDevice instanceof SLZone) {
					mSmartDevice = ((SLZone) mSmartDevice).getMasterSmartDevice();
				}
			}
		}

	}

	/**
	 * Runs on its own thread and sends at most two queries, 3 s apart: i++ < 2 passes for i = 0
	 * and i = 1 and stops at 2. Zones query their master device with argument 1, and single
	 * devices query themselves with 0.
	 */
	private void refreshPropValue(final SLSmartDevice device) {
		new Thread() {

			@Override
			public void run() {
				int i = 0;
				while (i++ < 2) {
					// Checked on every pass because onRefreshView can replace mDevice while this
					// thread sleeps; if the device or its local device is gone, no further query
					// is sent.
					if (mDevice == null) {
						break;
					}
					if (mDevice.getLocalDevice() == null) {
						break;
					}
					if (device instanceof SLZone) {
						SLLog.i(TAG, "Query the zone's prop value.");
						SLZone zone = (SLZone) device;
						SLZoneQueryCommand mQueryCommand = new SLZoneQueryCommand();
						mQueryCommand.setInfo(zone.getMasterSmartDevice(), 1);
						mQueryCommand.sendCommand();
					} else {
						SLLog.i(TAG, "Query single device's prop value.");
						SLSmartDeviceQueryCommand mQueryCommand = new SLSmartDeviceQueryCommand();
						mQueryCommand.setInfo(device, 0);
						mQueryCommand.sendCommand();
					}
					try {
						sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
        SLLog.e("hxx0421", "onSaveInstanceState!!!");
    }

	@Override
	protected void onLoadData() {

	}

	@Override
	protected void onRefreshView() {
		// Re-reads the device, since the scene may gain one after onInit, and applies the same
		// zone-to-master narrowing; unlike onInit it starts no query.
		if(mScene!=null){
			mDevice=mScene.getDevice();
		}
		if(mDevice!=null){
			if (mDevice != null) {
				mDeviceVolume = mDevice.getVolume();
				mSmartDevice = mDevice.getLocalDevice();
				if (mSmartDevice != null) {
					if (mSmartDevice instanceof SLZone) {
						mSmartDevice = ((SLZone) mSmartDevice).getMasterSmartDevice();
					}
				}
			}
		}
		if(mScene!=null && !mScene.isEmptyScene() && mDevice==null){
		}
		if(mScene!=null && mScene.isEmptyScene()){
		}
		// Both fragments are created in onCreateSubActivityView, so they are null only if a
		// refresh comes before the view exists.
		if(mBrightnessFragment!=null){
			mBrightnessFragment.refreshViewSafe();
		}
		if(mSoundFragment!=null){
			mSoundFragment.refreshViewSafe();
		}
	}
	@Override
	protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState btnId) {
		if(btnId==SLTitleBarConfig.TitleBtnClickState.LEFT_BTN_CLICKED){
			finish();
		}else if(btnId==SLTitleBarConfig.TitleBtnClickState.RIGHT_TXT_CLICKED){
			// Editing is refused only for a non-empty scene whose device or local device is
			// missing; a missing or empty scene still opens the operating screen.
			if(mScene!=null&&!mScene.isEmptyScene()&&(mDevice==null||mDevice.getLocalDevice()==null)){
				showToastSafe(R.string.toast_no_found_local_device, 0);
			}else{
				Intent intent = new Intent(SLLightsServerActivity.this,SLLightsOperatingActivity.class);
				intent.putExtra("SCENE", mSceneId);
				startActivity(intent);
			}
		}
	}

	@Override
	protected SLTitleBarConfig getTitleBarConfig() {
		// The right-hand title text is the edit entry point handled in onTitleBarBtnClick.
		return new SLTitleBarConfig()
				.setShowTitleBar(true)
				.setShowLeftBtnInTitleBar(true)
				.setLeftBtnInTitleBarBkgResId(R.drawable.back)
				.setShowTextInTitleBar(true)
				.setTxtOnTitleBar(getString(R.string.title_atmosphere))
				.setShowRightTxtInTitleBar(true)
				.setTxtOnTitleBarRight(getString(R.string.title_edit));


	}

	@Override
	protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
        SLLog.e("hxx0421", "onCreateSubActivityView!!!");
		// The deletion listener is registered here and unregistered in onDestroy.
		SLDeviceManager.getInstance().setOnScenesChangeListener(onScenesChangeListener);
		View view = View.inflate(SLLightsServerActivity.this, R.layout.activity_lights_server, null);
		
		if(mScene!=null){
			view.findViewById(R.id.rl_root).setBackground(mScene.getSceneBgDrawable());
		}
		mBtnBrightness = (Button) view.findViewById(R.id.btn_brightness);
		mBtnSound = (Button) view.findViewById(R.id.btn_sound);
		mBtnBrightnessBottomLine = view.findViewById(R.id.bottom_line_brightness);
		mBtnSoundBottomLine = view.findViewById(R.id.bottom_line_sound);
		mLLAddNewFlex = view.findViewById(R.id.ll_bottom);
		mBtnNotice = (Button) view.findViewById(R.id.btn_notice);
		// The brightness panel starts visible, so its button is disabled; switchFragment relies on
		// this, treating an enabled sound button as "brightness showing".
		mBtnBrightness.setEnabled(false);
		mBtnSound.setEnabled(true);
		mBtnBrightness.setOnClickListener(this);
		mBtnSound.setOnClickListener(this);
		mLLAddNewFlex.setOnClickListener(this);
		mBtnNotice.setOnClickListener(this);
		mBrightnessFragment = SLBrightnessFragment.newInstance(mSceneId);
		mSoundFragment = SLSoundFragment.newInstance(mSceneId);
		FragmentManager fm = getSupportFragmentManager();
		// Both fragments share one container and are added once, then only shown or hidden, so
		// each keeps its state across switches.
		fm.beginTransaction().add(R.id.ll_atmosphere_content, mBrightnessFragment).add(R.id.ll_atmosphere_content, mSoundFragment)
				.commit();
		fm.beginTransaction().show(mBrightnessFragment).hide(mSoundFragment).commit();
		
		// Sets the notice button's initial state with the same rule as the free-device listener:
		// it is hidden when the count is 0.
		final int count = SLDeviceManager.getInstance().getFreeDevices().size();
		final String text = getResources().getQuantityString(R.plurals.notice_btn_freedevice, count, count);
		mBtnNotice.setText(text);
		if(count == 0){
			mBtnNotice.setVisibility(View.GONE);
		}else{					
			mBtnNotice.setVisibility(View.VISIBLE);
		}
		// Added only after the initial text is set, so later changes come through the listener.
		SLDeviceManager.getInstance().addOnFreeDeviceListener(mOnFreeDeviceListener);
		return view;
	}

	/**
	 * 在亮度与声音页面之间切换
	 */
	private void switchFragment() {
		// The selected tab gets a 3 dp underline, red text and a disabled button; the other gets 1
		// dp, grey text and stays clickable. A disabled button sends no clicks, so each click on
		// the other tab flips the panels exactly once.
		if (mBtnSound.isEnabled()) {
			getSupportFragmentManager().beginTransaction().show(mSoundFragment).hide(mBrightnessFragment).commit();
			ViewGroup.LayoutParams paramsBrightness = mBtnBrightnessBottomLine.getLayoutParams();
			paramsBrightness.height = UIUtils.dip2px(1);
			mBtnBrightnessBottomLine.setLayoutParams(paramsBrightness);
			ViewGroup.LayoutParams paramsSound = mBtnSoundBottomLine.getLayoutParams();
			paramsSound.height = UIUtils.dip2px(3);
			mBtnSoundBottomLine.setLayoutParams(paramsSound);
			mBtnSound.setTextColor(Color.rgb(0xea, 0x28, 0x39));
			mBtnBrightness.setTextColor(Color.rgb(0x33, 0x33, 0x33));
			mBtnSound.setEnabled(false);
			mBtnBrightness.setEnabled(true);
		} else {
			getSupportFragmentManager().beginTransaction().show(mBrightnessFragment).hide(mSoundFragment).commit();
			ViewGroup.LayoutParams paramsBrightness = mBtnBrightnessBottomLine.getLayoutParams();
			paramsBrightness.height = UIUtils.dip2px(3);
			mBtnBrightnessBottomLine.setLayoutParams(paramsBrightness);
			ViewGroup.LayoutParams paramsSound = mBtnSoundBottomLine.getLayoutParams();
			paramsSound.height = UIUtils.dip2px(1);
			mBtnSoundBottomLine.setLayoutParams(paramsSound);
			mBtnSound.setTextColor(Color.rgb(0x33, 0x33, 0x33));
			mBtnBrightness.setTextColor(Color.rgb(0xea, 0x28, 0x39));
			mBtnSound.setEnabled(true);
			mBtnBrightness.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.btn_brightness:
				switchFragment();
				break;
			case R.id.btn_sound:
				switchFragment();
				break;
			case R.id.ll_bottom:
				// Reads the scene's device live, whereas the notice case below uses the cached
				// mDevice; both allow a missing or empty scene.
				if(mScene==null||mScene.isEmptyScene()||(mScene.getDevice()!=null&&mScene.getDevice().getLocalDevice()!=null)){
					intent = new Intent(SLLightsServerActivity.this,SLConfigureDeviceChoseUnconfigedDeviceActivity2.class);
					intent.putExtra("SCENEID", mSceneId);//提供场景id给SLConfigureDeviceChoseUnconfigedDeviceActivity2
					intent.putExtra("high_than_android6", true);
					startActivity(intent);
				}else{
					showToastSafe(R.string.toast_no_found_local_device, 0);
				}
				break;
			case R.id.btn_notice:
				if(mScene==null||mScene.isEmptyScene()||(mDevice!=null&&mDevice.getLocalDevice()!=null)){
					intent = new Intent(SLLightsServerActivity.this,SLLightsOperatingActivity.class);
					intent.putExtra("SCENE", mSceneId);
					startActivity(intent);
				}else{
					showToastSafe(R.string.toast_no_found_local_device, 0);
				}
				
				break;
		}

	}

	@Override
	public void onSceneInfoUpdate() {
		refreshViewSafe();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume key-downs are consumed so they drive the device instead of the system volume; all
		// other events go to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					handleVolumeChange(KEY_VOLUME_DOWN, -1);
					return true;
				case KeyEvent.KEYCODE_VOLUME_UP:
					handleVolumeChange(KEY_VOLUME_UP, -1);
					return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Stepping is by 6 and clamped, e.g. 10 → 4 → 0 on two downs, and 97 → 100 on one up;
	 * KEY_VOLUME stores the given value unclamped, and the -1 passed by the key paths is ignored.
	 */
	public void handleVolumeChange(int keyEvent, int volume) {
		switch (keyEvent) {
			case KEY_VOLUME_DOWN:
				mDeviceVolume -= 6;
				mDeviceVolume = (mDeviceVolume > 0) ? mDeviceVolume : 0;
				break;
			case KEY_VOLUME_UP:
				mDeviceVolume += 6;
				mDeviceVolume = (mDeviceVolume < 100) ? mDeviceVolume : 100;
				break;
			case KEY_VOLUME:
				mDeviceVolume = volume;
				break;
		}
		// Dropping the queued message before posting a new one debounces the changes: only the
		// last value within DURATION is sent.
		getHandler().removeMessages(SET_VOLUM_MSG);
		getHandler().sendEmptyMessageDelayed(SET_VOLUM_MSG,
				DURATION);
	}

	private static final int SET_VOLUM_MSG = 200;

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
			case SET_VOLUM_MSG:
				// Sends whatever mDeviceVolume holds when the message fires; with no device the
				// change is dropped, and the result arrives in mOnSetVolumeCommandListener.
				if (mDevice != null) {
					mDevice.handleVolumeSeek(mDeviceVolume, mOnSetVolumeCommandListener);
				}
				break;

		}
	}

	@Override
	protected void onDestroy() {
        SLLog.e("hxx0421", "onDestroy!!!");
		super.onDestroy();
		// Unregisters every listener added in onInit and onCreateSubActivityView, so the manager
		// and scene stop calling back into this finished activity.
		if(mScene!=null){
			mScene.removeSceneInfoUpdateListener(this);
		}
		SLDeviceManager.getInstance().removeOnFreeDeviceListener(mOnFreeDeviceListener);
		SLDeviceManager.getInstance().removeOnScenesChangeListener(onScenesChangeListener);
	}

}
