/*
 * Shows the local smart devices that the cloud reports as online, with their firmware versions,
 * and runs firmware upgrades for one device or for all of them. An upgrade first sends a firmware
 * URL to the device over TCP. It then makes HTTP GETs for the current and latest firmware and one
 * that triggers the update, and starts a chain of POST polls in UpdateFirmwareTask, whose replies
 * handleProgress turns into row state. Row state lives in ProgressBarValue entries in
 * SLDeviceManager's shared bar list, indexed like mSmartDeviceList. Each change sends message 103
 * to SLDeviceManager's handler, updateProgressBar redraws the list, and a per-IP timer marks a row
 * failed if no download or install progress arrives within five minutes.
 */
package com.galnetia.pulseflex.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.galnetia.common.manager.ThreadManager;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.constants.SLConstants;
import com.galnetia.pulseflex.controller.SLFirmwareVersionController;
import com.galnetia.pulseflex.controller.SLSmartDeviceController;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.manager.SLFontManager;
import com.galnetia.pulseflex.manager.SLFwResponseObject;
import com.galnetia.pulseflex.models.SLCloudDevice;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.protocol.SLFirmwareUpdateProtocol;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLRequestHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the update-all button and the version icon, and as SLDeviceManager's
 * UpdateFirmwareProgress callback. Row indices are shared: position i in mSmartDeviceList, in the
 * adapter and in SLDeviceManager's bar list all refer to the same device once initLayoutView has
 * run.
 */
public class SLFirmwareUpdateActivity extends SLBaseActivity implements View.OnClickListener, SLDeviceManager.UpdateFirmwareProgress{
    private static final String TAG = "Firmware";
    
    /** The smart devices of bulb which local fetched. */
    private ArrayList<SLSmartDevice> mSmartDeviceList = new ArrayList<SLSmartDevice>();
    
    private ListView mListView;
    private ImageView mVersionPresentShow;
    private TextView mVersionPresentTextView;
    private Button mUpdateAllBtn;
    private SLFirmwareUpdateAdapter mAdapter;
    private progressBarCallback mCallback = null;
    private String [] mFwProgStatus;
    /**
     * Install status names from the flash_prog_status array, indexed by the first field of an
     * install poll reply; the entry equal to "Finished" marks a completed upgrade.
     */
    private String [] mFlashprogStatus;
    /** item holder*/
    private static class SpeakerHolder {
        // progressBar
        ProgressBar progressBar;
        TextView progressBarText;
        TextView updateText;
        TextView tvLightName;
        TextView tvVersionName;
        ImageView updateIcon;
    }
  //cloud
    private Map<String,String> mMapVersion = new HashMap<String,String>();
    /**
     * Like mMapVersion, keyed by device LAN IP; maps each IP to its region code, which is wrapped
     * in dashes to build version strings such as "-US-2.0.1".
     */
    private Map<String,String> mMapRegion = new HashMap<String,String>();
    /**
     * Wrapped with Collections.synchronizedMap because workers add timers, Timer threads remove
     * their own entry and onDestroy iterates it; each map holds at most one pending timeout timer
     * per device IP.
     */
    private Map<String,Timer> mMapUpgradingTimer = Collections.synchronizedMap(new HashMap<String,Timer>());
    /**
     * Used only when the screen was not opened from the update dialog: one cloud version for every
     * device, compared with each device's installed version.
     */
    private String mCloudVersion = "";
    /**
     * Base URL that "index.xml" is appended to, so it must already end with its path separator,
     * e.g. "base/" gives "base/index.xml".
     */
    private String mCloudUrl = "";
    /**
     * Count of devices needing an update, passed by the caller; zero greys out and disables the
     * update-all button.
     */
    private int mWillUpdateCount = 0; 
    /**
     * Wrapped in dashes after it is read, so region "EU" becomes "-EU-" and the title reads
     * "V-EU-" followed by mCloudVersion.
     */
    private String mRegionCode;
    private static final String FileName_index = "index.xml";
    private static final String FileName_info = "firmware_info.xml";
    /**
     * Milliseconds; used for the connect, socket and connection-manager timeouts of each poll and
     * as the post delay after install status "3".
     */
    private static final int TIMEOUT = 10000;
    /**
     * True selects per-region cloud versions and URLs from SLFirmwareVersionController; false uses
     * the single mCloudVersion and mCloudUrl from the intent.
     */
    private boolean isFromUpdateDialog = false;
    /**
     * State of one list row, stored in SLDeviceManager's shared list rather than in the adapter.
     * Workers, polling tasks and timeout timers write it, and the adapter reads it on each redraw.
     * isWaiting covers the URL send, isStartUpdate covers download and install, isNew means up to
     * date, and isUnSuccess means failed.
     */
    public class ProgressBarValue{
        // 视图初始化值
        public boolean isNew;
        public boolean isStartUpdate;
        public boolean isWaiting;
        public boolean isUnSuccess;
        /**
         * Percent taken from the second field of a poll reply and shown with a "%" suffix; an
         * unparsable value is stored as 0.
         */
        public int progressBarValue;
        public String updateText;
        public int updateTextColor;
        // 设备IP标记
        public String deviceIP;
        public String statuName;
        public int statuValue;
    }

    /**
     * Must run before anything indexes the bar list. It reads the intent, tags each local device
     * with installed and cloud version strings and isNew, and keeps only devices the cloud lists
     * as online. It appends one ProgressBarValue per kept device in the same order and binds the
     * adapter to both lists.
     */
    private void initLayoutView(View view) {
        mSmartDeviceList = SLSmartDeviceController.getInstance()
                .getSmartDevices();
        // The launching intent is expected to carry VERSION and REGIONMAP as maps keyed by device
        // IP; the unchecked casts trust that type.
        mMapVersion = (Map<String, String>) getIntent().getSerializableExtra(
                "VERSION");
        mMapRegion = (Map<String, String>) getIntent().getSerializableExtra(
                "REGIONMAP");
        mCloudVersion = (String) getIntent().getSerializableExtra("CLOUD");
        mCloudUrl = (String) getIntent().getSerializableExtra("CLOUDRUL");
        mRegionCode = (String) getIntent().getSerializableExtra("REGION");
        mWillUpdateCount = getIntent().getIntExtra("UPDATECOUNT", 0);
        isFromUpdateDialog = getIntent().getBooleanExtra("FROMUPDATEDIALOG",false);
        if (mRegionCode != null) {
            mRegionCode = "-" + mRegionCode + "-";
        }
        // 遍历Map
        Iterator<Map.Entry<String, String>> iter = mMapVersion.entrySet()
                .iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();
            // Map的key为局域网IP地址
            for (int i = 0; i < mSmartDeviceList.size(); i++) {
                if (mSmartDeviceList.get(i).getIpAddress().equals(key)) {
                    mSmartDeviceList.get(i).setCurrentVersion(
                            "-" + mMapRegion.get(key) + "-"
                                    + val.toString());
                    // A null cloud version for the region means none is known; the device is then
                    // treated as up to date and its cloud version is left unchanged. Otherwise the
                    // bare installed version is compared with the bare cloud version.
                    if (isFromUpdateDialog) {
                        String cloudVersion = SLFirmwareVersionController
                                .getInstance().getCloudVersion(
                                        mMapRegion.get(key));
                        if (cloudVersion != null) {
                            mSmartDeviceList.get(i).setCloudVersion(
                                    "-" + mMapRegion.get(key) + "-"
                                            + cloudVersion);
                        }
                        mSmartDeviceList.get(i).setIsNew(
                                cloudVersion == null ? true : val.toString()
                                        .equals(cloudVersion));
                    } else {
                        // The comparison uses the bare version strings without the region prefix,
                        // e.g. "2.0.1" against mCloudVersion "2.0.1" gives isNew true.
                        mSmartDeviceList.get(i).setCloudVersion("-" + mMapRegion.get(key) + "-" + mCloudVersion);
                        mSmartDeviceList.get(i).setIsNew(val.toString().equals(mCloudVersion));
                    }
                    SLLog.e(TAG, "###Key : Value = " + key + " : "
                            + mSmartDeviceList.get(i).getCurrentVersion()
                            + " : " + mSmartDeviceList.get(i).getIsNew());
                }
            }
        }
        mFwProgStatus = getResources().getStringArray(R.array.firmware_prog_status);
        // Only the install status names are looked up later, by index, in handleProgress.
        mFlashprogStatus = getResources().getStringArray(R.array.flash_prog_status);

        //版本升降级说明
        mVersionPresentTextView = (TextView) view.findViewById(R.id.tv_version_presentation);
        mVersionPresentTextView.setText("V"+mRegionCode + mCloudVersion);
        // The whole presentation block is hidden, although its text was set just above.
        view.findViewById(R.id.ll_version_presentation).setVisibility(View.GONE);
        mVersionPresentShow = (ImageView) view.findViewById(R.id.iv_version_present_show);
        mVersionPresentShow.setOnClickListener(this);
        //顶部 全部升展
        mUpdateAllBtn = (Button) view.findViewById(R.id.btn_update_all);
        mUpdateAllBtn.setOnClickListener(this);
        // With nothing to update the button is greyed and made unclickable; updateProgressBar can
        // also set this later.
        if (mWillUpdateCount == 0){ 
            mUpdateAllBtn.setClickable(false);
            mUpdateAllBtn.setTextColor(getResources().getColor(R.color.gray));
        }
        mListView = (ListView) view.findViewById(R.id.firmware_list_view);
        // Registers this activity with SLDeviceManager so its updateProgressBar is the callback
        // for progress refreshes.
        SLDeviceManager.getInstance().setUpdateFirmwareProgress(this);
        ArrayList<SLCloudDevice> cloudDevices = SLDeviceManager.getInstance().getCloudDevices();
        ArrayList<SLSmartDevice> tempSmartDeviceList = new ArrayList<SLSmartDevice>();
        // Cleared so that bar entries are appended from index 0 in step with tempSmartDeviceList;
        // this lockstep is what keeps the two lists' indices aligned.
        SLDeviceManager.getInstance().getBarValueList().clear();
        for (int i = 0; i < mSmartDeviceList.size(); i++) {
            SLLog.d(TAG, "initLayoutView()-> 本地单灯列表 "+i+": "+mSmartDeviceList.get(i).getMacAddress());
            //判断单灯是否在云端在线
            boolean isDeviceFoundFromCloudList = false;
            // A device counts as online when some cloud entry has keep-alive 1 and a uuid equal to
            // its MAC ignoring case, e.g. "aa:bb:cc:dd:ee:ff" matches "AA:BB:CC:DD:EE:FF".
            for (SLCloudDevice cloudDevice : cloudDevices) {
                if (cloudDevice.getIsKeepAlive() == 1
                        && mSmartDeviceList.get(i).getMacAddress().equalsIgnoreCase(cloudDevice.getUuid())) {
                    isDeviceFoundFromCloudList = true;
                    break;
                }
            }
            if (!isDeviceFoundFromCloudList) {
                SLLog.e(TAG, "initLayoutView()-> 本地单灯没匹配到云端在线的灯 " + mSmartDeviceList.get(i).getMacAddress());
            } else {
                tempSmartDeviceList.add(mSmartDeviceList.get(i));
                ProgressBarValue bar = new ProgressBarValue();
                bar.deviceIP = mSmartDeviceList.get(i).getIpAddress();
                bar.isStartUpdate = false;
                bar.isNew = mSmartDeviceList.get(i).getIsNew();
                bar.isWaiting = false;
                bar.isUnSuccess = false;
                // Up-to-date rows get their "is new" text and colour now; other rows keep a null
                // text and colour 0 until a poll or a failure sets them.
                if (bar.isNew) {
                    bar.updateText = getString(R.string.update_firmware_is_new);
                    bar.updateTextColor = getResources().getColor(R.color.update_over_text);
                }
                // ProgressBarValue does not override equals, so contains compares identity and a
                // freshly built entry is never found; each kept device therefore gets exactly one
                // new entry.
                if (SLDeviceManager.getInstance().getBarValueList() != null
                        && !SLDeviceManager.getInstance().getBarValueList().contains(bar)) {
                    SLDeviceManager.getInstance().getBarValueList().add(bar);
                }
            }
        }
        // From here on, adapter positions and worker indices cover only online devices, matching
        // the bar list built above.
        mSmartDeviceList = tempSmartDeviceList;
        mAdapter = new SLFirmwareUpdateAdapter(getApplicationContext(), mSmartDeviceList, SLDeviceManager.getInstance().getBarValueList());
        mListView.setAdapter(mAdapter);
             
        //点击全部升级返回时，界面处的处理
        if (SLDeviceManager.getInstance().getHandler() != null && SLDeviceManager.getInstance().getHandler().hasMessages(103)){
            mUpdateAllBtn.setText(getString(R.string.update_firmware_updating));
            mUpdateAllBtn.setClickable(false);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Starts one long-pool task for each row that is neither up to date nor failed. Each task
     * marks the row waiting and pauses 3 s. It resolves the firmware URL, sends it over TCP and,
     * on success, queries the firmware, triggers the update and starts the row's timeout timer.
     * The early return treats queued 103 messages as an update-all pass already running.
     */
    private void upgradeAllDevice() {
        Handler handler = SLDeviceManager.getInstance().getHandler();
        if (handler != null && handler.hasMessages(103)) {
            return;
        }
        mUpdateAllBtn.setText(getString(R.string.update_firmware_updating));
        mUpdateAllBtn.setClickable(false);

        for (int i = 0; i < SLDeviceManager.getInstance().getBarValueList()
                .size(); i++) {
            if (!SLDeviceManager.getInstance().getBarValueList().get(i).isNew
                    && !SLDeviceManager.getInstance().getBarValueList().get(i)
                            .isUnSuccess) {
                // Incremented on the calling thread before the task runs, so the started count is
                // already ahead of the finished count when the first progress refresh arrives.
                SLDeviceManager.mUpdateStartedCount++;
                // Final copy of the loop index for the anonymous Runnable; it indexes both
                // mSmartDeviceList and the bar list.
                final int j = i;
                
                ThreadManager.getLongPool().execute(new Runnable() {
                    @Override
                    public void run() {

                        SLDeviceManager.getInstance().getBarValueList()
                                .get(j).isWaiting = true;
                        SLDeviceManager.getInstance().getBarValueList()
                                .get(j).isUnSuccess = false;
                        // 更新progress bar；
                        Message msg = new Message();
                        msg.what = 103;
                        SLDeviceManager.getInstance().getHandler()
                                .sendMessage(msg);

                        // 进行升级提供文件的TCPSend
                        try {
                            // Fixed 3 s pause between showing the waiting state and the TCP send;
                            // an interrupt is only logged and the send still happens.
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        String path = null;

                        // Region is looked up by MAC; a missing region or a missing cloud URL
                        // marks the row failed, sends a refresh and ends this worker without any
                        // network call.
                        if (isFromUpdateDialog) {
                            String regionCode = SLFirmwareVersionController
                                    .getInstance().getRegionCode(
                                            mSmartDeviceList.get(j)
                                                    .getMacAddress());
                            if (regionCode == null) {
                                Message msg1 = new Message();
                                SLDeviceManager.getInstance().getBarValueList()
                                        .get(j).isUnSuccess = true;
                                SLDeviceManager.getInstance().getBarValueList()
                                        .get(j).isStartUpdate = false;
                                SLDeviceManager.getInstance().getBarValueList()
                                        .get(j).isWaiting = false;
                                SLDeviceManager.getInstance().getBarValueList()
                                        .get(j).isNew = false;
                                msg1.what = 103;
                                SLDeviceManager.getInstance().getHandler()
                                        .sendMessage(msg1);
                                return;
                            }
                            path = SLFirmwareVersionController.getInstance()
                                    .getCloudVersionUrl(regionCode);
                            if (path == null) {
                                Message msg1 = new Message();
                                SLDeviceManager.getInstance().getBarValueList()
                                        .get(j).isUnSuccess = true;
                                SLDeviceManager.getInstance().getBarValueList()
                                        .get(j).isStartUpdate = false;
                                SLDeviceManager.getInstance().getBarValueList()
                                        .get(j).isWaiting = false;
                                SLDeviceManager.getInstance().getBarValueList()
                                        .get(j).isNew = false;
                                msg1.what = 103;
                                SLDeviceManager.getInstance().getHandler()
                                        .sendMessage(msg1);
                                return;
                            }
                        } else {
                            // Without the update dialog every device receives the same URL,
                            // mCloudUrl followed by "index.xml".
                            path = mCloudUrl + FileName_index;
                        }
                        // False from the TCP send marks the row failed and stops here; no HTTP
                        // request or timer follows.
                        boolean send = tcpSendUrl2Device(mSmartDeviceList.get(j),
                                path);
                        if (false == send) {
                            Message msg1 = new Message();
                            SLDeviceManager.getInstance().getBarValueList()
                                    .get(j).isUnSuccess = true;
                            SLDeviceManager.getInstance().getBarValueList()
                                    .get(j).isStartUpdate = false;
                            SLDeviceManager.getInstance().getBarValueList()
                                    .get(j).isWaiting = false;
                            SLDeviceManager.getInstance().getBarValueList()
                                    .get(j).isNew = false;
                            msg1.what = 103;
                            SLDeviceManager.getInstance().getHandler()
                                    .sendMessage(msg1);
                        } else {
                            SLLog.e(TAG,"********** send url to device finish>>>  to execute update!!!!!!!!!!!!!!"+ mSmartDeviceList.get(j).getName());
                            // Asynchronous; updateFirmware is issued right after without waiting
                            // for the firmware query to answer.
                            getCurrentFirmwareVersion(mSmartDeviceList.get(j));
                            SLLog.e(TAG, "mSmartDeviceList size = " +mSmartDeviceList.size()+ " ; SLDeviceManager.getInstance().getBarValueList() size = "+SLDeviceManager.getInstance().getBarValueList().size());

                            // 在此进行升级流程
                            updateFirmware(mSmartDeviceList.get(j), j);
                            // Started after the update request is queued; handleProgress cancels
                            // it on the first download or install reply, otherwise it marks the
                            // row failed after five minutes.
                            startAUpgradeTimeoutTimer(mSmartDeviceList.get(j).getIpAddress());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_update_all:
            TextView dialogTitle = new TextView(SLFirmwareUpdateActivity.this);
            dialogTitle.setText(R.string.change_wifi_prompt_title);
            dialogTitle.setGravity(Gravity.CENTER_HORIZONTAL
                    | Gravity.CENTER);
            dialogTitle.setTextSize(20);
            dialogTitle.setTextColor(Color.WHITE);
            dialogTitle.setBackgroundColor(Color.BLACK);
            dialogTitle.setPadding(0, UIUtils.dip2px(9), 0,
                    UIUtils.dip2px(9));
            new AlertDialog.Builder(SLFirmwareUpdateActivity.this)
                    .setCustomTitle(dialogTitle)
                    .setMessage(R.string.prompt_upgrade_warning)
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    upgradeAllDevice();
                                }
                            }).create().show();
            break;
        case R.id.iv_version_present_show:
            Intent intent = new Intent(getApplicationContext(), SLVersionPresentActivity.class);
            startActivity(intent);
        }
    }
    /**
     * One field for all devices, so with several upgrades running it holds whichever device
     * answered last.
     */
    private String mCurrentFirmware;
    /**
     * 获取当前的固件ID
     * 
     * @param device
     */
    private void getCurrentFirmwareVersion(final SLSmartDevice device) {
        // GETs the device's firmware details at http plus its IP plus the details path. A reply
        // with "CurrentFirmware" stores the ID on the device and sends message 101. Any parsed or
        // unparsable reply then chains to the latest-firmware query, while a network failure only
        // clears mCurrentFirmware and stops the chain.
        String url = SLConstants.HTTP + device.getIpAddress()
                + SLConstants.SEARCH_FIRMWARE_DETAILS;
        SLRequestHandler.getInstance().sendRequest(Method.GET, url,
                new SLRequestHandler.RequestCompletedCallback() {

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.has("CurrentFirmware")) {
                                SLLog.i(TAG, "getCurrentFirmwareVersion onSuccess,  deviceName= " +device.getName()); 
                                mCurrentFirmware = obj
                                        .getString("CurrentFirmware");
                                device.setCurrentFirmwareID(obj
                                        .getString("CurrentFirmware")); 
                                Message msg = new Message();
                                msg.what = 101;
                                SLDeviceManager.getInstance().getHandler().sendMessage(msg);
                            } else {
                            	SLLog.e(TAG, "getCurrentFirmwareVersion no no no no has CurrentFirmware,  deviceName= " +device.getName()); 
                                // Reads "Error" only so that a reply lacking it throws into the
                                // catch below, which clears mCurrentFirmware; a present value is
                                // discarded.
                                obj.getString("Error");                             
                            }
                        } catch (JSONException e) {
                            mCurrentFirmware="";
                        }
                        getLatestFirmwareVersion(device);
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        SLLog.e(TAG, "getCurrentFirmwareVersion failed!!! VolleyError: " +error.toString()+",  deviceName= " +device.getName()); 
                        mCurrentFirmware="";
                    }
                });
    }
    
    private String mLatestFirmware;
    /**
     * GETs the device's latest firmware ID. On "LatestFirmware" it stores the value, compares it
     * with mCurrentFirmware, saves it on the device and sends message 102. A reply without the
     * key, a parse error or a network failure sends nothing.
     */
    private void getLatestFirmwareVersion(final SLSmartDevice device) {
        String url = SLConstants.HTTP + device.getIpAddress()
                + SLConstants.LATEST_FIRMWARE;
        SLRequestHandler.getInstance().sendRequest(Method.GET, url,
                new SLRequestHandler.RequestCompletedCallback() {

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.has("LatestFirmware")) { 
                                SLLog.i(TAG, "getLatestFirmwareVersion onSuccess,  deviceName= " +device.getName());
                                mLatestFirmware = obj.getString("LatestFirmware");
                                checkIfUpdateAvailable();
                                device.setLatestFirmwareID(obj.getString("LatestFirmware"));
                                Message msg3 = new Message();
                                msg3.what = 102;
                                SLDeviceManager.getInstance().getHandler().sendMessage(msg3); 
                                
                            }else {
                                SLLog.e(TAG, "getLatestFirmwareVersion no no no has LatestFirmware11111111111111111111,  deviceName= " +device.getName());
                            }
                        } catch (JSONException e) {
                            mLatestFirmware="";
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        mLatestFirmware="";
                        SLLog.e(TAG, "getLatestFirmwareVersion failed222222222222222222222222 error= " +error.toString()+",  deviceName= " +device.getName());
                    }

                });
    }
    /**
     * Only logs; with an empty current ID nothing is compared, and no state changes either way.
     */
    private void checkIfUpdateAvailable() {
        if (!TextUtils.isEmpty(mCurrentFirmware)) {

          if (TextUtils.equals(mCurrentFirmware, mLatestFirmware)) {
              SLLog.e(TAG, "Speaker is up to date");
          } else {
              SLLog.e(TAG, "The latest firmware update available");
          }
        }
    }

    /**
     * Holds the most recently started poll task; each poll overwrites it, so earlier tasks are no
     * longer referenced here.
     */
    private UpdateFirmwareTask mFirmwareTask;
    /**
     * Creates the row's poll runnable in style "1" (download polling) and sends the update trigger
     * GET. Only a JSON reply whose Status is "Success" schedules the first poll, 1.5 s later on
     * the shared handler. Any other reply or a failure starts no polling, leaving the timeout
     * timer as the only thing that changes the row.
     */
    private void updateFirmware(SLSmartDevice device, int pos) {

        String url = SLConstants.HTTP + device.getIpAddress()
                + SLConstants.FIRMWARE_UPDATE;

        RunableByParam runnable = new RunableByParam(device, pos);
        runnable.setStyle("1");
        // Keyed by row index; a new upgrade of the same row replaces the old runnable, and with it
        // its empty-reply counter.
        mRunableMap.put(pos, runnable);
        final int final_pos = pos;
        SLLog.i(TAG, "updateFirmware ::: " + url);
        SLRequestHandler.getInstance().sendRequest(Method.GET, url, new SLRequestHandler.RequestCompletedCallback() {

            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject obj = new JSONObject(response);
                    if (TextUtils.equals("Success", obj
                            .getString("Status"))) {
                        SLLog.i(TAG, "updateFirmware - sendrequest - success - will be PostDelayed mRunable!!!"); 
                        SLDeviceManager.getInstance().getHandler().postDelayed(mRunableMap.get(final_pos), 1500);
                    }
                    else {
                        SLLog.e(TAG, "updateFirmware Status faile!!!!!!111111");
                    }
                } catch (JSONException e) {
                }
            }
            
            @Override
            public void onFailure(VolleyError error) {
                SLLog.e(TAG, "updateFirmware failed!!!  VolleyError: " +error.toString());
            }
        });
    }
    
    /**
     * One poll runnable per row position; onPostExecute looks it up by position to re-post polls.
     */
    private HashMap<Integer, RunableByParam> mRunableMap = new HashMap<Integer, RunableByParam>();
    private RunableByParam mRunnable = null;
    
    /**
     * A re-postable poll step for one row: each run starts a fresh UpdateFirmwareTask with the
     * current style. Style "1" is used while downloading and "2" while installing. mNullCount
     * counts empty poll replies for the row across all its tasks and is never reset.
     */
    class RunableByParam implements Runnable {
        private String mStyle ;
        private SLSmartDevice mDevice ;
        private int mPos ;
        private int mNullCount = 0;
        public RunableByParam (SLSmartDevice device, int pos) {
            mDevice = device;
            mPos = pos;
        }
        
        public void run() {
            SLLog.i(TAG, "mRunable in run() !!! "); 
            mFirmwareTask = new UpdateFirmwareTask(mDevice, mPos);
            mFirmwareTask.execute(mStyle);
            SLLog.i(TAG, "mRunable in run() !!! over !!!"); 
        }
        
        public void setStyle(String style){
            mStyle = style;
        }
    }
    
    /**
     * AsyncTask for updating Firmware.
     * 
     */

    public class UpdateFirmwareTask extends AsyncTask<String, Void, String> {

        private int mResponseNullReturnCont = 0;
        /**
         * The task makes one poll. The background part POSTs pollStatus=style to the device's
         * progress endpoint and returns the body, or "" on any error. onPostExecute then re-polls,
         * hands the reply to handleProgress, or finishes the row.
         */
        private String mStyle;
        private SLSmartDevice mDevice;
        private int mPos;
        /**
         * 
         * @param device,pos
         * 
         */
        public UpdateFirmwareTask(SLSmartDevice device,int pos) {
            mDevice = device;
            mPos = pos;
        }

        @Override
        protected String doInBackground(String... params) {
            // Kept so onPostExecute can re-post the same style it was started with.
            mStyle = params[0];
            String url = SLConstants.HTTP + mDevice.getIpAddress()
                    + SLConstants.FIRMWARE_PROGRESS;
            SLLog.e(TAG, "UpdateFirmwareTask doInBackground = " + url);
            String postResponse = "";

            // Each poll builds its own client with 10 s connect, socket and connection-manager
            // timeouts and shuts its connection manager down in the finally block.
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
            ConnManagerParams.setTimeout(httpParams, TIMEOUT);
            HttpClient httpclient = new DefaultHttpClient(httpParams);

            HttpPost httppost = new HttpPost(url);
            try {

                List<NameValuePair> networkSettingsPairs = new ArrayList<NameValuePair>(
                        1);
                // Form body of a single field, e.g. "pollStatus=1" for download polling.
                networkSettingsPairs.add(new BasicNameValuePair("pollStatus",
                        params[0]));
                httppost.setEntity(new UrlEncodedFormEntity(networkSettingsPairs));
                HttpResponse response;
                response = httpclient.execute(httppost);
                HttpEntity resEntity = response.getEntity();
                postResponse = EntityUtils.toString(resEntity);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
            // Any exception leaves postResponse as "", which onPostExecute counts as an empty
            // reply.
            return postResponse;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // A non-empty reply is either an HTML page or poll data; an empty one counts toward
            // the row's limit of empty replies.
            if (!TextUtils.isEmpty(response)) {
                SLLog.d(TAG, "if (!TextUtils.isEmpty(response)) UpdateFirmwareTask - onPostExecute =  " + response);
                // A reply starting with "<html>" is not poll data, so the same style is polled
                // again 1.5 s later through the row's runnable.
                if (response.startsWith("<html>")) {
                    mRunableMap.get(mPos).setStyle(mStyle);
                    SLDeviceManager.getInstance().getHandler().postDelayed(mRunableMap.get(mPos), 1500);
                } else {
                    
                    SLLog.i(TAG, "Before Run handleProgress Device info = " + mDevice.getIpAddress() +" : " +mDevice.getName());
                    handleProgress(response, mDevice, mPos); 
                }
            } else {
                // The counter lives on the row's runnable, not on this task, so it accumulates
                // across polls; on the tenth empty reply nothing is rescheduled and polling for
                // the row stops.
                if (++mRunableMap.get(mPos).mNullCount == 10) {
                    SLLog.d(TAG, "else UpdateFirmwareTask - onPostExecute =  NULL; Count = 10; Return !!!");
                } else {
                    SLLog.d(TAG, "else UpdateFirmwareTask - onPostExecute =  " + response);
                    // While installing, an empty reply after the bar already shows 100 is treated
                    // as a finished install and handled like the "Finished" status in
                    // handleProgress.
                    if (mStyle.equals("2")) {
                        if (SLDeviceManager.getInstance().getBarValueList().get(mPos).progressBarValue == 100) {
                            SLLog.d(TAG, "######SLDeviceManager.getInstance().getBarValueList().get(mPos).progressBarValue == 100, update success!!!!!!!!!!" + mDevice.getName());
                            SLDeviceManager.getInstance().getBarValueList().get(mPos).isStartUpdate = false;
                            SLDeviceManager.getInstance().getBarValueList().get(mPos).updateText = getString(R.string.update_firmware_is_new);
                            SLDeviceManager.getInstance().getBarValueList().get(mPos).updateTextColor = getResources().getColor(R.color.update_over_text);
                            SLDeviceManager.getInstance().getBarValueList().get(mPos).isNew = true;
                            SLDeviceManager.getInstance().getBarValueList().get(mPos).isWaiting = false;
                            // Finds the local device by the row's IP and sets its current version
                            // to the region-prefixed cloud version, so the redrawn row shows the
                            // new version.
                            for (SLSmartDevice localDevice : mSmartDeviceList) {
                                if (localDevice.getIpAddress().equalsIgnoreCase(
                                        SLDeviceManager.getInstance().getBarValueList().get(mPos).deviceIP)) {
                                    if (isFromUpdateDialog) {
                                        String cloudVersion = 
                                                SLFirmwareVersionController.getInstance().getCloudVersion(mMapRegion.get(SLDeviceManager.getInstance().getBarValueList().get(mPos).deviceIP));
                                        localDevice.setCurrentVersion("-"
                                                + mMapRegion
                                                        .get(SLDeviceManager
                                                                .getInstance()
                                                                .getBarValueList()
                                                                .get(mPos).deviceIP) + "-"
                                                + cloudVersion);
                                        // From the update dialog the new version is also recorded
                                        // in the controller under the device's MAC.
                                        SLFirmwareVersionController.getInstance().setLocalVersion(localDevice.getMacAddress(),cloudVersion);
                                    } else {
                                        localDevice.setCurrentVersion("-"
                                                + mMapRegion
                                                        .get(SLDeviceManager
                                                                .getInstance()
                                                                .getBarValueList()
                                                                .get(mPos).deviceIP) + "-"
                                                + mCloudVersion);
                                    }
                                    localDevice.setIsNew(true);
                                    break;
                                }
                            }
                            // Counts one more finished device. updateProgressBar compares this
                            // against mUpdateStartedCount to release the update-all button.
                            SLDeviceManager.mUpdateFinishedCount++;
                            Message msg = new Message();
                            msg.what = 103;
                            SLDeviceManager.getInstance().getHandler()
                                    .sendMessage(msg);
                            // Returning here skips the re-post below, so polling for this row
                            // ends.
                            return;
                        }
                    }
                    // Otherwise the same style is polled again after 1 s.
                    mRunableMap.get(mPos).setStyle(mStyle);
                    SLDeviceManager.getInstance().getHandler().postDelayed(mRunableMap.get(mPos), 1000);
                } 
            }
        }
    }
    
    /**
     * Parses one non-empty poll reply with SLFwResponseObject; a parse failure marks the row
     * failed and ends polling. The type comes from mValue[2], and the data field at getDataPos is
     * split on a fixed separator token into a status and a percent. Download and install replies
     * update the row, send a refresh and usually start the next poll directly.
     */
    private void handleProgress(String response, SLSmartDevice device, int pos) {

        SLFwResponseObject resObj = new SLFwResponseObject();
        if (!resObj.getValAndGenResVal(response)) {
            SLLog.e(TAG, "if (!resObj.getValAndGenResVal(response)) - UnSuccessfull !!!"); 
            SLDeviceManager.getInstance().getBarValueList().get(pos).isStartUpdate = false;
            SLDeviceManager.getInstance().getBarValueList().get(pos).isWaiting = false;
            SLDeviceManager.getInstance().getBarValueList().get(pos).isNew = false;
            SLDeviceManager.getInstance().getBarValueList().get(pos).isUnSuccess = true;
            Message msg = new Message();
            msg.what = 103;
            SLDeviceManager.getInstance().getHandler()
                    .sendMessage(msg);
            return;
        }
        int pollResType = 0;
        try {
            pollResType = Integer.parseInt(resObj.mValue[2]);
        } catch (NumberFormatException e) {
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        
        // mValue[2] is the poll type: 1 is download and 2 is install. An unparsable or missing value stays 0,
        // and so does any other type. For those, nothing below schedules another poll, so polling
        // ends and only the timeout timer can still change the row.
        if (pollResType == 1){
            SLDeviceManager.getInstance().getBarValueList().get(pos).isStartUpdate = true;
            SLDeviceManager.getInstance().getBarValueList().get(pos).updateText = getString(R.string.update_firmware_download);
            SLDeviceManager.getInstance().getBarValueList().get(pos).updateTextColor = getResources().getColor(R.color.update_ing_text);
            SLDeviceManager.getInstance().getBarValueList().get(pos).isWaiting = false;
        }
        else if (pollResType == 2) {
            SLDeviceManager.getInstance().getBarValueList().get(pos).isStartUpdate = true;
            SLDeviceManager.getInstance().getBarValueList().get(pos).updateText = getString(R.string.update_firmware_install);
            SLDeviceManager.getInstance().getBarValueList().get(pos).updateTextColor = getResources().getColor(R.color.update_ing_text);
            SLDeviceManager.getInstance().getBarValueList().get(pos).isWaiting = false;
        }
        
        // The first download or install reply cancels the five-minute timer; after that no timeout
        // guards the row.
        if ((1 == pollResType)
                || (2 == pollResType)) {
            SLLog.d(TAG, "Begin to get upgrade progress of "
                    + SLDeviceManager.getInstance().getBarValueList().get(pos).deviceIP
                    + ((1 == pollResType) ? ", download." : ", installing."));
            cancelAUpgradeTimeoutTimer(SLDeviceManager.getInstance().getBarValueList().get(pos).deviceIP);
        }
        if (pollResType == 1) {
            // data[0] is the status and data[1] the percent, e.g. a field that splits into "2" and
            // "45" gives status 2 and progress 45.
            String[] data = resObj.mValue[resObj.getDataPos()].split("zirgtspghwq");
            SLLog.e(TAG, getString(R.string.fetching_update));
            int val = 0;
            try {
                val = Integer.parseInt(data[0]);
            } catch (NumberFormatException e) {
            }

            if (val < 0 && val > 8){
                SLLog.e(TAG, getString(R.string.progress_starting));    
            } else if (val == 7 || val == 8) {
                // Status 7 or 8 returns before storing progress or starting another poll, so
                // download polling ends at this reply.
                SLLog.e(TAG, "0%");
                return;
            }            
                
            // An unparsable percent is shown as 0.
            int i = 0;
            try {
                i = Integer.parseInt(data[1]);
            } catch (NumberFormatException e) {
            }
            SLDeviceManager.getInstance().getBarValueList().get(pos).progressBarValue = i;
            // 更新progress bar；
            Message msg = new Message();
            msg.what = 103;
            SLDeviceManager.getInstance().getHandler()
                    .sendMessage(msg);
                
            // A percent of exactly "100" switches to install polling with style "2"; anything else
            // polls download again. Both start a new task at once rather than through the row's
            // delayed runnable.
            if (data[1].equals("100")) {
                mFirmwareTask = new UpdateFirmwareTask(device,pos);
                mFirmwareTask.execute("2");

            } else {
                mFirmwareTask = new UpdateFirmwareTask(device,pos);
                mFirmwareTask.execute("1");
            }
        } else if (pollResType == 2) {
            // Install replies use the same status and percent layout as download replies.
            String[] data = resObj.mValue[resObj.getDataPos()].split("zirgtspghwq");
            int val = 0;
            try {
                val = Integer.parseInt(data[0]);
            } catch (NumberFormatException e) {
            }

            // A status outside the flash_prog_status array is only logged; an in-range status
            // whose name is "Finished" marks the row up to date, updates the local version and
            // counts a finished device.
            if (val < 0 || val >= mFlashprogStatus.length){
                SLLog.e(TAG, "666>>"+getString(R.string.progress_started));
            } else if (mFlashprogStatus[val].equals("Finished")) {
                //更新固件成功
                SLDeviceManager.getInstance().getBarValueList().get(pos).isStartUpdate = false;
                SLDeviceManager.getInstance().getBarValueList().get(pos).updateText = getString(R.string.update_firmware_is_new);
                SLDeviceManager.getInstance().getBarValueList().get(pos).updateTextColor = getResources().getColor(R.color.update_over_text);
                SLDeviceManager.getInstance().getBarValueList().get(pos).isNew = true;
                SLDeviceManager.getInstance().getBarValueList().get(pos).isWaiting = false;
                for (SLSmartDevice localDevice : mSmartDeviceList) {
                    if (localDevice.getIpAddress().equalsIgnoreCase(
                            SLDeviceManager.getInstance().getBarValueList().get(pos).deviceIP)) {
                        if (isFromUpdateDialog) {
                            String cloudVersion = 
                                    SLFirmwareVersionController.getInstance().getCloudVersion(mMapRegion.get(SLDeviceManager.getInstance().getBarValueList().get(pos).deviceIP));
                            localDevice.setCurrentVersion("-"
                                    + mMapRegion
                                            .get(SLDeviceManager.getInstance()
                                                    .getBarValueList().get(pos).deviceIP)
                                    + "-" + cloudVersion);
                            SLFirmwareVersionController.getInstance().setLocalVersion(localDevice.getMacAddress(),cloudVersion);
                        } else {
                            localDevice.setCurrentVersion("-"
                                    + mMapRegion.get(SLDeviceManager
                                            .getInstance().getBarValueList()
                                            .get(pos).deviceIP) + "-"
                                    + mCloudVersion);
                        }
                        localDevice.setIsNew(true);
                        break;
                    }
                }           
                SLDeviceManager.mUpdateFinishedCount++;
                Message msg = new Message();
                msg.what = 103;
                SLDeviceManager.getInstance().getHandler().sendMessage(msg);
            }  
            
            // After the status check the percent is still handled. Status field "3" logs, posts a
            // delayed runnable and starts no further poll. Every other status stores the percent,
            // sends a refresh and polls style "2" again at once.
            int i = 0;
            try {
                i = Integer.parseInt(data[1]);
            } catch (NumberFormatException e) {
            }
            // Compares the raw string rather than the parsed val, so only exactly "3" matches.
            if (data[0].equals("3")){
                SLLog.e(TAG, "777>>"+getString(R.string.reboot_player));
                SLDeviceManager.getInstance().getHandler().postDelayed(mAlertRunnable, TIMEOUT);
            } else {
                SLDeviceManager.getInstance().getBarValueList().get(pos).progressBarValue = i;
                // 更新progress bar；
                Message msg = new Message();
                msg.what = 103;
                SLDeviceManager.getInstance().getHandler().sendMessage(msg);
                 
                mFirmwareTask = new UpdateFirmwareTask(device,pos);
                mFirmwareTask.execute("2");
                
            }
        }
    }
    
    private Runnable mQuitRunnable = new Runnable() {

        @Override
        public void run() {
            if (!mFirmwareTask.isCancelled()) {
                mFirmwareTask.cancel(true);
            }
            SLFirmwareUpdateActivity.this.finish();
        }
    };

    private Runnable mAlertRunnable = new Runnable() {
        
        @Override
        public void run() {
            //表示成功闪存，并且单灯已经重启
        }
    };

    private void test_update(int pos, int sleep_millisecond) {
        SLDeviceManager.getInstance().getBarValueList().get(pos).isWaiting = false;
        SLDeviceManager.getInstance().getBarValueList().get(pos).isStartUpdate = true;
        SLDeviceManager.getInstance().getBarValueList().get(pos).updateText = "正在下载";
        SLDeviceManager.getInstance().getBarValueList().get(pos).updateTextColor = getResources().getColor(R.color.update_ing_text);
        int value = 0;
        while (value!=100) {
            SLDeviceManager.getInstance().getBarValueList().get(pos).progressBarValue = ++value;

            // 更新progress bar；
            Message msg2 = new Message();
            msg2.what = 103;
            SLDeviceManager.getInstance().getHandler().sendMessage(msg2);
            long sleepTime = sleep_millisecond;
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        SLDeviceManager.getInstance().getBarValueList().get(pos).isWaiting = false;
        SLDeviceManager.getInstance().getBarValueList().get(pos).isStartUpdate = false;
        SLDeviceManager.getInstance().getBarValueList().get(pos).updateText = "已是最新";
        SLDeviceManager.getInstance().getBarValueList().get(pos).updateTextColor = getResources().getColor(R.color.update_over_text);
        SLDeviceManager.getInstance().getBarValueList().get(pos).isNew = true;
        // 更新progress bar；
        Message msg1 = new Message();
        msg1.what = 103;
        SLDeviceManager.getInstance().getHandler().sendMessage(msg1);
    }

    /**
     * Builds an SLFirmwareUpdateProtocol message carrying the URL for the device's IP with a send
     * count of 2, and returns send()'s result on the calling worker thread.
     */
    private boolean tcpSendUrl2Device(SLSmartDevice device, String url) {
        SLFirmwareUpdateProtocol updatePro = new SLFirmwareUpdateProtocol();
        updatePro.setInfo(url);
        updatePro.setSendIp(device.getIpAddress());
        updatePro.setSendCount(2);
        SLLog.i(TAG, "tcp Send Url IP = " + device.getIpAddress());
        return updatePro.send();
    }


    /**
     * class of firmware update adapter.
     * 
     */
    public class SLFirmwareUpdateAdapter extends BaseAdapter {
        /**
         * Holds the view most recently returned by getView; it is shared across calls and only
         * used within one call.
         */
        View view;
        /**
         * Device list and bar list are indexed by the same position; getCount follows the device
         * list, so the bar list needs at least as many entries, which initLayoutView's lockstep
         * building provides.
         */
        private ArrayList<SLSmartDevice> mSLSmartDeviceList = null;
        private ArrayList<ProgressBarValue> mPrgBarValueList = null;
        private Context mContext;

        /**
         * Constructor of firmware update adapter.
         * 
         * @param context
         * @param data
         * @param pbv
         */
        public SLFirmwareUpdateAdapter(Context context,
                ArrayList<SLSmartDevice> data, ArrayList<ProgressBarValue> pbv) {
            super();
            mSLSmartDeviceList = data;
            mContext = context;
            mPrgBarValueList = pbv;
        }

        @Override
        public int getCount() {
            return mSLSmartDeviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return mSLSmartDeviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position serves as the id, matching the position tags used by the click
            // listener.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard holder reuse: new rows are inflated, their views cached in a SpeakerHolder
            // tag, and fonts changed once at inflation; recycled rows reuse the tag.
            view = convertView;
            SpeakerHolder holder = null;
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.item_firmware_update_smartdevice, parent,
                        false);
                holder = new SpeakerHolder();
                holder.tvLightName = (TextView) view
                        .findViewById(R.id.tv_device_name);
                holder.tvVersionName = (TextView) view
                        .findViewById(R.id.tv_version_name);
                holder.updateIcon = (ImageView) view
                        .findViewById(R.id.update_icon);
                // ProgressBar
                holder.progressBar = (ProgressBar) view .findViewById(R.id.progress_bar);
                holder.progressBarText = (TextView) view .findViewById(R.id.progress_bar_text);
                holder.updateText = (TextView) view .findViewById(R.id.update_text);
                
                if (view instanceof ViewGroup) {
                    SLFontManager.changeFonts((ViewGroup) view);
                }
                view.setTag(holder);
            } else {
                holder = (SpeakerHolder) convertView.getTag();
            }
            SLSmartDevice device = mSLSmartDeviceList.get(position);
            // Re-set on every bind because a recycled view can move to another position; the icon
            // tag carries the position mClickListener reads.
            setListener(holder,position);
            setContent(holder, device,position);

            return view;
        }

        /**
         * set item listener of the adapter.
         * 
         * @param holder holder of the item.
         */
        private void setListener(SpeakerHolder holder,int position) {
            holder.updateIcon.setTag(position);
            holder.updateIcon.setOnClickListener(mClickListener);
        }

        /**
         * set item content of the adapter.
         * 
         * @param holder holder of the item.
         * @param device the device of the adapter.
         */
        private void setContent(SpeakerHolder holder, SLSmartDevice device,
                int position) {
            // Visibility follows the row flags. While isStartUpdate, the progress bar and percent
            // are shown and the version text hidden. Idle rows show the update icon and version if
            // not new, or the update text if new. Failure replaces the version text and icon.
            if (device != null) {
                holder.tvLightName.setText(device.getName());
                // With an empty bar list only the device name is filled in.
                if (mPrgBarValueList != null && mPrgBarValueList.size()>0) {
                    holder.tvVersionName
                            .setVisibility((mPrgBarValueList.get(position).isStartUpdate) ? View.GONE
                                    : View.VISIBLE);
                    holder.progressBar
                            .setProgress(mPrgBarValueList.get(position).progressBarValue);
                    holder.progressBarText
                            .setText(mPrgBarValueList.get(position).progressBarValue
                                    + "%");
                    holder.progressBar
                            .setVisibility((mPrgBarValueList.get(position).isStartUpdate) ? View.VISIBLE
                                    : View.GONE);
                    holder.progressBarText
                            .setVisibility((mPrgBarValueList.get(position).isStartUpdate) ? View.VISIBLE
                                    : View.GONE);

                    // for update icon
                    // 没开始更新
                    if (!mPrgBarValueList.get(position).isStartUpdate
                            && !mPrgBarValueList.get(position).isNew) {
                        holder.updateIcon.setVisibility(View.VISIBLE);
                        holder.updateText.setVisibility(View.GONE);
                        holder.tvVersionName.setText("v"+device.getCurrentVersion());
                        // Waiting rows skip the version check; their spinning icon is set further
                        // down.
                        if (mPrgBarValueList.get(position).isWaiting) {
                            // 动画效果就不写在这里了
                            
                        } else {
                            // Mark as failed unless the version ends in "-x.y.z"
                            if (device.getCurrentVersion() == null) {
                                mPrgBarValueList.get(position).isUnSuccess = true;
                            } else {
                                String currentVersion = device.getCurrentVersion();
                                // Example: "-US-1.2.3" has its last dash at index 3 and the tail
                                // "1.2.3" splits into three parts, so it passes. "-US-1.2" (two
                                // parts) and "1.2.3" (no dash) are marked failed. Drawing a row
                                // can set this flag, which then blocks taps on it.
                                int index = currentVersion.lastIndexOf("-");
                                if (index != -1 && index != 0 && index != currentVersion.length()-1) {
                                    String[] split = currentVersion.substring(index + 1 ,currentVersion.length())
                                            .split("\\.");
                                    if (split.length != 3) {
                                        mPrgBarValueList.get(position).isUnSuccess = true;
                                    }
                                } else {
                                    mPrgBarValueList.get(position).isUnSuccess = true;
                                }
                            }
                        }
                    }
                    // Up-to-date idle rows swap the icon for the status text and show the
                    // installed version.
                    if (!mPrgBarValueList.get(position).isStartUpdate
                            && mPrgBarValueList.get(position).isNew) {
                        holder.updateIcon.clearAnimation();
                        holder.updateIcon.setVisibility(View.GONE);
                        holder.updateText.setVisibility(View.VISIBLE);
                        holder.tvVersionName.setText("v"+device.getCurrentVersion());
                    }
                    if (mPrgBarValueList.get(position).isStartUpdate) {
                        holder.updateIcon.clearAnimation();
                        holder.updateIcon.setVisibility(View.GONE);
                        holder.updateText.setVisibility(View.VISIBLE);
                    }

                    // for waiting icon
                    if (mPrgBarValueList.get(position).isWaiting) {
                        holder.updateIcon
                                .setImageDrawable(getResources()
                                        .getDrawable(
                                                R.drawable.about_upgrading));
                        // 加动画
                        Animation operatingAnim = AnimationUtils.loadAnimation(
                                mContext, R.anim.tip);
                        LinearInterpolator lin = new LinearInterpolator();
                        operatingAnim.setInterpolator(lin);
                        if (operatingAnim != null) {
                            holder.updateIcon.startAnimation(operatingAnim);
                        }
                    }

                    // for update unsuccess icon
                    if (mPrgBarValueList.get(position).isUnSuccess) {
                        holder.updateIcon.clearAnimation();
                        holder.tvVersionName
                                .setText(getString(R.string.prompt_upgrade_failure));
                        holder.updateIcon
                                .setImageDrawable(getResources()
                                        .getDrawable(
                                                R.drawable.about_upgrade_failed));
                    }
                    
                    // for bottom text
                    holder.updateText
                            .setText(mPrgBarValueList.get(position).updateText);
                    holder.updateText
                            .setTextColor(mPrgBarValueList.get(position).updateTextColor);
                }
            }
        }
    }

    /**
     * Handles taps on a row's update icon, whose tag is the row position. Rows that are waiting or
     * failed ignore the tap. Other rows get the same confirmation dialog as update-all, and
     * confirming calls upgradeSingleDevice with the tapped view.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.update_icon:
                SLLog.e(TAG, "Update btn clicked = "+(Integer)v.getTag() + " ; Name = "
                        + mSmartDeviceList.get((int) v.getTag()).getName()); 
                // isUnSuccess is cleared only when an upgrade starts, and neither upgrade path
                // starts for a failed row, so a failed row stays failed until initLayoutView
                // builds a new bar list.
                if (SLDeviceManager.getInstance().getBarValueList()
                        .get((int) v.getTag()).isWaiting
                        || SLDeviceManager.getInstance().getBarValueList()
                                .get((int) v.getTag()).isUnSuccess) {
                    // 处于等待或者失败状态 什么都不能干
                } else {
                        // 更新流程
                        TextView dialogTitle = new TextView(SLFirmwareUpdateActivity.this);
                        dialogTitle.setText(R.string.change_wifi_prompt_title);
                        dialogTitle.setGravity(Gravity.CENTER_HORIZONTAL
                                | Gravity.CENTER);
                        dialogTitle.setTextSize(20);
                        dialogTitle.setTextColor(Color.WHITE);
                        dialogTitle.setBackgroundColor(Color.BLACK);
                        dialogTitle.setPadding(0, UIUtils.dip2px(9), 0,
                                UIUtils.dip2px(9));
                        new AlertDialog.Builder(SLFirmwareUpdateActivity.this)
                                .setCustomTitle(dialogTitle)
                                .setMessage(R.string.prompt_upgrade_warning)
                                .setNegativeButton(R.string.cancel,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                .setPositiveButton(R.string.confirm,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Passes the view itself; its position tag is read
                                                // again on the worker thread for each step.
                                                upgradeSingleDevice(v);
                                            } 
                                        }).create().show();
                }

                break;

            default:
                break;
            }
        }
    };

    /**
     * This follows the same steps as one upgrade-all worker, but on its own thread. It also
     * counts the device in mUpdateStartedCount. The row is read from the icon tag, which is the adapter
     * position.
     */
    private void upgradeSingleDevice(final View v) {
        // Counted before the thread starts, as in the update-all path.
        SLDeviceManager.mUpdateStartedCount++;

        // Runs on a new plain Thread rather than the long pool used by update-all.
        new Thread(new Runnable() {

            @Override
            public void run() {
                SLDeviceManager.getInstance().getBarValueList()
                        .get((int) v.getTag()).isWaiting = true;
                SLDeviceManager.getInstance().getBarValueList()
                        .get((int) v.getTag()).isUnSuccess = false;
                // 更新progress bar；
                Message msg = new Message();
                msg.what = 103;
                SLDeviceManager.getInstance().getHandler()
                        .sendMessage(msg);

                // 进行升级提供文件的TCPSend
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                String path = null;
                if (isFromUpdateDialog) {
                    String regionCode = 
                            SLFirmwareVersionController.getInstance().getRegionCode(mSmartDeviceList.get((int) v.getTag()).getMacAddress());
                    if (regionCode == null) {
                        SLDeviceManager.getInstance().getBarValueList()
                                .get((int) v.getTag()).isUnSuccess = true;
                        SLDeviceManager
                                .getInstance().getBarValueList()
                                .get((int) v.getTag()).isStartUpdate = false;
                        SLDeviceManager.getInstance().getBarValueList()
                                .get((int) v.getTag()).isWaiting = false;
                        SLDeviceManager
                                .getInstance().getBarValueList()
                                .get((int) v.getTag()).isNew = false;
                        Message msg1 = new Message();
                        msg1.what = 103;
                        SLDeviceManager.getInstance().getHandler().sendMessage(msg1);
                        return;
                    }
                    path = SLFirmwareVersionController.getInstance().getCloudVersionUrl(regionCode);
                    if (path == null) {
                        SLDeviceManager.getInstance().getBarValueList()
                                .get((int) v.getTag()).isUnSuccess = true;
                        SLDeviceManager.getInstance().getBarValueList()
                                .get((int) v.getTag()).isStartUpdate = false;
                        SLDeviceManager
                                .getInstance().getBarValueList()
                                .get((int) v.getTag()).isWaiting = false;
                        SLDeviceManager
                                .getInstance().getBarValueList()
                                .get((int) v.getTag()).isNew = false;
                        Message msg1 = new Message();
                        msg1.what = 103;
                        SLDeviceManager.getInstance().getHandler().sendMessage(msg1);
                        return;
                    }
                } else {
                    path = mCloudUrl + FileName_index;
                }
                boolean send = tcpSendUrl2Device(mSmartDeviceList.get((int) v.getTag()),
                        path);
                if (false == send) {
                    SLDeviceManager.getInstance().getBarValueList()
                            .get((int) v.getTag()).isUnSuccess = true;
                    SLDeviceManager
                            .getInstance().getBarValueList()
                            .get((int) v.getTag()).isStartUpdate = false;
                    SLDeviceManager.getInstance().getBarValueList()
                            .get((int) v.getTag()).isWaiting = false;
                    SLDeviceManager
                            .getInstance().getBarValueList()
                            .get((int) v.getTag()).isNew = false;
                    Message msg1 = new Message();
                    msg1.what = 103;
                    SLDeviceManager.getInstance().getHandler().sendMessage(msg1);
                } else {
                    SLLog.e(TAG,"********** send url to device finish>>>  to execute update!!!!!!!!!!!!!!"+mSmartDeviceList.get((int) v.getTag()).getName());
                    SLSmartDevice device = mSmartDeviceList.get((int) v.getTag());
                    getCurrentFirmwareVersion(device);
                    // 在此进行升级流程
                    updateFirmware(device, (int) v.getTag());
                    startAUpgradeTimeoutTimer(device.getIpAddress());
                }
            }
        }).start();
        
    }
    
    /**
     * Keeps at most one timer per device IP: an existing one is cancelled and replaced. Each Timer
     * runs on its own thread named after the IP and fires the timeout task once.
     */
    private void startAUpgradeTimeoutTimer(String deviceIp) {
        SLLog.d(TAG, "Start a upgrade timer for " + deviceIp);
        Timer previousTimer = mMapUpgradingTimer.get(deviceIp);
        // 以防意外，先取消上次的定时器
        if (previousTimer != null) {
            previousTimer.cancel();
        }

        Timer timer = new Timer(deviceIp);
        UpdateTimeoutTimeTask task = new UpdateTimeoutTimeTask(deviceIp);
        // 5 * 60 * 1000 = 300000 ms, i.e. five minutes after the update request.
        timer.schedule(task, 5 * 60 * 1000); // 延迟5 分钟执行
        mMapUpgradingTimer.put(deviceIp, timer);
    }
    
    /**
     * Runs on the Timer's thread. It marks the first bar row whose IP matches, ignoring case, as
     * failed and not started, removes the map entry and sends a refresh; with no matching row
     * nothing changes.
     */
    private class UpdateTimeoutTimeTask extends TimerTask {
    	private String mDeviceIp;
    	
    	public UpdateTimeoutTimeTask(String deviceIp) {
    		mDeviceIp = deviceIp;
    	}
    	
        public void run() {
            for (ProgressBarValue barValue : SLDeviceManager.getInstance().getBarValueList()) {
                if (barValue.deviceIP.equalsIgnoreCase(mDeviceIp)) {
                    barValue.isNew = false;
                    barValue.isStartUpdate = false;
                    barValue.isUnSuccess = true;
                    barValue.isWaiting = false;
                    mMapUpgradingTimer.remove(mDeviceIp);
                    SLDeviceManager.getInstance().getHandler().sendEmptyMessage(103);
                    break;
                }
            }
        }
    }
    
    /**
     * Called from handleProgress on the first download or install reply; with no timer for the IP
     * only the map removal runs.
     */
    private void cancelAUpgradeTimeoutTimer(String deviceIp) {
        SLLog.d(TAG, "Cancel a upgrade timer for " + deviceIp);
        Timer previousTimer = mMapUpgradingTimer.get(deviceIp);
        // 以防意外，先取消上次的定时器
        if (previousTimer != null) {
            previousTimer.cancel();
        }
        mMapUpgradingTimer.remove(deviceIp);
    }
    
    /**
     * Cancels every pending timeout timer so none fires after the screen is gone. Iterating a
     * synchronizedMap's entry set requires holding the map's own lock, hence the synchronized
     * block.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (mMapUpgradingTimer) {
            Iterator<Map.Entry<String, Timer>> iter = mMapUpgradingTimer.entrySet().iterator();
            while (iter.hasNext()) {            
                Map.Entry<String, Timer> entry = (Map.Entry<String, Timer>) iter.next();
                Timer timer = entry.getValue();
                timer.cancel();
            }
            mMapUpgradingTimer.clear();
        }
    }
//============================================================================================================    
    /**
     * progressBarCallback
     * Callback of progressBar operation
     */
    public interface progressBarCallback {
        void updatePorgressBar(int positive, String value);
    }

    
    // =============================================BaseActivity
    // methods==========================================
    @Override
    protected void onInit() {
        
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onRefreshView() {

    }

    /**
     * Any title-bar button closes the screen; only the left back button is shown.
     */
    @Override
    protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState clickState) {
        finish();
    }

    /**
     * Title bar with the update-firmware title, the back drawable on the left button and no
     * right-hand controls.
     */
    @Override
    protected SLTitleBarConfig getTitleBarConfig() {
        SLTitleBarConfig config = new SLTitleBarConfig();
        config.setShowTitleBar(true);
        config.setTxtOnTitleBar(getResources().getString(
                R.string.update_firmware));
        config.setShowLeftBtnInTitleBar(true);
        config.setShowRightBtnInTitleBar(false);
        config.setShowTextInTitleBar(true);
        config.setShowRightTxtInTitleBar(false);
        config.setLeftBtnInTitleBarBkgResId(R.drawable.back);
        return config;
    }

    /**
     * Loading and binding happen here: the layout is inflated and initLayoutView fills it before
     * the view is handed back to the base activity.
     */
    @Override
    protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.activity_slfirmware_update,
                null);
        initLayoutView(view);
        return view;
    }

    /**
     * SLDeviceManager's progress callback: redraws every row from the shared bar list, then checks
     * the started and finished counters. mUpdateFinishedCount is also used through the class name
     * elsewhere, so reading it via getInstance() reads the same static field.
     */
    @Override
    public void updateProgressBar() {
        mAdapter.notifyDataSetChanged();
        SLLog.v(TAG, "SLDeviceManager.mUpdateStartedCount= "+SLDeviceManager.mUpdateStartedCount+", SLDeviceManager.mUpdateFinishedCount= "+SLDeviceManager.mUpdateFinishedCount);
        // Both counters start equal, including at zero, so any refresh while no upgrade-all pass
        // is running resets the button to its idle text and leaves it grey and unclickable.
        // mUpdateStartedCount counts devices started by an upgrade; mUpdateFinishedCount counts devices
        // finished.
        if (SLDeviceManager.mUpdateStartedCount == SLDeviceManager.getInstance().mUpdateFinishedCount) {
            mUpdateAllBtn.setText(getString(R.string.update_firmware_all));
            mUpdateAllBtn.setTextColor(getResources().getColor(R.color.gray));
            mUpdateAllBtn.setClickable(false);
        }
        
    }
}
