/*
 * Shows the about screen: the app version, links to the feature and direction screens, a website
 * link, and a count of connected bulbs whose firmware can be updated. Each onStart clears the
 * version and region maps and calls getSmartDevice. That method keeps only local devices matching
 * a live cloud device and starts a background thread. The thread waits for the cloud version URL,
 * fills both maps keyed by IP address, subtracts devices needing no update, and posts
 * UPDATE_UI_UPDATE_NUMBER to mHandler, which shows the count and clears mIsLoading. Until then
 * firmware row taps are ignored; afterwards they pass both maps and the count to the update
 * screen.
 */
package com.galnetia.pulseflex.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetia.common.utils.UIUtils;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.controller.SLFirmwareVersionController;
import com.galnetia.pulseflex.controller.SLSmartDeviceController;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.models.SLCloudDevice;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.utils.SLLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SLAboutActivity extends SLBaseActivity {
	// 日志标识
	private static final String TAG = "SLAboutActivity";
	// 属性声明
	private RelativeLayout mRLSpeciality, mRLFirmwareUpdate,mLlDirectionAbout;
	private TextView mTxtAppVersion, mTxtViewUpdateNum;
	/**
	 * Replaced in getSmartDevice by the subset of local devices that match a keep-alive cloud
	 * device.
	 */
	private ArrayList<SLSmartDevice> mSmartDeviceList = null;
	private String mCloudFirmwareUrl = null;
	private String mCloudVersion = null;
	private String mRegionCode = "US";
	private Boolean mIsGetCloudPath = false;
	/**
	 * Starts at the number of matched devices and drops by one for each device needing no update.
	 * For example, 3 matched devices where one already has the cloud version and one lacks a
	 * region leave 1.
	 */
	private int mWillUpdateCount = 0;
	private ImageView mIvUpdateCountLoad;
	/**
	 * True from onStart until the handler shows the count; while true, taps on the firmware update
	 * row return at once.
	 */
	private boolean mIsLoading = true;
	private TextView mTvUrl;

	/**
	 * Both maps are keyed by device IP address, holding local firmware version and region code
	 * respectively. They are filled by the background thread and sent as extras to the update
	 * screen.
	 */
	private Map<String, String> mMapVersion = new HashMap<String, String>();
	private Map<String, String> mMapRegion = new HashMap<String, String>();
	private Object mDeviceInfoWait = new Object();
	private boolean isWaiting = false;
	// 常量声明
	private static final int GET_CLOUD_FIRMWARE = 103;
	/**
	 * Posted by the background thread once the pending update count is final.
	 */
	private static final int UPDATE_UI_UPDATE_NUMBER = 104;
	private static final String FileName_info = "firmware_info.xml";
	private static final String FileName_index = "index.xml";

	// 单击事件监听
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_speciality_about:// 功能单击事件处理
				openSpecialityActivity();
				break;
			case R.id.tv_url:
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
				startActivity(browserIntent);
				break;
			case R.id.rl_direction_about:

				Intent intent= new Intent(SLAboutActivity.this, SLDirectionAboutActivity.class);
				startActivity(intent);

			default:
				break;
			}

		}
	};

	// 固件更新单击事件
	private View.OnClickListener mOnClickListenerFirmwareUpdate = new View.OnClickListener() {

		@Override
		public void onClick(View rl_firmware_update_about) {
			// 加载中不响应点击
			if (mIsLoading) {
                return;
            }
			// 没有指定设备
			if (mSmartDeviceList.size() == 0) {
				noDevicePrompt();
			} else {
				// 跳转到固件更新显示页面
				if (mWillUpdateCount < 0) {
                    mWillUpdateCount = 0;
                }
				Intent intent = new Intent(SLAboutActivity.this,
						SLFirmwareUpdateActivity.class);

				// The maps are HashMaps, which implement Serializable, so the casts let them
				// travel as intent extras.
				intent.putExtra("VERSION", (Serializable) mMapVersion);
				intent.putExtra("REGIONMAP", (Serializable) mMapRegion);
				intent.putExtra("UPDATECOUNT", mWillUpdateCount);
				intent.putExtra("FROMUPDATEDIALOG", true);
				startActivity(intent);
			}

		}
	};

	// 消息处理
	private Handler mHandler = new Handler() {
		// Built with the no-argument constructor while the activity object is created, so it is
		// bound to that thread's looper. The background count thread reaches the views only
		// through it.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取服务器固件版本和地址
			case GET_CLOUD_FIRMWARE:
				mIsGetCloudPath = true;
				break;
			case UPDATE_UI_UPDATE_NUMBER:
				// 设置待更新固件灯泡数目
				if (mWillUpdateCount < 0) {
                    mWillUpdateCount = 0;
                }
				// The final count replaces the spinning load image. Clearing mIsLoading unlocks
				// the firmware update row.
				mTxtViewUpdateNum.setText(String.valueOf(mWillUpdateCount));
				mTxtViewUpdateNum.setVisibility(View.VISIBLE);
				mIvUpdateCountLoad.clearAnimation();
				mIvUpdateCountLoad.setVisibility(View.INVISIBLE);
				mIsLoading = false;
			default:
				break;
			}
		}
	};
	private boolean isThisScreenShow;

	@Override
	protected void onStart() {
		// Each time the screen starts, the maps are emptied and the device scan restarts, so
		// values from an earlier visit do not carry over.
		super.onStart();
		SLLog.d(TAG, "Get local device version information.");
		mIsLoading = true;
		mMapRegion.clear();
		mMapVersion.clear();
		getSmartDevice();
		isThisScreenShow = true;

	}

	@Override
	protected void onStop() {

		super.onStop();
		isThisScreenShow = false;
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
		// 处理返回键的返回消息
		finish();
	}

	@Override
	protected SLTitleBarConfig getTitleBarConfig() {
		// 返回自定义标题栏的配置信息
		SLTitleBarConfig slTitleBarConfig = new SLTitleBarConfig();
		// Only the back button and the about title appear; both right-hand controls are hidden.
		slTitleBarConfig.setShowTitleBar(true);
		slTitleBarConfig.setTxtOnTitleBar(getResources().getString(
				R.string.about_title));
		slTitleBarConfig.setShowLeftBtnInTitleBar(true);
		slTitleBarConfig.setShowRightBtnInTitleBar(false);
		slTitleBarConfig.setShowTextInTitleBar(true);
		slTitleBarConfig.setShowRightTxtInTitleBar(false);
		slTitleBarConfig.setLeftBtnInTitleBarBkgResId(R.drawable.back);
		return slTitleBarConfig;
	}

	@Override
	protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
		// 加载布局
		View v = layoutInflater.inflate(R.layout.activity_about, null);
		// 初始化控件对象
		mRLSpeciality = (RelativeLayout) v
				.findViewById(R.id.rl_speciality_about);
		mRLSpeciality.setOnClickListener(mOnClickListener);// 添加点击监听
		mRLFirmwareUpdate = (RelativeLayout) v
				.findViewById(R.id.rl_update_about);
		mRLFirmwareUpdate.setOnClickListener(mOnClickListenerFirmwareUpdate);
		mTxtAppVersion = (TextView) v.findViewById(R.id.txt_app_version);
		mTxtViewUpdateNum = (TextView) v.findViewById(R.id.tv_update_num_about);
		mIvUpdateCountLoad = (ImageView) v.findViewById(R.id.tv_update_load);
		mTvUrl = (TextView) v.findViewById(R.id.tv_url);
		mTvUrl.setOnClickListener(mOnClickListener);
		// 设置加载图片,并且播放动画
		mIvUpdateCountLoad.setImageDrawable(getResources().getDrawable(
				R.drawable.about_upgrading));
		// The load image spins with a linear interpolator until the handler clears the animation
		// once the count is ready.
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			mIvUpdateCountLoad.startAnimation(operatingAnim);
		}
		// getVersion returns a fixed fallback string if the package lookup throws.
		mTxtAppVersion.setText(getVersion());
		mLlDirectionAbout = (RelativeLayout) v
				.findViewById(R.id.rl_direction_about);
		mLlDirectionAbout.setOnClickListener(mOnClickListener);


		return v;
	}

	/**
	 * 获取设备
	 */
	private void getSmartDevice() {
		// A local device is kept only when some cloud device reports keep-alive 1 and has a UUID
		// equal to the device MAC, ignoring case. So a lowercase local MAC still matches an
		// uppercase cloud UUID.
		mSmartDeviceList = SLSmartDeviceController.getInstance()
				.getSmartDevices();
		// 这里过滤已经失去连接的灯泡
		ArrayList<SLCloudDevice> listDevice = SLDeviceManager.getInstance()
				.getCloudDevices();
		ArrayList<SLSmartDevice> tempSmartDeviceList = new ArrayList<>();
		boolean isDeviceFoundFromCloudList = false;
		for (int i = 0; i < mSmartDeviceList.size(); i++) {
			SLLog.d(TAG, "getSmartDevice()-> 本地单灯列表 " + i + ": "
					+ mSmartDeviceList.get(i).getMacAddress());

			for (SLCloudDevice cloudDevice : listDevice) {
				if (cloudDevice.getIsKeepAlive() == 1
						&& mSmartDeviceList.get(i).getMacAddress()
								.equalsIgnoreCase(cloudDevice.getUuid())) {
					isDeviceFoundFromCloudList = true;
					break;
				}
			}

			if (!isDeviceFoundFromCloudList) {
				SLLog.e(TAG, "getSmartDevice()-> 本地单灯没匹配到云端在线的灯 "
						+ mSmartDeviceList.get(i).getMacAddress());
			} else {
				tempSmartDeviceList.add(mSmartDeviceList.get(i));
			}
			// The flag is declared outside the loop, so it must be reset before the next local
			// device.
			isDeviceFoundFromCloudList = false;

		}

		mSmartDeviceList = tempSmartDeviceList;
		// Every matched device is first assumed to need an update; the thread below subtracts
		// those that do not.
		mWillUpdateCount = mSmartDeviceList.size();
		// 开启子线程读取本地配置文件中的灯泡版本号 和服务器的灯泡版本号 比较后决定是否更新
		new Thread() {
			public void run() {
				// 判断设备是否存在
				if (mSmartDeviceList.size() != 0) {
					// 等待云端版本地址就绪，最多重试10次
					int count = 0;
					// Polls once per second for the cloud version URL; after ten failed checks no
					// bulb is counted as needing an update and the count message is posted.
					while (true) {
						if (SLFirmwareVersionController.getInstance()
								.isCloudVersionUrlExists()) {
							// Version and region are looked up by MAC address but stored under the
							// device's IP address.
							for (int i = 0; i < mSmartDeviceList.size(); i++) {
								SLSmartDevice tempSmartDevice = mSmartDeviceList
										.get(i);
								String localVersion = SLFirmwareVersionController
										.getInstance().getLocalVersion(
												tempSmartDevice.getMacAddress());
								if (localVersion != null) {
									mMapVersion.put(
											tempSmartDevice.getIpAddress(),
											localVersion);
								}
								// 获取ip地址对应的region region放入缓存，方便求值
								String mRegion = SLFirmwareVersionController
										.getInstance().getRegionCode(
												tempSmartDevice.getMacAddress());
								if (mRegion != null) {
									mMapRegion.put(
											tempSmartDevice.getIpAddress(),
											mRegion);
								}
								// A device still counts as needing an update only when local
								// version and region are both known, a cloud version exists for
								// that region, and TextUtils.equals finds them different. Every
								// other case decrements the count.
								if (localVersion != null
										&& (mRegion != null)) {
									String cloudVersion = SLFirmwareVersionController
											.getInstance().getCloudVersion(
													mRegion);
									if (cloudVersion == null) {
										mWillUpdateCount--;
									} else if (TextUtils.equals(localVersion,
											cloudVersion)) {
										mWillUpdateCount--;
									}
								} else {
									mWillUpdateCount--;
								}
							}
							// 主动申请更新显示UI界面
							Message msg = new Message();
							msg.what = UPDATE_UI_UPDATE_NUMBER;
							mHandler.sendMessage(msg);
							break;
						} else {

							SLLog.d(TAG,
									"!SLFirmwareVersionController.getInstance().isCloudVersionUrlExists()");
							SystemClock.sleep(1000);
							if (++count == 10) {
								mWillUpdateCount = 0;
								mHandler.sendEmptyMessage(UPDATE_UI_UPDATE_NUMBER);
								break;
							}

						}
					}

				} else {
					// 主动申请更新显示UI界面
					Message msg = new Message();
					msg.what = UPDATE_UI_UPDATE_NUMBER;
					mHandler.sendMessage(msg);
				}
			}
		}.start();

	}

	/**
	 * 返回当前程序版本名
	 */
	public String getVersion() {
		// Prefixes the package versionName with V; any exception during the lookup returns the
		// fixed fallback instead.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return "V" + version;
		} catch (Exception e) {
			e.printStackTrace();
			return "V1.0.0";
		}
	}

	/**
	 * 当设备不存在时的处理函数
	 */
	private void noDevicePrompt() {
		// Shown when the firmware row is tapped and no device matched a live cloud device.
		UIUtils.showToastSafe(R.string.no_device_prompt, Toast.LENGTH_SHORT);
	}

	/**
	 * 跳转到功能特性页面
	 */
	private void openSpecialityActivity() {
		Intent intent = new Intent(SLAboutActivity.this,
				SLSpecialityActivity.class);
		startActivity(intent);
	}

}
