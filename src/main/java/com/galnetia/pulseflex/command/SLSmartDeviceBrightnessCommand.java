/*
 * Sends a lamp brightness to one device through SLUpnp.SetWhaProp on a new thread. setInfo stores
 * the target and builds the hex payload in buffers. sendCommand reads the payload as hex, sends
 * its decimal form, clears the buffer and starts SendCommandRun, which tells the listener about
 * success. The last byte comes from CommandId, or, when isOver is set, from the device's
 * save-brightness flag, which the keep-brightness command sets.
 */
package com.galnetia.pulseflex.command;

import com.microchip.ja.android.platinum.SLUpnp;
import com.galnetia.pulseflex.constants.SLConstants;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.utils.SLLog;

public class SLSmartDeviceBrightnessCommand extends BaseCommand
{
    private static final String TAG = SLSmartDeviceBrightnessCommand.class.getSimpleName();

    private SLSmartDevice mSmartDevice;
    /**
     * When true, the last payload byte follows the device's save-brightness flag instead of
     * CommandId.
     */
    private boolean isOver;

    public interface OnSetBrightnessCommandListener
    {
        void onSetBrightnessFinish(SLSmartDevice smartDevice, boolean isSuccess, int brightness);
    }

    private OnSetBrightnessCommandListener mListener;
    private Thread mThread;
    private SendCommandRun mSendCommandRun;
    /**
     * Written by the worker thread and read by sendCommand just after that thread starts.
     */
    private boolean result;

    public void setOnListener(OnSetBrightnessCommandListener listener)
    {
        mListener = listener;
    }

    public void setInfo(SLSmartDevice info, int prop, int brightness, boolean isOver)
    {
        mProp = prop;
        mByte2 = brightness;
        mSmartDevice = info;
        deviceId = info.getUuid();
        this.mac_address = info.getMacAddress();
        this.isOver = isOver;
        onCreateData();
    }

    /**
     * Sends to the given coordinator uuid while still naming the lamp by its MAC.
     */
    public void setInfo(String coordinatorUuid, SLSmartDevice info, int prop, int brightness, boolean isOver)
    {
        mProp = prop;
        mByte2 = brightness;
        mSmartDevice = info;
        deviceId = coordinatorUuid;
        this.mac_address = info.getMacAddress();
        this.isOver = isOver;
        onCreateData();
    }

    /**
     * Leaves isOver as an earlier call set it.
     */
    public void setInfo(SLSmartDevice info, int prop, int brightness, String uuid)
    {
        mProp = prop;
        mByte2 = brightness;
        mSmartDevice = info;
        deviceId = uuid;
        this.mac_address = info.getMacAddress();
        onCreateData();
    }

    private void onCreateData()
    {
        // Clears a full payload left from a command that was not sent, so the new payload stays at
        // eight characters.
        if (buffers.length() >= 8)
            buffers.setLength(0);
        buffers.append(intToString(getCommandId().getByte0()));
        buffers.append(intToString(getCommandId().getByte1()));
        // Below 10 the decimal and hex forms match. From 10 on the value is written in hex, so 100
        // becomes "64" and 15 becomes "0f".
        if (mByte2 < 10)
        {
            buffers.append(intToString(mByte2));
        } else
        {
            String byte2 = Integer.toHexString(mByte2);
            if (byte2.length() == 1)
            {
                byte2 = "0" + byte2;
            }
            buffers.append(byte2);
        }
        if (!isOver)
        {
            // SET_LAMP_BRIGHTNESS holds 0x00 as byte3, so this appends "00". Brightness 100 gives
            // "01016400".
            buffers.append(intToString(getCommandId().getByte3()));
        } else
        {
            if (mSmartDevice.isSaveBrightness())
            {
                buffers.append("03");
            } else
            {
                buffers.append("02");
            }
        }
    }

    @Override
    protected CommandId getCommandId()
    {
        return CommandId.SET_LAMP_BRIGHTNESS;
    }

    public boolean sendCommand()
    {
        if (buffers.length() != 0)
        {
            SLLog.e(TAG, "SLSmartDeviceBrightnessCommand sendCommand : " + mSmartDevice.getName() + " - " + mac_address + " brightness - " + mByte2);
            // The buffer is read as hex and sent in decimal: "01016400" becomes "16868352".
            String value = Integer.toString(Integer.parseInt(buffers.toString(), 16));
            buffers.setLength(0);
            mSendCommandRun = new SendCommandRun(value);
            result = false;
            mThread = new Thread(mSendCommandRun);
            mThread.start();
            // Returns result as it stands just after the thread starts. The outcome of the device
            // call reaches callers through the listener.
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
            SLLog.w(
                    TAG,
                    "before jbaupnp.setwhaprop():  deviceId:" + deviceId + ",mac: " + mac_address + ",localIp: " + SLConstants.LOCAL_IP + ",mprop: "
                            + String.valueOf(mProp) + ", mPos: " + mPos);
            // The second argument joins the lamp MAC and the local IP with "@".
            int status = SLUpnp.SetWhaProp(deviceId, mac_address + "@" + SLConstants.LOCAL_IP, String.valueOf(mProp), mPos);
            SLLog.v(TAG, "after jbaupnp.setWhaProp():  status: " + status);
            mThread.interrupt();
            // The listener runs on the worker thread and only when status is 0. A failure produces
            // no callback.
            if (status == 0)
            {
                result = true;
                if (mListener != null)
                    mListener.onSetBrightnessFinish(mSmartDevice, result, mByte2);
            }

        }
    }
}
