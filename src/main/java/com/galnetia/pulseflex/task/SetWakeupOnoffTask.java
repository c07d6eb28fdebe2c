/*
 * Turns one wake-up entry on or off through SLHttpConnectionManager and reports the result to an
 * optional listener. doAsyncThread stores the integer result code in the inherited backCode and
 * passes it to setResult, which derives the success flag that doUiThread reports together with the
 * code.
 */
package com.galnetia.pulseflex.task;

import com.galnetia.pulseflex.manager.SLHttpConnectionManager;
import com.galnetia.pulseflex.utils.SLLog;

public class SetWakeupOnoffTask extends SLBaseTask {

	private static final String TAG = SetWakeupOnoffTask.class.getSimpleName();

	private SetWakeupOnoffListener mSetWakeupOnoffListener;

	private long wakeupId;
	private int onoff;

	@Override
	protected void doAsyncThread() {
		// A wakeupId of 0 counts as not set. The request is then skipped, and backCode and result
		// keep the base class values.
		if (wakeupId != 0) {
			// Sends the id together with the on/off value exactly as it was set. No check is made
			// on onoff.
			backCode = SLHttpConnectionManager.getInstance().httpGetMessageList(wakeupId, onoff);
			setResult(backCode);
		} else {
			SLLog.e(TAG, "params---> error");
		}
	}

	@Override
	protected void doUiThread() {
		if (mSetWakeupOnoffListener != null) {
			mSetWakeupOnoffListener.onWakeupOnoffFinish(result, backCode);
		}
	}

	public interface SetWakeupOnoffListener {
		void onWakeupOnoffFinish(boolean isSuccess, int resultCode);
	}

	public void setListener(SetWakeupOnoffListener mSetWakeupOnoffListener) {
		this.mSetWakeupOnoffListener = mSetWakeupOnoffListener;
	}

	public void setWakeupId(long wakeupId) {
		this.wakeupId = wakeupId;
	}

	public void setOnoff(int onoff) {
		this.onoff = onoff;
	}
}
