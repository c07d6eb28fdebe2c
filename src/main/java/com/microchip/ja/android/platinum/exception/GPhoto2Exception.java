package com.microchip.ja.android.platinum.exception;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The message gets the code and its mapped text; for example, code -1 gives "m (-1: GP_ERROR:
 * Generic Error.)". A code not in the map shows as "null".
 */
public class GPhoto2Exception extends JNIException {
    /**
     * Mapping of error codes to strings.
     */
    private final static Map<Integer, String> errorCodes = new HashMap<Integer, String>();
    
    /**
     * Add an error code to our map of strings.
     */
    private static void addErrorCode(int code, String def, String msg) {
        errorCodes.put(code, def + ": " + msg);
    }
    
    static {
        addErrorCode(0,     "GP_OK",    "Everything is OK.");
        addErrorCode(-1,    "GP_ERROR", "Generic Error.");
    }
    
    /**
     * Create a new GPhoto2Exception with the given error code and message.
     * 
     * @param code int
     * @param m string
     */
    public GPhoto2Exception (int code, String m) {
        super (m + " (" + code + ": " + errorCodes.get(code) + ")");
        // Every construction also logs the message at error level under JNILOG.
        Log.e("JNILOG","=========================================" + m);
    }
}
