/*
 * A browsable folder entry whose identity is its folder name: equals and hashCode use only that
 * name, so list lookups treat folders with the same name as one.
 */
package com.galnetia.pulseflex.models;

import android.text.TextUtils;

public class SLDeviceFolder extends SLBrowsedItem {

    public static final String TAG = SLDeviceFolder.class.getSimpleName();
    
    private String folderName;
    
    private boolean isSelected = false;
    
    public SLDeviceFolder( int objectType) {
        super(objectType);
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
    
    public String getFolderName() {
        return folderName;
    }
    
    /**
     * Also writes the name to the base item, so the inherited name and folderName stay equal when
     * set through here.
     */
    public void setFolderName(String floderName) {
        super.setName(floderName);
        this.folderName = floderName;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof SLDeviceFolder) ? TextUtils.equals(folderName, ((SLDeviceFolder) o).getFolderName()) : false;
    }
    
    /**
     * A null name hashes to 0, consistent with TextUtils.equals treating two null names as equal.
     */
    @Override
    public int hashCode() {
        return this.folderName == null ? 0 : this.folderName.hashCode();
    }
}
