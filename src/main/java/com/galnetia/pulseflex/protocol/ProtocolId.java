/*
 * Lists the device commands as (subsystem id, command id) pairs with a readable name, and maps a
 * received pair back to its constant. NONE holds -1 for both ids, a value no other constant uses.
 */
package com.galnetia.pulseflex.protocol;

public enum ProtocolId {
	
	
	NONE(-1, -1, "NONE"), 
	START_CONFIG(5, 5, "START_CONFIG"), 
	END_CONFIG(5, 5, "END_CONFIG"), 
	SET_LAMP_ONOFF(0, 1, "SET_LAMP_ONOFF"),
	SET_LAMP_BRIGHTNESS(1, 1, "SET_LAMP_BRIGHTNESS"),
	SET_KEEP_LAMP_BRIGHTNESS(5, 3, "SET_KEEP_LAMP_BRIGHTNESS"),
	SET_EQ(2, 1, "SET_EQ"),
	SET_CHANNEL(2, 0, "SET_CHANNEL"),
	SET_MUTE(2, 2, "SET_MUTE"),
	QUERY_LIGHT_STATUS(1, 3, "QUERY_LIGHT_STATUS"),
	SET_FREE_AP(5, 4, "SET_FREE_AP"),
	QUERY_DMR_STATUS(2, 4, "QUERY_DMR_STATUS"),
	GET_LAMP_INFO(3, 0x80, "GET_LAMP_INFO"),
	START_FIRMWARE_UPDATE(5, 6, "START_FIRMWARE_UPDATE"),
	GET_FIRMWARE_VERSION(0x00, 0x00, "GET_FIRMWARE_VERSION");
	
	
	private int mCmdId;
	private int mSubsysId;
	private String mDescribe;
	
	/**
	 * Arguments come subsystem first, command second, the reverse of the (cmdId, subsysId) order
	 * that isSame and getFuncId take; GET_LAMP_INFO is subsystem 3, command 0x80 (128).
	 */
	ProtocolId(int subsysId, int cmdId, String describe) {
		this.mCmdId = cmdId;
		this.mSubsysId = subsysId;
		this.mDescribe = describe;
	}

	public int getCmdId() {
		return mCmdId;
	}
	public int getSubsysId() {
		return mSubsysId;
	}
	public String getDescribe() {
		return mDescribe;
	}
	
	public boolean isSame(int cmdId, int subsysId) {
		return this.mCmdId == cmdId && mSubsysId == subsysId;
	}
	
	/**
	 * A linear scan in declaration order returns the first constant whose two ids match, or null
	 * when none does. START_CONFIG and END_CONFIG share (5, 5), so getFuncId(5, 5) yields
	 * START_CONFIG.
	 */
	public static ProtocolId getFuncId(int cmdId, int subsysId) {
		for (ProtocolId e : ProtocolId.values()) {
			if (e.getCmdId() == cmdId && e.getSubsysId() == subsysId) {
				return e;
			}
		}
		return null;
	}
}
