package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A stand-in for the product's cloud, written for this project's tests and start (AppStart); it is
 * not the product's server. One HTTP server on 127.0.0.1 serves both trees the app calls, /user/
 * (user centre) and /c02br30/ (product server), keeps users, sessions, verification codes, scenes,
 * devices, routers, messages, alarms, uploaded music and the firmware files in memory and answers
 * from them. It only keeps books: it commands no bulb.
 * <p>
 * Replies are always HTTP 200. The user-centre style (`ret` 0 success, 2 the call's own failure,
 * 100 session) answers the calls the app parses that way; every other call answers `messageCode`
 * ("200" success, "20002" parameter, "20003" not the user's device, "20005" session expired,
 * "20007" lamp offline, 2040x phone codes) with `info` and `description`, payload keys at the top
 * level. A product-server call other than login, remoteLogin and bindUser needs the
 * session named by the `Cookie: JSESSIONID=` header.
 */
public class CloudStandIn {

	private static final String HOST = "http://127.0.0.1";
	private static final Gson GSON = new Gson();

	/** An account of the user centre; the tests read its fields. */
	public static class User {
		public int userId;
		/** The e-mail address or phone number the user logs in with. */
		public String account;
		public String password;
		public String nickName = "";
		public String otherContact = "";
		public String phone = "";
		public String profile = "";
		/** 1 when the e-mail address (phone number) is verified, else 0. */
		public int emailAuth;
		public int phoneAuth;
		private final List<Scene> mScenes = new ArrayList<>();
		private final List<Music> mMusic = new ArrayList<>();
	}

	/** A scene of a user; macList holds the uuids of its bulbs, each followed by ';'. */
	public static class Scene {
		public long id;
		public String name;
		public String macList = "";
	}

	/** A bulb (or group) as the cloud lists it; the uuid is the bulb's MAC. */
	public static class Device {
		public long deviceId;
		public String uuid;
		public String name;
		public String ip = "";
		public String version = "";
		public int brightness = 100;
		public int lampOnoff = 1;
		public int mediaVolume = 50;
		public String productCode = "C02-BR30";
		/** 1 while the bulb keeps its link to the cloud (online). */
		public int isKeepAlive = 1;
		public String timezone = "";
		public String timezoneCity = "";
		/** 0 a bulb, 1 a group described by groupData. */
		public int isGroup;
		public String groupData = "";
		/** The user the bulb is bound to, 0 when none. */
		public transient int userId;
		private final transient List<Message> mMessages = new ArrayList<>();
		private final transient List<Sleep> mSleeps = new ArrayList<>();
		private final transient List<WakeUp> mWakeUps = new ArrayList<>();
	}

	/** A voice message uploaded for a bulb; data is the uploaded file. */
	public static class Message {
		public long id;
		public String messageUrl;
		public long playTimestamp;
		public long createTimestamp;
		public int timeDuration;
		public int isReaded;
		public int isUploadFinish = 1;
		public transient byte[] data;
	}

	/** A piece of music a user uploaded: type 1 wake-up, 2 sleep; data is the uploaded file. */
	public static class Music {
		public long id;
		public String name;
		public String url;
		public int type;
		public transient long timeDuration;
		public transient byte[] data;
	}

	/** A sleep setting of a bulb. */
	public static class Sleep {
		public long id;
		public long sleepTimestamp;
		public long customerMusicId;
		public int sleepTimeDuration;
		public int brightnessType;
		public int volumeType;
	}

	/** A wake-up alarm of a bulb. */
	public static class WakeUp {
		public long id;
		public long startTimestamp;
		public String startTime;
		public String repeat;
		public long customerMusicId;
		public int onoff;
		public int brightnessType;
		public int volumeType;
		public String timezoneCity;
		public long customerSceneId;
	}

	/** The router a bulb was set up on. */
	public static class Router {
		public String ssid;
		public String mac;
	}

	private HttpServer mServer;
	private final SecureRandom mRandom = new SecureRandom();
	private long mNextId = 1;
	private int mNextUserId = 1001;
	private long mLastTimestamp;
	private final Map<String, User> mUsers = new LinkedHashMap<>();
	private final Map<String, User> mSessions = new HashMap<>();
	private final Map<String, String> mCodes = new HashMap<>();
	private final List<String> mSystemScenes = new ArrayList<>();
	private final Map<String, Device> mDevices = new LinkedHashMap<>();
	private final Map<String, Router> mRouters = new HashMap<>();
	private final Map<String, byte[]> mFiles = new HashMap<>();
	private String mFirmwareVersion;
	private String mRedirectBaseUrl;
	private String mPhoneCodeFailure;

	/** Binds the server to a free port of 127.0.0.1 and starts it. */
	public void start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** The value for the SLSpUtils keys UCENTER_BASE_IP and C02_BASE_IP. */
	public String getBaseIp() {
		return HOST;
	}

	/** The value (as text) for the SLSpUtils keys UCENTER_PORT and C02_PORT. */
	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** "http://127.0.0.1:port", the root of both trees and of the served files. */
	public String getBaseUrl() {
		return HOST + ":" + getPort();
	}

	/** Adds an account (an e-mail address or a phone number) and returns its userId. */
	public synchronized int addUser(String account, String password, String nickName) {
		User user = newUser(account, password);
		user.nickName = nickName;
		return user.userId;
	}

	public synchronized User getUser(String account) {
		return mUsers.get(account);
	}

	/** Adds a scene to a user; macList is like "m1;m2;" or "". */
	public synchronized Scene addScene(String account, String name, String macList) {
		Scene scene = new Scene();
		scene.id = mNextId++;
		scene.name = name;
		scene.macList = macList;
		mUsers.get(account).mScenes.add(scene);
		return scene;
	}

	public synchronized List<Scene> getScenes(String account) {
		return new ArrayList<>(mUsers.get(account).mScenes);
	}

	public synchronized List<Music> getMusic(String account) {
		return new ArrayList<>(mUsers.get(account).mMusic);
	}

	/**
	 * Adds a piece of music the user uploaded earlier (type 1 wake-up, 2 sleep), its URL ending in
	 * the name, so a name like "C02_SLEEP_02" names one of the app's sound pictures.
	 */
	public synchronized Music addMusic(String account, String name, int type) {
		Music music = new Music();
		music.id = mNextId++;
		music.name = name;
		music.type = type;
		music.url = getBaseUrl() + "/files/" + name + ".mp3";
		mUsers.get(account).mMusic.add(music);
		return music;
	}

	/** Adds a name to the system scene list (getSystemSceneList, any language). */
	public synchronized void addSystemScene(String name) {
		mSystemScenes.add(name);
	}

	/**
	 * Adds a bulb, bound to nobody, with the defaults of Device; the caller may change its fields.
	 */
	public synchronized Device addDevice(String uuid, String name) {
		Device device = new Device();
		device.deviceId = mNextId++;
		device.uuid = uuid;
		device.name = name;
		mDevices.put(uuid, device);
		return device;
	}

	/** Binds an added bulb to a user, as the bulb does once it is given the user's id. */
	public synchronized void bindDevice(String uuid, int userId) {
		mDevices.get(uuid).userId = userId;
	}

	public synchronized Device getDevice(String uuid) {
		return mDevices.get(uuid);
	}

	public synchronized List<Message> getMessages(String uuid) {
		return new ArrayList<>(mDevices.get(uuid).mMessages);
	}

	/** Adds a voice message (an empty file) that a bulb got at that time, kept in time order. */
	public synchronized Message addMessage(String uuid, long createTimestamp, int timeDuration) {
		Message message = new Message();
		message.id = mNextId++;
		message.createTimestamp = createTimestamp;
		message.timeDuration = timeDuration;
		message.data = new byte[0];
		message.messageUrl = getBaseUrl() + "/files/message" + message.id + ".aac";
		mFiles.put("/files/message" + message.id + ".aac", message.data);
		List<Message> messages = mDevices.get(uuid).mMessages;
		int i = messages.size();
		while (i > 0 && messages.get(i - 1).createTimestamp > createTimestamp) {
			i--;
		}
		messages.add(i, message);
		return message;
	}

	public synchronized List<Sleep> getSleeps(String uuid) {
		return new ArrayList<>(mDevices.get(uuid).mSleeps);
	}

	public synchronized List<WakeUp> getWakeUps(String uuid) {
		return new ArrayList<>(mDevices.get(uuid).mWakeUps);
	}

	public synchronized void setRouter(String uuid, String ssid, String mac) {
		Router router = new Router();
		router.ssid = ssid;
		router.mac = mac;
		mRouters.put(uuid, router);
	}

	public synchronized Router getRouter(String uuid) {
		return mRouters.get(uuid);
	}

	/**
	 * Publishes firmware version x.y.z under the firmware directory; until it is set,
	 * firmware_info.xml and index.xml are not found.
	 */
	public synchronized void setFirmwareVersion(String version) {
		mFirmwareVersion = version;
	}

	/**
	 * With a base address ("http://127.0.0.1:port" of another stand-in) login answers gret 100 and
	 * that server's trees, so the app logs in again there through remoteLogin; null ends it.
	 */
	public synchronized void setLoginRedirect(String baseUrl) {
		mRedirectBaseUrl = baseUrl;
	}

	/**
	 * Makes the next phone code request answer this messageCode ("20401" sending failed, "20402"
	 * bad number, "20404" asked too often) without making a code.
	 */
	public synchronized void failNextPhoneCode(String messageCode) {
		mPhoneCodeFailure = messageCode;
	}

	/** Lets the code made for an account expire: checking it then answers "20406". */
	public synchronized void expireVerificationCode(String account) {
		mCodes.remove(account);
	}

	/** The last verification code made for an account (e-mail address or phone number). */
	public synchronized String getVerificationCode(String account) {
		return mCodes.get(account);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if ("GET".equals(exchange.getRequestMethod())) {
				byte[] file = file(path);
				send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
				return;
			}
			byte[] body = exchange.getRequestBody().readAllBytes();
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			JsonObject in = new JsonObject();
			Map<String, Multipart.Part> files = new HashMap<>();
			if (type != null && type.startsWith("multipart/")) {
				Multipart multipart = new Multipart(type, body);
				multipart.mFields.forEach(in::addProperty);
				files = multipart.mFiles;
			} else if (body.length > 0) {
				in = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
			}
			JsonObject out = answer(path, session(exchange), in, files);
			send(exchange, out == null ? 404 : 200,
					out == null ? new byte[0] : out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, new byte[0]);
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] data) throws IOException {
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	/** The session id of the Cookie header (JSESSIONID=...), or null. */
	private static String session(HttpExchange exchange) {
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String part : cookie.split(";")) {
				if (part.trim().startsWith("JSESSIONID=")) {
					return part.trim().substring("JSESSIONID=".length());
				}
			}
		}
		return null;
	}

	/** A served file: an upload, or the firmware files once a version is set. */
	private synchronized byte[] file(String path) {
		if (mFirmwareVersion != null && path.equals("/firmware/firmware_info.xml")) {
			return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<firmware version=\"" + mFirmwareVersion
					+ "\"/>\n").getBytes(StandardCharsets.UTF_8);
		}
		if (mFirmwareVersion != null && path.equals("/firmware/index.xml")) {
			return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<index>\n<firmware version=\""
					+ mFirmwareVersion + "\"/>\n</index>\n").getBytes(StandardCharsets.UTF_8);
		}
		return mFiles.get(path);
	}

	/** Answers one POST; null for a path the cloud does not serve. */
	private synchronized JsonObject answer(String path, String session, JsonObject in,
			Map<String, Multipart.Part> files) {
		User user = session == null ? null : mSessions.get(session);
		if (path.startsWith("/c02br30/") && user == null && !path.equals("/c02br30/customer/login.json")
				&& !path.equals("/c02br30/customer/remoteLogin.json")
				&& !path.equals("/c02br30/device/bindUser.json")) {
			boolean retStyle = path.equals("/c02br30/customer/getUserInfo.json")
					|| path.equals("/c02br30/customer/modifyPassword.json");
			return retStyle ? ret(100) : code("20005");
		}
		switch (path) {
			// user centre
			case "/user/app/customer/register.json":
				return register(in);
			case "/user/app/customer/registerByMobile.json":
				return registerByMobile(in);
			case "/user/app/customer/sendAccountVerifyRequest.json":
				if (!mUsers.containsKey(str(in, "receiveObject"))) {
					return ret(2);
				}
				newCode(str(in, "receiveObject"));
				return ret(0);
			case "/user/app/customer/verifyRandomActivationCode.json":
				return verifyRandomActivationCode(in);
			case "/user/app/customer/updateUserPassword.json":
				if (!mUsers.containsKey(str(in, "account"))) {
					return code("20002");
				}
				mUsers.get(str(in, "account")).password = str(in, "password");
				return code("200");
			case "/user/app/customer/getVerificationCodeByPhoneNumber.json":
				if (mPhoneCodeFailure != null) {
					JsonObject out = code(mPhoneCodeFailure);
					mPhoneCodeFailure = null;
					return out;
				}
				if (mUsers.containsKey(str(in, "phoneNumber"))) {
					return code("20403");
				}
				newCode(str(in, "phoneNumber"));
				return code("200");
			case "/user/app/customer/verifyVerificationCode.json":
				return checkPhoneCode(str(in, "phoneNumber"), str(in, "verificationCode"));
			case "/user/searchFirmwareInfo.json": {
				JsonObject out = new JsonObject();
				out.addProperty("messageCode", 200);
				out.addProperty("info", "success");
				out.addProperty("description", "");
				out.addProperty("firmwareDirUrl", getBaseUrl() + "/firmware/");
				return out;
			}
			// product server: account
			case "/c02br30/customer/login.json":
				return login(in, false);
			case "/c02br30/customer/remoteLogin.json":
				return login(in, true);
			case "/c02br30/customer/getUserInfo.json":
				return userInfo(user);
			case "/c02br30/customer/logout.json":
				mSessions.remove(session);
				return code("200");
			case "/c02br30/customer/modifyUserInfo.json":
				user.nickName = in.has("nick_name") ? str(in, "nick_name") : user.nickName;
				user.phone = in.has("phone") ? str(in, "phone") : user.phone;
				user.otherContact = in.has("other_contact") ? str(in, "other_contact") : user.otherContact;
				user.profile = in.has("profile_name") ? str(in, "profile_name") : user.profile;
				return code("200");
			case "/c02br30/customer/modifyPassword.json":
				if (!user.password.equals(str(in, "oldPwd"))) {
					return ret(2);
				}
				user.password = str(in, "newPwd");
				return ret(0);
			// product server: bulbs
			case "/c02br30/led/getDeviceList.json": {
				JsonArray list = new JsonArray();
				for (Device device : mDevices.values()) {
					if (device.userId == user.userId) {
						list.add(GSON.toJsonTree(device));
					}
				}
				JsonObject out = code("200");
				out.add("deviceList", list);
				return out;
			}
			case "/c02br30/led/setLedOnoff.json":
			case "/c02br30/led/setLedBrightness.json":
				return setLed(user, in, path.endsWith("setLedOnoff.json"));
			case "/c02br30/led/removeUserDeviceRelation.json": {
				Device device = device(user, in);
				if (device == null) {
					return code("20003");
				}
				device.userId = 0;
				return code("200");
			}
			case "/c02br30/device/bindUser.json": {
				// the bulb's own call once the app gave it a user (BulbStandIn), not one the app makes;
				// a new bulb that reaches the cloud for the first time (device set-up) becomes known
				Device device = mDevices.get(str(in, "uuid"));
				if (device == null) {
					device = addDevice(str(in, "uuid"), str(in, "name"));
				}
				device.userId = num(in, "userId");
				return code("200");
			}
			case "/c02br30/router/setDeviceRouter.json":
				setRouter(str(in, "uuid"), str(in, "ssid"), str(in, "mac"));
				return code("200");
			case "/c02br30/router/getDeviceRouter.json": {
				JsonObject out = code("200");
				if (mRouters.containsKey(str(in, "uuid"))) {
					out.add("deviceRouter", GSON.toJsonTree(mRouters.get(str(in, "uuid"))));
				}
				return out;
			}
			// product server: messages, music, alarms
			case "/c02br30/message/uploadMessageInfo.json":
				return uploadMessage(user, in, files.get("messageFile"));
			case "/c02br30/message/getMessageList.json":
				return messageList(user, in);
			case "/c02br30/message/delMessage.json":
				return delMessage(user, lng(in, "messageId"));
			case "/c02br30/led/uploadCustomerMusic.json":
				return uploadMusic(user, in, files.get("musicFile"));
			case "/c02br30/led/getCustomerMusicList.json":
				return list("musicList", user.mMusic);
			case "/c02br30/led/setSleep.json":
				return setSleep(user, in);
			case "/c02br30/led/getSleepList.json": {
				Device device = device(user, in);
				return device == null ? code("20003") : list("sleepList", device.mSleeps);
			}
			case "/c02br30/led/setWakeUp.json":
				return setWakeUp(user, in);
			case "/c02br30/led/getWakeUpList.json": {
				Device device = device(user, in);
				return device == null ? code("20003") : list("wakeUpList", device.mWakeUps);
			}
			case "/c02br30/led/setWakeupOnoff.json":
				return setWakeUpOnoff(user, lng(in, "wakeupId"), num(in, "onoff"));
			// product server: scenes
			case "/c02br30/scene/getSceneList.json":
				return list("sceneList", user.mScenes);
			case "/c02br30/led/getSystemSceneList.json": {
				JsonArray list = new JsonArray();
				for (String name : mSystemScenes) {
					JsonObject scene = new JsonObject();
					scene.addProperty("name", name);
					list.add(scene);
				}
				JsonObject out = code("200");
				out.add("sceneList", list);
				return out;
			}
			case "/c02br30/scene/createScene.json":
				addScene(user.account, str(in, "name"), "");
				return code("200");
			case "/c02br30/scene/delScene.json":
				return user.mScenes.removeIf(s -> s.id == lng(in, "id")) ? code("200") : code("20002");
			case "/c02br30/scene/updateMacList.json":
				for (Scene scene : user.mScenes) {
					if (scene.id == lng(in, "sceneId")) {
						scene.macList = str(in, "macList");
						return code("200");
					}
				}
				return code("20002");
			// calls no screen makes: answered plainly
			case "/user/app/common/feedback.json":
			case "/user/app/pushMessage/getPushMessage.json":
			case "/user/app/pushMessage/getUnreadMessage.json":
			case "/user/app/pushMessage/changeStatusToRead.json":
			case "/c02br30/customer/isSessionTimeout.json":
			case "/c02br30/led/delWakeUp.json":
			case "/c02br30/message/modifyMessagePlayTime.json":
				return code("200");
			default:
				return null;
		}
	}

	private User newUser(String account, String password) {
		User user = new User();
		user.userId = mNextUserId++;
		user.account = account;
		user.password = password;
		mUsers.put(account, user);
		return user;
	}

	private JsonObject register(JsonObject in) {
		if (mUsers.containsKey(str(in, "user"))) {
			return ret(2);
		}
		newUser(str(in, "user"), str(in, "pwd"));
		return ret(0);
	}

	/** Registers a phone number with the code last made for it, which is then used up. */
	private JsonObject registerByMobile(JsonObject in) {
		String phone = str(in, "user");
		if (mUsers.containsKey(phone)) {
			return code("20403");
		}
		JsonObject checked = checkPhoneCode(phone, str(in, "verification_code"));
		if (!"200".equals(checked.get("messageCode").getAsString())) {
			return checked;
		}
		mCodes.remove(phone);
		User user = newUser(phone, str(in, "pwd"));
		user.phone = phone;
		user.phoneAuth = 1;
		return code("200");
	}

	/** "20406" when no code was made for the number, "20405" when the code is wrong. */
	private JsonObject checkPhoneCode(String phone, String code) {
		if (!mCodes.containsKey(phone)) {
			return code("20406");
		}
		return mCodes.get(phone).equals(code) ? code("200") : code("20405");
	}

	/** A right code verifies the account's e-mail address (verifyType 1) or phone number (2). */
	private JsonObject verifyRandomActivationCode(JsonObject in) {
		String account = str(in, "receiveObject");
		if (!mUsers.containsKey(account) || !str(in, "randomActivationCode").equals(mCodes.get(account))) {
			return ret(2);
		}
		if (num(in, "verifyType") == 2) {
			mUsers.get(account).phoneAuth = 1;
		} else {
			mUsers.get(account).emailAuth = 1;
		}
		return ret(0);
	}

	/** Makes six random digits for an account (the tester plays the mailbox or phone). */
	private void newCode(String account) {
		String code = String.format("%06d", mRandom.nextInt(1000000));
		mCodes.put(account, code);
		System.out.println("cloud stand-in: verification code for " + account + ": " + code);
	}

	/**
	 * Login answers the session and the user's name; with a redirect set it answers gret 100 and
	 * the other server's trees instead. Both carry this server's own trees as appServerAddr and
	 * ucenterAddr, which the app takes as its bases after remoteLogin.
	 */
	private JsonObject login(JsonObject in, boolean remote) {
		JsonObject out = ret(0);
		if (!remote && mRedirectBaseUrl != null) {
			out.addProperty("gret", 100);
			out.addProperty("appServerAddr", mRedirectBaseUrl + "/c02br30/");
			out.addProperty("ucenterAddr", mRedirectBaseUrl + "/user/");
			return out;
		}
		User user = mUsers.get(str(in, "user"));
		if (user == null || !user.password.equals(str(in, "pwd"))) {
			return ret(2);
		}
		String session = UUID.randomUUID().toString().replace("-", "");
		mSessions.put(session, user);
		out.addProperty("jsessionid", session);
		out.addProperty("nick_name", user.nickName);
		out.addProperty("profile_path", user.profile);
		out.addProperty("appServerAddr", getBaseUrl() + "/c02br30/");
		out.addProperty("ucenterAddr", getBaseUrl() + "/user/");
		return out;
	}

	private static JsonObject userInfo(User user) {
		JsonObject out = ret(0);
		out.addProperty("user", user.account);
		out.addProperty("is_email_auth_suc", user.emailAuth);
		out.addProperty("is_phone_auth_suc", user.phoneAuth);
		out.addProperty("nick_name", user.nickName);
		out.addProperty("other_contact", user.otherContact);
		out.addProperty("phone", user.phone);
		out.addProperty("pofile_path", user.profile);
		out.addProperty("userId", user.userId);
		return out;
	}

	/** The user's own bulb named by "deviceId" (a number or its text), or null. */
	private Device device(User user, JsonObject in) {
		for (Device device : mDevices.values()) {
			if (device.deviceId == lng(in, "deviceId")) {
				return device.userId == user.userId ? device : null;
			}
		}
		return null;
	}

	/** Keeps the state the app asks for; a brightness the cloud accepts turns the lamp on. */
	private JsonObject setLed(User user, JsonObject in, boolean onOff) {
		Device device = device(user, in);
		if (device == null) {
			return code("20003");
		}
		if (device.isKeepAlive != 1) {
			return code("20007");
		}
		if (onOff) {
			device.lampOnoff = num(in, "lampOnoff");
		} else {
			device.brightness = num(in, "brightness");
			device.lampOnoff = 1;
		}
		return code("200");
	}

	/** Stores an upload under /files/ and answers its URL. */
	private String putFile(String kind, long id, Multipart.Part part) {
		int dot = part.mFileName.lastIndexOf('.');
		String path = "/files/" + kind + id + (dot < 0 ? "" : part.mFileName.substring(dot));
		mFiles.put(path, part.mData);
		return getBaseUrl() + path;
	}

	private JsonObject uploadMessage(User user, JsonObject in, Multipart.Part file) {
		Device device = device(user, in);
		if (device == null) {
			return code("20003");
		}
		if (file == null) {
			return code("20002");
		}
		Message message = new Message();
		message.id = mNextId++;
		message.playTimestamp = lng(in, "playTimestamp");
		// Creation times rise strictly, so they page without gaps or repeats.
		mLastTimestamp = Math.max(System.currentTimeMillis(), mLastTimestamp + 1);
		message.createTimestamp = mLastTimestamp;
		message.timeDuration = num(in, "timeDuration");
		message.messageUrl = putFile("message", message.id, file);
		message.data = file.mData;
		device.mMessages.add(message);
		JsonObject out = code("200");
		out.add("messageInfo", GSON.toJsonTree(message));
		return out;
	}

	/**
	 * One page of a bulb's messages, at most pageSize, oldest first: upDownFlag 1 (refresh) the
	 * newest of those created before timestamp, 2 (more) the oldest of those created after it. An
	 * empty timestamp means now. All messages are voice messages (type 3).
	 */
	private JsonObject messageList(User user, JsonObject in) {
		Device device = device(user, in);
		if (device == null) {
			return code("20003");
		}
		long timestamp = lng(in, "timestamp") == 0 ? System.currentTimeMillis() : lng(in, "timestamp");
		int pageSize = num(in, "pageSize");
		List<Message> page = new ArrayList<>();
		if (num(in, "upDownFlag") == 2) {
			for (Message message : device.mMessages) {
				if (message.createTimestamp > timestamp && page.size() < pageSize) {
					page.add(message);
				}
			}
		} else {
			for (int i = device.mMessages.size() - 1; i >= 0 && page.size() < pageSize; i--) {
				if (device.mMessages.get(i).createTimestamp < timestamp) {
					page.add(0, device.mMessages.get(i));
				}
			}
		}
		return list("messageList", page);
	}

	private JsonObject delMessage(User user, long messageId) {
		for (Device device : mDevices.values()) {
			for (Message message : device.mMessages) {
				if (message.id == messageId && device.userId == user.userId) {
					device.mMessages.remove(message);
					mFiles.remove(message.messageUrl.substring(getBaseUrl().length()));
					return code("200");
				}
			}
		}
		return code("20002");
	}

	private JsonObject uploadMusic(User user, JsonObject in, Multipart.Part file) {
		if (file == null) {
			return code("20002");
		}
		Music music = new Music();
		music.id = mNextId++;
		music.name = str(in, "name");
		music.type = num(in, "type");
		music.timeDuration = lng(in, "timeDuration");
		music.url = putFile("music", music.id, file);
		music.data = file.mData;
		user.mMusic.add(music);
		JsonObject out = code("200");
		out.add("audioInfo", GSON.toJsonTree(music));
		return out;
	}

	/** sleepId 0 (or unknown) adds a setting; the one set last is listed last. */
	private JsonObject setSleep(User user, JsonObject in) {
		Device device = device(user, in);
		if (device == null) {
			return code("20003");
		}
		Sleep sleep = null;
		for (Sleep old : device.mSleeps) {
			if (old.id == lng(in, "sleepId")) {
				sleep = old;
			}
		}
		if (sleep == null) {
			sleep = new Sleep();
			sleep.id = mNextId++;
		}
		sleep.sleepTimestamp = lng(in, "sleepTimestamp");
		sleep.customerMusicId = lng(in, "customerMusicId");
		sleep.sleepTimeDuration = num(in, "sleepTimeDuration");
		sleep.brightnessType = num(in, "brightnessType");
		sleep.volumeType = num(in, "volumeType");
		device.mSleeps.remove(sleep);
		device.mSleeps.add(sleep);
		JsonObject out = code("200");
		out.addProperty("id", sleep.id);
		return out;
	}

	/** wakeUpId 0 (or unknown) adds an alarm; the one set last is listed last. */
	private JsonObject setWakeUp(User user, JsonObject in) {
		Device device = device(user, in);
		if (device == null) {
			return code("20003");
		}
		WakeUp wakeUp = null;
		for (WakeUp old : device.mWakeUps) {
			if (old.id == lng(in, "wakeUpId")) {
				wakeUp = old;
			}
		}
		if (wakeUp == null) {
			wakeUp = new WakeUp();
			wakeUp.id = mNextId++;
		}
		wakeUp.startTimestamp = lng(in, "startTimestamp");
		wakeUp.startTime = str(in, "startTime");
		wakeUp.repeat = str(in, "repeat");
		wakeUp.customerMusicId = lng(in, "customerMusicId");
		wakeUp.onoff = num(in, "onoff");
		wakeUp.brightnessType = num(in, "brightnessType");
		wakeUp.volumeType = num(in, "volumeType");
		wakeUp.timezoneCity = str(in, "timezoneCity");
		wakeUp.customerSceneId = lng(in, "customerSceneId");
		device.mWakeUps.remove(wakeUp);
		device.mWakeUps.add(wakeUp);
		JsonObject out = code("200");
		out.addProperty("id", wakeUp.id);
		return out;
	}

	private JsonObject setWakeUpOnoff(User user, long wakeUpId, int onoff) {
		for (Device device : mDevices.values()) {
			for (WakeUp wakeUp : device.mWakeUps) {
				if (wakeUp.id == wakeUpId && device.userId == user.userId) {
					wakeUp.onoff = onoff;
					return code("200");
				}
			}
		}
		return code("20002");
	}

	/** A "200" reply with the items under key. */
	private static JsonObject list(String key, List<?> items) {
		JsonObject out = code("200");
		out.add(key, GSON.toJsonTree(items));
		return out;
	}

	/** A user-centre style reply. */
	private static JsonObject ret(int ret) {
		JsonObject out = new JsonObject();
		out.addProperty("ret", ret);
		out.addProperty("msg", ret == 0 ? "success" : "failure");
		return out;
	}

	/** A product-server style reply. */
	private static JsonObject code(String messageCode) {
		JsonObject out = new JsonObject();
		out.addProperty("messageCode", messageCode);
		out.addProperty("info", "200".equals(messageCode) ? "success" : "failure");
		out.addProperty("description", "");
		return out;
	}

	/** A value as text (numbers too), or null when absent. */
	private static String str(JsonObject in, String key) {
		JsonElement element = in.get(key);
		return element == null || element.isJsonNull() ? null : element.getAsString();
	}

	/** A number sent as a number or as text; absent or "" is 0. */
	private static long lng(JsonObject in, String key) {
		String value = str(in, key);
		return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
	}

	private static int num(JsonObject in, String key) {
		return (int) lng(in, key);
	}
}
