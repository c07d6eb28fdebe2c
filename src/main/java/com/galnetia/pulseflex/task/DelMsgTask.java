/*
 * Makes a manager call for one message id on the background thread and reports the outcome on the
 * UI thread through an optional listener. setMessageId must be called first. With the default -1
 * nothing is sent, and the listener still receives result false and backCode 0.
 */
package com.galnetia.pulseflex.task;

import com.galnetia.common.utils.LogUtils;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;

public class DelMsgTask extends SLBaseTask {
    private DelMessageListener mDelMessageListener;
    private long messageId = -1;
    
    @Override
    protected void doAsyncThread() {
        if (messageId != -1) {
            // The manager's integer return is used directly as the status code and mapped to
            // result by setResult.
            backCode = SLHttpConnectionManager.getInstance().httpGetMessageList(messageId);
            setResult(backCode);
        }else {
            LogUtils.i("params---> error");
        }
    }

    @Override
    protected void doUiThread() {
        if (mDelMessageListener != null) {
            mDelMessageListener.onDelMessageFinish(result,backCode);
        }
    }
    
    public void setListener(DelMessageListener mDelMessageListener) {
        this.mDelMessageListener = mDelMessageListener;
    }
    
    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }
    
    public interface DelMessageListener {
        void onDelMessageFinish(boolean result,int backCode);
    }
}
