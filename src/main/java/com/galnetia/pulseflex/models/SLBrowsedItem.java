package com.galnetia.pulseflex.models;

import android.text.TextUtils;

/**
 * One line of a list browsed on a smart device: its line id (-1 when it has none), its name and
 * its type (8 a folder; files 1 to 7, for example 4 playable, 3 unsupported). Equal when id, name
 * and type are equal.
 */
public class SLBrowsedItem {

    private int id;
    private String name;
    private int type;

    public SLBrowsedItem(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof SLBrowsedItem))
            return false;
        SLBrowsedItem other = (SLBrowsedItem) o;
        return id == other.id && type == other.type && TextUtils.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (name == null ? 0 : name.hashCode());
        result = 31 * result + type;
        return result;
    }

    @Override
    public String toString() {
        return "SLBrowsedItem [id=" + id + ", name=" + name + ", type=" + type + "]";
    }
}
