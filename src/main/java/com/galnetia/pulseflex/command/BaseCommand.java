/*
 * Shared fields and helpers for device commands: a subclass fills the target fields and appends
 * two-character pieces to buffers, then sends that buffer read as hex.
 */
package com.galnetia.pulseflex.command;

public abstract class BaseCommand
{
    private static final String TAG = BaseCommand.class.getSimpleName();
    protected StringBuffer buffers = new StringBuffer();
    protected int mProp;
    protected int mByte0;
    protected int mByte1;
    protected int mByte2;
    protected int mByte3;
    protected String deviceId;
    protected String mac_address;

    protected abstract CommandId getCommandId();

    public void setProp(int prop)
    {
        mProp = prop;
    }
    public String intToString(int s)
    {
       // Pads only to two decimal digits, so 7 gives "07" and 12 stays "12"; 100 or more gives
       // three characters.
       return s >= 10 ? String.valueOf(s) : "0" + s;
    }
}
