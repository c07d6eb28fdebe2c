/*
 * Base callback that reports a failed browse request for one device id.
 */
package com.microchip.ja.android.platinum;

public interface IntrDeviceListener {
	 void OnBrowseResponseError(String deviceId);
}
