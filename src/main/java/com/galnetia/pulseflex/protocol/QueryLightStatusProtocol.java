/*
 * Queries a lamp's light status by MAC with the QUERY_LIGHT_STATUS ids, handling the request and
 * reply the same way the DMR query does. It sends a six-byte body and keeps the reply list for
 * getResponseList. A binary reply is accepted only when its 24-byte MAC matches the one from
 * setInfo and its status byte is 0.
 */
package com.galnetia.pulseflex.protocol;

import com.galnetia.common.utils.ByteUtils;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.utils.SLLog;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 *         设备状态查询协议
 * 
 */
public class QueryLightStatusProtocol extends BaseProtocol {
    private final String TAG = "QueryDeviceStatusProtocol";
    private String mDeviceMAC;
    
    private int mOnOff;
    
    private int mBrightness;
    
    private List<String> responses;
    
	/**
	 * @return 0x00代表关灯，0x01代表开灯
	 */
	public int getmOnOff() {
        return mOnOff;
    }

    /**
     * @return the mBrightness [1-100]
     */
    public int getmBrightness() {
        return mBrightness;
    }



    /**
     * @param brrightness brightness [1-100]
     */
    public void setmBrightness(int brrightness) {
        this.mBrightness = brrightness;
    }

    public void setmOnOff(int mOnOff) {
        this.mOnOff = mOnOff;
    }

	public void setInfo(SLSmartDevice info) {
		this.mDeviceMAC = info.getMacAddress();
	}

    private int mFlag;          //0x00代表查询操作成功，0x01代表查询操作失败

	public String getDeviceMAC() {
		return mDeviceMAC;
	}

	public int getFlag() {
        return mFlag;
    }
    
	public static final int TIME_OUT = 100;

    /**
     * 100 replaces BaseProtocol's default of 6000.
     */
    @Override
    public int getTimeOut() {
        return TIME_OUT;
    }
    

    @Override
    protected ProtocolId getProtocolId() {
        return ProtocolId.QUERY_LIGHT_STATUS;
    }




    @Override
    protected void onCreateRequest(ByteBuffer poolByteBuffer) {
        // Each id is written as one byte after a zero byte, subsystem 1 then command 3 for this
        // query, and two reserved zero bytes follow.
        poolByteBuffer.put((byte) 0);
        poolByteBuffer.put(ByteUtils.int2ByteArray(this.mSubsysId, 1));
        poolByteBuffer.put((byte) 0);
        poolByteBuffer.put(ByteUtils.int2ByteArray(this.mCmdId, 1));
        
        
        byte[] reserved = new byte[2];
        Arrays.fill(reserved,(byte) 0);
        poolByteBuffer.put(reserved);
    }

    @Override
    protected void onParseResponseList(List<String> responseArray) throws Exception {
		super.onParseResponseList(responseArray);
		// The list is stored by reference; SLLedCtrlManager.queryLightStatus reads it only after
		// send returns true.
		responses = responseArray;
		
	}
	
	public List<String> getResponseList(){
		return responses;
	}

    @Override
    protected void onParseResponse(ByteBuffer data) throws Exception {
        // Reads 24 bytes of MAC text and then the status byte, so the reply needs 25 bytes from
        // the current position.
        byte[] byData = new byte[24];
        data.get(byData);
        String receiveMAC = new String(byData).trim();
        mFlag = data.get();
        // The trimmed MAC is compared case-insensitively, so AA:BB matches aa:bb. Any mismatch,
        // including an unset mDeviceMAC, replaces the device's status with -1 so that
        // checkResponse fails.
        if(!receiveMAC.equalsIgnoreCase(this.mDeviceMAC)){
            mFlag = -1;
            SLLog.e(TAG, "QueryDeviceStatus failed, received mac is not match!");        //如果MAC不相等则返回error 
        }
    }
	
	@Override
	public boolean send() {
		return SLLedCtrlSocketManager.getInstance().sendProtocol(this);
	}
	
    public void sendOnly() {
        SLLedCtrlSocketManager.getInstance().sendProtocolOnly(this);
    }

    @Override
    protected boolean checkResponse() {
        return super.checkResponse() && mFlag == 0;
    }

}
