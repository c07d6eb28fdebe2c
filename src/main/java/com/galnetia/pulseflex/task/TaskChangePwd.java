/*
 * Sends a password change for the current user off the UI thread and reports the outcome to a
 * ChangePwdListener. Callers set the old and new password and the listener, then run the task.
 * doAsyncThread fills result and backCode, and doUiThread later passes them to the listener, so
 * the two must run in that order. When SLDebug.testDate is false no request is made and result is
 * simply set to true.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.pulseflex.debug.SLDebug;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;
import com.galnetia.pulseflex.utils.SLLog;

public class TaskChangePwd extends SLBaseTask
{
    
    private static final String TAG = TaskChangePwd.class.getSimpleName();
    
    private ChangePwdListener listenr;
    private String newPwd;
    private String oldPwd;

    @Override
    protected void doAsyncThread()
    {
        if(SLDebug.testDate)
        {
            if(!TextUtils.isEmpty(oldPwd) && !TextUtils.isEmpty(newPwd))
            {
                // The manager takes the new password first and the old one second, the reverse of
                // the field order here.
                backCode = SLHttpConnectionManager.getInstance().httpChangePwd(newPwd, oldPwd);
                setResult(backCode);
            }else
            {
                // If either password is empty nothing is sent, and the listener still receives
                // result and backCode as they stood before.
                SLLog.e(TAG, "params---> error");
            }
        }else 
        {
            this.result = true;
        }
        
    }

    @Override
    protected void doUiThread()
    {
        if(listenr != null)
        {
            listenr.onChangePwdFinish(result, backCode);
        }
    }
    
    public void setListener(ChangePwdListener listenr)
    {
        this.listenr = listenr;
    }
    
    public void setNewPwd(String newPwd)
    {
        this.newPwd = newPwd;
    }
    
    public void setOldPwd(String oldPwd)
    {
        this.oldPwd = oldPwd;
    }
    public interface ChangePwdListener
    {
        void onChangePwdFinish(boolean result, int msg);
    }
}
