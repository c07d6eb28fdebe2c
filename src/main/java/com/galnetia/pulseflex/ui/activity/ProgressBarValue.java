/*
 * Plain mutable record of public fields holding a progress value, update text and colour, status
 * flags, a status name and value, and a device IP; it has no logic.
 */
package com.galnetia.pulseflex.ui.activity;

class ProgressBarValue {
    public int progressBarValue;
    public String updateText;
    public int updateTextColor;
    public boolean isUnSuccess;
    public boolean isNew;
    public boolean isStartUpdate;
    public boolean isWaiting;
    public String statuName;
    public int statuValue;
    public String deviceIP;
}
