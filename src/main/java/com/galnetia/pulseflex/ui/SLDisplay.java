/*
 * An empty interface that declares no methods or constants.
 */
package com.galnetia.pulseflex.ui;

public interface SLDisplay {
}
