/*
 * Sends a wake-up setting. Eleven caller-set values are posted to mURL.setWakeUp_url, and the id
 * in the reply is stored for getSubId. Numeric fields left unset go out as 0, and string fields
 * left null are dropped from the body. getSubCustomerMusicId lets callers read back the music id
 * they set before sending.
 */
package com.galnetia.pulseflex.connection;

import org.json.JSONException;

public class ConnectionSetWakeUp extends SLBaseConnection {
    private long deviceId;
    private long wakeUpId;
    private long startTimestamp;
    private String startTime;
    private String repeat;
    private long customerMusicId;
    private int brightnessType;
    private boolean onOff;
    private int volumeType;
    /**
     * The id taken from the reply, separate from the wakeUpId the caller sends.
     */
    private long id;
    private String timezoneCity;
    /**
     * Sent under the key customerSceneId and set through setCustomerSceneId, which lacks the Sub
     * prefix of the other setters.
     */
    private long mSceneId;

    @Override
    protected String subChildJson() {
        try {
            mSubJson.put("deviceId", deviceId);
            mSubJson.put("wakeUpId", wakeUpId);
            mSubJson.put("startTimestamp", startTimestamp);
            mSubJson.put("startTime", startTime);
            mSubJson.put("repeat", repeat);
            mSubJson.put("customerMusicId", customerMusicId);
            // The boolean is sent as a number, e.g. true becomes "onoff":1 and false becomes 0.
            mSubJson.put("onoff", onOff ? 1 : 0);
            mSubJson.put("brightnessType", brightnessType);
            mSubJson.put("volumeType", volumeType);
            mSubJson.put("timezoneCity", timezoneCity);
            mSubJson.put("customerSceneId", mSceneId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mSubJson.toString();
    }

    @Override
    public String getURL() {
        return mURL.setWakeUp_url;
    }

    @Override
    protected void pareChildJson() throws Exception {
        // A missing or non-numeric id gives 0 instead of an exception.
        id = mPareJson.optLong("id");
    }

    public void setSubDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setSubWakeUpId(long wakeUpId) {
        this.wakeUpId = wakeUpId;
    }

    public void setSubStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setSubStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setSubRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setSubCustomerMusicId(long customerMusicId) {
        this.customerMusicId = customerMusicId;
    }

    public long getSubCustomerMusicId() {
        return this.customerMusicId;
    }

    public void setSubBrightnessType(int brightnessType) {
        this.brightnessType = brightnessType;
    }

    public void setSubVolumeType(int volumeType) {
        this.volumeType = volumeType;
    }

    public void setSubOnOff(boolean onOff) {
        this.onOff = onOff;
    }

    public long getSubId() {
        return id;
    }

    public void setSubTimezoneCity(String timezoneCity) {
        this.timezoneCity = timezoneCity;
    }

    public void setCustomerSceneId(long mSceneId) {
        this.mSceneId = mSceneId;
    }
}
