/*
 * Runs a step-by-step state machine for setting up one device. It joins the unconfigured device's
 * access point and sends the device user, server and router settings. It then moves the phone back
 * onto the chosen router and waits until the device shows up in the local DLNA list and in the
 * cloud device list. For most steps, changeConfigurationState picks the next state, starts that
 * step's work and arms a per-step timeout; callbacks and polling threads report completion by
 * posting mRefreshConfigurationStateRunnable. Background threads share
 * mConfigurationStepTimeoutFlag and mIsConfigurationCancelled and stop polling or retrying once a
 * step's timer fires. Callers set the access point and router details, then call startPrepare.
 */
package com.galnetia.pulseflex.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galnetia.common.manager.NetManager;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.constants.SLConstants;
import com.galnetia.pulseflex.controller.SLSmartDeviceController;
import com.galnetia.pulseflex.controller.SLZoneController;
import com.galnetia.pulseflex.global.SLWebUrl;
import com.galnetia.pulseflex.info.SLSceneInfo;
import com.galnetia.pulseflex.info.SLUserInfo;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.manager.SLUpnpManager;
import com.galnetia.pulseflex.manager.WifiConfigManager;
import com.galnetia.pulseflex.models.SLCloudDevice;
import com.galnetia.pulseflex.models.SLCloudZone;
import com.galnetia.pulseflex.models.SLDevice;
import com.galnetia.pulseflex.models.SLScene;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.models.SLZone;
import com.galnetia.pulseflex.task.ConfigureDeviceTask;
import com.galnetia.pulseflex.task.SLGetCloudDeviceListTask;
import com.galnetia.pulseflex.task.SLGetSceneListTask;
import com.galnetia.pulseflex.task.SLSetDeviceRouterTask;
import com.galnetia.pulseflex.task.SLUpdateSceneMacsTask;
import com.galnetia.pulseflex.task.SetServerUserConfigTask;
import com.galnetia.pulseflex.utils.SLCommonUtility;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLWifiChangeReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the callback interfaces of the tasks and the Wi-Fi receiver it uses, so results from
 * every step arrive at this one object and are checked against mConfigurationState.
 */
public class ConfigDevice2ScensePresenter implements
        SetServerUserConfigTask.onServerUserConfigListener, WifiConfigManager.OnConnectResp,
        SLGetCloudDeviceListTask.GetCloudDeviceListListener,SLGetSceneListTask.GetSceneListListener,ConfigureDeviceTask.OnConfigureDeviceStateListener,SLUpdateSceneMacsTask.UpdateSceneMacsFinish, SLWifiChangeReceiver.OnWifiStateChangedListener, SLSetDeviceRouterTask.SetDeviceRouterListener {

    private String TAG = ConfigDevice2ScensePresenter.class.getName();

    //配置每一步时需要在超时时间内完成，若超过对应的超时时间，弹出超时提示窗
    private enum CONFIGURATION_STATE {
        /**
         * Each constant carries its step's time limit in seconds. Idle's zero is never scheduled,
         * because changeConfigurationState moves out of idle before arming a timer, and finish is
         * excluded from arming.
         */
        state_idle(0l),//空闲状态，处于未开始配置状态
        state_connecting_unconfiged_flex(40l),//连接未配置 flex 阶段
        state_modifying_flex_name(60l),//更改 Flex 名字阶段
        state_sending_flex_user_info(60l),//发送 flex 用户信息服务器信息阶段
        state_sending_flex_router_info(60l),//发送 flex 路由器信息阶段
        state_set_flex_router_info_to_server(30l),//通知服務器设置路由信息阶段
        state_conneting_router(30l),// 手机連接路由器阶段
        state_waiting_flex_udp_message(120l),//等待 Flex udp 广播信息阶段
        state_waiting_flex_dlna_device(240l),//等待 Flex Dlna 设备阶段
        state_check_scene_macs(30l),//修改場景MAC阶段
        state_waiting_flex_cloud_device(240l),//等待 Flex 云端分组设备阶段
        state_adding_flex_to_scene(120l),//通知服务器添加 Flex 到场景中阶段
        state_waiting_scene_device(240l),//等待场景中的所有设备阶段
        state_update_scene_to_cloud(60l),//更新场景信息到云端阶段
        state_get_newest_scenes_info(30l),//从云端重新获取场景列表，更新APP中场景状态阶段
        state_get_scene_cloud_device(120l),//等待场景内的所有设备阶段
        state_finish(0l);//配置成功阶段

        /**
         * Step limit in seconds; startConfigurationTimeoutTimer multiplies it by 1000, so
         * state_waiting_flex_dlna_device's 240 becomes a 240000 ms delay.
         */
        private long mStepTimeoutTime;

        CONFIGURATION_STATE(long step_timeout_time) {
            mStepTimeoutTime = step_timeout_time;
        }

        public long getStepTimeoutTime() {
            return mStepTimeoutTime;
        }
    }

    /**
     * Current step. changeConfigurationState reads it to choose what follows, and the callbacks
     * check it to ignore results meant for another step. Only the constructor,
     * changeConfigurationState and onSetDeviceRouterFinish assign it.
     */
    private CONFIGURATION_STATE mConfigurationState;
    /**
     * Set by setDeviceInfo. The SSID is joined with no password and matched against the connected
     * network. The BSSID serves as the device's identity: it is compared with DLNA MAC addresses
     * and cloud UUIDs and sent as the device UUID.
     */
    private String mChosedUnconfigedDeviceApSSID;
    private String mChosedUnconfigedDeviceApBSSID;
    /**
     * Router details from the public setRouterInfo. The SSID and password go to the device and to
     * the phone's own connect request, and the BSSID is sent in SLSetDeviceRouterTask as its MAC
     * field.
     */
    private String mChosedRouterSSID;
    private String mChosedRouterBSSID;
    /**
     * When this is null, empty or equal to the access point SSID, changeConfigurationState skips
     * the rename step.
     */
    private String mFlexName;
    private String mChosedRouterPassword;
    /**
     * Numeric security code that connectToRouter maps to a cipher type.
     */
    private int mChosedRouterSecurityType;
    /**
     * DLNA entry matched in waitingFlexDlnaDevice; onGetCloudDeviceFinish later pairs it with the
     * matching cloud entry and reads its MAC, so the DLNA step has to find it first.
     */
    private SLSmartDevice mConfiguredDevice;
    private SLCloudDevice mConfiguredDeviceCloud;

    private SLDevice mDevice;
    private Timer mConfigurationTimeoutTimer;
    private Context context;
    /**
     * Volatile because the timer thread writes it and polling threads read it. True means the
     * current step ran out of time, which ends polling loops and stops retries; it is reset to
     * false each time a new step's timer is armed.
     */
    private volatile boolean mConfigurationStepTimeoutFlag;
    /**
     * Set by onGetCloudDeviceFinish when the device appears in the cloud list; ends the loop in
     * waitingFlexCloudDevice.
     */
    private boolean mConfigureDeviceFindCloudDeviceFlag;
    /**
     * Cleared when the scene-device wait starts; while false,
     * restartDlnaModuleDuringWaitingSceneDevices keeps restarting the UPnP service.
     */
    private boolean mIsZoneOperationCompleted;
    /**
     * These two flags make the Wi-Fi callback act on each connect step only once, even if several
     * connected events arrive.
     */
    private boolean mIsFlexConnected = false;
    private boolean mIsRouterConnected = false;
    private ArrayList<SLSceneInfo> mSceneInfoList;
    private ArrayList<SLCloudDevice> mCloudDeviceList;

    private WifiManager mWifiManager;
    /**
     * Public so the caller can stop the flow. When true, changeConfigurationState only cancels the
     * timer, the timeout task shows no dialog, and the wait loop in sendFlexRouterInfo exits.
     */
    public boolean mIsConfigurationCancelled;

    private SLScene mScene;
    private long mSceneId;
    /**
     * Chooses between a dialog that sends the user to Wi-Fi settings and connecting to the router
     * from code.
     */
    private boolean mIsHighThanAndroid6;
    private SLWifiChangeReceiver mWifiReceiver;
    private boolean mIsAddFlexToZone;

    /**
     * Set when onGetCloudDeviceFinish, in state_get_scene_cloud_device, finds a cloud entry that
     * isSceneCloudDevice accepts.
     */
    private boolean mConfiguredSceneCloudDeviceFoundFlag;
    /**
     * 控制请求设备列表的网络线程
     */
    private boolean isGetCloudDeviceFinish = true;
    /**
     * MAC addresses that updateSceneToCloud joins into the scene's MAC list.
     * onGetCloudDeviceFinish appends the configured device's MAC, and isSceneCloudDevice compares
     * cloud entries against this list.
     */
    private List<String> mSceneMacList;
    /**
     * Pairs of cloud and local entries, with one pair added per cloud match.
     */
    private List<SLDevice> mSceneDeviceList;

    /**
     * Looks up the scene by id in SLDeviceManager and reads its device at once, so the scene must
     * already be known there. Starts in state_idle and hands this presenter to a new
     * SLWifiChangeReceiver as its state listener.
     */
    public ConfigDevice2ScensePresenter(Context context,long sceneId) {
        this.context = context;
        this.mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mWifiReceiver = new SLWifiChangeReceiver(this);
        mSceneMacList = new ArrayList<>();
        mSceneDeviceList = new ArrayList<>();
        mConfigurationState = CONFIGURATION_STATE.state_idle;
        mSceneId = sceneId;
        mScene = SLDeviceManager.getInstance().getScene(sceneId);
        mIsAddFlexToZone = false;
        SLLog.d(TAG,"Scene == null ? "+mScene);
        mDevice = mScene.getDevice();
        // Registers mOnFreeDeviceListener, whose callback hops to the main thread.
        SLDeviceManager.getInstance().addOnFreeDeviceListener(mOnFreeDeviceListener);
    }



    /**
     * Starts the flow: from state_idle, the first change joins the device access point and arms a
     * 40 s timer. Call setDeviceInfo and setRouterInfo first, since the first step uses the access
     * point SSID at once and later steps compare the BSSID without a null check.
     */
    public void startPrepare(){
        changeConfigurationState();
    }

    /**
     * Records the unconfigured device's access point; the BSSID is used as the device identity in
     * the DLNA and cloud lookups.
     */
    public void setDeviceInfo(String WiFiSSID,String WiFiBSSID){
        this.mChosedUnconfigedDeviceApSSID = WiFiSSID;
        this.mChosedUnconfigedDeviceApBSSID = WiFiBSSID;
    }

    /**
     * Stores the router that the phone and device move onto. isHighThanAndroid6 decides, when
     * leaving state_sending_flex_router_info, whether the user switches Wi-Fi by hand.
     */
    public void setRouterInfo(String WiFiSSID,String WiFiBSSID,String WiFiPWD,int security,boolean isHighThanAndroid6){
        this.mChosedRouterSSID =WiFiSSID;
        this.mChosedRouterBSSID = WiFiBSSID;
        this.mChosedRouterPassword= WiFiPWD;
        this.mChosedRouterSecurityType = security;
        this.mIsHighThanAndroid6 = isHighThanAndroid6;
    }

    /**
     * 发送路由器信息
     */
    private void setRouterInfo() {
        //延迟 2s 後，发送路由器信息
        new Thread() {
            public void run() {
                SystemClock.sleep(2000l);
                // Runs on a new thread. After the 2 s pause it sends the router SSID, the access
                // point BSSID as device UUID and the router BSSID as MAC. The result arrives in
                // onSetDeviceRouterFinish, which calls this method again on failure until the step
                // times out.
                SLSetDeviceRouterTask task = new SLSetDeviceRouterTask();
                task.setDeviceSSID(mChosedRouterSSID);
                task.setDeviceUUID(mChosedUnconfigedDeviceApBSSID);
                task.setDeviceMAC(mChosedRouterBSSID);
                task.setListener(ConfigDevice2ScensePresenter.this);
                task.executeShortTask();
            }

        }.start();
    }

    /**
     * Called from the timer thread; posts the dialog work through UIUtils so that it is built away
     * from that thread.
     */
    private void configurationTimeout() {
        UIUtils.post(mRunnableShowConfigurationTimeout);
    }

    /**
     * Posted by the callbacks that complete a step, so the next transition runs through
     * UIUtils.post rather than on the task or polling thread.
     */
    private Runnable mRefreshConfigurationStateRunnable = new Runnable() {
        public void run() {
            changeConfigurationState();
        }
    };

    private Runnable mConfigurationFinishedRunnable = new Runnable() {
        public void run() {
        }
    };

    private SLDeviceManager.OnFreeDeviceListener mOnFreeDeviceListener = new SLDeviceManager.OnFreeDeviceListener() {
        public void onFreeDeviceListener() {
            UIUtils.runInMainThread(new Runnable() {
                public void run() {
                }
            });
        }
    };

    /**
     * Confirming the timeout dialog also cancels and drops the timer that fired.
     */
    private DialogInterface.OnClickListener mBtnTimeoutConfirmListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            cancelConfigurationTimeoutTimer();
        }
    };

    private Runnable mRunnableShowConfigurationTimeout = new Runnable() {
        public void run() {
            // A late timeout is ignored in idle or finish; the dialog appears only while a step is
            // in progress.
            if (mConfigurationState != CONFIGURATION_STATE.state_finish &&
                    mConfigurationState != CONFIGURATION_STATE.state_idle) {
                SLLog.d(TAG, "TIME OUT>> mConfigurationState: " + mConfigurationState);
                new AlertDialog.Builder(context)
                        .setPositiveButton(R.string.confirm,mBtnTimeoutConfirmListener)
                        .setMessage(R.string.prompt_confige_flex_timeout)
                        .create().show();
            }
        }
    };

    /**
     * Arms a fresh one-shot timer for the current state's limit; for example,
     * state_check_scene_macs schedules 30 * 1000 = 30000 ms.
     */
    private void startConfigurationTimeoutTimer() {
        mConfigurationTimeoutTimer = new Timer("ConfigurationTimeoutTimer");
        TimerTask task = new TimerTask() {
            public void run() {
                // The flag is set before the cancel check, so loops and retries stop even when the
                // flow was cancelled; only the dialog is skipped in that case.
                mConfigurationStepTimeoutFlag = true;
                if (!mIsConfigurationCancelled) {
                    configurationTimeout();
                }
            }
        };
        // Cleared before scheduling, so polling threads for the new step do not see the previous
        // step's timeout.
        mConfigurationStepTimeoutFlag = false;
        mConfigurationTimeoutTimer.schedule(task, 1000l * mConfigurationState.getStepTimeoutTime());
    }

    /**
     * Does nothing when no timer is armed; otherwise it cancels the timer and clears the field, so
     * a later call finds nothing to cancel.
     */
    private void cancelConfigurationTimeoutTimer() {
        if (null != mConfigurationTimeoutTimer) {
            mConfigurationTimeoutTimer.cancel();
            mConfigurationTimeoutTimer = null;
        }
    }

    /**
     * Advances one step. It cancels the running timer, picks the state after mConfigurationState,
     * starts that state's work and, unless the new state is finish, arms a timer for it. Nothing
     * happens while mIsConfigurationCancelled is set. Most branches start asynchronous work whose
     * callback posts mRefreshConfigurationStateRunnable to come back here.
     */
    private void changeConfigurationState() {
        cancelConfigurationTimeoutTimer();
        if (!mIsConfigurationCancelled) {
            switch (mConfigurationState) {
                case state_idle://进入第一个状态
                    mConfigurationState = CONFIGURATION_STATE.state_connecting_unconfiged_flex;
                    SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                    connectToUnconfigedDeviceAp();
                    break;
                case state_connecting_unconfiged_flex:
                    // Example: with mFlexName null, the rename step is skipped and the flow goes
                    // straight to sending user info.
                    if (TextUtils.isEmpty(mFlexName) || mFlexName.equals(mChosedUnconfigedDeviceApSSID)) {
                        mConfigurationState = CONFIGURATION_STATE.state_sending_flex_user_info;
                        SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                        sendFlexUserServerInfo();
                    } else {
                        // This branch starts no request in this method; only its 60 s timer is
                        // armed.
                        mConfigurationState = CONFIGURATION_STATE.state_modifying_flex_name;
                        SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                    }
                    break;
                case state_modifying_flex_name:
                    mConfigurationState = CONFIGURATION_STATE.state_sending_flex_user_info;
                    SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                    sendFlexUserServerInfo();
                    break;
                case state_sending_flex_user_info:
                    mConfigurationState = CONFIGURATION_STATE.state_sending_flex_router_info;
                    SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                    sendFlexRouterInfo();
                    break;
                case state_sending_flex_router_info:
                    mConfigurationState = CONFIGURATION_STATE.state_set_flex_router_info_to_server;
                    SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                    //  Android 6.0 以上由用户在系统设置界面手动切换 wifi
                    if (true == mIsHighThanAndroid6) {
                        connectToRouterManually();
                        return;
                    } else {
                        // The state then waits for onWifiStateChanged to report the router's SSID,
                        // with a 30 s limit.
                        connectToRouter();
                    }
                    break;
                case state_set_flex_router_info_to_server:
                    mConfigurationState = CONFIGURATION_STATE.state_conneting_router;
                    SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                    //获取手机路由器信息，并发送到服务器
                    setRouterInfo();
                    break;
                case state_conneting_router:
                    // Entered after onSetDeviceRouterFinish succeeds, because it sets
                    // state_conneting_router just before posting the refresh; this starts the DLNA
                    // wait with a 240 s limit.
                    mConfigurationState = CONFIGURATION_STATE.state_waiting_flex_dlna_device;
                    SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                    waitingFlexDlnaDevice();
                    break;

                case state_waiting_flex_udp_message:
                    mConfigurationState = CONFIGURATION_STATE.state_waiting_flex_dlna_device;
                    SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                    waitingFlexDlnaDevice();
                    break;
                case state_waiting_flex_dlna_device:
                    mConfigurationState = CONFIGURATION_STATE.state_check_scene_macs;
                    SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                    // If the access point BSSID is empty, no check runs and this step ends only by
                    // its 30 s timeout.
                    if ( !TextUtils.isEmpty(mChosedUnconfigedDeviceApBSSID))
                        checkScenesMacList(mChosedUnconfigedDeviceApBSSID.toString());
                    break;

                case state_check_scene_macs:
                    mConfigurationState = CONFIGURATION_STATE.state_waiting_flex_cloud_device;
                    SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                    waitingFlexCloudDevice();
                    break;
                case state_waiting_flex_cloud_device:
                    // Finishing here arms no timer, since the check below excludes state_finish.
                    mConfigurationState = CONFIGURATION_STATE.state_finish;
                    SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                    UIUtils.post(mConfigurationFinishedRunnable);
                    break;
                case state_adding_flex_to_scene://添加成功后的动作
                    // Cleared before the restart thread starts, because that thread reads it to
                    // know when to stop.
                    mIsZoneOperationCompleted = false;
                    mConfigurationState = CONFIGURATION_STATE.state_waiting_scene_device;
                    SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                    restartDlnaModuleDuringWaitingSceneDevices();
                    break;
                case state_waiting_scene_device://等待场景内的所有设备
                    // updateSceneToCloud's callback posts the next refresh, which fetches the
                    // scene list; onGetSceneList's success then leads to finish.
                    mConfigurationState = CONFIGURATION_STATE.state_update_scene_to_cloud;
                    SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                    updateSceneToCloud();
                    break;
                case state_update_scene_to_cloud://更新场景
                    mConfigurationState = CONFIGURATION_STATE.state_get_newest_scenes_info;
                    SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                    getNewestScenesInfo();
                    break;
                case state_get_newest_scenes_info:
                    mConfigurationState = CONFIGURATION_STATE.state_finish;
                    SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                    UIUtils.post(mConfigurationFinishedRunnable);
                    break;
                case state_finish:
                    break;
                default:
                    break;
            }
            // Each new state except finish gets its own timer, replacing the one cancelled at the
            // top.
            if (CONFIGURATION_STATE.state_finish != mConfigurationState) {
                startConfigurationTimeoutTimer();
            }
        }
    }

    /**
     * 连接到未配置过的设备ap
     */
    private void connectToUnconfigedDeviceAp() {
        SLLog.d(TAG, "Begin to connect to flex ap: " + mChosedUnconfigedDeviceApSSID);
        // Joins the access point as an open network with an empty password. connectResp only logs;
        // the step advances when onWifiStateChanged sees the SSID.
        WifiConfigManager.getInstance().setOnConnectResp(this);
        WifiConfigManager.getInstance().connect(mChosedUnconfigedDeviceApSSID, "", WifiConfigManager.WifiCipherType.WIFICIPHER_NOPASS);
    }

    /**
     * Fetches the scene list; onGetSceneList stores it in SLDeviceManager and posts the refresh
     * that, in state_get_newest_scenes_info, finishes the flow.
     */
    private void getNewestScenesInfo() {
        SLGetSceneListTask task = new SLGetSceneListTask();
        task.setListener(this);
        task.executeLongTask();
    }

    /**
     * 发送 Flex 用户和服务器信息
     */
    private void sendFlexUserServerInfo() {
        // Waits 2 s on a new thread before sending; an interrupted sleep is only logged, and the
        // request still goes out.
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(2000l);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                SetServerUserConfigTask task = new SetServerUserConfigTask();
                task.setOnListener(ConfigDevice2ScensePresenter.this);
                // Sends the device configuration address, the user id as text and the base server
                // URL. The reply arrives in onServerUserConfigFinish, which calls this method
                // again on failure until the step times out.
                task.setBean(SLCommonUtility.getDeviceConfigIp(), String.valueOf(SLUserInfo.getInstance().getUserId()), SLWebUrl.getInstance().c02_baseUrl);
                task.executeShortTask();
            }

        }.start();
    }

    private void connectToRouterManually() {
        SLLog.d(TAG, "Android system is above 6.0, user change wifi manually.");
        // Shows a prompt whose button opens Wi-Fi settings; no connect call is made from code on
        // this path.
        new AlertDialog.Builder(context)
                .setTitle(R.string.change_wifi_prompt_title)
                .setMessage(R.string.change_wifi_prompt_msg)
                .setNeutralButton(R.string.btn_ok, mBtnChangeWifiListener)
                .create().show();
    }

    private DialogInterface.OnClickListener mBtnChangeWifiListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent();
            // Opens the system Wi-Fi settings screen by its action string; the extra asks that
            // screen to show its button bar.
            intent.setAction("android.settings.WIFI_SETTINGS");
            intent.putExtra("extra_prefs_show_button_bar", true);
            context.startActivity(intent);
            dialog.dismiss();
        }
    };

    /**
     * Maps the stored security code to a cipher type: 1 is WPA, 3 is WEP, 4 is open, and 2 or any
     * other code stays WIFICIPHER_INVALID. For example, security 3 joins with WEP using
     * mChosedRouterPassword.
     */
    private void connectToRouter() {
        SLLog.d(TAG, "Begin to connect to router : " + mChosedRouterSSID);
        WifiConfigManager.getInstance().setOnConnectResp(this);
        WifiConfigManager.WifiCipherType cipherType = WifiConfigManager.WifiCipherType.WIFICIPHER_INVALID;
        switch (mChosedRouterSecurityType) {
            case 1://WPA 加密
                cipherType = WifiConfigManager.WifiCipherType.WIFICIPHER_WPA;
                break;
            case 3://WEP 加密
                cipherType = WifiConfigManager.WifiCipherType.WIFICIPHER_WEP;
                break;
            case 4://无 key 密码
                cipherType = WifiConfigManager.WifiCipherType.WIFICIPHER_NOPASS;
                break;
            case 2://不可识别的加密方式
                cipherType = WifiConfigManager.WifiCipherType.WIFICIPHER_INVALID;
                break;
            default:
                break;
        }
        WifiConfigManager.getInstance().connect(mChosedRouterSSID, mChosedRouterPassword, cipherType);
    }

    @Override
    public void onServerUserConfigFinish(boolean result, String resp, List<String> message) {
        SLLog.d(TAG, "Send flex user and server info, result = " + result + ", ip = " + resp
                + ", ret.toString = " + message);
        // Success needs a true result and a reply list whose toString matches this exact text.
        // Anything else, including a null list, sends the info again unless the step has already
        // timed out, so retries end at the 60 s limit.
        if (result && null != message && "[00, 05, 00, 08, 00, 00]".equals(message.toString())) {
            // 用户 id 服务器 id设置成功
            UIUtils.post(mRefreshConfigurationStateRunnable);
        } else if (!mConfigurationStepTimeoutFlag) {
            //如果没有超时
            sendFlexUserServerInfo();
        }
    }

    @Override
    public void connectResp(String currentSSID, boolean result) {
        // Only logs; the connect steps advance from onWifiStateChanged instead.
        SLLog.d(TAG, "Connect to " + currentSSID + ", result = " + result);
    }

    /**
     * 等待 Dlna 设备列表中所选中的 Flex 设备
     */
    private void waitingFlexDlnaDevice() {
        // Polls every 2 s until the device is seen or the timeout flag is set. For an empty scene,
        // finding the configured device's MAC in the DLNA list is enough. Otherwise the device
        // must be found and one MAC of the existing scene must also appear, either as a DLNA
        // device MAC or as a zone's master MAC; the first such scene MAC ends the wait.
        new Thread() {
            public void run() {
                // Counts completed sleeps rather than loop passes; an interrupted sleep leaves it
                // unchanged.
                int count = 0 ;
                SLLog.d(TAG,"We are finding device :"+mChosedUnconfigedDeviceApBSSID);
                //一直进行查找 直到超时
                while (!mConfigurationStepTimeoutFlag ) {
                    ArrayList<SLSmartDevice> devicesList4Check  = SLSmartDeviceController.getInstance().getSmartDevices();
                    ArrayList<SLZone> zoneList = SLZoneController.getInstance().getZoneList();
                    SLLog.d(TAG,"waitingFlexDlnaDevice   mScene.isEmptyScene()= "+mScene.isEmptyScene());
                    //空场景，找到新光柱即可进入下一步
                    boolean isChosedUnconfigedDeviceFound = false;
                    if(mScene.isEmptyScene()){
                        for(SLSmartDevice dlnaDevice:devicesList4Check){
                            SLLog.d(TAG,"Empty Scenes dlnaDeviceList Device mac :"+dlnaDevice.getMacAddress());
                            // Compared case-insensitively, so a BSSID and a MAC written in
                            // different letter case still match.
                            if(mChosedUnconfigedDeviceApBSSID.equalsIgnoreCase(dlnaDevice.getMacAddress())){
                                isChosedUnconfigedDeviceFound = true;
                                mConfiguredDevice = dlnaDevice;
                                break;
                            }
                        }
                        //如果新光柱已经在dlna设备列表中
                        if(isChosedUnconfigedDeviceFound){
                            // The refresh moves on to the scene MAC check, and the break ends this
                            // polling thread.
                            UIUtils.post(mRefreshConfigurationStateRunnable);
                            break;//配置下一步
                        }
                    }else {//普通场景，找到新光柱后，再判断场景内的光柱是否在对应设备列表中
                        // This loop does not break, so when several entries share the MAC,
                        // mConfiguredDevice ends up as the last match.
                        for (SLSmartDevice dlnaDevice : devicesList4Check) {
                            SLLog.d(TAG,"Scenes dlnaDeviceList Device mac :"+dlnaDevice.getMacAddress());
                            if(mChosedUnconfigedDeviceApBSSID.equalsIgnoreCase(dlnaDevice.getMacAddress())){
                                isChosedUnconfigedDeviceFound = true;
                                mConfiguredDevice = dlnaDevice;
                            }
                        }
                        SLLog.d(TAG,"isChosedUnconfigedDeviceFound=  "+isChosedUnconfigedDeviceFound);
                        if(isChosedUnconfigedDeviceFound){
                            boolean isExistedDeviceFound = false;
                            //查找到第一个选中的设备后，查看场景内的 scenes，是否在新的 dlna 列表中有对应的 mac 地址
                            for (String scenesMac : mScene.getMacs()) {
                                SLLog.d(TAG,"scenesMac: "+scenesMac);
                                for (SLSmartDevice dlnaDevice : devicesList4Check){
                                    SLLog.d(TAG,"deviceMac: "+dlnaDevice.getMacAddress());
                                    if (scenesMac.equalsIgnoreCase(dlnaDevice.getMacAddress())){
                                        isExistedDeviceFound = true;
                                        break;
                                    }
                                }
                                //如果在dlna设备中没有找到该mac，那么判断该mac是否在zone列表中，有些时候的 mac，是某个zone的 master mac
                                if(!isExistedDeviceFound){
                                    for(SLZone zone : zoneList){
                                        SLLog.d(TAG,"zoneMasterMac: "+zone.getMasterSmartDevice().getMacAddress());
                                        if(scenesMac.equalsIgnoreCase(zone.getMasterSmartDevice().getMacAddress())){
                                            isExistedDeviceFound = true;
                                            break;
                                        }
                                    }
                                }
                                SLLog.d(TAG,"isExistedDeviceFound=  "+isExistedDeviceFound);
                                if (isExistedDeviceFound){//场景内已有设备能在新的 dlna 设备列表中找到，进入下一步
                                    UIUtils.post(mRefreshConfigurationStateRunnable);
                                    // Return rather than break, because breaking here would only
                                    // leave the inner loop and polling would continue.
                                    return;
                                }
                            }
                        }
                    }
                    //每间隔 60s 还没有找到新设备，那么需要重启 upnp 服务进行查找
                    if(count!=0&&count%30==0){//还没有查找到新的dlna列表
                        SLLog.d(TAG,"Not found the device, restartUpnpService upnp, continue waiting. count= "+count);
                        SLUpnpManager.getInstance().restartUpnpService();
                    }
                    try {
                        Thread.sleep(2000l);
                        count++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }


    /**
     * Removes the new device's MAC from the first known scene that already lists it. The remaining
     * MACs are joined with a semicolon after each one; for example, MACs AA, BB and CC with desMac
     * bb give AA;CC;. Only that first scene is updated before returning.
     */
    private void checkScenesMacList(String desMac) {
        ArrayList<SLScene> scenes = SLDeviceManager.getInstance().getScenes();
        for (int i = 0 ; i<scenes.size();i++){
            SLScene scene = scenes.get(i);
            String[] macs  = scene.getMacs();
            // Scenes with no MAC array are skipped.
            if(macs == null){
                continue;
            }

            boolean isContains = false;
            String sceneUpdateMacList = "";
            for (int j = 0 ; j <macs.length;j++){
                String mac = macs[j];
                if(mac.equalsIgnoreCase(desMac)){
                    isContains = true;
                }else {
                    sceneUpdateMacList += mac;
                    sceneUpdateMacList +=";";
                }
            }
            if(isContains){
                SLLog.d(TAG,"checkScenesMacList:  update: "+sceneUpdateMacList);
                // Needs a network. Without one, a dialog is shown and the step stays put until its
                // timer fires or the dialog's button cancels that timer.
                if (NetManager.getInstance().isCurrentNetAvailable()) {
                    String sceneId = scene.getId()+"";
                    SLUpdateSceneMacsTask task = new SLUpdateSceneMacsTask();
                    task.setSceneId(sceneId);
                    task.setMacList(sceneUpdateMacList);
                    task.setListener(new SLUpdateSceneMacsTask.UpdateSceneMacsFinish() {
                        @Override
                        public void onUpdateSceneMacsFinish(boolean result, int backCode) {
                            if (result) {
                                // On success this calls changeConfigurationState directly rather
                                // than posting mRefreshConfigurationStateRunnable.
                                changeConfigurationState();
                            } else {
                                // A failed update shows a dialog whose confirm button cancels the
                                // step timer, so no timeout prompt follows and the state does not
                                // advance.
                                new AlertDialog.Builder(context).
                                        setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                cancelConfigurationTimeoutTimer();
                                            }
                                        }).setMessage(R.string.check_scene_macs_fail).create().show();
                            }
                        }
                    });
                    task.executeLongTask();
                }else{
                    SLLog.e(TAG, "checkScenesMacList 更新mac，无可用网络~~~~");
                    new AlertDialog.Builder(context).
                            setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    cancelConfigurationTimeoutTimer();
                                }
                            }).setMessage(R.string.toast_check_network).create().show();
                }

                // Returning here means scenes after the first match are not examined.
                return;
            }
        }

        SLLog.d(TAG,"checkScenesMacList: 场景内没有重复的mac。");
        // No scene holds the new device's MAC, so the flow advances through a posted refresh.
        UIUtils.post(mRefreshConfigurationStateRunnable);
    }

    /**
     * Waits on a new thread, checking once per second, until the phone reports a nonzero IP
     * address and a non-empty SSID and BSSID. It then sends the router SSID and password to the
     * device through ConfigureDeviceTask. The wait ends without sending if the step times out or
     * the flow is cancelled.
     */
    private void sendFlexRouterInfo() {
        new Thread() {

            @Override
            public void run() {
                // 确保手机已连接上了 Flex 的共享路由器后，在发送新的 ssid，bssid，key 到设备
                while (0 == mWifiManager.getConnectionInfo().getIpAddress()
                        || TextUtils.isEmpty(mWifiManager.getConnectionInfo().getBSSID())
                        || TextUtils.isEmpty(mWifiManager.getConnectionInfo().getSSID())) {
                    if(mWifiManager.getConnectionInfo().getSSID()!=null&& mWifiManager.getConnectionInfo().getSSID()!=null) {
                        SLLog.d(TAG, "Current wifi ip：   " + mWifiManager.getConnectionInfo().getIpAddress() + ",  ssid:  " + mWifiManager.getConnectionInfo().getSSID() + ",  bssid:  " + mWifiManager.getConnectionInfo().getBSSID());
                    }
                    // The exit checks come after the sleep, so once the loop is entered at least
                    // one pause happens before it can end.
                    SystemClock.sleep(1000l);
                    if (mConfigurationStepTimeoutFlag || mIsConfigurationCancelled) {
                        return;
                    }
                }
                // The same address setting is used for the user and server info. Router SSID and
                // password go to the device here.
                new ConfigureDeviceTask(ConfigDevice2ScensePresenter.this).execute(SLCommonUtility.getDeviceConfigIp(), mChosedRouterSSID, mChosedRouterPassword);
            }
        }.start();
    }

    /**
     * Joins mSceneMacList with a semicolon after each entry, so AA and BB give AA;BB; and an empty
     * list gives an empty string, then sends it for this presenter's scene.
     * onUpdateSceneMacsFinish posts the next refresh or repeats this call until timeout.
     */
    private void updateSceneToCloud() {
        String sceneMacList = "";
        for(String mac: mSceneMacList){
            sceneMacList += mac;
            sceneMacList +=";";
        }

        SLUpdateSceneMacsTask task = new SLUpdateSceneMacsTask();
        task.setListener(this);
        task.setSceneId(mScene.getId()+"");
        task.setMacList(sceneMacList);
        task.executeLongTask();
    }


    /**
     * 等待云端设备列表中出现 Flex
     */
    private void waitingFlexCloudDevice() {
        // Cleared before the thread starts, so a match from an earlier run cannot end this wait at
        // once.
        mConfigureDeviceFindCloudDeviceFlag = false;
        new Thread() {
            public void run() {
                while (true) {
                    SLLog.w( "Wifi ssid=", "Wifi ssid=" + WifiConfigManager.getInstance().getConnectionInfo().getSSID()+",,"+mConfigurationStepTimeoutFlag);
                    SLLog.w("Wifi ssid=", "Wifi bssid=" + WifiConfigManager.getInstance().getConnectionInfo().getBSSID()+",,"+mConfigureDeviceFindCloudDeviceFlag);
                    if (mConfigurationStepTimeoutFlag||mConfigureDeviceFindCloudDeviceFlag){
                        break;
                    }

                    // Checks every 3 s, but starts a new list request only after the previous one
                    // has reported back; onGetCloudDeviceFinish marks that by setting
                    // isGetCloudDeviceFinish.
                    if(isGetCloudDeviceFinish) {
                        isGetCloudDeviceFinish = false;
                        SLGetCloudDeviceListTask task = new SLGetCloudDeviceListTask();
                        task.setListener(ConfigDevice2ScensePresenter.this);
                        task.executeLongTask();
                    }
                    SLLog.w("Wifi ssid=", "Wifi ssid=" + WifiConfigManager.getInstance().getConnectionInfo().getSSID());
                    SLLog.w("Wifi ssid=", "Wifi bssid=" + WifiConfigManager.getInstance().getConnectionInfo().getBSSID());
                    try {
                        Thread.sleep(3000l);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The refresh is posted only on a match; after a timeout the thread just ends and
                // the timer shows the dialog.
                if (mConfigureDeviceFindCloudDeviceFlag) {
                    UIUtils.post(mRefreshConfigurationStateRunnable);
                }
            }
        }.start();
    }

    /**
     * Restarts UPnP once after 15 s, then at each 30 s of counted time while the scene-device step
     * is neither timed out nor done. totalTime starts at 15 and grows by 5 after each check, so
     * later restarts fall at counts 30, 60, 90, which is about 30, 60 and 90 s after the thread
     * starts.
     */
    private void restartDlnaModuleDuringWaitingSceneDevices() {
        new Thread() {
            public void run() {
                // 等待场景设备期间，定时重启 upnp 服务
                boolean flag = true;
                SystemClock.sleep(15*1000);
                int totalTime = 15;
                if (!mConfigurationStepTimeoutFlag && !mIsZoneOperationCompleted) {
                    SLUpnpManager.getInstance().restartUpnpService();
                    SLLog.d(TAG, "The current total time = " + totalTime);
                }
                while (flag) {
                    if (mConfigurationStepTimeoutFlag || mIsZoneOperationCompleted) {
                        break;
                    }
                    if(totalTime%30==0&&totalTime!=0) {
                        SLUpnpManager.getInstance().restartUpnpService();
                        SLLog.d(TAG, "The current total time = " + totalTime);
                    }
                    totalTime+=5;
                    SystemClock.sleep(5*1000);
                }
            }
        }.start();
    }

    /**
     * Marks the request as done first, so waitingFlexCloudDevice may send another. Entries with
     * keep-alive 0 are skipped. In state_waiting_flex_cloud_device, the first entry whose UUID
     * matches the access point BSSID is paired with mConfiguredDevice. In
     * state_get_scene_cloud_device, the first entry isSceneCloudDevice accepts sets
     * mConfiguredSceneCloudDeviceFoundFlag. A failed result, or a result in another state, changes
     * nothing else.
     */
    @Override
    public void onGetCloudDeviceFinish(boolean result, int code, ArrayList<SLCloudDevice> re) {
        isGetCloudDeviceFinish = true;
        SLLog.d(TAG, "Get cloud device finish, result = " + result);
        if (result) {
            for (SLCloudDevice cloudDevice : re) {
                if(cloudDevice.getIsKeepAlive() == 0 ){
                    continue;
                }
                SLLog.d(TAG,"Cloud device :"+cloudDevice.getUuid());
                if (CONFIGURATION_STATE.state_waiting_flex_cloud_device == mConfigurationState) {
                    if (cloudDevice.getUuid().equalsIgnoreCase(mChosedUnconfigedDeviceApBSSID)) {
                        mConfigureDeviceFindCloudDeviceFlag = true;
                        mConfiguredDeviceCloud = cloudDevice;
                        //将云端设备和局域网设备信息存在内存对象里面
                        mSceneDeviceList.add(new SLDevice(mConfiguredDeviceCloud,mConfiguredDevice));
                        mSceneMacList.add(mConfiguredDevice.getMacAddress());
                        mCloudDeviceList = re;
                        break;
                    }
                } else if (CONFIGURATION_STATE.state_get_scene_cloud_device == mConfigurationState) {
                    if (isSceneCloudDevice(cloudDevice)) {
                        mCloudDeviceList = re;
                        mConfiguredSceneCloudDeviceFoundFlag = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * On success, replaces the manager's scene info and posts a refresh. On failure, only a toast
     * is shown and the 30 s timer decides what follows.
     */
    @Override
    public void onGetSceneList(boolean success, int statusCode, ArrayList<SLSceneInfo> list) {
        SLLog.d(TAG,"Get newest scenes list, result = "+success);
        if(success){
            mSceneInfoList = list;
            //更新场景列表
            SLDeviceManager.getInstance().setScenesInfo(mSceneInfoList);
            UIUtils.post(mRefreshConfigurationStateRunnable);
        }else {
            SLCommonUtility.showToast("Get newest scenes list from cloud failed.");
        }
    }

    @Override
    public void onConfigureDeviceState(boolean state) {
        SLLog.d(TAG,"Configure device to router state = "+ state);
        // A failure reruns the whole wait-and-send in sendFlexRouterInfo, not only the send.
        if ( state ) {
            UIUtils.post(mRefreshConfigurationStateRunnable);
        } else if (!mConfigurationStepTimeoutFlag) {
            sendFlexRouterInfo();
        }
    }

    /**
     * With one scene MAC, an entry matches when its UUID equals that MAC. With any other count,
     * only group entries are checked: each pairing of a zone member UUID with an equal scene MAC
     * adds one, and the entry matches when the total equals the number of scene MACs. Example:
     * scene MACs A and B against a group of A, B and C count 2, which equals 2, so it matches.
     * With no scene MACs, any group matches, since both counts are zero.
     */
    private boolean isSceneCloudDevice(SLCloudDevice cloudDevice) {
        boolean isSceneCloudDevice = false;
        int zoneDeviceNum = 0;
        int sceneDeviceNum = mSceneMacList.size();
        if (1 == sceneDeviceNum) {
            if (1 == cloudDevice.getIsGroup()) {
                isSceneCloudDevice = false;
            }
            if (mSceneMacList.get(0).equalsIgnoreCase(cloudDevice.getUuid())) {
                isSceneCloudDevice = true;
            }
        } else {
            if (0 == cloudDevice.getIsGroup()) {
                isSceneCloudDevice = false;
            } else {
                SLCloudZone zone = new SLCloudZone(cloudDevice);
                List<SLCloudDevice> zoneDevices = zone.getZoneDevices();
                for (SLCloudDevice zoneDevice : zoneDevices) {
                    for (String sceneMac : mSceneMacList) {
                        if (sceneMac.equalsIgnoreCase(zoneDevice.getUuid())) {
                            zoneDeviceNum++;
                        }
                    }
                }
                if (sceneDeviceNum == zoneDeviceNum) {
                    isSceneCloudDevice = true;
                }
            }
        }
        return isSceneCloudDevice;
    }

    @Override
    public void onUpdateSceneMacsFinish(boolean result, int backCode) {
        // Handles only the update started by updateSceneToCloud, since checkScenesMacList gives
        // its task its own listener. A failure resends the same list until the step times out.
        SLLog.d(TAG,"Update scene macs result = "+result + ", backCode"+backCode);
        if(result){
            UIUtils.post(mRefreshConfigurationStateRunnable);
        }else if(!mConfigurationStepTimeoutFlag){
            updateSceneToCloud();
        }
    }

    @Override
    public void onWifiStateChanged(String state) {
        // Only the connected event acts, and only in two states: joining the access point posts a
        // refresh, and joining the router sends the router info. The reported SSID is checked with
        // contains, so a name the platform wraps in double quotes still matches.
        if (TextUtils.equals(state, SLConstants.TAG_WIFI_STATE_DISABLED)) {

        } else if (TextUtils.equals(state, SLConstants.TAG_WIFI_STATE_ENABLED)) {

        } else if (TextUtils.equals(state, SLConstants.TAG_WIFI_CONNECTED)) {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            if (CONFIGURATION_STATE.state_connecting_unconfiged_flex == mConfigurationState) {
                if (!mIsFlexConnected) {
                    if (wifiInfo.getSSID().contains(mChosedUnconfigedDeviceApSSID)) {
                        SLLog.d(TAG, "Chosed unconfigured device " + mChosedUnconfigedDeviceApSSID + " is connected.");
                        mIsFlexConnected = true;
                        UIUtils.post(mRefreshConfigurationStateRunnable);
                    }
                }
            } else if (CONFIGURATION_STATE.state_set_flex_router_info_to_server == mConfigurationState) {
                if (!mIsRouterConnected) {
                    if (wifiInfo.getSSID().contains(mChosedRouterSSID)) {
                        SLLog.d(TAG, "Chosed router " + mChosedRouterSSID + " is connected.");
                        mIsRouterConnected = true;
                        // Leaves the state unchanged; onSetDeviceRouterFinish moves on later.
                        setRouterInfo();
                    }
                }
            }
        } else if (TextUtils.equals(state, SLConstants.TAG_WIFI_DISCONNECTED)) {


        } else if (TextUtils.equals(state, SLConstants.TAG_WIFI_RESULT_AVAILABLE)) {

        }
    }

    /**
     * Setting the state before posting the refresh makes that refresh move on to waiting for the
     * DLNA device, whichever path sent the request. The Wi-Fi callback sends it while still in
     * state_set_flex_router_info_to_server. A failure that arrives before the timeout sends the
     * router information again.
     */
    @Override
    public void onSetDeviceRouterFinish(boolean result, int backCode) {
        if(result){
            mConfigurationState = CONFIGURATION_STATE.state_conneting_router;
            UIUtils.post(mRefreshConfigurationStateRunnable);
        }else if(!mConfigurationStepTimeoutFlag){
            setRouterInfo();
        }
    }


}
