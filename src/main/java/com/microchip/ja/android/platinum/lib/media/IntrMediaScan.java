/*
 * Callback contract for a media scan: a receiver is handed finished item lists, with one method
 * for the full scan and one each for genre, artist and album results.
 */
package com.microchip.ja.android.platinum.lib.media;

import java.util.ArrayList;

public interface IntrMediaScan {

    public void onScanComplete(ArrayList<MediaItem> mediaList);

    public void onGenresScanComplete(ArrayList<MediaItem> mediaList);

    public void onArtistScanComplete(ArrayList<MediaItem> mediaList);

    public void onAlbumsScanComplete(ArrayList<MediaItem> mediaList);
}
