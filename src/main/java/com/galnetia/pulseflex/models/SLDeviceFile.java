package com.galnetia.pulseflex.models;

/**
 * A file line of a list browsed on a smart device.
 */
public class SLDeviceFile extends SLBrowsedItem {

    public SLDeviceFile(int fileType) {
        super(fileType);
    }
}
