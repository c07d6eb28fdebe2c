/*
 * Maps a list of media items to their file paths in the same order; a null list gives an empty
 * result.
 */
package com.microchip.ja.android.platinum.lib.media;

import java.util.ArrayList;

/**
 * Utility Methods...
 */
public class JBAMediaUtility
{

	public static synchronized ArrayList<String> getFilepathFromMediaList(
			ArrayList<MediaItem> mediaList)
	{
		ArrayList<String> fileList = new ArrayList<String>();
		if(mediaList != null)
		{
			for(MediaItem mediaItem : mediaList)
			{
				fileList.add(mediaItem.getFilePath());
			}
		}
		return fileList;
	}
}
