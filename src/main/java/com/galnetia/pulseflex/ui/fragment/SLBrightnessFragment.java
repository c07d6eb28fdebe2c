/*
 * Shows brightness controls for the device bound to one scene: a keep-brightness switch, a
 * whole-zone seek bar shown only for zones, and a list with one seek bar per member device. The
 * view is built from the scene looked up by id and rebuilt in onRefreshView. Seek bar moves are
 * throttled through delayed runnables before handleBrightnessSeek is called on the device with
 * four result listeners, which write confirmed values back onto the models. While any seek bar is
 * dragged, cloud device updates in SLDeviceManager are paused, and they restart on release.
 */
package com.galnetia.pulseflex.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.Toast;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.adapter.SLDevicesAdapter;
import com.galnetia.pulseflex.command.SLSmartDeviceBrightnessCommand;
import com.galnetia.pulseflex.command.SLSmartDeviceKeepBrightnessCommand;
import com.galnetia.pulseflex.command.SLZoneBrightnessCommand;
import com.galnetia.pulseflex.command.SLZoneToDeviceBrightnessCommand;
import com.galnetia.pulseflex.controller.SLZoneController;
import com.galnetia.pulseflex.global.SLUiCode;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.models.SLCloudDevice;
import com.galnetia.pulseflex.models.SLCloudZone;
import com.galnetia.pulseflex.models.SLDevice;
import com.galnetia.pulseflex.models.SLScene;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.models.SLZone;
import com.galnetia.pulseflex.task.SLSetLedBrightnessTask;
import com.galnetia.pulseflex.ui.activity.SLTitleBarConfig;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;
import java.util.List;

public class SLBrightnessFragment extends SLBaseFragment implements SLDevicesAdapter.OnDeviceItemSeekBarChangeListener {
    private final String TAG = SLBrightnessFragment.class.getSimpleName();

    /**
     * Delay in milliseconds, 1000, between a zone seek bar move and the send it schedules.
     */
    private static final int TIME = 1 * 1000;

    private long mSceneId;

    private SLDevice mDevice;
    private SLScene mScene;
    private ArrayList<SLDevice> mSceneDevices = new ArrayList<SLDevice>();

    private RelativeLayout mRlKeepBrightness;
    private Switch mCbKeepBrightness;
    private LinearLayout mLlZone;
    private SeekBar mSeekBarZone;

    private ListView mLvDevices;
    private SLDevicesAdapter mDevicesAdapter;

    /**
     * True only when the scene's device has a local device. When false, the keep-brightness row is
     * dimmed to 0.7 alpha, its switch is disabled, and a click on the row shows a toast.
     */
    private boolean viewEnable;

    /**
     * False while a list item seek bar is held, copied from isOver in onDeviceItemSeekBarChange.
     * onRefreshView then skips rebuilding the list, and BrightnessRunnable holds back sends to
     * cloud-only devices.
     */
    private boolean isProgressExit = true;

    /**
     * @param sceneId get Scene.
     */
    public final static SLBrightnessFragment newInstance(long sceneId) {
        // The scene id travels in the arguments bundle under "SCENEID" and is read back in
        // onCreateSubFragmentView.
        SLBrightnessFragment fragment = new SLBrightnessFragment();
        Bundle b = new Bundle();
        b.putLong("SCENEID", sceneId);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void onRefreshView() {
        // refresh whole fragment.
        SLLog.i("hxx—update-device", "SLBrightnessFragment onRefreshView().11111111111111111111111111111111111111111111 " + (mScene != null ? mScene.getName() : null));
        if (mScene != null) {
            // Re-read on each refresh, so mDevice becomes null if the scene no longer has a
            // device; the empty-state blocks below then take over.
            mDevice = mScene.getDevice();
        }
        if (mDevice != null && isProgressExit) {
            viewEnable = mDevice.getLocalDevice() != null;
            mSceneDevices.clear();
            // A zone lists each non-null member, renamed by reName2Show for this scene, while a
            // single device is listed as the one entry.
            if (mDevice.isZone()) {
                ArrayList<SLDevice> zoneDevices = mDevice.getZoneDevices();
                List<SLDevice> tempZoneDevices = new ArrayList<SLDevice>();
                if (zoneDevices != null && !zoneDevices.isEmpty()) {
                    for (SLDevice device : zoneDevices) {
                        if (device != null) {
                            tempZoneDevices.add(SLDevice.reName2Show(mScene, device));
                        }
                    }
                }
                mSceneDevices.addAll(tempZoneDevices);
            } else {
                mSceneDevices.add(SLDevice.reName2Show(mScene, mDevice));
            }
            if (mDevicesAdapter != null) {
                mDevicesAdapter.setDevices(mSceneDevices);
            }
            if (mSeekBarZone != null) {
                mSeekBarZone.setProgress(mDevice.getBrightness());
            }
            if (mLlZone != null) {
                mLlZone.setVisibility(mDevice.isZone() ? View.VISIBLE : View.GONE);
            }

            mRlKeepBrightness.setAlpha(viewEnable ? 1.0f : 0.7f);
            mCbKeepBrightness.setEnabled(viewEnable);
            if (mDevice.getLocalDevice()!=null){
                SLSmartDevice smartDevice;
                // For a zone, the switch mirrors the zone's master smart device.
                if (mDevice.isZone()){
                    smartDevice= ((SLZone) mDevice.getLocalDevice()).getMasterSmartDevice();
                }else {
                    smartDevice = mDevice.getLocalDevice();
                }
                // setChecked is called only when the state differs, so the listener fires and
                // clears isFromCode. Setting the flag with no change would leave it set and
                // swallow the user's next toggle.
                if (mCbKeepBrightness.isChecked()!=smartDevice.isSaveBrightness()){
                    isFromCode=true;
                    SLLog.v(TAG,"onrefresh>   "+isFromCode);
                    mCbKeepBrightness.setChecked(smartDevice.isSaveBrightness());
                }
            }

        }

        // A scene with content but no device, and an empty scene, both end with the controls
        // disabled, the zone bar hidden and the list cleared.
        if (mScene != null && !mScene.isEmptyScene() && mDevice == null) {
            viewEnable = false;
            mRlKeepBrightness.setAlpha(0.7f);
            mCbKeepBrightness.setEnabled(viewEnable);
            mLlZone.setVisibility(View.GONE);
            mSceneDevices.clear();
            mDevicesAdapter.setDevices(mSceneDevices);
        }

        if (mScene != null && mScene.isEmptyScene()) {
            viewEnable = false;
            mRlKeepBrightness.setAlpha(0.7f);
            mCbKeepBrightness.setEnabled(viewEnable);
            mLlZone.setVisibility(View.GONE);
            mSceneDevices.clear();
            mDevicesAdapter.setDevices(mSceneDevices);
        }
    }

    /**
     * Result of a keep-brightness change: only success is logged, and no model or view state is
     * changed.
     */
    private SLSmartDeviceKeepBrightnessCommand.OnSetKeepBrightnessCommandListener onSetKeepBrightnessCommandListener = new SLSmartDeviceKeepBrightnessCommand.OnSetKeepBrightnessCommandListener() {

        @Override
        public void onSetKeepBrightnessFinish(SLSmartDevice smartDevice, boolean sucess) {
            if (sucess) {
                SLLog.e(TAG, "setkeepBrightness success");
            }

        }
    };
    /**
     * Set just before a programmatic setChecked so the switch listener does not send a
     * keep-brightness command; the listener clears it again.
     */
    private boolean isFromCode=false;
    /**
     * Result of a local single-device brightness command: on success the confirmed value is stored
     * on that smart device.
     */
    private SLSmartDeviceBrightnessCommand.OnSetBrightnessCommandListener onSetBrightnessCommandListener = new SLSmartDeviceBrightnessCommand.OnSetBrightnessCommandListener() {

        @Override
        public void onSetBrightnessFinish(SLSmartDevice device, boolean isSuccess, int brightness) {
            SLLog.e("hxx0218", "本地>>> onSetBrightnessFinish:  " + device.getName() + ",  result: " + isSuccess + ",  brightness: " + brightness);
            if (isSuccess) {
                device.setBrightness(brightness);
                SLLog.w(TAG, "setBrightness = " + brightness);
            }
        }
    };

    /**
     * Result of a cloud brightness task. On success, a cloud zone takes the value as its zone
     * brightness and any other cloud device as its device brightness. A failure with the
     * lamp-offline ui code is logged as offline, and any other failure as a timeout.
     */
    private SLSetLedBrightnessTask.SetLedBrightnessFinish onSetLedBrightnessFinish = new SLSetLedBrightnessTask.SetLedBrightnessFinish() {

        @Override
        public void onSetLedBrightnessFinish(boolean isSuccess, int uiCode, SLCloudDevice device, int value) {
            if (isSuccess) {
                if (device instanceof SLCloudZone) {
                    ((SLCloudZone) device).setZoneBrightness(value);
                } else {
                    device.setBrightness(value);
                    SLLog.w(TAG, "setBrightness = " + value);
                }
            } else {
                if (uiCode==SLUiCode.COMMON_LAMP_OFFLINE.getCode()){
                    SLLog.e(TAG, "CLOUD DEVICE OFFLINE!!!");
                }else {
                    SLLog.e(TAG, "TIME OUT!!!");
                }
            }
            SLLog.e("hxx0218", "云>>> onSetBrightnessFinish:  " + device.getName() + ",  result: " + isSuccess + ",  brightness: " + value);
        }
    };

    /**
     * Result of a local zone command. An SLZone stores the value directly. Otherwise the value
     * goes to the first zone in SLZoneController whose master smart device has the same MAC
     * address, compared ignoring case; nothing changes if no zone matches.
     */
    private SLZoneBrightnessCommand.OnSetZoneBrightnessCommandListener onSetZoneBrightnessCommandListener = new SLZoneBrightnessCommand.OnSetZoneBrightnessCommandListener() {

        @Override
        public void onSetZoneBrightnessFinish(SLSmartDevice device, boolean isSuccess, int brightness) {
            SLLog.e("hxx0218", "本地>>> onSetZoneBrightnessFinish:  " + device.getName() + ",  result: " + isSuccess + ",  brightness: " + brightness);
            if (isSuccess) {
                if (device instanceof SLZone) {
                    ((SLZone) device).setZoneBrightness(brightness);
                } else {
                    ArrayList<SLZone> zoneList = SLZoneController.getInstance().getZoneList();
                    for (int i = 0; i < zoneList.size(); i++) {
                        SLZone zone = zoneList.get(i);
                        if (zone.getMasterSmartDevice().getMacAddress().equalsIgnoreCase(device.getMacAddress())) {
                            zone.setZoneBrightness(brightness);
                            break;
                        }
                    }

                }
            }
        }
    };

    /**
     * Result of a zone-to-device command: on success the brightness is stored on the smart device
     * that answered.
     */
    private SLZoneToDeviceBrightnessCommand.OnSetZoneToDeviceBrightnessCommandListener onSetZoneToDeviceBrightnessCommandListener = new SLZoneToDeviceBrightnessCommand.OnSetZoneToDeviceBrightnessCommandListener() {

        @Override
        public void onSetZoneToDeviceBrightnessFinish(SLSmartDevice smartDevice, boolean isSuccess, int brightness) {
            if (isSuccess) {
                SLLog.e("hxx0218", "本地>>> onSetZoneToDeviceBrightnessFinish:  " + smartDevice.getName() + ",  result: " + isSuccess + ",  brightness: " + brightness + ", device: " + smartDevice);
                smartDevice.setBrightness(brightness);
                SLLog.w(TAG, "setBrightness = " + brightness);
            }
        }
    };

    @Override
    protected View onCreateSubFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The scene id comes from newInstance; the scene and its device are resolved here and
        // again on every onRefreshView.
        mSceneId = getArguments().getLong("SCENEID");
        mScene = SLDeviceManager.getInstance().getScene(mSceneId);
        if (mScene != null) {
            mDevice = mScene.getDevice();
        }
        // Same list build as in onRefreshView. mSceneDevices is the list object later handed to
        // the adapter.
        if (mDevice != null) {
            if (mDevice.isZone()) {
                ArrayList<SLDevice> zoneDevices = mDevice.getZoneDevices();
                List<SLDevice> tempZoneDevices = new ArrayList<SLDevice>();
                if (zoneDevices != null && !zoneDevices.isEmpty()) {
                    for (SLDevice device : zoneDevices) {
                        if (device != null) {
                            tempZoneDevices.add(SLDevice.reName2Show(mScene, device));
                        }
                    }
                }
                mSceneDevices.addAll(tempZoneDevices);
            } else {
                mSceneDevices.add(SLDevice.reName2Show(mScene, mDevice));
            }
            viewEnable = mDevice.getLocalDevice() != null;
        }

        View view = View.inflate(SLPulseFlexApp.getInstance(), R.layout.fragment_brightness, null);

        mRlKeepBrightness =(RelativeLayout) view.findViewById(R.id.rl_keep_brightness);
        mCbKeepBrightness = (Switch) view.findViewById(R.id.cb_onoff);
        mCbKeepBrightness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SLLog.e(TAG, "in onCheckedChanged 【isFromCode】" + isFromCode + "【isChecked】" + isChecked);
                // A user toggle forwards the new state to the device, while a programmatic one
                // only consumes the flag.
                if (!isFromCode) {
                    if (mDevice != null) {
                        mDevice.handleKeepBrightness(isChecked, onSetKeepBrightnessCommandListener);
                    }
                } else {
                    isFromCode = false;
                }
                SLLog.d(TAG, "after onCheckedChanged 【isFromCode】" + isFromCode + "【isChecked】" + isChecked);
            }
        });

        if (mDevice != null && mDevice.getLocalDevice() != null) {
            SLSmartDevice localDevice;
            if (mDevice.isZone()) {
                localDevice = ((SLZone) mDevice.getLocalDevice()).getMasterSmartDevice();
            } else {
                localDevice = mDevice.getLocalDevice();
            }
            // As in onRefreshView, setChecked runs only on a real change, so the listener is sure
            // to consume the flag.
            if (mCbKeepBrightness.isChecked() != localDevice.isSaveBrightness()) {
                // Mark the change as programmatic so the listener ignores it
                isFromCode = true;
                SLLog.v(TAG, "oncreate>   " + isFromCode);
                mCbKeepBrightness.setChecked(localDevice.isSaveBrightness());
            }
        }
        mRlKeepBrightness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch is disabled when there is no local device, so a row click shows why.
                if (!viewEnable) {
                    showToastSafe(R.string.toast_no_found_local_device, Toast.LENGTH_SHORT);
                }
            }
        });
        mRlKeepBrightness.setAlpha(viewEnable ? 1.0f : 0.7f);
        mCbKeepBrightness.setEnabled(viewEnable);

        mLlZone = (LinearLayout) view.findViewById(R.id.ll_zone);
        boolean isVisiable = true;
        // && binds tighter than ||, so the zone bar is hidden for an empty scene or when there is
        // no device, and is otherwise shown only when the device is a zone.
        if (mScene != null && mScene.isEmptyScene() || mDevice == null) {
            isVisiable = false;
        } else {
            if (mDevice != null) {
                isVisiable = mDevice.isZone();
            }
        }
        mLlZone.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
        mSeekBarZone = ((SeekBar) view.findViewById(R.id.seekb_zone));
        if (mDevice != null) {
            mSeekBarZone.setProgress(mDevice.getBrightness());
        }
        
        mSeekBarZone.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // State local to this listener; its flag field is separate from the fragment's flag
            // used by the list items.
            boolean isOver;
            boolean flag = true;
            int brightness;
            // Value last sent by a drag runnable, which the release send compares against. It
            // starts at -1 so that a release with no earlier drag send is not skipped.
            int lastBrightness = -1;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Release resumes the cloud device updates that dragging paused.
                if (SLDeviceManager.getInstance().isUpdateCloudDeviceStop()){
                    SLDeviceManager.getInstance().updateCloudDevicesStart();
                }
                isOver = true;
                brightness = seekBar.getProgress();
                // One second after release, the final progress is sent with isOver true unless the
                // last drag send already carried that value; flag is reset either way. Example: a
                // drag send of 40 followed by a release at 40 sends nothing more, while a release
                // at 45 sends 45.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(brightness == lastBrightness){
                            flag = true;
                            return;
                        }
                        if (brightness != -1) {
                            SLLog.d("hxx0218", "onStopTrackingTouch brightness : " + brightness + ", lastBrightness: " + lastBrightness);
                            mDevice.handleBrightnessSeek(brightness, isOver, onSetBrightnessCommandListener, onSetLedBrightnessFinish, onSetZoneBrightnessCommandListener, onSetZoneToDeviceBrightnessCommandListener);
                        }
                        flag = true;
                    }
                }, TIME);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // isOver is read when the delayed runnables run, so a drag send counts as over if
                // the finger has lifted by then.
                isOver = false;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // User drags pause cloud device updates until release.
                if (fromUser){
                    if (!(SLDeviceManager.getInstance().isUpdateCloudDeviceStop())){
                        SLDeviceManager.getInstance().updateCloudDevicesStop();
                    }
                }
                // Only devices with a local device get live updates while dragging. brightness is
                // captured only when no send is pending.
                if (fromUser && mDevice.getLocalDevice() != null && flag) {
                    SLLog.e("hxxbrightness","lastBrightness : "+lastBrightness);
                    // Throttle: the first move schedules a send of this value one second later and
                    // clears flag, and moves during that second are dropped. For example, moves to
                    // 20, 25 and 30 within one second send only 20, unless a release overwrites
                    // brightness first.
                    brightness = progress;
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Recorded so the release handler can skip resending the same value.
                            lastBrightness = brightness;
                            SLLog.d("hxx0218", "onProgressChanged brightness : " + brightness);
                            mDevice.handleBrightnessSeek(brightness, isOver, onSetBrightnessCommandListener, onSetLedBrightnessFinish, onSetZoneBrightnessCommandListener, onSetZoneToDeviceBrightnessCommandListener);
                            flag = true;
                        }
                    }, TIME);
                    flag = false;
                }
            }
        });

        mLvDevices = (ListView) view.findViewById(R.id.lv_devices);
        // The adapter holds mSceneDevices, the same list that onRefreshView refills, and reports
        // item seek bar moves back to onDeviceItemSeekBarChange.
        mDevicesAdapter = new SLDevicesAdapter(getActivity(), R.layout.item_devices_list, mSceneDevices);
        mDevicesAdapter.setOnDeviceItemSeekBarChangeListener(this);
        mLvDevices.setAdapter(mDevicesAdapter);
        return view;
    }

    @Override
    protected SLTitleBarConfig getSLTitleBarConfig() {
        // This fragment shows no title bar of its own.
        return new SLTitleBarConfig().
                setShowTitleBar(false);
    }

    @Override
    protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState clickState) {
    }

    @Override
    protected void onInit() {
    }

    @Override
    protected void onLoadData() {
    }

    @Override
    public void onDeviceItemSeekBarChange(int id, int position, int brightness, boolean isOver) {
        // Pauses cloud device updates while an item is dragged and resumes them on release, as the
        // zone seek bar does.
        if ((isOver)&&(SLDeviceManager.getInstance().isUpdateCloudDeviceStop())){
            SLDeviceManager.getInstance().updateCloudDevicesStart();
        }else if (!isOver && !SLDeviceManager.getInstance().isUpdateCloudDeviceStop()){
            SLDeviceManager.getInstance().updateCloudDevicesStop();
        }
        // While this is false, onRefreshView leaves the list alone until the drag ends.
        this.isProgressExit = isOver;
        SLDevice device = mDevicesAdapter.getItem(position);
        // While dragging, only devices with a local device send, and only when no run is pending.
        // A release always replaces any pending run, so the final value is not dropped.
        if (device != null && (device.getLocalDevice() != null || isOver) && (flag || isOver)) {
            mHandler.removeCallbacks(mBrightnessRunnable);
            mBrightnessRunnable.setDevice(device);
            mBrightnessRunnable.setBrightness(brightness);
            // After a 100 ms delay. A new call within that time overwrites device and brightness
            // on the shared runnable, so only the latest is sent.
            mHandler.postDelayed(mBrightnessRunnable, 100);
            flag = false;
        }
    }

    /**
     * Gate for list item sends: false from the moment a BrightnessRunnable is posted until it
     * runs.
     */
    private boolean flag = true;
    private Handler mHandler = new Handler();
    /**
     * One reused instance. setDevice and setBrightness overwrite whatever is still pending.
     */
    private BrightnessRunnable mBrightnessRunnable = new BrightnessRunnable();
    /**
     * Last value sent from a list item. A repeat of the same value to the same device is skipped
     * while the device still reports that value.
     */
    private int singleLastBrightness =-1;
    private SLDevice singleLastDevice;

    /**
     * Sends the latest list item value. isProgressExit is read when the runnable runs, not when it
     * is posted.
     */
    class BrightnessRunnable implements Runnable {
        SLDevice temDevice;
        int brightness = -1;

        @Override
        public void run() {
            if (brightness != -1 && temDevice != null) {
                // Skipped when the same value goes to the same device and the model already
                // reports it, for example a release at 50 after a drag send of 50 that the device
                // confirmed.
                if(brightness == singleLastBrightness && temDevice == singleLastDevice && temDevice.getBrightness() == brightness){
                    flag = true;
                    return;
                }
                singleLastBrightness = brightness;
                singleLastDevice = temDevice;
                // Cloud-only devices get only the value sent on release, never intermediate drag
                // values.
                if (temDevice.getLocalDevice() == null) {
                    if (isProgressExit) {
                        SLLog.d("hxx0218","isOver："+isProgressExit+"  cloud brightness: "+brightness);
                        temDevice.handleBrightnessSeek(brightness, isProgressExit, onSetBrightnessCommandListener, onSetLedBrightnessFinish, onSetZoneBrightnessCommandListener, onSetZoneToDeviceBrightnessCommandListener);
                    }
                } else {
                    SLLog.d("hxx0218","isOver："+isProgressExit+"  brightness: "+brightness);
                    temDevice.handleBrightnessSeek(brightness, isProgressExit, onSetBrightnessCommandListener, onSetLedBrightnessFinish, onSetZoneBrightnessCommandListener, onSetZoneToDeviceBrightnessCommandListener);
                }
                // flag is reset on every path so that later item moves can schedule again.
                flag = true;
            }else {
                flag = true;
            }

        }

        public void setBrightness(int brightness) {
            this.brightness = brightness;
        }

        public void setDevice(SLDevice device) {
            this.temDevice = device;
        }

    }
}
