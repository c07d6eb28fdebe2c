/*
 * Holds one EQ option for display: two image values, a name, a checked flag and the EQ value, each
 * stored as given.
 */
package com.galnetia.pulseflex.models;

public class SLEQInfo {

    public static final String TAG = SLBrowsedItem.class.getSimpleName();

    private int eqImg;
    private int eqImgView;
    private String eqname;

    /**
     * The checked state is only stored; nothing here keeps a single option checked among several.
     */
    private boolean isCheck;
    /**
     * No range is enforced on this value here.
     */
    private int eqValue;

    public int getEqImg() {
        return eqImg;
    }

    public void setEqImg(int eqImg) {
        this.eqImg = eqImg;
    }

    public int getEqImgView() {
        return eqImgView;
    }

    public void setEqImgView(int eqImgView) {
        this.eqImgView = eqImgView;
    }

    public String getEqname() {
        return eqname;
    }

    public void setEqname(String eqname) {
        this.eqname = eqname;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public int getEqValue() {
        return eqValue;
    }

    public void setEqValue(int eqValue) {
        this.eqValue = eqValue;
    }

    /**
     * The text leaves out eqImgView.
     */
    @Override
    public String toString() {
        return "SLEQInfo [eqImg=" + eqImg +", eqname=" + eqname + ", isCheck=" + isCheck
                + ", eqValue=" + eqValue + "]";
    }

}
