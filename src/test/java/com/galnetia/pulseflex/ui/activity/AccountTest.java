/*
 * Covers the account page reached from the main screen's left menu: changing the password,
 * changing the nickname, and logging out online and offline. Most tests seed a user with one scene
 * in the fake cloud, log in, and open the account page through logInToAccountPage. Results are
 * read from three places: the fake cloud's user record, the session values kept in SLSpUtils, and
 * the activities started or finished. The logout tests also replay the old session straight to the
 * cloud to see what it answers.
 */
package com.galnetia.pulseflex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnetia.common.http.HttpHelper;
import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.Waits;
import com.galnetia.pulseflex.ui.fragment.SLAccountFragment;
import com.galnetia.pulseflex.utils.SLSpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The account page of the main screen: change password, change nickname, log out. */
public class AccountTest extends AppTestBase {

	@Test
	public void wrongOldPasswordShowsItsMessageAndTheRightOneSignsOutToLogin() throws Exception {
		SLMainActivity main = logInToAccountPage("account-pwd@example.com", "oldpass1", "Ed");
		click(main, R.id.fragmentAccount_rl_changePassword);
		Activity change = next();

		type(change, R.id.activityChangePassword_et_oldPwd, "wrong12");
		type(change, R.id.activityChangePassword_et_newPwd, "newpass1");
		type(change, R.id.activityChangePassword_et_confirmPwd, "newpass1");
		click(change, R.id.titleBar_txtRight);
		// The wrong old password is reported in an alert dialog, and the cloud keeps the old
		// password.
		assertTrue(Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals(change.getString(R.string.toast_change_password_original_pwd_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("oldpass1", cloud.getUser("account-pwd@example.com").password);

		// Only the old password is retyped; the two new password fields keep "newpass1".
		type(change, R.id.activityChangePassword_et_oldPwd, "oldpass1");
		click(change, R.id.titleBar_txtRight);
		// A successful change closes both the change screen and the main screen and opens login,
		// so the user must sign in again.
		assertTrue(Waits.until(change::isFinishing));
		assertTrue(main.isFinishing());
		assertTrue(next() instanceof SLLoginActivity);
		assertEquals("newpass1", cloud.getUser("account-pwd@example.com").password);
		// The default "x" would come back if the key were removed, so this shows the session is
		// kept as an empty string.
		assertEquals("", SLSpUtils.getInstance().getString("COOKING", "x"));
	}

	@Test
	public void newNicknameReachesTheCloudTheAccountPageAndTheLeftMenu() throws Exception {
		SLMainActivity main = logInToAccountPage("account-nick@example.com", "secret12", "Fay");
		TextView onPage = (TextView) main.findViewById(R.id.fragmentAccount_tv_nickName);
		TextView inMenu = (TextView) main.findViewById(R.id.fragmentLeftMenu_tv_username);
		assertEquals("Fay", onPage.getText().toString());
		click(main, R.id.fragmentAccount_rl_changUsername);
		Activity change = next();

		type(change, R.id.activityChangeUsername_et_editUsername, "Faye");
		click(change, R.id.titleBar_txtRight);
		assertTrue(Waits.until(change::isFinishing));
		// The new nickname shows up in three places: the cloud record, the account page and the
		// left menu. The two views were fetched before the change, so they were updated in place.
		assertEquals("Faye", cloud.getUser("account-nick@example.com").nickName);
		assertEquals("Faye", onPage.getText().toString());
		assertEquals("Faye", inMenu.getText().toString());
	}

	@Test
	public void logoutConfirmsEndsTheSessionClearsCachedDataAndOpensLogin() throws Exception {
		SLMainActivity main = logInToAccountPage("account-out@example.com", "secret12", "Gus");
		SLSpUtils sp = SLSpUtils.getInstance();
		String session = sp.getString("COOKING", "");
		SLAccountFragment page = accountPage(main);
		// The logout button sits in the account fragment's title bar. The looper is idled so the
		// confirmation dialog gets shown.
		page.getView().findViewById(R.id.titleBar_txtRight).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.dialog_info_logout), shadowOf(confirm).getMessage());

		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Waits.until(main::isFinishing));
		assertTrue(next() instanceof SLLoginActivity);
		// Each of the four cached keys is kept but emptied; the key is passed as the message, so a
		// failure names it.
		for (String key : new String[] {"COOKING", "FILED_PASSWORD", "USERINFO_JSON", "SCENE_INFO"}) {
			assertEquals(key, "", sp.getString(key, "x"));
		}
		// Replays the old session straight to the cloud. After an online logout the answer carries
		// ret 100, while the offline test below expects ret 0 for a session no call has ended.
		String reply = HttpHelper.postJson(cloud.getBaseUrl() + "/c02br30/customer/getUserInfo.json", "", session)
				.getString();
		assertTrue(reply, reply.contains("\"ret\":100"));
	}

	@Test
	public void newPasswordChecksShowTheirMessagesWithoutACall() {
		SLChangePasswordActivity change = open(SLChangePasswordActivity.class);
		TextView message = (TextView) change.findViewById(R.id.pwd_changed_toast_tv);
		// The three cases are: a confirmation that differs, a new password of five characters, and
		// a new password equal to the old one.
		String[][] passwords = {{"newpass1", "newpass2"}, {"new12", "new12"}, {"oldpass1", "oldpass1"}};
		int[] messages = {R.string.toast_two_pwd_not_consistent, R.string.toast_new_password_not_less_six,
				R.string.toast_new_password_consistent_with_old};
		for (int i = 0; i < messages.length; i++) {
			type(change, R.id.activityChangePassword_et_oldPwd, "oldpass1");
			type(change, R.id.activityChangePassword_et_newPwd, passwords[i][0]);
			type(change, R.id.activityChangePassword_et_confirmPwd, passwords[i][1]);
			click(change, R.id.titleBar_txtRight);
			// Each problem shows in a message view on the screen itself, not a dialog.
			assertEquals(View.VISIBLE, message.getVisibility());
			assertEquals(change.getString(messages[i]), message.getText().toString());
		}
		// No screen was started and the screen stays open, so all three checks stopped before any
		// request.
		assertNull(shadowOf(change).getNextStartedActivity());
		assertFalse(change.isFinishing());
	}

	@Test
	public void offlineLogoutClearsTheSessionHereWithoutACall() throws Exception {
		SLMainActivity main = logInToAccountPage("account-offline@example.com", "secret12", "Ida");
		String session = SLSpUtils.getInstance().getString("COOKING", "");
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device appear offline to the app.
		shadowOf(cm).setActiveNetworkInfo(null);
		accountPage(main).getView().findViewById(R.id.titleBar_txtRight).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Even offline, logout closes the main screen, opens login and empties the stored session.
		assertTrue(main.isFinishing());
		assertTrue(next() instanceof SLLoginActivity);
		assertEquals("", SLSpUtils.getInstance().getString("COOKING", "x"));
		// The cloud still accepts the old session, because no logout request reached it.
		String reply = HttpHelper.postJson(cloud.getBaseUrl() + "/c02br30/customer/getUserInfo.json", "", session)
				.getString();
		assertTrue(reply, reply.contains("\"ret\":0"));
	}

	/**
	 * Seeds a user with one scene, logs in through the login screen, opens the main screen it asks
	 * for and brings its account page to the front from the left menu.
	 */
	private static SLMainActivity logInToAccountPage(String account, String password, String nickName)
			throws Exception {
		cloud.addUser(account, password, nickName);
		cloud.addScene(account, "Hall", "");
		logIn(account, password);
		SLMainActivity main = (SLMainActivity) next();
		click(main, R.id.fragmentLeftmenu_ll_account);
		// The left menu item must have brought the account fragment into view before the tests
		// touch it.
		assertTrue(accountPage(main).isVisible());
		return main;
	}

	private static SLAccountFragment accountPage(SLMainActivity main) {
		// Finds the fragment by type among the fragment manager's fragments; get() throws if there
		// is none.
		return (SLAccountFragment) main.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof SLAccountFragment).findFirst().get();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}
}
