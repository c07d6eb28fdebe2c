/*
 * Sends a brightness level for a zone lamp through SLUpnp.SetWhaProp on a background thread. One
 * of three setInfo overloads records the property id, the level, the device, a device id and an
 * isOver flag, then builds a hex command text in the inherited buffers. sendCommand converts that
 * text to decimal, clears the buffer and starts SendCommandRun. On status 0 the run sets result
 * and calls the listener with the level; a failed call gives no callback.
 */
package com.galnetia.pulseflex.command;

import com.microchip.ja.android.platinum.SLUpnp;
import com.galnetia.pulseflex.constants.SLConstants;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.utils.SLLog;

public class SLZoneBrightnessCommand extends BaseCommand {

    private static final String TAG = SLZoneBrightnessCommand.class.getSimpleName();

    private SLSmartDevice mSmartDevice;

    public interface OnSetZoneBrightnessCommandListener {
        void onSetZoneBrightnessFinish(SLSmartDevice device, boolean sucess, int brightness);
    }

    private OnSetZoneBrightnessCommandListener mListener;

    /**
     * When true, the last command part is "03" instead of the command id's own fourth byte.
     */
    private boolean isOver;

    private SendCommandRun mSendCommandRun;
    private boolean result;
    private Thread mThread;
	
	@Override
	protected CommandId getCommandId() {
		return CommandId.ZONE_SET_LAMP_BRIGHTNESS;
	}

    public void setOnListener(OnSetZoneBrightnessCommandListener mListener) {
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
     * This overload does not set isOver, so it keeps the value from any earlier setInfo on the
     * same object, or false on a new one.
     */
    public void setInfo(SLSmartDevice info, int device_id, int byte2,String deviceId){
        mProp = device_id;
        mByte2 = byte2;
        mSmartDevice = info;
        this.deviceId = deviceId;
        mac_address = info.getMacAddress();
        onCreateData();
    }

	private void onCreateData(){
		// Text of 8 or more characters left from an earlier build is cleared so the new command
		// starts empty; shorter leftover text is kept.
		if(buffers.length() >= 8 ){
			buffers.setLength(0);
		}
		buffers.append(intToString(getCommandId().getByte0()));
        buffers.append(intToString(getCommandId().getByte1()));
        // Levels below 10 go through intToString; from 10 up they are hex padded to two digits,
        // e.g. 10 gives "0a" and 100 gives "64".
        if(mByte2 < 10){
        	buffers.append(intToString(mByte2));
        }else{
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
			// The hex text is reread as a number and sent in decimal, e.g. "ff" becomes "255";
			// text above 7fffffff makes Integer.parseInt throw NumberFormatException.
			String value = Integer.toString(Integer.parseInt(buffers.toString(), 16));
			buffers.setLength(0);

            result = false;
            mSendCommandRun = new SendCommandRun(value);
            mThread = new Thread(mSendCommandRun);
            mThread.start();
            // The thread has only just started, so result is false unless this run has already
            // finished.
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
            SLLog.d(TAG, "before==   SetWhaProp>>   " + deviceId + ", " + mac_address + ",  " + SLConstants.LOCAL_IP + "  ,," + mProp + ",, " + mPos);
            // The address is the MAC joined by "@" to the local IP, and the property is mProp as
            // decimal text.
            int status = SLUpnp.SetWhaProp(deviceId, mac_address + "@" + SLConstants.LOCAL_IP, String.valueOf(mProp), mPos);
            SLLog.d(TAG, "SLZoneBrightnessCommand status = " + (status==0 ));
            mThread.interrupt();
            if(status == 0){
                result = true;
                if(mListener != null){
                    // The reported brightness is mByte2 as it stands when the run reaches this
                    // line, not a copy taken at send time.
                    mListener.onSetZoneBrightnessFinish(mSmartDevice, result, mByte2);
                }
            }
        }
    }
}
