/*
 * Singleton front end that turns high-level device actions into protocol objects and sends them.
 * Each method builds a fresh protocol, sets its src and send ip from the device through
 * initRequestIp, adds any command values and returns the result of send. The query methods instead
 * return the protocol's reply list, or null when send returns false. Methods that are given only
 * an ip wrap it in a new SLSmartDevice just to carry the address. The MAC-based setLedBrightness
 * uses sendOnly, which returns nothing, and then closes the socket.
 */
package com.galnetia.pulseflex.protocol;

import com.galnetia.pulseflex.controller.SLSmartDeviceController;
import com.galnetia.pulseflex.manager.WifiConfigManager;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *         灯光协议访问接口管理
 * 
 */

public class SLLedCtrlManager {
	/**
	 * 之前保存的设备重新显示的时间
	 */
	public static final long NO_DISPLAY_TIME = 30 * 1000l;
	private WifiConfigManager mWifiConfigManager;
	private static SLLedCtrlManager mInstance;
	private static final String TAG = SLLedCtrlManager.class.getSimpleName();
	public static final String BSSID_GALNETIA_AP_BSSID_HEADER = "b0:ce:18:";

	private SLLedCtrlManager() {
		mWifiConfigManager = WifiConfigManager.getInstance();
	}

	/**
	 * synchronized ensures the lazy creation happens once even if several threads make the first
	 * call together; later calls return the same instance.
	 */
	public static synchronized SLLedCtrlManager getInstance() {
		if (mInstance == null) {
			mInstance = new SLLedCtrlManager();
		}
		return mInstance;
	}

	public boolean startConfig(String sendIp) {
		StartConfigProtocol cell = new StartConfigProtocol();
		// The device object exists only to carry the ip into initRequestIp, which reads nothing
		// else from it.
		SLSmartDevice info = new SLSmartDevice();
		info.setIpAddress(sendIp);
		initRequestIp(cell, info);
		
		return cell.send();
	}
	
	public boolean endConfig(String sendIp) {
		EndConfigProtocol cell = new EndConfigProtocol();
		SLSmartDevice info = new SLSmartDevice();
		info.setIpAddress(sendIp);
		initRequestIp(cell, info);
		return cell.send();
	}

	
	public boolean setKeepLightBrightness(SLSmartDevice info) {
		SetKeepLightBrightnessProtocol cell = new SetKeepLightBrightnessProtocol();
		initRequestIp(cell, info);
		return cell.send();
	}

	public boolean setLedBrightness(SLSmartDevice info, boolean isClose) {
		SetLightBrightnessProtocol cell = new SetLightBrightnessProtocol();
		initRequestIp(cell, info);
		cell.setInfo(info);		
		return cell.send();
	}
	
	public boolean setLampOnOff(SLSmartDevice info, int Onoff) {
		SetLightOnOffProtocol cell = new SetLightOnOffProtocol();
		initRequestIp(cell, info);
		cell.setInfo(info, Onoff);
		return cell.send();
	}
	

    public boolean setEQ(SLSmartDevice info, int mEQValue) {
        SetEQProtocol cell = new SetEQProtocol();
        initRequestIp(cell, info);
        cell.setInfo(info, mEQValue);
        return cell.send();
    }
    
    public boolean setChannel(SLSmartDevice info, int mChannelValue) {
        SetChannelProtocol cell = new SetChannelProtocol();
        initRequestIp(cell, info);
        cell.setInfo(info, mChannelValue);
        return cell.send();
    }
    
    public boolean setMute(SLSmartDevice info, int mMuteValue) {
        SetMuteProtocol cell = new SetMuteProtocol();
        initRequestIp(cell, info);
        cell.setInfo(info, mMuteValue);
        return cell.send();
    }
	
	public List<String> queryLightStatus(SLSmartDevice info) {
        QueryLightStatusProtocol cell = new QueryLightStatusProtocol();
        initRequestIp(cell, info);
        cell.setInfo(info);
        // The reply list is read only after a true send; a false result gives null rather than an
        // empty list.
        boolean status = cell.send();
        List<String> response = null;
        if(status) {
            response = cell.getResponseList();
        }
        
        return response;
    }
    
    public List<String> queryDMRStatus(SLSmartDevice info) {
        QueryDMRStatusProtocol cell = new QueryDMRStatusProtocol();
        initRequestIp(cell, info);
        cell.setInfo(info);
        boolean status = cell.send();
        List<String> response = null;
        if(status) {
            response = cell.getResponseList();
        }
        
        return response;
    }
    
    public boolean freeAP(SLSmartDevice info) {
        SetFreeAPProtocol cell = new SetFreeAPProtocol();
        initRequestIp(cell, info);
        cell.setInfo(info);
        return cell.send();
    }
    
    /**
     * Returns the reply list, or null on failure, like the query methods. sendIp is the device
     * address, while ip is passed to the protocol's setServierIp.
     */
    public List<String> sendServerUserConfig(String sendIp,String userId,String ip) {
        SetServerUserConfigProtocol cell = new SetServerUserConfigProtocol();
        SLSmartDevice info = new SLSmartDevice();
        cell.setUserId(userId);
        cell.setServierIp(ip);
        info.setIpAddress(sendIp);
        initRequestIp(cell, info);
        // Raises the count from the default of 1 to 2 for this message; getSendCount exposes it on
        // the protocol object.
        cell.setSendCount(2);
        boolean isOk = cell.send();
        List<String> response = null;
        if(isOk) {
            response = cell.getResponseList();
        }
        return response;
    }
    
    public List<String> deviceIsUserId(SLSmartDevice info) {
        SetDeviceIsUserIdProtocol cell = new SetDeviceIsUserIdProtocol();
        initRequestIp(cell, info);
        cell.setInfo(info);
        boolean status = cell.send();
        List<String> response = null;
        if(status) {
            response = cell.getResponseList();
        }
        
        return response;
       
    }

    public void setLedBrightness(String mac, int brightness) {
        // Unlike the other setters, this one takes a MAC and fetches the stored device from
        // SLSmartDeviceController. An unknown MAC is logged, and the method returns without
        // sending.
        SLSmartDevice connectInfo = SLSmartDeviceController.getInstance().getSmartDevice(mac);
        if(connectInfo == null) {
        	SLLog.e(TAG, "connectInfo is null ,cant't continue");
        	return;
        }
        SetLightBrightnessProtocol cell = new SetLightBrightnessProtocol();
        initRequestIp(cell, connectInfo);
        cell.setBrightness(brightness);
        SLLog.w(TAG, "setBrightness = " + brightness);
        cell.setInfo(connectInfo);
        // sendOnly returns nothing, so the caller gets no success or failure. closeSocket then
        // runs on the socket manager singleton after every send from this method.
        cell.sendOnly();
        SLLedCtrlSocketManager.getInstance().closeSocket();

    }
	/**
	 * 将设备当前的ip设为发包的src ip和send ip
	 */
	private void initRequestIp(BaseProtocol requet, SLSmartDevice info) {
		// Only the src and send ip are set; the protocol's dest ip and ip list stay unchanged. A
		// null ip from the device is passed through as null.
		List<String> sendIpList = new ArrayList<String>();
		String srcIp = info.getIpAddress();
		sendIpList.add(srcIp);
		requet.setSrcIp(srcIp);
		requet.setSendIp(srcIp);
	}

	
}
