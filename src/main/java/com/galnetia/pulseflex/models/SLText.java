/*
 * Serializable description of one text element. Its id, flags, component position, component flags
 * and icon URL are fixed at construction, while the displayed value and an index are filled in
 * later through setters.
 */
package com.galnetia.pulseflex.models;

import java.io.Serializable;

public class SLText implements Serializable {

    private static final long serialVersionUID = 4987990922663316823L;
    
    private String id = null;
    
    private String flags = null;
    
    private int cPos = -1;
    
    /**
     * Stays null until setValue, since the constructor takes no value.
     */
    private String value = null;
    
    private String cFlags = null;
    
    private String iconUrl = null;
    
    /**
     * Stays -1 until setIndex is called.
     */
    private int index= -1;
    
    /**
     * Starts true and has no setter, so isShowsRealInfo returns true for every instance.
     */
    private boolean showsRealInfo = true;
    
    public SLText(String textId,String textFlags,int textCpos,String componentFlags,String iconURL){
        this.id        = textId;
        this.flags = textFlags;
        this.cPos    = textCpos;
        this.cFlags    = componentFlags;
        this.iconUrl   = iconURL;
    }

    public String getId() {
        return id;
    }

    public String getFlags() {
        return flags;
    }

    public int getcPos() {
        return cPos;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getcFlags() {
        return cFlags;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isShowsRealInfo() {
        return showsRealInfo;
    }


    @Override
    public String toString() {
        return "SLText [id=" + id + ", flags=" + flags + ", cPos=" + cPos + ", value=" + value + ", cFlags=" + cFlags
                + ", iconUrl=" + iconUrl + ", index=" + index + ", showsRealInfo=" + showsRealInfo + "]";
    }

    
}
