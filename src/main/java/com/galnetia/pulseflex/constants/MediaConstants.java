/*
 * Non-final static string keys for media source, list and playback values.
 */
package com.galnetia.pulseflex.constants;

public class MediaConstants {

	public static String MEDIA_SOURCE = "media_source";

	public static String MEDIA_LIST = "media_list";

	public static String MEDIA_PLAY = "media_play";
}
