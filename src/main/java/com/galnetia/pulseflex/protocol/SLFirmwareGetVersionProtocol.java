/*
 * Asks a device for its firmware version and passes the resulting text, together with the ip the
 * request was sent to, to an optional listener.
 */
package com.galnetia.pulseflex.protocol;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class SLFirmwareGetVersionProtocol extends BaseProtocol {
	
	private static final String TAG = "Firmware";
	
	private StringBuffer sbu = new StringBuffer();
	
	 @Override
	 public void onCreateRequest(ByteBuffer poolByteBuffer) {

	     // GET_FIRMWARE_VERSION has subsystem and command ids of 0, so four zero bytes match the
	     // zero/id/zero/id layout of the other requests, without the two reserved bytes.
	     byte[] proData = new byte[4];
	     Arrays.fill(proData, (byte)0);
	     poolByteBuffer.put(proData);

	 }

	    @Override
	    protected ProtocolId getProtocolId() {
	        return ProtocolId.GET_FIRMWARE_VERSION;
	    }
	    
	    @Override
	    public boolean send(){
	        return SLLedCtrlSocketManager.getInstance().sendProtocol(this);
	    }

	    public interface OnProtocolParseResponseListener {

	        void OnResponse(String ip,String version);
	    }


	    public OnProtocolParseResponseListener mListener = null ;

	    public void setProtocolParseResponseListener(OnProtocolParseResponseListener listener) {
	        mListener = listener;
	    }

	@Override
	protected void onParseResponseList(List<String> responseArray)
			throws Exception {
		super.onParseResponseList(responseArray);
		// 从第 4 个元素开始按十六进制解析版本字符，遇到 "00" 结束
		for (int i = 4; i < responseArray.size(); i++) {
			
			if(responseArray.get(i).equals("00")){
				break;
			}
			// Each element is one hex byte turned into a char: "41", "42", then "00" gives "AB". A
			// non-hex element throws NumberFormatException, which parseResponse turns into false
			// before the listener is reached.
			sbu.append((char)Integer.parseInt(responseArray.get(i), 16));
			
		}
		
		if(mListener!=null) {
		    mListener.OnResponse(mSendIp,sbu.toString());
		}
	}

	@Override
	protected void onParseResponse(ByteBuffer data) throws Exception {
		
	}
}
