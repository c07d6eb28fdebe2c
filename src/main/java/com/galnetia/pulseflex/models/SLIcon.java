package com.galnetia.pulseflex.models;

import java.io.Serializable;

/**
 * Keep serialVersionUID unchanged so that instances serialized earlier still deserialize.
 */
public class SLIcon implements Serializable{
    private static final long serialVersionUID = -2771292687165679998L;
	private String id = null;
	private String text = null;
	private String value  =null;
	private String flags = null;
	private String resURL = null;
	/**
	 * icon of the device
	 * @param id identifier of the icon
	 * @param text of the icon
	 * @param iconFlags flags of the icon
	 * @param resourceURL
	 */
	public SLIcon(String id, String text, String iconFlags, String resourceURL) {

		// The constructor does not set value. It stays null until setValue is called.
		this.id	=	id;
		this.text	=	text;
		this.resURL	=	resourceURL;
		this.flags	=	iconFlags;
	}

	/**
	 * get Icon Id
	 * @return icon identifier
	 */
	public String getId() {
		return id;
	}

	/**
	 * get Icon Text
	 * @return icon Text of the Icon
	 */
	public String getText() {
		return this.text;
	}
	
	/**
     * get Value
     * @return icon value of the Icon
     */
    public String getValue() {
        return this.value;
    }
    
    /**
     * set Value
     * @param value icon value of the Icon
     */
    public void setValue(String value) {
        this.value	=	value;
    }

	/**
	 * get icon flags
	 * @return the icon flags
	 */
	public String getFlags() {
		return this.flags;
	}
	
	/**
	 * get resource Url
	 * @return resource Url of the icon
	 */
	public String getResURL() {
		return this.resURL;
	}

	@Override
	public String toString() {
		// value is not included in this text.
		return "Icon-iconId:" + id + ",text:" + text + ",resourceUrl:" + resURL
				+ ",iconflags:" + flags;
	}
}
