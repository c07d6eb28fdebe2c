/*
 * Uploads a custom music file with its name, type and duration as a multipart request. It hands
 * the outcome, plus the SleepWakeUpMusic the server returns, to an UploadCustomerMusicListener.
 * Plain values and files travel in two separate maps to the manager, which returns a
 * ConnectionUploadCustomerMusic holding both the result code and the parsed music record.
 * doAsyncThread stores these and doUiThread passes them on, so the listener only sees them after
 * the async step.
 */
package com.galnetia.pulseflex.task;

import com.galnetia.pulseflex.connection.ConnectionUploadCustomerMusic;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;
import com.galnetia.pulseflex.models.SleepWakeUpMusic;
import com.galnetia.pulseflex.utils.SLLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadCustomerMusicTask extends SLBaseTask
{

    private static final String TAG = UploadCustomerMusicTask.class.getSimpleName();

    private UploadCustomerMusicListener mListener;

    
    private ConnectionUploadCustomerMusic mConnectionUploadCustomerMusic;
    
    String name;

    File musicFile;

    int type;

    long timeDuration;
    
    private SleepWakeUpMusic info;

    @Override
    protected void doAsyncThread()
    {
        // Only the file is required; name may be null, and type and timeDuration stay 0 when never
        // set.
        if (musicFile != null)
        {
            // map carries the form fields, boxed as needed (type as Integer, timeDuration as
            // Long), and map1 carries the file under the key musicFile.
            Map<String, Object> map = new HashMap<String, Object>();
            Map<String, File> map1 = new HashMap<String, File>();

            map.put("name", name);
            map.put("timeDuration", timeDuration);
            map.put("type", type);
            map1.put("musicFile", musicFile);
            mConnectionUploadCustomerMusic = SLHttpConnectionManager.getInstance()
                    .httpUploadCustomerMusic(map, map1);
            backCode = mConnectionUploadCustomerMusic.getResultCode();
            setResult(backCode);
            // On the error path info is not assigned, so the listener gets whatever it held
            // before, null on a first run.
            info = mConnectionUploadCustomerMusic.getSleepWakeUpMusicInfo();
        } else
        {
            SLLog.e(TAG, "params---> error");
        }
    }

    @Override
    protected void doUiThread()
    {
        if (mListener != null)
            mListener.onUploadCustomerMusicFinish(result, backCode, info);
    }

    public void setListener(UploadCustomerMusicListener listener)
    {
        this.mListener = listener;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setMusicFile(File musicFile)
    {
        this.musicFile = musicFile;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setTimeDuration(long timeDuration)
    {
        this.timeDuration = timeDuration;
    }

    public interface UploadCustomerMusicListener
    {
        void onUploadCustomerMusicFinish(boolean result, int code, SleepWakeUpMusic info);
    }

}
