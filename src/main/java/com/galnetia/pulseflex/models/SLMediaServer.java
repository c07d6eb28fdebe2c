/*
 * Rebuilds a MediaDevice as this subclass by copying its uuid, name, IP address, MAC address and
 * device type into the base constructor.
 */
package com.galnetia.pulseflex.models;

import com.microchip.ja.android.platinum.MediaDevice;

public class SLMediaServer extends MediaDevice {

    public static final String TAG = SLMediaServer.class.getSimpleName();

    public SLMediaServer(MediaDevice device) {
        super(device.getUuid(), device.getName(), device.getIpAddress(), device.getMacAddress(),
                device.getDeviceType());
    }

}
