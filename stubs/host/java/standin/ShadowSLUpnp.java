// Stand-in for the native UPnP library (jba-platinum) that SLUpnp loads: a Robolectric shadow of
// its natives, written for this project's tests and start. It plays the network of BulbStandIns,
// the phone's own media server and other machines' media servers; it is not the product's library.
package standin;

import com.microchip.ja.android.platinum.SLUpnp;
import com.microchip.ja.android.platinum.lib.media.SLDmsBrowsedItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements each native of SLUpnp that the app calls, against the registered BulbStandIns
 * (register/unregister), their zones, the phone's media server and other machines' media servers
 * (addMediaServer/removeMediaServer). Callbacks go to SLUpnp's static callback methods, as the
 * native library calls them, and always fire later from one worker thread, never inside the
 * native call: the app calls natives from inside callbacks.
 * <p>
 * A free bulb is announced with OnSpeakerAdded; a zone with OnSpeakerZoneInfoUpdate from its
 * master, whose members are not announced on their own. Bulb state comes back in
 * OnSpeakerZoneInfoUpdate(name, uuid, ip, xml) after each SetWhaProp: {@code <freespeaker>} for a
 * free bulb, {@code <zone>} for a zone member, with propPar as BulbStandIn.getPropPar and propIp the
 * address of whoever made the change (the address after '@' in SetWhaProp, 0.0.0.0 otherwise). The
 * zone XML lists the clients before the master, so the last name, mac, volume and propPar in it are
 * the master's.
 */
@Implements(SLUpnp.class)
public class ShadowSLUpnp {

	/** The phone's address in the media server announcements and track URIs. */
	private static final String PHONE_IP = "127.0.0.1";

	private static final ExecutorService sWorker = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "upnp-stand-in");
		thread.setDaemon(true);
		return thread;
	});

	/** Registered bulbs by UPnP uuid. */
	private static final Map<String, BulbStandIn> sBulbs = new LinkedHashMap<String, BulbStandIn>();
	private static final List<Zone> sZones = new ArrayList<Zone>();
	/** Running media servers: uuid to friendly name. */
	private static final Map<String, String> sServers = new LinkedHashMap<String, String>();
	/** Other machines' media servers: uuid to the server. */
	private static final Map<String, NetworkServer> sNetworkServers = new LinkedHashMap<String, NetworkServer>();
	/** Serves the other machines' files, at /uuid/path. */
	private static HttpServer sFileServer;
	private static boolean sServiceRunning;
	private static int sZoneCount;

	/** A zone: its ssid (the app's key), name, master and clients. */
	private static class Zone {
		String mSsid;
		String mName;
		BulbStandIn mMaster;
		List<BulbStandIn> mClients = new ArrayList<BulbStandIn>();

		List<BulbStandIn> members() {
			List<BulbStandIn> members = new ArrayList<BulbStandIn>();
			members.add(mMaster);
			members.addAll(mClients);
			return members;
		}
	}

	/** Another machine's media server: its name and the folder whose tree it serves. */
	private static class NetworkServer {
		String mName;
		File mRoot;
	}

	// ====================================== for tests ======================================

	/** Adds a bulb to the network; while the service runs it is announced (from the worker). */
	public static synchronized void register(BulbStandIn bulb) {
		sBulbs.put(bulb.getUuid(), bulb);
		if (sServiceRunning) {
			announce(bulb);
		}
	}

	/** Takes a bulb off the network: it leaves its zone and is reported removed. */
	public static synchronized void unregister(BulbStandIn bulb) {
		if (zoneOf(bulb) != null) {
			leaveZone(bulb, false);
		} else if (sServiceRunning) {
			String name = bulb.getName();
			later(() -> SLUpnp.OnSpeakerRemoved(name, bulb.getUuid()));
		}
		sBulbs.remove(bulb.getUuid());
	}

	/**
	 * Adds another machine's media server serving the tree under root: folders as containers,
	 * .mp3 files as tracks, and a folder's cover.png as the album art of its tracks, all over HTTP
	 * on 127.0.0.1. While the service runs it is announced (from the worker).
	 */
	public static synchronized void addMediaServer(String name, String uuid, File root) throws IOException {
		if (sFileServer == null) {
			sFileServer = HttpServer.create(new InetSocketAddress(PHONE_IP, 0), 0);
			sFileServer.createContext("/", ShadowSLUpnp::serveFile);
			sFileServer.start();
		}
		NetworkServer server = new NetworkServer();
		server.mName = name;
		server.mRoot = root;
		sNetworkServers.put(uuid, server);
		if (sServiceRunning) {
			later(() -> SLUpnp.OnDMSAdded(name, uuid, PHONE_IP));
		}
	}

	/** Takes another machine's media server off the network. */
	public static synchronized void removeMediaServer(String uuid) {
		NetworkServer server = sNetworkServers.remove(uuid);
		if (server != null && sServiceRunning) {
			later(() -> SLUpnp.OnDMSRemoved(server.mName, uuid));
		}
	}

	/**
	 * A bulb that took a new name over HTTP restarts its UPnP device once it has answered: it is
	 * reported removed under its old name and announced again under the new one.
	 */
	public static synchronized void renamed(BulbStandIn bulb, String oldName) {
		if (sServiceRunning && sBulbs.containsKey(bulb.getUuid())) {
			later(() -> SLUpnp.OnSpeakerRemoved(oldName, bulb.getUuid()));
			announce(bulb);
		}
	}

	// ====================================== service and discovery ======================================

	@Implementation
	protected static synchronized int StartDlnaService() {
		sServiceRunning = true;
		return 0;
	}

	@Implementation
	protected static synchronized int StopDlnaService() {
		sServiceRunning = false;
		return 0;
	}

	@Implementation
	protected static synchronized boolean isServiceRunning() {
		return sServiceRunning;
	}

	/** Announces the running bulbs and zones and the running media servers; never blocks. */
	@Implementation
	protected static synchronized int Discover() {
		if (sServiceRunning) {
			for (BulbStandIn bulb : sBulbs.values()) {
				announce(bulb);
			}
			for (Map.Entry<String, String> server : sServers.entrySet()) {
				String name = server.getValue();
				String uuid = server.getKey();
				later(() -> SLUpnp.OnDMSAdded(name, uuid, PHONE_IP));
			}
			for (Map.Entry<String, NetworkServer> server : sNetworkServers.entrySet()) {
				String name = server.getValue().mName;
				String uuid = server.getKey();
				later(() -> SLUpnp.OnDMSAdded(name, uuid, PHONE_IP));
			}
		}
		return 0;
	}

	/** 0 when the bulb is on the network and answers. */
	@Implementation
	protected static synchronized int isDevicesOnline(String uuid) {
		BulbStandIn bulb = sBulbs.get(uuid);
		return bulb != null && bulb.isRunning() ? 0 : -1;
	}

	// ====================================== light and sound ======================================

	/**
	 * serviceName is "MAC@IP"; value is four bytes as a decimal number: 01 00 on/off, 01 01
	 * brightness, 01 03 zone brightness, 01 04 brightness of a zone member, 01 02 status query, 01
	 * 06 keep-brightness, 02 03 volume as 100 minus the volume, 02 01 EQ, 02 00 channel, each in
	 * byte 2. Prop "1" and the zone brightness apply to every member of the bulb's zone; a bulb in
	 * no zone refuses prop "1" (-1).
	 */
	@Implementation
	protected static synchronized int SetWhaProp(String uuid, String serviceName, String prop, String value) {
		int at = serviceName.indexOf('@');
		BulbStandIn target = bulbByMac(serviceName.substring(0, at));
		if (target == null || !target.isRunning()) {
			return -1;
		}
		int bytes = Integer.parseInt(value);
		int byte0 = bytes >>> 24 & 0xFF;
		int byte1 = bytes >> 16 & 0xFF;
		int byte2 = bytes >> 8 & 0xFF;
		Zone zone = zoneOf(target);
		if ("1".equals(prop) && zone == null) {
			return -1;
		}
		List<BulbStandIn> targets = new ArrayList<BulbStandIn>();
		if (zone != null && ("1".equals(prop) || byte0 == 1 && byte1 == 3)) {
			targets.addAll(zone.members());
		} else {
			targets.add(target);
		}
		for (BulbStandIn bulb : targets) {
			if (byte0 == 1 && byte1 == 0) {
				bulb.setOn(byte2 != 0);
			} else if (byte0 == 1 && (byte1 == 1 || byte1 == 3 || byte1 == 4)) {
				bulb.setBrightness(byte2);
				bulb.setOn(byte2 > 0);
			} else if (byte0 == 1 && byte1 == 6) {
				bulb.setKeepBrightness(byte2 == 1);
			} else if (byte0 == 2 && byte1 == 3) {
				bulb.setVolume(100 - byte2);
			} else if (byte0 == 2 && byte1 == 1) {
				bulb.setEq(byte2);
			} else if (byte0 == 2 && byte1 == 0) {
				bulb.setChannel(byte2);
			}
		}
		report(target, serviceName.substring(at + 1));
		return 0;
	}

	@Implementation
	protected static synchronized int GetVolume(String uuid, String channel) {
		BulbStandIn bulb = sBulbs.get(uuid);
		if (bulb == null) {
			return -1;
		}
		int volume = bulb.getVolume();
		later(() -> SLUpnp.OnSpeakerVolume(uuid, volume));
		return 0;
	}

	// ====================================== zones ======================================

	/**
	 * macList holds the members' MACs separated by spaces, the first one the master. The app calls
	 * this once per member with the same list: the first call makes the zone, the others find it.
	 */
	@Implementation
	protected static synchronized int CreateZone(String uuid, String macList, String zoneName) {
		List<BulbStandIn> members = new ArrayList<BulbStandIn>();
		for (String mac : macList.trim().split("\\s+")) {
			BulbStandIn bulb = bulbByMac(mac);
			if (bulb != null && !members.contains(bulb)) {
				members.add(bulb);
			}
		}
		if (members.size() < 2) {
			return -1;
		}
		for (Zone zone : sZones) {
			if (zone.mName.equals(zoneName) && zone.members().containsAll(members)
					&& members.containsAll(zone.members())) {
				return 0;
			}
		}
		for (BulbStandIn bulb : members) {
			leaveZone(bulb, false);
		}
		Zone zone = new Zone();
		zone.mSsid = "Zone" + ++sZoneCount;
		zone.mName = zoneName;
		zone.mMaster = members.get(0);
		zone.mClients.addAll(members.subList(1, members.size()));
		sZones.add(zone);
		reportZone(zone, "0.0.0.0");
		return 0;
	}

	/** Adds the bulb with this uuid to the zone with this ssid. */
	@Implementation
	protected static synchronized int AddSpeakerToZone(String uuid, String ssid) {
		BulbStandIn bulb = sBulbs.get(uuid);
		Zone zone = zoneBySsid(ssid);
		if (bulb == null || zone == null) {
			return -1;
		}
		if (zoneOf(bulb) != zone) {
			leaveZone(bulb, false);
			zone.mClients.add(bulb);
		}
		reportZone(zone, "0.0.0.0");
		return 0;
	}

	/** Takes the bulb with this MAC out of its zone; -1 when it is in none. */
	@Implementation
	protected static synchronized int RemoveSpeakerFromZone(String uuid, String mac) {
		BulbStandIn bulb = bulbByMac(mac);
		if (bulb == null || zoneOf(bulb) == null) {
			return -1;
		}
		leaveZone(bulb, true);
		return 0;
	}

	/** Moves the bulb with this MAC into the zone with ssid destZone. */
	@Implementation
	protected static synchronized int MoveSpeakerToZone(String source, String destZone, String mac) {
		BulbStandIn bulb = bulbByMac(mac);
		return bulb == null ? -1 : AddSpeakerToZone(bulb.getUuid(), destZone);
	}

	/** Ends the zone of the bulb with this uuid; its members become free bulbs. */
	@Implementation
	protected static synchronized int DeleteZone(String uuid) {
		BulbStandIn bulb = sBulbs.get(uuid);
		Zone zone = bulb == null ? null : zoneOf(bulb);
		if (zone == null) {
			return -1;
		}
		sZones.remove(zone);
		for (BulbStandIn member : zone.members()) {
			free(member);
		}
		return 0;
	}

	/** Renames the zone of the bulb with this uuid. */
	@Implementation
	protected static synchronized int ChangZoneNameFunc(String uuid, String zoneName) {
		BulbStandIn bulb = sBulbs.get(uuid);
		Zone zone = bulb == null ? null : zoneOf(bulb);
		if (zone == null) {
			return -1;
		}
		zone.mName = zoneName;
		reportZone(zone, "0.0.0.0");
		return 0;
	}

	/** Reports the bulb's zone, or the bulb itself when it is free. */
	@Implementation
	protected static synchronized int GetZoneInfo(String uuid) {
		BulbStandIn bulb = sBulbs.get(uuid);
		if (bulb == null) {
			return -1;
		}
		report(bulb, "0.0.0.0");
		return 0;
	}

	// ====================================== media renderer ======================================

	@Implementation
	protected static synchronized int Stop(String uuid) {
		BulbStandIn bulb = sBulbs.get(uuid);
		if (bulb == null) {
			return -1;
		}
		bulb.stopPlayback();
		later(() -> SLUpnp.OnStopResult(uuid, 0));
		return 0;
	}

	/**
	 * Loads the media; title, artist, album and album art come from the DIDL-Lite metadata (the
	 * title from the URI when it has none), the length from its res duration.
	 */
	@Implementation
	protected static synchronized int SetAVTransportURI(String uuid, String uri, String metaData) {
		BulbStandIn bulb = sBulbs.get(uuid);
		if (bulb == null) {
			return -1;
		}
		String title = element(metaData, "dc:title");
		if (title.isEmpty()) {
			title = uri.substring(uri.lastIndexOf('/') + 1);
		}
		Matcher duration = Pattern.compile("duration=\"([0-9:.]+)\"").matcher(metaData);
		bulb.setMedia(uri, title, element(metaData, "upnp:artist"), element(metaData, "upnp:album"),
				duration.find() ? seconds(duration.group(1)) : BulbStandIn.DEFAULT_DURATION,
				element(metaData, "upnp:albumArtURI"));
		later(() -> SLUpnp.OnSetAVTransportURI(uuid, 0, 0, ""));
		return 0;
	}

	@Implementation
	protected static synchronized int Play(String uuid, String speed) {
		BulbStandIn bulb = sBulbs.get(uuid);
		if (bulb == null) {
			return -1;
		}
		bulb.play();
		return GetTransportInfo(uuid);
	}

	@Implementation
	protected static synchronized int Pause(String uuid) {
		BulbStandIn bulb = sBulbs.get(uuid);
		if (bulb == null) {
			return -1;
		}
		bulb.pause();
		return GetTransportInfo(uuid);
	}

	@Implementation
	protected static synchronized int GetTransportInfo(String uuid) {
		BulbStandIn bulb = sBulbs.get(uuid);
		if (bulb == null) {
			return -1;
		}
		String state = bulb.getPlayState();
		later(() -> SLUpnp.OnMediaTransportStateUpdate(uuid, state));
		return 0;
	}

	/**
	 * Answers title, artist, album and cover art URI; the title is never empty: without media the
	 * bulb's name stands in.
	 */
	@Implementation
	protected static synchronized int GetMediaInfo(String uuid) {
		BulbStandIn bulb = sBulbs.get(uuid);
		if (bulb == null) {
			return -1;
		}
		String title = bulb.getTitle().isEmpty() ? bulb.getName() : bulb.getTitle();
		String artist = bulb.getArtist();
		String album = bulb.getAlbum();
		String albumArt = bulb.getAlbumArt();
		later(() -> SLUpnp.OnMediaInfoUpdate(uuid, title, artist, album, albumArt));
		return 0;
	}

	@Implementation
	protected static synchronized int GetPositionInfo(String uuid) {
		BulbStandIn bulb = sBulbs.get(uuid);
		if (bulb == null) {
			return -1;
		}
		int position = bulb.getPosition();
		int duration = bulb.getDuration();
		later(() -> SLUpnp.OnMediaPositionUpdate(uuid, position, duration));
		return 0;
	}

	@Implementation
	protected static synchronized int GetTransportSettings(String uuid) {
		BulbStandIn bulb = sBulbs.get(uuid);
		if (bulb == null) {
			return -1;
		}
		String playMode = bulb.getPlayMode();
		later(() -> SLUpnp.OnMediaPlayModeUpdate(uuid, playMode));
		return 0;
	}

	@Implementation
	protected static synchronized int SetPlayMode(String uuid, String playMode) {
		BulbStandIn bulb = sBulbs.get(uuid);
		if (bulb == null) {
			return -1;
		}
		bulb.setPlayMode(playMode);
		return GetTransportSettings(uuid);
	}

	/** target is a time like "0:03:25". */
	@Implementation
	protected static synchronized int Seek(String uuid, String unit, String target) {
		BulbStandIn bulb = sBulbs.get(uuid);
		if (bulb == null) {
			return -1;
		}
		bulb.seek(seconds(target));
		return 0;
	}

	@Implementation
	protected static synchronized String GetPlayStatus(String uuid) {
		BulbStandIn bulb = sBulbs.get(uuid);
		return bulb == null ? SLUpnp.PLAY_STATE_NO_MEDIA_PRESENT : bulb.getPlayState();
	}

	// ====================================== media server ======================================

	@Implementation
	protected static synchronized int _StartMediaServer(String fileRoot, String friendlyName, String uuid, int port) {
		sServers.put(uuid, friendlyName);
		later(() -> SLUpnp.OnDMSAdded(friendlyName, uuid, PHONE_IP));
		return 0;
	}

	@Implementation
	protected static synchronized int StopMediaServer(String uuid) {
		String name = sServers.remove(uuid);
		if (name != null) {
			later(() -> SLUpnp.OnDMSRemoved(name, uuid));
		}
		return 0;
	}

	@Implementation
	protected static synchronized boolean isMediaServerRunning(String uuid) {
		return sServers.containsKey(uuid);
	}

	/**
	 * Lists the children of objectId ("0" the root) from count items at start (count 0 all). The
	 * phone's own server is read through SLUpnp's hooks getChildrenInfo, getInfo and
	 * GetPropertiesOfSong: a child that is a file is a track (type 4, id its path), any other a
	 * folder (type 8, id the path of names under the root, like "Genres/Rock"). Another machine's
	 * server lists its folder tree, ids being paths under its root.
	 */
	@Implementation
	protected static synchronized int Browse(String dms, String objectId, int start, int count) {
		boolean own = sServers.containsKey(dms);
		NetworkServer network = sNetworkServers.get(dms);
		later(() -> SLUpnp.OnBrowsedMediaListUpdate(dms, objectId, own ? browse(dms, objectId, start, count)
				: network != null ? browse(network, dms, objectId) : new ArrayList<SLDmsBrowsedItem>()));
		return 0;
	}

	private static ArrayList<SLDmsBrowsedItem> browse(String dms, String objectId, int start, int count) {
		boolean root = "0".equals(objectId);
		String[] children = SLUpnp.getChildrenInfo(objectId, root, start, count);
		int end = count == 0 ? children.length : Math.min(children.length, start + count);
		ArrayList<SLDmsBrowsedItem> items = new ArrayList<SLDmsBrowsedItem>();
		for (int i = start; i < end; i++) {
			String child = children[i];
			SLDmsBrowsedItem item;
			if (SLUpnp.getInfo(child) == 1) {
				// title, artist, album, album art, size, duration (ms), mime type
				String[] song = propertiesOfSong(child);
				String uri = "http://" + PHONE_IP + (child.startsWith("/") ? "" : "/") + child;
				long duration = Long.parseLong(song[5]) / 1000;
				item = new SLDmsBrowsedItem(child, objectId, song[0], song[1], 4, uri, "",
						didl("item", child, objectId, song[0], "object.item.audioItem.musicTrack",
								tag("upnp:artist", song[1]) + tag("upnp:album", song[2])
										+ String.format("<res duration=\"%d:%02d:%02d\">", duration / 3600,
												duration / 60 % 60, duration % 60)
										+ escape(uri) + "</res>"));
			} else {
				String id = root ? child : objectId + "/" + child;
				item = new SLDmsBrowsedItem(id, objectId, child, "", 8, "", "",
						didl("container", id, objectId, child, "object.container", ""));
			}
			item.setDmsUuid(dms);
			items.add(item);
		}
		return items;
	}

	/** The sorted children of a network server's folder: folders and .mp3 tracks. */
	private static ArrayList<SLDmsBrowsedItem> browse(NetworkServer server, String dms, String objectId) {
		String prefix = "0".equals(objectId) ? "" : objectId + "/";
		String base = "http://" + PHONE_IP + ":" + sFileServer.getAddress().getPort() + "/" + dms + "/";
		File dir = new File(server.mRoot, prefix);
		String art = new File(dir, "cover.png").isFile() ? base + prefix + "cover.png" : "";
		File[] files = dir.listFiles();
		Arrays.sort(files);
		ArrayList<SLDmsBrowsedItem> items = new ArrayList<SLDmsBrowsedItem>();
		for (File file : files) {
			String id = prefix + file.getName();
			SLDmsBrowsedItem item;
			if (file.isDirectory()) {
				item = new SLDmsBrowsedItem(id, objectId, file.getName(), "", 8, "", "",
						didl("container", id, objectId, file.getName(), "object.container", ""));
			} else if (file.getName().endsWith(".mp3")) {
				String name = file.getName().substring(0, file.getName().length() - 4);
				item = new SLDmsBrowsedItem(id, objectId, name, "", 4, base + id, art,
						didl("item", id, objectId, name, "object.item.audioItem.musicTrack",
								(art.isEmpty() ? "" : tag("upnp:albumArtURI", art))
										+ "<res>" + escape(base + id) + "</res>"));
			} else {
				continue;
			}
			item.setDmsUuid(dms);
			items.add(item);
		}
		return items;
	}

	/** Answers GET /uuid/path with the file under that network server's root. */
	private static void serveFile(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/", 3);
		NetworkServer server;
		synchronized (ShadowSLUpnp.class) {
			server = parts.length < 3 ? null : sNetworkServers.get(parts[1]);
		}
		File file = server == null ? null : new File(server.mRoot, parts[2]);
		if (file == null || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] bytes = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
		}
		exchange.close();
	}

	/** SLUpnp's hook that the library calls for a song's metadata (private in SLUpnp). */
	private static String[] propertiesOfSong(String path) {
		try {
			Method method = SLUpnp.class.getDeclaredMethod("GetPropertiesOfSong", String.class);
			method.setAccessible(true);
			return (String[]) method.invoke(null, path);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A DIDL-Lite document of one item or container; body holds its elements after the class. */
	private static String didl(String element, String id, String parentId, String title, String upnpClass,
			String body) {
		return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
				+ " xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
				+ " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
				+ "<" + element + " id=\"" + escape(id) + "\" parentID=\"" + escape(parentId) + "\" restricted=\"1\">"
				+ "<dc:title>" + escape(title) + "</dc:title><upnp:class>" + upnpClass + "</upnp:class>" + body
				+ "</" + element + "></DIDL-Lite>";
	}

	// ====================================== helpers ======================================

	private static void later(Runnable callback) {
		sWorker.execute(callback);
	}

	private static BulbStandIn bulbByMac(String mac) {
		for (BulbStandIn bulb : sBulbs.values()) {
			if (bulb.getMacAddress().equalsIgnoreCase(mac)) {
				return bulb;
			}
		}
		return null;
	}

	private static Zone zoneOf(BulbStandIn bulb) {
		for (Zone zone : sZones) {
			if (zone.members().contains(bulb)) {
				return zone;
			}
		}
		return null;
	}

	private static Zone zoneBySsid(String ssid) {
		for (Zone zone : sZones) {
			if (zone.mSsid.equals(ssid)) {
				return zone;
			}
		}
		return null;
	}

	/**
	 * Takes the bulb out of its zone: the first client takes over from a leaving master, a zone
	 * left with one bulb ends and frees it. The zone that stays is reported first; then the bulb is
	 * reported removed (and added again as a free bulb when announceBulb), then a bulb the ended
	 * zone leaves behind is freed.
	 */
	private static void leaveZone(BulbStandIn bulb, boolean announceBulb) {
		Zone zone = zoneOf(bulb);
		if (zone == null) {
			return;
		}
		List<BulbStandIn> members = zone.members();
		members.remove(bulb);
		if (members.size() < 2) {
			sZones.remove(zone);
		} else {
			zone.mMaster = members.get(0);
			zone.mClients = new ArrayList<BulbStandIn>(members.subList(1, members.size()));
			reportZone(zone, "0.0.0.0");
			members.clear();
		}
		String name = bulb.getName();
		later(() -> SLUpnp.OnSpeakerRemoved(name, bulb.getUuid()));
		if (announceBulb) {
			announce(bulb);
		}
		for (BulbStandIn member : members) {
			free(member);
		}
	}

	/** A bulb that left a zone is reported gone and then added again as a free bulb. */
	private static void free(BulbStandIn bulb) {
		String name = bulb.getName();
		later(() -> SLUpnp.OnSpeakerRemoved(name, bulb.getUuid()));
		announce(bulb);
	}

	/** A running free bulb with OnSpeakerAdded, a zone through its master's zone report. */
	private static void announce(BulbStandIn bulb) {
		if (!bulb.isRunning()) {
			return;
		}
		Zone zone = zoneOf(bulb);
		if (zone == null) {
			String name = bulb.getName();
			later(() -> SLUpnp.OnSpeakerAdded(name, bulb.getUuid(), bulb.getIpAddress(), bulb.getMacAddress(), 0));
		} else if (zone.mMaster == bulb) {
			reportZone(zone, "0.0.0.0");
		}
	}

	private static void report(BulbStandIn bulb, String propIp) {
		Zone zone = zoneOf(bulb);
		if (zone == null) {
			String xml = "<freespeaker>" + speakerXml(bulb, true) + tag("propIp", propIp) + "</freespeaker>";
			String name = bulb.getName();
			later(() -> SLUpnp.OnSpeakerZoneInfoUpdate(name, bulb.getUuid(), bulb.getIpAddress(), xml));
		} else {
			reportZone(zone, propIp);
		}
	}

	private static void reportZone(Zone zone, String propIp) {
		StringBuilder xml = new StringBuilder("<zone>").append(tag("zonename", zone.mName))
				.append(tag("ssid", zone.mSsid)).append(tag("noOfClients", String.valueOf(zone.mClients.size())))
				.append("<clients>");
		for (BulbStandIn client : zone.mClients) {
			xml.append("<client>").append(speakerXml(client, false)).append("</client>");
		}
		// A line break follows the clients, as in a bulb's report: the app's zone parser reads one
		// event past </clients> before it looks for <master>.
		xml.append("</clients>\n<master>").append(speakerXml(zone.mMaster, true)).append("</master>")
				.append(tag("propIp", propIp)).append("</zone>");
		BulbStandIn master = zone.mMaster;
		String name = master.getName();
		String text = xml.toString();
		later(() -> SLUpnp.OnSpeakerZoneInfoUpdate(name, master.getUuid(), master.getIpAddress(), text));
	}

	private static String speakerXml(BulbStandIn bulb, boolean withVolume) {
		return tag("name", bulb.getName()) + tag("mac", bulb.getMacAddress())
				+ (withVolume ? tag("volume", String.valueOf(bulb.getVolume())) : "")
				+ tag("propPar", String.valueOf(bulb.getPropPar()));
	}

	private static String tag(String name, String text) {
		return "<" + name + ">" + escape(text) + "</" + name + ">";
	}

	/** The unescaped text of the first element with this name, "" when there is none. */
	private static String element(String xml, String name) {
		Matcher matcher = Pattern.compile("<" + name + "(?:\\s[^>]*)?>([^<]*)</" + name + ">").matcher(xml);
		if (!matcher.find()) {
			return "";
		}
		return matcher.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&amp;", "&");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Seconds of a time like "0:03:25" or "0:03:25.000". */
	private static int seconds(String time) {
		int seconds = 0;
		for (String part : time.split("\\.")[0].split(":")) {
			seconds = seconds * 60 + Integer.parseInt(part.trim());
		}
		return seconds;
	}
}
