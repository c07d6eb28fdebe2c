/*
 * Checks an activation code against an email address on the server and reports result and backCode
 * to a VerifyRandomActivationCodeListener. The caller sets both values and the listener before
 * running the task. doAsyncThread makes the call and doUiThread delivers what it stored. No
 * SLDebug.testDate branch exists here.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.pulseflex.manager.SLHttpConnectionManager;
import com.galnetia.pulseflex.utils.SLLog;

public class TaskVerifyRandomActivationCode extends SLBaseTask {

	private static final String TAG = TaskVerifyRandomActivationCode.class.getSimpleName();
    private String email;
    private String randomActivationCode;
	private VerifyRandomActivationCodeListener listener;
	
	
	
	@Override
	protected void doAsyncThread() {
	    // If either value is null or empty no request is made, and the listener receives result
	    // and backCode unchanged from before.
	    if (TextUtils.isEmpty(email) || TextUtils.isEmpty(randomActivationCode))
        {
            SLLog.e(TAG, "parmas --error");
        }else
        {
		  backCode =  SLHttpConnectionManager.getInstance().httpVerifyRandomActivationCode(email,randomActivationCode);
		setResult(backCode);
		
        }
	}

	@Override
	protected void doUiThread() {
		if(listener!=null){
			listener.onVerifyRandomActivationCodeFinish(result, backCode);
		}
	}
	
	public void setEmail(String email)
	{
	    this.email = email;
	}
    
	public void setRandomActivationCode(String randomActivationCode)
	{
	    this.randomActivationCode = randomActivationCode;
	}
    
	public void setListener(VerifyRandomActivationCodeListener listener)
	{
	    this.listener = listener;
	}
	
	public interface VerifyRandomActivationCodeListener{
		void onVerifyRandomActivationCodeFinish(boolean result,int code);
	}

	
	
}
