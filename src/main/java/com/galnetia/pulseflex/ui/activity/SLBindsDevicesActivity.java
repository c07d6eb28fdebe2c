/*
 * Lists cloud devices that can be unbound and local smart devices that can still be bound to the
 * signed-in user, and runs those actions from the list. On load, the cloud devices are filtered
 * into the adapter. Then each local device is asked whether it already holds a user id, and every
 * reply updates that device's bound status and rebuilds the local part of the list. Tapping a
 * cloud row asks for confirmation and then runs SLUnbindDeviceTask. Tapping a local row sends
 * SetServerUserConfigTask, and a reply status of 0 rebuilds the list. The local broadcast receiver
 * is registered in onInit and unregistered in onDestroy.
 */
package com.galnetia.pulseflex.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.galnetia.common.manager.NetManager;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.adapter.SLBindDevicesAdapter;
import com.galnetia.pulseflex.controller.SLSmartDeviceController;
import com.galnetia.pulseflex.global.SLWebUrl;
import com.galnetia.pulseflex.info.SLUserInfo;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.models.SLCloudDevice;
import com.galnetia.pulseflex.models.SLCloudZone;
import com.galnetia.pulseflex.models.SLScene;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.models.SLZone;
import com.galnetia.pulseflex.task.SLUnbindDeviceTask;
import com.galnetia.pulseflex.task.SetDeviceIsUserIdTask;
import com.galnetia.pulseflex.task.SetServerUserConfigTask;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;
import java.util.List;

public class SLBindsDevicesActivity extends SLBaseActivity implements SLBindDevicesAdapter.OnBindOrUnbindDeviceClickListener,
        SLUnbindDeviceTask.UnbindDeviceListener, SetServerUserConfigTask.onServerUserConfigListener,
        SetDeviceIsUserIdTask.onSetDeviceIsUserIdListener {
    protected static final String TAG = "SLBindsDevicesActivity";

    private ListView mLvBindOrUnbindDevices;
    private SLBindDevicesAdapter mBindOrUnbindDevicesAdapter;
    private ArrayList<SLCloudDevice> mCloudDevices;
    /**
     * Last device passed to bindDevice; read only by the interface callback
     * onServerUserConfigFinish(flag, ip, ret).
     */
    private SLSmartDevice mBindSmartDevice;
    /**
     * Last device passed to unbindDevice; read only by the interface callback
     * onUnbindDeviceFinish.
     */
    private SLCloudDevice mUnbindCloudDevice;
    /**
     * Reused list handed to the adapter; it is cleared and refilled on every rebuild.
     */
    private ArrayList<SLSmartDevice> mLocalUnbindDevices;
    /**
     * Snapshot from SLSmartDeviceController, replaced on every updateLocalDeviceList call.
     */
    private ArrayList<SLSmartDevice> mSmartDevices;
    /**
     * Non-null only inside bindDevice, so every bind builds a new task with its own listener.
     */
    private SetServerUserConfigTask configTask;

    /**
     * The action is not inspected: any of the registered add or remove events triggers a full
     * re-query of the local devices.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
            SLLog.e(TAG, "mBroadcastReceiver exe ..............");
            if (context == null) {
                return;
            }
            updateLocalDeviceList();

        }

    };

    /**
     * 
     * @method registerSpeakerBroadcastReceiver
     * @description 注册本地广播接收器
     * @return void
     */
    private void registerSpeakerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galnetia.slpulse2.smartdevice.SMARTDEVICE_ADDED");
        intentFilter.addAction("com.galnetia.slpulse2.smartdevice.SMARTDEVICE_REMOVED");
        intentFilter.addAction("com.microchip.ja.android.zone.ZONE_ADDED");
        intentFilter.addAction("com.microchip.ja.android.zone.ZONE_REMOVED");
        intentFilter.addAction("com.microchip.ja.android.speaker.REMOVED_ALL_DEVICE");

        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app process
        // reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * 
     * @method unregisterSpeakerBroadcastReceiver
     * @description 注销本地广播接收器
     * @return void
     */
    private void unregisterSpeakerBroadcastReceiver() {
        if (mBroadcastReceiver != null) {
            try {
                // Any exception from unregistering is swallowed so that onDestroy still completes.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onInit() {
        // 注册监听
        registerSpeakerBroadcastReceiver();

    }

    /**
     * Cloud devices are shown from cached manager data, while the local entries only appear after
     * the per-device query replies arrive.
     */
    @Override
    protected void onLoadData() {
        // 获取云设备，并显示
        getCloudDevcies();
        // 从本地获取设备
        updateLocalDeviceList();
    }

    private void updateLocalDeviceList() {
        mSmartDevices = SLSmartDeviceController.getInstance().getSmartDevices();

        // With no local devices no query task runs, so the list is rebuilt here directly, which
        // clears any stale local entries.
        if (mSmartDevices.isEmpty()) {
            updateLocalUnbindDevices();
        }

        // One query task per device; each reply rebuilds the list, so N devices cause N rebuilds.
        for (SLSmartDevice device : mSmartDevices) {
            // 查询设备中是否已经有UserId，以此判断是否绑定好了
            queryLocalDevicesIsBind(device);
        }

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState clickState) {
        if (clickState == SLTitleBarConfig.TitleBtnClickState.LEFT_BTN_CLICKED) {
            finish();
        }

    }

    @Override
    protected SLTitleBarConfig getTitleBarConfig() {
        return new SLTitleBarConfig().setShowTitleBar(true).setShowLeftBtnInTitleBar(true)
                .setLeftBtnInTitleBarBkgResId(R.drawable.back).setShowTextInTitleBar(true)
                .setTxtOnTitleBar(getString(R.string.title_bind_devices));
    }

    @Override
    protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
        View view = View.inflate(this, R.layout.activity_bindsdevices, null);
        mLvBindOrUnbindDevices = (ListView) view.findViewById(R.id.lv_bind_devices);
        // The adapter holds both the cloud and the local rows, and row button taps come back
        // through onBindOrUnbind.
        mBindOrUnbindDevicesAdapter = new SLBindDevicesAdapter(this, R.layout.item_bind_devices_list);
        mBindOrUnbindDevicesAdapter.setOnBindOrUnbindDeviceClickListener(this);
        mLvBindOrUnbindDevices.setAdapter(mBindOrUnbindDevicesAdapter);

        return view;
    }

    private void getCloudDevcies() {
        mCloudDevices = SLDeviceManager.getInstance().getCloudDevices();
        // keepAlive为1，并且不是云上的Zone
        final ArrayList<SLScene> mScenes = new ArrayList<>();
        // The scenes are copied into a local list before the loops iterate over them.
        mScenes.addAll(SLDeviceManager.getInstance().getScenes());

        ArrayList<SLCloudDevice> cloudDevices = new ArrayList<>();
        boolean isInScene;
        // A cloud device is kept only if it is not an SLCloudZone, its keep-alive value is 1 and
        // its uuid matches no scene MAC, ignoring case. For example, uuid "ab12" with a scene
        // holding "AB12" is skipped.
        for (SLCloudDevice slCloudDevice : mCloudDevices) {
            if (slCloudDevice instanceof SLCloudZone)
                continue;

            if (slCloudDevice.getIsKeepAlive() != 1)
                continue;

            // 判断该设备是否在场景中
            isInScene = false;
            for (SLScene scene : mScenes) {
                String[] macsArray = scene.getMacs();
                if (macsArray != null) {
                    for (int i = 0; i < macsArray.length; i++) {
                        if (slCloudDevice.getUuid().equalsIgnoreCase(macsArray[i])) {
                            isInScene = true;
                        }
                    }
                }
            }

            if (isInScene) {
                continue;
            }
            cloudDevices.add(slCloudDevice);

        }

        // When the filter leaves nothing, setCloudDevices is not called, so the adapter keeps
        // whatever cloud list it already had.
        if (cloudDevices != null && !cloudDevices.isEmpty()) {
            mBindOrUnbindDevicesAdapter.setCloudDevices(cloudDevices);
        }

    }

    private void updateLocalUnbindDevices() {
        if (mLocalUnbindDevices == null) {
            mLocalUnbindDevices = new ArrayList<>();
        }
        mLocalUnbindDevices.clear();
        mLocalUnbindDevices.addAll(mSmartDevices);

        // 去除已经绑定的设备
        ArrayList<SLSmartDevice> temp = new ArrayList<>();
        for (SLSmartDevice device : mLocalUnbindDevices) {
            // A zone is judged by its master device's status. Entries with status 0 or 6 are
            // dropped as already bound, and all other entries stay listed.
            if (device instanceof SLZone) {
                if (((SLZone) device).getMasterSmartDevice().getDeviceBoundCloudStatus() == 0
                        || ((SLZone) device).getMasterSmartDevice().getDeviceBoundCloudStatus() == 6) {
                    temp.add(device);
                }
            } else {
                if (device.getDeviceBoundCloudStatus() == 0 || device.getDeviceBoundCloudStatus() == 6) {
                    temp.add(device);
                }
            }
        }
        mLocalUnbindDevices.removeAll(temp);
        mBindOrUnbindDevicesAdapter.setLocalDevices(mLocalUnbindDevices);
    }

    @Override
    public void onBindOrUnbind(int id, final int position) {
        switch (id) {
            case R.id.btn_bindOrUnbind:
                // The adapter mixes cloud and local entries, so the branch depends on the runtime
                // type, with SLCloudDevice tested first.
                final Object device = mBindOrUnbindDevicesAdapter.getItem(position);

                if (device instanceof SLCloudDevice) {
                    new AlertDialog.Builder(SLBindsDevicesActivity.this)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    unbindDevice(((SLCloudDevice) device));
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setMessage(R.string.dialog_message_unbind_device).create().show();

                } else if (device instanceof SLZone) {
                    // Binding a zone sends the request for its master device only.
                    bindDevice(((SLZone) device).getMasterSmartDevice());
                } else if (device instanceof SLSmartDevice) { // 没考虑local类型的是否需要判断zone类型
                    bindDevice((SLSmartDevice) device);
                }

                break;

            default:
                break;
        }

    }

    // 将该灯绑定到userid上
    private void bindDevice(SLSmartDevice device) {
        // The most recent device is kept in the field; each task's reply updates the device it
        // was sent for.
        mBindSmartDevice = device;
        // The final copy is captured by this task's listener, so the reply updates the device it
        // was sent for even if another bind starts before the reply arrives.
        final SLSmartDevice bindSmartDevice = device;

        if (this.configTask == null) {
            this.configTask = new SetServerUserConfigTask();
            this.configTask.setOnListener(new SetServerUserConfigTask.onServerUserConfigListener() {
                @Override
                public void onServerUserConfigFinish(boolean flag, String ip, List<String> ret) {
                    SLBindsDevicesActivity.this.onServerUserConfigFinish(bindSmartDevice, flag, ip, ret);
                }
            });
        }
        // The request carries the device's IP, the user id as a decimal string and the c02 base
        // URL.
        this.configTask.setBean(device.getIpAddress(), String.valueOf(SLUserInfo.getInstance().getUserId()),
                SLWebUrl.getInstance().c02_baseUrl);
        this.configTask.executeShortTask();
        this.configTask = null;
    }

    private void unbindDevice(SLCloudDevice device) {
        mUnbindCloudDevice = device;
        final SLCloudDevice unbindCloudDevice = device;
        // Without a network connection nothing is sent and no message is shown.
        if (NetManager.getInstance().isCurrentNetAvailable()) {
            SLUnbindDeviceTask task = new SLUnbindDeviceTask();
            task.setDeviceId(device.getDeviceId() + "");
            // An anonymous listener removes the captured device, so overlapping unbinds each
            // remove their own row.
            task.setListener(new SLUnbindDeviceTask.UnbindDeviceListener() {
                @Override
                public void onUnbindDeviceFinish(boolean isSuccess, int backCode) {
                    if (isSuccess) {
                        mBindOrUnbindDevicesAdapter.removeDevice(unbindCloudDevice);
                    }
                }
            });
            task.executeLongTask();
        }
    }

    // 查询设备中是否已经有UserId，以此判断是否绑定好了
    private void queryLocalDevicesIsBind(SLSmartDevice device) {

        SLLog.d(TAG, "[queryLocalDevicesIsBind]" + device.getName());
        SetDeviceIsUserIdTask task = new SetDeviceIsUserIdTask();
        // The activity is the listener, and the reply hands the queried device back to
        // onSetDeviceIsUserIdFinish.
        task.setOnListener(this);
        task.setBean(device);
        task.executeShortTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterSpeakerBroadcastReceiver();
    }

    @Override
    public void onUnbindDeviceFinish(boolean isSuccess, int backCode) {
        if (isSuccess) {
            // Removes whichever device was passed to unbindDevice most recently.
            mBindOrUnbindDevicesAdapter.removeDevice(mUnbindCloudDevice);
        }
    }

    @Override
    public void onServerUserConfigFinish(boolean flag, final String ip, final List<String> ret) {
        // Uses the field, so the reply is applied to the most recently bound device rather than
        // the one this reply belongs to.
        onServerUserConfigFinish(this.mBindSmartDevice, flag, ip, ret);
    }

    private void onServerUserConfigFinish(final SLSmartDevice bindSmartDevice, boolean flag, final String ip,
            final List<String> ret) {
        // A failed reply or a null device leaves the status and the list untouched.
        if (bindSmartDevice != null && flag == true) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Status 2 is set first and stays when the reply has fewer than five elements.
                    // For example, with ret = [a, b, c, d, "0"], the status becomes 0, the list is
                    // rebuilt and the device drops out of it. Any non-integer fifth element makes
                    // parseInt throw NumberFormatException inside this Runnable.
                    bindSmartDevice.setDeviceBoundCloudStatus(2);
                    if ((ret != null) && (ret.size() > 4)) {
                        String re = ret.get(4);
                        int status = Integer.parseInt(re);
                        bindSmartDevice.setDeviceBoundCloudStatus(status);

                        if (status == 0) {
                            SLLog.e(TAG, "绑定Userid成功！！！");
                            // Only status 0 rebuilds the list; any other status leaves the row
                            // displayed as it was.
                            updateLocalUnbindDevices();
                        } else {
                            SLLog.e(TAG, "灯no 绑定到userid,  " + bindSmartDevice.getName() + ", ret = " + ret);
                        }

                    }
                }
            });
        }
    }

    @Override
    public void onSetDeviceIsUserIdFinish(final SLSmartDevice device, final String ip, final List<String> ret) {
        if (device != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    device.setDeviceBoundCloudStatus(2);
                    if ((ret != null) && (ret.size() > 4)) {
                        String re = ret.get(4);
                        int status = Integer.parseInt(re);
                        device.setDeviceBoundCloudStatus(status);

                        if (status == 0) {
                            SLLog.e(TAG, "灯已经绑定到userid,  " + device.getName());
                        } else {
                            SLLog.e(TAG, "灯no 绑定到userid,  " + device.getName() + ", ret = " + ret);
                        }
                    }
                    // Unlike the bind reply, the list is rebuilt after every query reply, whatever
                    // the status.
                    updateLocalUnbindDevices();
                }
            });
        }
    }

}
