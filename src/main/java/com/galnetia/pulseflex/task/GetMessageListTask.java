/*
 * Requests a page of messages for a device in the background and delivers the result flag, status
 * code and message list to an optional listener on the UI thread. The setters must run before
 * execution, because doAsyncThread passes device id, type, page flag, page size, up/down flag and
 * timestamp straight to the manager in that order. Any setter left out keeps Java's default of 0.
 */
package com.galnetia.pulseflex.task;

import com.galnetia.pulseflex.connection.ConnectionGetMessageList;
import com.galnetia.pulseflex.info.MsgEntity;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;

public class GetMessageListTask extends SLBaseTask {

    private static final String TAG = GetMessageListTask.class.getSimpleName();
    private GetMessageListListener mGetMessageListListener;
    private ConnectionGetMessageList mConnectionGetMessageList;
    private ArrayList<MsgEntity> msgEntities;
    private int type;
    private int pageFlag;
    private int pageSize;
    private long deviceId;
    private long timestamp;
    private int upDownFlag;

    @Override
    protected void doAsyncThread() {
        // A device id of 0, the default, counts as missing. Nothing is sent, result stays false,
        // backCode stays 0, and the listener receives a null list.
        if (deviceId != 0) {
            mConnectionGetMessageList = SLHttpConnectionManager.getInstance().httpGetMessageList(deviceId, type, pageFlag, pageSize, upDownFlag, timestamp);
            backCode = mConnectionGetMessageList.getResultCode();
            setResult(backCode);
            msgEntities = mConnectionGetMessageList.getMsgEntities();
        } else {
            SLLog.i(TAG, "params---> error");
        }
    }

    @Override
    protected void doUiThread() {
        if (mGetMessageListListener != null) {
            // msgEntities is passed on exactly as the connection returned it, without filtering,
            // and is null when no request was made.
            mGetMessageListListener.onGetMessageListFinish(result, backCode, msgEntities);
        }
    }

    public void setListener(GetMessageListListener mGetMessageListListener) {
        this.mGetMessageListListener = mGetMessageListListener;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPageFlag(int pageFlag) {
        this.pageFlag = pageFlag;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUpDownFlag(int upDownFlag) {
        this.upDownFlag = upDownFlag;
    }

    public interface GetMessageListListener {
        void onGetMessageListFinish(boolean result, int backCode, ArrayList<MsgEntity> msgEntities);
    }

}
