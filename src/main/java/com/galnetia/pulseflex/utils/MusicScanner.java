/*
 * Builds the device's list of playable songs from the Android media store. The public scanMusic
 * queries the external and then the internal audio tables through the private overload. That
 * overload reads each music row into a SongInfo, looks up a cover image path in the album table,
 * and keeps only files whose names end in a known audio extension. The public method then merges
 * both lists, skipping entries already present.
 */
package com.galnetia.pulseflex.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galnetia.pulseflex.models.SongInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicScanner {

    private String TAG = this.getClass().getSimpleName();
    /**
     * Column order here fixes the cursor indexes read in the private scanMusic: 0 is the music
     * flag, 1 the title, and so on up to 9, the album key. Reordering this array silently swaps
     * fields.
     */
    private String[] projection = { MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_KEY };
    private String[] selection = { MediaStore.Audio.Media.IS_MUSIC };

    public MusicScanner() {

    }

    /**
     * External results come first and keep their order. A later song is added only if contains,
     * which relies on SongInfo.equals, finds no match already in the list.
     */
    public List<SongInfo> scanMusic(ContentResolver cr) {
        /* scan external and internal media. */
        List<SongInfo> tempSongInfo =new ArrayList<>();
        List<SongInfo> tempExternal = scanMusic(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,cr);
        List<SongInfo> tempInternal = scanMusic(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,cr);
        if (tempExternal!=null){
            for (SongInfo songInfo:tempExternal){
                if (!tempSongInfo.contains(songInfo)){
                    tempSongInfo.add(songInfo);
                }
            }
        }
        if (tempInternal!=null){
            for (SongInfo songInfo:tempInternal){
                if (!tempSongInfo.contains(songInfo)){
                    tempSongInfo.add(songInfo);
                }
            }
        }
        return tempSongInfo;
    }

    /**
     * Synchronized on the scanner instance, so two scans through one object run one after the
     * other. Any exception during the query or row reading is logged, and the songs gathered up to
     * that row are still returned.
     */
    private synchronized List<SongInfo> scanMusic(Uri path,ContentResolver cr) {
        List<SongInfo> songInfoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = cr.query(path, projection, null, null, null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    // Rows whose music flag is 0 are skipped before any other column is read or
                    // the album table is queried.
                    if (cursor.getInt(0) == 0) {
                        continue;
                    }
                    SongInfo songInfo = new SongInfo();
                    // column indexes follow the order of the projection
                    songInfo.setSongName(cursor.getString(1));
                    songInfo.setFileName(cursor.getString(2));
                    songInfo.setFileType(cursor.getString(3));
                    songInfo.setFilePath(cursor.getString(4));
                    songInfo.setDuration(cursor.getLong(5));
                    songInfo.setFileSize(cursor.getLong(6));
                    songInfo.setArtistName(cursor.getString(7));
                    songInfo.setAlbumName(cursor.getString(8));
                    String musicAlbumKey = cursor.getString(9);

                    // The cover lookup always uses the external album table, also for rows from
                    // the internal scan. It runs one extra query per song, matched by album key.
                    Cursor myCoverCursor = cr.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Albums.ALBUM_ART }, MediaStore.Audio.Albums.ALBUM_KEY + " = ?", new String[] { musicAlbumKey }, null);
                    if(myCoverCursor != null && 0 < myCoverCursor.getCount()) {
                        myCoverCursor.moveToFirst();
                        int index = myCoverCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
                        String musicAlbumArtPath = myCoverCursor.getString(index);
                        // An empty path, a path to a file that no longer exists, or no matching
                        // album row all leave the cover path as an empty string rather than null.
                        if (musicAlbumArtPath != null && !"".equals(musicAlbumArtPath)) {
                            File file = new File(musicAlbumArtPath);
                            if(file.exists()){
                                songInfo.setAlbumArtPath(musicAlbumArtPath);
                            } else {
                                songInfo.setAlbumArtPath("");
                            }
                        } else {
                            songInfo.setAlbumArtPath("");
                        }
                    } else {
                        songInfo.setAlbumArtPath("");
                    }
                    if (myCoverCursor != null) {
                        myCoverCursor.close();
                    }

                    if (filterName(songInfo.getFileName())) {
                        songInfoList.add(songInfo);
                    }
                }
                cursor.close();
            }
        } catch (Exception ex) {
            SLLog.e("MusicScanner", "MusicScanner exception = " + ex.toString());
        } finally {
            if (null != cursor)
                cursor.close();
        }
        SLLog.e("MusicScanner","MusicScanner size   "+songInfoList.size());
        return songInfoList;

    }
    private boolean filterName(String name) {
        // Lowercasing first makes the match case-insensitive, e.g. "Track.FLAC" passes. A null
        // name throws here, and the caller's catch ends that scan.
        String nameString=name.toLowerCase();
        return (nameString.endsWith(".mp3") || nameString.endsWith(".aif")
            || nameString.endsWith(".aiff")
            || nameString.endsWith(".aif")
            || nameString.endsWith(".asf")
            || nameString.endsWith(".wma")
            || nameString.endsWith(".m4a")
            || nameString.endsWith(".aac")
            || nameString.endsWith(".3gp")
            || nameString.endsWith(".3g2")
            || nameString.endsWith(".dff")
            || nameString.endsWith(".dsf")
            || nameString.endsWith(".flac"));
    }
}
