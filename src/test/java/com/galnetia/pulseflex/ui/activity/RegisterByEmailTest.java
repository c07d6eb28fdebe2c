/*
 * Covers e-mail registration on two screens: SLRegisterActivity and the e-mail tab of
 * SLRegister2Activity. Successful runs wait for the screen to finish. They then read the cloud's
 * stored password, the next started activity and the values left in SLSpUtils and SLUserInfo.
 * Refused input is read back from the latest alert dialog or toast. The two screens report some
 * faults differently: a bad address is a dialog on one and a toast on the other. The fill helpers
 * differ only in the field ids of each screen.
 */
package com.galnetia.pulseflex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.Waits;
import com.galnetia.pulseflex.info.SLUserInfo;
import com.galnetia.pulseflex.utils.SLSpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Registering by e-mail address: the register screen and the e-mail tab of the China one. */
public class RegisterByEmailTest extends AppTestBase {

	@Test
	public void registerThenLoggedInAsksForAddScene() {
		SLRegisterActivity screen = open(SLRegisterActivity.class);
		fill(screen, "reg-mail@example.com", "secret12", "secret12");
		((CheckBox) screen.findViewById(R.id.cb_agreeProtocol)).setChecked(true);
		click(screen, R.id.btn_register);

		// The register runs asynchronously, so the finish is waited for before the cloud and
		// preferences are read.
		assertTrue(Waits.until(screen::isFinishing));
		assertEquals("secret12", cloud.getUser("reg-mail@example.com").password);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(SLAddSceneChoseSceneActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isFromRegisterOrLogin", false));
		// The login is stored: the EMAIL preference holds the address, and SLUserInfo holds the id
		// the cloud assigned.
		assertEquals("reg-mail@example.com", SLSpUtils.getInstance().getString("EMAIL", ""));
		assertEquals(cloud.getUser("reg-mail@example.com").userId, SLUserInfo.getInstance().getUserId());
	}

	@Test
	public void emailTabOfChinaScreenRegistersThenLoggedIn() {
		SLRegister2Activity screen = open(SLRegister2Activity.class);
		// The e-mail tab is chosen first. Until the terms box is checked, the register button
		// stays disabled even with all fields filled.
		click(screen, R.id.tv_email_register);
		fill2(screen, "reg-tab@example.com", "secret12", "secret12");
		assertFalse(screen.findViewById(R.id.btn_register).isEnabled());
		((CheckBox) screen.findViewById(R.id.cb_agreeProtocol)).setChecked(true);
		click(screen, R.id.btn_register);

		assertTrue(Waits.until(screen::isFinishing));
		assertEquals("secret12", cloud.getUser("reg-tab@example.com").password);
		assertEquals(SLAddSceneChoseSceneActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// A non-empty COOKING preference is what this test takes as the stored login.
		assertTrue(SLSpUtils.getInstance().getString("COOKING", "").length() > 0);
	}

	/** Each check stops the register before anything reaches the cloud. */
	@Test
	public void inputChecksShowTheirMessages() {
		SLRegisterActivity screen = open(SLRegisterActivity.class);
		// Each step fixes the previous fault and meets the next one. The order is: address format,
		// terms not checked, passwords that differ, then a five-letter password below the
		// six-character minimum.
		fill(screen, "not-an-address", "secret12", "secret12");
		click(screen, R.id.btn_register);
		assertEquals(screen.getString(R.string.info_input_valid_email), latestDialogMessage());
		fill(screen, "reg-check@example.com", "secret12", "secret12");
		click(screen, R.id.btn_register);
		assertEquals(screen.getString(R.string.info_check_agree_terms), ShadowToast.getTextOfLatestToast());
		((CheckBox) screen.findViewById(R.id.cb_agreeProtocol)).setChecked(true);
		fill(screen, "reg-check@example.com", "secret12", "secret13");
		click(screen, R.id.btn_register);
		assertEquals(screen.getString(R.string.toast_two_pwd_not_consistent), ShadowToast.getTextOfLatestToast());
		fill(screen, "reg-check@example.com", "short", "short");
		click(screen, R.id.btn_register);
		assertEquals(screen.getString(R.string.toast_new_password_not_less_six), ShadowToast.getTextOfLatestToast());

		// The tab's terms box is checked first so its button is enabled. The tab then reports a
		// bad address as a toast and differing passwords as a dialog.
		SLRegister2Activity tab = open(SLRegister2Activity.class);
		click(tab, R.id.tv_email_register);
		((CheckBox) tab.findViewById(R.id.cb_agreeProtocol)).setChecked(true);
		fill2(tab, "not-an-address", "secret12", "secret12");
		click(tab, R.id.btn_register);
		assertEquals(tab.getString(R.string.info_input_valid_email), ShadowToast.getTextOfLatestToast());
		fill2(tab, "reg-check@example.com", "secret12", "secret13");
		click(tab, R.id.btn_register);
		assertEquals(tab.getString(R.string.info_password_two_error), latestDialogMessage());
		fill2(tab, "reg-check@example.com", "short", "short");
		click(tab, R.id.btn_register);
		assertEquals(tab.getString(R.string.toast_new_password_not_less_six), ShadowToast.getTextOfLatestToast());

		// Every attempt above was refused on the phone, so this address never reached the cloud.
		assertNull(cloud.getUser("reg-check@example.com"));
	}

	/** The terms links open the statement page, which loads the page the link names. */
	@Test
	public void termsLinksOpenTheStatementPage() throws Exception {
		SLRegisterActivity screen = open(SLRegisterActivity.class);
		click(screen, R.id.tv_disclaimer);
		SLStatementActivity statement = (SLStatementActivity) next();
		// The statement screen takes its URL from the LOAD_URL extra and loads that same URL into
		// its WebView.
		String url = statement.getIntent().getStringExtra("LOAD_URL");
		assertTrue(url.endsWith("/content/term-service"));
		assertEquals(url, shadowOf((WebView) statement.findViewById(R.id.wv)).getLastLoadedUrl());
		click(statement, R.id.titleBar_btnLeft);
		assertTrue(statement.isFinishing());

		SLRegister2Activity tab = open(SLRegister2Activity.class);
		click(tab, R.id.tv_userProtocol);
		statement = (SLStatementActivity) next();
		assertTrue(shadowOf((WebView) statement.findViewById(R.id.wv)).getLastLoadedUrl()
				.endsWith("/content/privacy-policy"));
	}

	/** ret 2: the address is taken; the China screen offers the login screen. */
	@Test
	public void alreadyRegisteredShowsItsDialog() {
		// The cloud already holds this address with its own password. The final assert shows a
		// second register does not replace it.
		cloud.addUser("reg-taken@example.com", "secret12", "");
		SLRegisterActivity screen = open(SLRegisterActivity.class);
		fill(screen, "reg-taken@example.com", "other123", "other123");
		((CheckBox) screen.findViewById(R.id.cb_agreeProtocol)).setChecked(true);
		click(screen, R.id.btn_register);
		// The wait is on the message itself because the refusal arrives after a cloud round trip.
		// The plain screen stays open.
		assertTrue(Waits.until(() -> screen.getString(R.string.info_email_isregisted).equals(latestDialogMessage())));
		assertFalse(screen.isFinishing());

		SLRegister2Activity tab = open(SLRegister2Activity.class);
		click(tab, R.id.tv_email_register);
		fill2(tab, "reg-taken@example.com", "other123", "other123");
		((CheckBox) tab.findViewById(R.id.cb_agreeProtocol)).setChecked(true);
		click(tab, R.id.btn_register);
		assertTrue(Waits.until(() -> tab.getString(R.string.info_email_isexits_to_login).equals(latestDialogMessage())));
		// The positive button leads to the login screen. Idling the main looper runs the click's
		// posted work before the started activity is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SLLoginActivity.class.getName(),
				shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		assertEquals("secret12", cloud.getUser("reg-taken@example.com").password);
	}

	private static String latestDialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns the message into a String comparable with getString. Returns null
		// when no alert dialog has been shown.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static void fill(SLRegisterActivity screen, String email, String password, String confirm) {
		// Every call writes all three fields, so a later fill fully replaces the earlier values.
		type(screen, R.id.et_email, email);
		type(screen, R.id.et_Passwrod, password);
		type(screen, R.id.et_confirmPassword, confirm);
	}

	private static void fill2(SLRegister2Activity screen, String email, String password, String confirm) {
		type(screen, R.id.et_input_email, email);
		type(screen, R.id.et_input_password, password);
		type(screen, R.id.et_input_password_confirm, confirm);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}
}
