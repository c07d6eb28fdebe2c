/*
 * Sends an EQ setting to a device through SLUpnp.SetWhaProp on a new thread. The flow matches the
 * channel command: setInfo appends the payload and sendCommand consumes and clears it, so the
 * calls must alternate. The outcome reaches the listener through UIUtils.post.
 */
package com.galnetia.pulseflex.command;

import com.microchip.ja.android.platinum.SLUpnp;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.pulseflex.constants.SLConstants;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.utils.SLLog;

public class SLSmartDeviceEQCommand extends BaseCommand
{
    private static final String TAG = SLSmartDeviceEQCommand.class.getSimpleName();

    private SLSmartDevice mSmartDevice;

    public interface OnSetEQCommandListener
    {
        void onSetEQFinish(SLSmartDevice smartDevice, boolean isResult, int eq);
    }

    private OnSetEQCommandListener mListener;
    private Thread mThread;
    private SendEqRunnable mSendEqRun;
    private boolean result;

    public void setOnListener(OnSetEQCommandListener listener)
    {
        mListener = listener;
    }

    public void setInfo(SLSmartDevice info, int prop, int eq)
    {
        mProp = prop;
        mByte2 = eq;
        mSmartDevice = info;
        deviceId = info.getUuid();
        this.mac_address = info.getMacAddress();
        onCreateData();
    }

    private void onCreateData()
    {
        // Appends without clearing, so a second setInfo before sending makes a payload
        // Integer.parseInt cannot read.
        buffers.append(intToString(getCommandId().getByte0()));
        buffers.append(intToString(getCommandId().getByte1()));
        // Written in decimal and read as hex. With SET_EQ, eq 2 gives "02010203", which is sent as
        // "33620483".
        buffers.append(intToString(mByte2));
        buffers.append(intToString(getCommandId().getByte3()));
    }

    @Override
    protected CommandId getCommandId()
    {
        return CommandId.SET_EQ;
    }

    public boolean sendCommand()
    {
        if (buffers.length() != 0)
        {
            String value = Integer.toString(Integer.parseInt(buffers.toString(), 16));
            buffers.setLength(0);
            mSendEqRun = new SendEqRunnable(value, mByte2);
            mThread = new Thread(mSendEqRun);
            mThread.start();
        }
        // Always returns false; the result comes only through the listener.
        return false;
    }

    class SendEqRunnable implements Runnable
    {
        private String value;
        /**
         * Holds the EQ value as it was at send time, for the callback.
         */
        private int mByte2;

        public SendEqRunnable(String pos, int mByte2)
        {
            value = pos;
            this.mByte2 = mByte2;
        }

        public boolean response()
        {
            return result;
        }

        @Override
        public void run()
        {
            SLLog.e(TAG, "SLSmartDeviceEQCommand sendCommand : " + deviceId + " - " + mac_address + " - " + mProp + " - " + value);
            int status = SLUpnp.SetWhaProp(deviceId, mac_address + "@" + SLConstants.LOCAL_IP, String.valueOf(mProp), value);
            SLLog.e(TAG, "SLSmartDeviceEQCommand status = " + status);
            mThread.interrupt();
            // Reset on each run, so an earlier success does not carry over.
            result = false;
            if (status == 0)
            {
                result = true;
            }
            // The listener is called on both outcomes, through UIUtils.post.
            if (mListener != null)
            {
                UIUtils.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        mListener.onSetEQFinish(mSmartDevice, result, mByte2);
                    }
                });

            }
        }

    }
}
