/*
 * Walks the forgotten-password flow of three screens. The first checks the account and requests a
 * code, the second checks the typed code, and the third sets the new password and returns to
 * login. Each step waits for its screen to finish before taking the next one from next(). Refusals
 * are read from the screen's warning line through assertWarning. The second test shows a phone
 * number is refused as an address until the region is zh, after which the code goes by phone.
 */
package com.galnetia.pulseflex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.Waits;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Resetting a forgotten password from the login screen: code, code check, new password. */
public class ResetPasswordTest extends AppTestBase {

	@Test
	public void codeByEmailThenNewPasswordLeadsBackToLogin() throws Exception {
		String account = "reset-mail@example.com";
		cloud.addUser(account, "oldpass1", "Di");
		SLLoginActivity login = open(SLLoginActivity.class);
		click(login, R.id.tv_activityLoginForgetPassword);

		Activity step1 = next();
		// An address with no account is refused first; the same field then takes the registered
		// one.
		type(step1, R.id.et_email, "reset-nobody@example.com");
		click(step1, R.id.btn_next);
		assertWarning(step1, R.string.message_email_registered);
		type(step1, R.id.et_email, account);
		click(step1, R.id.btn_next);
		assertTrue(Waits.until(step1::isFinishing));

		Activity step2 = next();
		// Dismisses the dialog the second screen opens with, using its OK button.
		click(ShadowDialog.getLatestDialog(), R.id.btn_ok);
		String code = cloud.getVerificationCode(account);
		// The wrong code always differs from the issued one: 111111 if the cloud issued 000000,
		// otherwise 000000.
		type(step2, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		click(step2, R.id.btn_submit);
		assertWarning(step2, R.string.info_code_error);
		type(step2, R.id.et_code, code);
		click(step2, R.id.btn_submit);
		assertTrue(Waits.until(step2::isFinishing));

		Activity step3 = next();
		type(step3, R.id.et_password, "newpass1");
		type(step3, R.id.et_password_confirm, "newpass1");
		click(step3, R.id.btn_reset_pwd);
		// Both conditions must hold, so a dialog without an OK button, or one already dismissed,
		// does not end the wait.
		assertTrue(Waits.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null
				&& ShadowDialog.getLatestDialog().isShowing()));
		click(ShadowDialog.getLatestDialog(), R.id.btn_ok);

		// OK finishes the third screen and starts login, and the cloud now holds the new password.
		assertTrue(step3.isFinishing());
		assertTrue(next() instanceof SLLoginActivity);
		assertEquals("newpass1", cloud.getUser(account).password);
	}

	@Test
	public void phoneNumberIsRefusedOutsideChinaAndGetsItsCodeByPhoneInChina() throws Exception {
		String phone = "13900139001";
		cloud.addUser(phone, "oldpass1", "Hu");
		SLResetPwd1Activity step1 = open(SLResetPwd1Activity.class);
		type(step1, R.id.et_email, phone);
		click(step1, R.id.btn_next);
		// Outside the zh region a phone number fails the e-mail check.
		assertWarning(step1, R.string.info_input_valid_email);

		// With region zh the field accepts numbers. An unknown number gets the phone warning, and
		// the registered one then passes.
		SLPulseFlexApp.getInstance().setUserRegionCode("zh");
		step1 = open(SLResetPwd1Activity.class);
		type(step1, R.id.et_email, "13900139002");
		click(step1, R.id.btn_next);
		assertWarning(step1, R.string.message_phone_number_registered);
		type(step1, R.id.et_email, phone);
		click(step1, R.id.btn_next);
		assertTrue(Waits.until(step1::isFinishing));

		Activity step2 = next();
		assertEquals(step2.getString(R.string.phone_message_verify_code),
				((TextView) step2.findViewById(R.id.tv_verify_code_prompt)).getText().toString());
		type(step2, R.id.et_code, cloud.getVerificationCode(phone));
		click(step2, R.id.btn_submit);
		assertTrue(Waits.until(step2::isFinishing));
		assertTrue(next() instanceof SLResetPwd3Activity);
		assertEquals(1, cloud.getUser(phone).phoneAuth);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void click(Dialog dialog, int id) {
		// Clicks a view inside a dialog by id. If the dialog lacks that view, findViewById returns
		// null and the click throws.
		dialog.findViewById(id).performClick();
	}

	/** Waits for the screen's warning line to show the given message. */
	private static void assertWarning(Activity screen, int message) {
		TextView warning = (TextView) screen.findViewById(R.id.tv_warning);
		// Waits on both visibility and text, so an earlier warning still on the line does not end
		// the wait.
		assertTrue(Waits.until(() -> warning.getVisibility() == View.VISIBLE
				&& screen.getString(message).equals(warning.getText().toString())));
	}
}
