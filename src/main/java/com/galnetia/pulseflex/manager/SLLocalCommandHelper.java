/*
 * A lazily created singleton that turns UI actions into device commands or zone operations.
 * Brightness, volume, EQ and channel commands reuse one command object per kind: each call sets
 * the listener, fills in the info and sends. The keep-brightness command is built new on every
 * call. Zone create, remove, add and delete run on a new thread each, and all but create then
 * sleep 3 seconds on that thread. It implements IntrDeviceListListener, but every callback body
 * here is empty.
 */
package com.galnetia.pulseflex.manager;

import com.microchip.ja.android.platinum.IntrDeviceListListener;
import com.microchip.ja.android.platinum.MediaDevice;
import com.galnetia.pulseflex.command.SLSmartDeviceBrightnessCommand;
import com.galnetia.pulseflex.command.SLSmartDeviceChannelCommand;
import com.galnetia.pulseflex.command.SLSmartDeviceEQCommand;
import com.galnetia.pulseflex.command.SLSmartDeviceKeepBrightnessCommand;
import com.galnetia.pulseflex.command.SLSmartDeviceVolumeCommand;
import com.galnetia.pulseflex.command.SLZoneBrightnessCommand;
import com.galnetia.pulseflex.command.SLZoneToDeviceBrightnessCommand;
import com.galnetia.pulseflex.controller.SLZoneController;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.models.SLZone;
import com.galnetia.pulseflex.models.SLZoneInfo;
import com.galnetia.pulseflex.utils.SLLog;

public class SLLocalCommandHelper implements IntrDeviceListListener {

    private static final String TAG = SLLocalCommandHelper.class.getSimpleName();
    private SLZoneInfo mLastZoneInfo;
    private SLSmartDeviceBrightnessCommand mBrightnessCommand;
    private SLZoneBrightnessCommand zoneBrightnessCommand;
    private SLZoneToDeviceBrightnessCommand zoneToDeviceBrightnessCommand;
    private SLSmartDeviceEQCommand mEQCommand;
    private SLSmartDeviceVolumeCommand mVolumeCommand;
    private SLSmartDeviceChannelCommand mChannelCommand;

    /**
     * Created on first use by the synchronized getInstance and never replaced.
     */
    private static SLLocalCommandHelper INSTANCE;

    public static synchronized SLLocalCommandHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SLLocalCommandHelper();
        }
        return INSTANCE;
    }

    private SLLocalCommandHelper() {
    }

    /**
     * prop is 0 for the single-light form. Because mBrightnessCommand is shared, each call
     * replaces the listener, so only the latest caller hears the result.
     */
    public void brightnessCommandSingleLight(SLSmartDevice device, int msec, boolean isOver, SLSmartDeviceBrightnessCommand.OnSetBrightnessCommandListener onSetBrightnessCommandListener) {

        SLLog.i(TAG, "OnSmartDeviceSeekTo msec = " + msec + " getBrightness-- " + device.getBrightness() + "isOver = " + isOver);
        int prop = 0;
        if (mBrightnessCommand == null) {
            mBrightnessCommand = new SLSmartDeviceBrightnessCommand();

        }

        mBrightnessCommand.setOnListener(onSetBrightnessCommandListener);

        mBrightnessCommand.setInfo(device, prop, msec, isOver);
        mBrightnessCommand.sendCommand();
    }


    /**
     * prop 1 selects the zone form. The listener is replaced on every call, so only the latest
     * caller receives results.
     */
    public void brightnessCommandZone(SLSmartDevice device, int msec, boolean isOver, SLZoneBrightnessCommand.OnSetZoneBrightnessCommandListener onSetZoneBrightnessCommandListener) {

        SLLog.i(TAG, "brightnessCommandZone msec = " + msec + " getBrightness-- " + device.getBrightness() + "isOver = " + isOver);
        int prop = 1;
        if (zoneBrightnessCommand == null) {
            zoneBrightnessCommand = new SLZoneBrightnessCommand();
        }
        zoneBrightnessCommand.setOnListener(onSetZoneBrightnessCommandListener);
        zoneBrightnessCommand.setInfo(device, prop, msec, isOver);
        zoneBrightnessCommand.sendCommand();


    }


    /**
     * Shares zoneToDeviceBrightnessCommand with brightnessCommandSlave, so each call to either
     * method replaces the other's listener and info.
     */
    public void brightnessCommandMaster(SLSmartDevice device, int msec, boolean isOver, SLZoneToDeviceBrightnessCommand.OnSetZoneToDeviceBrightnessCommandListener onSetZoneToDeviceBrightnessCommandListener) {

        SLLog.i(TAG, "OnSmartDeviceSeekTo msec = " + msec + " getBrightness-- " + device.getBrightness() + "isOver = " + isOver);
        int prop = 0;
        if (zoneToDeviceBrightnessCommand == null) {
            zoneToDeviceBrightnessCommand = new SLZoneToDeviceBrightnessCommand();

        }
        zoneToDeviceBrightnessCommand.setOnListener(onSetZoneToDeviceBrightnessCommandListener);

        zoneToDeviceBrightnessCommand.setInfo(device, prop, msec, isOver);
        zoneToDeviceBrightnessCommand.sendCommand();


    }


    public void brightnessCommandSlave(SLSmartDevice device, SLZone zone, int msec, boolean isOver, SLZoneToDeviceBrightnessCommand.OnSetZoneToDeviceBrightnessCommandListener onSetZoneToDeviceBrightnessCommandListener) {

        int prop = 0;
        if (zoneToDeviceBrightnessCommand == null) {
            zoneToDeviceBrightnessCommand = new SLZoneToDeviceBrightnessCommand();

        }
        zoneToDeviceBrightnessCommand.setOnListener(onSetZoneToDeviceBrightnessCommandListener);

        // The slave form also passes the zone master's UUID; zone.getMasterSmartDevice() must not
        // be null here.
        zoneToDeviceBrightnessCommand.setInfo(zone.getMasterSmartDevice().getUuid(), device, prop, msec, isOver);

        zoneToDeviceBrightnessCommand.sendCommand();

    }


    /**
     * A null device is ignored, with no command and no callback. isZone true selects prop 1.
     */
    public void volumeCommand(SLSmartDevice mSmartDevice, boolean isZone, int progress, SLSmartDeviceVolumeCommand.OnSetVolumeCommandListener listener) {
        if (mSmartDevice != null) {
            if (mVolumeCommand == null) {
                mVolumeCommand = new SLSmartDeviceVolumeCommand();
            }
            int prop = isZone ? 1 : 0;
            // The progress is inverted before sending: progress 30 sends 70, and progress 0 sends
            // 100.
            mVolumeCommand.setInfo(mSmartDevice, prop, 100 - progress);

            mVolumeCommand.setOnListener(listener);
            mVolumeCommand.sendCommand();
        }
    }

    /**
     * Uses a new command object on each call, so concurrent calls keep their own listeners.
     * isKeeped is sent as 1 or 0.
     */
    public void keepBrightness(SLSmartDevice mSmartDevice, int prop, boolean isKeeped, SLSmartDeviceKeepBrightnessCommand.OnSetKeepBrightnessCommandListener listener) {
        SLSmartDeviceKeepBrightnessCommand command = new SLSmartDeviceKeepBrightnessCommand();
        command.setInfo(mSmartDevice, prop, isKeeped ? 1 : 0);
        command.setOnListener(listener);
        command.sendCommand();

    }

    public void createZone(final SLZoneInfo mZoneInfo) {
        createZone(mZoneInfo, null);
    }


    /**
     * The listener and mLastZoneInfo are stored before the thread starts, so they are set by the
     * time SLZoneManager runs; a later call overwrites both.
     */
    public void createZone(final SLZoneInfo mZoneInfo, OnCreateZoneResponseListener mOnCreateZoneResponseListener) {
        this.mOnCreateZoneResponseListener = mOnCreateZoneResponseListener;
        mLastZoneInfo = mZoneInfo;
        new Thread(new Runnable() {

            @Override
            public void run() {
                SLZoneManager.getInstance().createZone(mZoneInfo);

                SLLog.e("hxx-zoneoperating", "SLLocalCommandHelper: mZoneInfo = " + mZoneInfo.toString());

            }
        }).start();
    }

    public void removeDeviceFromZone(final String deviceId, final String macAddress) {
        SLLog.e(TAG, "removeDeviceFromZone");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result is only logged, after the 3-second sleep; nothing is returned to the
                // caller.
                boolean flag = SLUpnpManager.getInstance().removeSmartDeviceFromZone(deviceId, macAddress);
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                SLLog.e(TAG, "removeDeviceFromZone flag = " + flag);
            }
        }).start();


    }

    public void addSmartDevicetoExistingZone(final String deviceId, final String zoneid) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                SLUpnpManager.getInstance().addSmartDevicetoExistingZone(deviceId, zoneid);

                try {
                    // Waits 3 seconds after the add before asking SLUpnpManager to refresh.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                SLUpnpManager.getInstance().refreshUpnp();

            }
        }).start();

    }

    public void deleteZone(final SLZone slZone, final String deviceId) {

        SLLog.e(TAG, "deleteZone deviceId = " + deviceId + " ssid = " + slZone.getSsid());
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Deletes on the device side by deviceId, then drops the local zone by its SSID;
                // slZone must be non-null, because its SSID is read for the log before the thread
                // starts.
                SLUpnpManager.getInstance().deleteZone(deviceId);
                SLZoneController.getInstance().removeZone(slZone.getSsid());
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }


    /**
     * isZone is a boxed Boolean, so passing null throws a NullPointerException when it is unboxed
     * for prop.
     */
    public void EQCommand(Boolean isZone, SLSmartDevice device, int value, SLSmartDeviceEQCommand.OnSetEQCommandListener onSetEQCommandListener) {
        if (mEQCommand == null) {
            mEQCommand = new SLSmartDeviceEQCommand();
        }
        int prop = isZone ? 1 : 0;
        mEQCommand.setInfo(device, prop, value);
        mEQCommand.setOnListener(onSetEQCommandListener);
        mEQCommand.sendCommand();
    }


    public void ChannelCommand(String masterUuid, SLSmartDevice device, int channel, SLSmartDeviceChannelCommand.OnSetChannelCommandListener onSetChannelCommandListener) {
        SLLog.d("zc", "ChannelCommand");
        if (mChannelCommand == null) {
            mChannelCommand = new SLSmartDeviceChannelCommand();
        }
        // The channel form always uses prop 0 and passes the master's UUID with the target device.
        int prop = 0;
        mChannelCommand.setInfo(masterUuid, device, prop, channel);
        mChannelCommand.setOnListener(onSetChannelCommandListener);
        mChannelCommand.sendCommand();
    }

    /**
     * Because these callbacks are empty, device-list events delivered to this helper have no
     * effect.
     */
    @Override
    public void OnBrowseResponseError(String deviceID) {

    }

    @Override
    public void onDeviceAdded(MediaDevice device) {

    }

    @Override
    public void onDeviceRemoved(MediaDevice device) {

    }

    @Override
    public void onRendererZoneStatus(String uuid, String ZoneID, int errorCode) {


    }

    @Override
    public void onZoneAdded(String ZoneID, String ChannelID, String UUID,
                            String Token) {


    }

    @Override
    public void refreshIsRequired(int resetType) {

    }

    @Override
    public void onRendererVolume(String deviceId, int volume) {

    }

    /**
     * Set by createZone, including to null by the one-argument overload.
     */
    public OnCreateZoneResponseListener mOnCreateZoneResponseListener;

    public interface OnCreateZoneResponseListener {
        public void OnCreateZoneResponse(int result, int errorResponse);
    }


}
