/*
 * Starts a firmware update on a device by sending it the OTA package URL as a length-prefixed
 * string. setInfo must supply the URL before the request is built.
 */
package com.galnetia.pulseflex.protocol;

import java.nio.ByteBuffer;
import java.util.List;

public class SLFirmwareUpdateProtocol extends BaseProtocol {
    public static final int MAX_BUFFER_SIZE = 10240; // 每个升级包的大小为10KB

    public static final int TIME_OUT = 100;

    private String mOTAPacketUrl;

    public SLFirmwareUpdateProtocol() {
       
    }

    public void setInfo(String otaPacketUrl ){
        this.mOTAPacketUrl = otaPacketUrl;   
    }

    @Override
    protected ProtocolId getProtocolId() {
        return ProtocolId.START_FIRMWARE_UPDATE;
    }

    @Override
    protected void onCreateRequest(ByteBuffer poolByteBuffer) {

        // Bytes 1 and 3 hold START_FIRMWARE_UPDATE's subsystem 5 and command 6 as literals. Bytes
        // 0 and 2 stay 0 from array initialisation.
        byte[] proData = new byte[6];

        proData[1] = 5;
        proData[3] = 6;

        proData[4] = 2;          //地址类型  0代表IPv4地址, 1代表IPv6地址, 2代表字符串
        // getBytes uses the platform default charset. A null URL throws NullPointerException here,
        // which createRequest reports as false.
        byte[] urlBytes = mOTAPacketUrl.getBytes();
        if (urlBytes.length > 255) {
            throw new IllegalArgumentException("OTA packet URL exceeds 255 bytes");
        }
        // The length byte covers 0 to 255: a 200-byte URL is stored as (byte) 200, which is -56,
        // and reads back as 200 when treated as unsigned.
        proData[5] = (byte) urlBytes.length;
        poolByteBuffer.put(proData);
        poolByteBuffer.put(urlBytes);
    }

    @Override
    protected void onParseResponseList(List<String> responseArray) throws Exception {
        super.onParseResponseList(responseArray);
    }

    @Override
    public boolean send() {
        
            return SLLedCtrlSocketManager.getInstance().sendProtocol(
                    SLFirmwareUpdateProtocol.this);
    }
    
    public void sendOnly() {
        SLLedCtrlSocketManager.getInstance().sendProtocolOnly(this);
    }

    @Override
    protected void onParseResponse(ByteBuffer data) throws Exception {

    }

}
