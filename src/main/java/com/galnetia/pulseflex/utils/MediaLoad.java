package com.galnetia.pulseflex.utils;

/**
 * Log tag of the phone's own playback in MediaPlayerUtils.
 */
public class MediaLoad {
	public static final String TAG = MediaLoad.class.getSimpleName();
}
