/*
 * Builds a request carrying a user id and server IP to the device, and keeps the textual response
 * list for callers. Both setUserId and setServierIp must be called before the request is built,
 * because onCreateRequest reads their lengths and bytes. The flag byte parsed from the binary
 * response must be 0, along with the base check, for checkResponse to pass.
 */
package com.galnetia.pulseflex.protocol;

import com.galnetia.common.utils.ByteUtils;
import com.galnetia.pulseflex.utils.SLLog;

import java.nio.ByteBuffer;
import java.util.List;

public class SetServerUserConfigProtocol extends BaseProtocol {
    private final String TAG = "SetServerUserConfigProtocol";
    private int mFlag;
    private String userId;
    private String serverIp;
    private List<String> responses;

	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getServerIp() {
		return serverIp;
	}

	public void setServierIp(String serverIp) {
		this.serverIp = serverIp;
	}
    
    public int getFlag() {
        return mFlag;
    }

    @Override
    protected ProtocolId getProtocolId() {
        return ProtocolId.START_CONFIG;
    }

    @Override
    protected void onCreateRequest(ByteBuffer request) {
        // Whatever the base class writes comes before the fields below.
        super.onCreateRequest(request);
        // Each header field is a zero pad byte followed by a one-byte value: head 5, type 8, user
        // id length, password length 0, then server IP length. The user id and IP bytes follow
        // with no separator and no password bytes.
        int head = 5;
        int type = 8;
        int pwdLen = 0;
        request.put((byte) 0);
        request.put(ByteUtils.int2ByteArray(head, 1));
        //pad
        request.put((byte) 0);
        request.put(ByteUtils.int2ByteArray(type, 1));
        //pad
        request.put((byte) 0);
        request.put(ByteUtils.int2ByteArray(userId.length(), 1));
        //pad
        request.put((byte) 0);
        request.put(ByteUtils.int2ByteArray(pwdLen, 1));
        //pad
        request.put((byte) 0);
        request.put(ByteUtils.int2ByteArray(serverIp.length(), 1));
        request.put(userId.getBytes());
        request.put(serverIp.getBytes());
    }

    @Override
    protected void onParseResponseList(List<String> responseList) throws Exception {
        super.onParseResponseList(responseList);
        SLLog.e(TAG, "responseList结果 = " + responseList);
        // Stores a reference to the list passed in; getResponseList returns that same list, or
        // null before any response has been parsed.
        responses = responseList;
    }
    
    public List<String> getResponseList(){
        return responses;
    }

    @Override
    protected void onParseResponse(ByteBuffer response) throws Exception {
        mFlag = response.get();
    }
    
    @Override
    protected boolean checkResponse() {
        return super.checkResponse() && mFlag == 0;
    }

}
