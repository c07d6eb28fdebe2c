/*
 * Receives the browsed items of one container object, keyed by device UUID and the browsed object
 * id.
 */
package com.microchip.ja.android.platinum;

import com.microchip.ja.android.platinum.lib.media.SLDmsBrowsedItem;

import java.util.ArrayList;

public interface OnMediaListUpdateListener {
	void onMediaListUpdate(String deviceUUid, String browseObjectId, ArrayList<SLDmsBrowsedItem> listObject);
}
