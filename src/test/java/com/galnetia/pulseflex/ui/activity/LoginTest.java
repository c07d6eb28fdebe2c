/*
 * Tests the login chain against the cloud. A good email login stores the email and a session
 * cookie, loads the user's info, bound devices and scenes, and then asks for the main screen. A
 * phone login in the zh region follows a redirect from one cloud to another, and because the user
 * has no scenes it asks for the add-scene screen, flagged as coming from login. A wrong password
 * shows the error dialog and stores no cookie. nextScreen reads the intent the app started without
 * opening that screen.
 */
package com.galnetia.pulseflex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.Waits;
import com.galnetia.pulseflex.global.SLWebUrl;
import com.galnetia.pulseflex.info.SLUserInfo;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.utils.SLSpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CloudStandIn;

/** Logging in from the login screen: the chain login, user info, cloud devices, scene list. */
public class LoginTest extends AppTestBase {

	@Test
	public void emailLoginLoadsUserDevicesAndScenesThenAsksForMainScreen() {
		int userId = cloud.addUser("login-mail@example.com", "secret12", "Ann");
		cloud.addDevice("10:00:00:00:00:01", "Desk");
		cloud.bindDevice("10:00:00:00:00:01", userId);
		cloud.addScene("login-mail@example.com", "Kitchen", "10:00:00:00:00:01;");

		SLLoginActivity login = logIn("login-mail@example.com", "secret12");

		// Only checks which screen was requested. The main screen itself is never launched.
		assertEquals(SLMainActivity.class.getName(), nextScreen(login).getComponent().getClassName());
		SLSpUtils sp = SLSpUtils.getInstance();
		assertEquals("login-mail@example.com", sp.getString("EMAIL", ""));
		// Any non-empty cookie saved under COOKING counts as a session.
		assertTrue(sp.getString("COOKING", "").length() > 0);
		assertEquals(userId, SLUserInfo.getInstance().getUserId());
		assertEquals("Ann", SLUserInfo.getInstance().getNickName());
		assertEquals("10:00:00:00:00:01", SLDeviceManager.getInstance().getCloudDevices().get(0).getUuid());
		assertEquals("Kitchen", SLDeviceManager.getInstance().getScenes().get(0).getName());
	}

	@Test
	public void phoneLoginInChinaFollowsTheRedirectAndAsksForAddSceneWithoutScenes() throws Exception {
		// Runs two separate clouds. The login starts at home, which redirects to remote, and only
		// remote knows the user.
		CloudStandIn home = new CloudStandIn();
		CloudStandIn remote = new CloudStandIn();
		home.start();
		remote.start();
		try {
			home.setLoginRedirect(remote.getBaseUrl());
			remote.addUser("13800138000", "secret12", "Bo");
			// Points both service ports at the home cloud, then resets SLWebUrl's base URLs before
			// logging in.
			SLSpUtils.getInstance().putString("C02_PORT", String.valueOf(home.getPort()));
			SLSpUtils.getInstance().putString("UCENTER_PORT", String.valueOf(home.getPort()));
			SLWebUrl.getInstance().resetBaseUrlBefore();
			SLPulseFlexApp.getInstance().setUserRegionCode("zh");

			SLLoginActivity login = logIn("13800138000", "secret12");

			Intent next = nextScreen(login);
			assertEquals(SLAddSceneChoseSceneActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(next.getBooleanExtra("isFromRegisterOrLogin", false));
			// After the redirect, both base URLs point at the remote cloud, each with its own
			// path.
			assertEquals(remote.getBaseUrl() + "/c02br30/",
					SLWebUrl.getInstance().c02_baseUrl);
			assertEquals(remote.getBaseUrl() + "/user/",
					SLWebUrl.getInstance().ucenter_baseUrl);
			assertEquals("Bo", SLUserInfo.getInstance().getNickName());
		} finally {
			// The finally block stops both servers even when an assertion fails.
			home.stop();
			remote.stop();
		}
	}

	@Test
	public void wrongPasswordShowsItsMessageAndStays() {
		cloud.addUser("login-wrong@example.com", "secret12", "Cy");

		SLLoginActivity login = open(SLLoginActivity.class);
		type(login, "login-wrong@example.com", "other123");
		click(login, R.id.btn_activityLoginBtLogin);

		// The error dialog appears asynchronously, so the test waits for it before reading its
		// message.
		assertTrue(Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.message_username_or_pwd_error), shadowOf(dialog).getMessage());
		assertFalse(login.isFinishing());
		// A failed login must leave the session cookie empty.
		assertEquals("", SLSpUtils.getInstance().getString("COOKING", ""));
	}

	private static void type(SLLoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.et_activityLoginEditEmail)).setText(account);
		((EditText) login.findViewById(R.id.et_activityLoginEditPasswrod)).setText(password);
	}

	/** The screen the app asked to open, without opening it. */
	private static Intent nextScreen(SLLoginActivity login) {
		// Robolectric removes the intent it returns, so a second call would give the next started
		// intent instead.
		return shadowOf(login).getNextStartedActivity();
	}
}
