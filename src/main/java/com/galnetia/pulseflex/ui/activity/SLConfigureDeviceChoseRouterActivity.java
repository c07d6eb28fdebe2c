/*
 * Second step of device setup: it shows nearby Wi-Fi routers from repeated scans and records which
 * one the device should join. onResume registers the scan-results receiver and starts a rescan
 * loop, and onPause stops both. Each results callback rebuilds mRoutersList, moves the network the
 * phone was on when the screen opened to the top, and mirrors the list row by row into the adapter
 * data. Tapping an open router goes straight to SLConfigureDeviceCompleteActivity. Tapping a
 * secured one first opens SLConnectWifiDialog, whose confirm callback stores the password and then
 * continues. The device AP, scene id and Android 6 flag arrive as extras in onInit and are passed
 * on unchanged.
 */
package com.galnetia.pulseflex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.constants.SLConstants;
import com.galnetia.pulseflex.ui.customview.SLConnectWifiDialog;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLSpUtils;
import com.galnetia.pulseflex.utils.SLTools;
import com.galnetia.pulseflex.utils.SLWifiChangeReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SLConfigureDeviceChoseRouterActivity extends SLBaseActivity
		implements SLWifiChangeReceiver.OnWifiStateChangedListener, View.OnClickListener,
		SLConnectWifiDialog.OnBtnClickListener {

	private static final String TAG = SLConfigureDeviceChoseRouterActivity.class
			.getSimpleName();

	private Button mBtnCancelConfig;
	private Button mBtnPrevousStep;
	private ListView mLvRouters;
	private WifiManager mWifiManager;
	private SLWifiChangeReceiver mWifiReceiver;
	private SimpleAdapter mRoutersAdapter;
	/**
	 * Adapter rows. Entry i always describes mRoutersList entry i, so a tapped list position
	 * indexes straight into mRoutersList.
	 */
	private ArrayList<Map<String, Object>> mRoutersViewList = new ArrayList<Map<String, Object>>();
	private ArrayList<ScanResult> mRoutersList = new ArrayList<ScanResult>();
	private String mChosedUnconfigedDeviceApSSID;
	private String mChosedUnconfigedDeviceApBSSID;
	private String mChosedRouterSSID;
	private String mChosedRouterBSSID;
	private String mChosedRouterPassword;
	private int mChosedRouterSecurityType;
	private long mSceneId;
	private boolean mIsHighThanAndroid6;
	
	/**
	 * SSID of the network connected when onInit ran, without surrounding quotes; it is used to pin
	 * that network to the top of the list.
	 */
	private String mPreSsid;

	/**
	 * Asks for a new scan, then reschedules itself 5000 ms later, so scans repeat every five
	 * seconds until onPause removes it. Results come back through onWifiStateChanged.
	 */
	private Runnable mRefreshRunnable = new Runnable() {

		@Override
		public void run() {
			mWifiManager.startScan();
			postDelayed(mRefreshRunnable, 5000);
		}
	};

	private AdapterView.OnItemClickListener mLvScenesItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ScanResult wifi = mRoutersList.get(position);
			mChosedRouterSSID = wifi.SSID;
			mChosedRouterBSSID = wifi.BSSID;
			// Cleared so that an open network is forwarded with an empty password rather than one
			// left over from an earlier choice.
			mChosedRouterPassword = "";
			mChosedRouterSecurityType = SLTools.getSecurity(wifi);
			// 4 means an open network: no password needed
			if (mChosedRouterSecurityType != 4) {
				jumpToConnectWifiDialog(wifi.SSID, wifi.BSSID, false);
			} else {
				jumpToNextActivity();
				// Finishing after starting the next screen keeps this one off the back stack.
				SLConfigureDeviceChoseRouterActivity.this.finish();
			}
		}
	};

	/**
	 * Prefills the dialog with the password that onConfirmBtnClicked saved for this SSID, or an
	 * empty string if none was saved. The dialog reports back through onConfirmBtnClicked or
	 * onCancelBtnClicked.
	 */
	private void jumpToConnectWifiDialog(String SSID, String BSSID,
			boolean isShowErrorInfo) {
		String password = SLSpUtils.getInstance().getString(SSID, "");
		SLConnectWifiDialog connectWifiDialog = new SLConnectWifiDialog(this);
		connectWifiDialog.setSSid(SSID);
		connectWifiDialog.setFromSettings(false);
		connectWifiDialog.setBssid(BSSID);
		connectWifiDialog.setIsShowErrorInfo(isShowErrorInfo);
		connectWifiDialog.setOnCheckWifiPassWordListener(this);
		connectWifiDialog.setOldPwd(password);
		connectWifiDialog.show();
	}

	/**
	 * Nothing happens on cancel, so the user stays on the router list and can tap another entry.
	 */
	@Override
	public void onCancelBtnClicked() {
	}

	@Override
	public void onConfirmBtnClicked(String ssid, String bssid, String password,
			boolean isFromSettings) {
		// The password is stored with the SSID as its key, which is how jumpToConnectWifiDialog
		// finds it the next time this network is chosen.
		SLSpUtils.getInstance().putString(ssid, password);
		mChosedRouterPassword = password;
		jumpToNextActivity();
		SLConfigureDeviceChoseRouterActivity.this.finish();
	}

	/**
	 * The caller must set the router fields first, because they are read only here when building
	 * the extras.
	 */
	private void jumpToNextActivity() {
		Intent intent = new Intent(SLConfigureDeviceChoseRouterActivity.this,
				SLConfigureDeviceCompleteActivity.class);
		intent.putExtra("device_ap_ssid", mChosedUnconfigedDeviceApSSID);
		intent.putExtra("device_ap_bssid", mChosedUnconfigedDeviceApBSSID);
		intent.putExtra("router_ssid", mChosedRouterSSID);
		intent.putExtra("router_bssid", mChosedRouterBSSID);
		intent.putExtra("router_password", mChosedRouterPassword);
		intent.putExtra("router_security_type", mChosedRouterSecurityType);
		intent.putExtra("SCENEID", mSceneId);
		intent.putExtra("high_than_android6", mIsHighThanAndroid6);
		startActivity(intent);
	}

	@Override
	protected void onInit() {
		mWifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo info = mWifiManager.getConnectionInfo();
		// getSSID wraps the name in double quotes when it decodes as UTF-8, so "Home" in quotes
		// becomes Home and can match ScanResult.SSID. The length check leaves a bare pair of
		// quotes untouched.
		mPreSsid = info.getSSID();
		if (null != mPreSsid) {
			if (mPreSsid.startsWith("\"") && mPreSsid.endsWith("\"")
					&& mPreSsid.length() > 2) {
				mPreSsid = mPreSsid.substring(1, mPreSsid.length() - 1);
			}
		}
		mWifiReceiver = new SLWifiChangeReceiver(this);
		// Extras come from startSelfActivity, which sends no high_than_android6 value, so that
		// path reads the false default.
		mChosedUnconfigedDeviceApSSID = getIntent().getExtras().getString(
				"device_ap_ssid");
		mChosedUnconfigedDeviceApBSSID = getIntent().getExtras().getString(
				"device_ap_bssid");
		mSceneId = getIntent().getExtras().getLong("SCENEID");
		mIsHighThanAndroid6 = getIntent().getExtras().getBoolean("high_than_android6", false);
	}

	@Override
	protected void onLoadData() {
		// Binds the three map keys filled in updateRoutersList to the row's SSID text, lock icon
		// and signal icon.
		mRoutersAdapter = new SimpleAdapter(
				SLConfigureDeviceChoseRouterActivity.this,
				mRoutersViewList,
				R.layout.lv_item_scene_add_router,
				new String[] { "tv_router_ssid", "iv_security",
						"iv_signal_strength" }, new int[] {
						R.id.tv_router_ssid, R.id.iv_security,
						R.id.iv_signal_strength });
		mLvRouters.setAdapter(mRoutersAdapter);
	}

	@Override
	protected void onRefreshView() {
	}

	@Override
	protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState clickState) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mWifiReceiver is created in onInit. Registering here and unregistering in onPause limits
		// scanning and callbacks to the time the screen is in the foreground.
		if (mWifiReceiver != null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			registerReceiver(mWifiReceiver, intentFilter);
			post(mRefreshRunnable);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mWifiReceiver != null) {
			unregisterReceiver(mWifiReceiver);
			removeCallback(mRefreshRunnable);
		}
	}

	@Override
	protected SLTitleBarConfig getTitleBarConfig() {
		SLTitleBarConfig titleBarConfig = new SLTitleBarConfig();
		titleBarConfig.setShowTitleBar(false);
		return titleBarConfig;
	}

	@Override
	protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(
				R.layout.activity_add_scene_chose_routers, null);
		mLvRouters = (ListView) view.findViewById(R.id.lv_routers);
		mBtnCancelConfig = (Button) view.findViewById(R.id.btn_cancel_config);
		mBtnPrevousStep = (Button) view.findViewById(R.id.btn_prevous_step);

		mLvRouters.setOnItemClickListener(mLvScenesItemClickListener);
		mBtnCancelConfig.setOnClickListener(this);
		mBtnPrevousStep.setOnClickListener(this);
		return view;
	}

	/**
	 * An empty list still notifies the adapter, so rows from the previous scan disappear.
	 */
	private void updateRoutersList() {
		mRoutersViewList.clear();
		if (mRoutersList.size() == 0) {
			mRoutersAdapter.notifyDataSetChanged();
			return;
		}
		for (ScanResult wifi : mRoutersList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("tv_router_ssid", wifi.SSID);
			// Open networks get no iv_security entry, so only secured rows carry the lock
			// drawable.
			if (SLTools.getSecurity(wifi) != 4) { // 加密
				map.put("iv_security", R.drawable.lock);
			}
			// With 4 levels, calculateSignalLevel yields 0 to 3, and each value picks its own icon
			// in the switch below.
			int strength = WifiManager.calculateSignalLevel(wifi.level, 4);
			int resId = R.drawable.wifi_signal_0;
			switch (strength) {
			case 0:
				resId = R.drawable.wifi_signal_0;
				break;
			case 1:
				resId = R.drawable.wifi_signal_1;
				break;
			case 2:
				resId = R.drawable.wifi_signal_2;
				break;
			case 3:
				resId = R.drawable.wifi_signal_3;
				break;
			}
			map.put("iv_signal_strength", resId);
			SLLog.d(TAG, "Valid Router：  " + wifi.SSID + ", Strength = "
					+ strength + ", Secrity = " + SLTools.getSecurity(wifi));
			mRoutersViewList.add(map);
		}
		mRoutersAdapter.notifyDataSetChanged();
	}

	@Override
	public void onWifiStateChanged(String action) {
		// Results with an empty SSID and those that SLTools.isUnconfiguredWifi accepts are
		// dropped, so the device APs from the previous step do not appear as routers.
		if (TextUtils.equals(action, SLConstants.TAG_WIFI_RESULT_AVAILABLE)) {
			mRoutersList.clear();
			List<ScanResult> wifiList = mWifiManager.getScanResults();
			for (ScanResult wifi : wifiList) {
				if (!TextUtils.isEmpty(wifi.SSID)) {
					if (!SLTools.isUnconfiguredWifi(wifi.SSID)) {
						// the currently connected network goes to the top
						if (mPreSsid != null) {
							if (TextUtils.equals(wifi.SSID, mPreSsid)) {
								SLLog.v("pressid", "mPreSsid= " + mPreSsid);
								// If several results share the pre-connected SSID, each one is
								// inserted at index 0, so the last one found ends up first.
								mRoutersList.add(0, wifi);
								continue;
							}
						}
						mRoutersList.add(wifi);
					}
				}
			}
			updateRoutersList();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel_config:
			finish();
			break;
		case R.id.btn_prevous_step:
			// Going back reopens device selection: SLConfigureDeviceChoseUnconfigedDeviceActivity2
			// with the flag kept true, otherwise SLConfigureDeviceChoseUnconfigedDeviceActivity
			// with the scene id. This screen finishes in both cases.
			if (mIsHighThanAndroid6) {
				Intent intent = new Intent(this,
						SLConfigureDeviceChoseUnconfigedDeviceActivity2.class);
				intent.putExtra("SCENEID", mSceneId);
				intent.putExtra("high_than_android6", true);
				startActivity(intent);
			} else {
				SLConfigureDeviceChoseUnconfigedDeviceActivity.startSelfActivity(
						SLConfigureDeviceChoseRouterActivity.this, mSceneId);
			}
			finish();
			break;
		}
	}

	/**
	 * Sets only the device AP and scene extras that onInit reads; the caller supplies the AP
	 * picked in the previous step.
	 */
	public static void startSelfActivity(Context context,
			String unconfigedDeviceApSSID, String unconfigedDeviceApBSSID,
			long sceneId) {
		Intent intent = new Intent(context,
				SLConfigureDeviceChoseRouterActivity.class);
		intent.putExtra("device_ap_ssid", unconfigedDeviceApSSID);
		intent.putExtra("device_ap_bssid", unconfigedDeviceApBSSID);
		intent.putExtra("SCENEID", sceneId);
		context.startActivity(intent);
	}
}
