/*
 * Registry of discovered smart devices, keyed by UUID in a ConcurrentHashMap. A new device is
 * reset out of any zone, broadcast locally, given a TCP tunnel, sent status queries and asked for
 * its firmware version. A known device gets its name refreshed, has its tunnel restarted on an IP
 * change and receives one status query. Removal stops the tunnel and broadcasts through
 * LocalBroadcastManager on the application context. SLFirmwareVersionController reads
 * getSmartDevices to match version replies by IP.
 */
package com.galnetia.pulseflex.controller;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.command.SLSmartDeviceQueryCommand;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.task.SetQueryLightStatusTask;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SLSmartDeviceController implements SetQueryLightStatusTask.onGetLightStatusListener {
    public static final String TAG = SLSmartDeviceController.class.getSimpleName();

    private static SLSmartDeviceController INSTANCE;
    private SLPulseFlexApp mApp;
    /**
     * Keyed by UUID; lookups by MAC address have to scan the values.
     */
    private ConcurrentHashMap<String, SLSmartDevice> mSmartDeviceMap = new ConcurrentHashMap<>();

    /**
     * getInstance builds the shared instance with the application object, which sendBroadcast then
     * uses as its context.
     */
    public SLSmartDeviceController(SLPulseFlexApp application) {
        mApp = application;
    }

    public static synchronized SLSmartDeviceController getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SLSmartDeviceController(SLPulseFlexApp.getInstance());
        }

        return INSTANCE;
    }

    /**
     * A new UUID stores the passed object itself. A known UUID keeps the stored object and copies
     * only the name and, when present, the IP into it, so references held elsewhere stay valid.
     */
    public void addSmartDevice(SLSmartDevice smartDevice) {

        String uuid = smartDevice.getUuid();
        final SLSmartDevice slSmartDevice = mSmartDeviceMap.get(uuid);
        if (slSmartDevice == null) {
            smartDevice.setType(0);
            smartDevice.setPartOfZone(false);

            SLLog.e(TAG,
                "addSmartDevice uuid = " + smartDevice.getUuid() + " name = "
                        + smartDevice.getName());
            mSmartDeviceMap.put(uuid, smartDevice);
            // The new device is taken out of any zone right after insertion, matching its
            // part-of-zone flag being cleared above.
            SLZoneController.getInstance().removeSmartDeviceFromZone(
                "SLSmartDeviceController-addSmartDevice", smartDevice);
            sendSmartDeviceAddedBroadCast(smartDevice);
            smartDevice.startTcpTunneling();

            // Query Light status info
            for (int i = 0; i < 2; i++) {
                SLSmartDeviceQueryCommand mQueryCommand = new SLSmartDeviceQueryCommand();
                int prop = 0;
                mQueryCommand.setInfo(smartDevice, prop);
                mQueryCommand.sendCommand();
            }
            // Passing false lets the firmware controller skip the query when complete version info
            // is already cached.
            SLFirmwareVersionController.getInstance().queryFirmwareCurrentVersion(smartDevice, false);
        } else {

            slSmartDevice.setName(smartDevice.getName());

            String newIpAddress = smartDevice.getIpAddress();
            String oldIpAddress = slSmartDevice.getIpAddress();

            SLLog.e(TAG, "SmartDevice Object Existing :" + smartDevice.getName()
                    + " ,SmartDeviceOldIp:" + oldIpAddress + ", NewIp:" + newIpAddress);

            // An empty new IP leaves the old address and tunnel untouched and also skips the zone
            // and type reset.
            if (!TextUtils.isEmpty(newIpAddress)) {
                if (!TextUtils.equals(newIpAddress, oldIpAddress)) {

                    SLLog.d(TAG, "TCP tunnel started");
                    // The tunnel is stopped before the IP changes and restarted afterwards, so it
                    // reconnects to the new address.
                    slSmartDevice.stopTCPTunneling("addSmartDevice");
                    slSmartDevice.setIpAddress(newIpAddress);
                    slSmartDevice.startTcpTunneling();
                }

                slSmartDevice.setPartOfZone(false);
                slSmartDevice.setType(0);
            }

            // Get device status while device already exists in device list
            int prop = 0;
            SLSmartDeviceQueryCommand mQueryCommand = new SLSmartDeviceQueryCommand();
            mQueryCommand.setInfo(slSmartDevice, prop);
            mQueryCommand.sendCommand();
        }
    }

    /**
     * Scans for the first device whose MAC matches and removes it by UUID, returning true. It
     * returns false when no device has that MAC.
     */
    public boolean removeSmartDevice(String macAddress) {

        boolean status = false;

        Iterator<String> keyIterator = mSmartDeviceMap.keySet().iterator();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            SLSmartDevice slSmartDevice = mSmartDeviceMap.get(key);

            if (slSmartDevice != null && TextUtils.equals(macAddress, slSmartDevice.getMacAddress())) {
                removeSmartDevice(slSmartDevice);
                status = true;
                break;
            }
        }

        return status;
    }

    /**
     * A null or empty UUID is ignored. When the UUID is not in the map, only the zone removal runs
     * and no broadcast is sent.
     */
    public void removeSmartDevice(SLSmartDevice smartDevice) {

        SLLog.d(TAG, "removeSmartDevice:" + (smartDevice != null ? smartDevice.getName() : null));
        if (smartDevice != null && !TextUtils.isEmpty(smartDevice.getUuid())) {

            SLSmartDevice removedSmartDevice = mSmartDeviceMap.remove(smartDevice.getUuid());

            if (removedSmartDevice != null) {
                SLLog.e(TAG, "removedSmartDevice :" + removedSmartDevice.getName());

                removedSmartDevice.stopTCPTunneling("removeSmartDevice");
                sendSmartDeviceRemoveBroadCast(removedSmartDevice);
            } else {
                SLZoneController.getInstance().removeSmartDeviceFromZone(
                    "SLSmartDeviceController-removeSmartDevice", smartDevice);
            }
        }
    }

    /**
     * Each entry is removed with its tunnel stopped. Then one ALL_SMARTDEVICE_REMOVED broadcast,
     * without extras, replaces the per-device removal broadcasts.
     */
    public synchronized void clearSmartDeviceList() {

        Iterator<String> keyIterator = mSmartDeviceMap.keySet().iterator();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();

            // ConcurrentHashMap iterators are weakly consistent, so removing while iterating its
            // key set is allowed.
            SLSmartDevice slSmartDevice = mSmartDeviceMap.remove(key);

            if (slSmartDevice != null) {
                slSmartDevice.stopTCPTunneling("clearSmartDeviceList");
            }
        }

        Intent intent = new Intent();
        intent.setAction("com.galnetia.slpulse2.smartdevice.ALL_SMARTDEVICE_REMOVED");
        sendBroadcast(intent);
    }

    public SLSmartDevice getSmartDevice(String key) {

        SLSmartDevice smartDevice = null;

        // The null check matters because ConcurrentHashMap.get throws on a null key; a null key
        // returns null here instead.
        if (null != key && mSmartDeviceMap != null) {
            smartDevice = mSmartDeviceMap.get(key);
        }

        return smartDevice;
    }

    /**
     * Builds a new list, so later map changes do not affect what the caller holds.
     */
    public ArrayList<SLSmartDevice> getSmartDevices() {

        ArrayList<SLSmartDevice> smartDevices = new ArrayList<>();

        Iterator<String> keyIterator = mSmartDeviceMap.keySet().iterator();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();

            SLSmartDevice smartDevice = mSmartDeviceMap.get(key);
            if (smartDevice != null) {
                smartDevices.add(smartDevice);
            }
        }

        return smartDevices;
    }

    private void sendSmartDeviceAddedBroadCast(SLSmartDevice smartDevice) {

        SLLog.d(TAG, "sendSmartDeviceAddedBroadCast:" + smartDevice.getName());
        Intent intent = new Intent();
        intent.setAction("com.galnetia.slpulse2.smartdevice.SMARTDEVICE_ADDED");
        intent.putExtra("mac_address", smartDevice.getMacAddress());
        intent.putExtra("device_uuid", smartDevice.getUuid());
        sendBroadcast(intent);
    }

    private void sendSmartDeviceRemoveBroadCast(SLSmartDevice smartDevice) {

        SLLog.e(TAG, "sendSmartDeviceRemoveBroadCast:" + smartDevice.getName());
        Intent intent = new Intent();
        intent.setAction("com.galnetia.slpulse2.smartdevice.SMARTDEVICE_REMOVED");
        intent.putExtra("device_uuid", smartDevice.getUuid());
        intent.putExtra("mac_address", smartDevice.getMacAddress());
        sendBroadcast(intent);
    }

    private void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(intent);
    }

    /**
     * Needs at least ten response fields. Field 6 is parsed as decimal into on/off and field 7 as
     * hexadecimal into brightness, so "FF" gives 255. The ret flag is not consulted, and a
     * non-numeric field throws NumberFormatException.
     */
    @Override
    public void onGetLightStatus(boolean ret, SLSmartDevice device, List<String> responses) {

        if (null != responses && responses.size() >= 10) {
            device.setOnOff(Integer.parseInt(responses.get(6)));
            device.setBrightness(Integer.parseInt(responses.get(7), 16));
            SLLog.w(TAG, "setBrightness = " + Integer.parseInt(responses.get(7), 16));
        }
    }
}
