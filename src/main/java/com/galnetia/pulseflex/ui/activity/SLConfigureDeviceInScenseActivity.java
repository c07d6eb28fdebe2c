/*
 * Collects the router credentials that a chosen unconfigured device should join, then starts
 * configuration through ConfigDevice2ScensePresenter. At init it records the phone's current SSID
 * and BSSID as the router and looks that network up in the latest scan results to get its security
 * type. It also gives the presenter the device AP SSID and BSSID passed in from the previous
 * screen. When the previous-step button is pressed, the typed password and the recorded router
 * info go to the presenter, and startPrepare begins the work. A scan-results receiver is
 * registered between onResume and onPause, and its callback here is empty.
 */
package com.galnetia.pulseflex.ui.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.presenter.ConfigDevice2ScensePresenter;
import com.galnetia.pulseflex.ui.customview.SLConnectWifiDialog;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLTools;
import com.galnetia.pulseflex.utils.SLWifiChangeReceiver;

import java.util.List;

public class SLConfigureDeviceInScenseActivity extends SLBaseActivity implements SLWifiChangeReceiver.OnWifiStateChangedListener, View.OnClickListener, SLConnectWifiDialog.OnBtnClickListener {

    private TextView mSelectWiFiSSID;
    private TextView mSwitchWiFiBtn;
    private String mChosedUnconfigedDeviceApSSID;
    private String mChosedUnconfigedDeviceApBSSID;
    private Button mBtnCancelConfig;
    private Button mBtnPrevousStep;
    private EditText mSelectWiFiPWD;
    private ConfigDevice2ScensePresenter presenter;
    private long mSceneId;
    private int mChosedRouterSecurityType;
    private WifiManager mWifiManager;
    private String mPreSsid;
    private String mPreBSSID;
    private SLWifiChangeReceiver mWifiReceiver;

    private boolean mIsHighThanAndroid6;

    @Override
    protected void onInit() {
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // The router is whatever network the phone is connected to when this screen opens, not one
        // the user picks; the BSSID is kept exactly as reported.
        mPreSsid = mWifiManager.getConnectionInfo().getSSID();
        mPreBSSID = mWifiManager.getConnectionInfo().getBSSID();

        // Scan results carry unquoted SSIDs, so strip the quotes before comparing
        if (mPreSsid != null && mPreSsid.startsWith("\"") && mPreSsid.endsWith("\"") && mPreSsid.length() > 2) {
            mPreSsid = mPreSsid.substring(1, mPreSsid.length() - 1);
        }

        // Empty and unconfigured-device SSIDs are skipped. If several entries share the router's
        // SSID the last match wins, and if none matches, the security type keeps its default of 0.
        List<ScanResult> wifiList = mWifiManager.getScanResults();
        for (ScanResult wifi : wifiList) {
            if (!TextUtils.isEmpty(wifi.SSID) && !SLTools.isUnconfiguredWifi(wifi.SSID)) {
                if (mPreSsid != null && TextUtils.equals(wifi.SSID, mPreSsid)) {
                    SLLog.v("pressid", "mPreSsid= " + mPreSsid);
                    mChosedRouterSecurityType = SLTools.getSecurity(wifi);
                }
            }
        }


        mWifiReceiver = new SLWifiChangeReceiver(this);

        // The device AP values come from the previous screen; getExtras() must be non-null or
        // these reads throw.
        mChosedUnconfigedDeviceApSSID = getIntent().getExtras().getString("device_ap_ssid");
        mChosedUnconfigedDeviceApBSSID = getIntent().getExtras().getString("device_ap_bssid");

        mSceneId = getIntent().getExtras().getLong("SCENEID");
        mIsHighThanAndroid6 = getIntent().getExtras().getBoolean("high_than_android6", false);

        // The presenter gets the device info here but the router info only when the button is
        // pressed.
        presenter = new ConfigDevice2ScensePresenter(this, mSceneId);
        presenter.setDeviceInfo(mChosedUnconfigedDeviceApSSID, mChosedUnconfigedDeviceApBSSID);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWifiReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            // 注册WIFI变化的广播
            registerReceiver(mWifiReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWifiReceiver != null) {
            unregisterReceiver(mWifiReceiver);
        }
    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onTitleBarBtnClick(View view, SLTitleBarConfig.TitleBtnClickState titleBtnClickState) {

    }

    @Override
    protected SLTitleBarConfig getTitleBarConfig() {
        SLTitleBarConfig titleBarConfig = new SLTitleBarConfig();
        titleBarConfig.setShowTitleBar(false);
        return titleBarConfig;
    }

    @Override
    protected View onCreateSubActivityView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.activity_add_in_scene, null);
        mBtnCancelConfig = (Button) view.findViewById(R.id.btn_cancel_config);
        mBtnPrevousStep = (Button) view.findViewById(R.id.btn_prevous_step);
        mSelectWiFiSSID = (TextView) view.findViewById(R.id.tv_select_wifi_ssid);

        mSwitchWiFiBtn = (TextView) view.findViewById(R.id.tv_switch_wifi);
        mSelectWiFiPWD = (EditText) view.findViewById(R.id.et_wifi_password);
        mSceneId = getIntent().getExtras().getLong("SCENEID");
        mBtnCancelConfig.setOnClickListener(this);
        mBtnPrevousStep.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel_config:
                finish();
                break;
            case R.id.btn_prevous_step:
                String tempPWD;
                // A null Editable is treated as an empty password, so an open network can be
                // submitted with no text entered.
                if (mSelectWiFiPWD.getText() == null) {
                    tempPWD = "";
                } else {
                    tempPWD = mSelectWiFiPWD.getText().toString();
                }

                // Router info is handed over just before startPrepare, using the SSID and BSSID
                // captured in onInit rather than anything shown in the view.
                presenter.setRouterInfo(mPreSsid, mPreBSSID, tempPWD, mChosedRouterSecurityType, mIsHighThanAndroid6);
                presenter.startPrepare();

                break;

        }
    }

    @Override
    public void onWifiStateChanged(String tag) {

    }

    @Override
    public void onConfirmBtnClicked(String ssid, String bssid, String password, boolean isCurrentBssid) {

    }

    @Override
    public void onCancelBtnClicked() {

    }
}
