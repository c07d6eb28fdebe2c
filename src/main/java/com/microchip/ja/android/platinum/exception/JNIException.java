/*
 * A Throwable carrying a message, whose __jni_setLocation passes this exception with a function
 * name, file and line to JNIExceptions.addStackTraceElement.
 */
package com.microchip.ja.android.platinum.exception;

public class JNIException extends Throwable{
	
	public JNIException (String message){
		
		super(message);
	}
	
    public void __jni_setLocation(String functionName, String file, int line) {
        JNIExceptions.addStackTraceElement(this, functionName, file, line);
    }	
}
