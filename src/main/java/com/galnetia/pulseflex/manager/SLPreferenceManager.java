/*
 * Lazily created singleton over one SharedPreferences file named after the app package, opened in
 * private mode through the application context, so no Activity is held. Every store commits
 * synchronously and ignores the returned success flag. Missing keys read as "" for strings and
 * false for booleans.
 */
package com.galnetia.pulseflex.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class SLPreferenceManager {

    private SharedPreferences mPrefs;
    /**
     * One editor is reused for every store call.
     */
    private SharedPreferences.Editor mEdit;

    private static SLPreferenceManager sInstance;

    private SLPreferenceManager(Context ctx) {
        mPrefs = ctx.getApplicationContext().getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        mEdit = mPrefs.edit();
    }

    public static SLPreferenceManager getInstance(Context ctx) {

        if (sInstance == null) {
            sInstance = new SLPreferenceManager(ctx);
        }

        return sInstance;
    }

    public void storeStringPref(String key, String string) {
        mEdit.putString(key, string).commit();
    }

    public String getStringPref(String key) {
        return mPrefs.getString(key, "");
    }

    public void storeBooleanPref(String key, boolean b) {
        mEdit.putBoolean(key, b).commit();
    }

    public boolean getBooleanPref(String key) {
        return mPrefs.getBoolean(key, false);
    }

}
