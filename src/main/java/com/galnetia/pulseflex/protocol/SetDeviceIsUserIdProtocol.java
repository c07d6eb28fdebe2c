/*
 * Sends a fixed six-byte command under ProtocolId.SET_FREE_AP and keeps the raw hex reply list for
 * getResponseList. The bytes are literal values rather than the inherited subsystem and command
 * ids. The buffer parse step reads nothing and mFlag is never assigned, so it stays 0 and
 * checkResponse reduces to the base check.
 */
package com.galnetia.pulseflex.protocol;

import com.galnetia.common.utils.ByteUtils;
import com.galnetia.pulseflex.models.SLSmartDevice;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class SetDeviceIsUserIdProtocol  extends BaseProtocol{
	private final String TAG = "SetDeviceIsUserIdProtocol";
    private int mFlag;

    private String mDeviceMAC;
    private List<String> responses;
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
    String serverIp = "0005000d0000";
    @Override
    protected void onCreateRequest(ByteBuffer request)
    {
        // Bytes sent: 0, the value 5 through ByteUtils with length 1, 0, 0x0d, then two zero
        // bytes.
        request.put((byte) 0);
        request.put(ByteUtils.int2ByteArray(5, 1));
        request.put((byte) 0);
        request.put((byte) 0x0d);
        byte[] charType = new byte[2];
        Arrays.fill(charType, (byte) 0);
        request.put(charType);
    }

    @Override
    protected void onParseResponseList(List<String> responseList) throws Exception
    {
        super.onParseResponseList(responseList);
        // Keeps the list of two-digit hex strings that the socket manager read. getResponseList
        // returns null until a reply has been parsed.
        this.responses = responseList;
    }
    
    public List<String> getResponseList()
    {
    	return this.responses;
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
        return super.checkResponse() && mFlag == 0;
    }

    @Override
    public int getTimeOut()
    {
        return TIME_OUT;
    }
}
