package com.galnetia.pulseflex.intr;

/**
 * The method name is spelled as it stands, so implementers must match it exactly.
 */
public interface IntrOnBackPressed {
	/**
	 * True if active Fragment consumed the backPressed,false of active fragment
	 * did not consume the backPressed like mainFragment
	 */
	public boolean onBackButtonBressed();
}
