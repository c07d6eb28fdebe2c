package com.microchip.ja.android.platinum.exception;

/**
 * Helpers for exceptions raised from native code.
 */
public class JNIExceptions {

	/**
	 * Puts the native frame (function, source file and line) on top of the throwable's stack
	 * trace, so the trace shows where in the native code it was raised.
	 */
	public static void addStackTraceElement(Throwable throwable, String functionName, String file, int line) {
		StackTraceElement[] trace = throwable.getStackTrace();
		StackTraceElement[] newTrace = new StackTraceElement[trace.length + 1];
		newTrace[0] = new StackTraceElement("<native>", functionName, file, line);
		System.arraycopy(trace, 0, newTrace, 1, trace.length);
		throwable.setStackTrace(newTrace);
	}
}
