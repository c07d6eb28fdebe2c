/*
 * Uploads a message file for a device together with its duration and play timestamp. It then
 * reports result, backCode and the MsgEntity the server returns to an UploadMessageInfoListener.
 * The fields are packed into one map of values and one map of files and passed to the manager,
 * whose ConnectionUploadMessageInfo supplies both the result code and the parsed message.
 * doAsyncThread must run before doUiThread for the listener to see these.
 */
package com.galnetia.pulseflex.task;

import com.galnetia.pulseflex.connection.ConnectionUploadMessageInfo;
import com.galnetia.pulseflex.info.MsgEntity;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;
import com.galnetia.pulseflex.utils.SLLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadMessageInfoTask extends SLBaseTask
{
    private static final String TAG = UploadMessageInfoTask.class.getSimpleName();

    private long deviceId;

    private File messageFile;

    private int timeDuration;

    private long playTimestamp;

    private UploadMessageInfoListener mUploadMessageInfo;

    private ConnectionUploadMessageInfo mConnectionUploadMessageInfo;

    private MsgEntity mMsgEntity;

    @Override
    protected void doAsyncThread()
    {
        // A deviceId of 0 counts as unset; messageFile is not checked here and goes into the file
        // map whatever its value.
        if (deviceId != 0)
        {
            // In the value map timeDuration is boxed as an Integer, while deviceId and
            // playTimestamp are boxed as Long values.
            Map<String, Object> map = new HashMap<String, Object>();
            Map<String, File> map1 = new HashMap<String, File>();

            map.put("deviceId", deviceId);
            map.put("timeDuration", timeDuration);
            map.put("playTimestamp", playTimestamp);
            map1.put("messageFile", messageFile);
            mConnectionUploadMessageInfo = SLHttpConnectionManager.getInstance()
                    .httpUploadMessageInfo(map, map1);
            backCode = mConnectionUploadMessageInfo.getResultCode();
            setResult(backCode);
            mMsgEntity = mConnectionUploadMessageInfo.getMessageInfo();
        } else
        {
            // Nothing is uploaded, so mMsgEntity, result and backCode keep their earlier values
            // for the listener.
            SLLog.e(TAG, "params---> error");
        }
    }

    @Override
    protected void doUiThread()
    {
        if (mUploadMessageInfo != null)
            mUploadMessageInfo.onUploadMessageInfo(result, backCode, mMsgEntity);
    }

    public void setListener(UploadMessageInfoListener listener)
    {
        this.mUploadMessageInfo = listener;
    }

    public void setDeviceId(long deviceId)
    {
        this.deviceId = deviceId;
    }

    public void setMessageFile(File messageFile)
    {
        this.messageFile = messageFile;
    }

    public void setTimeDuration(int timeDuration)
    {
        this.timeDuration = timeDuration;
    }

    public void setPlayTimestamp(long playTimestamp)
    {
        this.playTimestamp = playTimestamp;
    }

    public interface UploadMessageInfoListener
    {
        void onUploadMessageInfo(boolean result, int code, MsgEntity msgEntity);
    }
}
