/*
 * Loads wake-up data for one device in the background and passes the result flag, status code and
 * WakeUpInfo to an optional listener on the UI thread.
 */
package com.galnetia.pulseflex.task;

import com.galnetia.pulseflex.connection.ConnectionGetWakeUpList;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;
import com.galnetia.pulseflex.models.WakeUpInfo;
import com.galnetia.pulseflex.utils.SLLog;

public class GetWakeUpListTask extends SLBaseTask {

    private static final String TAG = GetWakeUpListTask.class.getSimpleName();
    private GetWakeUpListListener mListener;
    private ConnectionGetWakeUpList mConnectionGetWakeUpList;
    private WakeUpInfo info;
    /**
     * -1 marks the id as unset: doAsyncThread logs and skips the request, leaving info null,
     * result false and backCode 0. Any other value, including 0, is sent.
     */
    private long deviceId = -1;

    @Override
    protected void doAsyncThread() {
        if (deviceId != -1) {
            mConnectionGetWakeUpList = SLHttpConnectionManager.getInstance().httpGetWakeUpList(deviceId);
            backCode = mConnectionGetWakeUpList.getResultCode();
            setResult(backCode);
            // Read after setResult, so the info is kept even when the code is not success.
            info = mConnectionGetWakeUpList.getWakeUp();
        } else {
            SLLog.e(TAG, "params---> error");
        }
    }

    @Override
    protected void doUiThread() {
        if (mListener != null) {
            mListener.onGetWakeUpListFinish(result, backCode, info);
        }
    }

    public void setListener(GetWakeUpListListener listener) {
        mListener = listener;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public interface GetWakeUpListListener {
        void onGetWakeUpListFinish(boolean result, int backCode, WakeUpInfo info);
    }

}
