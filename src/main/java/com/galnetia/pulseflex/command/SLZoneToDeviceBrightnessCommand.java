/*
 * Sends a brightness level from a zone to one device by calling SLUpnp.SetWhaProp on a new thread.
 * A setInfo overload stores the property id, the level, the device, the device id to use and an
 * isOver flag, then builds four hex parts in the inherited buffers. sendCommand parses that text
 * as hex, passes its decimal form to SendCommandRun and returns at once. The run sets result and
 * calls the listener only on status 0, with the level that was sent.
 */
package com.galnetia.pulseflex.command;

import com.microchip.ja.android.platinum.SLUpnp;
import com.galnetia.pulseflex.constants.SLConstants;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.utils.SLLog;

public class SLZoneToDeviceBrightnessCommand extends BaseCommand {

    private static final String TAG = SLZoneToDeviceBrightnessCommand.class.getSimpleName();

    public interface OnSetZoneToDeviceBrightnessCommandListener {
        void onSetZoneToDeviceBrightnessFinish(SLSmartDevice device, boolean sucess, int brightness);
    }

    private OnSetZoneToDeviceBrightnessCommandListener mListener;
    private boolean result;
    
    private SendCommandRun mSendCommandRun;
    private Thread mThread;

	private SLSmartDevice mSmartDevice;
    /**
     * Picks the final command part: "03" when true, otherwise the command id's fourth byte.
     */
    private boolean isOver;

    @Override
	protected CommandId getCommandId() {
		return CommandId.ZONE_TO_DEVICE_SET_LAMP_BRIGHTNESS;
	}

    public void setOnListener(OnSetZoneToDeviceBrightnessCommandListener mListener) {
        this.mListener = mListener;
    }
	
	public void setInfo(SLSmartDevice info, int device_id, int byte2,boolean isOver){
		mProp = device_id;
		mByte2 = byte2;
		mSmartDevice = info;
		deviceId = info.getUuid();
        mac_address = info.getMacAddress();
		this.isOver = isOver;
		onCreateData();
	}

    public void setInfo(String deviceId, SLSmartDevice info, int device_id, int byte2,boolean isOver){
        mProp = device_id;
        mByte2 = byte2;
        mSmartDevice = info;
        this.deviceId = deviceId;
        mac_address = info.getMacAddress();
        this.isOver = isOver;
        onCreateData();
    }

    /**
     * Leaves isOver as an earlier call set it, or false on a fresh object.
     */
    public void setInfo(SLSmartDevice info, int device_id, int byte2, String deviceId){
        mProp = device_id;
        mByte2 = byte2;
        mSmartDevice = info;
        this.deviceId = deviceId;
        mac_address = info.getMacAddress();
        onCreateData();
    }

	private void onCreateData(){
		// Text of 8 or more characters left from an earlier build is dropped so the new parts
		// start from an empty buffer; shorter text would be kept.
		if(buffers.length() >= 8 ){
			buffers.setLength(0);
		}
		buffers.append(intToString(getCommandId().getByte0()));
        buffers.append(intToString(getCommandId().getByte1()));
        if(mByte2 < 10){
        	buffers.append(intToString(mByte2));
        }else{
        	// E.g. level 75 gives "4b", and level 15 gives "f", padded to "0f".
        	String convert = Integer.toHexString(mByte2);
        	if(convert.length() == 1) convert = "0" + convert;
        	buffers.append(convert);
        }
        if(!isOver)   buffers.append(intToString(getCommandId().getByte3()));
        else          buffers.append("03");
        SLLog.e(TAG, buffers.toString() + " ==  " + intToString(mByte2));
	} 

	public boolean sendCommand() {
		if(buffers.length() != 0){
			// E.g. hex text "64" is sent as "100"; Integer.parseInt throws NumberFormatException
			// once the text exceeds 7fffffff.
			String value = Integer.toString(Integer.parseInt(buffers.toString(), 16));
			buffers.setLength(0);

            result = false;
            mSendCommandRun = new SendCommandRun(value);
            mThread = new Thread(mSendCommandRun);
            mThread.start();
            // This returns whatever result holds as the thread starts: false unless this run has
            // already finished.
            return mSendCommandRun.response();
		}
		return false;
	}

    class SendCommandRun implements Runnable {

        private String mPos;

        public SendCommandRun(String pos) {
            this.mPos = pos;
        }

        public boolean response(){
            return result;
        }

        @Override
        public void run() {
            SLLog.d(TAG, "SLZoneToDeviceBrightnessCommand before upnp");
            // The target is the MAC joined by "@" to the local IP, the property is mProp as
            // decimal text, and mPos carries the decimal command.
            int status = SLUpnp.SetWhaProp(deviceId, mac_address + "@" + SLConstants.LOCAL_IP, String.valueOf(mProp), mPos);
            SLLog.d(TAG, "SLZoneToDeviceBrightnessCommand status = " + (status==0 ));
            mThread.interrupt();

            if(status == 0){
                // result belongs to the outer command, so response() returns true once this run
                // has set it.
                result = true;
                if(mListener != null){
                    mListener.onSetZoneToDeviceBrightnessFinish(mSmartDevice, result, mByte2);
                }
            }
        }
    }
}
