/*
 * Downloads the customer music list in the background and, on the UI thread, gives the listener
 * only the entries whose type equals the value from setType. Filtering happens in doUiThread, not
 * in the background thread, and a fresh list is built on each call.
 */
package com.galnetia.pulseflex.task;

import com.galnetia.pulseflex.connection.ConnectionGetCustomerMusicList;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;
import com.galnetia.pulseflex.models.SleepWakeUpMusic;

import java.util.ArrayList;

public class GetCustomerMusicListTask extends SLBaseTask {

    private static final String TAG = GetCustomerMusicListTask.class.getSimpleName();
    private GetCustomerMusicListListener mListener;
    private ConnectionGetCustomerMusicList mConnectionGetCustomerMusicList;
    private ArrayList<SleepWakeUpMusic> musics;
    private int type;

    @Override
    protected void doAsyncThread() {

        mConnectionGetCustomerMusicList = SLHttpConnectionManager.getInstance().httpGetCustomerMusicList();
        backCode = mConnectionGetCustomerMusicList.getResultCode();
        setResult(backCode);
        musics = mConnectionGetCustomerMusicList.getMusicList();
    }

    @Override
    protected void doUiThread() {
        if (mListener != null) {
            // The listener always gets a non-null list, empty when the download is null or nothing
            // matches. For example, types [1, 2, 1] with setType(1) yield two entries. type stays
            // 0 if setType is never called.
            ArrayList<SleepWakeUpMusic> musics1 = new ArrayList<SleepWakeUpMusic>();
            if (musics != null) {
                for (SleepWakeUpMusic music : musics) {
                    if (music.getType() == type) {
                        musics1.add(music);
                    }
                }
            }

            mListener.onGetCustomerMusicListFinish(result, backCode, musics1, type);
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setListener(GetCustomerMusicListListener listener) {
        mListener = listener;
    }

    public interface GetCustomerMusicListListener {
        void onGetCustomerMusicListFinish(boolean result, int backCode, ArrayList<SleepWakeUpMusic> musics, int type);
    }
}
