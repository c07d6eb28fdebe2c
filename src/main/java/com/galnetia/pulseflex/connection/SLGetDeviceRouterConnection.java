/*
 * Looks up the router a device is attached to. setDeviceUUID sets the uuid sent in the request,
 * and after a good head the deviceRouter object fills the SSID and MAC that the getters return.
 */
package com.galnetia.pulseflex.connection;

import org.json.JSONException;
import org.json.JSONObject;

public class SLGetDeviceRouterConnection extends SLBaseConnection {
     private String deviceMAC;
     private String deviceUUID;
     private String deviceSSID;

    /**
     * All three fields start as empty text, so the getters never return null, even when the reply
     * has no router.
     */
    public SLGetDeviceRouterConnection() {
        deviceUUID = "";
        deviceSSID = "";
        deviceMAC = "";
    }

    @Override
    protected String subChildJson() {
        try {
            mSubJson.put("uuid", deviceUUID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mSubJson.toString();
    }

    @Override
    public String getURL() {
        return mURL.getDeviceRouter_url;
    }

    @Override
    protected void pareChildJson() throws Exception {
        // Each field is replaced only when it is present and non-null. A deviceRouter value that
        // is not an object throws, and the base class records COMMON_UNKNOWN_ERROR.
        if (!mPareJson.isNull("deviceRouter")) {
            JSONObject jobj = mPareJson.getJSONObject("deviceRouter");

            if (!jobj.isNull("ssid")) {
                deviceSSID = jobj.getString("ssid");
            }
            if (!jobj.isNull("mac")) {
                deviceMAC = jobj.getString("mac");
            }
        }
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public String getDeviceMAC() {
        return deviceMAC;
    }

    public String getDeviceSSID() {
        return deviceSSID;
    }
}
