// Stand-in for one LED bulb with a speaker (its remote screen on TCP 10100, its control port
// TCP 50002 and its web interface on HTTP port 80), written for this project's tests and start;
// it is not the product's firmware.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One bulb on its own loopback address (127.0.0.2, 127.0.0.3, ...; Linux routes all of 127.0.0.0/8
 * to lo), serving what the app reaches there:
 * <ul>
 * <li>TCP 10100, the remote screen (manager/SLTcpTunnelManager): 4-byte big-endian opcodes in,
 * UTF-8 {@code <view>}/{@code <update>} blocks out, for the home screen with the media sources, a
 * source's track list and the playing screen;</li>
 * <li>TCP 50002, the control requests (protocol/SLLedCtrlSocketManager): firmware version, user
 * and server config (binding), is-bound query, start of a firmware update;</li>
 * <li>HTTP on port 80: the /app and /goform calls (device name, network settings, music server,
 * Deezer and Spotify login, firmware details and update progress).</li>
 * </ul>
 * It keeps the bulb's state and answers from it. The UPnP side (light and sound commands, zones,
 * media renderer) reaches the same state through ShadowSLUpnp. stop() makes the bulb stop
 * answering.
 */
public class BulbStandIn {

	public static final String PLAYING = "PLAYING";
	public static final String PAUSED_PLAYBACK = "PAUSED_PLAYBACK";
	public static final String STOPPED = "STOPPED";
	public static final String NO_MEDIA_PRESENT = "NO_MEDIA_PRESENT";

	/** Length in seconds of the bulb's own tracks and of media whose metadata gives none. */
	public static final int DEFAULT_DURATION = 200;

	/** Region part of the version string the bulb reports, "PulseFlexUS-1_0_12". */
	private static final String REGION = "US";

	/** Time a renamed bulb takes to restart its UPnP device. */
	private static final long RENAME_RESTART_MILLIS = 500;

	/** Separator of the /goform replies. */
	private static final String SEP = "qwhgpstgriz";

	/** Separator of status and percent inside the update progress data. */
	private static final String DATA_SEP = "zirgtspghwq";

	/** The app's text for a Deezer account that is not logged in (R.string.user_not_loggedin). */
	private static final String USER_NOT_LOGGED_IN = "User not logged in";

	/** Media sources on the home screen, with their tracks: source id, name, track titles. */
	private static final int[] SOURCE_IDS = { 4, 37 };
	private static final String[] SOURCE_NAMES = { "Network Music", "Deezer" };
	private static final String[][] SOURCE_TRACKS = {
			{ "Morning Radio", "City Beats", "Evening Jazz" },
			{ "First Light", "Open Road", "Slow River" } };

	/** Source id of media set over UPnP: the phone's media server (local music storage). */
	private static final int SOURCE_UPNP = 1002;

	private static final int SCREEN_HOME = 89;
	private static final int SCREEN_BROWSE = 101;
	private static final int SCREEN_PLAYING = 100;

	private final String mIpAddress;
	private final String mMacAddress;
	private final String mUuid;
	private String mName;

	private boolean mOn = true;
	private int mBrightness = 100;
	private boolean mKeepBrightness;
	private int mVolume = 50;
	private int mEq;
	private int mChannel = 2;

	private String mBoundUserId = "";
	private String mServerUrl = "";
	private String mSsid = "";
	private String mKey = "";
	/** The bulb's own network while it has no router (device set-up), null once it is on one. */
	private String mApSsid;

	private String mDeezerUser;
	private String mDeezerPassword;
	private String mDeezerLoggedIn = "";
	private String mSpotifyUser;
	private String mSpotifyPassword;
	private String mSpotifyLoggedIn = "";

	private String mFirmwareVersion = "1.0.12";
	private String mLatestFirmware = "1.0.12";
	private String mFirmwareUrl = "";
	/** Percent of the running update's download and install, -1 when no update runs. */
	private int mDownload = -1;
	private int mInstall = -1;

	private String mPlayState = NO_MEDIA_PRESENT;
	private String mMediaUri = "";
	private String mTitle = "";
	private String mArtist = "";
	private String mAlbum = "";
	/** The cover art URI of the media, "" when it has none. */
	private String mAlbumArt = "";
	private int mDuration;
	/** Position in seconds at mPositionTime; it runs on while playing. */
	private int mPosition;
	private long mPositionTime;
	private int mSource = -1;
	private int mTrack;
	private boolean mShuffle;
	/** 0 no repeat, 1 repeat one, 2 repeat all. */
	private int mRepeat;
	private int mScreen = SCREEN_HOME;
	private int mBrowseSource = -1;

	private ServerSocket mTunnelServer;
	private ServerSocket mControlServer;
	private HttpServer mHttpServer;
	private final List<Socket> mClients = new ArrayList<Socket>();
	/** The open remote screen connections, told of each change of the play state. */
	private final List<OutputStream> mTunnels = new ArrayList<OutputStream>();
	/** Reports the running position every second while playing. */
	private Thread mTicker;
	/** Open connections on TCP 10100. */
	private int mTunnelLinks;

	/**
	 * @param ipAddress the bulb's own loopback address, like 127.0.0.2
	 * @param macAddress colon-separated, the bulb's cloud uuid
	 * @param name the device name; the app strips spaces from names it reads in UPnP reports
	 */
	public BulbStandIn(String ipAddress, String macAddress, String name) {
		mIpAddress = ipAddress;
		mMacAddress = macAddress;
		mUuid = "uuid-bulb-" + macAddress.replace(":", "").toLowerCase();
		mName = name;
	}

	/** Opens TCP 10100, TCP 50002 and HTTP port 80 on the bulb's address. */
	public synchronized void start() throws IOException {
		InetAddress address = InetAddress.getByName(mIpAddress);
		mTunnelServer = listen(address, 10100, true);
		mControlServer = listen(address, 50002, false);
		mHttpServer = HttpServer.create(new InetSocketAddress(address, 80), 0);
		mHttpServer.createContext("/", this::handleHttp);
		mHttpServer.start();
		mTicker = new Thread(this::tick, "bulb-stand-in");
		mTicker.setDaemon(true);
		mTicker.start();
	}

	/** Closes the three servers and every open connection: the bulb stops answering. */
	public synchronized void stop() {
		if (mHttpServer == null) {
			return;
		}
		mHttpServer.stop(0);
		mHttpServer = null;
		mTicker.interrupt();
		close(mTunnelServer);
		close(mControlServer);
		synchronized (mClients) {
			for (Socket socket : mClients) {
				close(socket);
			}
			mClients.clear();
		}
	}

	public synchronized boolean isRunning() {
		return mHttpServer != null;
	}

	/** How many remote screen links (TCP 10100) the app holds open to the bulb. */
	public synchronized int getTunnelLinks() {
		return mTunnelLinks;
	}

	private synchronized void countTunnelLink(int change) {
		mTunnelLinks += change;
	}

	private ServerSocket listen(InetAddress address, int port, final boolean tunnel) throws IOException {
		final ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(address, port));
		daemon(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket socket = server.accept();
						synchronized (mClients) {
							mClients.add(socket);
						}
						daemon(new Runnable() {
							public void run() {
								if (tunnel) {
									countTunnelLink(1);
									serveTunnel(socket);
									countTunnelLink(-1);
								} else {
									serveControl(socket);
								}
								synchronized (mClients) {
									mClients.remove(socket);
								}
							}
						});
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		return server;
	}

	private static void daemon(Runnable runnable) {
		Thread thread = new Thread(runnable, "bulb-stand-in");
		thread.setDaemon(true);
		thread.start();
	}

	private static void close(Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException e) {
			// already closed
		}
	}

	// ====================================== TCP 10100 ======================================

	/**
	 * One long-lived connection: opcodes 251 seek, 252 volume, 140 select, 154 browse and 156 page
	 * come as three ints (opcode, argument, 30), the others alone. Each opcode is answered on the
	 * same connection; changes of the play state are sent to every connection as they happen.
	 */
	private void serveTunnel(Socket socket) {
		OutputStream out = null;
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			out = socket.getOutputStream();
			synchronized (mTunnels) {
				mTunnels.add(out);
			}
			while (true) {
				int opcode = in.readInt();
				int argument = 0;
				if (opcode == 251 || opcode == 252 || opcode == 140 || opcode == 154 || opcode == 156) {
					argument = in.readInt();
					in.readInt();
				}
				String reply = answerTunnel(opcode, argument);
				if (reply != null) {
					synchronized (out) {
						out.write(reply.getBytes(StandardCharsets.UTF_8));
						out.flush();
					}
				}
			}
		} catch (IOException e) {
			synchronized (mTunnels) {
				mTunnels.remove(out);
			}
			close(socket);
		}
	}

	private void tick() {
		try {
			while (true) {
				Thread.sleep(1000);
				synchronized (this) {
					if (PLAYING.equals(mPlayState)) {
						pushStatus();
					}
				}
			}
		} catch (InterruptedException e) {
			// stopped
		}
	}

	/** Sends the play state to every open remote screen connection. */
	private void pushStatus() {
		byte[] status = statusXml().getBytes(StandardCharsets.UTF_8);
		synchronized (mTunnels) {
			for (OutputStream out : mTunnels) {
				try {
					synchronized (out) {
						out.write(status);
						out.flush();
					}
				} catch (IOException e) {
					// the connection is closing; its reader drops it
				}
			}
		}
	}

	/**
	 * Screen commands (172 home, 37 back, 154 browse a source, 156 page, 140 select, 186 status)
	 * answer with the screen as a view; play commands answer with the play state, as the playing
	 * screen when it shows, else as a status update.
	 */
	private synchronized String answerTunnel(int opcode, int argument) {
		switch (opcode) {
		case 172:
			mScreen = SCREEN_HOME;
			return screenXml(0);
		case 37:
			mScreen = mScreen == SCREEN_PLAYING && mBrowseSource != -1 ? SCREEN_BROWSE : SCREEN_HOME;
			return screenXml(0);
		case 154:
			if (sourceIndex(argument) != -1) {
				mBrowseSource = argument;
				mScreen = SCREEN_BROWSE;
			}
			return screenXml(0);
		case 156:
			return screenXml(argument);
		case 140:
			if (mScreen == SCREEN_BROWSE && argument >= 0
					&& argument < SOURCE_TRACKS[sourceIndex(mBrowseSource)].length) {
				playTrack(mBrowseSource, argument);
				mScreen = SCREEN_PLAYING;
			}
			return screenXml(0);
		case 186:
			return screenXml(0);
		case 179:
			if (PLAYING.equals(mPlayState)) {
				pause();
			} else {
				play();
			}
			break;
		case 176:
		case 177:
			if (sourceIndex(mSource) != -1) {
				int count = SOURCE_TRACKS[sourceIndex(mSource)].length;
				playTrack(mSource, (mTrack + (opcode == 176 ? 1 : count - 1)) % count);
			}
			break;
		case 178:
			stopPlayback();
			break;
		case 192:
			mRepeat = (mRepeat + 1) % 3;
			break;
		case 220:
			mShuffle = !mShuffle;
			break;
		case 251:
			seek(argument);
			break;
		case 252:
			mVolume = Math.max(0, Math.min(100, argument));
			break;
		default:
			return null;
		}
		return statusXml();
	}

	/** The play state: the playing screen when it shows, else a status update. */
	private String statusXml() {
		return mScreen == SCREEN_PLAYING ? screenXml(0) : "<update id=\"status\">" + playXml() + "</update>";
	}

	/** The current screen as a view; a track list starts at line {@code from}. */
	private String screenXml(int from) {
		StringBuilder xml = new StringBuilder();
		if (mScreen == SCREEN_HOME) {
			xml.append("<view id=\"home\">").append(text("scrid", "89")).append(text("title", "Home"));
			for (int i = 0; i < SOURCE_IDS.length; i++) {
				xml.append("<text id=\"line").append(i).append("\" flag=\"d:").append(SOURCE_IDS[i]).append("\">")
						.append(escape(SOURCE_NAMES[i])).append("</text>");
			}
		} else if (mScreen == SCREEN_BROWSE) {
			int index = sourceIndex(mBrowseSource);
			xml.append("<view id=\"browse\">").append(text("scrid", "101")).append(text("title", SOURCE_NAMES[index]));
			for (int i = from; i < SOURCE_TRACKS[index].length; i++) {
				xml.append("<text id=\"line").append(i).append("\" flag=\"p\">")
						.append(escape(SOURCE_TRACKS[index][i])).append("</text>");
			}
		} else {
			xml.append("<view id=\"play\">").append(text("scrid", "100")).append(text("title", "Now Playing"))
					.append(playXml());
		}
		return xml.append("</view>").toString();
	}

	/** Track texts, play/shuffle/repeat/cover icons and the volume, busy and time values. */
	private String playXml() {
		String play = NO_MEDIA_PRESENT.equals(mPlayState) || STOPPED.equals(mPlayState) ? "empty"
				: (PLAYING.equals(mPlayState) ? "play:" : "pause:") + mSource;
		return text("track", mTitle) + text("artist", mArtist) + text("album", mAlbum)
				+ "<icon id=\"play\">" + play + "</icon>"
				+ "<icon id=\"shuffle\">" + (mShuffle ? "shuffle" : "empty") + "</icon>"
				+ (mRepeat == 0 ? "<icon id=\"repeat\">empty</icon>"
						: "<icon id=\"repeat\" text=\"" + (mRepeat == 2 ? "all" : "one") + "\">repeat</icon>")
				+ "<icon id=\"aart\" url=\"" + escape(mAlbumArt) + "\">art</icon>"
				+ value("volume", mVolume) + value("busy", 0) + value("timet", mDuration)
				+ value("timep", getPosition());
	}

	private static String text(String id, String value) {
		return "<text id=\"" + id + "\">" + escape(value) + "</text>";
	}

	private static String value(String id, int value) {
		return "<value id=\"" + id + "\">" + value + "</value>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static int sourceIndex(int source) {
		for (int i = 0; i < SOURCE_IDS.length; i++) {
			if (SOURCE_IDS[i] == source) {
				return i;
			}
		}
		return -1;
	}

	private void playTrack(int source, int track) {
		int index = sourceIndex(source);
		mSource = source;
		mTrack = track;
		mMediaUri = "";
		mTitle = SOURCE_TRACKS[index][track];
		mArtist = "Artist " + (track + 1);
		mAlbum = SOURCE_NAMES[index];
		mAlbumArt = "";
		mDuration = DEFAULT_DURATION;
		mPosition = 0;
		mPositionTime = System.currentTimeMillis();
		mPlayState = PLAYING;
	}

	// ====================================== TCP 50002 ======================================

	/**
	 * The app writes each request byte as a char through a UTF-8 PrintWriter (a byte from 0x80
	 * arrives as a 3-byte sequence whose char keeps the byte in its low 8 bits) and reads one reply
	 * of at most 30 chars, so replies hold only bytes below 0x80.
	 */
	private void serveControl(Socket socket) {
		try {
			Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
			OutputStream out = socket.getOutputStream();
			int[] request;
			while ((request = readRequest(in)) != null) {
				out.write(answerControl(request));
				out.flush();
			}
		} catch (IOException e) {
			// the app closed the connection
		}
		close(socket);
	}

	/** Reads one request, or null at the end of the stream. */
	private static int[] readRequest(Reader in) throws IOException {
		int[] request = new int[600];
		int length = 0;
		while (length < 4 || length < requestLength(request, length)) {
			int c = in.read();
			if (c < 0) {
				return null;
			}
			request[length++] = c & 0xFF;
		}
		int[] result = new int[length];
		System.arraycopy(request, 0, result, 0, length);
		return result;
	}

	/**
	 * The user config carries its string lengths in bytes 5 and 9, the firmware update its URL
	 * length in byte 5; the is-bound query has 6 bytes, the version request 4.
	 */
	private static int requestLength(int[] request, int length) {
		if (request[1] == 5 && request[3] == 8) {
			return length < 10 ? 10 : 10 + request[5] + request[9];
		} else if (request[1] == 5 && request[3] == 6) {
			return length < 6 ? 6 : 6 + request[5];
		} else if (request[1] == 5 && request[3] == 0x0d) {
			return 6;
		}
		return 4;
	}

	private synchronized byte[] answerControl(int[] request) {
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.write(request[0]);
		reply.write(request[1]);
		reply.write(request[2]);
		reply.write(request[3]);
		if (request[1] == 0 && request[3] == 0) {
			byte[] version = ("PulseFlex" + REGION + "-" + mFirmwareVersion.replace('.', '_'))
					.getBytes(StandardCharsets.US_ASCII);
			reply.write(version, 0, version.length);
			reply.write(0);
		} else if (request[1] == 5 && request[3] == 8) {
			mBoundUserId = chars(request, 10, request[5]);
			mServerUrl = chars(request, 10 + request[5], request[9]);
			// on its own network the bulb cannot reach the cloud yet: joinRouter tells it later
			if (mApSsid == null) {
				bindInCloud();
			}
			reply.write(0);
			reply.write(0);
		} else if (request[1] == 5 && request[3] == 0x0d) {
			// 0 bound; 1 has lost its user id
			reply.write(mBoundUserId.isEmpty() ? 1 : 0);
			reply.write(0);
		} else if (request[1] == 5 && request[3] == 6) {
			mFirmwareUrl = chars(request, 6, request[5]);
			startUpdate();
			reply.write(0);
			reply.write(0);
		} else {
			reply.write(0);
			reply.write(0);
		}
		return reply.toByteArray();
	}

	/**
	 * Tells the product server at the URL the app gave that the bulb now belongs to that user, as
	 * the bulb does over its own link to its cloud; a server that cannot be reached is left for
	 * the bulb's next try.
	 */
	private void bindInCloud() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(mServerUrl + "device/bindUser.json")
					.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(("{\"uuid\":\"" + mMacAddress + "\",\"userId\":\"" + mBoundUserId + "\",\"name\":\""
						+ mName + "\"}")
						.getBytes(StandardCharsets.UTF_8));
			}
			connection.getResponseCode();
			connection.disconnect();
		} catch (IOException e) {
			// not reached: the bulb stays bound to the user on its side
		}
	}

	private static String chars(int[] request, int start, int length) {
		StringBuilder text = new StringBuilder();
		for (int i = start; i < start + length; i++) {
			text.append((char) request[i]);
		}
		return text.toString();
	}

	// ====================================== HTTP ======================================

	private void handleHttp(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> form = parseForm(exchange);
		String key = query == null || query.isEmpty() ? path : path + "?" + query;
		String body;
		String oldName;
		synchronized (this) {
			oldName = mName;
			body = answerHttp(key, form);
		}
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
		if (key.equals("/app/DeviceName")) {
			// A moment after it answered, the bulb restarts its UPnP device under the new name.
			daemon(() -> {
				try {
					Thread.sleep(RENAME_RESTART_MILLIS);
				} catch (InterruptedException e) {
					return;
				}
				ShadowSLUpnp.renamed(this, oldName);
			});
		} else if (key.equals("/app/NetworkSettings")) {
			joinRouter();
		}
	}

	/**
	 * An unconfigured bulb given a router closes its own network and joins the router: it tells
	 * the cloud of its user (the user config came before) and shows on the UPnP network.
	 */
	private void joinRouter() {
		synchronized (this) {
			if (mApSsid == null) {
				return;
			}
			mApSsid = null;
		}
		bindInCloud();
		ShadowSLUpnp.register(this);
	}

	/** The reply body of a call, or null for an unknown call (404). */
	private String answerHttp(String call, Map<String, String> form) {
		switch (call) {
		case "/app?gapless":
			return "{\"Enabled\":\"1\"}";
		case "/app/DeviceName":
			mName = form.get("DeviceName");
			return "";
		case "/app/NetworkSettings":
			mSsid = form.get("SSID");
			mKey = form.get("Key");
			return "Success";
		case "/app/MusicServer":
			return "";
		case "/app?DeezerLoginInfo":
			return mDeezerLoggedIn.isEmpty() ? json("Message", USER_NOT_LOGGED_IN)
					: "{\"Login Information\":" + json("userId", mDeezerLoggedIn) + "}";
		case "/app/DeezerLoginInfo/login":
			if (mDeezerUser != null && mDeezerUser.equals(form.get("userId"))
					&& mDeezerPassword.equals(form.get("Password"))) {
				mDeezerLoggedIn = mDeezerUser;
			}
			return "";
		case "/app/DeezerLoginInfo/logout":
			mDeezerLoggedIn = "";
			return "";
		case "/goform/aformHandlerSpotifyLoginUser":
			// second-to-last field: 1 logged in, 2 wrong user name or password
			if (mSpotifyUser != null && mSpotifyUser.equals(form.get("UserName"))
					&& mSpotifyPassword.equals(form.get("Password"))) {
				mSpotifyLoggedIn = mSpotifyUser;
				return "0" + SEP + "1" + SEP + "EndRes";
			}
			return "0" + SEP + "2" + SEP + "EndRes";
		case "/goform/aformHandlerSpotifyDeleteUser":
			mSpotifyLoggedIn = "";
			return "0" + SEP + "1" + SEP + "EndRes";
		case "/goform/spotifyConfig?action=getInfo":
			return json("activeUser", mSpotifyLoggedIn);
		case "/app?searchFirmwareDetails":
			return json("CurrentFirmware", mFirmwareVersion);
		case "/app?getFirmwareDetails":
			return json("LatestFirmware", mLatestFirmware);
		case "/app?updateFirmware":
			startUpdate();
			return json("Status", "Success");
		case "/goform/aformFwUpdateProgessHandler":
			return progress("2".equals(form.get("pollStatus")));
		default:
			return null;
		}
	}

	private void startUpdate() {
		mDownload = 0;
		mInstall = 0;
	}

	/**
	 * Each poll advances its phase: the download by 25 percent (status 2 downloading, 3 finished
	 * at 100), the install by 50 (status 2 writing, 3 finished); a finished install makes the
	 * latest firmware the bulb's version. Reply: tor, number of flags, the flag (1 download, 2
	 * install), status and percent, EndRes.
	 */
	private String progress(boolean install) {
		int percent;
		if (mDownload == -1) {
			percent = 0;
		} else if (!install) {
			mDownload = Math.min(100, mDownload + 25);
			percent = mDownload;
		} else {
			mInstall = Math.min(100, mInstall + 50);
			percent = mInstall;
			if (percent == 100) {
				mFirmwareVersion = mLatestFirmware;
				mDownload = -1;
			}
		}
		int status = mDownload == -1 && percent == 0 ? 0 : percent == 100 ? 3 : 2;
		return "0" + SEP + "1" + SEP + (install ? "2" : "1") + SEP + status + DATA_SEP + percent + SEP + "EndRes";
	}

	private static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = exchange.getRequestBody().read(buffer)) != -1) {
			body.write(buffer, 0, n);
		}
		for (String pair : body.toString("UTF-8").split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
						URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static String json(String key, String value) {
		return "{\"" + key + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
	}

	// ====================================== play state ======================================

	/** Loads media set over UPnP (SetAVTransportURI); it is stopped until played. */
	public synchronized void setMedia(String uri, String title, String artist, String album, int duration,
			String albumArt) {
		mSource = SOURCE_UPNP;
		mMediaUri = uri;
		mTitle = title;
		mArtist = artist;
		mAlbum = album;
		mAlbumArt = albumArt;
		mDuration = duration;
		mPosition = 0;
		mPlayState = STOPPED;
		pushStatus();
	}

	/** Plays the loaded media; without media nothing changes. */
	public synchronized void play() {
		if (!NO_MEDIA_PRESENT.equals(mPlayState)) {
			mPosition = getPosition();
			mPositionTime = System.currentTimeMillis();
			mPlayState = PLAYING;
			pushStatus();
		}
	}

	public synchronized void pause() {
		if (PLAYING.equals(mPlayState)) {
			mPosition = getPosition();
			mPlayState = PAUSED_PLAYBACK;
			pushStatus();
		}
	}

	public synchronized void stopPlayback() {
		if (!NO_MEDIA_PRESENT.equals(mPlayState)) {
			mPosition = 0;
			mPlayState = STOPPED;
			pushStatus();
		}
	}

	/** Moves to a position in seconds, within the media's length. */
	public synchronized void seek(int seconds) {
		mPosition = Math.max(0, Math.min(mDuration, seconds));
		mPositionTime = System.currentTimeMillis();
		pushStatus();
	}

	/** PLAYING, PAUSED_PLAYBACK, STOPPED or NO_MEDIA_PRESENT. */
	public synchronized String getPlayState() {
		return mPlayState;
	}

	/** The position in seconds; it runs on while playing and stops at the media's end. */
	public synchronized int getPosition() {
		if (!PLAYING.equals(mPlayState)) {
			return mPosition;
		}
		return (int) Math.min(mDuration, mPosition + (System.currentTimeMillis() - mPositionTime) / 1000);
	}

	public synchronized int getDuration() {
		return mDuration;
	}

	public synchronized String getMediaUri() {
		return mMediaUri;
	}

	public synchronized String getTitle() {
		return mTitle;
	}

	public synchronized String getArtist() {
		return mArtist;
	}

	public synchronized String getAlbum() {
		return mAlbum;
	}

	public synchronized String getAlbumArt() {
		return mAlbumArt;
	}

	/** NORMAL, SHUFFLE, REPEAT_ONE or REPEAT_ALL, from the shuffle and repeat state. */
	public synchronized String getPlayMode() {
		if (mRepeat == 1) {
			return "REPEAT_ONE";
		} else if (mRepeat == 2) {
			return "REPEAT_ALL";
		}
		return mShuffle ? "SHUFFLE" : "NORMAL";
	}

	/** NORMAL, SHUFFLE (or RANDOM), REPEAT_ONE or REPEAT_ALL. */
	public synchronized void setPlayMode(String playMode) {
		mShuffle = "SHUFFLE".equals(playMode) || "RANDOM".equals(playMode);
		mRepeat = "REPEAT_ONE".equals(playMode) ? 1 : "REPEAT_ALL".equals(playMode) ? 2 : 0;
		pushStatus();
	}

	// ====================================== state ======================================

	public String getIpAddress() {
		return mIpAddress;
	}

	/** Colon-separated; also the bulb's cloud uuid. */
	public String getMacAddress() {
		return mMacAddress;
	}

	/** The bulb's UPnP uuid. */
	public String getUuid() {
		return mUuid;
	}

	public synchronized String getName() {
		return mName;
	}

	public synchronized void setName(String name) {
		mName = name;
	}

	public synchronized void setOn(boolean on) {
		mOn = on;
	}

	/** 0 to 100. */
	public synchronized int getBrightness() {
		return mBrightness;
	}

	public synchronized void setBrightness(int brightness) {
		mBrightness = brightness;
	}

	public synchronized boolean isKeepBrightness() {
		return mKeepBrightness;
	}

	public synchronized void setKeepBrightness(boolean keepBrightness) {
		mKeepBrightness = keepBrightness;
	}

	/** 0 to 100. */
	public synchronized int getVolume() {
		return mVolume;
	}

	public synchronized void setVolume(int volume) {
		mVolume = volume;
	}

	/** EQ mode 0 to 5. */
	public synchronized int getEq() {
		return mEq;
	}

	public synchronized void setEq(int eq) {
		mEq = eq;
	}

	/** 0 left, 1 right, 2 both. */
	public synchronized int getChannel() {
		return mChannel;
	}

	public synchronized void setChannel(int channel) {
		mChannel = channel;
	}

	/**
	 * The light and sound state as the UPnP reports carry it, four bytes: byte 1 on/off in its top
	 * bit and the brightness in its low 7 bits, byte 3 the EQ in bits 2 to 4 and the channel in
	 * bits 0 and 1.
	 */
	public synchronized int getPropPar() {
		return ((mOn ? 0x80 : 0) | (mBrightness & 0x7F)) << 16 | (mEq & 0x07) << 2 | (mChannel & 0x03);
	}

	/** The user id the bulb is bound to, "" when unbound. */
	public synchronized String getBoundUserId() {
		return mBoundUserId;
	}

	/** The product server base URL sent with the binding. */
	public synchronized String getServerUrl() {
		return mServerUrl;
	}

	public synchronized void setBinding(String userId, String serverUrl) {
		mBoundUserId = userId;
		mServerUrl = serverUrl;
	}

	/**
	 * Puts the bulb in its unconfigured state: it opens its own network, named "Pulse Flex" and the
	 * last four hex digits of its MAC, with its MAC as the BSSID, and is neither on the UPnP
	 * network nor known to the cloud until it is given a router (NetworkSettings).
	 */
	public synchronized void unconfigure() {
		mApSsid = "Pulse Flex " + mMacAddress.replace(":", "").substring(8);
	}

	/** The bulb's own network name, null while it is on a router. */
	public synchronized String getApSsid() {
		return mApSsid;
	}

	/** The router SSID and key sent by the device set-up. */
	public synchronized String getSsid() {
		return mSsid;
	}

	public synchronized String getKey() {
		return mKey;
	}

	/** The Deezer account the bulb accepts. */
	public synchronized void setDeezerAccount(String user, String password) {
		mDeezerUser = user;
		mDeezerPassword = password;
	}

	/** The logged-in Deezer user, "" when none. */
	public synchronized String getDeezerUser() {
		return mDeezerLoggedIn;
	}

	/** The Spotify account the bulb accepts. */
	public synchronized void setSpotifyAccount(String user, String password) {
		mSpotifyUser = user;
		mSpotifyPassword = password;
	}

	/** The logged-in Spotify user, "" when none. */
	public synchronized String getSpotifyUser() {
		return mSpotifyLoggedIn;
	}

	public synchronized void setFirmwareVersion(String version) {
		mFirmwareVersion = version;
	}

	/** The URL the last start of a firmware update named. */
	public synchronized String getFirmwareUrl() {
		return mFirmwareUrl;
	}
}
