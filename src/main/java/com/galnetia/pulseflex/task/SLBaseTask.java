/*
 * Adapts the common BaseTask to two abstract hooks: doInAsyncThread calls doAsyncThread and
 * doInUiThread calls doUiThread. Subclasses fill result and backCode in the background hook and
 * read them in the UI hook. setResult sets result true only when backCode equals the common
 * success code.
 */
package com.galnetia.pulseflex.task;

import com.galnetia.common.task.BaseTask;
import com.galnetia.pulseflex.global.SLUiCode;

public abstract class SLBaseTask extends BaseTask{
    
    /*
     * 请求状态是否成功，用于UI中
     */
    protected boolean result = false;
    /*
     * 请求状态码
     */
    protected int backCode;
    
    /**
     * Read once per task from SLUiCode.COMMON_SUCCESS; any other backCode makes setResult store
     * false.
     */
    private int success = SLUiCode.COMMON_SUCCESS.getCode();

    /**
     * 用于根据状态码，是否为请求成功
     * @param backCode
     */
    protected void setResult(int backCode){
        if(backCode == success ){
            result = true;
        }else {
            result = false;
        }
    }

    @Override
    protected void doInAsyncThread() {
        doAsyncThread();
    }

    @Override
    protected void doInUiThread() {
        doUiThread();
    }
    
    protected abstract void doAsyncThread();
    
    protected abstract void doUiThread();

}
