/*
 * Gathers the string keys, broadcast actions, device HTTP path pieces, network-name prefixes and
 * numeric codes that other classes share, with no logic of its own. Final fields are compile-time
 * constants copied into callers when they compile, so changing one needs those callers rebuilt.
 * Fields without final are ordinary static variables that any code can reassign at runtime, and
 * every later reader sees the new value. Path pieces ending in '?' or '/' are shaped to have
 * parameters or further segments appended by string concatenation.
 */
package com.galnetia.pulseflex.constants;

public class SLConstants {
	// ---------Activity传播值---------
	public final static String CALL_FROM = "call_from";

	public final static String SCENE_INTENT = "SCENE";

	public final static String SCENEID = "SCENEID";

	public final static String SCENE_INFO = "SCENE_INFO";

	// 没有自由灯的情定
	public static final String SCENE_CHECKED_NO_FREEDEVICE = "SCENE_CHECKED_NO_FREEDEVICE#";

	// 用编辑的方式有自由灯的情定
	public static final String SCENE_CHECKED_HAVE_FREEDEVICE = "SCENE_CHECKED_HAVE_FREEDEVICE#";

	// ---------Intent传播值---------
	public static final String LOAD_URL = "LOAD_URL";

	/**
	 * A broadcast matches a receiver's filter only when its action string equals this text
	 * exactly, so sender and receiver both need this same field.
	 */
	public static final String ACTION_DEVICE_STATE_CHANGED = "com.microchip.ja.android.DEVICE_STATE_CHANGED";

	/**
	 * Shares its prefix with ACTION_DEVICE_STATE_CHANGED but adds an extra segment, so a filter on
	 * one action does not catch the other.
	 */
	public static final String ALL_DEVICE_REMOVED = "com.microchip.ja.android.speaker.REMOVED_ALL_DEVICE";

	// 设备地址
	public static final String DEVICE_UUID = "device_uuid";

	public static final String DEVICE_AP_SSID = "device_ap_ssid";

	public static final String DEVICE_AP_BSSID = "device_ap_bssid";

	public static final String ZONE_SPEAKER = "zone_speaker";

	public static final String USER_NAME = "user_name";

	public static final String ZONE_SSID = "zone_ssid";

	// 手机验证码
	public static final String MOBILE_VERIFICICATION_CODE = "mobile_verification_code";

	public static final String MOBILE_AREA_CODE = "mobile_area_code";

	public static final String MOBILE_NUMBER = "mobile_number";

	public static final String SUPPORTED_MEDIA_SERVICES = "supported_media_services";

	public static final String ROUTER_SSID = "router_ssid";

	public static final String ROUTER_BSSID = "router_bssid";

	public static final String ROUTER_PASSWORD = "router_password";

	public static final String ROUTER_SECURITY_TYPE = "router_security_type";

	public static final String WIFI_TYPE = "wifi_type";

	public static final String DEEZER_LOGIN_STATUS = "deezer_login_status";

	public static final String SPOTIFY_LOGIN_STATUS = "spotify_login_status";

	public static final String MUSIC_SERVICE_ID = "music_service_id";

	public static final String IS_SHOW_ZONE_OPERATING_DIALOG = "IS_SHOW_ZONE_OPERATING_DIALOG";

	// ---------SharedPreference键值---------
	// 是否为第一次使用
	public final static String FIRST_USE_APP = "first_use_app_new";

	// 国家地区码
	public static final String COUNTRY_SELECT_REGION = "COUNTRY_SELECT";

	public static final int EDITTEXT_MAXLENGTH = 15;

	// 重置密码参数
	public static final String EMAIL_RESET_PWD = "FIELD_EMAIL";

	// ---------正则表达式校验键值对---------
	public static final String FILED_EMAIL = "EMAIL";

	/**
	 * Unlike FILED_EMAIL, whose text is "EMAIL", this key's text repeats the field name, so a
	 * literal "PASSWORD" would not match it.
	 */
	public static final String FILED_PASSWORD = "FILED_PASSWORD";

	public static final String FILED_COOKING = "COOKING";

	// ----------加载文件--------
	public static final String USERINFO_JSON = "USERINFO_JSON"; // 用户信息

	/**
	 * Each of these four strings is a key name equal to its own field name, not an address or a
	 * port number.
	 */
	public static final String C02_BASE_IP = "C02_BASE_IP"; // C02 IP

	public static final String C02_PORT = "C02_PORT"; // C02 PORT

	public static final String UCENTER_BASE_IP = "UCENTER_BASE_IP"; // UCENTERIP

	public static final String UCENTER_PORT = "UCENTER_PORT"; // UCENTER端口

	// ---------产品名--------
	public static final String PRODUCT_NAME_PREFIX = "PulseFlex";

	public static final String PACKAGE_NAME = "com.microchip.ja.android";

	// ---------标签---------
	public static final String TAG_ICON = "icon";

	public static final String TAG_TEXT = "text";

	public static final String TAG_UPDATE = "update";

	public static final String TAG_VALUE = "value";

	public static final String TAG_VIEW = "view";

	public static String TAG_UNAVAILABLE_WIFI = "noWifi";

	public static String TAG_SPEAKER_SELECTION = "speakerSelection";

	public static String TAG_ALERT = "alert";

	public static String TAG_DEEZER = "deezer";

	public static final String TAG_WIFI_PWD_WRIGHT = "wifi_pwd_wright";

	public static final String TAG_WIFI_PWD_ERROR = "wifi_pwd_error";

	// 初始化无网络标识
	public static String TAG_NO_NETWORK = "noNetwork";

	// ---------SDK,Wifi加密状态值---------
	public static final int SECURITY_PSK = 1;

	public static final int SECURITY_EAP = 2;

	public static final int SECURITY_WEP = 3;

	public static final int SECURITY_NONE = 4;

	// ---------Wifi 相关---------
	/** Wifi状态改变 **/
	public static String TAG_WIFI_STATE_DISABLED = "wifi_state_disabled";

	public static String TAG_WIFI_STATE_ENABLED = "wifi_state_enabled";

	public static String TAG_WIFI_RESULT_AVAILABLE = "wifi_result_available";

	public static String TAG_WIFI_CONNECTED = "wifi_state_connected";

	public static String TAG_WIFI_DISCONNECTED = "wifi_state_disconnected";

	public static String UNCONFIGURED_SPEAKER_WIFI_PREFIX = "BCOJBConnect";

	public static final int SPEAKER_HOME = 100;
	public static final int SPEAKER_MEDIA_PLAYER = 101;
	public static final int SPEAKER_REQ_MEDIA = 102;

	/**
	 * These prefixes are separate texts: "PulseC" has no space while "Pulse C" has one, and a name
	 * such as "Pulse Flex 7" passes a startsWith test only against
	 * UNCONFIGURED_SLP_SPEAKER_WIFI_PREFIX, since it starts with neither "Pulse C" nor "Flex".
	 */
	public static String UNCONFIGURED_SL_SPEAKER_WIFI_PREFIX = "PulseC";
	public static String UNCONFIGURED_SLPULSE_SPEAKER_WIFI_PREFIX = "Pulse C";
	public static String UNCONFIGURED_SLP_SPEAKER_WIFI_PREFIX = "Pulse Flex";
	public static String UNCONFIGURED_SLP_SPEAKER_WIFI_PREFIX2 = "Flex";

	// ---------控制指令---------
	public static int PORT_NUMBER = 10100;

	/**
	 * Reads use a query form such as "/app?gapless" while writes use a path form such as
	 * "/app/gapless"; the DSP, device name and network setting pairs below follow the same split.
	 */
	public static String GET_GAPLESS_PLAYBACK = "/app?gapless";

	public static String SET_GAPLESS_PLAYBACK = "/app/gapless";

	public static String FIRMWARE_PROGRESS = "/goform/aformFwUpdateProgessHandler";

	public static String FIRMWARE_UPDATE = "/app?updateFirmware";

	public static String SEARCH_FIRMWARE_DETAILS = "/app?searchFirmwareDetails";

	public static String LATEST_FIRMWARE = "/app?getFirmwareDetails";

	public static String GET_DSP_STATUS = "/app?dspStatus";

	/**
	 * The trailing '?' means parameters are appended straight after it with no separator added
	 * here; SET_DSP_PRESETS, SET_DEVICE_NAME and SET_NETWORK_SETTING_URL end the same way.
	 */
	public static String SET_DSP_STATUS = "/app/dspStatus?";

	public static String GET_DSP_PRESETS = "/app?dspSettings";

	public static String SET_DSP_PRESETS = "/app/dspSettings?";

	public static String GET_NETWORK_SETTING_URL = "/app?NetworkSettings";

	/**
	 * It starts with '&', so it joins a query that already has a parameter:
	 * GET_NETWORK_SETTING_URL + NETWORK_SETTING_KEY gives "/app?NetworkSettings&Key=", followed by
	 * whatever value is appended.
	 */
	public static String NETWORK_SETTING_KEY = "&Key=";

	public static String GET_DEVICE_NAME = "/app?DeviceName";

	public static String SET_DEVICE_NAME = "/app/DeviceName?";

	public static String SET_NETWORK_SETTING_URL = "/app/NetworkSettings?";

	public static String GET_WIFI_LIST_URL = "/goform/aformHandlerConfigureSSIDList";

	public static String GET_DEEZER_URL = "/app?DeezerLoginInfo";

	/**
	 * Ends with '/', so SET_DEEZER_URL + DEEZER_LOGIN gives "/app/DeezerLoginInfo/login?" ready
	 * for query parameters, and SET_DEEZER_URL + DEEZER_LOGOUT gives
	 * "/app/DeezerLoginInfo/logout".
	 */
	public static String SET_DEEZER_URL = "/app/DeezerLoginInfo/";

	public static String DEEZER_LOGIN = "login?";

	public static String DEEZER_LOGOUT = "logout";

	public static String SET_SPOTIFY_LOGIN_URL = "/goform/aformHandlerSpotifyLoginUser";

	public static String SET_SPOTIFY_LOGOUT_URL = "/goform/aformHandlerSpotifyLogOutUser";

	public static String SET_SPOTIFY_DELETE_URL = "/goform/aformHandlerSpotifyDeleteUser";

	public static String GET_SPOTIFY_URL = "/goform/spotifyConfig?action=getInfo";

	public static String SSID = "SSID";

	public static String KEY = "Key";

	public static String STATUS = "status";

	public static String PRESET = "preset";

	public static String BASS = "bass";

	public static String TREBLE = "treble";

	/**
	 * Both scheme prefixes already end in "://", so a host name can follow directly with no
	 * separator.
	 */
	public static String HTTP = "http://";

	public static String HTTPS = "https://";

	public static final String WANGYIMUSIC_PACKAGE_NAME = "com.netease.cloudmusic";

	public static final String QQMUSIC_PACKAGE_NAME = "com.tencent.qqmusic";

	public static final String KUGOUMUSIC_PACKAGE_NAME = "com.kugou.android";

	public static final String XIMALAYAMUSIC_PACKAGE_NAME = "com.ximalaya.ting.android";

	public static final String XIAMIMUSIC_PACKAGE_NAME = "fm.xiami.main";

	public static final String SPOTIFY_PACKAGE_NAME = "com.spotify.music";

	public static final String QOBUZ_PACKAGE_NAME = "com.qobuz.music";

	// product
	public static String PRODUCT_NAME = "c02br30";

	/**
	 * Non-final, like LOCAL_SSID and LOCAL_MAC below, so each holds whatever value was last
	 * assigned, shared by every reader in the process.
	 */
	public static String LOCAL_IP = "";

	public static String LOCAL_SSID = "";

	public static String LOCAL_MAC = "";

	public static final String HIGH_VERSION_THAN_ANDROID6 = "high_than_android6";

}
