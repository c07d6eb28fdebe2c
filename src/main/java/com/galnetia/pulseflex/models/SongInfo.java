package com.galnetia.pulseflex.models;

import android.text.TextUtils;

/**
 * One audio file of the phone, offered for upload. Duration is in milliseconds and the size in
 * bytes. Two songs are equal when their file paths are, so a file listed by both the internal and
 * the external store is kept once.
 */
public class SongInfo {

    private String songName;
    private String fileName;
    private String fileType;
    private String filePath;
    private long duration;
    private long fileSize;
    private String artistName;
    private String albumName;
    private String albumArtPath;
    /**
     * Whether the user ticked it for upload.
     */
    private boolean isCheck;

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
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

    public String getAlbumArtPath() {
        return albumArtPath;
    }

    public void setAlbumArtPath(String albumArtPath) {
        this.albumArtPath = albumArtPath;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof SongInfo) ? TextUtils.equals(filePath, ((SongInfo) o).filePath) : false;
    }

    @Override
    public int hashCode() {
        return filePath == null ? 0 : filePath.hashCode();
    }
}
