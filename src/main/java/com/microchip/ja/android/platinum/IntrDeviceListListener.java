/*
 * Contract for device-list events: media servers and speakers appearing or leaving, renderer
 * volume, zone updates and refresh requests. It also inherits the browse-error callback.
 */
package com.microchip.ja.android.platinum;

public interface IntrDeviceListListener extends IntrDeviceListener{
	void onDeviceAdded(MediaDevice device);
	void onDeviceRemoved(MediaDevice device);
	void onRendererVolume(String deviceId,int vol);
	void onZoneAdded(String deviceName, String deviceId,String ipAddress, String zoneState);
	void onRendererZoneStatus(String zoneName, String deviceId, int status);
    void refreshIsRequired(int bDeviceAdd);
}
