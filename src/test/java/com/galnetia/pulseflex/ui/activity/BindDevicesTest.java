package com.galnetia.pulseflex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.Waits;
import com.galnetia.pulseflex.controller.SLSmartDeviceController;
import com.galnetia.pulseflex.manager.SLDeviceManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.BulbStandIn;
import standin.ShadowSLUpnp;

/**
 * Binding bulbs to the account and unbinding them, from the account page: a bulb on the network
 * that no account holds is given the user over its control port and tells its cloud; a bound bulb
 * in no scene is unbound in the cloud.
 */
public class BindDevicesTest extends AppTestBase {

	/**
	 * Bulbs started by `unboundBulb`, which are unregistered and stopped after each test.
	 */
	private final List<BulbStandIn> mUnbound = new ArrayList<>();

	@After
	public void stopUnboundBulbs() {
		for (BulbStandIn unbound : mUnbound) {
			ShadowSLUpnp.unregister(unbound);
			unbound.stop();
		}
	}

	@Test
	public void localBulbIsBoundOverItsControlPortAndABoundFreeBulbIsUnbound() throws Exception {
		String account = "b2-bind@example.com";
		int userId = cloud.addUser(account, "secret12", "Bea");
		cloud.addScene(account, "Hall", "");
		BulbStandIn bound = bulb(userId, "127.0.4.11", "54:00:00:00:00:11", "LampF");
		// This bulb reports the user id and the cloud's device path as its binding, so the screen
		// lists it with Unbind.
		bound.setBinding(String.valueOf(userId), cloud.getBaseUrl() + "/c02br30/");
		BulbStandIn unbound = unboundBulb("127.0.4.12", "54:00:00:00:00:12", "LampN");

		logIn(account, "secret12");
		SLMainActivity main = (SLMainActivity) next();
		// The screen is opened only once the free bulb is both a free device and known to the
		// controller, so the list is complete from the start.
		assertTrue(Waits.until(() -> SLDeviceManager.getInstance().getFreeDevices().size() == 1
				&& SLSmartDeviceController.getInstance().getSmartDevice(unbound.getUuid()) != null));
		Activity binds = openBinds(main);
		// Rows read as name plus button text, the bound bulb first.
		assertTrue(Waits.until(() -> rows(binds).equals(Arrays.asList("LampF Unbind", "LampN Bind"))));

		// Binding writes the user id and the cloud's device path to the bulb, sets the user in the
		// cloud, and takes the row off the list.
		button(binds, 1).performClick();
		assertTrue(Waits.until(() -> rows(binds).equals(Arrays.asList("LampF Unbind"))));
		assertEquals(String.valueOf(userId), unbound.getBoundUserId());
		assertEquals(cloud.getBaseUrl() + "/c02br30/", unbound.getServerUrl());
		assertEquals(userId, cloud.getDevice(unbound.getMacAddress()).userId);

		// Unbinding asks for confirmation first; the positive button clears the device's user in
		// the cloud to 0.
		button(binds, 0).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(binds.getString(R.string.dialog_message_unbind_device), shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Waits.until(() -> rows(binds).isEmpty()));
		assertEquals(0, cloud.getDevice(bound.getMacAddress()).userId);
	}

	@Test
	public void twoBulbsBoundOneRightAfterTheOtherEachLeaveTheList() throws Exception {
		String account = "b2-both@example.com";
		cloud.addUser(account, "secret12", "Bo");
		cloud.addScene(account, "Hall", "");
		BulbStandIn first = unboundBulb("127.0.4.13", "54:00:00:00:00:13", "LampP");
		BulbStandIn second = unboundBulb("127.0.4.14", "54:00:00:00:00:14", "LampQ");

		logIn(account, "secret12");
		SLMainActivity main = (SLMainActivity) next();
		assertTrue(Waits.until(() -> SLSmartDeviceController.getInstance().getSmartDevice(first.getUuid()) != null
				&& SLSmartDeviceController.getInstance().getSmartDevice(second.getUuid()) != null));
		Activity binds = openBinds(main);
		assertTrue(Waits.until(() -> rows(binds).size() == 2));
		// Both buttons are fetched before either click, so the second click comes from the list as
		// it stood before the first bind finished.
		View bindFirst = button(binds, 0);
		View bindSecond = button(binds, 1);
		bindFirst.performClick();
		bindSecond.performClick();
		assertTrue(Waits.until(() -> rows(binds).isEmpty()));
	}

	private BulbStandIn unboundBulb(String ip, String mac, String name) throws Exception {
		BulbStandIn unbound = new BulbStandIn(ip, mac, name);
		unbound.start();
		ShadowSLUpnp.register(unbound);
		cloud.addDevice(mac, name);
		mUnbound.add(unbound);
		return unbound;
	}

	private static Activity openBinds(SLMainActivity main) throws Exception {
		click(main, R.id.fragmentLeftmenu_ll_account);
		click(main, R.id.fragmentAccount_rl_bindsDevie);
		Activity binds = next();
		assertTrue(binds instanceof SLBindsDevicesActivity);
		return binds;
	}

	/** Each row as its name and its button's text. */
	private static List<String> rows(Activity binds) {
		ListView list = (ListView) binds.findViewById(R.id.lv_bind_devices);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convert view makes the adapter build a new row, so the text comes from its
			// data whether or not the list has laid it out.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.tv_device_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.btn_bindOrUnbind)).getText());
		}
		return rows;
	}

	private static View button(Activity binds, int position) {
		ListView list = (ListView) binds.findViewById(R.id.lv_bind_devices);
		return list.getAdapter().getView(position, null, list).findViewById(R.id.btn_bindOrUnbind);
	}
}
