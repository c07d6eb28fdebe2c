/*
 * Covers phone registration across three screens. SLRegister2Activity passes the number and the
 * +86 area code on. SLRegisterByPhone2Activity asks the cloud for an SMS code and counts down.
 * SLSetAccountPassword sets the password, stores the login and starts the scene chooser. The code
 * screen is opened directly, with the intent the register screen built or an equal one from
 * codeScreen. failNextPhoneCode, expireVerificationCode and a pre-existing user on the cloud
 * provoke each error. The countdown is cut short by setting the screen's static time field through
 * reflection.
 */
package com.galnetia.pulseflex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.Waits;
import com.galnetia.pulseflex.utils.SLSpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Registering by phone number (China): number, SMS code with its countdown, password. */
public class RegisterByPhoneTest extends AppTestBase {

	@Test
	public void numberCodeWithCountdownAndResendThenPasswordThenLoggedIn() throws Exception {
		SLRegister2Activity register = open(SLRegister2Activity.class);
		// The button stays disabled until the terms box is checked, even with a number typed.
		Button button = (Button) register.findViewById(R.id.btn_register);
		((EditText) register.findViewById(R.id.et_phone_number)).setText("13900000001");
		assertFalse(button.isEnabled());
		((CheckBox) register.findViewById(R.id.cb_agreeProtocol)).setChecked(true);
		assertTrue(button.isEnabled());
		click(register, R.id.btn_register);

		// The click only records a started intent. The test opens the code screen with that intent
		// itself, so the extras are the ones the register screen built.
		Intent intent = shadowOf(register).getNextStartedActivity();
		assertEquals("+86", intent.getStringExtra("areaCode"));
		SLRegisterByPhone2Activity codeScreen = open(SLRegisterByPhone2Activity.class, intent);
		TextView time = (TextView) codeScreen.findViewById(R.id.tv_time);
		Button commit = (Button) codeScreen.findViewById(R.id.btn_commit);
		// 58s shows the countdown has started and ticked; by then the cloud has issued a code for
		// the number.
		assertTrue(Waits.until(() -> "58s".equals(time.getText().toString())));
		assertNotNull(cloud.getVerificationCode("13900000001"));

		// The count runs out: resend is offered and asks for a new code.
		Field left = SLRegisterByPhone2Activity.class.getDeclaredField("time");
		left.setAccessible(true);
		left.setInt(null, 1);
		assertTrue(Waits.until(() -> codeScreen.getString(R.string.btn_resend).equals(commit.getText().toString())));
		assertEquals(View.VISIBLE, codeScreen.findViewById(R.id.tv_info_request).getVisibility());
		// Pressing resend requests a new code and restarts the count at 59s, and the button reads
		// commit again.
		click(codeScreen, R.id.btn_commit);
		assertTrue(Waits.until(() -> "59s".equals(time.getText().toString())));
		assertEquals(codeScreen.getString(R.string.btn_commit), commit.getText().toString());

		((EditText) codeScreen.findViewById(R.id.et_varify_code)).setText(cloud.getVerificationCode("13900000001"));
		click(codeScreen, R.id.btn_commit);
		assertTrue(Waits.until(codeScreen::isFinishing));

		SLSetAccountPassword password = (SLSetAccountPassword) next();
		((EditText) password.findViewById(R.id.et_new_password_one)).setText("secret12");
		((EditText) password.findViewById(R.id.et_new_password_two)).setText("secret12");
		assertTrue(password.findViewById(R.id.btn_finish).isEnabled());
		click(password, R.id.btn_finish);
		assertTrue(Waits.until(password::isFinishing));

		// The number is the account name: the cloud stores the password under it, and the EMAIL
		// preference holds it. The register screen is finished too once the chain completes.
		assertEquals("secret12", cloud.getUser("13900000001").password);
		assertEquals("13900000001", SLSpUtils.getInstance().getString("EMAIL", ""));
		Intent last = shadowOf(password).getNextStartedActivity();
		assertEquals(SLAddSceneChoseSceneActivity.class.getName(), last.getComponent().getClassName());
		assertTrue(register.isFinishing());
	}

	/**
	 * The code request's failures: 20401 (not sent) and 20402 (bad number) close the screen from
	 * their dialog, 20403 (number registered) offers the login screen, 20404 (too often) says so.
	 */
	@Test
	public void codeRequestFailuresShowTheirMessages() {
		// Each failure is armed just before the screen that triggers it is opened, so every screen
		// meets its own code.
		cloud.failNextPhoneCode("20401");
		SLRegisterByPhone2Activity screen = codeScreen("13900000011");
		assertTrue(Waits.until(() -> screen.getString(R.string.msg_code_send_fail).equals(dialogMessage())));
		pressOk();
		assertTrue(screen.isFinishing());

		cloud.failNextPhoneCode("20402");
		SLRegisterByPhone2Activity badNumber = codeScreen("13900000012");
		assertTrue(Waits.until(() -> badNumber.getString(R.string.forget_pwd_info_input_valid_phone_number)
				.equals(dialogMessage())));
		pressOk();
		assertTrue(badNumber.isFinishing());

		// This failure comes from a user the cloud already holds, not from an armed code.
		cloud.addUser("13900000013", "secret12", "");
		SLRegisterByPhone2Activity registered = codeScreen("13900000013");
		assertTrue(Waits.until(() -> registered.getString(R.string.phone_number_isexists).equals(dialogMessage())));
		pressOk();
		assertEquals(SLLoginActivity.class.getName(),
				shadowOf(registered).getNextStartedActivity().getComponent().getClassName());

		cloud.failNextPhoneCode("20404");
		SLRegisterByPhone2Activity tooOften = codeScreen("13900000014");
		// For requests made too often the screen closes by itself and leaves a toast instead of a
		// dialog.
		assertTrue(Waits.until(tooOften::isFinishing));
		assertEquals(tooOften.getString(R.string.txt_get_code_for_too_often), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The code check's failures: a wrong code (20405) shows its dialog, an expired one (20406)
	 * offers resend, and a number registered meanwhile (20403) stops the password screen.
	 */
	@Test
	public void codeCheckFailuresShowTheirMessages() {
		SLRegisterByPhone2Activity screen = codeScreen("13900000021");
		// The screen requests the code when it opens, and the test waits for it before typing
		// codes.
		assertTrue(Waits.until(() -> cloud.getVerificationCode("13900000021") != null));
		EditText code = (EditText) screen.findViewById(R.id.et_varify_code);
		code.setText("wrong");
		click(screen, R.id.btn_commit);
		assertTrue(Waits.until(() -> screen.getString(R.string.varify_code_error).equals(dialogMessage())));

		code.setText(cloud.getVerificationCode("13900000021"));
		// The right code is typed, but the cloud expires it first, so the screen switches to
		// resend and stays open.
		cloud.expireVerificationCode("13900000021");
		click(screen, R.id.btn_commit);
		assertTrue(Waits.until(() -> screen.findViewById(R.id.tv_info_request).getVisibility() == View.VISIBLE));
		assertEquals(screen.getString(R.string.btn_resend), ((Button) screen.findViewById(R.id.btn_commit)).getText());
		assertFalse(screen.isFinishing());

		cloud.addUser("13900000022", "secret12", "");
		// The password screen is opened straight with the extras it reads, for a number the cloud
		// already holds. The refusal leaves the stored password unchanged.
		SLSetAccountPassword password = open(SLSetAccountPassword.class,
				new Intent(RuntimeEnvironment.getApplication(), SLSetAccountPassword.class)
						.putExtra("mobile_number", "13900000022").putExtra("mobile_verification_code", "123456")
						.putExtra("mobile_area_code", "+86"));
		((EditText) password.findViewById(R.id.et_new_password_one)).setText("other123");
		((EditText) password.findViewById(R.id.et_new_password_two)).setText("other123");
		click(password, R.id.btn_finish);
		assertTrue(Waits.until(() -> password.getString(R.string.info_mobile_number_isregisted).equals(dialogMessage())));
		assertEquals("secret12", cloud.getUser("13900000022").password);
	}

	/** The code screen as the register screen opens it for a number. */
	private static SLRegisterByPhone2Activity codeScreen(String number) {
		// The same extras the register screen's intent carried in the first test: areaCode and
		// phoneNumber.
		return open(SLRegisterByPhone2Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), SLRegisterByPhone2Activity.class)
						.putExtra("areaCode", "+86").putExtra("phoneNumber", number));
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static void pressOk() {
		// Runs the main looper after the click, so the follow-up has happened before the caller
		// checks: closing the screen or starting another.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
