/*
 * Fetches the app server area on the background thread and passes the result flag, status code and
 * area string to an optional listener on the UI thread. No setter is required before running; the
 * connection's result code decides result through setResult.
 */
package com.galnetia.pulseflex.task;

import com.galnetia.pulseflex.connection.ConnectionGetAppServerArea;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;

public class GetAppServerAreaTask extends SLBaseTask {

    private static final String TAG = GetAppServerAreaTask.class.getSimpleName();
    private ConnectionGetAppServerArea connection;
    private String backArea;
    private GetAppServerAreaListener mListener;

    @Override
    protected void doAsyncThread() {

        // The returned connection is dereferenced at once, so the manager must return a non-null
        // object here.
        connection = SLHttpConnectionManager.getInstance().httpGetAppServerArea();
        backCode = connection.getResultCode();
        backArea = connection.getBackArea();
        setResult(backCode);
    }

    @Override
    protected void doUiThread() {
        if (mListener != null) {
            mListener.onGetAppServerAreaFinish(result, backCode, backArea);
        }
    }

    public void setListener(GetAppServerAreaListener listener) {
        mListener = listener;
    }

    public interface GetAppServerAreaListener {
        void onGetAppServerAreaFinish(boolean result, int backCode, String backArea);
    }

}
