/*
 * Asks the server to change the status of the item with the given id and hands result and backCode
 * to a ChangeStatusListener on the UI thread. With SLDebug.testDate false, no request is made and
 * result is set to true.
 */
package com.galnetia.pulseflex.task;

import com.galnetia.pulseflex.debug.SLDebug;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;
import com.galnetia.pulseflex.utils.SLLog;

public class TaskChangeStatus extends SLBaseTask {

	private static final String TAG = TaskChangeStatus.class.getSimpleName();
	
	private ChangeStatusListener listener;
	private long id;
	
	
	@Override
	protected void doAsyncThread() {
		if(SLDebug.testDate){
			// An id of 0 counts as unset, since a long field starts at 0, and nothing is sent
			// then.
			if(id!=0){
				backCode  = SLHttpConnectionManager.getInstance().httpChangeStatusMsg(id);
				setResult(backCode);
			}else{
				 SLLog.e(TAG, "parmas-->error");
			}
		}else{
			this.result = true;
		}
	}

	@Override
	protected void doUiThread() {
		if(listener != null){
			listener.onChangeStatusFinish(result, backCode);
		}
	}
	
	
	public void setId(long id)
	{
	    this.id = id;
	}
	
	public void setListener(ChangeStatusListener listener)
	{
	    this.listener = listener;
	}
	public interface ChangeStatusListener{
		void onChangeStatusFinish(boolean result,int code);
	}

}
