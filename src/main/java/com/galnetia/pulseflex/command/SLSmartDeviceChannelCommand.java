/*
 * Sends a channel number to a device through SLUpnp.SetWhaProp on a new thread. setInfo appends
 * the payload and sendCommand uses it up and clears it, so the two calls must alternate. The
 * outcome reaches the listener through UIUtils.post.
 */
package com.galnetia.pulseflex.command;

import com.microchip.ja.android.platinum.SLUpnp;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.pulseflex.constants.SLConstants;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.utils.SLLog;

public class SLSmartDeviceChannelCommand extends BaseCommand
{
    private static final String TAG = SLSmartDeviceChannelCommand.class.getSimpleName();

    private SLSmartDevice mSmartDevice;

    public interface OnSetChannelCommandListener
    {
        void onSetChannelFinish(SLSmartDevice smartDevice, boolean isResult, int channel);
    }

    private OnSetChannelCommandListener mListener;
    private Thread mThread;
    private SendChannelRunnable mSendChannelRun;
    private boolean result;

    public void setOnListener(OnSetChannelCommandListener listener)
    {
        mListener = listener;
    }

    public void setInfo(SLSmartDevice info, int prop, int channel)
    {
        mProp = prop;
        mByte2 = channel;
        mSmartDevice = info;
        deviceId = info.getUuid();
        this.mac_address = info.getMacAddress();
        onCreateData();
    }

    public void setInfo(String coodinatorId, SLSmartDevice info, int prop, int channel)
    {
        mProp = prop;
        mByte2 = channel;
        mSmartDevice = info;
        deviceId = coodinatorId;
        this.mac_address = info.getMacAddress();
        onCreateData();
    }

    /**
     * Appends without clearing. A second setInfo before sendCommand leaves sixteen characters,
     * which Integer.parseInt in sendCommand cannot read. The channel is written in decimal but
     * read as hex, so channel 12 is sent as byte 0x12.
     */
    private void onCreateData()
    {
        buffers.append(intToString(getCommandId().getByte0()));
        buffers.append(intToString(getCommandId().getByte1()));
        buffers.append(intToString(mByte2));
        // SET_CHANNEL has 3 as byte3, so channel 5 gives "02000503".
        buffers.append(intToString(getCommandId().getByte3()));
    }

    @Override
    protected CommandId getCommandId()
    {
        return CommandId.SET_CHANNEL;
    }

    /**
     * Always returns false; the result arrives only through the listener.
     */
    public boolean sendCommand()
    {
        if (buffers.length() != 0)
        {
            // "02000503" is sent as "33555715".
            String value = Integer.toString(Integer.parseInt(buffers.toString(), 16));
            buffers.setLength(0);
            mSendChannelRun = new SendChannelRunnable(value, mByte2);
            mThread = new Thread(mSendChannelRun);
            mThread.start();
        }
        return false;
    }

    class SendChannelRunnable implements Runnable
    {
        private String value;
        /**
         * Holds the channel as it was at send time, so the callback reports the value sent even if
         * setInfo runs again.
         */
        private int mByte2;

        public SendChannelRunnable(String pos, int mByte2)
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
            SLLog.d(TAG, "SLLightChannelCommand sendCommand : " + deviceId + " - " + mac_address + " - " + mProp + " - " + mByte2 + " - " + SLConstants.LOCAL_IP);
            int status = SLUpnp.SetWhaProp(deviceId, mac_address + "@" + SLConstants.LOCAL_IP, String.valueOf(mProp), value);
            SLLog.d(TAG, "SLLightChannelCommand status = " + status);
            mThread.interrupt();
            // Reset on each run, so a failure after an earlier success reports false.
            result = false;
            if (status == 0)
            {
                result = true;

            }
            // The listener hears about both success and failure. The call goes through
            // UIUtils.post and not directly on the worker thread.
            if (mListener != null)
            {
                UIUtils.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        mListener.onSetChannelFinish(mSmartDevice, result, mByte2);
                    }
                });

            }
        }

    }
}
