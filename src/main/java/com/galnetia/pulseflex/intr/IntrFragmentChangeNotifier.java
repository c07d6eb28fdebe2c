/*
 * Callback that passes the name of the fragment that changed to the implementer.
 */
package com.galnetia.pulseflex.intr;

public interface IntrFragmentChangeNotifier {

	public abstract void notifyFragmentChanged(String fragmentName);
}
