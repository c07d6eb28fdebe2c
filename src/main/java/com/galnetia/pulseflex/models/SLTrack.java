package com.galnetia.pulseflex.models;

/**
 * The track a smart device is playing, as its status screens report it. Times are in seconds.
 * source is the number after the play state ("play:7" gives 7): -1 nothing loaded, -2 unknown,
 * 1000 an outside stream.
 */
public class SLTrack {

    /**
     * Starts empty rather than null: the play screen compares it before any status has arrived.
     */
    private String name = "";
    private String artistName;
    private String albumName;
    private String mimeType;
    private String bitrate;
    private int totalDuration;
    private int currentTime;
    private int source;
    private String albumArt;
    private boolean albumArtPresent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public void setAlbumArtPresent(boolean albumArtPresent) {
        this.albumArtPresent = albumArtPresent;
    }
}
