/*
 * Turns Android Wi-Fi broadcasts into short string tags and passes each to the single listener
 * given at construction. Four broadcast actions are handled: radio enabled or disabled, scan
 * results ready, network connected or disconnected, and supplicant authentication errors or
 * completion. Any other action or state is logged and ignored. The receiver keeps no state apart
 * from the listener.
 */
package com.galnetia.pulseflex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import com.galnetia.pulseflex.constants.SLConstants;

public class SLWifiChangeReceiver extends BroadcastReceiver {
    
    private static final String TAG = "SLWifiChangeReceiver";
    
    /**
     * Called with one of the SLConstants Wi-Fi tags, or the literal "wifi_pwd_error" for an
     * authentication failure.
     */
    public interface OnWifiStateChangedListener {
        void onWifiStateChanged(String wifiState);
    }
    
    private OnWifiStateChangedListener mOnWifiStateChangedListener;

    /**
     * The listener is called without a null check on every matched broadcast, so it must be
     * non-null.
     */
    public SLWifiChangeReceiver(OnWifiStateChangedListener mOnWifiStateChangedListener) {
        this.mOnWifiStateChangedListener = mOnWifiStateChangedListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SLLog.d(TAG, "Intent action = " + intent.getAction());
        
        if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            SLLog.d(TAG, "WIFI_STATE_CHANGED_ACTION");
            // A missing extra reads as -1 and matches neither branch, and the intermediate
            // ENABLING and DISABLING states give no callback.
            if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1) == WifiManager.WIFI_STATE_DISABLED) {
                SLLog.d(TAG, "TAG_WIFI_STATE_DISABLED");
                mOnWifiStateChangedListener.onWifiStateChanged(SLConstants.TAG_WIFI_STATE_DISABLED);
            } else if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1) == WifiManager.WIFI_STATE_ENABLED) {
                SLLog.d(TAG, "TAG_WIFI_STATE_ENABLED");
                mOnWifiStateChangedListener.onWifiStateChanged(SLConstants.TAG_WIFI_STATE_ENABLED);
            }
        } else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            SLLog.d(TAG, "TAG_WIFI_RESULT_AVAILABLE");
            mOnWifiStateChangedListener.onWifiStateChanged(SLConstants.TAG_WIFI_RESULT_AVAILABLE);
        } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            SLLog.d(TAG, "NETWORK_STATE_CHANGED_ACTION");
            // Only CONNECTED and DISCONNECTED are forwarded, so states such as CONNECTING are
            // dropped.
            if (((NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)).getState() == NetworkInfo.State.CONNECTED) {
                SLLog.d(TAG, "TAG_WIFI_CONNECTED");
                mOnWifiStateChangedListener.onWifiStateChanged(SLConstants.TAG_WIFI_CONNECTED);
            }else if (((NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)).getState() == NetworkInfo.State.DISCONNECTED){
                SLLog.d(TAG, "TAG_WIFI_DISCONNECTED");
                mOnWifiStateChangedListener.onWifiStateChanged(SLConstants.TAG_WIFI_DISCONNECTED);
            }
        } else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            // The error is checked before the new state, so an authentication failure wins. With
            // no error extra the default 0 falls through to the state check.
            if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                SLLog.d(TAG, "TAG_WIFI_PWD_ERROR");
                mOnWifiStateChangedListener.onWifiStateChanged("wifi_pwd_error");
            } else if ((SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE) == SupplicantState.COMPLETED) {
                SLLog.d(TAG, "TAG_WIFI_CONNECTED");
                mOnWifiStateChangedListener.onWifiStateChanged(SLConstants.TAG_WIFI_CONNECTED);
            }
        }
    }
}
