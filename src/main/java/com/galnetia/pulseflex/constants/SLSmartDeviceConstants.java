/*
 * Defines the numeric command codes, music source ids, device status field names, list-item flags
 * and types, screen ids, broadcast actions and port numbers for the smart devices, with no logic
 * of its own. Final fields are inlined into callers at compile time, while PORT_NUMBER and
 * PORT_NUMBER_2 are plain static variables that can be reassigned at runtime. Many numbers recur
 * across groups, so an int alone does not show its group: 1000 is SPOTIFY_ID, SPOTIFY_CBID and
 * LIGHT_ON, and -1 is NO_MUSIC_SOURCE, MEDIA_SOURCE_SEPARATOR_ID and INVALID_ID.
 */
package com.galnetia.pulseflex.constants;

public class SLSmartDeviceConstants {

	public static final String ID_BG_CURRENT_DURATION_NOPLAYSCREEN = "bgttime";

	/**
	 * In decimal 0xFC is 252 and 0xFB is 251, and 0x2D below is 45, one less than
	 * CMD_REMOVE_MUSIC.
	 */
	public static final int CMD_VOLUME = 0xFC;
	public static final int CMD_SEEK = 0xFB;
	public static final int CMD_ADD_MUSIC = 0x2D;
	public static final int CMD_REMOVE_MUSIC = 46;
	public static final int CMD_SHUFFLE = 220;
	public static final int CMD_REPEAT = 192;
	// 私有定义
	public static final int CMD_BACK = 37;
	public static final int CMD_END = 30;

	/**
	 * As Java ints 0xFFFFFFFF is -1 and 0xFFFFFFFE is -2, so these four fields hold only two
	 * distinct values and an equality test cannot tell NO_MUSIC_SOURCE from
	 * MEDIA_SOURCE_SEPARATOR_ID, or UNKNOWN_MUSIC_SOURCE from MEDIA_SERVICE_PROMPT_TITLE_ID.
	 */
	public static final int NO_MUSIC_SOURCE = 0xFFFFFFFF;
	public static final int UNKNOWN_MUSIC_SOURCE = 0xFFFFFFFE;
	public static final int MEDIA_SOURCE_SEPARATOR_ID = 0xFFFFFFFF;
	public static final int MEDIA_SERVICE_PROMPT_TITLE_ID = 0xFFFFFFFE;

	// play state
	public static final String ID_PLAY = "play";
	public static final String VALUE_PLAY = "play";
	public static final String VALUE_PAUSE = "pause";

	// repeat
	public static final String ID_REPEAT = "repeat";
	public static final String TXT_REPEAT_ALL = "all";
	public static final String VALUE_REPEAT = "repeat";
	public static final String VALUE_EMPTY = "empty";
	public static final String VALUE_ALBUM_ART_PRESCENCE = "yes";

	// shuffle
	public static final String ID_SHUFFLE = "shuffle";
	public static final String VALUE_SHUFFLE = "shuffle";

	// title and track
	public static final String ID_TRACK = "track";
	public static final String ID_TITLE = "title";
	public static final String ID_ARTIST = "artist";
	public static final String ID_ALBUM = "album";

	/**
	 * Current and total time keys differ only in their last letter, "timep" versus "timet";
	 * ID_BG_CURRENT_DURATION adds a "bg" prefix, while ID_BG_CURRENT_DURATION_NOPLAYSCREEN is
	 * "bgttime", a different text.
	 */
	public static final String ID_CURRENT_DURATION = "timep";
	public static final String ID_TOTAL_DURATION = "timet";

	public static final String ID_BGTRACK = "bgtrack";
	public static final String ID_BGALBUM = "bgalbum";
	public static final String ID_BGARTIST = "bgartist";

	public static final String ID_ALBUM_ART = "aart";

	public static final String ID_LINE = "line";

	public static final String ID_BG_CURRENT_DURATION = "bgtimep";

	public static final String ID_BUSY = "busy";

	public static final String ID_LISTPOS = "listpos";

	/**
	 * The key text is "mimtype", so a lookup with the literal "mimetype" would not match.
	 */
	public static final String ID_MIME = "mimtype";

	public static final String ID_BITRATE = "bitrate";

	public static final String ID_SLSMARTDEVICE_VOLUME = "volume";

	/**
	 * The playback and volume commands fill 172 to 179 except 173: HOME 172, VOL_DOWN 174, VOL_UP
	 * 175, NEXT 176, PREV 177, STOP 178, PLAY_PAUSE 179.
	 */
	public static final int CMD_PLAY_PAUSE = 179;

	public static final int CMD_STOP = 178;

	public static final int CMD_NEXT = 176;

	public static final int CMD_PREV = 177;

	public static final int CMD_SELECT = 140;

	public static final int CMD_HOME = 172;

	public static final int CMD_VOL_UP = 175;
	public static final int CMD_VOL_DOWN = 174;

	public static final int CMD_MEDIA_BROWSE = 154;

	public static final int CMD_PAGE_START = 156;

	public static final int CMD_SLSMARTDEVICE_STATUS = 186;

	/**
	 * Each source has an _ID and a _CBID field with the same number, so either can be passed where
	 * the other is expected without changing the value.
	 */
	public static final int PANDORA_ID = 24;
	// cbId 24
	public static final int PANDORA_CBID = 24;
	// cbId3
	public static final int INTERNET_RADIO_ID = 3;
	// cbid 3
	public static final int INTERNET_RADIO_CBID = 3;

	public static final int USB_ID = 1;
	// cbid 1
	public static final int USB_CBID = 1;

	public static final int MEDIA_SERVER_ID = 4;

	public static final int MEDIA_SERVER_CBID = 4;

	public static final int DEEZER_CBID = 37;
	// cbid 37
	public static final int DEEZER_ID = 37;

	// cbid 6
	public static final int FAVORITES_ID = 6;
	// cbId 6
	public static final int FAVORITES_CBID = 6;

	public static final int RHAPSODY_CBID = 14;
	// cbid 14
	public static final int RHAPSODY_ID = 14;

	public static final int SIRIUSXM_CBID = 18;
	// cbid 18
	public static final int SIRIUSXM_ID = 18;

	public static final int QOBUZ_CBID = 36;
	// cbid 36
	public static final int QOBUZ_ID = 36;

	public static final int FLICKR_CBID = 21;
	// cbid 21
	public static final int FLICKR_ID = 21;

	public static final int QPLAY_CBID = 34;

	public static final int QPLAY_ID = 34;

	// 本地音乐播放
	public static final int LOCAL_MUSIC_STORAGE_ID = 1002; // 本地音乐播放
	/**
	 * 1002 here is also LIGHT_BRIGHTNESS, and SPOTIFY_CBID below equals SPOTIFY_ID and LIGHT_ON at
	 * 1000.
	 */
	public static final int LOCAL_MUSIC_STORAGE_CBID = 1002; // 本地音乐播放
	public static final int SPOTIFY_CBID = 1000;


	public static final String FLAG_EMPTY = "e";// 空项

	public static final String FLAG_SELECTED = "s";// 底线

	public static final String FLAG_PLAYABLE = "p";// 核取方块

	public static final String FLAG_ALBUM = "a";// 专辑图像

	public static final String FLAG_PICTURE = "b";// 长图片

	public static final String FLAG_LIVE_STREAM = "c";// 直播

	public static final String FLAG_DIRECTORY = "d";// 文件夹图标

	public static final String FLAG_PLAYLIST = "l";// 播放列表图标

	public static final int TYPE_LIVE_STREAM = 1;

	public static final int TYPE_TAG_MSG = 6;

	public static final int TYPE_ALBUM = 2;

	public static final int TYPE_PICTURE = 3;

	public static final int TYPE_PLAYABLE = 4;

	public static final int TYPE_PLAYLIST = 5;

	/**
	 * Shares 6 with TYPE_TAG_MSG, so the two cannot both be case labels in one switch and a type
	 * check cannot tell them apart.
	 */
	public static final int TYPE_EMPTY = 6;

	public static final int TYPE_SELECTED = 7;

	public static final int TYPE_DIRECTORY = 8;

	public static final int TYPE_DMS = 9;

	/**
	 * Screen ids are strings such as "102.1", compared as text, and several repeat under two
	 * names: "100" is also PLAYERSCREEN_ID, "89" is HOMESCREEN_ID and SCREEN_ID_HOME, "91" is
	 * VOLUMESCREEN_ID and SCREEN_ID_VOLUME, and "102.1" is also SCREEN_ID_NETWORK.
	 */
	public static final String SCREEN_ID_PLAY = "100";
	public static final String SCREEN_ID_DEEZER = "102.1";
	public static final String SCREEN_ID_LOCAL = "102.2";
	public static final String HOMESCREEN_ID = "89";
	public static final String PLAYERSCREEN_ID = "100";
	public static final String VOLUMESCREEN_ID = "91";
	public static final int SPOTIFY_ID = 1000;
	public static final int QQMUSIC_ID = 2000;
	public static final int KUGOUMUSIC_ID = 2001;
	public static final int WANGYIMUSIC_ID = 2002;
	public static final int XIMALAYAMUSIC_ID = 2003;
	public static final int XIAMIMUSIC_ID = 2004;
	/**
	 * The light codes run from 1000 to 1005, strictly between START_CONFIG 999 and END_CONFIG 1006
	 * below.
	 */
	public static final int LIGHT_ON = 1000;
	public static final int LIGHT_OFF = 1001;
	public static final int LIGHT_BRIGHTNESS = 1002;
	public static final int LIGHT_SOUND_CHANNEL = 1003;
	public static final int LIGHT_FREE_AP = 1004;
	public static final int LIGHT_MUTE = 1005;
	public static final int LIGHT_VIEW = 10010;
	public static final int MUSIC_VIEW = 10011;
	public static final String SCREEN_ID_HOME = "89";
	public static final String SCREEN_ID_VOLUME = "91";
	public static final String SCREEN_ID_NETWORK = "102.1";
	public static final int ITEM_TYPE_DEVICE = 0;
	public static final int ITEM_TYPE_ZONE = 1;
	public static final int ITEM_TYPE_SLAVE = 2;

	/**
	 * Intent action name for smart device is removed from LAN
	 */
	public static final String SMARTDEVICE_REMOVED = "com.galnetia.slpulse2.smartdevice.SMARTDEVICE_REMOVED";

	/**
	 * Intent action name for all smart devices are removed from LAN
	 */
	public static final String ALL_SMARTDEVICE_REMOVED = "com.galnetia.slpulse2.smartdevice.ALL_SMARTDEVICE_REMOVED";

	/**
	 * Intent action name to notify smart device is added to LAN
	 */
	public static final String SMARTDEVICE_ADDED = "com.galnetia.slpulse2.smartdevice.SMARTDEVICE_ADDED";

	/**
	 * Intent action name to notify connection break to TCP bridge
	 */
	public static final String SMARTDEVICE_TCP_BRIDGE_BREAKED = "com.galnetia.slpulse2.smartdevice.TCP_BREAKED";

	public static final int NO_MUTE = 0;
	public static final int MUTE = 1;
	public static final String SOUND_CHANNEL = "C601";
	public static final String CHANNEL_LEFT = "00";
	public static final String CHANNEL_RIGHT = "01";
	public static final String CHANNEL_LEFT_RIGHT = "10";
	public static final String Mute = "C701";
	public static final String ID_SCREEN = "scrid";
	public static final String ID_ALBUM_ART_PRESCENCE = "albart";
	/**
	 * 100 is not a multiple of 6, so stepping up from 0 by VOLUME_STEP reaches 96 and then 102,
	 * above MAX_SLSMARTDEVICE_VOLUME.
	 */
	public static final int VOLUME_STEP = 6;

	/**
	 * Device types
	 */
	public static final int FREE_SLSMARTDEVICE = 1;

	/**
	 * Device types are 1, 3 and 4 with no 2, the same numbers as FREE_SPEAKER, CLIENT_SPEAKER and
	 * MASTER_SPEAKER in SLZoneConstants.
	 */
	public static final int CLIENT_SLSMARTDEVICE = 3;

	public static final int MASTER_SLSMARTDEVICE = 4;

	public static final String DEVICE_UUID = "device_uuid";

	public static final String MAC_ADDRESS = "mac_address";

	// DMS load
	public static final String TITLE_MEDIA_SERVER = "Media Server";
	public static final String TITLE_DEEZER_SERVICE = "DeezerService";
	public static final String FREE_AP = "C400";

	public static final int STOP = 0;

	public static final int PLAY = 1;

	public static final int PAUSE = 2;
	/**
	 * Repeat modes 1 to 3 reuse the numbers of PLAY and PAUSE above, and BUSY below is also 1, so
	 * these ints need their context to be read.
	 */
	public static final int REPEAT = 1;
	public static final int REPEAT_ALL = 2;
	public static final int REPEAT_OFF = 3;
	public static final String TITLE_PLAYING = "Now Playing";
	public static final String VALUE_NOWPLAYING = "Now Playing";
	public static final int MAX_SLSMARTDEVICE_VOLUME = 100;
	public static final int INVALID_ID = -1;
	public static final String DEVICE_DEFAULT_IP = "192.168.1.12";

	public static final int DEVICE_PORT = 50002;
	public static final int START_CONFIG = 999;
	public static final int END_CONFIG = 1006;
	public static final int BUSY = 1;

	/**
	 * A separate field from SLConstants.PORT_NUMBER with the same starting value 10100; being
	 * non-final, reassigning one leaves the other unchanged, and PORT_NUMBER_2 starts 100 higher.
	 */
	public static int PORT_NUMBER = 10100;
	public static int PORT_NUMBER_2 = 10200;
}
