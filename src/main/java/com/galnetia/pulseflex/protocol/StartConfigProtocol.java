/*
 * Sends a start-configuration command and reads a single status byte back. The request is the base
 * content, then zero-padded subsystem and command ids, then the fixed bytes 2 and 0. checkResponse
 * passes only when the base check passes and the byte read by onParseResponse is 0.
 */
package com.galnetia.pulseflex.protocol;

import com.galnetia.common.utils.ByteUtils;
import com.galnetia.pulseflex.utils.SLLog;

import java.nio.ByteBuffer;
import java.util.List;

public class StartConfigProtocol extends BaseProtocol {
    private final String TAG = "StartConfigProtocol";
    private int mFlag;

    public int getFlag() {
        return mFlag;
    }

    @Override
    protected ProtocolId getProtocolId() {
        return ProtocolId.START_CONFIG;
    }

    @Override
    protected void onCreateRequest(ByteBuffer request) {
        super.onCreateRequest(request);
        request.put((byte) 0);
        request.put(ByteUtils.int2ByteArray(mSubsysId, 1));
        request.put((byte) 0);
        request.put(ByteUtils.int2ByteArray(mCmdId, 1));
        request.put((byte) 2);
        request.put((byte) 0);
    }

    @Override
    protected void onParseResponseList(List<String> responseList) throws Exception {
        super.onParseResponseList(responseList);
        SLLog.e(TAG, "responseList结果 = " + responseList);
    }

    @Override
    protected void onParseResponse(ByteBuffer response) throws Exception {
        // Only the first response byte is consumed. Any nonzero value fails checkResponse,
        // including negative values from bytes above 127.
        mFlag = response.get();
    }
    
    @Override
    protected boolean checkResponse() {
        return super.checkResponse() && mFlag == 0;
    }

}
