/*
 * Asks SLLedCtrlManager for the id list of one device and hands it to a listener together with the
 * device and its IP address. The listener is called directly from doInAsyncThread, not from
 * doInUiThread. Call setBean before the task runs.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.common.task.BaseTask;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.protocol.SLLedCtrlManager;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.List;

public class SetDeviceIsUserIdTask extends BaseTask{

    private static final String TAG = SetDeviceIsUserIdTask.class.getSimpleName();

    private onSetDeviceIsUserIdListener mListener;

    private SLSmartDevice mDevice;
    private List<String> ret;


    @Override
    protected void doInAsyncThread() {
        SLLedCtrlManager manager = SLLedCtrlManager.getInstance();
        // mDevice must have been set with setBean, because it is dereferenced here without a
        // check.
        String ipAddress = mDevice.getIpAddress();
        if(!TextUtils.isEmpty(ipAddress)) {
            ret = manager.deviceIsUserId(mDevice);
        } else {
            SLLog.e(TAG, "参数错误");
        }
        // The listener fires only when the manager returned a non-null list. An empty IP address,
        // or a null return, produces no callback at all.
        if(mListener != null && ret != null) {
            mListener.onSetDeviceIsUserIdFinish(mDevice, ipAddress, ret);
        }
    }

    @Override
    protected void doInUiThread() {
        if(mListener != null) {

        }
    }

    public void setOnListener (onSetDeviceIsUserIdListener listener) {
        mListener = listener;
    }

    public void setBean (SLSmartDevice device){
        this.mDevice = device;
    }

    public interface onSetDeviceIsUserIdListener {
        void onSetDeviceIsUserIdFinish(SLSmartDevice device, String ipAddress, List<String> ids);
    }

}
