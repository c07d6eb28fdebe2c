package com.galnetia.pulseflex.models;

import java.io.Serializable;

/**
 * A piece of music for waking up or falling asleep, as the cloud lists it (id, name, url, type).
 * imageId is the local drawable shown for it, 0 for the default one. The fixed entries of the
 * pickers use id -1.
 */
public class SleepWakeUpMusic implements Serializable {

    private long id;
    private String name;
    private String url;
    /**
     * 1 wake-up music, 2 sleep music.
     */
    private int type;
    private int imageId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
