/*
 * Sends an on/off value to one smart device through the SLUpnp.SetWhaProp call on a background
 * thread. setInfo stores the property id, the on/off byte, the device, its id and MAC, then builds
 * a hex command text in the inherited buffers. sendCommand turns that text into a decimal string
 * and hands it to a new SendCommandRun thread. Only when the call returns status 0 does the run
 * store the on/off value on the device and notify the listener, so a failed send gives no callback
 * and leaves the device unchanged.
 */
package com.galnetia.pulseflex.command;

import com.microchip.ja.android.platinum.SLUpnp;
import com.galnetia.pulseflex.constants.SLConstants;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.utils.SLLog;

public class SLSmartDeviceSwitchCommand extends BaseCommand {
	
	private static final String TAG = SLSmartDeviceSwitchCommand.class.getSimpleName();

    public interface OnSetSwitchCommandListener {
        void onSetSwitchFinish(SLSmartDevice device,boolean sucess);
    }

    private OnSetSwitchCommandListener mListener;
    
    /**
     * Written by the worker thread and read by response(); sendCommand sets it back to false
     * before each thread starts.
     */
    private boolean result ;
    
    private SendCommandRun mSendCommandRun;
    private Thread mThread;
    
    private SLSmartDevice mSmartDevice;

    public void setOnListener(OnSetSwitchCommandListener mListener) {
        this.mListener = mListener;
    }

	@Override
	protected CommandId getCommandId() {
		return CommandId.SET_LIGHT_ONOFF;
	}
	
	public void setInfo(SLSmartDevice info, int prop, int byte2){
		mProp = prop;
		mByte2 = byte2;
		mSmartDevice = info;
		deviceId = info.getUuid();
        mac_address = info.getMacAddress();
        onCreateData();
	}

    /**
     * Like the other setInfo, but the device id comes from the caller instead of the device's
     * uuid; the MAC still comes from the device.
     */
    public void setInfo(String deviceId, SLSmartDevice info, int prop, int byte2){
        mProp = prop;
        mByte2 = byte2;
        mSmartDevice = info;
        this.deviceId = deviceId;
        mac_address = info.getMacAddress();
        onCreateData();
    }

	private void onCreateData(){
		// Text of 8 or more characters left from an earlier build is dropped so the four new parts
		// start from an empty buffer; shorter leftover text would be kept.
		if(buffers.length() >= 8 ){
			buffers.setLength(0);
		}
		buffers.append(intToString(getCommandId().getByte0()));
        buffers.append(intToString(getCommandId().getByte1()));
        buffers.append(intToString(mByte2));
        buffers.append(intToString(getCommandId().getByte3()));
	} 

	public boolean sendCommand() {
		if(buffers.length() != 0){

            SLLog.e(TAG, "SLSmartDeviceBrightnessCommand sendCommand : " + mSmartDevice.getName() + " - " + mac_address + " brightness - " + mByte2);
			// Reads the whole buffer as one hex number and resends it in decimal, e.g. hex text
			// "1a" becomes "26"; Integer.parseInt throws NumberFormatException once the text
			// exceeds 7fffffff.
			String value = Integer.toString(Integer.parseInt(buffers.toString(), 16));
			// Because the buffer is emptied here, a second sendCommand without a new setInfo finds
			// it empty and returns false.
			buffers.setLength(0);

            result = false;
            mSendCommandRun = new SendCommandRun(value);
            mThread = new Thread(mSendCommandRun);
            mThread.start();
            // result is read right after start without waiting for run, so it is false unless this
            // run has already finished.
            return mSendCommandRun.response();
		}
		return false;
	}

    class SendCommandRun implements Runnable{

        private String mPos;

        public SendCommandRun(String pos) {
            this.mPos = pos;
        }

        public boolean response(){
            return result;
        }

        @Override
        public void run() {
            // The target is the device's MAC joined by "@" to the local IP, the property is mProp
            // as decimal text, and mPos is the decimal command.
            int status = SLUpnp.SetWhaProp(deviceId, mac_address + "@" + SLConstants.LOCAL_IP, String.valueOf(mProp), mPos);
            SLLog.i(TAG, "LightSwitchCommand status = " + (status==0 ));
            mThread.interrupt();
            if(status == 0){
                result = true;
                mSmartDevice.setOnOff(mByte2);
                if(mListener != null){
                    mListener.onSetSwitchFinish(mSmartDevice, result);
                }
            }
        }

    }
}
