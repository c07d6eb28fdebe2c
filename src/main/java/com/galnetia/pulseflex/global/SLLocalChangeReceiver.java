/*
 * Exits the whole app when the device locale changes, after logging the new locale. Any exception
 * from the exit call is printed and swallowed, so the receiver returns normally.
 */
package com.galnetia.pulseflex.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnetia.common.ui.activity.GalnetiaBaseActivity;
import com.galnetia.pulseflex.utils.SLLog;

public class SLLocalChangeReceiver extends BroadcastReceiver {
	private String TAG = SLLocalChangeReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		SLLog.d(this.TAG, "Locale has changed : "
				+ context.getResources().getConfiguration().locale);
		try {
			SLLog.d(this.TAG, "Exit app ..............");
			GalnetiaBaseActivity.exitApp();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
