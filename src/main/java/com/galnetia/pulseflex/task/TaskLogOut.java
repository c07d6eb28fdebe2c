/*
 * Sends a logout request with no parameters and passes result and backCode to a LogOutListener.
 * With SLDebug.testDate false, no request is sent and result is set to true, leaving backCode as
 * it was.
 */
package com.galnetia.pulseflex.task;

import com.galnetia.pulseflex.debug.SLDebug;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;

public class TaskLogOut extends SLBaseTask {

	private LogOutListener listener;
	
	
	
	@Override
	protected void doAsyncThread() {
		if(SLDebug.testDate){
			backCode = SLHttpConnectionManager.getInstance().httpLogOut();
			setResult(backCode);
		}else{
			this.result = true;
		}
	}

	@Override
	protected void doUiThread() {
		if(listener!=null){
			listener.onLogOutFinish(result, backCode);
		}
	}

	public void setListener(LogOutListener listener)
	{
	    this.listener = listener;
	}
	
	public interface LogOutListener{
		void onLogOutFinish(boolean result,int code);
	}
}
