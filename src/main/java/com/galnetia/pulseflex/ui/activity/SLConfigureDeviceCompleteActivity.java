/*
 * Runs the setup of a new device as a timed state machine. The phone joins the device's access
 * point and sends the device a name, user and server info and the router credentials. It then
 * switches back to the router and waits for the device to appear on the local DLNA/UPnP list and
 * in the cloud. changeConfigurationState moves between CONFIGURATION_STATE values and starts each
 * step's asynchronous work; that work reports back by posting mRefreshConfigurationStateRunnable,
 * which calls the transition again. Most steps arm a one-shot Timer whose expiry sets the volatile
 * mConfigurationStepTimeoutFlag, which background loops and retry callbacks check, and which posts
 * a timeout dialog. Pairing starts from the complete button, and at state_finish the same button
 * opens the scene's lights screen.
 */
package com.galnetia.pulseflex.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galnetia.common.manager.NetManager;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.constants.SLConstants;
import com.galnetia.pulseflex.controller.SLSmartDeviceController;
import com.galnetia.pulseflex.controller.SLZoneController;
import com.galnetia.pulseflex.global.SLWebUrl;
import com.galnetia.pulseflex.info.SLSceneInfo;
import com.galnetia.pulseflex.info.SLUserInfo;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.manager.SLLocalCommandHelper;
import com.galnetia.pulseflex.manager.SLUpnpManager;
import com.galnetia.pulseflex.manager.WifiConfigManager;
import com.galnetia.pulseflex.models.SLCloudDevice;
import com.galnetia.pulseflex.models.SLCloudZone;
import com.galnetia.pulseflex.models.SLDevice;
import com.galnetia.pulseflex.models.SLScene;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.models.SLZone;
import com.galnetia.pulseflex.models.SLZoneInfo;
import com.galnetia.pulseflex.task.ConfigureDeviceTask;
import com.galnetia.pulseflex.task.SLGetCloudDeviceListTask;
import com.galnetia.pulseflex.task.SLGetSceneListTask;
import com.galnetia.pulseflex.task.SLSetDeviceRouterTask;
import com.galnetia.pulseflex.task.SLUpdateSceneMacsTask;
import com.galnetia.pulseflex.task.SetDeviceNameTask;
import com.galnetia.pulseflex.task.SetServerUserConfigTask;
import com.galnetia.pulseflex.utils.SLCommonUtility;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLWifiChangeReceiver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SLConfigureDeviceCompleteActivity extends SLBaseActivity
    implements
        SLWifiChangeReceiver.OnWifiStateChangedListener,
        View.OnClickListener,
        WifiConfigManager.OnConnectResp,
        SetDeviceNameTask.OnDeviceNameChangedListener,
        SetServerUserConfigTask.onServerUserConfigListener,
        ConfigureDeviceTask.OnConfigureDeviceStateListener,
        SLGetCloudDeviceListTask.GetCloudDeviceListListener,
        SLUpdateSceneMacsTask.UpdateSceneMacsFinish,
        SLGetSceneListTask.GetSceneListListener,
        SLSetDeviceRouterTask.SetDeviceRouterListener
{
    private static final String             TAG                              = SLConfigureDeviceCompleteActivity.class.getSimpleName();

    /**
     * Created in onInit but registered only in onLoadData when the scene exists. Its connected
     * events move the flow off the device-AP step and trigger setRouterInfo for the router step.
     */
    private SLWifiChangeReceiver            mWifiReceiver;
    private WifiManager                     mWifiManager;

    /**
     * Setup parameters read from the intent extras in onInit. The device AP BSSID also serves as
     * the device's identity: it is compared with DLNA MAC addresses, UDP replies, cloud UUIDs and
     * scene MAC lists, and is sent as the device UUID to the router task.
     */
    private String                          mChosedUnconfigedDeviceApSSID;
    private String                          mChosedUnconfigedDeviceApBSSID;
    private String                          mChosedRouterSSID;
    private String                          mChosedRouterBSSID;
    private String                          mChosedRouterPassword;
    /**
     * Integer mapped to a cipher type in connectToRouter: 1 is WPA, 3 is WEP, 4 is no password,
     * and anything else stays invalid.
     */
    private int                             mChosedRouterSecurityType;
    /**
     * When true, the user switches Wi-Fi in system settings. Pairing then starts at
     * state_connecting_unconfiged_flex, and the router step shows a prompt instead of connecting.
     */
    private boolean                         mIsHighThanAndroid6;
    private Button                          mBtnCancelConfig;
    private Button                          mBtnPrevousStep;
    private Button                          mBtnCompletePair;
    private ImageView                       mIvPairLoading;
    private EditText                        mEtFlexName;
    /**
     * Trimmed text of the name field, read by the complete button before the first transition. It
     * is compared with the AP SSID to decide whether the rename step runs.
     */
    private String                          mFlexName;

    /**
     * Current step. Worker threads and receivers read it to decide whether a result still applies.
     * It is changed in changeConfigurationState, in onClick for the manual-Wi-Fi start, and in
     * onSetDeviceRouterFinish.
     */
    private CONFIGURATION_STATE             mConfigurationState;
    private Timer                           mConfigurationTimeoutTimer       = null;
    /**
     * Written by the Timer thread when a step runs out of time and read by polling threads and
     * retry callbacks so they stop, hence volatile. It is cleared only when a new timer starts;
     * cancelling a timer leaves it as it is.
     */
    private volatile boolean                mConfigurationStepTimeoutFlag;
    /**
     * Exit flags for the UDP reply wait and for the cloud-device polling loop. Each loop's starter
     * clears its flag, and the loop stops once the flag turns true.
     */
    private boolean                         mConfigureDeviceToRouterFlag;
    private boolean                         mConfigureDeviceFindCloudDeviceFlag;
    /**
     * mIsZoneOperationCompleted ends the UPnP restart loop and stops the zone receiver from
     * posting twice. The lock makes the receiver's check and set of it a single step.
     */
    private boolean                         mIsZoneOperationCompleted        = false;
    private Object                          mLockZoneOperation               = new Object();
    /**
     * Set only by the cancel button. The transition, the timer task, the router-info wait and the
     * password dialog test it so nothing continues after cancel.
     */
    private boolean                         mIsConfigurationCancelled        = false;

    private long                            mSceneId;
    private SLScene                         mScene;
    private ArrayList<SLSceneInfo>          mSceneInfoList;
    private SLSmartDevice                   mConfiguredDevice;
    private SLCloudDevice                   mConfiguredDeviceCloud;
    private SLDevice                        mDevice;
    /**
     * The devices and MACs the scene should hold after pairing. The configured device is added
     * when it shows up in the cloud, then the zone helpers add the scene's existing devices. The
     * MAC list is joined as A;B; for the cloud update and counted against zone membership.
     */
    private List<SLDevice>                  mSceneDeviceList                 = new ArrayList<SLDevice>();
    private List<String>                    mSceneMacList                    = new ArrayList<String>();
    /**
     * The found flag ends getSceneCloudDevice's loop. mCloudDeviceList keeps the last cloud list
     * that matched, and mIsAddFlexToZone records whether addingFlexToScene joined an existing zone
     * or created one.
     */
    private boolean                         mConfiguredSceneCloudDeviceFoundFlag;
    private ArrayList<SLCloudDevice>        mCloudDeviceList;
    private boolean                         mIsAddFlexToZone;

    /**
     * Posted by async steps on success so every transition goes through one path. Because
     * changeConfigurationState cancels the running timer first, a success also stops that step's
     * timeout.
     */
    private Runnable                        mRefreshConfigurationStateRunnable = new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       changeConfigurationState();
                                                   }
                                               };

    /**
     * Ends the visible progress: it stops the spinner and shows the complete button again. A click
     * then finds state_finish and opens the lights screen.
     */
    private Runnable                        mConfigurationFinishedRunnable     = new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       mIvPairLoading.setAnimation(null);
                                                       mIvPairLoading.setVisibility(View.INVISIBLE);
                                                       mBtnCompletePair.setVisibility(View.VISIBLE);

                                                   }
                                               };

    /**
     * The scene-missing, timeout and password-error dialogs are handled the same way: close the
     * dialog, stop any step timer so no later timeout fires, and leave the screen.
     */
    private DialogInterface.OnClickListener mBtnSceneEmptyConfirmListener      = new DialogInterface.OnClickListener() {
                                                   @Override
                                                   public void onClick(DialogInterface dialog, int which) {
                                                       dialog.cancel();
                                                       cancelConfigurationTimeoutTimer();
                                                       finish();
                                                   }
                                               };
    private DialogInterface.OnClickListener mBtnTimeoutConfirmListener         = new DialogInterface.OnClickListener() {
                                                   @Override
                                                   public void onClick(DialogInterface dialog, int which) {
                                                       dialog.cancel();
                                                       cancelConfigurationTimeoutTimer();
                                                       finish();
                                                   }
                                               };
    private DialogInterface.OnClickListener mBtnPasswordErrorConfirmListener   = new DialogInterface.OnClickListener() {
                                                   @Override
                                                   public void onClick(DialogInterface dialog, int which) {
                                                       dialog.cancel();
                                                       cancelConfigurationTimeoutTimer();
                                                       finish();
                                                   }
                                               };

    private BroadcastReceiver               mZoneAddBroadcastReceiver;

    /**
     * Handed to post when a step timer fires. The state check drops the dialog if the state is
     * state_finish or state_idle by the time it runs, and onDestroy removes it from the queue.
     */
    private Runnable                        mRunnableShowConfigurationTimeout  = new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       if (mConfigurationState != CONFIGURATION_STATE.state_finish
                                                           && mConfigurationState != CONFIGURATION_STATE.state_idle) {
                                                           SLLog.d(TAG, "TIME OUT>> mConfigurationState: " + String.valueOf(mConfigurationState));
                                                           new AlertDialog.Builder(SLConfigureDeviceCompleteActivity.this).setPositiveButton(
                                                               R.string.confirm,
                                                               mBtnTimeoutConfirmListener).setMessage(
                                                               R.string.prompt_confige_flex_timeout).create().show();
                                                       }
                                                   }
                                               };
    /**
     * Stops the step timer and, unless the user cancelled, shows the password-error dialog, whose
     * button also leaves the screen.
     */
    private Runnable                        mRunnableShowPasswordError         = new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       cancelConfigurationTimeoutTimer();
                                                       // Default the router
                                                       // password is error.
                                                       if (!mIsConfigurationCancelled)
                                                       { // 取消配置，不弹出
                                                           // Toast
                                                           new AlertDialog.Builder(SLConfigureDeviceCompleteActivity.this).setPositiveButton(
                                                               R.string.confirm,
                                                               mBtnPasswordErrorConfirmListener).setMessage(
                                                               R.string.prompt_wifi_password_error).create().show();
                                                       }
                                                   }
                                               };

    @Override
    protected void onInit() {
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiReceiver = new SLWifiChangeReceiver(this);

        Bundle bundle = getIntent().getExtras();
        mChosedUnconfigedDeviceApSSID = bundle.getString("device_ap_ssid");
        mChosedUnconfigedDeviceApBSSID = bundle.getString("device_ap_bssid");
        mChosedRouterSSID = bundle.getString("router_ssid");
        mChosedRouterBSSID = bundle.getString("router_bssid");
        mChosedRouterPassword = bundle.getString("router_password");
        mChosedRouterSecurityType = bundle.getInt("router_security_type");
        // Without this extra the flag is false, so the app connects to the AP and the router by
        // itself.
        mIsHighThanAndroid6 = bundle.getBoolean("high_than_android6", false);
        mConfigurationState = CONFIGURATION_STATE.state_idle;
        mSceneId = bundle.getLong("SCENEID");
        mScene = SLDeviceManager.getInstance().getScene(mSceneId);
        mIsAddFlexToZone = false;
        SLLog.d(TAG, "Scene == null ? " + mScene);
        if (mScene != null) {
            mDevice = mScene.getDevice();
        }
    }

    @Override
    protected void onLoadData() {
        if (mScene == null) {
            sceneEmptySuspendConfigure(); // From the first activity, user
                                          // choses an scene,but scene actually
                                          // deleted.
        }
        else {
            if (mWifiReceiver != null) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
                registerReceiver(mWifiReceiver, intentFilter);
            }
            registerSpeakerBroadcastReceiver();
        }

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState clickState) {

    }

    @Override
    protected SLTitleBarConfig getTitleBarConfig() {
        SLTitleBarConfig config = new SLTitleBarConfig();
        config.setShowTitleBar(false);
        return config;
    }

    @Override
    protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.activity_add_scene_complete, null);
        mBtnCancelConfig = (Button) view.findViewById(R.id.btn_cancel_config);
        mBtnPrevousStep = (Button) view.findViewById(R.id.btn_prevous_step);
        mBtnCompletePair = (Button) view.findViewById(R.id.btn_complete_pair);
        mIvPairLoading = (ImageView) view.findViewById(R.id.iv_pair_loading);
        mEtFlexName = (EditText) view.findViewById(R.id.et_flex_name);

        mBtnCancelConfig.setOnClickListener(this);
        mBtnPrevousStep.setOnClickListener(this);
        mBtnCompletePair.setOnClickListener(this);
        mIvPairLoading.setVisibility(View.INVISIBLE);
        mEtFlexName.setText(mChosedUnconfigedDeviceApSSID);
        // The cursor position uses the SSID length, so the device_ap_ssid extra must be present.
        mEtFlexName.setSelection(mChosedUnconfigedDeviceApSSID.length());
        return view;
    }

    private void sceneEmptySuspendConfigure() {
        new AlertDialog.Builder(this).setNeutralButton(R.string.confirm, mBtnSceneEmptyConfirmListener).setMessage(
            R.string.prompt_scene_empty).create().show();
    }

    private void configurationTimeout() {
        // Called from the Timer thread, so the dialog is handed to post instead of being built
        // here.
        post(mRunnableShowConfigurationTimeout);
    }

    /**
     * Arms a one-shot timeout for the state just entered, using its step seconds times 1000. For
     * example, state_waiting_flex_dlna_device gives 350 × 1000 = 350000 ms. A new named Timer is
     * created per step and dropped on cancel.
     */
    private void startConfigurationTimeoutTimer() {
        mConfigurationTimeoutTimer = new Timer("ConfigurationTimeoutTimer");
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The flag is set whether or not the user cancelled, so polling threads stop; the
                // dialog is requested only when not cancelled.
                mConfigurationStepTimeoutFlag = true;
                if (!mIsConfigurationCancelled) {
                    configurationTimeout();
                }

            }
        };
        // Cleared before scheduling, so a flag left from an earlier timeout does not end the new
        // step's loops at once.
        mConfigurationStepTimeoutFlag = false;
        mConfigurationTimeoutTimer.schedule(task, mConfigurationState.getStepTimeoutTime() * 1000);
    }

    private void cancelConfigurationTimeoutTimer() {
        // The null check lets this run repeatedly, since dialog handlers, onClick, onDestroy and
        // each transition call it. It does not reset mConfigurationStepTimeoutFlag.
        if (mConfigurationTimeoutTimer != null) {
            mConfigurationTimeoutTimer.cancel();
            mConfigurationTimeoutTimer = null;
        }
    }

    /**
     * Setup steps, each with a timeout in seconds used by startConfigurationTimeoutTimer.
     * state_idle and state_finish carry 0 because the timer is armed for the state just entered,
     * which the transition never leaves at idle, and is skipped for state_finish. The UDP step's
     * 120 s also serves as the UDP listener's receive timeout.
     */
    private enum CONFIGURATION_STATE
    {
        state_idle(0),
        state_connecting_unconfiged_flex(40),
        state_modifying_flex_name(60),  // 修改名字超时
        state_sending_flex_user_info(60),
        state_sending_flex_router_info(60),
        state_set_flex_router_info_to_server(30),
        state_conneting_router(30),
        state_waiting_flex_udp_message(120),
        state_waiting_flex_dlna_device(350),
        state_check_scene_macs(30),
        state_waiting_flex_cloud_device(350),
        state_adding_flex_to_scene(120),
        state_waiting_scene_device(240),
        state_update_scene_to_cloud(60),
        state_get_newest_scenes_info(30),
        state_get_scene_cloud_device(120),
        state_finish(0);

        private long mStepTimeoutTime;

        private CONFIGURATION_STATE(long stepTimeoutTime) {
            mStepTimeoutTime = stepTimeoutTime;
        }

        public long getStepTimeoutTime() {
            return mStepTimeoutTime;
        }
    }

    /**
     * Cancels the running timer, moves from the current state to its successor, starts that
     * successor's work, then arms the successor's timer. The work is asynchronous and later posts
     * a refresh that calls this again. After cancel it does nothing, not even rearming. A state
     * with no case here, such as state_get_scene_cloud_device, stays as it is and only gets a new
     * timer.
     */
    private void changeConfigurationState() {
        cancelConfigurationTimeoutTimer();
        if (!mIsConfigurationCancelled) {
            switch (mConfigurationState) {
                case state_idle:
                    mConfigurationState = CONFIGURATION_STATE.state_connecting_unconfiged_flex;
                    SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                    connectToUnconfigedDeviceAp();
                    break;
                case state_connecting_unconfiged_flex:
                    // mFlexName is set by the complete button before the first call, so it is not
                    // null here. Example: keeping the AP SSID AB12 as the name goes straight to
                    // sending user info, while any edited name first passes through
                    // state_modifying_flex_name.
                    if (mFlexName.equals(mChosedUnconfigedDeviceApSSID)) {
                        mConfigurationState = CONFIGURATION_STATE.state_sending_flex_user_info;
                        SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                        sendFlexUserServerInfo();
                    }
                    else {
                        mConfigurationState = CONFIGURATION_STATE.state_modifying_flex_name;
                        SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                        setUnconfigedDeviceName();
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

                    // The return skips the timer at the end, so with manual switching the router
                    // step has no timeout. The flow continues only once onSetDeviceRouterFinish
                    // forces the next state.
                    if (mIsHighThanAndroid6) {
                        connectToRouterManually(); // 6.0以上手动连接
                        return;
                    }
                    // The connected broadcast in onWifiStateChanged then calls setRouterInfo while
                    // the state is still state_set_flex_router_info_to_server, with a 30 s limit
                    // armed below.
                    connectToRouter(); // 自动连接
                    break;
                case state_set_flex_router_info_to_server:
                    mConfigurationState = CONFIGURATION_STATE.state_conneting_router;
                    SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                    setRouterInfo();
                    break;
                case state_conneting_router:
                    // From the router step the flow goes directly to the DLNA wait, which has 350
                    // s to find the device.
                    mConfigurationState = CONFIGURATION_STATE.state_waiting_flex_dlna_device;
                    SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                    waitingFlexDlnaDevice();

                    break;
                case state_waiting_flex_udp_message:
                    // Waiting the acquisition of flex ip, if success, set the
                    // flag 'mConfigureDeviceToRouterFlag' to true.
                    mConfigurationState = CONFIGURATION_STATE.state_waiting_flex_dlna_device;
                    SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                    waitingFlexDlnaDevice();

                    break;
                case state_waiting_flex_dlna_device:
                    mConfigurationState = CONFIGURATION_STATE.state_check_scene_macs;
                    SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                    // With an empty device AP BSSID no check runs and nothing advances the state,
                    // so this step ends through its 30 s timeout dialog. checkScenesMacList moves
                    // the flow on through a posted refresh, after this case has started its timer.
                    if (!TextUtils.isEmpty(mChosedUnconfigedDeviceApBSSID)) {
                        checkScenesMacList(mChosedUnconfigedDeviceApBSSID);
                    }

                    break;
                case state_check_scene_macs:
                    // Reached through checkScenesMacList's posted refresh, or through its direct
                    // call after a cloud scene update. Polling for the cloud device starts here
                    // with a 350 s limit.
                    mConfigurationState = CONFIGURATION_STATE.state_waiting_flex_cloud_device;
                    SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                    waitingFlexCloudDevice();

                    break;
                case state_waiting_flex_cloud_device:
                    // Waiting the acquisition of cloud device, if success set
                    // this flag 'mConfigureDeviceFindCloudDeviceFlag' to
                    // true.
                    mConfigurationState = CONFIGURATION_STATE.state_finish;
                    SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                    // No timer is armed after this case, and the button shown by the finished
                    // runnable now opens the lights screen.
                    post(mConfigurationFinishedRunnable);
                    break;
                case state_adding_flex_to_scene:
                    // Cleared before the watcher thread starts, so both the zone receiver and the
                    // restart loop begin from an unfinished zone operation.
                    mIsZoneOperationCompleted = false;
                    mConfigurationState = CONFIGURATION_STATE.state_waiting_scene_device;
                    SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                    restartDlnaModuleDuringWaitingSceneDevices();
                    break;
                case state_waiting_scene_device:
                    /*
                     * Waiting the zone operations, if success set this flag
                     * 'mIsZoneOperationCompleted' to true.
                     */
                    mConfigurationState = CONFIGURATION_STATE.state_update_scene_to_cloud;
                    SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                    // Uploads mSceneMacList for this scene. Success leads to refreshing the scene
                    // list; failure retries until the 60 s limit.
                    updateSceneToCloud();
                    break;
                case state_update_scene_to_cloud:
                    mConfigurationState = CONFIGURATION_STATE.state_get_newest_scenes_info;
                    SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                    getNewestScenesInfo();
                    break;
                case state_get_newest_scenes_info:
                    mConfigurationState = CONFIGURATION_STATE.state_finish;
                    SLLog.d(TAG, "***************Change configuration state to:" + mConfigurationState);
                    post(mConfigurationFinishedRunnable);
                    break;
                default:
                case state_finish:
                    break;
            }

            // Every transition except the one into state_finish arms a timer, as long as it was
            // not cancelled and not the manual router branch that returned early.
            if (CONFIGURATION_STATE.state_finish != mConfigurationState) {
                startConfigurationTimeoutTimer();
            }
        }

    }

    /**
     * Watches the zone step without advancing the state. After 15 s it restarts the UPnP service
     * once, then checks every 5 s and restarts whenever the elapsed seconds are a multiple of 30.
     * Traced: restarts at 15, then 20, 25, 30, then 60, 90 and so on. It stops when the step times
     * out or the zone receiver marks the operation complete.
     */
    private void restartDlnaModuleDuringWaitingSceneDevices() {
        new Thread() {
            @Override
            public void run() {
                SystemClock.sleep(15 * 1000); // Waiting for 15 seconds.
                int totalTime = 15;

                // Restart the upnp module when first enter.
                if (!mConfigurationStepTimeoutFlag && !mIsZoneOperationCompleted) {
                    SLUpnpManager.getInstance().restartUpnpService();
                    SLLog.d(TAG, "The current total time = " + totalTime);
                }
                while (!mConfigurationStepTimeoutFlag && !mIsZoneOperationCompleted) {
                    if (totalTime % 30 == 0 && totalTime != 0) {
                        SLUpnpManager.getInstance().restartUpnpService();
                        SLLog.d(TAG, "The current total time = " + totalTime);
                    }

                    SystemClock.sleep(5 * 1000); // Detect the zone state change
                                                 // every 5s.
                    totalTime += 5;
                }
            }
        }.start();
    }

    /**
     * Polls the cloud device list every 3 s on a worker thread, one request per round, until the
     * step times out or mConfiguredSceneCloudDeviceFoundFlag is set. onGetCloudDeviceFinish sets
     * that flag only in state_get_scene_cloud_device when isSceneCloudDevice accepts a device.
     * Only the found case posts a refresh; on timeout the dialog ends the step.
     */
    private void getSceneCloudDevice() {
        // Cleared before the thread starts, so a match from an earlier run does not end the loop
        // at once.
        mConfiguredSceneCloudDeviceFoundFlag = false;
        new Thread() {
            @Override
            public void run() {
                while (!mConfigurationStepTimeoutFlag && !mConfiguredSceneCloudDeviceFoundFlag) {
                    SLGetCloudDeviceListTask task = new SLGetCloudDeviceListTask();
                    task.setListener(SLConfigureDeviceCompleteActivity.this);
                    task.executeLongTask();
                    try {
                        Thread.sleep(3000);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    SLLog.w(TAG, "Wifi ssid=" + WifiConfigManager.getInstance().getConnectionInfo().getSSID());
                    SLLog.w(TAG, "Wifi bssid=" + WifiConfigManager.getInstance().getConnectionInfo().getBSSID());
                }

                if (mConfiguredSceneCloudDeviceFoundFlag) {
                    post(mRefreshConfigurationStateRunnable);
                }
            }
        }.start();
    }

    /**
     * onGetSceneList receives the result; on success it stores the list in SLDeviceManager and
     * advances to state_finish.
     */
    private void getNewestScenesInfo() {
        SLGetSceneListTask task = new SLGetSceneListTask();
        task.setListener(SLConfigureDeviceCompleteActivity.this);
        task.executeLongTask();
    }

    /**
     * Listens through LocalBroadcastManager for the zone-added and client-updated actions. A
     * broadcast counts only in state_waiting_scene_device before timeout. It looks up the zone by
     * the zone_ssid extra, then counts, for each MAC in mSceneMacList, one for a master match plus
     * one per matching client. Example: list [A, B], master A, client B gives 2, the list size, so
     * the refresh is posted.
     */
    private void registerSpeakerBroadcastReceiver() {
        mZoneAddBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                if (CONFIGURATION_STATE.state_waiting_scene_device == mConfigurationState
                    && !mConfigurationStepTimeoutFlag) {
                    SLLog.d(TAG, "Recevice device related message, Action = " + i.getAction());
                    if ("com.microchip.ja.android.zone.ZONE_ADDED".equalsIgnoreCase(i.getAction())
                        || "com.microchip.ja.android.zone.CLIENT_UPDATED".equalsIgnoreCase(i.getAction())) {

                        SLZone zone = SLZoneController.getInstance().getZone(i.getExtras().getString("zone_ssid"));
                        // An unknown SSID gives null and this broadcast is ignored; a later update
                        // for the same zone can still complete the step.
                        if (zone == null) {
                            SLLog.d(TAG, "There is a invalide zone.");
                            return;
                        }
                        ArrayList<SLSmartDevice> SLCloudDevices = zone.getClientSmartDevices();
                        // Compare to check weather all the devices added into
                        // the zone object.
                        int count = 0;
                        SLLog.i(TAG, "Group++++++++++++++++++++++++");
                        for (String mac : mSceneMacList) {
                            SLLog.d(TAG, "MacAddress:" + mac);
                        }
                        SLLog.i(TAG, "Group -----------------------");
                        SLLog.d(TAG, "Master:" + zone.getMasterSmartDevice().getMacAddress());
                        for (SLSmartDevice cloudDevice : SLCloudDevices) {
                            SLLog.d(TAG, "Client:" + cloudDevice.getMacAddress());
                        }
                        for (String deivceMac : mSceneMacList) {
                            if (zone.getMasterSmartDevice().getMacAddress().equalsIgnoreCase(deivceMac)) {
                                count++;
                            }

                            for (SLSmartDevice cd : SLCloudDevices) {
                                if (cd.getMacAddress().equalsIgnoreCase(deivceMac)) {
                                    count++;
                                }
                            }
                        }
                        // Only the first delivery that finds a full count passes the check, so the
                        // refresh is posted once per zone step.
                        synchronized (mLockZoneOperation) {
                            if (!mIsZoneOperationCompleted && mSceneMacList.size() == count) {
                                SLLog.d(TAG, "Find the zone object, start next step.");
                                post(mRefreshConfigurationStateRunnable);
                                mIsZoneOperationCompleted = true;
                            }
                        }

                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.microchip.ja.android.zone.ZONE_ADDED");
        intentFilter.addAction("com.microchip.ja.android.zone.CLIENT_UPDATED");
        LocalBroadcastManager.getInstance(SLConfigureDeviceCompleteActivity.this).registerReceiver(
            mZoneAddBroadcastReceiver,
            intentFilter);
    }

    private void unregisterSpeakerBroadcastReceiver() {
        // The null check covers screens where onLoadData skipped registration because the scene
        // was missing; exceptions from unregistering are swallowed.
        if (mZoneAddBroadcastReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mZoneAddBroadcastReceiver);
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Joins mSceneMacList with a trailing separator, e.g. [A, B] becomes A;B;, and an empty list
     * sends an empty string. It uploads this as the current scene's MAC list, and
     * onUpdateSceneMacsFinish advances or retries. mScene must be non-null.
     */
    private void updateSceneToCloud() {
        String sceneMacList = "";

        for (String deviceMac : mSceneMacList) {
            sceneMacList += deviceMac;
            sceneMacList += ";";
        }

        SLUpdateSceneMacsTask task = new SLUpdateSceneMacsTask();
        task.setListener(this);
        task.setSceneId(mScene.getId() + "");
        task.setMacList(sceneMacList);
        task.executeLongTask();
    }

    /**
     * After 15 s, adds the configured device to the scene's zone when the scene device is a zone,
     * otherwise builds a new zone from the scene device. It posts the refresh right after sending
     * the command, without waiting; the next state waits for zone broadcasts. mConfiguredDevice
     * must already be set.
     */
    private void addingFlexToScene() {
        postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mScene.getDevice().isZone()) {
                    mIsAddFlexToZone = true;
                    addToZone();
                }
                else {
                    mIsAddFlexToZone = false;
                    createZone();
                }

                post(mRefreshConfigurationStateRunnable);
            }
        }, 15000);
    }

    /**
     * The cast relies on the scene device being a zone. The zone's current members go into the
     * scene lists before the add command, so the zone receiver's count includes them and the
     * configured device's MAC from onGetCloudDeviceFinish.
     */
    private void addToZone() {
        SLZone zone = (SLZone) mScene.getDevice().getLocalDevice();

        mSceneDeviceList.addAll(mScene.getDevice().getZoneDevices());

        for (SLDevice device : mScene.getDevice().getZoneDevices()) {
            mSceneMacList.add(device.getLocalDevice().getMacAddress());
        }

        SLLocalCommandHelper.getInstance().addSmartDevicetoExistingZone(mConfiguredDevice.getUuid(), zone.getSsid());
    }

    /**
     * Adds the scene's single device and its MAC to the scene lists, then builds zone info from
     * each scene-list entry that has a local device. The name counts existing zones: with 2 zones
     * the new one is Group3. Creation is only requested here, and the zone receiver confirms it.
     */
    private void createZone() {

        mSceneDeviceList.add(mScene.getDevice());
        SLLog.v("xyz—update-device", "组网： mScene.getDevice().getLocalDevice() == null?   " + (mScene.getDevice().getLocalDevice() == null));
        // getLocalDevice must be non-null here, since its MAC is read directly.
        mSceneMacList.add(mScene.getDevice().getLocalDevice().getMacAddress());

        ArrayList<SLSmartDevice> smartDevices = new ArrayList<SLSmartDevice>();
        for (SLDevice dc : mSceneDeviceList) {
            if (dc.getLocalDevice() != null) {
                smartDevices.add(dc.getLocalDevice());
            }
        }

        ArrayList<SLZone> SLZoneList = SLZoneController.getInstance().getZoneList();
        SLZoneInfo mZoneInfo = new SLZoneInfo();
        mZoneInfo.setZoneName("Group" + (SLZoneList.size() + 1));
        mZoneInfo.setSmartDeviceList(smartDevices);
        mZoneInfo.setSmartDeviceCount(smartDevices.size());

        SLLocalCommandHelper.getInstance().createZone(mZoneInfo);
    }

    /**
     * Polls the cloud every 3 s until the step times out or onGetCloudDeviceFinish finds a
     * kept-alive device whose UUID equals the AP BSSID. isGetCloudDeviceFinish keeps one request
     * outstanding at most: it is cleared when a request starts and set by the callback, so a slow
     * response skips rounds instead of stacking requests. Only a match posts the refresh.
     */
    private void waitingFlexCloudDevice() {
        mConfigureDeviceFindCloudDeviceFlag = false;
        new Thread() {
            public void run() {
                while (true) {
                    SLLog.w("Wifi ssid=", "Wifi ssid=" + WifiConfigManager.getInstance().getConnectionInfo().getSSID()
                        + ",," + mConfigurationStepTimeoutFlag);
                    SLLog.w("Wifi ssid=", "Wifi bssid=" + WifiConfigManager.getInstance().getConnectionInfo().getBSSID()
                        + ",," + mConfigureDeviceFindCloudDeviceFlag);

                    // The exit test comes before a new request, so a flag set by the last response
                    // stops the loop without another call.
                    if (mConfigurationStepTimeoutFlag || mConfigureDeviceFindCloudDeviceFlag) {
                        break;
                    }

                    if (isGetCloudDeviceFinish) {
                        isGetCloudDeviceFinish = false;

                        SLGetCloudDeviceListTask task = new SLGetCloudDeviceListTask();
                        task.setListener(SLConfigureDeviceCompleteActivity.this);
                        task.executeLongTask();

                    }

                    SLLog.w("Wifi ssid=", "Wifi ssid=" + WifiConfigManager.getInstance().getConnectionInfo().getSSID());
                    SLLog.w("Wifi ssid=", "Wifi bssid=" + WifiConfigManager.getInstance().getConnectionInfo().getBSSID());

                    try {
                        Thread.sleep(3000);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (mConfigureDeviceFindCloudDeviceFlag) {
                    post(mRefreshConfigurationStateRunnable);
                }
            };
        }.start();
    }

    /**
     * Scans the local smart-device and zone lists every 2 s for a device whose MAC equals the AP
     * BSSID. For an empty scene that is enough. Otherwise one of the scene's MACs must also be
     * present, as a standalone device or a zone master. On timeout the loop ends without posting,
     * and the dialog ends the step.
     */
    private void waitingFlexDlnaDevice() {
        new Thread() {
            public void run() {

                SLLog.d(TAG, "We are finding device :" + mChosedUnconfigedDeviceApBSSID);
                int count = 0;

                while (!mConfigurationStepTimeoutFlag) {

                    boolean isChosedUnconfigedDeviceFound = false;

                    ArrayList<SLSmartDevice> dlnaDeviceList = SLSmartDeviceController.getInstance()
                        .getSmartDevices();

                    ArrayList<SLZone> dlnaZoneList = SLZoneController.getInstance().getZoneList();

                    SLLog.d(TAG, "waitingFlexDlnaDevice   mScene.isEmptyScene()= " + mScene.isEmptyScene());

                    if (mScene.isEmptyScene()) { // 选择了简单发光
                        for (SLSmartDevice device : dlnaDeviceList) {
                            SLLog.d(TAG, "Empty Scenes dlnaDeviceList Device mac :" + device.getMacAddress());
                            if (mChosedUnconfigedDeviceApBSSID.equalsIgnoreCase(device.getMacAddress())) {
                                mConfiguredDevice = device;
                                post(mRefreshConfigurationStateRunnable);
                                return;
                            }
                        }
                    }
                    else {     // 非简单发光
                        for (SLSmartDevice device : dlnaDeviceList) {
                            SLLog.d(TAG, "Scenes dlnaDeviceList Device mac :" + device.getMacAddress());
                            if (mChosedUnconfigedDeviceApBSSID.equalsIgnoreCase(device.getMacAddress())) { // 如果配置的flex

                                isChosedUnconfigedDeviceFound = true;
                                // There is no break, so if several entries share the MAC the last
                                // one is kept.
                                mConfiguredDevice = device;
                            }
                        }
                        SLLog.d(TAG, "isChosedUnconfigedDeviceFound=  " + isChosedUnconfigedDeviceFound);

                        if (isChosedUnconfigedDeviceFound) {
                            boolean isExistedDeviceFound = false;
                            String[] macs = mScene.getMacs();
                            // isExistedDeviceFound is not reset per scene MAC, but the first true
                            // result returns at once, so any one present scene MAC is enough.
                            for (String scenesMac : macs) {
                                SLLog.d(TAG, "scenesMac: " + scenesMac);
                                for (SLSmartDevice deviceMac : dlnaDeviceList) {
                                    SLLog.d(TAG, "deviceMac: " + deviceMac.getMacAddress());
                                    if (scenesMac.equalsIgnoreCase(deviceMac.getMacAddress())) { // 有已有的系列内mac
                                        isExistedDeviceFound = true;
                                        break;
                                    }
                                }
                                if (!isExistedDeviceFound) {        // 如果不是已有零件
                                	for (SLZone zone : dlnaZoneList) {
                                		SLLog.d(TAG, "zoneMasterMac: " + zone.getMasterSmartDevice().getMacAddress());
                                		if (scenesMac.equalsIgnoreCase(zone.getMasterSmartDevice().getMacAddress())) { // 有已有的系列内
                                			isExistedDeviceFound = true;
                                			break;
                                		}
                                	}
                                }
                                
                                SLLog.d(TAG, "isExistedDeviceFound=  " + isExistedDeviceFound);
                                if (isExistedDeviceFound) {
                                    post(mRefreshConfigurationStateRunnable);
                                    return;
                                }
                            }

                        }
                    }

                    // count rises after each 2 s sleep, so restarts happen at counts 30, 60 and so
                    // on, roughly once a minute.
                    if (count != 0 && count % 30 == 0) {
                        SLLog.d(TAG, "Not found the device, restartUpnpService upnp, continue waiting. count= "
                            + count);
                        SLUpnpManager.getInstance().restartUpnpService();
                    }

                    try {
                        Thread.sleep(2000);
                        count++;
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
        }.start();
    }

    /**
     * Clears the router flag, then runs a broadcaster and a listener side by side. A matching
     * reply sets mConfigureDeviceToRouterFlag, which also stops the broadcaster, and the listener
     * posts the refresh.
     */
    private void waitingFlexUdpMessage() {
        mConfigureDeviceToRouterFlag = false;

        sendUdpBroadcastToFlex();
        receiveFlexUdpBroadcast();
    }

    /**
     * Waits one second at a time until the phone's Wi-Fi has a non-zero IP address, a BSSID and an
     * SSID. It then sends a small fixed JSON name message to the limited broadcast address on port
     * 16100 once a second until the step times out or the listener sets the router flag. The
     * socket is closed in finally.
     */
    private void sendUdpBroadcastToFlex() {
        new Thread() {
            public void run() {

                while (mWifiManager.getConnectionInfo().getIpAddress() == 0
                    || TextUtils.isEmpty(mWifiManager.getConnectionInfo().getBSSID())
                    || TextUtils.isEmpty(mWifiManager.getConnectionInfo().getSSID())) {
                    {
                        if (mWifiManager.getConnectionInfo().getSSID() != null
                            && mWifiManager.getConnectionInfo().getSSID() != null) {
                            SLLog.d(TAG, "Current wifi ip：   " + mWifiManager.getConnectionInfo().getIpAddress()
                                + ",  ssid:  " + mWifiManager.getConnectionInfo().getSSID() + ",  bssid:  "
                                + mWifiManager.getConnectionInfo().getBSSID());
                        }
                        SystemClock.sleep(1 * 1000);
                    }

                }
                DatagramSocket client = null;
                try {
                    client = new DatagramSocket();
                    String sendStr = "{\"name\":\"SengLed_Pulse\"}";

                    byte[] sendBuf = sendStr.getBytes();
                    DatagramPacket sendPacket = new DatagramPacket(sendBuf, sendBuf.length,
                        InetAddress.getByName("255.255.255.255"), 16100);
                    while (!mConfigurationStepTimeoutFlag && !mConfigureDeviceToRouterFlag) {
                        client.send(sendPacket);
                        SystemClock.sleep(1000);
                    }
                }
                catch (SocketException e) {
                    e.printStackTrace();
                }
                catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                finally {
                    if (client != null) {
                        client.close();
                    }
                }
            };
        }.start();
    }

    /**
     * Binds port 16111 with a receive timeout equal to the UDP step's 120 s, so a quiet network
     * ends the wait through the IOException catch after 120000 ms. A reply counts when its JSON
     * has the expected name, a mac equal to the AP BSSID ignoring case, and an ip other than
     * 0.0.0.0. Malformed JSON is logged and waiting continues.
     */
    private void receiveFlexUdpBroadcast() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramSocket datagramSocket = null;
                // Datagrams longer than 100 bytes are truncated, and so fail to parse as JSON.
                byte[] buffer = new byte[100];
                DatagramPacket recivedata = new DatagramPacket(buffer, buffer.length);
                try {
                    datagramSocket = new DatagramSocket(16111);
                    datagramSocket.setSoTimeout((int) (CONFIGURATION_STATE.state_waiting_flex_udp_message.getStepTimeoutTime() * 1000));

                    while (true) {
                        datagramSocket.receive(recivedata);

                        if (recivedata.getLength() != 0) {
                            String codeString = new String(buffer, 0, recivedata.getLength());
                            SLLog.e(TAG, "recevice flex udp broadcast: " + codeString);
                            try {
                                JSONObject jsonObject = new JSONObject(codeString);
                                String name = jsonObject.getString("name");
                                String mac = jsonObject.getString("mac");
                                String ip = jsonObject.getString("ip");
                                if ("GalneTia_Pulse".equals(name) && mChosedUnconfigedDeviceApBSSID.equalsIgnoreCase(mac)
                                    && !"0.0.0.0".equals(ip)) {
                                    mConfigureDeviceToRouterFlag = true;
                                    break;
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The timeout flag is checked only after a datagram arrives; otherwise the
                        // socket timeout ends the wait.
                        if (mConfigurationStepTimeoutFlag) {
                            break;
                        }
                    }
                }
                catch (SocketException e) {
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                finally {
                    if (datagramSocket != null) {
                        datagramSocket.close();
                    }
                }
                if (mConfigureDeviceToRouterFlag) {
                    post(mRefreshConfigurationStateRunnable);
                }
            };
        }).start();
    }

    /**
     * Shows a prompt the user cannot dismiss without its button, which opens system Wi-Fi
     * settings. The flow continues only when onWifiStateChanged sees the router SSID connected.
     */
    private void connectToRouterManually() {
        SLLog.d(TAG, "Android system is above 6.0, user change wifi manually.");
        new AlertDialog.Builder(SLConfigureDeviceCompleteActivity.this).setTitle(R.string.change_wifi_prompt_title).setMessage(
            R.string.change_wifi_prompt_msg).setNeutralButton(R.string.btn_ok, mBtnChangeWifiListener).setCancelable(
            false).create().show();
    }

    /**
     * Registers this activity for the connect result and maps the stored security type: 1 is WPA,
     * 3 is WEP, 4 is no password, while 0, 2 and any other value keep WIFICIPHER_INVALID.
     * connectResp only logs the result; progress depends on the connected broadcast.
     */
    private void connectToRouter() {
        SLLog.d(TAG, "Begin to connect to router : " + mChosedRouterSSID);
        WifiConfigManager.getInstance().setOnConnectResp(this);
        WifiConfigManager.WifiCipherType chosedRouterWifiCipherType = WifiConfigManager.WifiCipherType.WIFICIPHER_INVALID;

        switch (mChosedRouterSecurityType) {
            case 0:
                break;
            case 1:
                chosedRouterWifiCipherType = WifiConfigManager.WifiCipherType.WIFICIPHER_WPA;
                break;
            case 2:
                chosedRouterWifiCipherType = WifiConfigManager.WifiCipherType.WIFICIPHER_INVALID;
                break;
            case 3:
                chosedRouterWifiCipherType = WifiConfigManager.WifiCipherType.WIFICIPHER_WEP;
                break;
            case 4:
                chosedRouterWifiCipherType = WifiConfigManager.WifiCipherType.WIFICIPHER_NOPASS;
                break;
            default:
                break;
        }

        WifiConfigManager.getInstance().connect(mChosedRouterSSID, mChosedRouterPassword, chosedRouterWifiCipherType);
    }

    /**
     * Waits on a worker thread for a full Wi-Fi connection, giving up without reporting on timeout
     * or cancel. It then sends the router SSID and password to the device's configuration address.
     * onConfigureDeviceState advances on success or calls this again on failure.
     */
    private void sendFlexRouterInfo() {
        new Thread() {
            public void run() {

                while (mWifiManager.getConnectionInfo().getIpAddress() == 0
                    || TextUtils.isEmpty(mWifiManager.getConnectionInfo().getBSSID())
                    || TextUtils.isEmpty(mWifiManager.getConnectionInfo().getSSID())) {
                    {
                        if (mWifiManager.getConnectionInfo().getSSID() != null
                            && mWifiManager.getConnectionInfo().getSSID() != null) {
                            SLLog.d(TAG, "Current wifi ip：   " + mWifiManager.getConnectionInfo().getIpAddress()
                                + ",  ssid:  " + mWifiManager.getConnectionInfo().getSSID() + ",  bssid:  "
                                + mWifiManager.getConnectionInfo().getBSSID());
                        }
                        SystemClock.sleep(1 * 1000);
                        // Checked once per second of waiting, so a timeout or cancel ends this
                        // thread within about a second.
                        if (mConfigurationStepTimeoutFlag || mIsConfigurationCancelled) {
                            return;
                        }
                    }
                }

                new ConfigureDeviceTask(SLConfigureDeviceCompleteActivity.this)
                    .execute(new String[] {
                        SLCommonUtility.getDeviceConfigIp(),
                        mChosedRouterSSID,
                        mChosedRouterPassword});
            };
        }.start();
    }

    @Override
    public void onConfigureDeviceState(boolean isPostSuccess) {
        SLLog.d(TAG, "Configure device to router state = " + isPostSuccess);
        if (isPostSuccess) {
            post(mRefreshConfigurationStateRunnable);
        }
        else {
            if (!mConfigurationStepTimeoutFlag) {
                sendFlexRouterInfo();
            }
        }
    }

    /**
     * After a 2 s pause, sends the user id and the c02 base URL to the device's configuration
     * address. Each failure comes back here through onServerUserConfigFinish, so retries are at
     * least 2 s apart.
     */
    private void sendFlexUserServerInfo() {
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(2000);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                SetServerUserConfigTask configTask = new SetServerUserConfigTask();
                configTask.setOnListener(SLConfigureDeviceCompleteActivity.this);
                configTask.setBean(SLCommonUtility.getDeviceConfigIp(), String.valueOf(SLUserInfo.getInstance().getUserId()),
                    SLWebUrl.getInstance().c02_baseUrl);

                SLLog.e(TAG, "发送给灯的地址为：" + SLWebUrl.getInstance().c02_baseUrl);
                configTask.executeShortTask();
            };
        }.start();
    }

    @Override
    public void onServerUserConfigFinish(boolean result, String ip, List<String> ret) {
        SLLog.d(TAG, "Send flex user and server info, result = " + result + ", ip = " + ip + ", ret.toString = "
            + ret);

        if (result && ret != null && "[00, 05, 00, 08, 00, 00]".equals(ret.toString())) {
            post(mRefreshConfigurationStateRunnable);
        }
        else {
            if (!mConfigurationStepTimeoutFlag) {
                sendFlexUserServerInfo();
            }
        }
    }

    /**
     * Requests an open-network connection to the device AP. The state advances only when
     * onWifiStateChanged sees a connected SSID containing the AP SSID, within the step's 40 s.
     */
    private void connectToUnconfigedDeviceAp() {
        SLLog.d(TAG, "Begin to connect to flex ap: " + mChosedUnconfigedDeviceApSSID);

        WifiConfigManager.getInstance().setOnConnectResp(this);
        WifiConfigManager.getInstance().connect(
            mChosedUnconfigedDeviceApSSID,
            "",
            WifiConfigManager.WifiCipherType.WIFICIPHER_NOPASS);
    }

    /**
     * Waits 3 s before sending the new name. onDeviceNameChanged retries through here on failure,
     * so each retry also waits 3 s.
     */
    private void setUnconfigedDeviceName() {
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(3000);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                new SetDeviceNameTask(SLConfigureDeviceCompleteActivity.this)
                    .execute(new String[] {
                        SLCommonUtility.getDeviceConfigIp(),
                        mFlexName});
            };
        }.start();
    }

    @Override
    public void onDeviceNameChanged(boolean state, String nameChangedTo) {
        SLLog.d(TAG, "Set device name to: " + nameChangedTo + ", state: " + state);
        if (state) {
            post(mRefreshConfigurationStateRunnable);
        }
        else {
            if (!mConfigurationStepTimeoutFlag) {
                setUnconfigedDeviceName();
            }
        }
    }

    @Override
    public void onWifiStateChanged(String tag) {
        if (TextUtils.equals(tag, SLConstants.TAG_WIFI_STATE_DISABLED)) {
            // Do nothing now.
        }
        else if (TextUtils.equals(tag, SLConstants.TAG_WIFI_STATE_ENABLED)) {
            // Do nothing now.
        }
        else if (TextUtils.equals(tag, SLConstants.TAG_WIFI_RESULT_AVAILABLE)) {
            // Do nothing now.
        }
        else if (TextUtils.equals(tag, SLConstants.TAG_WIFI_CONNECTED)) {
            // Report wifi connected state.
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

            if (CONFIGURATION_STATE.state_connecting_unconfiged_flex == mConfigurationState && !mIsFlexConnected) {
                if (wifiInfo.getSSID().contains(mChosedUnconfigedDeviceApSSID)) {
                    /*
                     * Waiting the connection for the unconfiged device, set the
                     * flag 'mIsFlexConnected' to true and go to next step.
                     */
                    SLLog.d(TAG, "Chosed unconfigured device " + mChosedUnconfigedDeviceApSSID + " is connected.");
                    mIsFlexConnected = true;
                    post(mRefreshConfigurationStateRunnable);
                }
            }
            else if (CONFIGURATION_STATE.state_set_flex_router_info_to_server == mConfigurationState
                && !mIsRouterConnected) {
                if (wifiInfo.getSSID().contains(mChosedRouterSSID)) {
                    SLLog.d(TAG, "Chosed router " + mChosedRouterSSID + " is connected.");
                    mIsRouterConnected = true;
                    setRouterInfo();
                }
            }
        }
        else if (TextUtils.equals(tag, SLConstants.TAG_WIFI_DISCONNECTED)) {
            // Do nothing now.
        }
    }

    private boolean mIsFlexConnected    = false;
    private boolean mIsRouterConnected  = false;
    private boolean mIsPwdErrorReceived = false;

    /**
     * Each call, retries included, sleeps 2 s before the request. The device UUID field carries
     * the AP BSSID and the MAC field carries the router's BSSID.
     */
    private void setRouterInfo() {
        new Thread() {
            public void run() {
                SystemClock.sleep(2000);
                SLSetDeviceRouterTask setDeviceRouterTask = new SLSetDeviceRouterTask();
                setDeviceRouterTask.setDeviceSSID(mChosedRouterSSID);
                setDeviceRouterTask.setDeviceUUID(mChosedUnconfigedDeviceApBSSID);
                setDeviceRouterTask.setDeviceMAC(mChosedRouterBSSID);
                setDeviceRouterTask.setListener(SLConfigureDeviceCompleteActivity.this);
                setDeviceRouterTask.executeShortTask();
            };
        }.start();
    }

    /**
     * This forces state_conneting_router because setRouterInfo runs from two places: the
     * state_set_flex_router_info_to_server case, and the router-connected Wi-Fi event, which does
     * not change the state. Either way the posted refresh then moves on to the DLNA wait. A
     * failure calls setRouterInfo again, which waits its 2 s before resending, until the step
     * times out or the screen is cancelled or closed.
     */
    @Override
    public void onSetDeviceRouterFinish(boolean result, int backCode) {
        if (result) {
            mConfigurationState = CONFIGURATION_STATE.state_conneting_router;
            post(mRefreshConfigurationStateRunnable);
        }
        else if (!mConfigurationStepTimeoutFlag && !mIsConfigurationCancelled && !isFinishing()) {
            setRouterInfo();
        }
    }

    /**
     * Cancel sets mIsConfigurationCancelled before stopping the timer, so a refresh or timer task
     * that still runs finds the flow cancelled. Previous step reopens the router chooser with the
     * same AP and scene, then closes this screen.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_cancel_config:
                mIsConfigurationCancelled = true;
                cancelConfigurationTimeoutTimer();
                finish();
                break;
            case R.id.btn_prevous_step:
                SLConfigureDeviceChoseRouterActivity.startSelfActivity(
                    SLConfigureDeviceCompleteActivity.this,
                    mChosedUnconfigedDeviceApSSID,
                    mChosedUnconfigedDeviceApBSSID,
                    mScene.getId());
                cancelConfigurationTimeoutTimer();
                finish();
                break;
            case R.id.btn_complete_pair:
                // At state_finish the button opens the lights screen for this scene instead of
                // starting pairing.
                if (CONFIGURATION_STATE.state_finish == mConfigurationState) {
                    cancelConfigurationTimeoutTimer();
                    intent = new Intent(SLConfigureDeviceCompleteActivity.this, SLLightsOperatingActivity.class);
                    intent.putExtra("SCENE", mSceneId);
                    startActivity(intent);
                    finish();
                    return;
                }
                mFlexName = mEtFlexName.getText().toString().trim();
                // Empty or whitespace-only names stop here with a toast, before any part of the
                // screen is locked.
                if (mFlexName.length() <= 0) {
                    SLCommonUtility.showToast(getString(R.string.tv_name_your_flex));
                    return;
                }
                // While pairing runs, the name field and both navigation buttons are disabled and
                // the complete button is hidden. Its text and color are set now, so they are ready
                // when the finished runnable shows it again.
                mEtFlexName.setEnabled(false);
                mIvPairLoading.setVisibility(View.VISIBLE);
                mIvPairLoading.startAnimation(AnimationUtils.loadAnimation(
                    SLConfigureDeviceCompleteActivity.this,
                    R.anim.animation_pair_loading));
                mBtnCompletePair.setText(R.string.btn_complete_pair);
                mBtnCompletePair.setTextColor(getResources().getColor(R.color.color_ea2839));
                mBtnCompletePair.setVisibility(View.INVISIBLE);

                mBtnCancelConfig.setEnabled(false);
                mBtnPrevousStep.setEnabled(false);

                // Starting at state_connecting_unconfiged_flex makes the first transition skip
                // connectToUnconfigedDeviceAp and go straight to naming or user info.
                if (mIsHighThanAndroid6) {
                    mConfigurationState = CONFIGURATION_STATE.state_connecting_unconfiged_flex;
                }

                changeConfigurationState();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the system Wi-Fi settings. The router-connected broadcast continues the flow once the
     * phone joins the router.
     */
    private DialogInterface.OnClickListener mBtnChangeWifiListener = new DialogInterface.OnClickListener() {
                                                                       @Override
                                                                       public void onClick(
                                                                           DialogInterface dialog,
                                                                           int which) {
                                                                           Intent intent = new Intent();
                                                                           intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                                                                           intent.putExtra(
                                                                               "extra_prefs_show_button_bar",
                                                                               true);
                                                                           startActivity(intent);
                                                                           dialog.dismiss();

                                                                       }
                                                                   };

    /**
     * Finds the first stored scene that already lists desMac and rewrites its MAC list without it;
     * e.g. [A, X, B] with desMac X becomes A;B;. Success calls changeConfigurationState directly,
     * moving on to the cloud wait. Failure or no network shows a dialog that leaves the screen. If
     * no scene holds the MAC, the refresh is posted at once.
     */
    private void checkScenesMacList(final String desMac) {
        ArrayList<SLScene> scenes = SLDeviceManager.getInstance().getScenes();

        for (int i = 0; i < scenes.size(); i++) {
            SLScene slScene = scenes.get(i);
            String[] macs = slScene.getMacs();
            boolean isContains = false;
            String sceneUpdateMacList = "";

            if (macs != null) {
                for (int j = 0; j < macs.length; j++) {
                    String mac = macs[j];
                    if (mac.equalsIgnoreCase(desMac)) {
                        isContains = true;
                    }
                    else {
                        sceneUpdateMacList += mac + ";";
                    }
                }

                if (isContains) {
                    SLLog.d(TAG, "checkScenesMacList:  update: " + sceneUpdateMacList);

                    // Need update scenes.
                    if (NetManager.getInstance().isCurrentNetAvailable()) {
                        String sceneId = slScene.getId() + "";
                        SLUpdateSceneMacsTask task = new SLUpdateSceneMacsTask();
                        task.setSceneId(sceneId);
                        task.setMacList(sceneUpdateMacList);
                        task.setListener(new SLUpdateSceneMacsTask.UpdateSceneMacsFinish() {
                            @Override
                            public void onUpdateSceneMacsFinish(boolean result, int backCode) {
                                if (result) {
                                    changeConfigurationState();
                                }
                                else {
                                    new AlertDialog.Builder(SLConfigureDeviceCompleteActivity.this).setPositiveButton(
                                        R.string.confirm,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                cancelConfigurationTimeoutTimer();
                                                finish();
                                            }
                                        }).setMessage(R.string.check_scene_macs_fail).create().show();
                                }
                            }
                        });
                        task.executeLongTask();
                    }
                    else {
                        SLLog.e(TAG, "checkScenesMacList 更新mac，无可用网络~~~~");
                        new AlertDialog.Builder(SLConfigureDeviceCompleteActivity.this).setPositiveButton(
                            R.string.confirm,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    cancelConfigurationTimeoutTimer();
                                    finish();
                                }
                            }).setMessage(R.string.toast_check_network).create().show();

                    }

                    // Only one scene is updated per call, and no refresh is posted here, since the
                    // update's listener drives the next step.
                    return;
                }
            }

        }
        SLLog.d(TAG, "checkScenesMacList: 场景内没有重复的mac。");
        post(mRefreshConfigurationStateRunnable);
    }

    @Override
    public void connectResp(String ssid, boolean isSuccess) {
        SLLog.d(TAG, "Connect to " + ssid + ", result = " + isSuccess);
    }

    /**
     * Request gate for waitingFlexCloudDevice: true when no cloud-list request is outstanding.
     */
    private boolean isGetCloudDeviceFinish = true;

    @Override
    public void onGetCloudDeviceFinish(boolean result, int backCode, ArrayList<SLCloudDevice> cloudDeviceList) {
        isGetCloudDeviceFinish = true;
        SLLog.d(TAG, "Get cloud device finish, result = " + result);
        if (result) {
            SLDeviceManager.getInstance().updateFreeDeviceList(cloudDeviceList);
            for (SLCloudDevice cloudDevice : cloudDeviceList) {
                if (cloudDevice.getIsKeepAlive() != 0) {
                    SLLog.d(TAG, "Cloud device :" + cloudDevice.getUuid());
                    if (CONFIGURATION_STATE.state_waiting_flex_cloud_device == mConfigurationState) { // 判断是否是自己添加的灯，有可能有别人正在添加灯
                        if (cloudDevice.getUuid().equalsIgnoreCase(mChosedUnconfigedDeviceApBSSID)) {
                            mConfigureDeviceFindCloudDeviceFlag = true;
                            mConfiguredDeviceCloud = cloudDevice;
                            // mConfiguredDevice was set by the DLNA wait, so it is non-null here,
                            // and its MAC joins mSceneMacList for the zone and cloud steps.
                            mSceneDeviceList.add(new SLDevice(mConfiguredDeviceCloud, mConfiguredDevice));
                            mSceneMacList.add(mConfiguredDevice.getMacAddress());
                            mCloudDeviceList = cloudDeviceList;
                            break;
                        }
                    }
                    else if (CONFIGURATION_STATE.state_get_scene_cloud_device == mConfigurationState) {
                        boolean isSceneCloudDevice = isSceneCloudDevice(cloudDevice);
                        if (isSceneCloudDevice) {
                            mCloudDeviceList = cloudDeviceList;
                            mConfiguredSceneCloudDeviceFoundFlag = true;
                            break;
                        }
                    }
                }

            }
        }
    }

    /**
     * With one scene MAC, the answer depends only on whether the cloud UUID equals it, group or
     * not. With more, the cloud device must be a group whose member UUIDs, counted against
     * mSceneMacList ignoring case, total exactly the list size. Members A and B against [A, B]
     * give 2, a match; member A alone gives 1, no match.
     */
    private boolean isSceneCloudDevice(SLCloudDevice cloudDevice) {
        boolean isFound = false;
        int totalNum = mSceneMacList.size();

        if (1 == totalNum) {
            isFound = false;
            if (1 == cloudDevice.getIsGroup()) {
                isFound = false;
            }

            if (mSceneMacList.get(0).equalsIgnoreCase(cloudDevice.getUuid())) {
                isFound = true;
            }
        }
        else {
            if (cloudDevice.getIsGroup() == 0) { // 零件不可能是组
                isFound = false;
            }
            else {
                SLCloudZone cloudZone = new SLCloudZone(cloudDevice);
                List<SLCloudDevice> deviceList = cloudZone.getZoneDevices();
                int count = 0;

                for (SLCloudDevice deviceOfZone : deviceList) {
                    for (String mac : mSceneMacList) {
                        if (mac.equalsIgnoreCase(deviceOfZone.getUuid())) {
                            count++;
                        }
                    }

                }
                if (totalNum == count) {
                    isFound = true;
                }
            }
        }

        return isFound;
    }

    @Override
    public void onUpdateSceneMacsFinish(boolean result, int backCode) {
        SLLog.d(TAG, "Update scene macs result = " + result + ", backCode" + backCode);
        if (result) {
            post(mRefreshConfigurationStateRunnable);
        }
        else {
            if (!mConfigurationStepTimeoutFlag) {
                updateSceneToCloud();
            }
        }
    }

    @Override
    public void onGetSceneList(boolean result, int backCode, ArrayList<SLSceneInfo> sceneList) {
        SLLog.d(TAG, "Get newest scenes list, result = " + result);
        if (result) {
            mSceneInfoList = sceneList;
            SLDeviceManager.getInstance().setScenesInfo(mSceneInfoList);
            post(mRefreshConfigurationStateRunnable);
        }
        else {
            SLCommonUtility.showToast("Get newest scenes list from cloud failed.");
        }

    }

    @Override
    protected void onDestroy() {
        // onLoadData registers the Wi-Fi receiver only when the chosen scene exists.
        if (mWifiReceiver != null && mScene != null) {
            unregisterReceiver(mWifiReceiver);
        }

        unregisterSpeakerBroadcastReceiver();
        cancelConfigurationTimeoutTimer();
        removeCallback(mRunnableShowConfigurationTimeout);
        SLLog.e(TAG, "SLConfigureDeviceCom------------onDestroy");
        super.onDestroy();
    }

}
