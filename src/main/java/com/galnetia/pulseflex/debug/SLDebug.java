/*
 * Holds global debug switches and a shared preferences helper, fetched once at class load.
 */
package com.galnetia.pulseflex.debug;

import com.galnetia.pulseflex.utils.SLSpUtils;

public class SLDebug {
	public static SLSpUtils sp = SLSpUtils.getInstance();
	
	public static  boolean debug = true;
	
	public static boolean testDate = true;
}
