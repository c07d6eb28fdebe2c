/*
 * Sends a header-only command under SET_FREE_AP with no payload. The reply list is only logged and
 * the buffer parse reads nothing. mFlag is never assigned, so it stays 0 and checkResponse depends
 * only on the base check. The MAC from setInfo is stored but never compared.
 */
package com.galnetia.pulseflex.protocol;

import com.galnetia.common.utils.ByteUtils;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.utils.SLLog;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class SetFreeAPProtocol  extends BaseProtocol{
	private final String TAG = "SetFreeAPProtocol";
    private int mFlag;

    private String mDeviceMAC;
    private int result;

    /** 网络超时 */
    public static final int TIME_OUT = 100;
    
    /** 最大缓冲区大小 */
    public static final int MAX_BUFFER_SIZE = 10 * 1024;
    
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
        return ProtocolId.SET_FREE_AP;
    }

    @Override
    protected void onCreateRequest(ByteBuffer request)
    {
        // Six bytes: 0, the inherited subsystem id, 0, the inherited command id (each written
        // through ByteUtils with length 1), then two zero bytes.
        request.put((byte) 0);
        request.put(ByteUtils.int2ByteArray(mSubsysId, 1));
        request.put((byte) 0);
        request.put(ByteUtils.int2ByteArray(mCmdId, 1));
        byte[] charType = new byte[2];
        Arrays.fill(charType, (byte) 0);
        request.put(charType);
    }

    @Override
    protected void onParseResponseList(List<String> responseList) throws Exception
    {
        super.onParseResponseList(responseList);
        SLLog.e(TAG, "释放AP responseList结果 = " + responseList);
    }

    @Override
    protected void onParseResponse(ByteBuffer response) throws Exception
    {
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
        // mFlag is always 0 here, so this returns whatever the base check returns.
        return super.checkResponse() && mFlag == 0;
    }

    @Override
    public int getTimeOut()
    {
        return TIME_OUT;
    }
}
