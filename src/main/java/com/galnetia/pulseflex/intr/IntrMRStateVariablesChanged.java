/*
 * Callback that reports a success flag, a key/value pair, a second lastKey/lastNewValue pair and a
 * playingCtts string.
 */
package com.galnetia.pulseflex.intr;

public interface IntrMRStateVariablesChanged {
	public abstract void onVariablesChanged(Boolean isOk, String key, String newValue, String lastKey, String lastNewValue, String playingCtts);
}
