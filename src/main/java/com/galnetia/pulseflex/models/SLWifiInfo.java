/*
 * Plain holder for one Wi-Fi network in a list: display name, lock type, BSSID and signal level
 * alongside the Android ScanResult it came from, plus a selection flag. No values are derived
 * here; each field stays null or zero until its setter is called, and the selection flag starts
 * false.
 */
package com.galnetia.pulseflex.models;

import android.net.wifi.ScanResult;

public class SLWifiInfo {
    private String wifiLockType;

    private String wifiName;

    private boolean isWifiSelected = false;

    private int wifiSignalLevel;

    private String bssid;
    
    /**
     * Kept as a reference to the platform scan entry, so its other fields remain available beside
     * the copied ones.
     */
    private ScanResult scanResult;

    public String getWifiLockType() {
        return wifiLockType;
    }

    public void setWifiLockType(String wifiLockType) {
        this.wifiLockType = wifiLockType;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public boolean isWifiSelected() {
        return isWifiSelected;
    }

    public void setWifiSelected(boolean isWifiSelected) {
        this.isWifiSelected = isWifiSelected;
    }

    public int getWifiSignalLevel() {
        return wifiSignalLevel;
    }

    public void setWifiSignalLevel(int wifiSignalLevel) {
        this.wifiSignalLevel = wifiSignalLevel;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }
}
