package com.galnetia.pulseflex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.Waits;
import com.galnetia.pulseflex.global.SLWebUrl;
import com.galnetia.pulseflex.info.SLUserInfo;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.utils.SLSpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

/**
 * A returning user's start: the splash screen logs in again with the stored account when a
 * session is stored, and falls back on the cached user and scenes, or on the login screen.
 */
public class SplashAutoLoginTest extends AppTestBase {

	@Test
	public void storedSessionLogsInAgainAndAsksForMainScreen() {
		int userId = cloud.addUser("splash-back@example.com", "secret12", "Di");
		cloud.addScene("splash-back@example.com", "Hall", "");
		returningUser("splash-back@example.com", "secret12");

		assertEquals(SLMainActivity.class.getName(), startedScreen());
		SLSpUtils sp = SLSpUtils.getInstance();
		assertNotEquals("old-session", sp.getString("COOKING", ""));
		assertTrue(sp.getString("USERINFO_JSON", "").contains("splash-back@example.com"));
		assertTrue(sp.getString("SCENE_INFO", "").contains("Hall"));
		assertEquals(userId, SLUserInfo.getInstance().getUserId());
		assertEquals("Hall", SLDeviceManager.getInstance().getScenes().get(0).getName());
	}

	@Test
	public void cachedUserAndScenesOpenMainScreenWhenOfflineOrWhenTheCloudFails() throws Exception {
		returningUser("splash-cached@example.com", "secret12");
		cacheUserAndScenes();
		pointAppAtDeadPort();
		assertEquals(SLMainActivity.class.getName(), startedScreen());
		assertEquals("old-session", SLSpUtils.getInstance().getString("COOKING", ""));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(SLMainActivity.class.getName(), startedScreen());
	}

	@Test
	public void withoutCacheOrWithAChangedPasswordTheLoginScreenOpens() throws Exception {
		returningUser("splash-nocache@example.com", "secret12");
		pointAppAtDeadPort();
		assertEquals(SLLoginActivity.class.getName(), startedScreen());
		assertEquals("", SLSpUtils.getInstance().getString("COOKING", ""));

		pointAppAtStandIns();
		cloud.addUser("splash-changed@example.com", "newpass12", "Ed");
		returningUser("splash-changed@example.com", "secret12");
		cacheUserAndScenes();
		assertEquals(SLLoginActivity.class.getName(), startedScreen());
		assertEquals("", SLSpUtils.getInstance().getString("COOKING", ""));
	}

	/** What a login and the country screen leave stored for the next start. */
	private static void returningUser(String account, String password) {
		SLSpUtils sp = SLSpUtils.getInstance();
		sp.putBoolean("first_use_app_new", false);
		sp.putString("EMAIL", account);
		sp.putString("FILED_PASSWORD", password);
		sp.putString("COOKING", "old-session");
	}

	/** The raw replies of getUserInfo and getSceneList, as a login caches them. */
	private static void cacheUserAndScenes() {
		SLSpUtils.getInstance().putString("USERINFO_JSON", "{\"ret\":0,\"user\":\"cached@example.com\",\"userId\":7}");
		SLSpUtils.getInstance().putString("SCENE_INFO",
				"{\"messageCode\":\"200\",\"sceneList\":[{\"id\":1,\"name\":\"Den\",\"macList\":\"\"}]}");
	}

	/** Points the app at a port of this machine where nothing answers. */
	private static void pointAppAtDeadPort() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		SLSpUtils.getInstance().putString("UCENTER_PORT", String.valueOf(port));
		SLSpUtils.getInstance().putString("C02_PORT", String.valueOf(port));
		SLWebUrl.getInstance().resetBaseUrlBefore();
	}

	/** Starts the app and returns the class name of the screen it asks for, without opening it. */
	private static String startedScreen() {
		SLSplashActivity splash = open(SLSplashActivity.class);
		assertTrue(Waits.until(() -> {
			idleFor(100);
			return splash.isFinishing();
		}));
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}
}
