/*
 * Keeps one combined list of browsed files and folders, plus a separate list for each kind. Each
 * add puts the item on its kind list and on the combined list, so the combined list keeps
 * insertion order across both kinds. A duplicate is rejected when equals matches an entry on the
 * kind list, so two folders with the same folder name count as one.
 */
package com.galnetia.pulseflex.models;

import java.util.ArrayList;

public class SLCurrentBrowsedItems {

    public static final String TAG = SLCurrentBrowsedItems.class.getSimpleName();

    private ArrayList<SLBrowsedItem> mBrowsedItemList = new ArrayList<SLBrowsedItem>();
    private ArrayList<SLDeviceFile> mDeviceFilesList = new ArrayList<SLDeviceFile>();
    private ArrayList<SLDeviceFolder> mDeviceFoldersList = new ArrayList<SLDeviceFolder>();

    /**
     * Returns the live list, so callers see later adds and removes.
     */
    public ArrayList<SLBrowsedItem> getBrowsedList() {
        return mBrowsedItemList;
    }
    
    public void addFile(SLDeviceFile file) {
        if (!mDeviceFilesList.contains(file)) {
            mDeviceFilesList.add(file);
            mBrowsedItemList.add(file);
        }
    }
    
    public void removeFile(SLDeviceFile file) {
        if (mDeviceFilesList.contains(file)) {
            mDeviceFilesList.remove(file);
            mBrowsedItemList.remove(file);
        }
    }
    
    public void addFolder(SLDeviceFolder folder) {
        if (!mDeviceFoldersList.contains(folder)) {
            mDeviceFoldersList.add(folder);
            mBrowsedItemList.add(folder);
        }
    }
    
    public void removeFolder(SLDeviceFolder folder) {
        if (mDeviceFoldersList.contains(folder)) {
            mDeviceFoldersList.remove(folder);
            mBrowsedItemList.remove(folder);
        }
    }
    
    public void clear() {
        clearFolderList();
        clearFileList();
        clearBrowsedList();
    }
    
    /**
     * Clears only the file list; the combined list keeps its entries until clearBrowsedList or
     * clear runs.
     */
    public void clearFileList() {
        mDeviceFilesList.clear();
    }
    
    public void clearFolderList() {
            mDeviceFoldersList.clear();
    }
    
    public void clearBrowsedList() {
        mBrowsedItemList.clear();
    }
}
