/*
 * Scan listener that records the file path of each scanned item in a list without duplicates;
 * every caller shares one lazily created instance. Only onScanComplete does any work, and the
 * genre, artist and album callbacks accept their lists and do nothing.
 */
package com.microchip.ja.android.platinum.lib.media;

import android.content.Context;

import java.util.ArrayList;

public class JBAMediaController implements IntrMediaScan {

    private static JBAMediaController INTSANCE = null;
    private Context mContext;
    private ArrayList<String> mSongList = new ArrayList<String>();

    private JBAMediaController(Context context) {
        this.mContext = context;
    }

    /**
     * The context from the first call is kept; contexts passed in later calls are ignored.
     */
    public static JBAMediaController getInstance(Context context) {
        if (INTSANCE == null) {
            INTSANCE = new JBAMediaController(context);
        }
        return INTSANCE;
    }

    public void cleareSongList() {
        this.mSongList.clear();
    }

    public ArrayList<String> getSongList() {
        return this.mSongList;
    }

    public void onScanComplete(ArrayList<MediaItem> mediaList) {
        for (MediaItem mediaItem : mediaList) {
            if (!this.mSongList.contains(mediaItem.getFilePath())) {
                this.mSongList.add(mediaItem.getFilePath());
            }
        }
    }

    public void onGenresScanComplete(ArrayList<MediaItem> mediaList) {

    }

    public void onArtistScanComplete(ArrayList<MediaItem> mediaList) {

    }

    public void onAlbumsScanComplete(ArrayList<MediaItem> mediaList) {

    }
}
