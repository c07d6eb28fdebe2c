/*
 * Asks the server to send an account verification request for an email address and reports result
 * and backCode to a SendAccountVerifyRequestListener. Unlike several sibling tasks it has no
 * SLDebug.testDate branch, so a non-empty email leads to a real request.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.pulseflex.manager.SLHttpConnectionManager;
import com.galnetia.pulseflex.utils.SLLog;

public class TaskSendAccountVerifyRequest extends SLBaseTask {

	private static final String TAG = TaskSendAccountVerifyRequest.class.getSimpleName();

    private String email;

	private SendAccountVerifyRequestListener listener;
	
	
	
	@Override
	protected void doAsyncThread() {
	    if (!TextUtils.isEmpty(email))
	    {
	        backCode = SLHttpConnectionManager.getInstance().httpSendAccountVerifyRequest(this.email);
	        setResult(backCode);
	    }else
	    {
	        // An empty or null email sends nothing, and the listener still runs with the earlier
	        // values.
	        SLLog.e(TAG, "params--->error");
	    }
			
	}

	@Override
	protected void doUiThread() {
		if(listener!=null){
			listener.onSendAccountVerifyRequestFinish(result, backCode);
		}
	}

	public void setListener(SendAccountVerifyRequestListener listener)
	{
	    this.listener = listener;
	}
	
	
	public void setEmail(String email)
	{
	   this.email = email;
	}
	public interface SendAccountVerifyRequestListener{
		void onSendAccountVerifyRequestFinish(boolean result,int code);
	}

}
