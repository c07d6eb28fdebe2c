/*
 * Sets a new password for the account identified by an email, then reports result and backCode to
 * an UpdateUserPasswordListener on the UI thread. There is no SLDebug.testDate branch, so the
 * request is made whenever both fields are non-empty.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.pulseflex.manager.SLHttpConnectionManager;
import com.galnetia.pulseflex.utils.SLLog;

public class TaskUpdateUserPassword extends SLBaseTask {

	private static final String TAG = TaskUpdateUserPassword.class.getSimpleName();
    private String password;
    private String email;
	private UpdateUserPasswordListener listener;
	
	
	
	@Override
	protected void doAsyncThread() {
	    // Both fields must be non-empty; otherwise nothing is sent and the listener gets the
	    // earlier result and backCode.
	    if (TextUtils.isEmpty(password) || TextUtils.isEmpty(email))
        {
            SLLog.e(TAG, "params error");
        }else
        {
		// The manager takes the email first and the password second.
		backCode = SLHttpConnectionManager.getInstance().httpUpdateUserPassword(email, password); 
		setResult(backCode);
		
        }
	}

	@Override
	protected void doUiThread() {
		if(listener!=null){
			listener.onUpdateUserPasswordFinish(result, backCode);
		}
	}

	public void setListener(UpdateUserPasswordListener listener)
	{
	    this.listener = listener;
	}
	
	public void setPassword(String password)
	{
	    this.password = password;
	}
	
	public void setEmail(String email)
	{
	    this.email = email;
	}
	public interface UpdateUserPasswordListener{
		void onUpdateUserPasswordFinish(boolean result,int code);
	}
}
