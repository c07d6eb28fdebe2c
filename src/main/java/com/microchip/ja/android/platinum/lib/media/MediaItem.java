package com.microchip.ja.android.platinum.lib.media;

/**
 * One audio file of the local media store. The id is the store's numeric row id kept as a string.
 * Two items are equal when their file paths are.
 */
public class MediaItem {

	private String id;
	private String title;
	private String artist;
	private String album;
	private String filePath;
	private String mimeType;
	private long size;
	private long duration;
	private String albumArt;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * The album art path. The scan never sets it, so it stays null.
	 */
	public String getAlbumArt() {
		return albumArt;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof MediaItem))
			return false;
		MediaItem other = (MediaItem) obj;
		return filePath == null ? other.filePath == null : filePath.equals(other.filePath);
	}

	@Override
	public int hashCode() {
		return filePath == null ? 0 : filePath.hashCode();
	}
}
