/*
 * Holds the state of one cloud-controlled lamp and sends on/off and brightness changes to the
 * cloud service as JSON. A remote call builds a request object from the stored fields, serializes
 * it with JsonParser and starts an SLCloudServiceTask with this object as its listener. The reply
 * comes back through requestSuccessfully or requestFailed, which picks the request by URL, changes
 * local fields only on the success code, and then calls the listener saved by the last remote
 * call. Local state therefore changes when the server confirms, not when the request is sent.
 */
package com.galnetia.pulseflex.models;

import com.galnetia.pulseflex.global.SLWebUrl;
import com.galnetia.pulseflex.info.BaseCloudResponseInfo;
import com.galnetia.pulseflex.info.SetLedBrightnessRequestInfo;
import com.galnetia.pulseflex.info.SetLedOnoffRequestInfo;
import com.galnetia.pulseflex.task.SLCloudServiceTask;
import com.galnetia.pulseflex.utils.JsonParser;
import com.galnetia.pulseflex.utils.SLLog;

public class SLCloudDevice implements SLCloudServiceTask.RequestListener{
	private static final String TAG = SLCloudDevice.class.getSimpleName();
	
	private long deviceId;
	private String uuid;
	private String name = "";
	private String ip;
	private String version;
	private int brightness;
	/**
	 * Lamp state: 1 means on, and any other value is treated as off, so a toggle from it sends 1.
	 */
	private int lampOnoff;
	private int mediaVolume;
	private String productCode;
	private int isKeepAlive;
	private String timezone;
	private String timezoneCity;
	private int isGroup;
	private String groupData;

	/**
	 * Brightness asked for by the latest remoteSetBrightness, kept until the reply arrives so
	 * requestSuccessfully can store it; a second call before the first reply replaces it.
	 */
	private int bri;
	
	/**
	 * Keys used in the group-data text, where devices are split by '#', properties by ';' and key
	 * from value by ','.
	 */
	public static final String STR_UUID = "uuid";
	public static final String STR_NAME = "name";
	public static final String STR_IP = "ip";
	public static final String STR_VERSION = "version";
	public static final String STR_BRIGHTNESS = "brightness";
	public static final String STR_LAMPONOFF = "lampOnoff";
	public static final String STR_MEDIAVOLUME = "mediaVolume";
	public static final String STR_PRODUCTCODE = "productCode";
	public static final String STR_TIMEZONE = "timezone";
	public static final String STR_TIMEZONECITY = "timezoneCity";
	
	/**
	 * Message codes in the cloud reply; only SET_LED_OK changes local state, and the others are
	 * only logged.
	 */
	public static final String SET_LED_OK = "200";
	public static final String SET_LED_PARMETERERROR = "20002";
	public static final String SET_LED_UNKNOWNERROR = "20004";
	public static final String SET_LED_NOTLOGIN = "20005";
	public static final String SET_LED_SYSTEMERROR = "10001";
	public static final String SET_LED_LAMP_OFFLINE = "20007";
	
	/**
	 * Listener from the most recent remote call; each reply callback calls it once, whether the
	 * request succeeded, was refused or failed.
	 */
	public OnUpdateDataListener mListener; 
	
	public interface OnUpdateDataListener {
		void onUpdateData();
	}
	
	public void setDeviceId(long tmpDeivceId) {
		this.deviceId = tmpDeivceId;
	}
	
	public long getDeviceId() {
		return this.deviceId;
	}
	
	public void setUuid(String tmpUuid) {
		this.uuid = tmpUuid;
	}
	
	public String getUuid() {
		return this.uuid;
	}
	
	public void setName(String tmpName) {
		this.name = tmpName;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setIp(String tmpIp) {
		this.ip = tmpIp;
	}
	
	public String getIp() {
		return this.ip;
	}
	
	public void setVersion(String tmpVersion) {
		this.version = tmpVersion;
	}
	
	public String getVersion() {
		return this.version;
	}
	
	public void setBrightness(int tmpBrightness) {
		this.brightness = tmpBrightness;
	}
	
	public int getBrightness() {
		return this.brightness;
	}
	
	public void setLampOnoff(int tmpLampOnoff) {
		this.lampOnoff = tmpLampOnoff;
	}
	
	public int getLampOnoff() {
		return this.lampOnoff;
	}
	
	public void setMediaVolume(int tmpMediaVolume) {
		this.mediaVolume = tmpMediaVolume;
	}
	
	public int getMediaVolume() {
		return this.mediaVolume;
	}
	
	public void setProductCode(String tmpProductCode) {
		this.productCode = tmpProductCode;
	}
	
	public String getProductCode() {
		return this.productCode;
	}
	
	public void setIsKeepAlive(int tmpIsKeepAlive) {
        isKeepAlive = tmpIsKeepAlive;
    }
	
	public int getIsKeepAlive() {
		return this.isKeepAlive;
	}
	
	public void setTimezone(String tmpTimezone) {
        timezone = tmpTimezone;
    }
	
	public String getTimezone() {
		return this.timezone;
	}
	
	public void setTimezoneCity(String tmpTimezoneCity) {
		this.timezoneCity = tmpTimezoneCity;
	}
	
	public String getTimezoneCity() {
		return this.timezoneCity;
	}
	
	public void setIsGroup(int tmpIsGroup) {
	    this.isGroup = tmpIsGroup;
	}
	
	public int getIsGroup() {
	    return this.isGroup;
	}
	
	public void setGroupData(String tmpGroupData) {
	    this.groupData = tmpGroupData;
	}
	
	public String getGroupData() {
	    return this.groupData;
	}

	/**
	 * Asks the server to flip the lamp: the request carries the opposite of the stored state, e.g.
	 * lampOnoff 1 sends 0 and 0 sends 1, while lampOnoff itself stays unchanged until
	 * requestSuccessfully sees code 200. Always returns true, since the outcome is only known
	 * later through the listener.
	 */
	public boolean remoteSetOnOff(OnUpdateDataListener listener) {
		mListener = listener;
		SetLedOnoffRequestInfo setLedOnoffRequestInfo = new SetLedOnoffRequestInfo();
		setLedOnoffRequestInfo.setDeviceId(getDeviceId());
		setLedOnoffRequestInfo.setGroupData(getGroupData());
		setLedOnoffRequestInfo.setIsGroup(getIsGroup());
		setLedOnoffRequestInfo.setLampOnoff(1 == getLampOnoff() ? 0 : 1);
		String setLedOnoffJson = JsonParser.getInstance().objectToJson(setLedOnoffRequestInfo);
		
		SLLog.d(TAG, "http控灯请求参数：   setLedOnoffJson>>> " + setLedOnoffJson);
		SLCloudServiceTask task = new SLCloudServiceTask();
		task.setRequestListener(SLCloudDevice.this);
		// The task gets the URL first and the JSON body second; the URL handed back to the
		// callback is how the reply is matched to this request.
		task.execute(new String[]{SLWebUrl.getInstance().setLedOnoff_url, setLedOnoffJson});
		return true;
	}
	
	/**
	 * Sends the new brightness with the device id and group fields; bri is saved so the success
	 * handler can apply it, and neither brightness nor lamp state is changed here.
	 */
	public boolean remoteSetBrightness(int bri, OnUpdateDataListener listener) {
		mListener = listener;
	    this.bri = bri;
	    
	    SetLedBrightnessRequestInfo setLedBrightnessRequestInfo = new SetLedBrightnessRequestInfo();
		setLedBrightnessRequestInfo.setBrightness(bri);
		setLedBrightnessRequestInfo.setDeviceId(getDeviceId());
		setLedBrightnessRequestInfo.setGroupData(getGroupData());
		setLedBrightnessRequestInfo.setIsGroup(getIsGroup());
		String setLedBrightnessJson = JsonParser.getInstance().objectToJson(setLedBrightnessRequestInfo);
		SLLog.d(TAG, "http控灯请求参数：   setLedBrightnessJson>>> " + setLedBrightnessJson);
		SLCloudServiceTask task = new SLCloudServiceTask();
		task.setRequestListener(SLCloudDevice.this);
		task.execute(new String[]{SLWebUrl.getInstance().setLedBrightness_url, setLedBrightnessJson});
		
	    return true;
	}

    @Override
    public void requestSuccessfully(String result, String url) {
        // Replies are told apart only by URL, so a reply for any other URL skips both branches and
        // just notifies the listener.
        if (url.equals(SLWebUrl.getInstance().setLedOnoff_url)) {
            SLLog.i(TAG, "远程开关灯返回Json:   " + result + ",   device name:  " + getName());
            BaseCloudResponseInfo baseCloudResponseInfo = (BaseCloudResponseInfo) JsonParser.getInstance().jsonToObject(result, BaseCloudResponseInfo.class);
            String messageCode = baseCloudResponseInfo.getMessageCode();
            if (SET_LED_OK.equals(messageCode)) {
                setLampOnoff(1 == getLampOnoff() ? 0 : 1);
            } else if (SET_LED_LAMP_OFFLINE.equals(messageCode)) {
                SLLog.d(TAG, "setLedOnoff():   SET_LED_LAMP_OFFLINE");
            } else if (SET_LED_NOTLOGIN.equals(messageCode)) {
                SLLog.d(TAG, "setLedOnoff():   SET_LED_NOTLOGIN");
            } else {
                SLLog.d(TAG, "setLedOnoff():   SET_LED_ERROR");
            }
        } else if (url.equals(SLWebUrl.getInstance().setLedBrightness_url)) {
            SLLog.i(TAG, "远程调亮度返回Json:   " + result + ",   device name:  " + getName());
            BaseCloudResponseInfo baseCloudResponseInfo = (BaseCloudResponseInfo) JsonParser.getInstance().jsonToObject(result, BaseCloudResponseInfo.class);
            String messageCode = baseCloudResponseInfo.getMessageCode();
            if (SET_LED_OK.equals(messageCode)) {
                // A confirmed brightness change also counts as switching the lamp on, so an off
                // lamp is marked on before the new brightness is stored.
                if (getLampOnoff() == 0) {
                    setLampOnoff(1);
                }
                setBrightness(bri);
            } else if (SET_LED_LAMP_OFFLINE.equals(messageCode)) {
                SLLog.d(TAG, "setLedOnoff():   SET_LED_LAMP_OFFLINE");
            } else if (SET_LED_NOTLOGIN.equals(messageCode)) {
                SLLog.d(TAG, "setLedOnoff():   SET_LED_NOTLOGIN");
            } else {
                SLLog.d(TAG, "setLedOnoff():   SET_LED_ERROR");
            }
        }
        
        // Reached for every reply, including error codes, so the listener has to re-read the
        // fields rather than assume the change took effect.
        if (mListener != null) {
        	mListener.onUpdateData();
        }
    }

    @Override
    public void requestFailed(String url, boolean isNetworkAvailable) {
        // A failed request changes no fields; the listener is still called so it can refresh its
        // view.
        SLLog.e(TAG, "set led onoff or set led brightness failed!!!   device name: " + getName());
        if (mListener != null) {
        	mListener.onUpdateData();
        }
    }
    
    @Override
    public String toString() {
        // Lists every field, including the pending bri, for logging.
        StringBuilder builder = new StringBuilder();
        builder.append("SLCloudDevice{");
        builder.append("deviceId=").append(deviceId);
        builder.append(", uuid='").append(uuid).append('\'');
        builder.append(", name='").append(name).append('\'');
        builder.append(", ip='").append(ip).append('\'');
        builder.append(", version='").append(version).append('\'');
        builder.append(", brightness=").append(brightness);
        builder.append(", lampOnoff=").append(lampOnoff);
        builder.append(", mediaVolume=").append(mediaVolume);
        builder.append(", productCode='").append(productCode).append('\'');
        builder.append(", isKeepAlive=").append(isKeepAlive);
        builder.append(", timezone='").append(timezone).append('\'');
        builder.append(", timezoneCity='").append(timezoneCity).append('\'');
        builder.append(", isGroup=").append(isGroup);
        builder.append(", groupData='").append(groupData).append('\'');
        builder.append(", bri=").append(bri);
        builder.append('}');
        return builder.toString();
    }
}
