/*
 * Fetches the cloud device list with an empty request body. After a good head, the whole reply is
 * mapped to SLGetCloudDeviceResponseInfo, and each device is either kept as is or wrapped as a
 * zone. getCloudDevices returns the resulting list.
 */
package com.galnetia.pulseflex.connection;

import com.galnetia.pulseflex.info.SLGetCloudDeviceResponseInfo;
import com.galnetia.pulseflex.models.SLCloudDevice;
import com.galnetia.pulseflex.models.SLCloudZone;
import com.galnetia.pulseflex.utils.JsonParser;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;

public class SLGetCloudDevicesConnection extends SLBaseConnection {
    private ArrayList<SLCloudDevice> mCloudDevices;

    @Override
    protected String subChildJson() {
        // An empty body makes getRequestJson return empty text.
        return "";
    }

    @Override
    public String getURL() {
        return mURL.getDevicesList_url;
    }

    @Override
    protected void pareChildJson() throws Exception {
        SLGetCloudDeviceResponseInfo responseInfo = (SLGetCloudDeviceResponseInfo) JsonParser.getInstance()
            .jsonToObject(mPareJson.toString(), SLGetCloudDeviceResponseInfo.class);

        // If the mapper yields null, the call on it throws, and the base class records
        // COMMON_UNKNOWN_ERROR.
        mCloudDevices = parseCloudDevice(responseInfo.getDeviceList());
    }

    /**
     * Builds a new list in which isGroup 0 keeps the device as is and any other value, for example
     * 1, wraps it in SLCloudZone. A null input gives an empty list.
     */
    private ArrayList<SLCloudDevice> parseCloudDevice(ArrayList<SLCloudDevice> deviceList) {
        ArrayList<SLCloudDevice> newDeviceList = new ArrayList<>();
        if (deviceList != null) {
            for (SLCloudDevice device: deviceList) {
                if (device.getIsGroup() == 0) { // It is a light.
                    newDeviceList.add(device);
                } else {
                    newDeviceList.add(new SLCloudZone(device));
                }
            }
        }
        return newDeviceList;
    }

    public ArrayList<SLCloudDevice> getCloudDevices() {
        // Before a successful parse it returns a new empty list rather than null, so callers can
        // iterate without a check.
        if (mCloudDevices == null){
            SLLog.i("hxxhttp", "SLGetCloudDevicesConnection getCloudDevices= null.");
            return new ArrayList<>();
        }
        return mCloudDevices;
    }
}
