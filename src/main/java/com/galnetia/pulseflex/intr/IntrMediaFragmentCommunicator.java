/*
 * Callback whose onLoad receives a load type, such as LOAD_MUSIC_SOURCE (101) or LOAD_MEDIA_PLAYER
 * (102), together with the SLSmartDevice it concerns.
 */
package com.galnetia.pulseflex.intr;

import com.galnetia.pulseflex.models.SLSmartDevice;

public interface IntrMediaFragmentCommunicator {
	public final static int LOAD_MUSIC_SOURCE = 101;
	public final static int LOAD_MEDIA_PLAYER = 102;
	public void onLoad(int loadType, SLSmartDevice device);
}
