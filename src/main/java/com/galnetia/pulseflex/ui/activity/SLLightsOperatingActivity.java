/*
 * Lets the user edit which lights belong to one scene and applies the edit to the server scene
 * records and the local zone layer. It loads the scene named by the "SCENE" long extra and shows
 * its lights beside the free lights through SLDevicesOperatingAdapter. Saving runs as a chain:
 * UpdateSenceWithDevices removes the edited lights' MACs from other server scenes, then
 * checkSceneMacs frees newly added lights still held by local scenes, then reNameDevices sends
 * pending device names and waits for the renamed speakers. Finally exeZoneOperating creates,
 * dissolves or reshapes a zone, or writes the scene's MAC list directly. During a zone change, a
 * local broadcast receiver compares announcements with mDesMacList while a 120 second timer and a
 * UPnP-restarting thread run; the flags mIsZoneOperationCompleted and
 * mConfigurationStepTimeoutFlag stop whichever side loses, and a completed change ends in
 * updateSceneMacs, a scene list reload and finish().
 */
package com.galnetia.pulseflex.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.microchip.ja.android.platinum.IntrDeviceListListener;
import com.microchip.ja.android.platinum.MediaDevice;
import com.microchip.ja.android.platinum.SLUpnp;
import com.galnetia.common.manager.NetManager;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.adapter.SLDevicesOperatingAdapter;
import com.galnetia.pulseflex.constants.SLConstants;
import com.galnetia.pulseflex.controller.SLSmartDeviceController;
import com.galnetia.pulseflex.controller.SLZoneController;
import com.galnetia.pulseflex.info.SLSceneInfo;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.manager.SLLocalCommandHelper;
import com.galnetia.pulseflex.manager.SLUpnpManager;
import com.galnetia.pulseflex.models.SLCloudDevice;
import com.galnetia.pulseflex.models.SLDevice;
import com.galnetia.pulseflex.models.SLScene;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.models.SLZone;
import com.galnetia.pulseflex.models.SLZoneInfo;
import com.galnetia.pulseflex.task.SLGetSceneListTask;
import com.galnetia.pulseflex.task.SLUpdateSceneMacsTask;
import com.galnetia.pulseflex.utils.SLCommonUtility;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLSpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import rx.AsyncEmitter;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * <p>
 * 作用描述：光进入的页面
 * </p>
 */
public class SLLightsOperatingActivity extends SLBaseActivity implements
        SLScene.OnSceneInfoUpdateListener,
        SLUpdateSceneMacsTask.UpdateSceneMacsFinish, SLGetSceneListTask.GetSceneListListener
{
    /**
     * Operation flags OR-ed into mZoneOperationType by exeZoneOperating; TYPE_DEFAULT (0) means no
     * zone change is pending, and the combined value is only ever compared with TYPE_DEFAULT,
     * never tested bit by bit.
     */
    private final static int TYPE_DEFAULT = 0;

    /**
     * Set when several lights are grouped into a new zone, either from an empty scene or from a
     * scene holding one light.
     */
    private final static int TYPE_CREATE_ZONE = 1;

    /**
     * Set when a zone is deleted because one light or none remains in the scene.
     */
    private final static int TYPE_REMOVE_ZONE = 1 << 1;

    /**
     * Set when the zone's master is left out of the edit while at least two lights remain, so only
     * the master is pulled out of the zone.
     */
    private final static int TYPE_REMOVE_MASTER = 1 << 2;

    /**
     * Set once for any number of former zone members (original tag 1) now sitting in the free
     * list.
     */
    private final static int TYPE_REMOVE_CLIENT = 1 << 3;

    /**
     * Set once for any number of newly added lights (original tag 2) joined to the existing zone.
     */
    private final static int TYPE_ADD_CLIENT = 1 << 4;

    private static final String TAG = SLLightsOperatingActivity.class
            .getSimpleName();

    /**
     * Scene being edited, looked up in SLDeviceManager in onCreateSubActivityView; its device
     * decides whether the scene holds nothing, a single light or a zone.
     */
    private SLScene mScene;

    /**
     * Lights shown as belonging to the scene: the zone's members when the scene device is a zone,
     * otherwise the single device. The edited state is read back through the adapter's
     * getDevicesCopy, not from this list.
     */
    private ArrayList<SLDevice> mSceneDevices = new ArrayList<SLDevice>();

    /**
     * Free lights from SLDeviceManager, cleared and refilled in place on each refresh so the
     * adapter is always handed this same list object.
     */
    private ArrayList<SLDevice> mFreeDevices = new ArrayList<SLDevice>();

    private SLDevicesOperatingAdapter mDevicesOperatingAdapter;

    private ListView mLvLights;

    /**
     * True between onStart and onStop; every dialog in this class is built only while it is true,
     * so no dialog is raised on a stopped screen.
     */
    private boolean mIsActivityInFront;

    /**
     * Refreshes the free-light list whenever SLDeviceManager reports a change; added in onInit and
     * removed in onDestroy. The work is posted with runOnUiThread so the adapter is only touched
     * on the main thread.
     */
    private SLDeviceManager.OnFreeDeviceListener mOnFreeDeviceListener = new SLDeviceManager.OnFreeDeviceListener()
    {

        @Override
        public void onFreeDeviceListener()
        {
            runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    // The adapter is created in onCreateSubActivityView; a callback arriving
                    // before that is ignored.
                    if (mDevicesOperatingAdapter != null)
                    {
                        ArrayList<SLDevice> freeDevices = SLDeviceManager
                                .getInstance().getFreeDevices();
                        mFreeDevices.clear();
                        mFreeDevices.addAll(freeDevices);
                        mDevicesOperatingAdapter
                                .updateFreeDevices(mFreeDevices);
                    }
                }
            });
        }
    };

    /**
     * Called by the adapter when a zone row is tapped: asks for confirmation, then deletes the
     * zone through SLLocalCommandHelper. Unlike the zone deletion in exeZoneOperating, no receiver
     * wait, timeout or scene MAC update follows here.
     */
    private SLDevicesOperatingAdapter.OnZoneClickedListener mOnZoneClickedListener = new SLDevicesOperatingAdapter.OnZoneClickedListener()
    {

        @Override
        public void onZoneClicked(final SLZone zone)
        {
            if (mIsActivityInFront)
            {
                final SLZone zoneCopy = zone;
                TextView title_delete_zone_view = new TextView(
                        SLLightsOperatingActivity.this);
                title_delete_zone_view
                        .setText(R.string.change_wifi_prompt_title);
                title_delete_zone_view.setGravity(Gravity.CENTER);
                title_delete_zone_view.setTextSize(20);
                title_delete_zone_view.setTextColor(Color.WHITE);
                title_delete_zone_view.setBackgroundColor(0xff000000);
                new AlertDialog.Builder(SLLightsOperatingActivity.this)
                        .setCustomTitle(title_delete_zone_view)
                        .setMessage(R.string.prompt_release_group).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int what)
                            {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int what)
                            {
                                // The master's UUID is passed alongside the zone, the same pair
                                // exeZoneOperating uses when it dissolves a zone.
                                SLLocalCommandHelper
                                        .getInstance()
                                        .deleteZone(
                                                zoneCopy,
                                                zoneCopy.getMasterSmartDevice()
                                                        .getUuid());
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        }
    };

    /**
     * Closes the screen when the scene being edited is reported removed; action 0 is the only
     * action acted on, and the log treats it as a synchronised deletion.
     */
    private SLDeviceManager.OnScenesChangeListener onScenesChangeListener = new SLDeviceManager.OnScenesChangeListener()
    {

        @Override
        public void onScenesChange(SLScene scene, int action)
        {
            if (action == 0)
            {
                if (scene.getId() == mSceneId)
                {
                    SLLog.e(TAG, "同步删除场景，SLLightsOperatingActivity.finish!!!");
                    finish();
                }
            }
        }
    };

    /**
     * Id from the "SCENE" intent extra, -1 when absent; step 2 of UpdateSenceWithDevices skips the
     * server scene with this id, and updateSceneMacs sends it as a string.
     */
    private long mSceneId;

    private SLSpUtils mSpUtils;

    /**
     * Scene device captured at creation and refreshed in onRefreshView; exeZoneOperating branches
     * on whether it is null, has a local device and is a zone.
     */
    private SLDevice mDevice;

    /**
     * Number of scene-update tasks checkSceneMacs expects to start, counted by checkMacTaskCount
     * before any task runs so completion cannot be detected too early.
     */
    private int countRunCheckTask;

    /**
     * Tasks that have reported to updateSceneMacsFinishListener; when it equals countRunCheckTask
     * the zone step starts or the failure dialog is shown.
     */
    private int countTaskFinish;

    /**
     * MACs the finished zone must hold, filled by exeZoneOperating and createZone and read by
     * mZoneAddBroadcastReceiver. Example: grouping lights AA and BB gives [AA, BB]; a zone
     * announcement with master AA and sole client BB then scores 2 matches and succeeds.
     */
    private List<String> mDesMacList = new ArrayList<>();

    /**
     * Cleared by any free-light task that reports false; set back to true in checkSceneMacs before
     * each round.
     */
    private boolean isCheckMacSuccess = true;

    /**
     * Guards the test-and-set of mIsZoneOperationCompleted so only one announcement can trigger
     * the final MAC update.
     */
    private Object mLockZoneOperation = new Object();

    /**
     * Set once the receiver accepts an announcement; stops both the receiver and the waitZone
     * polling loop. Reset to false at the start of each exeZoneOperating.
     */
    private boolean mIsZoneOperationCompleted = false;

    /**
     * Decides when an asynchronous zone change has taken effect. Registered through
     * LocalBroadcastManager in exeZoneOperating, it receives smart-device-added, zone-added and
     * zone-client-updated actions. A device announcement succeeds when at most one light stays in
     * the scene and its MAC equals the first target MAC, which covers deleting a zone. A zone
     * announcement succeeds when its members include every MAC in mDesMacList. On success it
     * writes the new MAC list to the scene.
     */
    private BroadcastReceiver mZoneAddBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            SLLog.i(TAG, "Recevice device related message, Action = " + intent.getAction());

            // Announcements after the 120 second timeout or after an earlier success are dropped,
            // so a late broadcast cannot start a second MAC update.
            if (mConfigurationStepTimeoutFlag || mIsZoneOperationCompleted)
            {
                return;
            }
            SLLog.i(TAG, "Action = " + intent.getAction());
            boolean isSuccess = false;
            SLSmartDevice device = null;
            SLZone zone = null;
            if ("com.galnetia.slpulse2.smartdevice.SMARTDEVICE_ADDED".equalsIgnoreCase(intent.getAction()))
            {
                // Only the zone-deletion cases of exeZoneOperating can pass this test: at most one
                // light remains, and mDesMacList holds that light's MAC or, with no light left,
                // the former master's MAC.
                if (mDevicesCopy.size() <= 1 && mDesMacList.size() > 0)
                {
                    // The device is looked up by the "device_uuid" extra; null when the controller
                    // does not know that UUID.
                    device = SLSmartDeviceController.getInstance().getSmartDevice(intent.getStringExtra("device_uuid"));

                    if (device != null)
                    {
                        SLLog.e(TAG, "SMARTDEVICE_ADDED,name = " + device.getName()
                                + " macaddress = " + device.getMacAddress()
                                + " UUID = " + device.getUuid());
                    }
                    // Success needs a non-empty MAC equal to the first target MAC, ignoring case;
                    // any other device is only logged and leaves isSuccess false.
                    if (device != null && !TextUtils.isEmpty(device.getMacAddress()) && device.getMacAddress().equalsIgnoreCase(mDesMacList.get(0)))
                    {
                        SLLog.d(TAG, "Remove group, target size = " + mDevicesCopy.size() + ", wait mac = " + mDesMacList.get(0));
                        isSuccess = true;
                    }
                }
            } else if ("com.microchip.ja.android.zone.ZONE_ADDED".equalsIgnoreCase(intent.getAction())
                    || "com.microchip.ja.android.zone.CLIENT_UPDATED".equalsIgnoreCase(intent.getAction()))
            {
                // Zone announcements count only while a zone operation is pending and the edited
                // scene keeps at least one light.
                if (mDevicesCopy.size() > 0 && mZoneOperationType != TYPE_DEFAULT)
                {
                    // The zone is looked up by the "zone_ssid" extra; a zone unknown to
                    // SLZoneController ends handling below.
                    zone = SLZoneController.getInstance()
                            .getZone(intent.getExtras().getString("zone_ssid"));

                    if (zone == null)
                    {
                        SLLog.e(TAG, "There is a invalide zone.");
                        return;
                    }
                    SLLog.e(TAG, "zone = " + zone.toString());

                    //组的数量比目标小，则不处理
                    if (zone.getClientSmartDevices().size() + 1 > mDesMacList.size())
                    {
                        // A zone with more members (master plus clients) than target MACs is
                        // skipped, e.g. three members against two targets while a removal is still
                        // in progress; a later announcement is awaited instead.
                        return;
                    }

                    int count = 0;

                    //当前的节点集合
                    ArrayList<SLSmartDevice> clientSmartDevices = zone.getClientSmartDevices();

                    SLLog.d(TAG, "+++++++++++++++++++++++++++++++++++++++++");

                    //目标的mac集合
                    SLLog.d(TAG, "Target zone mac list :");
                    for (String macLog : mDesMacList)
                    {
                        SLLog.d(TAG, "Mac ： " + macLog);
                    }

                    SLLog.d(TAG, "Current zone device mac List:");
                    SLLog.d(TAG, "Master mac: " + zone.getMasterSmartDevice().getMacAddress());

                    for (SLSmartDevice csd : clientSmartDevices)
                    {
                        SLLog.d(TAG, "Client mac： " + csd.getMacAddress());
                    }

                    SLLog.d(TAG, "------------------------------------------");

                    // For each target MAC, counts the master and every client whose MAC equals it,
                    // ignoring case. Example: targets [AA, BB, CC], master AA, clients BB and CC
                    // give count 3, equal to the target size, so the zone is accepted; with CC
                    // still missing the count is 2 and the receiver keeps waiting.
                    for (String mac : mDesMacList)
                    {
                        if (zone.getMasterSmartDevice().getMacAddress().equalsIgnoreCase(mac))
                        {
                            count++;
                        }

                        for (SLSmartDevice csd : clientSmartDevices)
                        {
                            if (csd.getMacAddress().equalsIgnoreCase(mac))
                            {
                                count++;
                            }
                        }
                    }

                    if (mDesMacList.size() == count)
                    {
                        isSuccess = true;
                    }
                }
            }

            // The check and the set happen under one lock so only the first successful
            // announcement proceeds; it then stops listening and cancels the timeout before
            // writing MACs.
            synchronized (mLockZoneOperation)
            {
                if (!mIsZoneOperationCompleted && isSuccess)
                {
                    SLLog.d(TAG, "Zone operation succeed, update mac list info to scene, device is null = "
                            + (device == null) + ", zone is null = " + (zone == null));
                    mIsZoneOperationCompleted = true;
                    unregisterSpeakerBroadcastReceiver();
                    cancelZoneOperationTimeoutTimer();
                    // No light left in the scene means the scene's MAC list is cleared to "".
                    if (mDevicesCopy.size() == 0)
                    {
                        updateSceneMacs("");
                    } else
                    {
                        // The new list is the announced device's MAC, or the zone master's MAC
                        // followed by each client's, every entry ending in ";", e.g. "AA;BB;CC;".
                        StringBuffer sb = new StringBuffer();
                        if (device != null)
                        {
                            sb.append(device.getMacAddress() + ";");
                        } else
                        {
                            // Zone case: the master comes first, then the clients in the zone's
                            // own order.
                            sb.append(zone.getMasterSmartDevice().getMacAddress() + ";");
                            ArrayList<SLSmartDevice> clients = zone.getClientSmartDevices();
                            for (SLSmartDevice csd : clients)
                            {
                                sb.append(csd.getMacAddress() + ";");
                            }
                        }
                        updateSceneMacs(sb.toString());
                    }
                }
            }
        }
    };

    /**
     * Fires zoneOperationTimeout ZONE_OPERATING_TIME_OUT after waitZone starts; cancelled on
     * success and in onDestroy.
     */
    private Timer mConfigurationTimeoutTimer = null;

    /**
     * Raised by the timer task and in onDestroy, read by the receiver and the waitZone thread to
     * stop work; lowered each time the timer is started.
     */
    private boolean mConfigurationStepTimeoutFlag;

    /**
     * Reset to TYPE_DEFAULT at the start of exeZoneOperating; a non-default value makes
     * exeZoneOperating call waitZone and lets zone announcements through the receiver.
     */
    private int mZoneOperationType;

    /**
     * 120000 ms, that is two minutes, from the start of waitZone until the zone change is declared
     * failed.
     */
    protected static final long ZONE_OPERATING_TIME_OUT = 120000L;

    /**
     * Adapter's edited scene lights captured at the start of exeZoneOperating; the receiver reads
     * its size to pick the success test and to decide whether the scene's MAC list becomes empty.
     */
    private ArrayList<SLDevice> mDevicesCopy;

    /**
     * Collects the results of the free-light tasks started by checkSceneMacs(String), counting
     * answers rather than waiting in order. Example: two tasks answering true then false leave
     * countTaskFinish at 2 and isCheckMacSuccess false, so the failure dialog is shown and
     * confirming it closes the screen. On full success this path goes to exeZoneOperating
     * directly, without the rename step.
     */
    private SLUpdateSceneMacsTask.UpdateSceneMacsFinish updateSceneMacsFinishListener = new SLUpdateSceneMacsTask.UpdateSceneMacsFinish()
    {

        @Override
        public void onUpdateSceneMacsFinish(boolean result, int backCode)
        {
            SLLog.d(TAG, "Delete free device mac from scene, result = " + result + ", backCode = " + backCode);
            // Each task reports once; a single false is remembered until all tasks have answered.
            countTaskFinish++;
            if (!result)
            {
                isCheckMacSuccess = false;
            }

            SLLog.d(TAG, "Total task number = " + countRunCheckTask + ", Finish task number = " + countTaskFinish);
            if (countTaskFinish == countRunCheckTask)
            {
                if (isCheckMacSuccess)
                {
                    // All added lights are now out of other scenes, so the zone change can be
                    // applied.
                    exeZoneOperating();
                } else
                {
                    showOrHideLoadingDialog(false);
                    if (mIsActivityInFront)
                    {
                        new AlertDialog.Builder(
                                SLLightsOperatingActivity.this)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which)
                                    {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }).setMessage(R.string.check_scene_macs_fail)
                                .create().show();
                    }
                }
            }
        }
    };
    /**
     * Subscription from reNameDevices; unsubscribing it detaches the UPnP listener through the
     * emitter's cancellation. Cancelled at the start of exeZoneOperating and in onDestroy.
     */
    Subscription mSpeakerWatcher;

    /**
     * Keeps only devices with a local device, so filterDeviceName never sees a null local device.
     */
    private Func1<SLDevice, Boolean> filterSLDevice = new Func1<SLDevice, Boolean>()
    {
        @Override
        public Boolean call(SLDevice slDevice)
        {
            return slDevice.getLocalDevice() != null;
        }
    };

    /**
     * Keeps devices whose local device has a non-empty temporary name different from its current
     * name, i.e. a rename still to be sent.
     */
    private Func1<SLDevice, Boolean> filterDeviceName = new Func1<SLDevice, Boolean>()
    {
        @Override
        public Boolean call(SLDevice smartDevice)
        {
            return !TextUtils.isEmpty(smartDevice.getLocalDevice().getTempName()) && !smartDevice.getLocalDevice().getName().equals(smartDevice.getLocalDevice().getTempName());
        }
    };

    @Override
    protected void init()
    {
        super.init();
        mSpUtils = SLSpUtils.getInstance();
    }

    @Override
    protected void onInit()
    {
        // Paired with removeOnFreeDeviceListener in onDestroy.
        SLDeviceManager.getInstance().addOnFreeDeviceListener(
                mOnFreeDeviceListener);
    }

    @Override
    protected void onLoadData()
    {

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Together with onStop, decides whether dialogs may be shown.
        mIsActivityInFront = true;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        mIsActivityInFront = false;
    }

    /**
     * Rebuilds mSceneDevices from the scene's current device on each refresh, such as after
     * onSceneInfoUpdate. A scene device with a local device, or an empty scene, is editable; a
     * non-empty scene whose device is absent is shown without lights and locked.
     */
    @Override
    protected void onRefreshView()
    {
        mDevice = mScene.getDevice();
        if (mDevice != null) // 组或单设备
        {
            mSceneDevices.clear();
            if (mDevice.isZone()) // 组
            {
                ArrayList<SLDevice> zoneDevices = mDevice.getZoneDevices();
                mSceneDevices.addAll(zoneDevices);
            } else
            {
                mSceneDevices.add(mDevice);
            }
            if (mDevicesOperatingAdapter != null)
            {
                mDevicesOperatingAdapter.updateIsEnable(mDevice.getLocalDevice() != null ? true : false);
                mDevicesOperatingAdapter.updateSceneDevices(mSceneDevices);
            }
        } else
        {
            // A scene that has content but no device is shown empty and not editable.
            if (!mScene.isEmptyScene() && mDevicesOperatingAdapter != null)
            {
                mDevicesOperatingAdapter.updateIsEnable(false);
                mSceneDevices.clear();
                mDevicesOperatingAdapter.updateSceneDevices(mSceneDevices);
            }

            // An empty scene stays editable so free lights can be added to it.
            if (mScene.isEmptyScene() && mDevicesOperatingAdapter != null)
            {
                mDevicesOperatingAdapter.updateIsEnable(true);
                mSceneDevices.clear();
                mDevicesOperatingAdapter.updateSceneDevices(mSceneDevices);
            }
        }
    }

    /**
     * The back arrow asks before discarding unsaved edits; the right text button saves.
     */
    @Override
    protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState clickState)
    {
        if (clickState == SLTitleBarConfig.TitleBtnClickState.LEFT_BTN_CLICKED)
        {
            if (isSceneLightsChanged())
            {
                showNoticeDialog();
            } else
            {
                finish();
            }
        } else if (clickState == SLTitleBarConfig.TitleBtnClickState.RIGHT_TXT_CLICKED) // 完成
        {
            UpdateSenceWithDevices();
        }
    }

    /**
     * Asks whether to save the edited lights: confirm starts the save chain, cancel closes without
     * saving. While the screen is stopped nothing is shown, so neither choice is offered.
     */
    private void showNoticeDialog()
    {
        TextView title_view = new TextView(SLLightsOperatingActivity.this);
        title_view.setText(R.string.change_wifi_prompt_title);
        title_view.setGravity(Gravity.CENTER);
        title_view.setTextSize(20);
        title_view.setTextColor(Color.WHITE);
        title_view.setBackgroundColor(Color.BLACK);
        title_view.setPadding(0, UIUtils.dip2px(9), 0, UIUtils.dip2px(9));

        if (mIsActivityInFront)
        {
            AlertDialog noticeDialog = new AlertDialog.Builder(
                    this)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            UpdateSenceWithDevices();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            finish();
                        }
                    }).setMessage(R.string.is_save_edit_lights)
                    .setCustomTitle(title_view).create();
            noticeDialog.show();
        }
    }

    /**
     * Same rule as the back arrow in onTitleBarBtnClick.
     */
    @Override
    public void onBackPressed()
    {
        if (isSceneLightsChanged())
        {
            showNoticeDialog();
        } else
        {
            finish();
        }
    }

    /**
     * Reports an edit when any scene light has original tag 2 (a free light added, as
     * checkSceneMacs treats it) or any free light has original tag 1 (a light taken out of the
     * zone, as exeZoneOperating treats it). Without an adapter it reports no change.
     */
    private boolean isSceneLightsChanged()
    {
        boolean isChange = false;
        if (mDevicesOperatingAdapter != null)
        {
            ArrayList<SLDevice> devicesCopy = mDevicesOperatingAdapter.getDevicesCopy();
            ArrayList<SLDevice> freeDevicesCopy = mDevicesOperatingAdapter.getFreeDevicesCopy();
            for (int i = 0; i < devicesCopy.size(); i++)
            {
                if (devicesCopy.get(i).getOriginalTag() == 2)
                {
                    isChange = true;
                    break;
                }
            }
            if (!isChange)
            {
                for (int i = 0; i < freeDevicesCopy.size(); i++)
                {
                    if (freeDevicesCopy.get(i).getOriginalTag() == 1)
                    {
                        isChange = true;
                        break;
                    }
                }
            }
        }
        return isChange;
    }

    @Override
    protected SLTitleBarConfig getTitleBarConfig()
    {
        return new SLTitleBarConfig().setShowTitleBar(true)
                .setShowLeftBtnInTitleBar(true)// 返回箭头
                .setLeftBtnInTitleBarBkgResId(R.drawable.back)
                .setShowTextInTitleBar(true)
                .setTxtOnTitleBar(getString(R.string.title_atmosphere))
                .setShowRightTxtInTitleBar(true)
                .setTxtOnTitleBarRight(getString(R.string.titile_finish));
    }

    /**
     * Reads the scene id, subscribes to scene info and scene removal, fills both light lists and
     * builds the adapter; the scene's own background drawable fills the root view.
     */
    @Override
    protected View onCreateSubActivityView(LayoutInflater layoutInflater)
    {
        // -1 when the extra is missing.
        mSceneId = getIntent().getLongExtra("SCENE", -1L);
        mScene = SLDeviceManager.getInstance().getScene(mSceneId);
        mScene.setSceneInfoUpdateListener(this); // 监听场景信息的变更
        SLDeviceManager.getInstance().setOnScenesChangeListener(
                onScenesChangeListener);
        mDevice = mScene.getDevice();
        if (mDevice != null)
        {
            if (mDevice.isZone())
            {
                ArrayList<SLDevice> zoneDevices = mDevice.getZoneDevices();
                mSceneDevices.addAll(zoneDevices);
            } else
            {
                mSceneDevices.add(mDevice);
            }
        }
        ArrayList<SLDevice> freeDevices = SLDeviceManager.getInstance()
                .getFreeDevices();
        mFreeDevices.clear();
        mFreeDevices.addAll(freeDevices);

        View view = View.inflate(this,
                R.layout.activity_lights_operating, null);
        view.findViewById(R.id.ll_root).setBackground(mScene
                .getSceneBgDrawable());
        mLvLights = (ListView) view.findViewById(R.id.lv_lights);
        mDevicesOperatingAdapter = new SLDevicesOperatingAdapter(
                this, R.layout.item_lights_operating,
                mSceneDevices, mFreeDevices);
        mDevicesOperatingAdapter.setSceneTitle(mScene.getName());
        mDevicesOperatingAdapter
                .setOnZoneClickedListener(mOnZoneClickedListener);

        // 虚拟设备可编辑，非虚拟设备需要存在SmartDevice，否则不可编辑
        if (mDevice != null)
        {
            mDevicesOperatingAdapter.updateIsEnable(mDevice
                    .getLocalDevice() != null);
        } else
        {
            // With no scene device, only an empty scene is editable.
            mDevicesOperatingAdapter.updateIsEnable(!mScene
                    .isEmptyScene() ? false : true);
        }
        mLvLights.setAdapter(mDevicesOperatingAdapter);
        return view;
    }

    @Override
    public void onSceneInfoUpdate()
    {
        // Scene info changes trigger a view refresh, which rebuilds the scene lights in
        // onRefreshView.
        refreshViewSafe();
    }

    /**
     * Shows or hides the shared progress dialog with the edit-lights wait text; the save chain
     * shows it and each ending hides it.
     */
    private void showOrHideLoadingDialog(boolean isShow)
    {
        SLCommonUtility.showProgressDialog(isShow,
                SLLightsOperatingActivity.this, getString(R.string.wait_edit_lights));
    }

    /**
     * Emits no items; completes once every given device has been seen both removed and added on
     * UPnP and each reports online, letting reNameDevices wait for the renamed speakers to come
     * back. The UPnP listener is added on subscription and removed on unsubscription. A 350 second
     * timeout turns a wait that never completes into a TimeoutException.
     */
    public Observable<MediaDevice> observeSpeakChange(final List<SLDevice> devices)
    {
        Observable.from(devices).filter(filterSLDevice).filter(filterDeviceName);
        return Observable.<MediaDevice>fromAsync(new Action1<AsyncEmitter<MediaDevice>>()
        {
            @Override
            public void call(final AsyncEmitter<MediaDevice> slDeviceAsyncEmitter)
            {
                final IntrDeviceListListener listListener = new IntrDeviceListListener()
                {

                    // Distinct added and removed devices matching the watched lights, by
                    // MediaDevice equality; both counts must reach devices.size().
                    private List<MediaDevice> tempADDDevices = new ArrayList<>();

                    private List<MediaDevice> tempREMOVEDevices = new ArrayList<>();

                    @Override
                    public void onDeviceAdded(MediaDevice device)
                    {
                        SLLog.w(TAG, "onDeviceAdded device name is " + device.getName());
                        if (device != null)
                        {
                            if (devices != null && !devices.isEmpty())
                            {
                                for (SLDevice slDevice : devices)
                                {
                                    // Matched by UUID against each watched light's local device;
                                    // the same MediaDevice is counted only once.
                                    if (slDevice.getLocalDevice() != null && device.getUuid().equals(slDevice.getLocalDevice().getUuid()))
                                    {
                                        if (!tempADDDevices.contains(device))
                                        {
                                            tempADDDevices.add(device);
                                        }
                                    }
                                }
                            }
                            // The test runs only on an add. Example: two renamed lights complete
                            // only after both were seen removed, both seen added, and
                            // SLUpnp.isDevicesOnline returns 0 for each UUID; any non-zero status
                            // or missing local device waits for the next add. With an empty list,
                            // 0 equals 0 and the first add of any device completes.
                            if (devices.size() == tempADDDevices.size() && devices.size() == tempREMOVEDevices.size())
                            {

                                boolean canDoNext = true;

                                for (SLDevice tempDevice : devices)
                                {

                                    if (tempDevice != null)
                                    {

                                        if (tempDevice.getLocalDevice() != null)
                                        {

                                            if (SLUpnp.isDevicesOnline(tempDevice.getLocalDevice().getUuid()) != 0)
                                            {
                                                canDoNext = false;
                                            }

                                        } else
                                        {
                                            canDoNext = false;
                                        }
                                    }
                                }
                                if (canDoNext)
                                {
                                    // Completion is the only signal this observable gives; no
                                    // MediaDevice is ever emitted.
                                    slDeviceAsyncEmitter.onCompleted();
                                }
                            }

                        }

                    }

                    @Override
                    public void onDeviceRemoved(MediaDevice device)
                    {
                        SLLog.w(TAG, "onDeviceRemoved device name is " + device.getName());
                        // Removals only record matches; completion is never decided here.
                        if (devices != null && !devices.isEmpty())
                        {
                            for (SLDevice slDevice : devices)
                            {
                                if (slDevice.getLocalDevice() != null && device.getUuid().equals(slDevice.getLocalDevice().getUuid()))
                                {
                                    if (!tempREMOVEDevices.contains(device))
                                    {
                                        tempREMOVEDevices.add(device);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void refreshIsRequired(int listSize)
                    {

                    }

                    @Override
                    public void onRendererVolume(String deviceUUID, int percent)
                    {

                    }

                    @Override
                    public void onRendererZoneStatus(String item, String deviceUUID, int status)
                    {

                    }

                    @Override
                    public void onZoneAdded(String deviceType, String item, String zoneType, String deviceUUID)
                    {

                    }

                    @Override
                    public void OnBrowseResponseError(String item)
                    {

                    }

                };

                // Any unsubscription, including one caused by the timeout or by
                // mSpeakerWatcher.unsubscribe(), detaches the listener.
                slDeviceAsyncEmitter.setCancellation(new AsyncEmitter.Cancellable()
                {
                    @Override
                    public void cancel() throws Exception
                    {
                        SLLog.e(TAG, "Un-subscribing from IntrDeviceListListener, calling unregisterListener().");
                        SLUpnp.removeIntrDeviceListListener(listListener);
                    }
                });
                SLUpnp.addIntrDeviceListListener(listListener);
            }
        }, AsyncEmitter.BackpressureMode.BUFFER).timeout(350, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends pending names for the edited lights and waits for them to reappear. It selects lights
     * with a differing temporary name, then zips the UPnP wait with the HTTP rename stream. The
     * zip emits only when both sides have an item and the UPnP side never emits one, so progress
     * comes only from completion, which leads to exeZoneOperating, or an error, where only a
     * timeout is acted on. Reached from checkSceneMacs when no added light must be cleared from
     * another scene.
     */
    private void reNameDevices()
    {
        if (mDevicesOperatingAdapter != null)
        {
            ArrayList<SLDevice> devices = mDevicesOperatingAdapter.getDevicesCopy();
            List<SLDevice> tempDevices = new ArrayList<>();
            for (SLDevice smartDevice : devices)
            {
                // Same test as filterSLDevice combined with filterDeviceName.
                if (smartDevice.getLocalDevice() != null && !TextUtils.isEmpty(smartDevice.getLocalDevice().getTempName()) && !smartDevice.getLocalDevice().getName().equals(smartDevice.getLocalDevice().getTempName()))
                {
                    tempDevices.add(smartDevice);
                }
            }
            // Stored so exeZoneOperating and onDestroy can cancel the wait.
            mSpeakerWatcher = observeSpeakChange(tempDevices)
                    .zipWith(reNameDevice(tempDevices), new Func2<MediaDevice, Boolean, Boolean>()
                    {
                        @Override
                        public Boolean call(MediaDevice mediaDevice, Boolean aBoolean)
                        {
                            return aBoolean && mediaDevice != null;
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Boolean>()
                    {
                        @Override
                        public void onCompleted()
                        {
                            // Continue to the zone step once the zip completes.
                            exeZoneOperating();
                        }

                        @Override
                        public void onError(Throwable e)
                        {
                            if (e instanceof TimeoutException)
                            {
                                // A timeout is shown with the same dialog as a zone timeout.
                                zoneOperationTimeout();
                            }
                        }

                        @Override
                        public void onNext(Boolean aBoolean)
                        {
                        }
                    });
        }
    }

    /**
     * Removes the edited lights' MACs from another scene's ";"-separated list and returns the
     * rest, each entry followed by ";", or "" when nothing remains. Example: "AA;BB;CC" with
     * edited lights [BB] gives "AA;CC;", and "BB" with [BB] gives "".
     */
    private String buildStrWithMacAddress(String srcMacAddress, List<SLDevice> devicesCopy)
    {

        List<String> srcTempStrs = new ArrayList<String>();
        StringBuffer macListResult = new StringBuffer();

        if (srcMacAddress.contains(";"))
        {
            // split drops trailing empty strings, so "AA;BB;" yields [AA, BB].
            String[] tempStrs = srcMacAddress.split(";");
            srcTempStrs.addAll(Arrays.asList(tempStrs));
        } else
        {
            // A single MAC without separator becomes one entry; an empty string yields none.
            if (!TextUtils.isEmpty(srcMacAddress))
            {
                srcTempStrs.add(srcMacAddress);
            }
        }

        for (SLDevice devices : devicesCopy)
        {
            if (devices.getMacAddress() != null)
            {
                if (srcMacAddress.contains(devices.getMacAddress()))
                {
                    // Removes the first entry equal to the MAC; a MAC listed twice keeps its
                    // second copy.
                    srcTempStrs.remove(devices.getMacAddress());
                }
            }
        }

        if (srcTempStrs.isEmpty())
        {
            return "";
        } else
        {
            for (String str : srcTempStrs)
            {
                if (str != null)
                {
                    macListResult.append(str).append(";");
                }
            }
        }

        return macListResult.toString();

    }

    /**
     * First link of the save chain, started by the finish button or the save dialog. Without
     * network it toasts and closes. Otherwise it stops adapter notifications, shows the loading
     * dialog and fetches the server scene list. For every other scene whose MAC list mentions an
     * edited light, it writes that list back without those MACs. Only after every write has
     * answered does checkSceneMacs run.
     */
    private void UpdateSenceWithDevices()
    {
        if (!NetManager.getInstance().isCurrentNetAvailable())
        {
            showToastSafe(R.string.toast_check_network, Toast.LENGTH_SHORT);
            finish();
            return;
        }
        SLLog.d(TAG, "****** Start to UpdateSenceWithDevices device macs.");
        if (mDevicesOperatingAdapter != null)
        {
            //更新期间中止由于灯数组变化所带来的界面刷新。
            mDevicesOperatingAdapter.setCanNotify(false);
            showOrHideLoadingDialog(true);
            // The adapter's edited scene lights; final so the nested callbacks can read them.
            final List<SLDevice> devicesCopy = mDevicesOperatingAdapter.getDevicesCopy();
            //step1.获取场景列表。
            Observable.create(new Observable.OnSubscribe<ArrayList<SLSceneInfo>>()
            {
                @Override
                public void call(final Subscriber<? super ArrayList<SLSceneInfo>> subscriber)
                {
                    SLGetSceneListTask task = new SLGetSceneListTask();
                    task.setListener(new SLGetSceneListTask.GetSceneListListener()
                    {
                        @Override
                        public void onGetSceneList(boolean result, int backCode, ArrayList<SLSceneInfo> sceneList)
                        {
                            // A failed fetch emits an empty list, so step 2 updates nothing and
                            // the chain still goes on to checkSceneMacs.
                            ArrayList<SLSceneInfo> temp = new ArrayList<>();
                            if (result)
                            {
                                temp.addAll(sceneList);
                            }
                            // Exactly one list is emitted before completion, so step 2 runs once.
                            subscriber.onNext(temp);
                            subscriber.onCompleted();
                        }
                    });
                    task.executeLongTask();

                }
            })
                    //step2.将场景组设备进行搜索。并且更新场景列表。.
                    .flatMap(new Func1<ArrayList<SLSceneInfo>, Observable<Boolean>>()
                    {
                        @Override
                        public Observable<Boolean> call(ArrayList<SLSceneInfo> slSceneInfos)
                        {
                            return Observable.from(slSceneInfos).filter(new Func1<SLSceneInfo, Boolean>()
                            {
                                @Override
                                public Boolean call(SLSceneInfo slSceneInfo)
                                {
                                    // The scene being edited is skipped here; its own MAC list is
                                    // handled by exeZoneOperating.
                                    if (slSceneInfo.getId() == mSceneId)
                                    {
                                        return false;
                                    }

                                    if (slSceneInfo != null && slSceneInfo.getMacList() != null)
                                    {
                                        SLLog.e(TAG, "slSceneInfo.getMacList() = " + slSceneInfo.getMacList());
                                        for (SLDevice device : devicesCopy)
                                        {

                                            SLLog.e(TAG, "device.getMacAddress() = " + device.getMacAddress());

                                            // Substring match against the raw list, e.g. "AA;BB;"
                                            // matches a light whose MAC is BB.
                                            if (device.getMacAddress() != null && slSceneInfo.getMacList().contains(device.getMacAddress()))
                                            {
                                                return true;
                                            }
                                        }
                                    }
                                    return false;
                                }
                            }).flatMap(new Func1<SLSceneInfo, Observable<Boolean>>()
                            {
                                @Override
                                public Observable<Boolean> call(final SLSceneInfo slSceneInfo)
                                {
                                    // One update task per matching scene; the inner observable
                                    // emits the task's result and completes, and the outer flatMap
                                    // completes only after every such task has answered.
                                    return Observable.create(new Observable.OnSubscribe<Boolean>()
                                    {
                                        @Override
                                        public void call(final Subscriber<? super Boolean> subscriber)
                                        {
                                            String macList = "";
                                            if (slSceneInfo.getMacList() != null)
                                            {
                                                macList = buildStrWithMacAddress(slSceneInfo.getMacList(), devicesCopy);
                                                SLLog.e(TAG, "更新场景号为：" + mSceneId + "更新的mac地址为：" + macList);
                                            }

                                            // The scene id is sent as a decimal string.
                                            String sceneId = slSceneInfo.getId() + "";
                                            SLUpdateSceneMacsTask task = new SLUpdateSceneMacsTask();
                                            task.setSceneId(sceneId);
                                            task.setMacList(macList);
                                            task.setListener(new SLUpdateSceneMacsTask.UpdateSceneMacsFinish()
                                            {
                                                @Override
                                                public void onUpdateSceneMacsFinish(boolean result, int backCode)
                                                {
                                                    // Success and failure are both passed on as a value;
                                                    // neither becomes an error.
                                                    subscriber.onNext(result);
                                                    subscriber.onCompleted();
                                                }
                                            });
                                            task.executeLongTask();
                                        }
                                    });
                                }
                            });
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>()
            {
                @Override
                public void onCompleted()
                {
                    // Runs once every scene update has answered, whatever the results.
                    checkSceneMacs();
                }

                @Override
                public void onError(Throwable e)
                {

                }

                @Override
                public void onNext(Boolean slSceneInfo)
                {

                }
            });
        }
    }

    /**
     * Second link: frees newly added lights that local scenes still list. The first loop only
     * counts the tasks to expect, so the finishing listener cannot reach the total early; the
     * second loop starts them. If no light was added, or no added light appears in any scene, it
     * continues with reNameDevices. Otherwise updateSceneMacsFinishListener continues once all
     * tasks answer.
     */
    private void checkSceneMacs()
    {
        if (!NetManager.getInstance().isCurrentNetAvailable())
        {
            showToastSafe(R.string.toast_check_network, Toast.LENGTH_SHORT);
            finish();
            return;
        }
        SLLog.d(TAG, "****** Start to check device macs.");
        // Counters are reset before any task starts, since tasks report back to
        // updateSceneMacsFinishListener.
        countRunCheckTask = 0;
        countTaskFinish = 0;
        isCheckMacSuccess = true;
        if (mDevicesOperatingAdapter != null)
        {
            ArrayList<SLDevice> devicesCopy = mDevicesOperatingAdapter.getDevicesCopy();
            for (SLDevice slDevice : devicesCopy)
            {
                if (slDevice.getOriginalTag() == 2)
                {// 字段为2表示新添加的自由灯
                    SLSmartDevice localDevice = slDevice.getLocalDevice();
                    SLCloudDevice cloudDevice = slDevice.getCloudDevice();
                    // A light with a local device is keyed by its MAC, otherwise by its cloud
                    // device's UUID, the same value exeZoneOperating writes into scene MAC lists.
                    String mac = "";
                    if (localDevice != null)
                    {
                        mac = localDevice.getMacAddress();
                    } else
                    {
                        mac = cloudDevice.getUuid();
                    }
                    if (!TextUtils.isEmpty(mac))
                    {
                        // Counts the tasks to expect; none is started in this loop.
                        checkMacTaskCount(mac);
                    }
                }
            }
            SLLog.d(TAG, "There has " + countRunCheckTask + " free device mac in existing scenes.");

            boolean isFoundFreeDevice = false;
            boolean isFoundMac = false;
            for (SLDevice slDevice : devicesCopy)
            {
                if (slDevice.getOriginalTag() == 2)
                {
                    isFoundFreeDevice = true;
                    SLSmartDevice localDevice = slDevice.getLocalDevice();
                    SLCloudDevice cloudDevice = slDevice.getCloudDevice();
                    String mac = "";
                    if (localDevice != null)
                    {
                        mac = localDevice.getMacAddress();
                    } else
                    {
                        mac = cloudDevice.getUuid();
                    }
                    if (!TextUtils.isEmpty(mac))
                    {
                        // Starts at most one update task for this MAC; true when some scene held
                        // it.
                        boolean result = checkSceneMacs(mac);
                        if (result)
                        {
                            isFoundMac = true;
                        }
                    }
                }
            }

            // Example: one added light whose MAC is in no scene gives isFoundFreeDevice true and
            // isFoundMac false, so renaming starts now; if a scene held it, a task is already
            // running and this method returns without going further.
            if (!isFoundFreeDevice || !isFoundMac)
            { // 如果没有加入空闲灯，或者空闲灯的mac在其他场景未重复，则直接执行组网
                SLLog.d(TAG, "没有加入空闲灯 或 空闲灯的mac在其他场景未重复。to exeZoneOperating.");
                // Renaming completes into exeZoneOperating.
                reNameDevices();

            }
        }

    }

    /**
     * Last link: turns the edited light list into a scene or zone change. It resets the zone state
     * and registers the receiver, then decides by the scene's shape. An empty or single-light
     * scene gets one light by a direct MAC write or several by createZone. A zone scene is
     * deleted, loses its master, or gains and loses clients. Any zone change then waits in
     * waitZone; when nothing changed the screen closes.
     */
    private void exeZoneOperating()
    {
        // The network check is repeated because this step can run long after the save began.
        if (!NetManager.getInstance().isCurrentNetAvailable())
        {
            showToastSafe(R.string.toast_check_network, Toast.LENGTH_SHORT);
            finish();
            return;
        }
        // The rename wait is no longer needed; unsubscribing also removes its UPnP listener.
        if (mSpeakerWatcher != null)
        {
            mSpeakerWatcher.unsubscribe();
        }
        SLLog.d(TAG, "****** Start execute zone operation.");
        mDesMacList.clear(); // 目标应该实现的组member
        mZoneOperationType = TYPE_DEFAULT;
        mIsZoneOperationCompleted = false;
        // Registered in every branch, including direct MAC writes where no announcement is
        // awaited.
        registerSpeakerBroadcastReceiver();
        if (mDevicesOperatingAdapter != null)
        {
            // A fresh copy on each run; the receiver reads this field.
            mDevicesCopy = mDevicesOperatingAdapter.getDevicesCopy();
            ArrayList<SLDevice> freeDevicesCopy = mDevicesOperatingAdapter.getFreeDevicesCopy();

            boolean isDevicesInSceneChanged = false;

            if (mScene.isEmptyScene())
            { // 空闲灯中添加到场景
                SLLog.d(TAG, "Scene is empty, adding device number = " + mDevicesCopy.size());
                if (mDevicesCopy.size() == 1)
                { // 1

                    isDevicesInSceneChanged = true;
                    // One light is written straight to the scene as its cloud UUID followed by
                    // ";"; no zone is built, and the result arrives in onUpdateSceneMacsFinish.
                    updateSceneMacs(mDevicesCopy.get(0).getCloudDevice().getUuid() + ";");
                    SLLog.e(TAG, "exeZoneOperating updateSceneMacs lineNumber = 513");
                } else if (mDevicesCopy.size() > 1)
                { // 大于1
                    isDevicesInSceneChanged = true;
                    // createZone fills mDesMacList with each member's MAC, which the receiver then
                    // expects in one zone announcement.
                    mZoneOperationType |= TYPE_CREATE_ZONE;
                    createZone(mDevicesCopy);
                    SLLog.e(TAG, "exeZoneOperating createZone lineNumber = 517");
                }
            } else
            { // 场景中存在灯，只要场景内灯管理分为组和单个灯，其他情况忽略
                SLLog.d(TAG, "Scene is not empty.");
                if (mDevice != null)
                { // 场景中存在单个灯或组
                    // A scene device without a local device is left alone, so
                    // isDevicesInSceneChanged stays false and the screen closes.
                    if (mDevice.getLocalDevice() != null)
                    {
                        boolean isZone = mDevice.isZone();
                        if (isZone)
                        { // 场景中存在组
                            boolean haveMaster = false;
                            SLDevice master = null;
                            // Every remaining scene light becomes a target MAC; a master among
                            // them means the zone keeps its master.
                            for (SLDevice dc : mDevicesCopy)
                            {
                                mDesMacList.add(dc.getLocalDevice().getMacAddress());
                                if (dc.isMaster())
                                {
                                    haveMaster = true;
                                    master = dc;
                                }
                            }

                            // A master moved to the free list is found there; the deletions below
                            // use it for logging and as a target MAC.
                            if (master == null)
                            {
                                for (SLDevice slDevice : freeDevicesCopy)
                                {
                                    if (slDevice.isMaster())
                                    {
                                        master = slDevice;
                                        break;
                                    }
                                }
                            }

                            // One light left: the zone is deleted and the receiver waits for that
                            // light, the sole target MAC, to reappear as a standalone device.
                            if (mDevicesCopy.size() == 1)
                            { // 1 删除组
                                SLLog.e(TAG, "剩下一个设备，删除组~~~~~~~~~~~" + "masterName: " + master.getName());
                                isDevicesInSceneChanged = true;
                                mZoneOperationType |= TYPE_REMOVE_ZONE;
                                // The casts to SLZone rely on isZone() having been true for this
                                // device.
                                SLLocalCommandHelper.getInstance().deleteZone(
                                        (SLZone) mDevice.getLocalDevice(),
                                        ((SLZone) mDevice.getLocalDevice())
                                                .getMasterSmartDevice()
                                                .getUuid());
                            } else if (!haveMaster)
                            { // 无Master
                                // No light left: the former master becomes the target, so its
                                // return as a standalone device confirms the deletion, and the
                                // receiver then clears the scene's MAC list because no light
                                // remains.
                                if (mDevicesCopy.size() == 0)
                                { // 0
                                    SLLog.e(TAG, "删除组~~~~~~~~~~~" + "masterName: " + master.getName());
                                    isDevicesInSceneChanged = true;

                                    mDesMacList.add(master.getLocalDevice().getMacAddress());
                                    mZoneOperationType |= TYPE_REMOVE_ZONE;
                                    SLLocalCommandHelper.getInstance().deleteZone(
                                            (SLZone) mDevice.getLocalDevice(),
                                            ((SLZone) mDevice.getLocalDevice())
                                                    .getMasterSmartDevice()
                                                    .getUuid());
                                } else
                                { // 大于0
                                    // Two or more lights remain without the master: only the
                                    // master is pulled out, and success is a zone announcement
                                    // whose members include all remaining lights' MACs.
                                    if (master.getLocalDevice() != null)
                                    {
                                        SLLog.e(TAG, "将Master移到空闲灯！！" + master.getName());
                                        isDevicesInSceneChanged = true;
                                        mZoneOperationType |= TYPE_REMOVE_MASTER;
                                        // The master is removed by its own UUID and MAC.
                                        SLLocalCommandHelper.getInstance().removeDeviceFromZone(
                                                master.getLocalDevice().getUuid(),
                                                master.getLocalDevice().getMacAddress());
                                    }
                                }
                            } else
                            { // 有Master
                                // Master kept: each added light joins the zone by its UUID and the
                                // zone's SSID, and each former member now in the free list is
                                // removed through the master of the zone it came from. The target
                                // MACs already hold the full edited list.
                                for (SLDevice dc : mDevicesCopy)
                                {
                                    if (dc.getOriginalTag() == 2)
                                    {
                                        isDevicesInSceneChanged = true;
                                        SLLog.e(TAG, "将一个空闲灯加入组！！" + dc.getName());
                                        mZoneOperationType |= TYPE_ADD_CLIENT;
                                        // Joined by the light's local UUID into the zone
                                        // identified by its SSID.
                                        SLLocalCommandHelper.getInstance()
                                                .addSmartDevicetoExistingZone(
                                                        dc.getLocalDevice()
                                                                .getUuid(),
                                                        ((SLZone) mDevice
                                                                .getLocalDevice())
                                                                .getSsid());
                                    }
                                }
                                for (SLDevice fdc : freeDevicesCopy)
                                {
                                    if (fdc.getOriginalTag() == 1)
                                    {
                                        isDevicesInSceneChanged = true;
                                        SLLog.e(TAG, "将一个组内的从灯移到空闲灯！！" + fdc.getName());
                                        mZoneOperationType |= TYPE_REMOVE_CLIENT;
                                        // Removed through the master of the zone the light came
                                        // from, identified by the light's MAC.
                                        SLLocalCommandHelper
                                                .getInstance()
                                                .removeDeviceFromZone(
                                                        fdc.getFromZone()
                                                                .getMasterSmartDevice()
                                                                .getUuid(),
                                                        fdc.getLocalDevice()
                                                                .getMacAddress());
                                    }
                                }
                            }
                        } else
                        { // 场景中存在单个灯
                            // Single-light scene: no light left clears the MAC list, one different
                            // light replaces it by cloud UUID, and two or more are grouped into a
                            // new zone. One light with the same MAC changes nothing.
                            if (mDevicesCopy.size() == 0)
                            { // 删除单个灯
                                SLLog.d(TAG, "Remove single device from scene.");
                                isDevicesInSceneChanged = true;
                                updateSceneMacs("");
                                SLLog.e(TAG, "exeZoneOperating updateSceneMacs lineNumber = 595");
                            } else if (mDevicesCopy.size() == 1
                                    && !mDevicesCopy.get(0).getLocalDevice().getMacAddress().equalsIgnoreCase(mDevice.getLocalDevice().getMacAddress()))
                            {
                                // 添加单个灯
                                isDevicesInSceneChanged = true;
                                SLLog.d(TAG, "Add single device to scene.");
                                // The new light's cloud UUID replaces the old entry; no zone work
                                // or waiting follows.
                                updateSceneMacs(mDevicesCopy.get(0).getCloudDevice().getUuid() + ";");
                                SLLog.e(TAG, "exeZoneOperating updateSceneMacs lineNumber = 600");
                            } else if (mDevicesCopy.size() > 1)
                            { // 执行绑定组
                                isDevicesInSceneChanged = true;
                                mZoneOperationType |= TYPE_CREATE_ZONE;
                                createZone(mDevicesCopy);
                                SLLog.e(TAG, "exeZoneOperating createZone lineNumber = 605");
                            }
                        }
                    }
                }
            }
            // Only zone operations need the timeout timer and UPnP polling; direct MAC writes
            // finish through onUpdateSceneMacsFinish.
            if (mZoneOperationType != TYPE_DEFAULT)
            {
                waitZone(mDevicesCopy);
            }

            // No branch made a change, e.g. a zone scene that kept its master and moved no lights,
            // so the screen closes without a server call.
            if (!isDevicesInSceneChanged)
            {
                SLLog.e(TAG, "场景内灯无变化");
                showOrHideLoadingDialog(false);
                // The receiver registered above is removed in onDestroy.
                finish();
            }
        }
    }

    /**
     * Subscribes the receiver to the three actions it tests: smart device added, zone added and
     * zone client updated.
     */
    private void registerSpeakerBroadcastReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galnetia.slpulse2.smartdevice.SMARTDEVICE_ADDED");
        intentFilter.addAction("com.microchip.ja.android.zone.ZONE_ADDED");
        intentFilter.addAction("com.microchip.ja.android.zone.CLIENT_UPDATED");
        // Only broadcasts sent through LocalBroadcastManager reach this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mZoneAddBroadcastReceiver, intentFilter);
    }

    /**
     * Called on success, on timeout and in onDestroy; any exception from unregistering is only
     * logged.
     */
    private void unregisterSpeakerBroadcastReceiver()
    {
        if (mZoneAddBroadcastReceiver != null)
        {
            try
            {
                LocalBroadcastManager.getInstance(this)
                        .unregisterReceiver(mZoneAddBroadcastReceiver);
            } catch (Exception e)
            {
                SLLog.e(TAG, e.toString());
            }
        }
    }

    /**
     * Schedules one timeout ZONE_OPERATING_TIME_OUT later on a new Timer thread; the task stops
     * the receiver, raises the flag that ends polling, and shows the failure dialog.
     */
    private void startZoneOperationTimeoutTimer()
    {
        mConfigurationTimeoutTimer = new Timer("ZoneOperationTimeoutTimer");
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                // Stopping the receiver and raising the flag both make later announcements
                // ineffective.
                unregisterSpeakerBroadcastReceiver();
                mConfigurationStepTimeoutFlag = true;
                zoneOperationTimeout();
            }
        };
        // Lowered before scheduling so the receiver and polling thread keep running until this
        // timer or a success stops them.
        mConfigurationStepTimeoutFlag = false;
        mConfigurationTimeoutTimer.schedule(task, ZONE_OPERATING_TIME_OUT);
    }

    private void cancelZoneOperationTimeoutTimer()
    {
        if (mConfigurationTimeoutTimer != null)
        {
            // Cancelling drops the pending timeout; nulling the field makes a second call do
            // nothing.
            mConfigurationTimeoutTimer.cancel();
            mConfigurationTimeoutTimer = null;
        }
    }

    /**
     * Reached from the timer thread and from the rename-wait timeout; the dialog work is handed to
     * post as a Runnable. Dismissing the dialog discards the unsaved edit: the adapter is cleared,
     * notifications come back on and both lists are reloaded from the current state.
     */
    private void zoneOperationTimeout()
    {
        SLLog.e(TAG, "Time out, zone operation fail, prompt user by dialog.");
        post(new Runnable()
        {
            @Override
            public void run()
            {
                // Loading is hidden even when the screen is stopped, though the dialog is then
                // skipped.
                showOrHideLoadingDialog(false);
                TextView title_failure_view = new TextView(
                        SLLightsOperatingActivity.this);
                title_failure_view.setText(R.string.title_failure);
                title_failure_view.setGravity(Gravity.CENTER);
                title_failure_view.setTextSize(20);
                title_failure_view.setTextColor(Color.WHITE);
                title_failure_view.setBackgroundColor(0xff000000);
                // While the screen is stopped, no dialog appears and the adapter is not reset.
                if (mIsActivityInFront)
                {
                    AlertDialog timeoutDialog = new AlertDialog.Builder(
                            SLLightsOperatingActivity.this)
                            .setPositiveButton(
                                    R.string.confirm,
                                    new DialogInterface.OnClickListener()
                                    {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which)
                                        {
                                            dialog.dismiss();
                                        }
                                    })
                            .setMessage(
                                    R.string.dialog_message_wait_dlna_zone_timeout)
                            .setCustomTitle(title_failure_view).create();
                    timeoutDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface arg0)
                        {
                            if (mDevicesOperatingAdapter != null)
                            {
                                SLLog.d(TAG,"timeoutDialog.setOnDismissListener更新..................................");
                                // Drops the edited state so the view shows what the zone layer
                                // reports now.
                                mDevicesOperatingAdapter.clearDevices();
                                // Notifications were switched off at the start of
                                // UpdateSenceWithDevices; they are restored before the refresh.
                                mDevicesOperatingAdapter.setCanNotify(true);
                                refreshViewSafe();
                                ArrayList<SLDevice> freeDevices = SLDeviceManager.getInstance().getFreeDevices();
                                mFreeDevices.clear();
                                mFreeDevices.addAll(freeDevices);
                                mDevicesOperatingAdapter.updateFreeDevices(mFreeDevices); // 重新初始化

                            }
                        }
                    });
                    timeoutDialog.show();
                }
            }
        });
    }

    /**
     * Starts the timeout and a polling thread that restarts the UPnP service while the zone change
     * is pending. The thread sleeps 15 s and restarts once, then checks every 5 s with totalTime
     * 15, 20, 25, 30 and so on, restarting whenever totalTime is a multiple of 30. Restarts
     * therefore fall near 15, 30, 60 and 90 seconds before the 120 second timeout, and the loop
     * ends within about 5 s of success, timeout or destroy.
     */
    private void waitZone(final ArrayList<SLDevice> devicesCopy)
    {
        SLLog.e(TAG, "****** Begin to wait zone online.");
        // Starting the timer first lowers the timeout flag that the thread reads.
        startZoneOperationTimeoutTimer();
        new Thread()
        {
            @Override
            public void run()
            {
                SystemClock.sleep(15000); // 等待15秒
                int totalTime = 15;
                // One restart after the first 15 seconds unless the operation already ended.
                if (!mConfigurationStepTimeoutFlag && !mIsZoneOperationCompleted)
                {
                    SLUpnpManager.getInstance().restartUpnpService();
                    SLLog.d(TAG, "The current total time = " + totalTime + ", Wait group size = " + devicesCopy.size() + ", mDesMacList size = " + mDesMacList.size());
                }
                // 每30秒重启一次UPnP服务，直到组操作完成或超时
                while (!mConfigurationStepTimeoutFlag && !mIsZoneOperationCompleted)
                {
                    // totalTime approximates elapsed seconds, so restarts happen at 30, 60, 90 and
                    // onward.
                    if (totalTime % 30 == 0 && totalTime != 0)
                    {
                        SLUpnpManager.getInstance().restartUpnpService();
                        SLLog.d(TAG, "The current total time = " + totalTime + ", Wait group size = " + devicesCopy.size() + ", mDesMacList size = " + mDesMacList.size());
                    }
                    SystemClock.sleep(5000);
                    totalTime += 5;
                }
            }
        }.start();
    }

    /**
     * Collects the smart devices for a new zone and records each one's MAC in mDesMacList. A light
     * with a local device is used directly, after taking the UUID of a controller device with the
     * same MAC if the two differ. A light with only a cloud device is matched to controller
     * devices whose MAC equals its cloud UUID, and a light with neither is skipped. The create
     * response is ignored; success is judged by the receiver.
     */
    private void createZone(ArrayList<SLDevice> devicesCopy)
    {
        ArrayList<SLSmartDevice> smartDevices = new ArrayList<SLSmartDevice>();
        // The controller's current devices, used to align UUIDs and to resolve cloud-only lights.
        ArrayList<SLSmartDevice> tempLists = SLSmartDeviceController.getInstance().getSmartDevices();

        SLLog.e(TAG, "要组网的大小：" + devicesCopy.size());

        for (SLDevice dc : devicesCopy)
        {
            if (dc.getLocalDevice() != null)
            {

                SLLog.e(TAG, "getLocalDevice = " + dc.getLocalDevice().toString());

                if (tempLists != null && !tempLists.isEmpty())
                {
                    for (SLSmartDevice device : tempLists)
                    {
                        if (!TextUtils.isEmpty(device.getMacAddress()) && !TextUtils.isEmpty(dc.getLocalDevice().getMacAddress()))
                        {
                            if (device.getMacAddress().equals(dc.getLocalDevice().getMacAddress()))
                            {
                                SLLog.e(TAG, "发现设备：devicesCopy 中的UUID = " + dc.getLocalDevice().getUuid() + ", macAddress =" + dc.getLocalDevice().getMacAddress() + ",SLSmartDeviceController 中的设备UUID = " + device.getUuid() + ", macAddress = " + device.getMacAddress());

                                // The controller's UUID replaces a differing local UUID, so the
                                // zone is created with the UUID the controller now holds for that
                                // MAC.
                                if (!dc.getLocalDevice().getUuid().equals(device.getUuid()))
                                {
                                    SLLog.e(TAG, "UUID 不同！！！！！赋值操作");
                                    dc.getLocalDevice().setUuid(device.getUuid());

                                }
                            }
                        }
                    }
                }
                // Added whether or not a controller match was found.
                smartDevices.add(dc.getLocalDevice());
                mDesMacList.add(dc.getLocalDevice().getMacAddress());
            } else if (dc.getCloudDevice() != null)
            {

                SLLog.e(TAG, "getLocalDevice == null getCloudDevice = " + dc.getCloudDevice().toString());
                if (tempLists != null && !tempLists.isEmpty())
                {
                    for (SLSmartDevice device : tempLists)
                    {
                        if (!TextUtils.isEmpty(device.getMacAddress()) && !TextUtils.isEmpty(dc.getCloudDevice().getUuid()))
                        {
                            // The cloud UUID is compared with each controller device's MAC; only
                            // matches join the zone, so an unmatched cloud-only light is left out
                            // of both the zone and the targets.
                            if (device.getMacAddress().equals(dc.getCloudDevice().getUuid()))
                            {
                                SLLog.e(TAG, "发现设备：devicesCopy getCloudDevice 中的UUID = " + dc.getCloudDevice().getUuid() + ", macAddress =" + dc.getCloudDevice().getUuid() + ",SLSmartDeviceController 中的设备UUID = " + device.getUuid() + ", macAddress = " + device.getMacAddress());

                                smartDevices.add(device);
                                mDesMacList.add(device.getMacAddress());
                            }
                        }
                    }
                }
            } else
            {
                // Neither device: the light is skipped and adds no target MAC.
                SLLog.e(TAG, "dc.getLocalDevice() == null &&dc.getCloudDevice() == null");

                if (dc.getCloudDevice() != null)
                {
                    SLLog.e(TAG, "dc.getCloudDevice() = " + dc.getCloudDevice().toString());
                }

            }
        }

        SLZoneInfo mZoneInfo = new SLZoneInfo();
        // The name is "g" followed by the current time in milliseconds.
        mZoneInfo.setZoneName("g" + new Date().getTime());
        mZoneInfo.setSmartDeviceList(smartDevices);
        mZoneInfo.setSmartDeviceCount(smartDevices.size());
        SLLog.d(TAG, "Create zone " + mZoneInfo.getZoneName() + " using devices:"
                + smartDevices.toString());
        // The response callback is empty; the outcome is decided only by the receiver or the
        // timeout.
        SLLocalCommandHelper.getInstance().createZone(mZoneInfo,
                new SLLocalCommandHelper.OnCreateZoneResponseListener()
                {

                    @Override
                    public void OnCreateZoneResponse(int res, int result)
                    {
                    }
                });
    }

    /**
     * Escapes characters above 255 as "//u" followed by four lowercase hex digits, two for the
     * high byte and two for the low, each padded to two digits; other characters are copied.
     * Example: U+0101 gives high byte 1 and low byte 1, padded to "//u0101", while "A" stays "A".
     */
    public static String getAscii(String str)
    {
        StringBuffer sb = new StringBuffer(1000);
        sb.setLength(0);
        char tmp;
        for (int i = 0; i < str.length(); i++)
        {
            tmp = str.charAt(i);
            // Characters up to 255 are appended unchanged.
            if (tmp > 255)
            {
                sb.append("//u");
                int j = (tmp >>> 8);
                String tmpstr = Integer.toHexString(j);
                if (tmpstr.length() == 1)
                    sb.append("0");
                sb.append(tmpstr);
                j = (tmp & 0xFF);
                tmpstr = Integer.toHexString(j);
                if (tmpstr.length() == 1)
                    sb.append("0");
                sb.append(tmpstr);
            } else
            {
                sb.append(tmp);
            }
        }
        return new String(sb);
    }

    /**
     * Writes macList as this scene's MAC list on the server; the result arrives in
     * onUpdateSceneMacsFinish. Without network it hides the loading dialog and closes the screen
     * instead.
     */
    private void updateSceneMacs(String macList)
    {
        if (NetManager.getInstance().isCurrentNetAvailable())
        {
            SLLog.d(TAG, "****** start task to update scene " + mScene.getName() + " MAC list to " + macList);
            String sceneId = mSceneId + "";
            SLUpdateSceneMacsTask task = new SLUpdateSceneMacsTask();
            task.setSceneId(sceneId);
            task.setMacList(macList);
            // This activity is the listener, so the outcome goes to onUpdateSceneMacsFinish, not
            // to updateSceneMacsFinishListener.
            task.setListener(this);
            task.executeLongTask();
        } else
        {
            SLLog.e(TAG, "更新mac，无可用网络~~~~");
            showOrHideLoadingDialog(false);
            finish();
        }
    }

    /**
     * Adds one to countRunCheckTask for the first scene whose MAC array holds desMac, compared
     * without regard to case, as checkSceneMacs(String) starts one task for that scene. It must run
     * for every device before any task from checkSceneMacs(String) is started.
     */
    private void checkMacTaskCount(String desMac)
    {
        // Reads SLDeviceManager's stored scenes, not the server list fetched in
        // UpdateSenceWithDevices.
        ArrayList<SLScene> scenes = SLDeviceManager.getInstance().getScenes();
        for (int i = 0; i < scenes.size(); i++)
        {
            SLScene slScene = scenes.get(i);
            String[] macs = slScene.getMacs();
            if (macs != null)
            {
                boolean isContains = false;
                for (int j = 0; j < macs.length; j++)
                {
                    String mac = macs[j];
                    if (mac.equalsIgnoreCase(desMac))
                    {
                        isContains = true;
                        SLLog.d(TAG, "Free device " + desMac + " is existed in scence " + slScene.getName());
                    }
                }
                if (isContains)
                {
                    countRunCheckTask++;
                    // Stops at the first scene so the count matches checkSceneMacs(String), which
                    // also updates only the first scene holding the MAC.
                    return;
                }
            }
        }
    }

    /**
     * Finds the first local scene holding desMac, ignoring case, and writes that scene's list back
     * without it. Example: macs [AA, BB, CC] and desMac "bb" give "AA;CC;". Returns true once such
     * a scene is found, whether the task started or the no-network dialog was shown; false when no
     * scene holds the MAC.
     */
    private boolean checkSceneMacs(String desMac)
    {
        SLLog.d(TAG, "Check free device mac " + desMac);
        ArrayList<SLScene> scenes = SLDeviceManager.getInstance().getScenes();
        for (int i = 0; i < scenes.size(); i++)
        {
            SLScene slScene = scenes.get(i);
            String[] macs = slScene.getMacs();
            if (macs != null)
            {
                boolean isContains = false;
                // Rebuilt from every other entry, each ending in ";".
                String sceneUpdateMacList = "";
                for (int j = 0; j < macs.length; j++)
                {
                    String mac = macs[j];
                    if (mac.equalsIgnoreCase(desMac))
                    {
                        isContains = true;
                        SLLog.d(TAG, "Delete the free device " + desMac + " from scene " + slScene.getName());
                    } else
                    {
                        sceneUpdateMacList += mac + ";";
                    }
                }
                if (isContains)
                {
                    SLLog.d(TAG, "Update scene " + slScene.getName() + " MAC list to " + sceneUpdateMacList);
                    // Without network a dialog that closes the screen is shown instead of starting
                    // the task.
                    if (NetManager.getInstance().isCurrentNetAvailable())
                    {
                        String sceneId = slScene.getId() + "";
                        SLUpdateSceneMacsTask task = new SLUpdateSceneMacsTask();
                        task.setSceneId(sceneId);
                        task.setMacList(sceneUpdateMacList);
                        // The result goes to updateSceneMacsFinishListener, which counts it toward
                        // countRunCheckTask.
                        task.setListener(updateSceneMacsFinishListener);
                        task.executeLongTask();
                    } else
                    {
                        SLLog.e(TAG, "No avalaible network when update scene " + slScene.getName() + " MAC list.");
                        if (mIsActivityInFront)
                        {
                            new AlertDialog.Builder(this)
                                    .setPositiveButton(R.string.confirm,
                                            new DialogInterface.OnClickListener()
                                            {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which)
                                                {
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            })
                                    .setMessage(R.string.toast_check_network)
                                    .create().show();
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reloads the scene list after a successful MAC write; onGetSceneList then closes the screen.
     */
    private void getSceneList()
    {
        SLLog.d(TAG, "****** Start task to get scene list.");
        SLGetSceneListTask task = new SLGetSceneListTask();
        task.setListener(this);
        task.executeLongTask();
    }

    /**
     * End of each successful save: hides loading, stores the fresh list when the fetch succeeded,
     * and closes the screen either way.
     */
    @Override
    public void onGetSceneList(boolean result, int backCode, ArrayList<SLSceneInfo> sceneList)
    {
        showOrHideLoadingDialog(false);
        SLLog.d(TAG, "Get scene list finished, result = " + result + ", backCode = " + backCode);
        if (result)
        {
            // Only a successful fetch replaces the stored scene info.
            SLDeviceManager.getInstance().setScenesInfo(sceneList);
        }
        finish();
    }

    @Override
    public void onUpdateSceneMacsFinish(boolean result, int backCode)
    {
        // Result of the final MAC write for this scene, started by updateSceneMacs.
        SLLog.d(TAG, "Update scene mac list finished, result = " + result + ", backCode = " + backCode);
        if (result)
        {
            getSceneList();
        } else
        {
            // A failed write ends the save: loading is hidden and a server-busy dialog closes the
            // screen when confirmed.
            showOrHideLoadingDialog(false);
            SLLog.e(TAG, "更新mac ，failed!!!!!!");
            if (mIsActivityInFront)
            {
                new AlertDialog.Builder(this)
                        .setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which)
                                    {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }).setMessage(R.string.toast_server_busy)
                        .create().show();
            }
        }
    }

    /**
     * Releases listeners, the receiver and the timer; raising the timeout flag also ends the
     * waitZone polling loop within one 5 second sleep.
     */
    @Override
    protected void onDestroy()
    {
        showOrHideLoadingDialog(false);
        mScene.removeSceneInfoUpdateListener(this);
        SLDeviceManager.getInstance().removeOnFreeDeviceListener(
                mOnFreeDeviceListener);
        unregisterSpeakerBroadcastReceiver();
        cancelZoneOperationTimeoutTimer();
        mConfigurationStepTimeoutFlag = true;
        if (mSpeakerWatcher != null)
        {
            mSpeakerWatcher.unsubscribe();
        }
        SLDeviceManager.getInstance().removeOnScenesChangeListener(
                onScenesChangeListener);
        super.onDestroy();
    }

    /**
     * Sends each pending name over HTTP and emits true for each device that answered 200, false
     * otherwise. Each POST carries the form field DeviceName in UTF-8 and runs on the io
     * scheduler, with results observed on the main thread. After a 200 answer setTempname is
     * called on the device.
     */
    private Observable<Boolean> reNameDevice(final List<SLDevice> devices)
    {
        return Observable.from(devices).filter(filterSLDevice).filter(filterDeviceName).map(new Func1<SLDevice, Boolean>()
        {
            @Override
            public Boolean call(SLDevice smartDevice)
            {
                HttpClient httpclient = new DefaultHttpClient();
                // The URL joins SLConstants.HTTP, the device's IP address and
                // SLConstants.SET_DEVICE_NAME.
                final String url = SLConstants.HTTP + smartDevice.getLocalDevice().getIpAddress() + SLConstants.SET_DEVICE_NAME;
                HttpPost httppost = new HttpPost(url);
                httppost.setHeader("charset", "UTF-8");
                HttpResponse response = null;
                try
                {
                    List<NameValuePair> networkSettingsPairs = new ArrayList<NameValuePair>(1);
                    networkSettingsPairs.add(new BasicNameValuePair("DeviceName", smartDevice.getLocalDevice().getTempName()));
                    httppost.setEntity(new UrlEncodedFormEntity(networkSettingsPairs, "UTF-8"));
                    response = httpclient.execute(httppost);
                } catch (ClientProtocolException e)
                {
                    SLLog.e(TAG, TAG + " Exception:" + e);
                } catch (IOException e)
                {
                    SLLog.e(TAG, TAG + " Exception:" + e);
                } catch (Exception e)
                {
                    SLLog.e(TAG, TAG + " Exception:" + e);
                }
                // The client is discarded after each request, success or not.
                httpclient.getConnectionManager().shutdown();
                if (response != null)
                {
                    // Any exception above leaves response null, so that device yields false.
                    if (response.getStatusLine().getStatusCode() == 200)
                    {
                        smartDevice.setTempname();
                        return true;
                    }
                }
                return false;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
