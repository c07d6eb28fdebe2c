/*
 * Tests the music features end to end on Robolectric. Before each test, three tracks are put in
 * the phone's media store, and the app's media server is stopped and the test waits until it
 * leaves the server list. Each test logs in, opens the main screen and works the browse screen by
 * clicking list rows by name. rows() and tap() both skip the list's header views, so names line up
 * with adapter positions. The results are read from a BulbStandIn: its title, play state, position
 * and mode. Anything shared across the process, such as the extra server or the cover HTTP server,
 * is removed in finally blocks.
 */
package com.galnetia.pulseflex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.Waits;
import com.galnetia.pulseflex.controller.SLMediaServerController;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.manager.SLUpnpManager;
import com.galnetia.pulseflex.models.SLMediaServer;
import com.galnetia.pulseflex.models.SLMediaSource;
import com.galnetia.pulseflex.models.SLScene;
import com.galnetia.pulseflex.models.SLSmartDeviceStatus;
import com.galnetia.pulseflex.task.SLSmartDeviceInfoSAXParser;
import com.galnetia.pulseflex.utils.SLSpUtils;
import com.microchip.ja.android.platinum.SLUpnp;
import com.microchip.ja.android.platinum.lib.media.SLDmsBrowsedItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import standin.BulbStandIn;
import standin.MediaStoreStandIn;
import standin.ShadowSLUpnp;

/**
 * The phone's music: its library shared by the app's media server, browsed with another server's
 * on the browse screen and played on a bulb, and the scene's music card that controls the bulb.
 */
public class MusicTest extends AppTestBase {

	private static final String PASSWORD = "secret12";

	/**
	 * Ids returned by addTrack, in the order the Songs folder is expected to list them.
	 */
	private String mAlpha;
	private String mBeta;
	private String mGamma;

	/**
	 * The phone holds three tracks; as at the app's start, its media server does not run yet (an
	 * earlier main screen in this process may have started it).
	 */
	@Before
	public void phoneWithMusic() throws Exception {
		MediaStoreStandIn store = MediaStoreStandIn.install();
		File dir = new File("target/m1-music");
		// Each track gets 200000 as its length; read as milliseconds that is 200 s, which the card
		// later shows as 03:20.
		mAlpha = store.addTrack(dir, "Alpha", "Ann", "First", "Rock", 200000);
		mBeta = store.addTrack(dir, "Beta", "Ann", "First", "Rock", 200000);
		mGamma = store.addTrack(dir, "Gamma", "Bob", "Second", "Jazz", 200000);
		// The server may still be running from an earlier main screen in this process, so it is
		// stopped. The wait makes sure the next test really sees it start again.
		SLUpnpManager.getInstance().stopMediaServer();
		assertTrue(Waits.until(() -> localServer() == null));
	}

	@Test
	public void mainScreenStartsTheMediaServerWithThePhonesLibrary() throws Exception {
		cloud.addUser("m1-library@example.com", PASSWORD, "Lib");
		cloud.addScene("m1-library@example.com", "Hall", "");
		logIn("m1-library@example.com", PASSWORD);
		next();

		// The server is ready only once it is announced and its Songs folder holds all three
		// tracks. Both are polled because the library loads after the server appears.
		assertTrue(Waits.until(() -> localServer() != null
				&& SLUpnp.getChildrenInfo("Songs", false, 0, 0).length == 3));
		assertEquals(SLUpnpManager.getInstance().getServerName(), localServer().getName());
		// Songs keeps the order the tracks were added in, while artists are compared as a set
		// because their order is not fixed.
		assertEquals(Arrays.asList(mAlpha, mBeta, mGamma), Arrays.asList(SLUpnp.getChildrenInfo("Songs", false, 0, 0)));
		assertEquals(new HashSet<>(Arrays.asList("Ann", "Bob")),
				new HashSet<>(Arrays.asList(SLUpnp.getChildrenInfo("Artist", false, 0, 0))));
		// Albums and genres are reached by path: the album Second holds only Gamma, and the genre
		// Rock holds Alpha and Beta.
		assertEquals(Arrays.asList(mGamma), Arrays.asList(SLUpnp.getChildrenInfo("Albums/Second", false, 0, 0)));
		assertEquals(Arrays.asList(mAlpha, mBeta), Arrays.asList(SLUpnp.getChildrenInfo("Genres/Rock", false, 0, 0)));
	}

	@Test
	public void browsePhoneLibraryAndPlayThroughTheBrowsedList() throws Exception {
		BulbStandIn bulb = bulbInScene("m1-browse@example.com", "127.0.5.2", "55:00:00:00:00:02");
		Activity main = mainScreen("m1-browse@example.com");
		click(main, R.id.iv_music_covers);
		Activity browse = next();
		// The phone library's root always lists these five folders in this order.
		assertTrue(Waits.until(() -> rows(browse).equals(Arrays.asList("Songs", "Genres", "Artist", "Albums", "Playlist"))));

		tap(browse, "Artist");
		assertTrue(Waits.until(() -> new HashSet<>(rows(browse)).equals(new HashSet<>(Arrays.asList("Ann", "Bob")))));
		tap(browse, "Ann");
		assertTrue(Waits.until(() -> rows(browse).equals(Arrays.asList("Alpha", "Beta"))));
		// The left title button goes up one level: from Ann's tracks to the artists, then to the
		// root.
		click(browse, R.id.titleBar_btnLeft);
		assertTrue(Waits.until(() -> rows(browse).contains("Bob")));
		click(browse, R.id.titleBar_btnLeft);
		assertTrue(Waits.until(() -> rows(browse).contains("Songs")));
		tap(browse, "Songs");
		assertTrue(Waits.until(() -> rows(browse).equals(Arrays.asList("Alpha", "Beta", "Gamma"))));
		tap(browse, "Alpha");
		// Tapping a track plays it on the scene's bulb. The artist check shows its metadata went
		// along with it.
		assertTrue(Waits.until(() -> plays(bulb, "Alpha")));
		assertEquals("Ann", bulb.getArtist());
		// The right title button closes the browse screen while the bulb keeps playing.
		click(browse, R.id.titleBar_btnRight);
		assertTrue(browse.isFinishing());

		// After browse closes, next and previous on the main screen still step through the last
		// list browsed: Songs, with Alpha, Beta and Gamma.
		click(main, R.id.iv_next_track);
		assertTrue(Waits.until(() -> plays(bulb, "Beta")));
		click(main, R.id.iv_previous_track);
		assertTrue(Waits.until(() -> plays(bulb, "Alpha")));
		// Seeking to the full length ends the track. idleFor runs inside the poll so the main
		// looper keeps moving while the app notices the end and starts Beta.
		bulb.seek(bulb.getDuration());
		assertTrue(Waits.until(() -> {
			idleFor(1000);
			return plays(bulb, "Beta");
		}));
	}

	@Test
	public void browseAnotherServerFolderByFolder() throws Exception {
		File shelf = new File("target/m1-shelf");
		// Leftovers from an earlier run would add rows and break the exact row checks, so the
		// folder is cleared first.
		deleteTree(shelf);
		new File(shelf, "Studio").mkdirs();
		new File(shelf, "Live").mkdirs();
		new FileOutputStream(new File(shelf, "Live/Opening.mp3")).close();
		new FileOutputStream(new File(shelf, "Live/Encore.mp3")).close();
		BulbStandIn bulb = bulbInScene("m1-server@example.com", "127.0.5.3", "55:00:00:00:00:03");
		// A second media server named Shelf serves this folder. Its uuid later shows up in the URI
		// the bulb plays.
		ShadowSLUpnp.addMediaServer("Shelf", "uuid-m1-shelf", shelf);
		try {
			Activity main = mainScreen("m1-server@example.com");
			click(main, R.id.iv_music_covers);
			Activity browse = next();
			assertTrue(Waits.until(() -> rows(browse).contains("Songs")));
			click(browse, R.id.change_music_source_music_list);
			Activity sources = next();
			ListView sourceList = (ListView) sources.findViewById(R.id.music_src_list);
			assertTrue(Waits.until(() -> sourceNames(sourceList).contains(main.getString(R.string.network_music))));
			// The network source is found by its label, not by a fixed position, because the test
			// does not rely on the order of sources.
			int network = sourceNames(sourceList).indexOf(main.getString(R.string.network_music));
			sourceList.performItemClick(null, network, network);
			click(sources, R.id.titleBar_btnLeft);

			// After switching source, the root lists servers such as Shelf instead of the phone's
			// own folders.
			assertTrue(Waits.until(() -> rows(browse).contains("Shelf") && !rows(browse).contains("Songs")));
			tap(browse, "Shelf");
			// Folders come back sorted by name (Live before Studio, even though Studio was made
			// first), and files show without their .mp3 extension.
			assertTrue(Waits.until(() -> rows(browse).equals(Arrays.asList("Live", "Studio"))));
			tap(browse, "Live");
			assertTrue(Waits.until(() -> rows(browse).equals(Arrays.asList("Encore", "Opening"))));
			click(browse, R.id.titleBar_btnLeft);
			assertTrue(Waits.until(() -> rows(browse).equals(Arrays.asList("Live", "Studio"))));
			// Reopening Live after going back shows its files again.
			tap(browse, "Live");
			assertTrue(Waits.until(() -> rows(browse).contains("Opening")));
			tap(browse, "Opening");
			assertTrue(Waits.until(() -> plays(bulb, "Opening")));
			// The played URI is built from the server's uuid and the file's path under the shared
			// folder.
			assertTrue(bulb.getMediaUri().endsWith("/uuid-m1-shelf/Live/Opening.mp3"));
			// Back from a server's top folder returns to its folder list; back once more, from
			// that root, closes the screen.
			click(browse, R.id.titleBar_btnLeft);
			assertTrue(Waits.until(() -> rows(browse).equals(Arrays.asList("Live", "Studio"))));
			click(browse, R.id.titleBar_btnLeft);
			assertTrue(browse.isFinishing());
		} finally {
			// Removes the extra server even when the test fails, so later tests do not list Shelf.
			ShadowSLUpnp.removeMediaServer("uuid-m1-shelf");
		}
	}

	@Test
	public void textOfAnElementTheAppDoesNotReadStaysOutOfTheNextValue() throws Exception {
		// The hint element is one the parser ignores. Its text "tap" must not leak into the value
		// of the text element that follows it.
		SLSmartDeviceStatus status = new SLSmartDeviceInfoSAXParser()
				.getSpeakerStatus("<view id=\"play\"><hint>tap</hint><text id=\"title\">Song</text></view>");
		assertEquals("Song", status.getTexts().get(0).getValue());
	}

	@Test
	public void musicCardControlsTheBulbAndShowsWhatItReports() throws Exception {
		BulbStandIn bulb = bulbInScene("m1-card@example.com", "127.0.5.4", "55:00:00:00:00:04");
		Activity main = mainScreen("m1-card@example.com");
		click(main, R.id.iv_music_covers);
		Activity browse = next();
		assertTrue(Waits.until(() -> rows(browse).contains("Songs")));
		tap(browse, "Songs");
		assertTrue(Waits.until(() -> rows(browse).contains("Beta")));
		tap(browse, "Beta");
		assertTrue(Waits.until(() -> plays(bulb, "Beta")));
		click(browse, R.id.titleBar_btnRight);
		// With browse closed, the main screen's music card shows what the bulb now plays.
		assertTrue(Waits.until(() -> "Beta".equals(text(main, R.id.tv_song_name))
				&& "Ann".equals(text(main, R.id.tv_song_artist))));

		click(main, R.id.iv_play_pause);
		assertTrue(Waits.until(() -> BulbStandIn.PAUSED_PLAYBACK.equals(bulb.getPlayState())));
		SeekBar bar = (SeekBar) main.findViewById(R.id.sb_music_seekbar);
		bar.setProgress(120);
		// setProgress alone sends nothing, so the test calls the listener's end-of-drag method, as
		// a user lifting a finger would, to make the app seek.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// Position 120 s shows as 02:00; the total of 200 s shows as 03:20.
		assertTrue(Waits.until(() -> bulb.getPosition() == 120 && "02:00".equals(text(main, R.id.music_currenttime_tv))));
		assertEquals("03:20", text(main, R.id.music_totaltime_tv));
		assertEquals(120, bar.getProgress());
		click(main, R.id.iv_play_pause);
		assertTrue(Waits.until(() -> BulbStandIn.PLAYING.equals(bulb.getPlayState())));
		// One press of the mode button sets the bulb's mode to SHUFFLE.
		click(main, R.id.iv_play_mode);
		assertTrue(Waits.until(() -> "SHUFFLE".equals(bulb.getPlayMode())));

		// Something else plays on the bulb, with a cover
		HttpServer art = coverServer();
		try {
			String cover = "http://127.0.0.1:" + art.getAddress().getPort() + "/cover.png";
			// The bulb is told to play a different track with a cover URL, without the app's help,
			// so the card has to follow what the bulb reports.
			bulb.setMedia("http://127.0.0.1/Encore.mp3", "Encore", "Cleo", "Live", 240, cover);
			bulb.play();
			// A width of 3 shows the 3 by 2 cover was downloaded and decoded into the cover view.
			assertTrue(Waits.until(() -> "Encore".equals(text(main, R.id.tv_song_name))
					&& "Cleo".equals(text(main, R.id.tv_song_artist)) && coverWidth(main) == 3));
			bulb.pause();
			// A pause and a seek made on the bulb appear on the card: 30 s as 00:30, 240 s as
			// 04:00, and the seek bar at 30.
			bulb.seek(30);
			assertTrue(Waits.until(() -> "00:30".equals(text(main, R.id.music_currenttime_tv))
					&& "04:00".equals(text(main, R.id.music_totaltime_tv)) && bar.getProgress() == 30));
		} finally {
			// A delay of 0 stops the server at once, so its port does not stay bound into later
			// tests.
			art.stop(0);
		}
	}

	// ====================================== helpers ======================================

	/** The app's own media server as the app lists it, null while it is not announced. */
	private static SLMediaServer localServer() {
		// The server is matched by the uuid the app's UPnP manager gives it, so a server from
		// another source with a different id is never returned.
		String id = SLUpnpManager.getInstance().getServerId();
		for (SLMediaServer server : SLMediaServerController.getInstance().getDmsList()) {
			if (server.getUuid().equals(id)) {
				return server;
			}
		}
		return null;
	}

	/** A user whose one scene holds this bulb. */
	private BulbStandIn bulbInScene(String account, String ip, String mac) throws Exception {
		int userId = cloud.addUser(account, PASSWORD, "Mo");
		// One scene, Hall, whose MAC list holds just this bulb.
		cloud.addScene(account, "Hall", mac + ";");
		return bulb(userId, ip, mac, "Lamp");
	}

	/** Logs in and opens the main screen, once its scene has found its bulb. */
	private Activity mainScreen(String account) throws Exception {
		logIn(account, PASSWORD);
		// Set before the main screen opens, so it starts as if the scene guide had already been
		// shown.
		SLSpUtils.getInstance().putBoolean("isSceneGuideLayoutShowed", true);
		Activity main = next();
		// Music controls need the first scene bound to a discovered bulb, so the helper waits for
		// both the device and its local side.
		assertTrue(Waits.until(() -> {
			ArrayList<SLScene> scenes = SLDeviceManager.getInstance().getScenes();
			return !scenes.isEmpty() && scenes.get(0).getDevice() != null
					&& scenes.get(0).getDevice().getLocalDevice() != null;
		}));
		return main;
	}

	private static boolean plays(BulbStandIn bulb, String title) {
		return title.equals(bulb.getTitle()) && BulbStandIn.PLAYING.equals(bulb.getPlayState());
	}

	/** The names in the browse screen's list. */
	private static List<String> rows(Activity browse) {
		ListView list = (ListView) browse.findViewById(R.id.media_list_listview_music);
		List<String> names = new ArrayList<String>();
		// The adapter's count includes header and footer views, so the loop starts after the
		// headers and stops before the footers.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			names.add(((SLDmsBrowsedItem) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private static void tap(Activity browse, String name) {
		ListView list = (ListView) browse.findViewById(R.id.media_list_listview_music);
		// Adding the header count turns an index in rows() into the list position that
		// performItemClick expects.
		int position = list.getHeaderViewsCount() + rows(browse).indexOf(name);
		list.performItemClick(null, position, position);
	}

	private static List<String> sourceNames(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((SLMediaSource) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int coverWidth(Activity main) {
		Drawable cover = ((ImageView) main.findViewById(R.id.iv_music_covers)).getDrawable();
		// Returns -1 when the view holds no bitmap, for example before a cover has loaded.
		return cover instanceof BitmapDrawable ? ((BitmapDrawable) cover).getBitmap().getWidth() : -1;
	}

	/** Serves a 3 by 2 picture at /cover.png. */
	private static HttpServer coverServer() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Encodes a black 3 by 2 RGB image as PNG in memory. Its byte count is then sent as the
		// response length.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		// Port 0 makes the system pick a free port, which the test reads back from the server's
		// address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/cover.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		return server;
	}

	private static void deleteTree(File file) {
		// Deletes depth first, so each folder is empty by the time it is deleted. listFiles
		// returns null for a plain file or a missing path, so those are just deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}
}
