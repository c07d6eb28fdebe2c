/*
 * Drives the music-source screen from login to sign-out. Each test logs a user in and reaches the
 * browse screen through the main screen's music cover, then opens the source screen from there.
 * The helpers read the list through its adapter: the sources' names, and each row's check mark.
 * Rows are tapped by building the row view and calling performItemClick. until idles 100 ms on
 * every poll, so background replies reach the main thread before its condition is read. The first
 * test also logs accounts in on the bulb over HTTP before the app reads them.
 */
package com.galnetia.pulseflex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.Waits;
import com.galnetia.pulseflex.models.SLMediaSource;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.BulbStandIn;

/**
 * Choosing the music source of a scene's bulb: from the music card's cover, the browse screen's
 * "change source" opens the source screen.
 */
public class MusicSourceTest extends AppTestBase {

	/**
	 * userWithScene creates the account with this password, and openBrowse logs in with it.
	 */
	static final String PASSWORD = "secret12";

	@Test
	public void choiceIsKeptForTheBulbAndEditModeLogsDeezerAndSpotifyOut() throws Exception {
		// The same MAC goes to the scene and to the bulb, so the scene the user logs into holds
		// this bulb.
		BulbStandIn bulb = bulb(userWithScene("m2-source@example.com", "56:00:00:00:00:01"), "127.0.6.1",
				"56:00:00:00:00:01", "Lamp1");
		bulb.setDeezerAccount("m2-dz@example.com", "dz-pass");
		bulb.setSpotifyAccount("m2-sp", "sp-pass");
		// Both accounts are logged in on the bulb before the app starts. That is what lets the
		// Spotify and Deezer rows report isShow below.
		post(bulb, "/app/DeezerLoginInfo/login?", "userId=m2-dz%40example.com&Password=dz-pass");
		post(bulb, "/goform/aformHandlerSpotifyLoginUser", "UserName=m2-sp&Password=sp-pass");

		Activity browse = openBrowse("m2-source@example.com", bulb);
		MediaSourceActivity sources = openSources(browse);
		ListView list = (ListView) sources.findViewById(R.id.music_src_list);
		// The account rows fill in only after the bulb answers, so the test waits for both before
		// reading names.
		assertTrue(until(() -> source(list, 3).isShow() && source(list, 2).isShow()));
		assertEquals("[Network music, Local music, Spotify, Deezer]", names(list).toString());
		assertEquals("Local music", checked(list));

		// Row 0 takes the check at once. Deezer, at row 3, first shows a loading dialog, and the
		// check moves only after that dialog closes.
		tap(list, 0);
		assertEquals("Network music", checked(list));
		// Clicked without a row view and without tap's idle, so the loading dialog is still open
		// when it is read.
		list.performItemClick(null, 3, 3);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertTrue(until(() -> !loading.isShowing()));
		assertEquals("Deezer", checked(list));
		// Spotify is logged in on the bulb but not installed on the phone, so tapping it only
		// shows a toast.
		tap(list, 2);
		assertEquals("Spotify is not installed", toastText());

		// A new instance of the screen still checks Deezer, so the choice outlives the first
		// instance.
		sources.finish();
		sources = openSources(browse);
		ListView again = (ListView) sources.findViewById(R.id.music_src_list);
		assertEquals("Deezer", checked(again));

		// The right title button enters edit mode, which lists only the two account sources. Each
		// sign-out goes through a confirm dialog and is waited for.
		click(sources, R.id.titleBar_txtRight);
		assertEquals("[Spotify, Deezer]", names(again).toString());
		tap(again, 1);
		confirm();
		// Once Deezer at row 1 is gone, Spotify sits at row 0, hence the taps at 1 and then 0.
		assertTrue(until(() -> bulb.getDeezerUser().isEmpty() && again.getAdapter().getCount() == 1));
		tap(again, 0);
		confirm();
		assertTrue(until(() -> bulb.getSpotifyUser().isEmpty() && again.getAdapter().getCount() == 0));
		click(sources, R.id.titleBar_txtRight);
		assertEquals("Local music", checked(again));
	}

	@Test
	public void inChinaTheMusicAppsOpenTheirIntroWhenInstalledElseSayTheyAreMissing() throws Exception {
		BulbStandIn bulb = bulb(userWithScene("m2-china@example.com", "56:00:00:00:00:02"), "127.0.6.2",
				"56:00:00:00:00:02", "Lamp2");
		Activity browse = openBrowse("m2-china@example.com", bulb);
		// The region and the installed package are set before openSources, so the source screen
		// builds the zh list and finds one app installed.
		SLPulseFlexApp.getInstance().setUserRegionCode("zh");
		install("com.tencent.qqmusic");
		MediaSourceActivity sources = openSources(browse);
		ListView list = (ListView) sources.findViewById(R.id.music_src_list);
		assertEquals("[Network music, Local music, QQ Music, Kugou, Wangyi Music, Ximalaya, Xiami]",
				names(list).toString());
		// In this region the title bar's right button is gone, so there is no edit mode.
		assertEquals(View.GONE, sources.findViewById(R.id.titleBar_txtRight).getVisibility());

		tap(list, 3);
		assertEquals("Kugou is not installed", toastText());
		// The missing app starts nothing; only the installed QQ Music, at row 2, opens its intro
		// screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		tap(list, 2);
		SLMusicIntroduceActivity intro = (SLMusicIntroduceActivity) next();
		assertEquals("QQ Music", ((TextView) intro.findViewById(R.id.titleBar_txtCenterInTitleBar)).getText());
		// The jump button starts the installed package, which install made resolvable, and then
		// finishes the intro.
		click(intro, R.id.jump_btn);
		assertEquals("com.tencent.qqmusic", shadowOf(intro).getNextStartedActivity().getComponent().getPackageName());
		assertTrue(intro.isFinishing());
	}

	/** A user with one scene that holds the bulb of this MAC; returns the user id. */
	static int userWithScene(String account, String mac) {
		int userId = cloud.addUser(account, PASSWORD, "M2");
		// The device field takes the MAC with a trailing separator, so the scene holds this single
		// bulb.
		cloud.addScene(account, "Den", mac + ";");
		return userId;
	}

	/**
	 * Logs in and, once the scene's music card knows the bulb, taps its cover: the browse screen
	 * opens.
	 */
	static Activity openBrowse(String account, BulbStandIn bulb) throws Exception {
		logIn(account, PASSWORD);
		Activity main = next();
		View cover = main.findViewById(R.id.iv_music_covers);
		// The cover is clicked only once it is enabled and fully opaque, which is how it looks
		// after the music card learns about the bulb.
		assertTrue(until(() -> cover.isEnabled() && cover.getAlpha() == 1f));
		cover.performClick();
		return next();
	}

	/** "change source" on the browse screen: the source screen, with the bulb's sources read. */
	static MediaSourceActivity openSources(Activity browse) throws Exception {
		click(browse, R.id.change_music_source_music_list);
		MediaSourceActivity sources = (MediaSourceActivity) next();
		ListView list = (ListView) sources.findViewById(R.id.music_src_list);
		// A count above two means rows beyond the first two have arrived, so callers can read the
		// list at once.
		assertTrue(until(() -> list.getAdapter().getCount() > 2));
		return sources;
	}

	static boolean until(BooleanSupplier condition) {
		// Each poll first idles the looper for 100 ms so posted callbacks run. Timeout and polling
		// follow Waits.until.
		return Waits.until(() -> {
			idleFor(100);
			return condition.getAsBoolean();
		});
	}

	private static SLMediaSource source(ListView list, int position) {
		return (SLMediaSource) list.getAdapter().getItem(position);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(source(list, i).getName());
		}
		return names;
	}

	/** The name of the row that carries the check mark. */
	private static String checked(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds a fresh row for each position instead of reading laid-out children, so every
			// row is checked. Returns null when no row shows the mark, including when the adapter
			// is empty.
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.iv_checked).getVisibility() == View.VISIBLE) {
				return source(list, i).getName();
			}
		}
		return null;
	}

	private static void tap(ListView list, int position) {
		// Position and id are both passed as the position. The 300 ms idle lets the click's
		// effects settle before the caller reads the list.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idleFor(300);
	}

	/** Confirms the sign-out dialog. */
	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Takes the most recent dialog, which must be the sign-out one. Idling for zero ms runs
		// what is already queued.
		dialog.findViewById(R.id.btn_confirm).performClick();
		idleFor(0);
	}

	/** The text of the latest toast, plain or drawn in the app's own toast layout. */
	static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		// A toast with a custom view carries its text in line_one. Any other toast falls back to
		// the text the shadow recorded.
		View line = toast.getView() == null ? null : toast.getView().findViewById(R.id.line_one);
		return line != null ? ((TextView) line).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Installs an app with a launcher screen on the phone. */
	private static void install(String packageName) {
		ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// Registers both the activity and a MAIN/LAUNCHER filter for it, so a lookup of the
		// package's launcher activity finds this component.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
	}

	/** Posts a form to the bulb's web interface, as another phone of the household would. */
	private static void post(BulbStandIn bulb, String path, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://" + bulb.getIpAddress() + path)
				.openConnection();
		// setDoOutput makes HttpURLConnection send the UTF-8 form as a POST body to the bulb's
		// address plus the path.
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// getResponseCode sends the request and waits for the reply; any status other than 200
		// fails the test.
		assertEquals(200, connection.getResponseCode());
		connection.disconnect();
	}
}
