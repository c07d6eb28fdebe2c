/*
 * Asks a device for its status with one SLUpnp.SetWhaProp call made on the caller's thread. The
 * payload is fixed by CommandId. On success the on/off value read in setInfo is stored back on the
 * device and the listener is told.
 */
package com.galnetia.pulseflex.command;

import com.microchip.ja.android.platinum.SLUpnp;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.utils.SLLog;

public class SLSmartDeviceQueryCommand extends BaseCommand
{
    private static final String TAG = SLSmartDeviceQueryCommand.class.getSimpleName();

    private SLSmartDevice mSmartDevice;

    public interface OnSetQueryCommandListener
    {
        void onSetQueryFinish(SLSmartDevice smartDevice, boolean isResult);
    }

    private OnSetQueryCommandListener mListener;
    private boolean result;

    public void setOnListener(OnSetQueryCommandListener listener)
    {
        mListener = listener;
    }

    public void setInfo(SLSmartDevice info, int prop)
    {
        mProp = prop;
        mSmartDevice = info;
        // a query changes nothing: its success keeps the on/off known now, and the bulb's report
        // brings the state
        mByte2 = info.getOnOff();
        deviceId = info.getUuid();
        this.mac_address = info.getMacAddress();
        onCreateData();
    }

    private void onCreateData()
    {
        // Uses all four QUERY_STATU bytes, so the payload is always "01020002", sent as
        // "16908290".
        buffers.append(intToString(getCommandId().getByte0()));
        buffers.append(intToString(getCommandId().getByte1()));
        buffers.append(intToString(getCommandId().getByte2()));
        buffers.append(intToString(getCommandId().getByte3()));
    }

    @Override
    protected CommandId getCommandId()
    {
        return CommandId.QUERY_STATU;
    }

    public boolean sendCommand()
    {
        if (buffers.length() != 0)
        {
            String value = Integer.toString(Integer.parseInt(buffers.toString(), 16));
            SLLog.i(TAG, "SLSmartDeviceQueryCommand sendCommand : " + buffers.toString());
            int status = SLUpnp.SetWhaProp(deviceId, mac_address + "@0.0.0.0", String.valueOf(mProp), value);
            SLLog.i(TAG, "SLSmartDeviceQueryCommand status = " + status);
            result = false;
            if (status == 0)
            {
                result = true;
                // Writes back the on/off value captured in setInfo.
                mSmartDevice.setOnOff(mByte2);
            }
            // Called on both outcomes, on the calling thread.
            if (mListener != null)
            {
                mListener.onSetQueryFinish(mSmartDevice, result);
            }
            // Cleared only after the call, so the log above still shows the hex that was sent.
            buffers.setLength(0);
        }
        // Always returns false; the result reaches callers only through the listener.
        return false;

    }

}
