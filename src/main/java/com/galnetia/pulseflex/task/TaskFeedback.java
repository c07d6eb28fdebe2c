/*
 * Submits feedback made of an email, title and content, then reports result and backCode to a
 * FeedbackListener once doAsyncThread has run. With SLDebug.testDate false, nothing is sent and
 * result is true.
 */
package com.galnetia.pulseflex.task;

import com.galnetia.pulseflex.debug.SLDebug;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;

public class TaskFeedback extends SLBaseTask {
	
	private FeedbackListener listener;
	private String email;
	private String title;
	private String content;
	
	public void setListener(FeedbackListener listener)
    {
        this.listener = listener;
    }
	
	public void setEmail(String email)
	{
	    this.email = email;
	}
	
	public void setTitle(String title)
	{
	    this.title = title;
	}
	
	public void setContent(String content)
	{
	    this.content = content;
	}
	@Override
	protected void doAsyncThread() {
		if(SLDebug.testDate){
			// No field is checked first, so null or empty values go to the manager unchanged.
			backCode = SLHttpConnectionManager.getInstance().httpFeedback(email, title, content);
			setResult(backCode);
		}else{
			this.result = true;
		}
	}
	@Override
	protected void doUiThread() {
		if(listener!=null){
			listener.onFeedbackListener(result, backCode);
		}
	}

	public interface FeedbackListener{
		void onFeedbackListener(boolean result,int code);
	}
}
