/*
 * Models a lamp zone built from one SLCloudDevice whose groupData text lists the zone and its
 * member lamps. The constructor copies the device's fields, keeps that device as the first member
 * and parses groupData into further member objects. Remote calls target either the whole zone
 * (device null) or one member, describe the target in groupData, and record it in mSlaveDevice and
 * isZone. The overriding reply handler reads those fields to update either the zone and all
 * members or just the one member, then notifies the listener.
 */
package com.galnetia.pulseflex.models;

import com.galnetia.pulseflex.global.SLWebUrl;
import com.galnetia.pulseflex.info.BaseCloudResponseInfo;
import com.galnetia.pulseflex.info.SetLedBrightnessRequestInfo;
import com.galnetia.pulseflex.info.SetLedOnoffRequestInfo;
import com.galnetia.pulseflex.task.SLCloudServiceTask;
import com.galnetia.pulseflex.utils.JsonParser;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;

public class SLCloudZone extends SLCloudDevice{
    private static final String TAG = SLCloudZone.class.getSimpleName();
	private static final String STR_ZONE_NAME = "zoneName";
	/**
	 * Same text as STR_BRIGHTNESS, so parseGroupData uses a flag to tell the zone's brightness
	 * from a member's.
	 */
	private static final String STR_ZONE_BRIGHTNESS = "brightness";
	/**
	 * Target of the latest remote call, or null for the whole zone; read when the reply arrives.
	 */
	private SLCloudDevice mSlaveDevice;
	private int zoneBrightness;
	/**
	 * Brightness from the latest call, kept for the reply handler; separate from the private bri
	 * in SLCloudDevice.
	 */
	private int bri;
	
	/**
	 * Members in order: the device passed to the constructor, then one object per non-header
	 * segment of groupData.
	 */
	private ArrayList<SLCloudDevice> mZoneDevices = new ArrayList<SLCloudDevice>();

	private static final String SEPERATOR_DEVICE = "#";
	private static final String SEPERATOR_PROPERTY = ";";
	private static final String SEPERATOR_VALUE = ",";

	/**
	 * Copies every field but the name, which comes from the zoneName entry of groupData instead.
	 * groupData must be non-null, and a non-numeric brightness, lampOnoff or mediaVolume value in
	 * it throws NumberFormatException from here.
	 */
	public SLCloudZone(SLCloudDevice device) {
		setUuid(device.getUuid());
		setDeviceId(device.getDeviceId());
		setIp(device.getIp());
		setVersion(device.getVersion());
		setBrightness(device.getBrightness());
		SLLog.w(TAG, "line 42,setBrightness = " + getBrightness());
		setLampOnoff(device.getLampOnoff());
		setMediaVolume(device.getMediaVolume());
		setProductCode(device.getProductCode());
		setIsKeepAlive(device.getIsKeepAlive());
		setTimezone(device.getTimezone());
		setTimezoneCity(device.getTimezoneCity());
		setIsGroup(device.getIsGroup());
		setGroupData(device.getGroupData());

		// The passed-in object itself is stored, so state changes made through the zone reach it.
		mZoneDevices.add(device);
		SLLog.v("hxx","parseGroupData-----------------------------"+device.getName());
		parseGroupData();
		SLLog.v("hxx","parseGroupData-----------------------------2222222222"+device.getName());
	}
	
	public int getZoneBrightness() {
		return zoneBrightness;
	}

	public void setZoneBrightness(int zoneBrightness) {
		this.zoneBrightness = zoneBrightness;
	}

	public ArrayList<SLCloudDevice> getZoneDevices() {
		return mZoneDevices;
	}

	// Group data: devices separated by '#', properties by ';', key and value by ','.
	private void parseGroupData() {
		String[] devices = getGroupData().split(SEPERATOR_DEVICE);
		
		// Example: 'zoneName,Hall;brightness,40#uuid,a1;name,Lamp;brightness,70' gives zone name
		// Hall and zoneBrightness 40 from the first segment, and one member with uuid a1, name
		// Lamp and brightness 70 from the second.
		for (String dev : devices) {
			SLLog.e(TAG, "dev = " + dev);
			String[] properties = dev.split(SEPERATOR_PROPERTY);
			SLCloudDevice slaveDevice = new SLCloudDevice();
			// Set by zoneName so the next 'brightness' in that segment goes to zoneBrightness; it
			// starts false in each segment, so member brightness reaches slaveDevice.
			boolean flag = false;
			for (String s : properties) {
				String[] keyValues = s.split(SEPERATOR_VALUE);
				SLLog.i("hxx","parsegroupdata:  "+keyValues.length);
				// Entries without a value, like 'name' or 'name,', are skipped because split drops
				// trailing empty strings.
				if(keyValues.length >= 2) {
	                if (STR_ZONE_NAME.equals(keyValues[0])) {
	                    this.setName(keyValues[1]);
	                    flag = true;
	                } else if (STR_ZONE_BRIGHTNESS.equals(keyValues[0]) && flag) {
	                	String brightness = keyValues[1];
	                	SLLog.e(TAG, this.getName()+"  STR_ZONE_BRIGHTNESS = "+brightness);
	                	if(brightness != null && brightness.length()>0){
		                    zoneBrightness = Integer.valueOf(keyValues[1]);
		                    flag = false;
	                	}
	                } else if (STR_UUID.equals(keyValues[0])) {
	                    slaveDevice.setUuid(keyValues[1]);
	                } else if (STR_NAME.equals(keyValues[0])) {
	                    slaveDevice.setName(keyValues[1]);
	                } else if (STR_IP.equals(keyValues[0])) {
	                } else if (STR_BRIGHTNESS.equals(keyValues[0])) {
	                    slaveDevice.setBrightness(Integer.valueOf(keyValues[1]));
	                    SLLog.w(TAG, "line 96,setBrightness="+Integer.valueOf(keyValues[1]));
	                } else if (STR_LAMPONOFF.equals(keyValues[0])) {
	                    slaveDevice.setLampOnoff(Integer.valueOf(keyValues[1]));
	                } else if (STR_MEDIAVOLUME.equals(keyValues[0])) {
	                    slaveDevice.setMediaVolume(Integer.valueOf(keyValues[1]));
	                } else if (STR_PRODUCTCODE.equals(keyValues[0])) {
	                    slaveDevice.setProductCode(keyValues[1]);
	                } else if (STR_TIMEZONE.equals(keyValues[0])) {
	                    slaveDevice.setTimezone(keyValues[1]);
	                } else if (STR_TIMEZONECITY.equals(keyValues[0])) {
	                    slaveDevice.setTimezoneCity(keyValues[1]);
	                } else if (STR_VERSION.equals(keyValues[0])) {
	                    slaveDevice.setVersion(keyValues[1]);
	                }
				}
			}
			// Any segment containing zoneName is the zone header and is not added as a member.
			if(!dev.contains("zoneName"))
				mZoneDevices.add(slaveDevice);
		}
		
	}

	/**
	 * Overload, not an override. A null device toggles the whole zone with groupData 'lampOnoff,0'
	 * when the zone is on, else 'lampOnoff,1'; a member sends e.g. 'uuid,a1;lampOnoff,0' for a lit
	 * lamp. The top-level lampOnoff flips only when the member has the zone's own uuid, otherwise
	 * it repeats the zone's state.
	 */
	public boolean remoteSetOnOff(SLCloudDevice device, OnUpdateDataListener listener) {
		mListener = listener;
		mSlaveDevice = device;
		SetLedOnoffRequestInfo setLedOnoffRequestInfo = new SetLedOnoffRequestInfo();
		setLedOnoffRequestInfo.setDeviceId(getDeviceId());

		if (device == null) {
			setLedOnoffRequestInfo.setGroupData(STR_LAMPONOFF + SEPERATOR_VALUE + (1 == getLampOnoff() ? 0 : 1));
			setLedOnoffRequestInfo.setIsGroup(getIsGroup());
			setLedOnoffRequestInfo.setLampOnoff(1 == getLampOnoff() ? 0 : 1);
		} else {
			setLedOnoffRequestInfo.setGroupData(STR_UUID + SEPERATOR_VALUE + device.getUuid() + SEPERATOR_PROPERTY + STR_LAMPONOFF + SEPERATOR_VALUE + (1 == device.getLampOnoff() ? 0 : 1));
			setLedOnoffRequestInfo.setIsGroup(getIsGroup());

			if (getUuid().equals(device.getUuid())) {
				setLedOnoffRequestInfo.setLampOnoff(1 == getLampOnoff() ? 0 : 1);
			} else {
				setLedOnoffRequestInfo.setLampOnoff(getLampOnoff());
			}
		}

		String setLedOnoffJson = JsonParser.getInstance().objectToJson(setLedOnoffRequestInfo);

		SLLog.d(TAG, "http控灯请求参数：   setLedOnoffJson>>> " + setLedOnoffJson);
		SLCloudServiceTask task = new SLCloudServiceTask();
		task.setRequestListener(SLCloudZone.this);
		task.execute(new String[] { SLWebUrl.getInstance().setLedOnoff_url, setLedOnoffJson });
		return true;
	}

	/**
	 * True when the latest brightness call targeted the whole zone, false for one member;
	 * remoteSetOnOff leaves it unchanged.
	 */
	boolean isZone;
	/**
	 * Zone-wide sends groupData 'brightness,<bri>'; a member sends e.g. 'uuid,a1;brightness,60',
	 * with the new top-level brightness only for the zone's own uuid and the zone's stored
	 * brightness otherwise.
	 */
	public boolean remoteSetBrightness(SLCloudDevice device, int bri, OnUpdateDataListener listener) {
		this.bri = bri;
		mListener = listener;
		mSlaveDevice = device;
		SetLedBrightnessRequestInfo setLedBrightnessRequestInfo = new SetLedBrightnessRequestInfo();
		setLedBrightnessRequestInfo.setDeviceId(getDeviceId());

		if (device == null) {
			isZone = true;
			setLedBrightnessRequestInfo.setBrightness(bri);
			SLLog.w(TAG, "line 171,setBrightness = " + bri);
			setLedBrightnessRequestInfo.setGroupData(STR_BRIGHTNESS + SEPERATOR_VALUE + bri);
			setLedBrightnessRequestInfo.setIsGroup(getIsGroup());
		} else {
			isZone = false;
			setLedBrightnessRequestInfo.setGroupData(STR_UUID + SEPERATOR_VALUE + device.getUuid() + SEPERATOR_PROPERTY + STR_BRIGHTNESS + SEPERATOR_VALUE + bri);
			setLedBrightnessRequestInfo.setIsGroup(getIsGroup());

			if (getUuid().equals(device.getUuid())) {
				setLedBrightnessRequestInfo.setBrightness(bri);
				SLLog.w(TAG, "line 183,setBrightness = " + bri);
			} else {
				setLedBrightnessRequestInfo.setBrightness(getBrightness());
				SLLog.w(TAG, "line 186,setBrightness = " + getBrightness());
			}
		}

		String setLedBrightnessJson = JsonParser.getInstance().objectToJson(setLedBrightnessRequestInfo);
		SLLog.d(TAG, "http控灯请求参数：   setLedBrightnessJson>>> " + setLedBrightnessJson);
		SLCloudServiceTask task = new SLCloudServiceTask();
		task.setRequestListener(SLCloudZone.this);
		task.execute(new String[] { SLWebUrl.getInstance().setLedBrightness_url, setLedBrightnessJson });

		return true;
	}

	@Override
	public void requestSuccessfully(String result, String url) {
		if (url.equals(SLWebUrl.getInstance().setLedOnoff_url)) {
			if (mSlaveDevice == null) {
				SLLog.i(TAG, "远程开关灯返回Json:   " + result + ",   device name:  " + getName());
			} else {
				SLLog.i(TAG, "远程开关灯返回Json:   " + result + ",   device name:  " + mSlaveDevice.getName());
			}
			BaseCloudResponseInfo baseCloudResponseInfo = (BaseCloudResponseInfo) JsonParser.getInstance().jsonToObject(result, BaseCloudResponseInfo.class);
			String messageCode = baseCloudResponseInfo.getMessageCode();

			// A zone-wide toggle flips the zone once and copies that value to every member, so
			// members end up matching the zone even if they differed; a member toggle flips only
			// that member.
			if (SET_LED_OK.equals(messageCode)) {
				if (mSlaveDevice == null) {
					int newLampOnoff = 1 == getLampOnoff() ? 0 : 1;
					setLampOnoff(newLampOnoff);
					for (SLCloudDevice d : getZoneDevices()) {
						d.setLampOnoff(newLampOnoff);
					}
				} else {
					mSlaveDevice.setLampOnoff(1 == mSlaveDevice.getLampOnoff() ? 0 : 1);

				}
			} else if (SET_LED_LAMP_OFFLINE.equals(messageCode)) {
				SLLog.d(TAG, "setLedOnoff():   SET_LED_LAMP_OFFLINE");
			} else if (SET_LED_NOTLOGIN.equals(messageCode)) {
				SLLog.d(TAG, "setLedOnoff():   SET_LED_NOTLOGIN");
			} else {
				SLLog.d(TAG, "setLedOnoff():   SET_LED_ERROR");
			}
		} else if (url.equals(SLWebUrl.getInstance().setLedBrightness_url)) {
			if (mSlaveDevice == null) {
				SLLog.e(TAG, "null远程调亮度返回Json:   " + result + ",   device name:  " + getName());
			} else {
				SLLog.e(TAG, "远程调亮度返回Json:   " + result + ",   device name:  " + mSlaveDevice.getName());
			}
			BaseCloudResponseInfo baseCloudResponseInfo = (BaseCloudResponseInfo) JsonParser.getInstance().jsonToObject(result, BaseCloudResponseInfo.class);
			String messageCode = baseCloudResponseInfo.getMessageCode();
			if (SET_LED_OK.equals(messageCode)) {
				// A zone-wide change sets zoneBrightness and switches the zone and every member
				// on; with isZone true for that call, members keep their own brightness values.
				if (mSlaveDevice == null) {
					if (getLampOnoff() == 0) {
						setLampOnoff(1);
					}
					zoneBrightness = bri;
					for (SLCloudDevice d : getZoneDevices()) {
						if(!isZone){
							d.setBrightness(bri);
							SLLog.w(TAG, "line 245,setBrightness = " + bri);
						}
						if (d.getLampOnoff() == 0) {
							d.setLampOnoff(1);
						}
					}
				} else {
					// A member change switches only that member on and stores bri on it when
					// isZone is false; the zone's own fields stay as they were.
					if (mSlaveDevice.getLampOnoff() == 0) {
						mSlaveDevice.setLampOnoff(1);
					}
					if(!isZone){
						mSlaveDevice.setBrightness(bri);
						SLLog.w(TAG, "line 258,setBrightness = " + bri);
					}
				}
			} else if (SET_LED_LAMP_OFFLINE.equals(messageCode)) {
				SLLog.d(TAG, "setLedOnoff():   SET_LED_LAMP_OFFLINE");
			} else if (SET_LED_NOTLOGIN.equals(messageCode)) {
				SLLog.d(TAG, "setLedOnoff():   SET_LED_NOTLOGIN");
			} else {
				SLLog.d(TAG, "setLedOnoff():   SET_LED_ERROR");
			}
		}

		if (mListener != null) {
			mListener.onUpdateData();
		}
	}

	@Override
	public void requestFailed(String url, boolean isNetworkAvailable) {
		// No state changes on failure; the log names the member when one was targeted.
		if (mSlaveDevice == null) {
			SLLog.e(TAG, "set led onoff or set led brightness failed!!!   device name: " + getName());
		} else {
			SLLog.e(TAG, "set led onoff or set led brightness failed!!!   device name: " + mSlaveDevice.getName());
		}
		if (mListener != null) {
			mListener.onUpdateData();
		}
	}

}
