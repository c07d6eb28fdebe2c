/*
 * Callback through which an index bar reports the touched Y, the chosen section's item position
 * and that item's text.
 */
package com.galnetia.pulseflex.customview;

public interface IIndexBarFilter {
	public void filterList(float sideIndexY, int itemPosition, String itemText);
}
