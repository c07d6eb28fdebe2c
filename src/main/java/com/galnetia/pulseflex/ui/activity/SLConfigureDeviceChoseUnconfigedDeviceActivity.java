/*
 * First step of device setup: it lists nearby Wi-Fi access points whose SSID
 * SLTools.isUnconfiguredWifi accepts and lets the user pick one. onResume registers the
 * scan-results receiver and starts a two-second rescan loop, and onPause stops both. Each results
 * callback refills mUnconfigedDeviceList and mirrors it into the adapter data. Tapping a row opens
 * SLConfigureDeviceChoseRouterActivity with that AP's SSID and BSSID and the scene id from the
 * starting intent, then finishes this screen.
 */
package com.galnetia.pulseflex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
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
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLTools;
import com.galnetia.pulseflex.utils.SLWifiChangeReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SLConfigureDeviceChoseUnconfigedDeviceActivity extends
		SLBaseActivity implements SLWifiChangeReceiver.OnWifiStateChangedListener, View.OnClickListener {

	private static final String TAG = SLConfigureDeviceChoseUnconfigedDeviceActivity.class
			.getSimpleName();

	private Button mBtnCancelConfig;
	private Button mBtnPrevousStep;
	private ListView mLvUnconfigedDevices;
	private WifiManager mWifiManager;
	private SLWifiChangeReceiver mWifiReceiver;
	private SimpleAdapter mUnconfigedDeviceAdapter;
	/**
	 * Row i always shows mUnconfigedDeviceList entry i, and the item click relies on this to map a
	 * position back to a scan result.
	 */
	private ArrayList<Map<String, Object>> mUnconfigedDeviceViewList = new ArrayList<Map<String, Object>>();
	private ArrayList<ScanResult> mUnconfigedDeviceList = new ArrayList<ScanResult>();
	private long mSceneId;

	/**
	 * Rescans, then reschedules itself after 2000 ms until onPause removes it. Results arrive
	 * through onWifiStateChanged.
	 */
	private Runnable mRefreshRunnable = new Runnable() {
		
		@Override
		public void run() {
			mWifiManager.startScan();
			postDelayed(mRefreshRunnable, 2000);
		}
	};

	private AdapterView.OnItemClickListener mLvUnconfigedDeviceItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The scene id is passed on unchanged. Finishing afterwards removes this screen from
			// the back stack, and the router step recreates it through startSelfActivity when the
			// user goes back.
			SLConfigureDeviceChoseRouterActivity.startSelfActivity(
					SLConfigureDeviceChoseUnconfigedDeviceActivity.this,
					mUnconfigedDeviceList.get(position).SSID,
					mUnconfigedDeviceList.get(position).BSSID, mSceneId);
			SLConfigureDeviceChoseUnconfigedDeviceActivity.this.finish();
		}
	};

	@Override
	protected void onInit() {
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mWifiReceiver = new SLWifiChangeReceiver(this);
		// getExtras must be non-null here; startSelfActivity always sets SCENEID.
		mSceneId = getIntent().getExtras().getLong("SCENEID");
	}

	@Override
	protected void onLoadData() {
		// Binds both keys filled in updateUnconfigedDeviceList to the row's name text and arrow
		// icon.
		mUnconfigedDeviceAdapter = new SimpleAdapter(
				SLConfigureDeviceChoseUnconfigedDeviceActivity.this,
				mUnconfigedDeviceViewList,
				R.layout.lv_item_scene_add_unconfiged_device, new String[] {
						"tv_unconfiged_device", "iv_right_arrow" }, new int[] {
						R.id.tv_unconfiged_device, R.id.iv_right_arrow });
		mLvUnconfigedDevices.setAdapter(mUnconfigedDeviceAdapter);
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
		// Receiver registration and the rescan loop are paired with onPause, so neither runs while
		// the screen is hidden.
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
				R.layout.activity_add_scene_chose_unconfiged_device, null);
		mLvUnconfigedDevices = (ListView) view
				.findViewById(R.id.lv_unconfiged_flex);
		mBtnCancelConfig = (Button) view.findViewById(R.id.btn_cancel_config);
		mBtnPrevousStep = (Button) view.findViewById(R.id.btn_prevous_step);

		mLvUnconfigedDevices
				.setOnItemClickListener(mLvUnconfigedDeviceItemClickListener);
		mBtnCancelConfig.setOnClickListener(this);
		mBtnPrevousStep.setOnClickListener(this);

		return view;
	}

	/**
	 * Rebuilt from scratch each time. With no matching APs the list empties and the adapter is
	 * still notified, so stale rows vanish.
	 */
	private void updateUnconfigedDeviceList() {
		mUnconfigedDeviceViewList.clear();
		for (ScanResult deviceAP : mUnconfigedDeviceList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("tv_unconfiged_device", deviceAP.SSID);
			map.put("iv_right_arrow", R.drawable.white_arrow32);
			mUnconfigedDeviceViewList.add(map);
		}
		mUnconfigedDeviceAdapter.notifyDataSetChanged();
	}

	@Override
	public void onWifiStateChanged(String action) {
		// Only the results-available action triggers a rebuild, and other actions are ignored. A
		// null scan list leaves the list empty, and hidden networks with an empty SSID are
		// skipped.
		if (TextUtils.equals(action, SLConstants.TAG_WIFI_RESULT_AVAILABLE)) {
			mUnconfigedDeviceList.clear();
			List<ScanResult> wifiList = mWifiManager.getScanResults();
			if (wifiList != null) {
				for (ScanResult ssidList : wifiList) {
					if (!TextUtils.isEmpty(ssidList.SSID)) {
						if (SLTools.isUnconfiguredWifi(ssidList.SSID)) {
							SLLog.d(TAG, "Valid Flex AP：  " + ssidList.SSID);
							mUnconfigedDeviceList.add(ssidList);
						}
					}
				}
			}
			updateUnconfigedDeviceList();
		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons only finish this screen, which returns the user to whichever activity
		// started it.
		switch (v.getId()) {
		case R.id.btn_cancel_config:
			finish();
			break;
		case R.id.btn_prevous_step:
			finish();
			break;
		}
	}

	/**
	 * The router step uses this to return here, and only the scene id is needed to rebuild the
	 * screen.
	 */
	public static void startSelfActivity(Context context, long sceneId) {
		Intent intent = new Intent(context,
				SLConfigureDeviceChoseUnconfigedDeviceActivity.class);
		intent.putExtra("SCENEID", sceneId);
		context.startActivity(intent);
	}
}
