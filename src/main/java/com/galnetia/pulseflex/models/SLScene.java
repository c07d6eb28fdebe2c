/*
 * Models a scene that ties a name, numeric id, MAC list and background drawable to a local, cloud
 * and smart device record, plus a list of observers. Code that changes scene data calls
 * updateSceneInfoFinish afterwards, which calls onSceneInfoUpdate on each registered listener in
 * registration order. Identity for equals and hashCode comes from id alone, so two instances with
 * the same id count as one scene in collections.
 */
package com.galnetia.pulseflex.models;

import android.graphics.drawable.Drawable;

import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;

public class SLScene {
    private static final String TAG = SLScene.class.getSimpleName();
    private String[] macs;
    private String name;
    private SLDevice device;
    private long id;
    private SLCloudDevice cloudDeviceInfo;
    private SLSmartDevice smartDeviceInfo;
    /**
     * Observers registered through setSceneInfoUpdateListener; the contains check there keeps each
     * listener in the list at most once, compared by its equals.
     */
    private ArrayList<OnSceneInfoUpdateListener> listeners = new ArrayList<SLScene.OnSceneInfoUpdateListener>();
    private boolean isEmptyScene;
    private Drawable sceneBgDrawable;
    
    private boolean isCheckedNoFreeDevice;
    private boolean isCheckedHaveFreeDevice = false;
    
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

    public SLCloudDevice getCloudDeviceInfo() {
        return cloudDeviceInfo;
    }

    public void setCloudDeviceInfo(SLCloudDevice deviceInfo) {
        this.cloudDeviceInfo = deviceInfo;
    }

    public SLSmartDevice getSmartDeviceInfo() {
        return smartDeviceInfo;
    }

    public void setSmartDeviceInfo(SLSmartDevice smartDeviceInfo) {
        this.smartDeviceInfo = smartDeviceInfo;
    }

    public SLDevice getDevice() {
        return device;
    }

    public void setDevice(SLDevice device) {
        this.device = device;
    }
    
    /**
     * The listener must not be null, because its class name is read for the log line before it is
     * added; adding one that is already present does nothing.
     */
    public void setSceneInfoUpdateListener(OnSceneInfoUpdateListener listener){
        if(!listeners.contains(listener)){
            SLLog.e(TAG, "ADD LISTENER:  " + listener.getClass().getSimpleName() + ",   场景名： " + getName());
            listeners.add(listener);
        }
    }
    
    /**
     * Removing a listener that was never added is ignored.
     */
    public void removeSceneInfoUpdateListener(OnSceneInfoUpdateListener listener){
        if(listeners.contains(listener)){
            SLLog.d(TAG, "REMOVE LISTENER:  " + listener.getClass().getSimpleName() + ",   场景名： " + getName());
            listeners.remove(listener);
        }
    }
    
    /**
     * Listeners run on the caller's thread inside the for-each loop, so a callback that adds or
     * removes a listener on this scene makes the ArrayList iterator throw
     * ConcurrentModificationException.
     */
    public void updateSceneInfoFinish(){
        if(!listeners.isEmpty()){
            for (OnSceneInfoUpdateListener l:listeners) {
                l.onSceneInfoUpdate();
            }
        }
    }
    
    public String[] getMacs() {
        return macs;
    }

    public void setMacs(String[] macs) {
        this.macs = macs;
    }

    
    public boolean isEmptyScene() {
        return isEmptyScene;
    }

    public void setEmptyScene(boolean isEmptyScene) {
        this.isEmptyScene = isEmptyScene;
    }


    public Drawable getSceneBgDrawable() {
        return sceneBgDrawable;
    }

    public void setSceneBgDrawable(Drawable sceneBgDrawable) {
        this.sceneBgDrawable = sceneBgDrawable;
    }

    public interface OnSceneInfoUpdateListener{
        void onSceneInfoUpdate();
    }

    /**
     * Folds the 64-bit id into an int the same way Long.hashCode does, plus 31, so it agrees with
     * equals, which also looks only at id; changing id while the scene sits in a hash set or map
     * loses it there.
     */
    @Override
    public int hashCode() {

        return (int) (31 + (id ^ (id >>> 32)));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance never equals an SLScene with the
        // same id.
        if (getClass() != obj.getClass())
            return false;
        SLScene other = (SLScene) obj;
        if (id != other.id)
            return false;
        return true;
    }

    public boolean isCheckedNoFreeDevice() {
        return isCheckedNoFreeDevice;
    }

    public void setCheckedNoFreeDevice(boolean isCheckedNoFreeDevice) {
        this.isCheckedNoFreeDevice = isCheckedNoFreeDevice;
    }

    public boolean isCheckedHaveFreeDevice() {
        return isCheckedHaveFreeDevice;
    }

    public void setCheckedHaveFreeDevice(boolean isCheckedHaveFreeDevice) {
        this.isCheckedHaveFreeDevice = isCheckedHaveFreeDevice;
    }
    
}
