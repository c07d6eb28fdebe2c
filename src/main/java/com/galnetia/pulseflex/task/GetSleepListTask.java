/*
 * Loads sleep data for one device in the background and passes the result flag, status code and
 * SleepInfo to an optional listener on the UI thread. setDeviceId must be called first, because
 * the default -1 skips the request.
 */
package com.galnetia.pulseflex.task;

import com.galnetia.pulseflex.connection.ConnectionGetSleepListList;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;
import com.galnetia.pulseflex.models.SleepInfo;
import com.galnetia.pulseflex.utils.SLLog;

public class GetSleepListTask extends SLBaseTask {

    private static final String TAG = GetSleepListTask.class.getSimpleName();
    private GetSleepListListener mListener;
    private ConnectionGetSleepListList mConnectionGetSleepListList;
    private SleepInfo info;
    private long deviceId = -1;

    @Override
    protected void doAsyncThread() {
        // Only -1 means unset here, so a device id of 0 is sent, unlike in GetMessageListTask.
        // When skipped, the listener gets false, code 0 and a null info.
        if (deviceId != -1) {
            mConnectionGetSleepListList = SLHttpConnectionManager.getInstance().httpGetSleepList(deviceId);
            backCode = mConnectionGetSleepListList.getResultCode();
            setResult(backCode);
            // The info is read after setResult, so it is kept even when the code is not success;
            // the listener receives both.
            info = mConnectionGetSleepListList.getSleepInfo();
        } else {
            SLLog.e(TAG, "params---> error");
        }
    }

    @Override
    protected void doUiThread() {
        if (mListener != null) {
            mListener.onGetSleepListFinish(result, backCode, info);
        }
    }

    public void setListener(GetSleepListListener listener) {
        mListener = listener;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public interface GetSleepListListener {
        void onGetSleepListFinish(boolean result, int backCode, SleepInfo info);
    }

}
