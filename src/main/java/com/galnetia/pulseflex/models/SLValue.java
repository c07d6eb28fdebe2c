/*
 * Holds a ranged integer reading: the id and the min and max bounds are fixed at construction, and
 * the current value starts at -1 until setValue stores one.
 */
package com.galnetia.pulseflex.models;

public class SLValue {
    private static final long serialVersionUID = -5136251578486148852L;

    private String id = null;
    
    private int min = -1;
    
    private int max = -1;
    
    private int value = -1;
    
    public SLValue(String valueId,int minValue,int maxValue){
        this.id = valueId;
        this.min = minValue;
        this.max = maxValue;
    }

    public String getId() {
        return id;
    }

    public int getValue() {
        return value;
    }

    public int getMaxValue() {
        return max;
    }

    public int getMinValue() {
        return min;
    }

    /**
     * Stores the number as given; it is not checked or clamped against min and max.
     */
    public void setValue(int currentValue) {
        this.value = currentValue;
    }
    
    public String toString(){
        String temString="";
        temString+="Value-id:"+id+",minValue:"+min+",maxValue:"+max+",currentValue:"+value;
        return temString;
    }
}
