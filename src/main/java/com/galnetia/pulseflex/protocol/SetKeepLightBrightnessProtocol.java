/*
 * Builds the keep-brightness command for one device and checks the reply. setInfo stores only the
 * device MAC, onCreateRequest writes a fixed six-byte request with no brightness value, and send
 * or sendOnly passes the object to the shared socket manager. The reply must start with an 8-byte
 * MAC that matches, and its flag byte must be 0 for checkResponse to succeed.
 */
package com.galnetia.pulseflex.protocol;

import com.galnetia.common.utils.ByteUtils;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.utils.SLLog;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * 设置智能灯保持亮度的协议
 */
public class SetKeepLightBrightnessProtocol extends BaseProtocol
{
    private final String TAG = "SetKeepLampBrightnessProtocol";

    private int mFlag;

    private int mStatus;

    private String mDeviceMAC;
    
    /** Mac地址的长度 */
    public static final int LAMPMACLENGTH = 8;

    /** 网络超时 */
    public static final int TIME_OUT = 100;


    public int getFlag()
    {
        return this.mFlag;
    }

    /**
     * 设备信息
     * @param deviceInfo Object
     */
    public void setInfo(SLSmartDevice deviceInfo)
    {
        mDeviceMAC = deviceInfo.getMacAddress();
    }

    @Override
    protected ProtocolId getProtocolId()
    {
        return ProtocolId.SET_KEEP_LAMP_BRIGHTNESS;
    }

    @Override
    protected void onCreateRequest(ByteBuffer request)
    {
        // Layout: 0, the inherited subsystem id, 0, the inherited command id (each written through
        // ByteUtils with length 1), then the fixed bytes 2 and 0.
        request.put((byte) 0x00);

        request.put(ByteUtils.int2ByteArray(mSubsysId, 1));

        request.put((byte) 0x00);

        request.put(ByteUtils.int2ByteArray(mCmdId, 1));

        request.put((byte) 2);
        
        request.put((byte) 0);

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
        // Reads LAMPMACLENGTH (8) bytes of MAC text, then a flag byte and a status byte. A shorter
        // buffer makes get throw BufferUnderflowException.
        byte[] buffer = new byte[LAMPMACLENGTH];
        response.get(buffer);
        String decodeMac = new String(buffer);
        mFlag = response.get();
        mStatus = response.get();

        // The comparison ignores case, so "ab12cd34" matches "AB12CD34". Any other text sets the
        // flag to -1, which makes checkResponse fail.
        if (!decodeMac.equalsIgnoreCase(mDeviceMAC))
        {
            mFlag = -1;
            SLLog.e(TAG, "Set Lamp brightness failed, received mac is not match!");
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
        return super.checkResponse() && mFlag == 0;
    }

    @Override
    public int getTimeOut()
    {
        return TIME_OUT;
    }
}
