/*
 * Updates a user's profile fields on the server and reports result and backCode to a
 * ModifyUserInfoListener on the UI thread. The caller sets tokenName plus any of phone,
 * otherContact and profileName, then runs the task. doAsyncThread stores the outcome and
 * doUiThread delivers it. With SLDebug.testDate false, nothing is sent and result is true.
 */
package com.galnetia.pulseflex.task;

import android.text.TextUtils;

import com.galnetia.pulseflex.debug.SLDebug;
import com.galnetia.pulseflex.manager.SLHttpConnectionManager;
import com.galnetia.pulseflex.utils.SLLog;

public class TaskModifyUserInfo extends SLBaseTask {
	
	private static final String TAG = TaskModifyUserInfo.class.getSimpleName();
	private String tokenName;
	private String phone;
	private String otherContact;
	private String profileName;
	private ModifyUserInfoListener listener;

    public void setTokenName(String tokenName)
	{
	    this.tokenName = tokenName;
	}
    
    public void setPhone(String phone)
    {
        this.phone = phone;
    }
    
    public void setOtherContact(String otherContact)
    {
        this.otherContact = otherContact;
    }
    
    public void setProfileName(String profileName)
    {
        this.profileName = profileName;
    }
    
    public void setListener(ModifyUserInfoListener listener)
    {
        this.listener = listener;
    }
    
    
	@Override
	protected void doAsyncThread() {
		if(SLDebug.testDate){
			// Only tokenName is required; phone, otherContact and profileName go to the manager as
			// they are, null included.
			if(!TextUtils.isEmpty(tokenName)){
				backCode = SLHttpConnectionManager.getInstance().httpModifyUserInfo(tokenName, phone, otherContact, profileName);
				setResult(backCode);
			}else{
				// No request is made here, so the listener gets result and backCode as they were
				// before.
				SLLog.e(TAG, "params--->error");
			}
		}else{
			this.result = true;
		}
	}

	@Override
	protected void doUiThread() {
		if(listener!=null){
			listener.onModifyUserInfoFinish(result, backCode);
		}
	}

	public interface ModifyUserInfoListener{
		void onModifyUserInfoFinish(boolean result,int code);
	}
}
