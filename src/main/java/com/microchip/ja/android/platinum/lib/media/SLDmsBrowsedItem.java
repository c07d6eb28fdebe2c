/*
 * Value holder for one entry browsed from a media server. Equality uses id, parent id, name, type
 * and metadata, with the strings compared ignoring case; artist, the resource and album URIs and
 * the server UUID play no part. hashCode folds characters the same way, so equal items hash alike
 * and can be used as hash-map keys.
 */
package com.microchip.ja.android.platinum.lib.media;

/**
 * Class Contains Browsed Media Item from DMS.
 */
public class SLDmsBrowsedItem {
	public static final String TAG = SLDmsBrowsedItem.class.getSimpleName();

	private String dmsUuid;
	private String id;
	private String parentId;
	private String name;
	private String artist;
	private int type;
	private String resUri;
	private String albumUri;
	private String metaData;

	public SLDmsBrowsedItem(){
	}
	/**
	 * dmsUuid is not part of this constructor; callers set it separately through setDmsUuid.
	 */
	public SLDmsBrowsedItem(String id, String pId, String name, String artist, int type, 
			String resuri, String albumuri, String metaData){
		this.id = id;
		this.parentId = pId;
		this.name = name;
		this.artist = artist;
		this.type = type;
		this.resUri = resuri;
		this.albumUri = albumuri;
		this.metaData = metaData;
	}

	public String getDmsUuid() {
		return dmsUuid;
	}
	public void setDmsUuid(String dmsUuid) {
		this.dmsUuid = dmsUuid;
	}
	public void setId(String id){
		this.id = id;
	}
	public String getId() {
		return this.id;
	}
	public void setParentId(String pId){
		this.parentId = pId;
	}
	public String getParentId(){
		return this.parentId;
	}
	public String getName(){
		return this.name;
	}
	public void setName(String n){
		this.name = n;
	}
	public void setArtist(String at){
		this.artist = at;
	}
	public String getArtist(){
		return this.artist;
	}
	public int getType(){
		return this.type;
	}
	public void setType(int type){
		this.type = type;
	}
	public void setResUri(String resuri){
		this.resUri = resuri;
	}
	public String getResUri(){
		return this.resUri;
	}
	public void setAlbumUri(String albumuri){
		this.albumUri = albumuri;
	}
	public String getAlbumUri(){
		return this.albumUri;
	}
	public void setMetaData(String md){
		this.metaData = md;
	}
	public String getMetaData(){
		return this.metaData;
	}

	/**
	 * True when the other object is an SLDmsBrowsedItem with the same type and case-insensitively
	 * matching id, parent id, name and metadata, e.g. ids "A1" and "a1" count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if ((obj instanceof SLDmsBrowsedItem) && this.id.equalsIgnoreCase(((SLDmsBrowsedItem) obj).getId())
				&& this.parentId.equalsIgnoreCase(((SLDmsBrowsedItem) obj).getParentId())
				&& this.name.equalsIgnoreCase(((SLDmsBrowsedItem) obj).getName())
				&& this.type == ((SLDmsBrowsedItem) obj).getType()
				&& this.metaData.equalsIgnoreCase(((SLDmsBrowsedItem) obj).getMetaData())
				) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, folded the same way equalsIgnoreCase compares characters.
		int h = foldHash(this.id);
		// Fields are combined in the same order with the usual multiplier of 31, so items that
		// differ only in letter case produce the same hash.
		h = 31 * h + foldHash(this.parentId);
		h = 31 * h + foldHash(this.name);
		h = 31 * h + this.type;
		h = 31 * h + foldHash(this.metaData);
		return h;
	}

	/**
	 * Folds each character to the lower case of its upper case, so "Track" and "TRACK" give the
	 * same value; a null string contributes 0.
	 */
	private static int foldHash(String s) {
		if (s == null) {
			return 0;
		}
		int h = 0;
		for (int i = 0; i < s.length(); i++) {
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
		}
		return h;
	}

	/**
	 * Lists every field except dmsUuid.
	 */
	@Override
	public String toString() {
		return "id:"+this.id+", parentId:"+this.parentId+", name:"+this.name+", artist:"+this.artist+", type:"+this.type+", " +
				"resUri:"+this.resUri+", albumUri:"+this.albumUri+", metaData:"+this.metaData;
	}
}
