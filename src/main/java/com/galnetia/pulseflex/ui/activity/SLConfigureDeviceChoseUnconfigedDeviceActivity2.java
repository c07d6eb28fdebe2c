/*
 * Waits for the phone to join a device's unconfigured access point, then passes that AP's SSID and
 * BSSID to the router-selection screen. The first resume after creation is skipped. After the
 * activity has been paused, for example while the user is in the system Wi-Fi settings opened by
 * the previous-step button, each later resume and each connected broadcast from
 * SLWifiChangeReceiver reads the current connection. If the unquoted SSID passes
 * SLTools.isUnconfiguredWifi and a BSSID is present, jumpNextActivity launches
 * SLConfigureDeviceChoseRouterActivity once, forwarding the scene id and the Android-version flag
 * taken from the intent extras.
 */
package com.galnetia.pulseflex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.constants.SLConstants;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLTools;
import com.galnetia.pulseflex.utils.SLWifiChangeReceiver;

public class SLConfigureDeviceChoseUnconfigedDeviceActivity2 extends SLBaseActivity implements View.OnClickListener, SLWifiChangeReceiver.OnWifiStateChangedListener {
    private static final String TAG = SLConfigureDeviceChoseUnconfigedDeviceActivity2.class.getSimpleName();
    /**
     * True until the first onPause; while it is true, neither onResume nor onWifiStateChanged
     * checks the connection, so the network the phone was on when the screen opened is not taken
     * as the device AP.
     */
    private boolean isFromCreated = true;
    private WifiManager mWifiManager;
    private String deviceApSsid;
    private String deviceApBssid;
    private SLWifiChangeReceiver mWifiReceiver;
    private long mSceneId;
    private boolean isHightVersion;
    private Button mBtnPrevousStep;
    private Button mBtnCancelConfig;

    @Override
    protected void onInit() {
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiReceiver = new SLWifiChangeReceiver(this);
        // Both extras are read from getExtras() without a null check, so the starting intent must
        // carry extras; the values are forwarded unchanged to the next activity.
        mSceneId = getIntent().getExtras().getLong("SCENEID");
        isHightVersion = getIntent().getExtras().getBoolean("high_than_android6", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so Wi-Fi broadcasts reach
        // onWifiStateChanged only while the activity is in the foreground.
        if (mWifiReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            // 注册WIFI变化的广播
            registerReceiver(mWifiReceiver, filter);
        }
        SLLog.e(TAG, "onResume. isFromCreated = " + isFromCreated);
        if (isWifiConnected(SLConfigureDeviceChoseUnconfigedDeviceActivity2.this) && !isFromCreated) {
            SLLog.e(TAG, "onResume. isWifiConnected");
            deviceApSsid = mWifiManager.getConnectionInfo().getSSID();
            deviceApBssid = mWifiManager.getConnectionInfo().getBSSID();
            // WifiManager reports a UTF-8 SSID wrapped in double quotes; a reported "Dev" in
            // quotes becomes Dev, the form that isUnconfiguredWifi receives.
            if (deviceApSsid != null && deviceApSsid.startsWith("\"") && deviceApSsid.endsWith("\"")) {
                deviceApSsid = deviceApSsid.substring(1, deviceApSsid.length() - 1);
            }
            // SSID and BSSID must both be known and the SSID must be recognised by SLTools as
            // unconfigured; otherwise the values are only logged and the screen keeps waiting.
            if (deviceApSsid != null && deviceApBssid != null && SLTools.isUnconfiguredWifi(deviceApSsid)) {
                jumpNextActivity();
            } else {
                SLLog.e(TAG, "deviceApSsid = " + deviceApSsid + " deviceApBssid = " + deviceApBssid + "isUnconfiguredWifi" + SLTools.isUnconfiguredWifi(deviceApSsid));
            }
        } else {
            SLLog.e(TAG, "isWifiConnected(this) = " + isWifiConnected(SLConfigureDeviceChoseUnconfigedDeviceActivity2.this) + " isFromCreated = " + isFromCreated);
        }
    }

    @Override
    protected void onPause() {
        if (mWifiReceiver != null) {
            unregisterReceiver(mWifiReceiver);
        }
        // Cleared before super.onPause so that the next resume, typically on return from Wi-Fi
        // settings, runs the connection check.
        isFromCreated = false;
        super.onPause();
    }

    /**
     * Returns false for a null context or when there is no Wi-Fi NetworkInfo; otherwise reports
     * whether the TYPE_WIFI network is connected.
     */
    private boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            @SuppressWarnings("UnnecessaryLocalVariable") NetworkInfo mWiFiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                return mWiFiNetworkInfo.isConnected();
            }
        }
        return false;
    }

    @Override
    protected void onLoadData() {
    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onTitleBarBtnClick(View view, SLTitleBarConfig.TitleBtnClickState titleBtnClickState) {

    }

    @Override
    protected SLTitleBarConfig getTitleBarConfig() {
        return new SLTitleBarConfig().setShowTitleBar(false);
    }

    @Override
    protected View onCreateSubActivityView(LayoutInflater inflater) {
        View view = View.inflate(this, R.layout.activity_add_scene_chose_unconfiged_device2, null);
        mBtnPrevousStep = (Button) view.findViewById(R.id.btn_prevous_step);
        mBtnCancelConfig = (Button) view.findViewById(R.id.btn_cancel_config);
        mBtnPrevousStep.setOnClickListener(this);
        mBtnCancelConfig.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel_config:
                finish();
                break;
            // Opens the system Wi-Fi settings so the user can join the device AP by hand, with an
            // extra asking that screen to show its button bar; detection happens on return,
            // through onResume or the broadcast.
            case R.id.btn_prevous_step:
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                intent.putExtra("extra_prefs_show_button_bar", true);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onWifiStateChanged(String tag) { //判断是否wifi通道打开或者 用户手动连接了新的wifi,是否WIFI已经断掉
        SLLog.e(TAG, "tag= " + tag);
        // Runs the same check as onResume, triggered by the receiver's connected tag instead of
        // the lifecycle; other tags, or any tag before the first pause, are only logged.
        if (TextUtils.equals(tag, SLConstants.TAG_WIFI_CONNECTED) && !isFromCreated) {
            deviceApSsid = mWifiManager.getConnectionInfo().getSSID();
            deviceApBssid = mWifiManager.getConnectionInfo().getBSSID();
            if (deviceApSsid != null && deviceApSsid.startsWith("\"") && deviceApSsid.endsWith("\"")) {
                deviceApSsid = deviceApSsid.substring(1, deviceApSsid.length() - 1);
            }
            if (deviceApSsid != null && deviceApBssid != null && SLTools.isUnconfiguredWifi(deviceApSsid)) {
                jumpNextActivity();
            } else {
                SLLog.e(TAG, "deviceApSsid = " + deviceApSsid + " deviceApBssid = " + deviceApBssid + "isUnconfiguredWifi" + SLTools.isUnconfiguredWifi(deviceApSsid));
            }
        } else {
            SLLog.e(TAG, "tag= " + tag + "isFromCreated = " + isFromCreated);
        }
    }

    /**
     * Set once the launch is scheduled. Both onResume and the broadcast can detect the AP, and
     * this flag stops the next activity from starting twice.
     */
    private boolean isJumped = false;

    /**
     * synchronized together with isJumped makes the check-and-set atomic. The launch runs 500 ms
     * later, reads deviceApSsid and deviceApBssid at that moment, and then finishes this screen so
     * that Back does not return to it.
     */
    private synchronized void jumpNextActivity() {
        SLLog.e(TAG, "in jumpNextActivity");
        if (!isJumped) {
            isJumped = true;
            SLLog.d(TAG, "to jumpNextActivity");
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SLConfigureDeviceChoseUnconfigedDeviceActivity2.this, SLConfigureDeviceChoseRouterActivity.class);
                    intent.putExtra("device_ap_ssid", deviceApSsid);
                    intent.putExtra("device_ap_bssid", deviceApBssid);
                    intent.putExtra("SCENEID", mSceneId);
                    intent.putExtra("high_than_android6", isHightVersion);
                    startActivity(intent);
                    finish();
                }
            }, 500);
        }
    }

}
