/*
 * Sends a volume level to one smart device through SLUpnp.SetWhaProp on a new thread. setInfo
 * records the property id, the raw level byte, the device's uuid and MAC, and builds a hex command
 * text. sendCommand converts that text to decimal and starts SendVolumeRunnable, which reports to
 * the listener after success and failure alike. The volume stored on the device and passed back is
 * 100 minus the byte that was sent.
 */
package com.galnetia.pulseflex.command;

import com.microchip.ja.android.platinum.SLUpnp;
import com.galnetia.pulseflex.constants.SLConstants;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.utils.SLLog;

public class SLSmartDeviceVolumeCommand extends BaseCommand {
	
	private static final String TAG = SLSmartDeviceVolumeCommand.class.getSimpleName();

    private SLSmartDevice mSmartDevice;

    public interface OnSetVolumeCommandListener {
        void onSetVolumeFinish(SLSmartDevice device, boolean sucess, int volume);
    }

    private OnSetVolumeCommandListener mListener;
    private SendVolumeRunnable mSendVolumeRun;
    private boolean result ;
    private Thread mThread;

    public void setOnListener(OnSetVolumeCommandListener mListener) {
        this.mListener = mListener;
    }

    @Override
	protected CommandId getCommandId() {
		return CommandId.SET_VOLUME;
	}
	
	public void setInfo(SLSmartDevice info, int device_id, int byte2){
		mProp = device_id;
		mByte2 = byte2;
		mSmartDevice = info;
		deviceId = info.getUuid();
        mac_address = info.getMacAddress();
		onCreateData();
	}

	/**
	 * No reset happens first; buffers is emptied only by sendCommand.
	 */
	private void onCreateData(){
		buffers.append(intToString(getCommandId().getByte0()));
        buffers.append(intToString(getCommandId().getByte1()));
        if(mByte2 < 10){
        	buffers.append(intToString(mByte2));
        }else{
			// Levels of 10 and up are written as hex and padded to two digits, e.g. 12 gives "c"
			// then "0c" and 50 gives "32"; levels above 255 give three or more digits.
			String convert = Integer.toHexString(mByte2);
			if(convert.length() == 1) convert = "0" + convert;
			buffers.append(convert);
        }
        buffers.append(intToString(getCommandId().getByte3()));
        SLLog.e(TAG, buffers.toString() + " ==  " + intToString(mByte2));
	}

	public boolean sendCommand() {
		if(buffers.length() != 0){
			String value = Integer.toString(Integer.parseInt(buffers.toString(), 16));
			buffers.setLength(0);

            mSendVolumeRun = new SendVolumeRunnable(value, mByte2);
            mThread = new Thread(mSendVolumeRun);
            mThread.start();
		}
		// Returns false even when a thread was started; the real outcome reaches the caller only
		// through the listener.
		return false;
	}

    class SendVolumeRunnable implements Runnable{

        private String value;
        /**
         * A copy of the level taken when the runnable is built, so the reported volume matches the
         * byte that was sent even if a later setInfo changes the outer field.
         */
        private int mByte2;

        public SendVolumeRunnable(String pos, int mByte2) {
            this.value = pos;
            this.mByte2 = mByte2;
        }

        public boolean response(){
            return result;
        }

        @Override
        public void run() {
            SLLog.d(TAG, "SLSmartDeviceVolumeCommand sendCommand : " + deviceId + " - " + mac_address + " - " + mProp + " - " + value);
            int status = SLUpnp.SetWhaProp(deviceId, mac_address + "@" + SLConstants.LOCAL_IP, String.valueOf(mProp), value);
            SLLog.d(TAG, "SLSmartDeviceVolumeCommand status = " + (status==0));
            mThread.interrupt();

            // E.g. a sent byte of 30 is stored and reported as volume 70.
            int volume = 100 - mByte2;

            if(status == 0){
                result = true;
                mSmartDevice.setVolume(volume);
            }else{
                result = false;
            }

            // result is set on every send, so each call reports its own outcome.
            if (mListener != null){
                mListener.onSetVolumeFinish(mSmartDevice, result ,volume);
            }

        }
    }
}
