/*
 * Signs a bulb in to Deezer and Spotify through the app's third-party login screen. The bulb
 * object holds the accounts it accepts and records which user got signed in. The first test
 * reaches the Deezer screen from the source list and opens the Spotify one directly with
 * openLogin. Each time a wrong password must show inline error text and keep the screen open, and
 * the right one must finish the screen with a toast. The second test stops the bulb and expects
 * each login to show the fail dialog, which closes on OK and leaves the screen open.
 */
package com.galnetia.pulseflex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.BulbStandIn;

/** Signing the bulb in to Deezer and Spotify (the bulb's web interface checks the account). */
public class ThirdPartyLoginTest extends AppTestBase {

	@Test
	public void deezerAndSpotifyRefuseWrongCredentialsThenSignTheBulbIn() throws Exception {
		BulbStandIn bulb = bulb(MusicSourceTest.userWithScene("m2-login@example.com", "56:00:00:00:00:03"),
				"127.0.6.3", "56:00:00:00:00:03", "Lamp3");
		bulb.setDeezerAccount("m2-dz@example.com", "dz-pass");
		bulb.setSpotifyAccount("m2-sp", "sp-pass");
		MediaSourceActivity sources = MusicSourceTest.openSources(
				MusicSourceTest.openBrowse("m2-login@example.com", bulb));
		ListView list = (ListView) sources.findViewById(R.id.music_src_list);
		// Row 3 of the source list starts the Deezer login screen, which next() then returns.
		list.performItemClick(null, 3, 3);
		SLThirdPartyLoginActivity deezer = (SLThirdPartyLoginActivity) next();

		signIn(deezer, "m2-dz@example.com", "wrong");
		// The error text is filled in only after the bulb answers, so the test polls until the
		// info line is non-empty before comparing it.
		assertTrue(MusicSourceTest.until(() -> info(deezer).length() > 0));
		assertEquals("Wrong Email account or password", info(deezer));
		signIn(deezer, "m2-dz@example.com", "dz-pass");
		assertTrue(MusicSourceTest.until(deezer::isFinishing));
		assertEquals("Signed in to Deezer", MusicSourceTest.toastText());
		assertEquals("m2-dz@example.com", bulb.getDeezerUser());

		// Spotify's login is started directly with service id 1000 because the source list does
		// not open this screen for it.
		SLThirdPartyLoginActivity spotify = openLogin(sources, 1000);
		signIn(spotify, "m2-sp", "wrong");
		assertTrue(MusicSourceTest.until(() -> info(spotify).length() > 0));
		assertEquals("Wrong Account or password", info(spotify));
		signIn(spotify, "m2-sp", "sp-pass");
		assertTrue(MusicSourceTest.until(spotify::isFinishing));
		assertEquals("Signed in to Spotify", MusicSourceTest.toastText());
		assertEquals("m2-sp", bulb.getSpotifyUser());
	}

	@Test
	public void aBulbThatDoesNotAnswerFailsBothLoginsWithTheFailDialog() throws Exception {
		BulbStandIn bulb = bulb(MusicSourceTest.userWithScene("m2-nobulb@example.com", "56:00:00:00:00:04"),
				"127.0.6.4", "56:00:00:00:00:04", "Lamp4");
		MediaSourceActivity sources = MusicSourceTest.openSources(
				MusicSourceTest.openBrowse("m2-nobulb@example.com", bulb));
		// The bulb stops only after the source screen is open, so the browse steps above still
		// work and only the sign-in requests meet a silent bulb.
		bulb.stop();
		// Each service id gets a fresh login screen; 1000 is the id the first test uses for
		// Spotify.
		for (int service : new int[] { 37, 1000 }) {
			SLThirdPartyLoginActivity login = openLogin(sources, service);
			signIn(login, "m2-any", "any-pass");
			// A latest dialog without tv_prompt_msg, or one that is already closed, does not
			// count, so the wait holds out for the showing fail prompt.
			assertTrue(MusicSourceTest.until(() -> ShadowDialog.getLatestDialog() != null
					&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_prompt_msg) != null
					&& ShadowDialog.getLatestDialog().isShowing()));
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("Sign-in failed. Please check the account and password.",
					((TextView) dialog.findViewById(R.id.tv_prompt_msg)).getText().toString());
			dialog.findViewById(R.id.btn_ok).performClick();
			assertFalse(dialog.isShowing());
			// Closing the prompt must leave the login screen open for another attempt.
			assertFalse(login.isFinishing());
		}
	}

	/**
	 * The login screen for a service of the source screen's bulb, opened as the unused older source
	 * screen opens it: the reached one opens it for Deezer only (Spotify opens the Spotify app).
	 */
	private static SLThirdPartyLoginActivity openLogin(Activity sources, int serviceId) {
		// The source screen's device_uuid is copied over so that the login screen targets the same
		// bulb.
		return open(SLThirdPartyLoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SLThirdPartyLoginActivity.class)
						.putExtra("device_uuid", sources.getIntent().getStringExtra("device_uuid"))
						.putExtra("music_service_id", serviceId));
	}

	/**
	 * Both fields are set before pressing login, so a second attempt replaces the text of the
	 * first.
	 */
	private static void signIn(SLThirdPartyLoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.third_party_username)).setText(user);
		((EditText) login.findViewById(R.id.third_party_password)).setText(password);
		click(login, R.id.third_party_login);
	}

	private static String info(Activity login) {
		return ((TextView) login.findViewById(R.id.third_party_info)).getText().toString();
	}
}
