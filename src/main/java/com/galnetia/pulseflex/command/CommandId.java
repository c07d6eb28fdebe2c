/*
 * Fixed codes for each device command. Subclasses write byte0, byte1, their own value or byte2,
 * then byte3 as two-character pieces of an eight-character hex payload. The two constructors place
 * the third argument differently.
 */
package com.galnetia.pulseflex.command;

public enum CommandId
{
    NONE(-1, -1,-1),
    SET_LIGHT_ONOFF(0x01, 0x00, 0x03), 
    SET_LAMP_BRIGHTNESS(0x01, 0x01, 0x00),
	ZONE_SET_LAMP_BRIGHTNESS(0x01, 0x03, 0x00),
	ZONE_TO_DEVICE_SET_LAMP_BRIGHTNESS(0x01, 0x04, 0x00),
    SET_CHANNEL(0x02, 0x00, 0x03),
    SET_EQ(0x02, 0x01, 0x03),
    SET_VOLUME(0x02, 0x03, 0x03),
    QUERY_STATU(0x01, 0x02, 0x00, 0x02),
    KEEP_LAMP_BRIGHTNESS( 0x01, 0x06, 0x03);
    private int mByte0;
    private int mByte1;
    private int mByte2;
    private int mByte3;

    /**
     * The third argument is stored as byte3 and byte2 stays 0, so SET_CHANNEL has getByte3() == 3
     * and getByte2() == 0.
     */
    private CommandId(int byte0, int byte1, int byte2)
    {
        mByte0 = byte0;
        mByte1 = byte1;
        mByte3 = byte2;
    }

    /**
     * Only QUERY_STATU uses this form, setting all four bytes: 01, 02, 00, 02.
     */
    private CommandId(int byte0, int byte1, int byte2, int byte3)
    {
        mByte0 = byte0;
        mByte1 = byte1;
        mByte2 = byte2;
        mByte3 = byte3;
    }

    public int getByte0()
    {
        return mByte0;
    }

    public int getByte1()
    {
        return mByte1;
    }

    public int getByte2()
    {
        return mByte2;
    }

    public int getByte3()
    {
        return mByte3;
    }
}
