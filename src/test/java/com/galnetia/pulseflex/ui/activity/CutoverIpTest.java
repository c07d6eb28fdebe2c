/*
 * Checks the server switch screen, which a long press on the login logo opens once a config file
 * exists on mounted storage. A preset button fills the address fields without touching `SLWebUrl`.
 * OK with typed addresses and ports rebuilds the login URL from the device server fields and the
 * register URL from the account server fields, and `resetBaseUrlBefore` keeps them. Clear stores
 * empty strings and returns both URLs to their default hosts.
 */
package com.galnetia.pulseflex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.EditText;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.global.SLWebUrl;
import com.galnetia.pulseflex.utils.SLSpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The server switch screen that a long press on the login logo opens when the config file exists. */
public class CutoverIpTest extends AppTestBase {

	@Test
	public void presetFillsTheFieldsTypedAddressRebasesTheAppAndClearResets() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The config file goes in the storage root; `createNewFile` returns false, failing the
		// test, if it already exists.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "PulseFlex.config").createNewFile());
		SLWebUrl url = SLWebUrl.getInstance();
		// Kept to show that pressing a preset leaves the URLs as they were.
		String loginUrl = url.login_url;

		Activity cutover = openFromLoginLogo();
		assertEquals(cloud.getBaseIp(), text(cutover, R.id.et_c02_base_ip));
		click(cutover, R.id.btn_us);
		assertEquals("http://us.accounts.example", text(cutover, R.id.et_ucenter_base_ip));
		assertEquals("http://us.devices.example", text(cutover, R.id.et_c02_base_ip));
		assertEquals(loginUrl, url.login_url);

		// A preset names a remote server: a loopback address is typed over it instead.
		type(cutover, R.id.et_ucenter_base_ip, "http://127.0.0.1");
		type(cutover, R.id.et_ucenter_port, "8101");
		type(cutover, R.id.et_c02_base_ip, "http://127.0.0.1");
		type(cutover, R.id.et_c02_port, "8102");
		click(cutover, R.id.btn_ok);
		assertTrue(cutover.isFinishing());
		assertEquals("http://127.0.0.1:8102/c02br30/customer/login.json", url.login_url);
		assertEquals("http://127.0.0.1:8101/user/app/customer/register.json", url.register_url);
		url.resetBaseUrlBefore();
		assertEquals("http://127.0.0.1:8102/c02br30/customer/login.json", url.login_url);

		cutover = openFromLoginLogo();
		// Reopened, the screen shows the port it stored before.
		assertEquals("8101", text(cutover, R.id.et_ucenter_port));
		click(cutover, R.id.btn_clear);
		assertTrue(cutover.isFinishing());
		// A default of "x" proves the cleared keys hold an empty string rather than being absent.
		assertEquals("", SLSpUtils.getInstance().getString("UCENTER_BASE_IP", "x"));
		assertEquals("", SLSpUtils.getInstance().getString("C02_PORT", "x"));
		assertEquals("http://app-server.example:8000/c02br30/customer/login.json", url.login_url);
		assertEquals("http://user-server.example:8000/user/app/customer/register.json", url.register_url);
	}

	private static Activity openFromLoginLogo() throws Exception {
		SLLoginActivity login = open(SLLoginActivity.class);
		// The long press is what starts the switch screen when the config file is present.
		login.findViewById(R.id.iv_logo).performLongClick();
		Activity next = next();
		assertTrue(next instanceof SLCutoverIpActivity);
		return next;
	}

	private static String text(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}
}
