/*
 * Names the tags of zone XML, the broadcast actions and extra keys for zone and client-speaker
 * changes, a success code and the speaker type numbers, with no logic of its own.
 */
package com.galnetia.pulseflex.constants;

public class SLZoneConstants {

	/**
	 * Important tags in Zone xml
	 */
	public static final String TAG_ZONE = "zone";

	public static final String TAG_SSID = "ssid";

	public static final String TAG_ZONE_NAME = "zonename";

	/**
	 * XML tag names are case-sensitive, so "noOfClients" and "propPar" match only when the
	 * capitals agree exactly.
	 */
	public static final String TAG_NUMBER_OF_CLIENTS = "noOfClients";

	public static final String TAG_CLIENTS = "clients";

	public static final String TAG_CLIENT = "client";

	public static final String TAG_NAME = "name";

	public static final String TAG_MAC_ADDRESS = "mac";

	public static final String TAG_MASTER = "master";

	public static final String TAG_FREE_SPEAKER = "freespeaker";

	public static final String TAG_PROPPAR = "propPar";

	/**
	 * Zone intent
	 */
	public static final String ZONE_ADDED = "com.microchip.ja.android.zone.ZONE_ADDED";

	public static final String ZONE_REMOVED = "com.microchip.ja.android.zone.ZONE_REMOVED";

	public static final String ZONE_UPDATED = "com.microchip.ja.android.zone.ZONE_UPDATED";

	/**
	 * Client speaker intent
	 */
	public static final String CLIENT_SPEAKER_ADDED = "com.microchip.ja.android.zone.CLIENT_ADDED";

	public static final String CLIENT_SPEAKER_REMOVED = "com.microchip.ja.android.zone.CLIENT_REMOVED";

	public static final String CLIENT_SPEAKER_UPDATED = "com.microchip.ja.android.zone.CLIENT_UPDATED";

	/**
	 * Special message when all zones are removed
	 */
	public static final String ALL_ZONE_REMOVED = "all_zone_removed";

	public static final String ZONE_MASTER_SPEAKER_UUID = "master_speaker_uuid";

	public static final String ZONE_MASTER_SPEAKER_MAC_ADDRESS = "master_speaker_mac_address";

	/**
	 * Same text as SLConstants.ZONE_SSID.
	 */
	public static final String ZONE_SSID = "zone_ssid";

	/**
	 * Commands status
	 */
	public static final int SUCCESS = 0;

	/**
	 * Smart device type
	 */
	public static final int FREE_SPEAKER = 1;

	/**
	 * Speaker types 1, 3 and 4 match the device types in SLSmartDeviceConstants; SUCCESS above is
	 * 0, which is none of them.
	 */
	public static final int CLIENT_SPEAKER = 3;

	public static final int MASTER_SPEAKER = 4;
}
