/*
 * Queries a device's DMR status by MAC address. The request is the QUERY_DMR_STATUS ids plus two
 * reserved zero bytes, and the reply list is kept for SLLedCtrlManager to read through
 * getResponseList. When a binary reply is parsed, onParseResponse reads a 24-byte MAC field and a
 * status byte, and checkResponse passes only when the ids match and that status is 0. setInfo has
 * to run before parsing; otherwise the MAC comparison is made against null and always fails.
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
public class QueryDMRStatusProtocol extends BaseProtocol {
	private final String TAG = "QueryDMRStatusProtocol";
    private String mDeviceMAC;
    private int mChannel;
    private int mEQValue;
    private int mMute;
    private int mVolume;
	private List<String> responses;
    
    public void setInfo(SLSmartDevice info) {
        
		this.mDeviceMAC = info.getMacAddress();
	}

    private int mFlag;  	//0x00代表查询操作成功，0x01代表查询操作失败

	public String getDeviceMAC() {
		return mDeviceMAC;
	}




	/**
	 * @return the channel
	 */
	public int getChannel() {
		return mChannel;
	}




	/**
	 * @return the eQValue
	 */
	public int getEQValue() {
		return mEQValue;
	}




	/**
	 * @return the mute
	 */
	public int getMute() {
		return mMute;
	}




	/**
	 * @return the volume
	 */
	public int getVolume() {
		return mVolume;
	}




	public int getFlag() {
        return mFlag;
    }
    
	public static final int TIME_OUT = 100;




    /**
     * Replaces BaseProtocol's 6000 with 100 for this query.
     */
    @Override
    public int getTimeOut() {
        return TIME_OUT;
    }
    

    @Override
    protected ProtocolId getProtocolId() {
        return ProtocolId.QUERY_DMR_STATUS;
    }




    @Override
    protected void onCreateRequest(ByteBuffer poolByteBuffer) {
        // The layout is zero, subsystem id, zero, command id, then two reserved zero bytes; for
        // QUERY_DMR_STATUS the ids are 2 and 4.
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
		// Stores the list reference as given, without copying it; getResponseList returns null
		// until a reply has been parsed.
		responses = responseArray;
		
	}
	
	public List<String> getResponseList(){
		return responses;
	}

	@Override
    protected void onParseResponse(ByteBuffer data) throws Exception {
        // The MAC field is a fixed 24 bytes decoded with the platform default charset. data must
        // have at least 25 bytes remaining, or get throws BufferUnderflowException.
        byte[] byData = new byte[24];
        data.get(byData);
        String receiveMAC = new String(byData).trim();
        mFlag = data.get();          //0x00 0x01
        // Padding around the MAC is trimmed before the match. A mismatch forces the flag to -1,
        // which fails checkResponse even when the device reported 0.
        if(!receiveMAC.equalsIgnoreCase(this.mDeviceMAC)){
            mFlag = -1;
            SLLog.e(TAG, "QueryDMRStatus failed, received mac is not match!");        //如果MAC不相等则返回error 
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
