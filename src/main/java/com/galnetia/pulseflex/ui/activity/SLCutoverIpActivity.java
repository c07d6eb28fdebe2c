/*
 * Lets the user point the app at other account and device backend servers by entering a base
 * address and a port for each. The region and test buttons only fill the four edit fields from
 * preset pairs. OK checks that no field is empty, builds the two base URLs, pushes them into the
 * SLWebUrl singleton and saves the raw parts to SLSpUtils, from which onLoadData refills the
 * fields next time. Clear writes empty strings to the same four keys, asks SLWebUrl to restore its
 * defaults and closes the screen.
 */
package com.galnetia.pulseflex.ui.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.global.SLWebUrl;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLSpUtils;

public class SLCutoverIpActivity extends SLBaseActivity {

    private static final String TAG = SLCutoverIpActivity.class.getSimpleName();
    private Button mBtnOk;
    private Button mBtnCancel;
    private Button mBtnCN;
    private Button mBtnUS;
    private Button mBtnEU;
    private Button mBtnTest;
    private Button mBtnClear;

    // 控制器模块ucenter相关url
    private EditText mEtUcenterBaseIp;
    private EditText mEtUcenterPort;

    // C02模块pulseflex相关url
    private EditText mEtC02BaseIp;
    private EditText mEtC02Port;

    /**
     * Preset address and port pairs. The listener copies the CN, US, EU and test sets into the
     * edit fields, and nothing is saved until OK is pressed.
     */
    private String mGlobalUcenterIp = "http://accounts.example";
    private String mGlobalUcenterPort = "8000";
    private String mGlobalC02Ip = "http://devices.example";
    private String mGlobalC02Port = "8000";

    private String mCnUcenterIp = "http://accounts.example";
    private String mCnUcenterPort = "8000";
    private String mCnC02Ip = "http://devices.example";
    private String mCnC02Port = "8000";

    private String mEuUcenterIp = "http://eu.accounts.example";
    private String mEuUcenterPort = "8000";
    private String mEuC02Ip = "http://eu.devices.example";
    private String mEuC02Port = "8000";

    private String mUsUcenterIp = "http://us.accounts.example";
    private String mUsUcenterPort = "8000";
    private String mUsC02Ip = "http://us.devices.example";
    private String mUsC02Port = "8000";

    private String mTestUcenterIp = "http://test.accounts.example";
    private String mTestUcenterPort = "8000";

    private String mTestC02Ip = "http://test.devices.example";
    private String mTestC02Port = "8000";

    /**
     * A single listener serves all seven buttons and dispatches on the view id; an id not listed
     * falls through the switch and does nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cn:
                    setUcenterEtContent(mCnUcenterIp, mCnUcenterPort);
                    setC02EtContent(mCnC02Ip, mCnC02Port);
                    break;
                case R.id.btn_us:
                    setUcenterEtContent(mUsUcenterIp, mUsUcenterPort);
                    setC02EtContent(mUsC02Ip, mUsC02Port);
                    break;
                case R.id.btn_eu:
                    setUcenterEtContent(mEuUcenterIp, mEuUcenterPort);
                    setC02EtContent(mEuC02Ip, mEuC02Port);
                    break;
                case R.id.btn_test:
                    setUcenterEtContent(mTestUcenterIp, mTestUcenterPort);
                    setC02EtContent(mTestC02Ip, mTestC02Port);
                    break;
                case R.id.btn_cancel:
                    finish();
                    break;
                case R.id.btn_ok:
                    setIp();
                    break;
                case R.id.btn_clear:
                    resetBaseUrlDefault();
                    break;
            }
        }
    };

    private void setUcenterEtContent(String ip, String port) {
        mEtUcenterBaseIp.setText(ip);
        mEtUcenterPort.setText(port);
    }

    private void setC02EtContent(String ip, String port) {
        mEtC02BaseIp.setText(ip);
        mEtC02Port.setText(port);
    }

    private void setIp() {
        String ucenterBaseIp = mEtUcenterBaseIp.getText().toString().trim();
        String ucenterPort = mEtUcenterPort.getText().toString().trim();
        String c02BaseIp = mEtC02BaseIp.getText().toString().trim();
        String c02Port = mEtC02Port.getText().toString().trim();
        boolean checkResult = checkInputInfo(ucenterBaseIp, ucenterPort, c02BaseIp, c02Port);
        if (checkResult) {
            String c02Ip = c02BaseIp + ":" + c02Port + "/c02br30/";
            String ucenterIp = ucenterBaseIp + ":" + ucenterPort + "/user/";
            // The running app gets the built URLs through SLWebUrl, but the raw base and port
            // strings are what get saved, so onLoadData can refill each field separately.
            SLWebUrl.getInstance().setC02BaseUrl(c02Ip);
            SLWebUrl.getInstance().setUcenterBaseUrl(ucenterIp);
            SLSpUtils.getInstance().putString("UCENTER_BASE_IP", ucenterBaseIp);
            SLSpUtils.getInstance().putString("UCENTER_PORT", ucenterPort);
            SLSpUtils.getInstance().putString("C02_BASE_IP", c02BaseIp);
            SLSpUtils.getInstance().putString("C02_PORT", c02Port);
            SLLog.d(TAG, "setIp> ucenterIp： " + ucenterIp);
            SLLog.d(TAG, "setIp> c02Ip： " + c02Ip);
            finish();
        }
    }

    /**
     * Only emptiness is checked. Any field that is empty after trimming shows a toast and returns
     * false, leaving the screen open; ports are not checked for being numeric.
     */
    private boolean checkInputInfo(String ucenterBaseIp, String ucenterPort, String c02BaseIp, String c02Port) {
        boolean result = true;
        if (TextUtils.isEmpty(ucenterBaseIp) || TextUtils.isEmpty(ucenterPort)
                || TextUtils.isEmpty(c02BaseIp) || TextUtils.isEmpty(c02Port)) {
            Toast.makeText(getApplicationContext(), "EditText, content can not be empty.", Toast.LENGTH_SHORT).show();
            result = false;
        }
        return result;
    }

    @Override
    protected void onInit() {

    }

    @Override
    protected void onLoadData() {
        // Missing keys default to empty strings, so the fields open blank on first use or after
        // Clear.
        String ucenter_base_ip = SLSpUtils.getInstance().getString("UCENTER_BASE_IP", "");
        String ucenter_port = SLSpUtils.getInstance().getString("UCENTER_PORT", "");
        String c02_base_ip = SLSpUtils.getInstance().getString("C02_BASE_IP", "");
        String c02_port = SLSpUtils.getInstance().getString("C02_PORT", "");

        // The four fields are filled from storage, not from the presets, so they show the last
        // values confirmed with OK.
        setC02EtContent(c02_base_ip, c02_port);
        setUcenterEtContent(ucenter_base_ip, ucenter_port);
    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onTitleBarBtnClick(View view, SLTitleBarConfig.TitleBtnClickState titleBtnClickState) {

    }

    @Override
    protected SLTitleBarConfig getTitleBarConfig() {
        SLTitleBarConfig config = new SLTitleBarConfig();
        config.setShowTitleBar(false);
        return config;
    }

    @Override
    protected View onCreateSubActivityView(LayoutInflater inflater) {
        View view = View.inflate(this, R.layout.activity_cutover_url, null);
        mEtUcenterBaseIp = (EditText) view.findViewById(R.id.et_ucenter_base_ip);
        mEtUcenterPort = (EditText) view.findViewById(R.id.et_ucenter_port);
        mEtC02BaseIp = (EditText) view.findViewById(R.id.et_c02_base_ip);
        mEtC02Port = (EditText) view.findViewById(R.id.et_c02_port);
        mBtnCN = (Button) view.findViewById(R.id.btn_cn);
        mBtnUS = (Button) view.findViewById(R.id.btn_us);
        mBtnEU = (Button) view.findViewById(R.id.btn_eu);
        mBtnTest = (Button) view.findViewById(R.id.btn_test);
        mBtnCancel = (Button) view.findViewById(R.id.btn_cancel);
        mBtnOk = (Button) view.findViewById(R.id.btn_ok);
        mBtnClear = (Button) view.findViewById(R.id.btn_clear);

        // 设置监听事件
        mBtnCN.setOnClickListener(mOnClickListener);
        mBtnUS.setOnClickListener(mOnClickListener);
        mBtnEU.setOnClickListener(mOnClickListener);
        mBtnTest.setOnClickListener(mOnClickListener);
        mBtnCancel.setOnClickListener(mOnClickListener);
        mBtnOk.setOnClickListener(mOnClickListener);
        mBtnClear.setOnClickListener(mOnClickListener);
        return view;
    }

    /**
     * Stores empty strings rather than removing the keys, and onLoadData reads them back as blank
     * fields; which URLs then apply is decided by SLWebUrl's own reset.
     */
    private void resetBaseUrlDefault() {
        SLSpUtils.getInstance().putString("UCENTER_BASE_IP", "");
        SLSpUtils.getInstance().putString("UCENTER_PORT", "");
        SLSpUtils.getInstance().putString("C02_BASE_IP", "");
        SLSpUtils.getInstance().putString("C02_PORT", "");
        SLWebUrl.getInstance().resetBaseUrlDefault();
        finish();
    }
}
