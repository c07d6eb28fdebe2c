/*
 * Saves a sleep setting for a device. Seven caller-set values are posted to mURL.setSleep_url, and
 * the id in the reply is kept for getSubId. All setters must run before subChildJson, since unset
 * numbers simply go out as 0, and getSubId is meaningful only after pareChildJson.
 */
package com.galnetia.pulseflex.connection;

import org.json.JSONException;

public class ConnectionSetSleep extends SLBaseConnection {
    private long deviceId;
    private int sleepTimeDuration;
    private int brightnessType;
    private int volumeType;
    private long sleepTimestamp;
    private long customerMusicId;
    private long sleepId;
    /**
     * Holds the id from the reply, not the sleepId sent in the request.
     */
    private long id;


    @Override
    protected String subChildJson() {
        try {
            mSubJson.put("deviceId", deviceId);
            mSubJson.put("sleepTimestamp", sleepTimestamp);
            mSubJson.put("customerMusicId", customerMusicId);
            mSubJson.put("sleepId", sleepId);
            mSubJson.put("sleepTimeDuration", sleepTimeDuration);
            mSubJson.put("brightnessType", brightnessType);
            mSubJson.put("volumeType", volumeType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mSubJson.toString();
    }

    @Override
    public String getURL() {
        return mURL.setSleep_url;
    }

    @Override
    protected void pareChildJson() throws Exception {
        // optLong yields 0 when id is missing or not numeric, rather than throwing, so a 0 here
        // can mean no id came back.
        id = mPareJson.optLong("id");
    }

    public void setSubDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setSubSleepTimeDuration(int sleepTimeDuration) {
        this.sleepTimeDuration = sleepTimeDuration;
    }

    public void setSubBrightnessType(int brightnessType) {
        this.brightnessType = brightnessType;
    }

    public void setSubVolumeType(int volumeType) {
        this.volumeType = volumeType;
    }

    public void setSubSleepTimestampId(long sleepTimestamp) {
        this.sleepTimestamp = sleepTimestamp;
    }

    public void setSubCustomerMusicId(long customerMusicId) {
        this.customerMusicId = customerMusicId;
    }

    public void setSubSleepId(long sleepId) {
        this.sleepId = sleepId;
    }

    public long getSubId() {
        return id;
    }
}
