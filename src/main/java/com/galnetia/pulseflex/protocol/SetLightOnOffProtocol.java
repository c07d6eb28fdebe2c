/*
 * Builds a lamp on/off request for a device and sends it through the LED control socket manager,
 * either waiting on the outcome with send or firing it with sendOnly. setInfo must run before the
 * request is built, because onCreateRequest writes the stored on/off value. The device MAC is kept
 * but not written into the frame. Responses are only logged, and success is the base check
 * combined with mFlag being 0.
 */
package com.galnetia.pulseflex.protocol;

import com.galnetia.common.utils.ByteUtils;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.utils.SLLog;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class SetLightOnOffProtocol extends BaseProtocol {
    
    private final String TAG = "SetLightOnOffProtocol";
    private  String mDeviceMAC;
    private  int mOnOff;
    private  int mFlag;
    public static final int MAX_BUFFER_SIZE = 1024 * 10;
    public static final int TIME_OUT = 100;
	private int result;
    
    public int getFlag(){
        return mFlag;
    }
    
    /**
     * info must be non-null. onoff is later cast to a single byte, so values outside 0–255 wrap;
     * for example, 256 becomes 0.
     */
    public void setInfo(SLSmartDevice info, int onoff) {
        mOnOff = onoff;
        mDeviceMAC = info.getMacAddress();
    }

    @Override
    protected ProtocolId getProtocolId() {
        return ProtocolId.SET_LAMP_ONOFF;
    }

    
    @Override
    protected void onCreateRequest(ByteBuffer request) {
        // Body layout: subsystem id, command id (each passed to int2ByteArray with a width of 1),
        // four zero bytes, the on/off byte, then one closing zero byte.
        request.put(ByteUtils.int2ByteArray(mSubsysId, 1));
        request.put(ByteUtils.int2ByteArray(mCmdId, 1));
        
        // four zero bytes
        byte[] macBuffer = new byte[4];
        Arrays.fill(macBuffer, (byte) 0);
        request.put(macBuffer);
        // put lamp on/off state
        request.put((byte) mOnOff);
        // trailing zero byte
        request.put((byte) 0);
    }

    @Override
    protected void onParseResponseList(List<String> responseList) throws Exception{
        super.onParseResponseList(responseList);
        SLLog.d(TAG, "开关灯responseList结果 = " + responseList);
    }
    
    @Override
    protected void onParseResponse(ByteBuffer response) throws Exception{
    	
    }

    /**
     * Returns whatever the socket manager's sendProtocol reports for this request; sendOnly below
     * hands it off and returns nothing.
     */
    public boolean send() {
        return SLLedCtrlSocketManager.getInstance().sendProtocol(this);
    }
    
    public void sendOnly() {
        SLLedCtrlSocketManager.getInstance().sendProtocolOnly(this);
    }

    @Override
    public int getTimeOut() {
        // Overrides the base timeout with TIME_OUT for this protocol; the unit is whatever the
        // reader of getTimeOut applies.
        return TIME_OUT;
    }
    
    protected boolean checkResponse(){
        return super.checkResponse() && mFlag == 0;
    }
}
