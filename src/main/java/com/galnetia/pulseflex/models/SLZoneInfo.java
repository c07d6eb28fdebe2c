/*
 * Plain holder for a zone's name, a device count and a device list. The count is set separately
 * and is not derived from the list, which stays null until setSmartDeviceList is called.
 */
package com.galnetia.pulseflex.models;

import java.util.ArrayList;

public class SLZoneInfo {
    private String mZoneName;
    private int mSmartDeviceCount;
    private ArrayList<SLSmartDevice> mSmartDeviceList;

    public int getSmartDeviceCount() {
        return mSmartDeviceCount;
    }

    public void setSmartDeviceCount(int smartDeviceCount) {
        mSmartDeviceCount = smartDeviceCount;
    }

    public String getZoneName() {
        return mZoneName;
    }

    public void setZoneName(String zoneName) {
        mZoneName = zoneName;
    }

    public ArrayList<SLSmartDevice> getSmartDeviceList() {
        return mSmartDeviceList;
    }

    public void setSmartDeviceList(ArrayList<SLSmartDevice> smartDeviceList) {
        mSmartDeviceList = smartDeviceList;
    }
}
