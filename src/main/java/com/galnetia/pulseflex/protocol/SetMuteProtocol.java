/*
 * Sends a mute setting to a device over the LED control socket and checks the reply against that
 * device. setInfo stores the mute value and the device MAC, and onCreateRequest writes the mute
 * value. onParseResponse reads the reply's MAC, flag and status, and forces the flag to -1 when
 * the MAC differs. checkResponse accepts a reply only if the base check passes and the flag is 0,
 * so a mismatched MAC fails.
 */
package com.galnetia.pulseflex.protocol;

import com.galnetia.common.utils.ByteUtils;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.utils.SLLog;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class SetMuteProtocol extends BaseProtocol {
    
    private final String TAG = "SetMuteProtocol";
    private  String mDeviceMAC;
    private  int mMute;
    private  int mFlag;
    private  int mStatus;
    public static final int TIME_OUT = 100;
    
    public int getFlag(){
        return mFlag;
    }
    
    public void setInfo(SLSmartDevice info, int mute) {
        mMute = mute;
        mDeviceMAC = info.getMacAddress();
    }

    @Override
    protected ProtocolId getProtocolId() {
        return ProtocolId.SET_MUTE;
    }

    
    @Override
    protected void onCreateRequest(ByteBuffer request) {
    	// A zero byte precedes each id, giving two-byte fields for the subsystem and command ids,
    	// followed by two zero bytes and the mute byte.
    	request.put((byte) 0);
        request.put(ByteUtils.int2ByteArray(mSubsysId, 1));
        
        request.put((byte) 0);
        request.put(ByteUtils.int2ByteArray(mCmdId, 1));
        
        // two zero bytes
        byte[] macBuffer = new byte[2];
        Arrays.fill(macBuffer, (byte) 0);
        request.put(macBuffer);
        // put mute state
        request.put((byte) mMute);
    }

    @Override
    protected void onParseResponseList(List<String> responseList) throws Exception{
        super.onParseResponseList(responseList);
        SLLog.e(TAG, "responseList结果 = " + responseList);
    }
    
    @Override
    protected void onParseResponse(ByteBuffer response) throws Exception{
        // Reply layout read here is 24 bytes of MAC text, one flag byte and one status byte. With
        // fewer than 26 bytes remaining, get throws BufferUnderflowException, which leaves this
        // method.
        byte[] bta = new byte[24];
        response.get(bta);
        // Padding around the MAC inside the 24 bytes is trimmed before the comparison below.
        String receiveMAC = new String(bta).trim();
        
        mFlag = response.get();
        mStatus = response.get();

        // The comparison ignores case, so "aa:bb" matches "AA:BB". If mDeviceMAC is null (setInfo
        // never called), equalsIgnoreCase returns false and the flag becomes -1.
        if (!receiveMAC.equalsIgnoreCase(mDeviceMAC)) {
            mFlag = -1;
            SLLog.e(TAG, "set Lamp onoff failed, received mac is not match!");
        }
    }

    public boolean send() {
        return SLLedCtrlSocketManager.getInstance().sendProtocol(this);
    }
    
    public void sendOnly() {
        SLLedCtrlSocketManager.getInstance().sendProtocolOnly(this);
    }

    @Override
    public int getTimeOut() {
        return TIME_OUT;
    }
    
    protected boolean checkResponse(){
        return super.checkResponse() && mFlag == 0;
    }
}
