/*
 * Groups standalone helpers with no shared state. They turn an int address into dotted form, map
 * Wi-Fi capability text to numeric security codes, and spot setup-mode speaker SSIDs by prefix.
 * Others read the locale and time zone, split semicolon-separated MAC lists, downsample drawables,
 * and map sound names to bundled icons. The locale helpers read the app context's configuration on
 * each call.
 */
package com.galnetia.pulseflex.utils;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.constants.SLConstants;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SLTools {
    private static final String TAG = SLTools.class.getSimpleName();

    public static String intToIP(int in) {
        return String.valueOf((in & 0x000000ff)) + "." + String.valueOf(((in >> 8) & 0x000000ff)) + "."
                + String.valueOf(((in >> 16) & 0x000000ff)) + "." + String.valueOf(((in >> 24) & 0x000000ff));

    }

    public static String getCurrentTime(long time) {
        // A new formatter is made on each call with the default locale and time zone, so the
        // output follows the device settings.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(time);
        return formatter.format(curDate);
    }

    // 3: WEP, 1: PSK, 2: EAP, 4: none
    public static int getSecurity(ScanResult result) {
        // Checks run in order, so a capability string naming both WEP and PSK yields 3. Text with
        // none of the three gives 4.
        if (result.capabilities.contains("WEP")) {
            return 3;
        } else if (result.capabilities.contains("PSK")) {
            return 1;
        } else if (result.capabilities.contains("EAP")) {
            return 2;
        }
        return 4;
    }

    /**
     * Uses the same codes as the ScanResult overload, but matches WPA instead of PSK and accepts
     * lowercase only for WEP and WPA, e.g. "wpa2" gives 1 while "eap" gives 4.
     */
    public static int getSecurity(String wifiLockType) {
        int security;
        if (wifiLockType.contains("WEP") || wifiLockType.contains("wep")) {
            security = 3;
        } else if (wifiLockType.contains("WPA") || wifiLockType.contains("wpa")) {
            security = 1;
        } else if (wifiLockType.contains("EAP")) {
            security = 2;
        } else {
            security = 4;
        }
        return security;
    }

    /**
     * True when the SSID starts with any of the five setup-mode prefixes from SLConstants; the
     * comparison is case-sensitive.
     */
    public static boolean isUnconfiguredWifi(String ssid) {
        return ssid.startsWith(SLConstants.UNCONFIGURED_SPEAKER_WIFI_PREFIX)
                || ssid.startsWith(SLConstants.UNCONFIGURED_SL_SPEAKER_WIFI_PREFIX)
                || ssid.startsWith(SLConstants.UNCONFIGURED_SLPULSE_SPEAKER_WIFI_PREFIX)
                || ssid.startsWith(SLConstants.UNCONFIGURED_SLP_SPEAKER_WIFI_PREFIX)
                || ssid.startsWith(SLConstants.UNCONFIGURED_SLP_SPEAKER_WIFI_PREFIX2);
    }

    /**
     * 获取当前系统语言编码
     */
    public static String getCurrentSystemLanguageCode() {
        Configuration conf = SLPulseFlexApp.getContext().getResources().getConfiguration();
        Locale curLocale = conf.locale;
        String lang = curLocale.getLanguage();
        String country = curLocale.getCountry();
        // Joins language and country, e.g. "en_US". A locale with no country yields a trailing
        // underscore, such as "en_".
        return lang + "_" + country;
    }

    /**
     * 获取当前系统国家编码
     */
    public static String getCurrentSystemCountryCode(){
        Configuration conf = SLPulseFlexApp.getContext().getResources().getConfiguration();
        Locale curLocale = conf.locale;
        return curLocale.getCountry();
    }

    public static boolean isBeijingTimeZone() {
        boolean result = false;
        TimeZone curTimeZone = TimeZone.getDefault();
        String timeZoneId = curTimeZone.getID();
        SLLog.d(TAG, "getTimeZoneId:  " + timeZoneId);
        // Only this exact zone ID counts, ignoring case; other IDs with the same offset return
        // false.
        if ("Asia/Shanghai".equalsIgnoreCase(timeZoneId)) {
            SLLog.d(TAG, "isBeijingTimeZone:  " + true);
            result = true;
        }
        return result;
    }

    public static String[] parseMacList(String macList) {
        String[] macs;
        if(TextUtils.isEmpty(macList)) {
            macs = null;
        } else {
            int index1 = macList.indexOf(";");
            int index2 = macList.lastIndexOf(";");
            // Equal first and last positions mean exactly one separator, e.g. "aa:bb;" gives the
            // single entry "aa:bb". With several separators, the final character is dropped before
            // splitting, so "a;b;" gives ["a", "b"]. Null or empty input returns null.
            if(index1 == index2) {
                macs = new String[1];
                macs[0] = macList.substring(0, index2);
            } else {
                String subString = macList.substring(0, macList.length() - 1);
                macs = subString.split(";");
            }
        }
        return  macs;
    }

    // 压缩图片
    public static Bitmap getCompressImage(int resID){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills in the image size. The second halves width and height,
        // keeping a quarter of the full pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(SLPulseFlexApp.getInstance().getResources(), resID, options);
        options.inSampleSize = 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(SLPulseFlexApp.getInstance().getResources(), resID,options);
    }

    /**
     * 比较wakeup或者sleep模式的铃声
     */
    public static int compareWakeupOrSleepMusicIconResourceId(String iconUrl) {
        // The first name found as a substring of the URL wins. Null or an unmatched URL returns 0.
        int resId = 0;
        if(null != iconUrl) {
            if (iconUrl.contains("C02_SLEEP_01")) {
                resId = R.drawable.gdadiao;
            } else if (iconUrl.contains("C02_SLEEP_02")) {
                resId = R.drawable.thunderstorm;
            } else if (iconUrl.contains("C02_SLEEP_03")) {
                resId = R.drawable.rain;
            } else if (iconUrl.contains("C02_SLEEP_04")) {
                resId = R.drawable.summernight;
            } else if (iconUrl.contains("C02_WAKE_UP_01")) {
                resId = R.drawable.wave;
            } else if (iconUrl.contains("C02_WAKE_UP_02")) {
                resId = R.drawable.river;
            } else if (iconUrl.contains("C02_WAKE_UP_03")) {
                resId = R.drawable.jbdadiao;
            } else if (iconUrl.contains("C02_WAKE_UP_04")) {
                resId = R.drawable.bird;
            }
        }
        return resId;
    }

    /**
     * 是否包含中文
     */
    public static boolean isCN(String name){
        boolean flag = false;
        try {
            // Compares the UTF-8 byte count with the character count, so any character outside
            // ASCII sets the flag. For example, "é" is 2 bytes for 1 char, and each Chinese
            // character takes 3 bytes.
            int n = name.getBytes("UTF-8").length;
            int m = name.length();
            if(n != m){
                flag = true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return flag;
    }

}
