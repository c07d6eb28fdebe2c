/*
 * Queries a zone device's state with a fixed command sent through SLUpnp.SetWhaProp on the
 * caller's thread, so sendCommand blocks until the call returns. All four command bytes come from
 * the command id. The device's on/off known at setInfo time is written back on success, and the
 * listener hears every outcome.
 */
package com.galnetia.pulseflex.command;

import com.microchip.ja.android.platinum.SLUpnp;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.utils.SLLog;

public class SLZoneQueryCommand extends BaseCommand {
	
	private static final String TAG = SLZoneQueryCommand.class.getSimpleName();

    private SLSmartDevice mSmartDevice;

    public interface OnSetZoneQueryCommandListener {
        void onSetZoneQueryFinish(SLSmartDevice device, boolean sucess);
    }

    private OnSetZoneQueryCommandListener mListener;
    private boolean result ;

    public void setOnListener(OnSetZoneQueryCommandListener mListener) {
        this.mListener = mListener;
    }

    @Override
	protected CommandId getCommandId() {
		return CommandId.QUERY_STATU;
	}
	
	public void setInfo(SLSmartDevice info, int device_id){
		mProp = device_id;
		mSmartDevice = info;
		// as in SLSmartDeviceQueryCommand, success keeps the on/off known now
		mByte2 = info.getOnOff();
		deviceId = info.getUuid();
        mac_address = info.getMacAddress();
		onCreateData();
	}

	private void onCreateData(){
		buffers.append(intToString(getCommandId().getByte0()));
        buffers.append(intToString(getCommandId().getByte1()));
        // Unlike the set commands, the third byte comes from the command id rather than from
        // mByte2.
        buffers.append(intToString(getCommandId().getByte2()));
        buffers.append(intToString(getCommandId().getByte3()));
	} 

	public boolean sendCommand() {
		if(buffers.length() != 0){
			String value = Integer.toString(Integer.parseInt(buffers.toString(), 16));

            SLLog.d(TAG, "SLZoneQueryCommand sendCommand : " + buffers. toString());

            int status = SLUpnp.SetWhaProp(deviceId, mac_address + "@0.0.0.0", String.valueOf(mProp), value);
            SLLog.d(TAG, "SLZoneQueryCommand status = " + status);
            result = false;
            if(status == 0){
                result = true;
                mSmartDevice.setOnOff(mByte2);
            }

            if(mListener != null){
                mListener.onSetZoneQueryFinish(mSmartDevice, result);
            }
			// Cleared only after the call; the method returns false in every case, so callers
			// learn the result through the listener.
			buffers.setLength(0);
		}
		return false;
	}
}
