/*
 * Fetches the unread message count for an email address and gives it to a
 * GetUnreadMessageCountListener on the UI thread. Unlike the other tasks here it reports only the
 * count, not result or backCode.
 */
package com.galnetia.pulseflex.task;

import com.galnetia.pulseflex.debug.SLDebug;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;

public class TaskGetUnreadMessageCount extends SLBaseTask {
	
	private String email;

	private int count;
	private GetUnreadMessageCountListener listener;
	
	
	@Override
	protected void doAsyncThread() {
		if(SLDebug.testDate){
			count = SLHttpConnectionManager.getInstance().httpGetUnreadMessageCount(email);
		}else{
			// With SLDebug.testDate false, a fixed count of 10 is reported without any request.
			count = 10;
		}
	}

	@Override
	protected void doUiThread() {
		if(listener!=null){
			listener.onGetUnreadMessageCountFinish(count);
		}
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setListener(GetUnreadMessageCountListener listener){
		this.listener = listener;
	}
	
	public interface GetUnreadMessageCountListener{
		void onGetUnreadMessageCountFinish(int count);
	}

}
