/*
 * Builds a channel-change command and checks the reply for one device. setInfo stores the channel
 * and the device MAC, onCreateRequest writes a seven-byte request, and send or sendOnly passes the
 * object to the shared socket manager. checkResponse accepts the reply only when the base check
 * passes and the flag byte is 0; a MAC mismatch forces the flag to -1.
 */
package com.galnetia.pulseflex.protocol;

import com.galnetia.common.utils.ByteUtils;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.utils.SLLog;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class SetChannelProtocol  extends BaseProtocol{
	private final String TAG = "SetChannelProtocol";
    private int mFlag;
    private int mStatus,mChannel;

    private String mDeviceMAC;

    /** 网络超时 */
    public static final int TIME_OUT = 100;

    public int getFlag()
    {
        return this.mFlag;
    }



    /**
     * 设备信息
     * @param deviceInfo Object
     * @param channel int
     */
    public void setInfo(SLSmartDevice deviceInfo,int channel)
    {
    	mChannel = channel;
        mDeviceMAC = deviceInfo.getMacAddress();
    }

    @Override
    protected ProtocolId getProtocolId()
    {
        return ProtocolId.SET_CHANNEL;
    }

    @Override
    protected void onCreateRequest(ByteBuffer request)
    {
        // Layout: 0, the inherited subsystem id, 0, the inherited command id (each written through
        // ByteUtils with length 1), two zero bytes, then the channel.
        request.put((byte) 0);
        request.put(ByteUtils.int2ByteArray(mSubsysId, 1));
        request.put((byte) 0);
        request.put(ByteUtils.int2ByteArray(mCmdId, 1));
        byte[] charType = new byte[2];
        Arrays.fill(charType, (byte) 0);
        request.put(charType);
        // Only the low 8 bits are sent, so channel 300 goes out as 44.
        request.put((byte)mChannel);
        }

    @Override
    protected void onParseResponseList(List<String> responseList) throws Exception
    {
        super.onParseResponseList(responseList);
        SLLog.e(TAG, "responseList结果 = " + responseList);
    }

    @Override
    protected void onParseResponse(ByteBuffer response) throws Exception
    {
        // Expects 24 bytes of MAC text followed by a flag byte and a status byte. A shorter buffer
        // makes get throw BufferUnderflowException. The MAC comparison below ignores case.
        byte[] buffer = new byte[24];
        response.get(buffer);
        String decodeMac = new String(buffer);
        mFlag = response.get();
        mStatus = response.get();

        if (!decodeMac.equalsIgnoreCase(mDeviceMAC))
        {
            mFlag = -1;
            SLLog.e(TAG, "set Lamp onoff failed, received mac is not match!");
        }
    }

    @Override
    public boolean send()
    {
        return SLLedCtrlSocketManager.getInstance().sendProtocol(this);
    }
    
	  public void sendOnly() {
	      SLLedCtrlSocketManager.getInstance().sendProtocolOnly(this);
	  }

    @Override
    protected boolean checkResponse()
    {
        // A reply counts as a success only with flag 0, so a MAC mismatch (flag -1) fails even if
        // the base check passes.
        return super.checkResponse() && mFlag == 0;
    }

    @Override
    public int getTimeOut()
    {
        return TIME_OUT;
    }
}
