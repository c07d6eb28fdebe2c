/*
 * Builds the end-configuration command as a six-byte body carrying END_CONFIG's ids. Its reply
 * passes only when the BaseProtocol id check holds and the status byte is 0.
 */
package com.galnetia.pulseflex.protocol;

import com.galnetia.common.utils.ByteUtils;
import com.galnetia.pulseflex.utils.SLLog;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * 
 *         终结配置协议
 * 
 * 
 */

public class EndConfigProtocol extends BaseProtocol {
	private final String TAG = "EndConfigProtocol";
	
	private int mFlag;

	           
	

	public int getFlag() {
		return mFlag;
	}


	@Override
	protected ProtocolId getProtocolId() {
		return ProtocolId.END_CONFIG;
	}


	@Override
	protected void onCreateRequest(ByteBuffer poolByteBuffer) {
		super.onCreateRequest(poolByteBuffer);

		// Each id gets a two-byte slot, a zero byte followed by the one-byte value from
		// int2ByteArray, and two zero bytes close the body; END_CONFIG's ids are 5 and 5.
		poolByteBuffer.put((byte) 0);
		poolByteBuffer.put(ByteUtils.int2ByteArray(mSubsysId, 1));
		poolByteBuffer.put((byte) 0);
		poolByteBuffer.put(ByteUtils.int2ByteArray(mCmdId, 1));
		poolByteBuffer.put((byte) 0);
		poolByteBuffer.put((byte) 0);
	}


	@Override
	protected void onParseResponseList(List<String> responseArray)  throws Exception {
		super.onParseResponseList(responseArray);
		SLLog.e(TAG, "endconfig  responseList结果 = " + responseArray);
	}


	@Override
	protected void onParseResponse(ByteBuffer data) throws Exception {
		mFlag = data.get();
	}


	@Override
	protected boolean checkResponse() {
		// A non-zero status byte read in onParseResponse fails the check even when the ids match.
		return super.checkResponse() && mFlag == 0;
	}

}
