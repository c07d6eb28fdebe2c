/*
 * An AndroidTestCase with one test method, testTaskLogin, whose body is empty.
 */
package com.galnetia.pulseflex.test;

import android.test.AndroidTestCase;

public class SLTestCase extends AndroidTestCase {

	public void testTaskLogin() throws Exception {
	}

}
