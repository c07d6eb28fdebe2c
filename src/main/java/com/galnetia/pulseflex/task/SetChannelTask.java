/*
 * Sets a channel on one device through SLLedCtrlManager in doInAsyncThread, then reports the
 * outcome and the requested channel to an optional listener in doInUiThread. Call setBean and
 * setChannelValue before the task runs.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.common.task.BaseTask;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.protocol.SLLedCtrlManager;
import com.galnetia.pulseflex.utils.SLLog;

public class SetChannelTask extends BaseTask{

    private static final String TAG = SetChannelTask.class.getSimpleName();

    private onSetChannelListener mListener;

    private SLSmartDevice bean;
    private boolean ret;
    /**
     * Defaults to 0 when never set. A value of -1 is treated as no channel, and the call is
     * skipped.
     */
    private int mChannelValue;


    @Override
    protected void doInAsyncThread() {
        SLLedCtrlManager manager = SLLedCtrlManager.getInstance();
        // The device must be non-null and have an IP address, and the channel must not be -1;
        // otherwise only an error is logged.
        if(bean != null && !TextUtils.isEmpty(bean.getIpAddress()) && mChannelValue != -1) {
            ret = manager.setChannel(bean, mChannelValue);
        } else {
            SLLog.e(TAG, "参数错误");
        }
    }

    @Override
    protected void doInUiThread() {
        if(mListener != null) {
            // The listener gets the requested channel even when the call was skipped, in which
            // case ret is still false.
            mListener.onSetChannelFinish(ret, mChannelValue);
        }
    }

    public void setOnChannelListener (onSetChannelListener listener) {
        mListener = listener;
    }

    public void setBean (SLSmartDevice bean){
        this.bean = bean;
    }

    public void setChannelValue(int channel) {
        mChannelValue = channel;
    }

    public interface onSetChannelListener {
        void onSetChannelFinish(boolean ret, int mChannelValue);
    }

}
