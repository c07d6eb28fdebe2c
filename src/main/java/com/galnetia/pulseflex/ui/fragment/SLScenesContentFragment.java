/*
 * Shows the saved scenes as pages in a swipeable pager and keeps the current scene and its device
 * in step with the selected page and with the main activity's foreground scene. Hardware volume
 * keys adjust a working volume, and a delayed handler message sends only the final value to the
 * current device. The title-bar refresh reloads the cloud device list and UPnP. The fragment also
 * prompts once per empty scene to add lights, and shows a firmware-update prompt when it is the
 * front fragment. While resumed, an Rx subscription to device-removed local broadcasts closes that
 * prompt once no local devices remain.
 */
package com.galnetia.pulseflex.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.galnetia.common.manager.NetManager;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.adapter.SLScenesAdapter;
import com.galnetia.pulseflex.command.SLSmartDeviceVolumeCommand;
import com.galnetia.pulseflex.controller.SLFirmwareVersionController;
import com.galnetia.pulseflex.controller.SLSmartDeviceController;
import com.galnetia.pulseflex.info.SLSceneInfo;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.manager.SLUpnpManager;
import com.galnetia.pulseflex.models.SLCloudDevice;
import com.galnetia.pulseflex.models.SLDevice;
import com.galnetia.pulseflex.models.SLScene;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.task.SLGetCloudDeviceListTask;
import com.galnetia.pulseflex.ui.activity.SLConfigureDeviceChoseUnconfigedDeviceActivity2;
import com.galnetia.pulseflex.ui.activity.SLFirmwareUpdateActivity;
import com.galnetia.pulseflex.ui.activity.SLLightsOperatingActivity;
import com.galnetia.pulseflex.ui.activity.SLMainActivity;
import com.galnetia.pulseflex.ui.activity.SLTitleBarConfig;
import com.galnetia.pulseflex.utils.FixedSpeedScroller;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLSpUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.AsyncEmitter;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class SLScenesContentFragment extends SLBaseFragment implements
		ViewPager.OnPageChangeListener, SLDeviceManager.OnScenesChangeListener, SLMainActivity.OnDispatchKeyEventListener,
		SLScene.OnSceneInfoUpdateListener, SLGetCloudDeviceListTask.GetCloudDeviceListListener
{
	
	/**
	 * Pager whose pages come from mScenesAdapter; the page listener is this fragment.
	 */
	private ViewPager mViewPager;
	private SLScenesAdapter mScenesAdapter;
	/**
	 * Index of the selected page, used directly as an index into mScenes by onPageSelected and by
	 * the title refresh in onScenesChange.
	 */
	private int mCurrentPosition;
	/**
	 * The empty-scene prompt. showUpdateAlertDialog checks it so the firmware prompt is never
	 * stacked on top of it.
	 */
	private AlertDialog mAlertDialog;
	/**
	 * Scene of the selected page; its device is what volume keys act on, and this fragment
	 * registers as its info-update listener.
	 */
	private SLScene mCurrentScene;
	private SLDevice mCurrentDevice;
	/**
	 * Refresh-button spin animation, loaded lazily on the first refresh and reused afterwards.
	 */
	private Animation mAnimation;
	private AlertDialog mUpdateAlertDialog;
	private static final int REQUESTCODE = 10000;

	/**
	 * Working copy of the device manager's scenes, filled once when the view is created and handed
	 * to the adapter.
	 */
	private ArrayList<SLScene> mScenes = new ArrayList<SLScene>();

	private String TAG = getClass().getSimpleName();
	/**
	 * Message code used only for the debounced volume send.
	 */
	private static final int SET_VOLUM_MSG = 0xC8;
	/**
	 * Debounce delay in milliseconds for volume key presses.
	 */
	private static final int DURATION = 150;

	/**
	 * Runs the delayed volume send. It reads mDeviceVolume when the message fires, so several
	 * quick key presses collapse into one command carrying the last value.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch ((msg.what))
			{
			case SET_VOLUM_MSG:
				if (null != mCurrentDevice)
				{
					mCurrentDevice.handleVolumeSeek(mDeviceVolume, new SLSmartDeviceVolumeCommand.OnSetVolumeCommandListener()
					{

						@Override
						public void onSetVolumeFinish(SLSmartDevice mSLSmartDevice, boolean mIsSuccess, int sliderVolVale)
						{
							// The device's cached volume is updated only on success, so a failed
							// command leaves the old value for the next key press.
							if (mIsSuccess)
							{
								mSLSmartDevice.setVolume(sliderVolVale);
								SLLog.e(TAG, "onSetVolumeFinish-- " + mSLSmartDevice.getName() + ": " + sliderVolVale);
							}
						}
					});
				}
				break;
			}
		};
	};

	/**
	 * Working volume: reloaded from the current device on each key press, then stepped and clamped
	 * to 0..100 by handleVolumeChange.
	 */
	private int mDeviceVolume = 10;
	/**
	 * Device-removed subscription, alive only between onResume and onPause.
	 */
	private Subscription rxDevicesRemoveSubscriptionAsync;
	/**
	 * Firmware comparison callback. It shows the update prompt only if the host activity reports
	 * this fragment as its front fragment.
	 */
	private SLFirmwareVersionController.OnFirmwareVersionCompareListener mOnFirmwareVersionCompareListener = new SLFirmwareVersionController.OnFirmwareVersionCompareListener() {
		@Override
		public void onFirmwareVersionCompareFinish() {
			if (getActivity() != null && getActivity() instanceof SLMainActivity) {
				SLMainActivity ma = (SLMainActivity) getActivity();
				if (SLFragmentDisplayOption.FRAGMENT_SCENESCONTENT == ma.getCurrentFontFragment()) {
					showUpdateAlertDialog();
				}
			}
		}
	};

	@Override
	protected void onInit()
	{
		
	}

	@Override
	protected void onLoadData()
	{
		
	}

	@Override
	protected void onRefreshView()
	{
		
	}

	/**
	 * The left button toggles the main activity's side menu; the right button starts a device
	 * refresh.
	 */
	@Override
	protected void onTitleBarBtnClick(View view, SLTitleBarConfig.TitleBtnClickState clickState)
	{
		if (clickState == SLTitleBarConfig.TitleBtnClickState.LEFT_BTN_CLICKED)
		{
			if (getActivity() != null)
			{
				if (getActivity() instanceof SLMainActivity)
				{
					SLMainActivity ma = (SLMainActivity) getActivity();
					ma.toggle();
				}
			}
		} else if (clickState == SLTitleBarConfig.TitleBtnClickState.RIGHT_BTN_CLICKED)
		{
			refreshLights();
		}
	}

	@Override
	protected SLTitleBarConfig getSLTitleBarConfig()
	{
		return new SLTitleBarConfig().setShowTitleBar(true).setShowLeftBtnInTitleBar(true).setLeftBtnInTitleBarBkgResId(R.drawable.sidebar).setShowRightBtnInTitleBar(false).setShowLLTextInTitleBar(true);
	}

	/**
	 * Registers for scene add and remove events, copies the scenes and builds the pager. Page 0 is
	 * set up here by hand as the current scene, because ViewPager does not call onPageSelected for
	 * the initial page.
	 */
	@Override
	protected View onCreateSubFragmentView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
	{
		SLDeviceManager.getInstance().setOnScenesChangeListener(this);
		SLLog.e("hxx-mainActivity-destroy", "SLScenesContentFragment onCreateSubFragmentView.");
		View view = View.inflate(getActivity(), R.layout.fragment_scenes_content, null);
		mViewPager = (ViewPager) view.findViewById(R.id.fragmentScenes_viewPager);
		ArrayList<SLScene> scenes = SLDeviceManager.getInstance().getScenes();
		mScenes.addAll(scenes);
		mScenesAdapter = new SLScenesAdapter(getChildFragmentManager(), mScenes);
		mViewPager.setAdapter(mScenesAdapter);
		mViewPager.setOnPageChangeListener(this);
		// Safe with no scenes: setSceneTitle does nothing on an empty list.
		setSceneTitle(0);
		if (mScenes.size() > 0)
		{
			mCurrentScene = mScenes.get(0);
			mCurrentScene.setSceneInfoUpdateListener(SLScenesContentFragment.this);
			((SLMainActivity) getActivity()).setForegroundScene(mCurrentScene);
			mCurrentDevice = mCurrentScene.getDevice();
			// If the scene guide has not been shown yet, the empty-scene prompt waits for the
			// guide's finish callback, so both do not appear at once.
			boolean isSceneGuideLayoutShowed = SLSpUtils.getInstance().getBoolean("isSceneGuideLayoutShowed", false);
			if (isSceneGuideLayoutShowed)
			{
				checkCurrentSceneDeviceCount();
			}else
			{
				// Defer the empty-scene check until the scene guide has been completed
				SLPulseFlexApp.getInstance().setOnSceneGuideStepFinishListener(new SLPulseFlexApp.OnSceneGuideStepFinishListener()
				{
					
					@Override
					public void onSceneGuideStepFinish()
					{
						checkCurrentSceneDeviceCount();
					}
				});
			}
		}
		// Registers for volume key events forwarded by the main activity; they arrive in
		// onDispatchKeyEvent.
		if (getActivity() != null && getActivity() instanceof SLMainActivity)
		{
			((SLMainActivity) getActivity()).setOnDispatchKeyEventListener(SLScenesContentFragment.this);
		}
		return view;
	}
	
	public int getCurrentPagerPos()
	{
		return mCurrentPosition;
	}

	public void setCurrentPagerPos(int currentPagerPos)
	{
		this.mCurrentPosition = currentPagerPos;
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	/**
	 * Each page change repeats the setup done for page 0: it sets the menu touch mode, refreshes
	 * the titles and moves the current scene, listener, foreground scene and device to the new
	 * page. It then runs the one-time empty-scene check for that scene.
	 */
	@Override
	public void onPageSelected(int position)
	{
		mCurrentPosition = position;
		if (getActivity() != null)
		{
			if (getActivity() instanceof SLMainActivity)
			{
				SLMainActivity ma = (SLMainActivity) getActivity();
				ma.setMenuTouchMode(position);
			}
			setSceneTitle(position);
			mCurrentScene = mScenes.get(mCurrentPosition);
			mCurrentScene.setSceneInfoUpdateListener(SLScenesContentFragment.this);
			((SLMainActivity) getActivity()).setForegroundScene(mCurrentScene);
			mCurrentDevice = mCurrentScene.getDevice();
			checkCurrentSceneDeviceCount();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	/**
	 * setCurrentItem reaches onPageSelected only when the index actually changes.
	 */
	public void switchScene(int position)
	{
		mViewPager.setCurrentItem(position);
	}

	/**
	 * Forwards a Wi-Fi change to the page object for the current item, which is cast to
	 * SLSceneItemFragment.
	 */
	public void switchedWifi(String name, String bssid)
	{
		((SLSceneItemFragment) mScenesAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem())).switchedWifi(name, bssid);
	}

	/**
	 * Swaps ViewPager's private scroller by reflection for a FixedSpeedScroller with the given
	 * duration. Any reflection failure is ignored, and the pager keeps its default scroller.
	 */
	@SuppressWarnings("unused")
	private void setViewPagerScrollSpeed(int timeDuration)
	{
		try
		{
			Field mScroll;
			mScroll = ViewPager.class.getDeclaredField("mScroller");
			mScroll.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPager.getContext());
			scroller.setDuration(timeDuration);
			mScroll.set(mViewPager, scroller);
		} catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e)
		{
		}
	}

	/**
	 * Type 0 means the scene was removed; any other type means it was added. When the removed
	 * scene is the foreground one, a neighbour becomes current: the next scene, or the previous
	 * one if it was last. With 3 scenes, removing index 2 selects index 1 and removing index 0
	 * selects index 1. With a single scene the index becomes -1 and nothing is reassigned.
	 */
	@Override
	public void onScenesChange(SLScene scene, int type)
	{
		if (getActivity() != null)
		{
			if (type == 0)
			{
				SLScene foregroundScene = ((SLMainActivity) getActivity()).getForegroundScene();
				if (foregroundScene != null && foregroundScene.getId() == scene.getId())
				{
					int foregroundSceneIndex = mScenes.indexOf(foregroundScene);
					if (foregroundSceneIndex == (mScenes.size() - 1))
					{
						foregroundSceneIndex = foregroundSceneIndex - 1;
					} else
					{
						foregroundSceneIndex = foregroundSceneIndex + 1;
					}
					if (foregroundSceneIndex >= 0)
					{
						mCurrentScene = null;
						mCurrentScene = mScenes.get(foregroundSceneIndex);
						mCurrentDevice = null;
						mCurrentDevice = mCurrentScene.getDevice();
						((SLMainActivity) getActivity()).setForegroundScene(mCurrentScene);
					}
				}
				// The neighbour is looked up before the adapter removes the scene.
				mScenesAdapter.removeScene(scene);
			} else
			{
				mScenesAdapter.addScene(scene);
			}
			setSceneTitle(mCurrentPosition);
		}
	}

	/**
	 * Page indices last shown in the title; only setSceneTitle writes these three fields.
	 */
	private int currentPosition;

	private int prePosition;

	private int nextPosition;
	/**
	 * True between the update prompt's show and dismiss callbacks; the device-removed handler
	 * reads it.
	 */
	private boolean ismUpdateAlertDialogShow;

	/**
	 * Fills the three title texts from the scenes around position, leaving a side empty where
	 * there is no neighbour. With 3 scenes, position 0 gives "", name0, name1, and position 2
	 * gives name1, name2, "". Nothing changes when the list is empty.
	 */
	private void setSceneTitle(int position)
	{
		if(null != mScenes && !mScenes.isEmpty())
		{
			currentPosition = position;
			prePosition = (position - 1);
			nextPosition = (position + 1);
			SLScene currentScene = mScenes.get(position);
			setCurrentText(currentScene.getName());
			if (prePosition < 0)
			{
				setPreText("");
			} else
			{
				SLScene preScene = mScenes.get(prePosition);
				setPreText(preScene.getName());
			}
			if (nextPosition > (mScenes.size() - 1))
			{
				setNextText("");
			} else
			{
				SLScene nextScene = mScenes.get(nextPosition);
				setNextText(nextScene.getName());
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		SLLog.e("onActivityResult", TAG);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Acts only when the current device has a local device. It starts from the device's own volume
	 * so the step applies to its real level. When no device is cached yet but a scene is, it only
	 * fetches the device: this press is dropped and the next one works.
	 */
	@Override
	public void onDispatchKeyEvent(int orderType)
	{
		if (mCurrentDevice != null)
		{
			SLSmartDevice localDevice = mCurrentDevice.getLocalDevice();
			if (localDevice != null)
			{
				mDeviceVolume = mCurrentDevice.getVolume();
				handleVolumeChange(orderType, mDeviceVolume);
			}
		} else if (mCurrentScene != null)
		{
			mCurrentDevice = mCurrentScene.getDevice();
		}
	}

	/**
	 * Order type 1 steps down by 6 and type 2 steps up by 6, clamped to 0..100. For example, 4
	 * goes down to -2 and is clamped to 0, and 97 goes up to 103 and is clamped to 100. Any other
	 * type changes nothing but still schedules a send.
	 */
	public void handleVolumeChange(int orderType, int orginVolume)
	{
		switch (orderType)
		{
		case 1:
			mDeviceVolume -= 6;
			mDeviceVolume = mDeviceVolume > 0 ? mDeviceVolume : 0;
			break;
		case 2:
			mDeviceVolume += 6;
			mDeviceVolume = mDeviceVolume < 100 ? mDeviceVolume : 100;
			break;
		default:
			break;
		}
		// Debounce: only the last volume change within DURATION ms is sent
		mHandler.removeMessages(SET_VOLUM_MSG);
		mHandler.sendEmptyMessageDelayed(SET_VOLUM_MSG, DURATION);
	}

	/**
	 * Re-reads the device after the current scene's info changes, so volume keys target the device
	 * the scene now holds.
	 */
	@Override
	public void onSceneInfoUpdate()
	{
        mCurrentDevice = mCurrentScene.getDevice();
	}

	/**
	 * Spins the right title button for 5 seconds. If the button already carries an animation, the
	 * whole method returns, so repeated taps within that window start no second refresh. If there
	 * is no button, the refresh runs without animation. It then reloads cloud devices and, if the
	 * UPnP service is running, refreshes UPnP.
	 */
	private void refreshLights()
	{
		if (null == mAnimation)
		{
			mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fush);
			mAnimation.setInterpolator(new AccelerateInterpolator());
		}
		final View btnRightInTitleBar = getBtnRightInTitleBar();

		if (null != btnRightInTitleBar)
		{
			if (null != btnRightInTitleBar.getAnimation())
			{
				return;
			}
			btnRightInTitleBar.startAnimation(mAnimation);
			// Clearing the animation after 5000 ms is also what allows the next refresh.
			postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					btnRightInTitleBar.clearAnimation();
				}
			}, 5000L);
		}
		getCloudDeviceList();
		if (SLUpnpManager.getInstance().isUpNpServiceRunning())
		{
			SLUpnpManager.getInstance().refreshUpnp();
		}
	}

	/**
	 * Starts the cloud list task only when a network is available; otherwise it logs and shows a
	 * check-network toast. The result arrives in onGetCloudDeviceFinish.
	 */
	private void getCloudDeviceList()
	{
		if (NetManager.getInstance().isCurrentNetAvailable())
		{
			SLGetCloudDeviceListTask mSLGetCloudDeviceListTask = new SLGetCloudDeviceListTask();
			mSLGetCloudDeviceListTask.setListener(this);
			mSLGetCloudDeviceListTask.executeLongTask();
		} else
		{
			SLLog.e(TAG, "没有可用网络");
			showToastSafe(R.string.toast_check_network, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * On success it stores the new cloud devices, then hands SLDeviceManager a fresh copy of its
	 * current scene info list. On failure it only logs.
	 */
	@Override
	public void onGetCloudDeviceFinish(boolean result, int backCode, ArrayList<SLCloudDevice> backCloudDevices)
	{
		if (result)
		{
			SLDeviceManager.getInstance().setCloudDevices(backCloudDevices);
			ArrayList<SLSceneInfo> scenesInfos = new ArrayList<SLSceneInfo>();
			scenesInfos.addAll(SLDeviceManager.getInstance().getScenesInfo());
			SLDeviceManager.getInstance().setScenesInfo(scenesInfos);
		} else
		{
			SLLog.e(TAG, "getCloudDevices failed!!!!");
		}
	}

	/**
	 * Runs only for an empty current scene, and needs mCurrentScene to be set. Each of the two
	 * prompts is remembered per scene id in preferences, so it appears at most once per scene. For
	 * example, scene 5 with 2 free devices shows the add message with 2 and "bulbs", then stores
	 * SCENE_CHECKED_HAVE_FREEDEVICE#5.
	 */
	private void checkCurrentSceneDeviceCount()
	{
		
		if (mCurrentScene.isEmptyScene())
		{
			
			int freeDeviceCount = SLDeviceManager.getInstance().getFreeDevices().size();
			if (0 == freeDeviceCount)
			{
				boolean isSceneCheckedNoFreeDevices = SLSpUtils.getInstance().getBoolean("SCENE_CHECKED_NO_FREEDEVICE#" + mCurrentScene.getId(), false);
				if (!isSceneCheckedNoFreeDevices)
				{
					String message = getActivity().getString(R.string.info_scene_isempty_add_new_flex);
					showAlertDialog(freeDeviceCount, message);
					SLSpUtils.getInstance().putBoolean("SCENE_CHECKED_NO_FREEDEVICE#" + mCurrentScene.getId(), true);
				}
			} else if (freeDeviceCount >= 1)
			{
				boolean isSceneCheckedHaveFreeDevices = SLSpUtils.getInstance().getBoolean("SCENE_CHECKED_HAVE_FREEDEVICE#" + mCurrentScene.getId(), false);
				if (!isSceneCheckedHaveFreeDevices)
				{
					String bulb = "bulb";
					if (freeDeviceCount > 1)
					{
						bulb = "bulbs";
					}
					String message = getActivity().getString(R.string.info_scene_have_freedevice_add, freeDeviceCount, bulb);
					showAlertDialog(freeDeviceCount, message);
					SLSpUtils.getInstance().putBoolean("SCENE_CHECKED_HAVE_FREEDEVICE#" + mCurrentScene.getId(), true);
				}
			}
		}

	}

	/**
	 * Confirm opens the lights operating screen when free devices exist, and device configuration
	 * otherwise; both carry the current scene id. The dialog is kept in mAlertDialog so the update
	 * prompt can wait for it.
	 */
	private void showAlertDialog(final int freeDeviceCount, String message)
	{
		mAlertDialog = new AlertDialog.Builder(getActivity()).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				if (freeDeviceCount >= 1)
				{

					Intent intent = new Intent(getActivity(), SLLightsOperatingActivity.class);
					intent.putExtra("SCENE", mCurrentScene.getId());
					startActivity(intent);
				} else
				{
					Intent intent = new Intent(getActivity(), SLConfigureDeviceChoseUnconfigedDeviceActivity2.class);
					intent.putExtra("SCENE", mCurrentScene.getId());
					intent.putExtra("SCENEID", mCurrentScene.getId());
					intent.putExtra("high_than_android6", true);
					startActivity(intent);
				}
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		}).setMessage(message).create();
		mAlertDialog.show();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// On each removal event, the update prompt is dismissed if the local device list is null,
		// or if it is empty while the prompt is marked shown.
		rxDevicesRemoveSubscriptionAsync = observeSensorChanged().subscribe(new Action1<String>()
		{

			@Override
			public void call(String uuid)
			{
				ArrayList<SLSmartDevice> tempDevices = SLSmartDeviceController.getInstance().getSmartDevices();
				if (tempDevices == null || tempDevices.size() == 0 && ismUpdateAlertDialogShow) {
					if (mUpdateAlertDialog != null && mUpdateAlertDialog.isShowing()) {
						mUpdateAlertDialog.dismiss();
					}
				}
				
			}
		});
		
		// Listens for firmware comparisons only while resumed; onPause clears the listener.
		SLFirmwareVersionController.getInstance().setListener(mOnFirmwareVersionCompareListener);
		if (getActivity() != null && getActivity() instanceof SLMainActivity)
		{
			SLMainActivity ma = (SLMainActivity) getActivity();
			// Only as the front fragment: a keep-alive cloud device whose uuid equals a local
			// device's MAC is flagged when that device's local version differs from the cloud
			// version for its region. The prompt appears only if some device is flagged and the
			// controller's need-update flag is also set.
			if (SLFragmentDisplayOption.FRAGMENT_SCENESCONTENT == ma.getCurrentFontFragment()) {
				SLLog.d("SLFirmwareVersionController", "onResume isNeedUpdate= " + SLFirmwareVersionController.getInstance().isNeedUpdate());
				ArrayList<SLSmartDevice> tempDevices = SLSmartDeviceController.getInstance().getSmartDevices();
				if (tempDevices == null || tempDevices.size() == 0) {
					return;
				}
				boolean isNeedUpdate = false;
				ArrayList<SLCloudDevice> tempCloudDevices = SLDeviceManager.getInstance().getCloudDevices();
				if (tempCloudDevices == null || tempCloudDevices.size() == 0) {
					return;
				}
				for (SLCloudDevice cloudDevice : tempCloudDevices) {
					if (cloudDevice.getIsKeepAlive() == 1) {
						for (SLSmartDevice localDevice : tempDevices) {
							if (cloudDevice.getUuid().equals(localDevice.getMacAddress())) {
								String localVersion = SLFirmwareVersionController.getInstance().getLocalVersion(localDevice.getMacAddress());
								String regionCode = SLFirmwareVersionController.getInstance().getRegionCode(localDevice.getMacAddress());
								if (localVersion != null && regionCode != null) {
									String cloudVersion = SLFirmwareVersionController.getInstance().getCloudVersion(regionCode);
									if (cloudVersion != null && !TextUtils.equals(localVersion, cloudVersion)) {
										SLLog.d(TAG, "*** need update **** in compareVersionInfo!!!!!!!!!!!!! mac= " + localDevice.getMacAddress());
										isNeedUpdate = true;
									}
								}
							}
						}
					}
				};
				if (isNeedUpdate && SLFirmwareVersionController.getInstance().isNeedUpdate()) {
					showUpdateAlertDialog();
				}
			}
		}
	}
	
	/**
	 * Unsubscribing runs the emitter's cancellation, which unregisters the broadcast receiver.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		if (rxDevicesRemoveSubscriptionAsync != null)
		{
			rxDevicesRemoveSubscriptionAsync.unsubscribe();
			rxDevicesRemoveSubscriptionAsync = null;
		}
		SLFirmwareVersionController.getInstance().setListener(null);
	}

	/**
	 * Drops the listeners registered at view creation, including a pending guide-finish callback,
	 * so neither calls back into a destroyed view.
	 */
	@Override
	public void onDestroyView()
	{
		SLDeviceManager.getInstance().removeOnScenesChangeListener(this);
		SLPulseFlexApp.getInstance().setOnSceneGuideStepFinishListener(null);
		super.onDestroyView();
	}

	/**
	 * As front fragment it takes the firmware listener and shows any pending prompt; otherwise it
	 * releases the listener.
	 */
	public void onSetFrontFragment(boolean isFont) {
		SLLog.d("SLFirmwareVersionController", "onSetFrontFragment isFont= " + isFont);
		if (isFont) {
			SLFirmwareVersionController.getInstance().setListener(mOnFirmwareVersionCompareListener);
			if (SLFirmwareVersionController.getInstance().isNeedUpdate()) {
				showUpdateAlertDialog();
			}
		}else{
			SLFirmwareVersionController.getInstance().setListener(null);
		}
	}

	/**
	 * Does nothing if the prompt is already showing. While the empty-scene dialog is open or the
	 * guide-viewed flag is set, it only marks the update as pending, so a later call can show it.
	 * Either button clears the pending flag, and confirm opens the update screen.
	 */
	private void showUpdateAlertDialog() {
		SLLog.d("SLFirmwareVersionController", "++++++++++++in showUpdateAlertDialog++++++++++++");
		if (getActivity() != null) {
			if (!(mUpdateAlertDialog != null && mUpdateAlertDialog.isShowing())) {
				// Postpone the update prompt while another dialog or the guide is showing
				if(mAlertDialog != null && mAlertDialog.isShowing()) {
					SLFirmwareVersionController.getInstance().setIsNeedUpdate(true);
					return;
				}
				if (SLPulseFlexApp.getInstance().IsShowGuideViewed()) {
					SLFirmwareVersionController.getInstance().setIsNeedUpdate(true);
					return;
				}
				SLLog.d("SLFirmwareVersionController", "in showUpdateAlertDialog");
				mUpdateAlertDialog = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.title_update_dialog)
						.setMessage(getString(R.string.msg_update_dialog))
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								SLFirmwareVersionController.getInstance().setIsNeedUpdate(false);
							}
						})
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								SLFirmwareVersionController.getInstance().setIsNeedUpdate(false);
								jumpSLFirmwareUpdateActivity();
							}
						}).create();
				mUpdateAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						// The identity check stops a dismiss of an older dialog instance from
						// clearing the flag for a newer one.
						if(dialog == mUpdateAlertDialog)
						{
							ismUpdateAlertDialogShow = false;
						}
					}
				});
				// Touches outside the dialog do not dismiss it.
				mUpdateAlertDialog.setCanceledOnTouchOutside(false);
				mUpdateAlertDialog.setOnShowListener(new DialogInterface.OnShowListener()
				{
					
					@Override
					public void onShow(DialogInterface dialog)
					{
						if(mUpdateAlertDialog == dialog)
						{
							ismUpdateAlertDialogShow = true;
						}
					}
				});
				mUpdateAlertDialog.show();
			}
		}
	}
	
	/**
	 * Builds version and region maps keyed by each local device's IP address, skipping null
	 * values. It passes them to the update screen with an update count fixed at 1 and a flag
	 * marking the launch as coming from the dialog.
	 */
	private void jumpSLFirmwareUpdateActivity() {
		Map<String, String> mMapVersion = new HashMap<String, String>();
		Map<String, String> mMapRegion = new HashMap<String, String>();
		ArrayList<SLSmartDevice> smartDevices = SLSmartDeviceController.getInstance().getSmartDevices();
		for (int i = 0; i < smartDevices.size(); i++) {
			SLSmartDevice device = smartDevices.get(i);
			String localVersion = SLFirmwareVersionController.getInstance().getLocalVersion(device.getMacAddress());
			String regionCode = SLFirmwareVersionController.getInstance().getRegionCode(device.getMacAddress());
			if (localVersion != null) {
				mMapVersion.put(device.getIpAddress(), localVersion);
			}
			if (regionCode != null) {
				mMapRegion.put(device.getIpAddress(), regionCode);
			}
		}
		int mWillUpdateCount = 1;
		Intent intent = new Intent(getActivity(), SLFirmwareUpdateActivity.class);
		intent.putExtra("VERSION", (Serializable)mMapVersion);
		intent.putExtra("REGIONMAP", (Serializable)mMapRegion);
		intent.putExtra("UPDATECOUNT", mWillUpdateCount);
		intent.putExtra("FROMUPDATEDIALOG", true);
		startActivity(intent);
	}

	/**
	 * Wraps a local broadcast receiver in an Observable that emits the device_uuid of each
	 * device-removed broadcast. Cancelling the subscription unregisters the receiver. BUFFER keeps
	 * every event if the subscriber lags, and subscribeOn the main thread makes the registration
	 * happen there. The receiver is registered only while an activity is attached.
	 */
	public Observable<String> observeSensorChanged()
	{
		return Observable.fromAsync(new Action1<AsyncEmitter<String>>()
		{
			@Override
			public void call(final AsyncEmitter<String> mediaDeviceAsyncEmitter)
			{

				BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
				{
					@Override
					public void onReceive(Context context, Intent intent)
					{
						String action = intent.getAction();
						SLLog.e(TAG, "mBroadcastReceiver exe ..............");
						if (null != action && action.equals("com.galnetia.slpulse2.smartdevice.SMARTDEVICE_REMOVED"))
						{
							intent.getStringExtra("device_uuid");
							mediaDeviceAsyncEmitter.onNext(intent.getStringExtra("device_uuid"));
						}
					}
				};
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("com.galnetia.slpulse2.smartdevice.SMARTDEVICE_REMOVED");

				mediaDeviceAsyncEmitter.setCancellation(new AsyncEmitter.Cancellable()
				{

					@Override
					public void cancel() throws Exception
					{
						SLLog.e(TAG, "Un-subscribing from IntrDeviceListListener, calling unregisterListener().");
						if (mBroadcastReceiver != null && getActivity() != null)
						{
							try
							{
								LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
							} catch (Exception e)
							{

							}
						}
					}
				});
				if (getActivity() != null)
				{
					LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, intentFilter);
				}
			}
		}, AsyncEmitter.BackpressureMode.BUFFER).subscribeOn(AndroidSchedulers.mainThread());
	}

}
