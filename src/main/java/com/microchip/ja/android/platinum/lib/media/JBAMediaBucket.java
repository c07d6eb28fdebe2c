/*
 * Keeps one shared in-memory index of scanned audio items: a flat item list with a lookup by file
 * path, a list of song paths, and per-name buckets for genres, albums, artists and playlists. Each
 * bucket adder creates the list for a name the first time it sees that name, and afterwards
 * appends an item only if an equal one is not already present. Getters return the live lists and
 * maps rather than copies, so callers see later additions and can change the contents. Every
 * caller gets the same lazily created instance, so contents build up across scans.
 */
package com.microchip.ja.android.platinum.lib.media;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The class copies over the Audio Related Items from the Local Media and buckets the items either based on
 * Songs/Artist/Album/Genres.
 *
 */
public class JBAMediaBucket {
    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static JBAMediaBucket INSTANCE = null;

    /**
     * Bucket maps keyed by genre, album, artist or playlist name; each list keeps its items in
     * insertion order with no duplicates.
     */
    private ConcurrentHashMap<String, ArrayList<MediaItem>> mGenresMap = new ConcurrentHashMap<String, ArrayList<MediaItem>>();
    private ConcurrentHashMap<String, ArrayList<MediaItem>> mAlbumMap = new ConcurrentHashMap<String, ArrayList<MediaItem>>();
    private ConcurrentHashMap<String, ArrayList<MediaItem>> mArtistMap = new ConcurrentHashMap<String, ArrayList<MediaItem>>();
    private ConcurrentHashMap<String, ArrayList<MediaItem>> mPlayListMap = new ConcurrentHashMap<String, ArrayList<MediaItem>>();

    /**
     * mediaList and songMap are filled together by addMediaItem, so every item in the list can
     * also be found through its file path.
     */
    private ArrayList<MediaItem> mediaList = new ArrayList<MediaItem>();
    /**
     * Plain file paths kept apart from mediaList; only addSong and deleteSong change this list.
     */
    private ArrayList<String> mSongList = new ArrayList<String>();
    private ConcurrentHashMap<String, MediaItem> songMap = new ConcurrentHashMap<String, MediaItem>();

    public static JBAMediaBucket getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new JBAMediaBucket();
        }
        return INSTANCE;
    }

    private JBAMediaBucket() {
    }

    public ConcurrentHashMap<String, ArrayList<MediaItem>> getGenresMap() {
        return this.mGenresMap;
    }

    /**
     * Returns null when no bucket exists for that name.
     */
    public ArrayList<MediaItem> getGenresList(String genresname) {
        return this.mGenresMap.get(genresname);
    }

    /**
     * Always reports true, whether or not a bucket existed.
     */
    public boolean removeGenres(String genresName) {
        this.mGenresMap.remove(genresName);
        return true;
    }

    public void addSong(String path) {
        // contains is a linear scan, so adding n distinct paths costs on the order of n²
        // comparisons overall.
        if (!mSongList.contains(path)) {
            this.mSongList.add(path);
        }
    }

    public void addMediaItem(MediaItem mediaItem) {
        // An item already in the list is skipped, so songMap keeps its mapping. A non-equal item
        // with an already-used path is still appended and replaces that path's songMap entry,
        // leaving both items in mediaList.
        if (!mediaList.contains(mediaItem)) {
            mediaList.add(mediaItem);
            songMap.put(mediaItem.getFilePath(), mediaItem);
        }
    }

    public ArrayList<MediaItem> getMediaItemList() {
        return this.mediaList;
    }

    /**
     * All four bucket adders follow this rule. An existing bucket gets the item only if it is not
     * already there. An unseen name gets a new list, which stays empty when mediaItem is null, so
     * a name can be registered with no items. The result is always true.
     */
    public boolean addMediaItemToGenresBucket(String genres, MediaItem mediaItem) {
        if(this.mGenresMap.containsKey(genres))
        {
            ArrayList<MediaItem> mediaList = this.mGenresMap.get(genres);
            if( mediaList.contains(mediaItem) == false)
            {
                mediaList.add(mediaItem);
            }
        }
        else
        {
            ArrayList<MediaItem> mediaList = new ArrayList<MediaItem>();
            if( mediaItem != null ) {
                mediaList.add(mediaItem);
            }
            this.mGenresMap.put(genres,mediaList);
        }
        return true;
    }

    /**
     * Same rule as the genre bucket, keyed by album name.
     */
    public boolean addMedieaitemToAlbumBucket(String albumName,MediaItem mediaItem)
    {
        if(mAlbumMap.containsKey(albumName)) {

            ArrayList<MediaItem> mediaItemList = mAlbumMap.get(albumName);

            if( !mediaItemList.contains(mediaItem))
            {
                mediaItemList.add(mediaItem);
            }
        } else {
            ArrayList<MediaItem> mediaList = new ArrayList<MediaItem>();
            if( mediaItem != null ) {
                mediaList.add(mediaItem);
            }
            this.mAlbumMap.put(albumName,mediaList);
        }
        return true;
    }

    /**
     * Same rule as the genre bucket, keyed by artist name.
     */
    public boolean addMediaItemToArtistBucket(String artistName, MediaItem mediaItem)
    {
        if(mArtistMap.containsKey(artistName)) {
            ArrayList<MediaItem> mediaItemList = mArtistMap.get(artistName);
            if( !mediaItemList.contains(mediaItem))
            {
                mediaItemList.add(mediaItem);
            }
        } else {
            ArrayList<MediaItem> mediaList = new ArrayList<MediaItem>();
            if( mediaItem != null ) {
                mediaList.add(mediaItem);
            }
            this.mArtistMap.put(artistName,mediaList);
        }
        return true;
    }

    /**
     * Copies the key set at call time; ConcurrentHashMap iteration follows no sorted order, so the
     * names come back in no defined order.
     */
    public ArrayList<String> getAllArtistNames()
    {
        ArrayList<String> artistNames = new ArrayList<String>();
        for(String artist : mArtistMap.keySet())
        {
            artistNames.add(artist);
        }
        return artistNames;
    }

    public ArrayList<String> getAllAlbumNames()
    {
        ArrayList<String> albumNames = new ArrayList<String>();
        for(String album : mAlbumMap.keySet())
        {
            albumNames.add(album);
        }
        return albumNames;
    }

    public ArrayList<String> getAllGenresNames()
    {
        ArrayList<String> genresNames = new ArrayList<String>();
        for(String genres : mGenresMap.keySet())
        {
            genresNames.add(genres);
        }
        return genresNames;
    }

    /**
     * Returns null when the album has no bucket.
     */
    public ArrayList<MediaItem> getAlbumSongs(String albumName)
    {
        return this.mAlbumMap.get(albumName);
    }


    public ArrayList<MediaItem> getArtistSongs(String  artistName)
    {
        return this.mArtistMap.get(artistName);
    }

    /**
     * Removes only the first equal path; addSong keeps paths unique, so there is never a second
     * one.
     */
    public void deleteSong(String path) {
        if (mSongList.contains(path)) {
            mSongList.remove(path);
        }
    }

    /**
     * Same bucket rule as the genre, album and artist adders, keyed by playlist name, and the name
     * is logged on each call.
     */
    public boolean addMediaItemToPlayList(String playListName, MediaItem mediaItem) {
        Log.d("playlist", "PlayListName:" + playListName);
        if (mPlayListMap.containsKey(playListName)) {
            ArrayList<MediaItem> mediaItemList = mPlayListMap.get(playListName);
            if (!mediaItemList.contains(mediaItem)) {
                mediaItemList.add(mediaItem);
            }
        } else {
            ArrayList<MediaItem> mediaList = new ArrayList<MediaItem>();
            if (mediaItem != null) {
                mediaList.add(mediaItem);
            }
            mPlayListMap.put(playListName, mediaList);
        }
        return true;

    }

    /**
     * Looks up the exact path stored by addMediaItem; returns null when the path is unknown.
     */
    public MediaItem getMediaItem(String path) {
        return songMap.get(path);
    }
}
