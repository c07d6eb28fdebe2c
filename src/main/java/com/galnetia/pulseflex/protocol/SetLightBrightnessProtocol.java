/*
 * Builds a brightness-setting command for one device and checks the reply. setInfo takes the
 * brightness and MAC from the device model, and setBrightness can replace the brightness
 * afterwards. onCreateRequest clamps the value to 0–100 and writes an eight-byte request, and send
 * or sendOnly passes the object to the shared socket manager. The reply must start with an 8-byte
 * MAC that matches, and its flag byte must be 0 for checkResponse to succeed.
 */
package com.galnetia.pulseflex.protocol;

import com.galnetia.common.utils.ByteUtils;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.utils.SLLog;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * 设置智能灯亮度的协议
 */
public class SetLightBrightnessProtocol extends BaseProtocol
{
    private final String TAG = "SetLampBrightnessProtocol";

    private int mFlag;

    private int mStatus;

    private int mBrightness = 0;

    private String mDeviceMAC;
    
    /** Mac地址的长度 */
    public static final int LAMPMACLENGTH = 8;

    /** 网络超时 */
    public static final int TIME_OUT = 100;
    
    private int mBrightnessTime = 1;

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
        this.mBrightness = deviceInfo.getBrightness();
        SLLog.v(TAG,"setInfo "+ mBrightness);

        mDeviceMAC = deviceInfo.getMacAddress();
    }

    @Override
    protected ProtocolId getProtocolId()
    {
        return ProtocolId.SET_LAMP_BRIGHTNESS;
    }

    @Override
    protected void onCreateRequest(ByteBuffer request)
    {
        // Layout: 0, the inherited subsystem id, 0, the inherited command id (each written through
        // ByteUtils with length 1), two zero bytes, the brightness, then a trailing 0.
        request.put((byte) 0x00);

        request.put(ByteUtils.int2ByteArray(mSubsysId, 1));

        request.put((byte) 0x00);

        request.put(ByteUtils.int2ByteArray(mCmdId, 1));

        byte[] charType = new byte[2];
        Arrays.fill(charType, (byte) 0);
        request.put(charType);
        
        // 亮度限制在0到100之间
        checkBrightness();

        // checkBrightness overwrites mBrightness in place, so the clamped value stays in the field
        // after the request is built. 0–100 always fits in a signed byte; for example, 100 is sent
        // as 0x64.
        request.put((byte) mBrightness);
        
        request.put((byte) 0);
    }

    @Override
    protected void onParseResponseList(List<String> responseList) throws Exception
    {
        super.onParseResponseList(responseList);
        SLLog.d(TAG, "responseList结果 = " + responseList);
    }

    /**
     * Clamps the value to the range 0–100, so 150 becomes 100 and -5 becomes 0.
     */
    private void checkBrightness()
    {
        if (mBrightness < 0)
        {
            mBrightness = 0;
        }
        if (mBrightness > 100)
        {
            mBrightness = 100;
        }
    }

    @Override
    protected void onParseResponse(ByteBuffer response) throws Exception
    {
        // Reads LAMPMACLENGTH (8) bytes of MAC text, then a flag byte and a status byte. A
        // mismatched MAC sets the flag to -1, so checkResponse fails.
        byte[] buffer = new byte[LAMPMACLENGTH];
        response.get(buffer);
        String decodeMac = new String(buffer);
        mFlag = response.get();
        mStatus = response.get();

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

    /**
     * Replaces the brightness taken from setInfo, so whichever call comes last before sending
     * wins. The value is clamped only when the request is built.
     */
    public void setBrightness(int brightness)
    {
    	SLLog.d(TAG, "setBrightness " + mBrightness);
    	this.mBrightness = brightness;
    }

    @Override
    public int getTimeOut()
    {
        return TIME_OUT;
    }
}
