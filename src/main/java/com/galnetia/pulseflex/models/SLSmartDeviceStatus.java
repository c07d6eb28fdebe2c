/*
 * Holds the last reported texts, icons and values of one smart device, keyed by a string id and a
 * type number. Each add method builds a new element from its arguments, drops any list entry that
 * equals it, appends the new one last and returns it so the caller can set its current content.
 * The getters hand out the live lists, so callers read and change the same storage.
 */
package com.galnetia.pulseflex.models;

import java.util.ArrayList;

public class SLSmartDeviceStatus {
    private String id;
    private int type;

    private ArrayList<SLText> lastUpdateTexts = new ArrayList<SLText>();
    
    private ArrayList<SLIcon> lastUpdateIcons = new ArrayList<SLIcon>();
    
    private ArrayList<SLValue> lastUpdateValues = new ArrayList<SLValue>();
    
    public ArrayList<SLText> getTexts() {
        return lastUpdateTexts;
    }

    public ArrayList<SLIcon> getIcons() {
        return lastUpdateIcons;
    }

    public ArrayList<SLValue> getValues() {
        return lastUpdateValues;
    }

    /**
     * The returned icon is the instance held in the list, so later changes to it show through
     * getIcons.
     */
    public SLIcon newIcon(String iconId,String iconText,String iconFlags,String iconURL){
        SLIcon lastUpdateIcon = new SLIcon(iconId,iconText,iconFlags,iconURL);
        if(lastUpdateIcons.contains(lastUpdateIcon))
            lastUpdateIcons.remove(lastUpdateIcon);
        lastUpdateIcons.add(lastUpdateIcon);
        return lastUpdateIcon;
    }
    
    public SLText addText(String textId,String textFlags,int textCpos,String componentFlags,String iconURL){
        SLText lastUpdateText = new SLText(textId,textFlags,textCpos,componentFlags,iconURL);
        if(lastUpdateTexts.contains(lastUpdateText))
            lastUpdateTexts.remove(lastUpdateText);
        lastUpdateTexts.add(lastUpdateText);
        return lastUpdateText;
        
    }
    
    public SLValue addValue(String valueId,int minValue,int maxValue){
        SLValue lastUpdateValue = new SLValue(valueId,minValue,maxValue);
        if(lastUpdateValues.contains(lastUpdateValue))
            lastUpdateValues.remove(lastUpdateValue);
        lastUpdateValues.add(lastUpdateValue);
        return lastUpdateValue;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }




   
}
