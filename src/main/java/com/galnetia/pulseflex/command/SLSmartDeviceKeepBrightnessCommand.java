/*
 * Turns a lamp's keep-brightness setting on or off through SLUpnp.SetWhaProp on a new thread.
 * setInfo builds the payload and sendCommand sends it and clears it. On success the device's
 * save-brightness flag is updated, and the brightness command reads that flag when its isOver is
 * set.
 */
package com.galnetia.pulseflex.command;

import com.microchip.ja.android.platinum.SLUpnp;
import com.galnetia.pulseflex.constants.SLConstants;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.utils.SLLog;

public class SLSmartDeviceKeepBrightnessCommand extends BaseCommand
{

    private static final String TAG = SLSmartDeviceKeepBrightnessCommand.class.getSimpleName();

    private SLSmartDevice mSmartDevice;

    public interface OnSetKeepBrightnessCommandListener
    {
        void onSetKeepBrightnessFinish(SLSmartDevice smartDevice, boolean isResult);
    }

    private OnSetKeepBrightnessCommandListener mListener;
    private Thread mThread;
    private SendCommandRun mSendCommandRun;
    private boolean result;

    public void setOnListener(OnSetKeepBrightnessCommandListener listener)
    {
        mListener = listener;
    }

    public void setInfo(SLSmartDevice info, int prop, int keepbrightness)
    {
        mProp = prop;
        mByte2 = keepbrightness;
        mSmartDevice = info;
        deviceId = info.getUuid();
        this.mac_address = info.getMacAddress();
        onCreateData();
    }

    public void setInfo(String coordinatorId, SLSmartDevice info, int prop, int keepbrightness)
    {
        mProp = prop;
        mByte2 = keepbrightness;
        mSmartDevice = info;
        // Sends to the coordinator uuid while still naming the lamp by its MAC.
        deviceId = coordinatorId;
        this.mac_address = info.getMacAddress();
        onCreateData();
    }

    private void onCreateData()
    {
        // Appends without clearing, so setInfo and sendCommand must alternate. With
        // KEEP_LAMP_BRIGHTNESS, a keep value of 1 gives "01060103".
        buffers.append(intToString(getCommandId().getByte0()));
        buffers.append(intToString(getCommandId().getByte1()));
        buffers.append(intToString(mByte2));
        buffers.append(intToString(getCommandId().getByte3()));
        SLLog.e(TAG, "buffers " + buffers.toString());

    }

    @Override
    protected CommandId getCommandId()
    {
        return CommandId.KEEP_LAMP_BRIGHTNESS;
    }

    public boolean sendCommand()
    {
        if (buffers.length() != 0)
        {
            SLLog.e(TAG, "SLSmartDeviceKeepBrightnessCommand sendCommand : " + mSmartDevice.getName() + " - " + mac_address + " keepbrightness - " + mByte2);
            String value = Integer.toString(Integer.parseInt(buffers.toString(), 16));
            buffers.setLength(0);
            result = false;
            mSendCommandRun = new SendCommandRun(value);
            mThread = new Thread(mSendCommandRun);
            mThread.start();
            // Returns result just after the thread starts. The real outcome comes through the
            // listener.
            return mSendCommandRun.response();
        }
        return false;

    }

    class SendCommandRun implements Runnable
    {
        private String mPos;

        public SendCommandRun(String pos)
        {
            mPos = pos;
        }

        public boolean response()
        {
            return result;
        }

        @Override
        public void run()
        {
            SLLog.w(TAG, "before keepBrightness setWhaProp :  " + "[MAC] " + mac_address + ", [ip] " + SLConstants.LOCAL_IP + ", [deviceName] " + mSmartDevice.getName()
                    + ", [prop] " + mProp + ", [mByte2] " + mByte2);
            int status = SLUpnp.SetWhaProp(deviceId, mac_address + "@" + SLConstants.LOCAL_IP, String.valueOf(mProp), mPos);
            // Logs only whether status was 0, not the status code.
            SLLog.e(TAG, "SLSmartDeviceKeepBrightnessCommand status = " + (status == 0));

            mThread.interrupt();
            if (status == 0)
            {
                result = true;
                // Only a value of exactly 1 marks the lamp as saving brightness. Any other value
                // clears the flag, which makes the brightness command append "02".
                mSmartDevice.setSaveBrightness(mByte2 == 1 ? true : false);
                // Called only on success and on the worker thread.
                if (mListener != null)
                    mListener.onSetKeepBrightnessFinish(mSmartDevice, result);
            }

        }
    }

}
