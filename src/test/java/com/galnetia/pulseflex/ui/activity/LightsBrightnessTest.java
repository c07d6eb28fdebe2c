/*
 * Drives the lights screen's Brightness tab from start to finish. An account gets two scenes: the
 * first holds two network bulbs joined in a zone, and the second holds one bulb that is only bound
 * in the cloud. For the first scene, the test checks that the zone bar sets both bulbs, that a row
 * bar sets only its own bulb and that the keep switch reaches both bulbs. It then opens the second
 * scene and checks that a row bar changes the cloud's record of that bulb. The tab and row helpers
 * look inside the Brightness fragment because the Sound tab reuses the same view ids.
 */
package com.galnetia.pulseflex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.Waits;
import com.galnetia.pulseflex.command.SLZoneQueryCommand;
import com.galnetia.pulseflex.controller.SLZoneController;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.models.SLZone;
import com.galnetia.pulseflex.ui.fragment.SLBrightnessFragment;
import com.galnetia.pulseflex.utils.SLSpUtils;
import com.microchip.ja.android.platinum.SLUpnp;

import org.junit.Test;

import standin.BulbStandIn;

/** The Brightness tab of the lights screen, for a zone of two bulbs and a bulb known only to the cloud. */
public class LightsBrightnessTest extends AppTestBase {

	@Test
	public void barsAndKeepSwitchReachTheBulbsAndABulbWithoutLocalLinkGoesThroughTheCloud() throws Exception {
		int userId = cloud.addUser("b1-brightness@example.com", "secret12", "Bea");
		// Scene MAC lists are semicolon-terminated. The Duo id is kept so its page can be found
		// later, and likewise for Far.
		long duo = cloud.addScene("b1-brightness@example.com", "Duo", "53:00:00:00:00:03;53:00:00:00:00:04;").id;
		long far = cloud.addScene("b1-brightness@example.com", "Far", "53:00:00:00:00:05;").id;
		// The far bulb exists only in the cloud, bound to this user, and no local bulb answers for
		// its MAC. Its brightness can therefore only change through the cloud.
		cloud.addDevice("53:00:00:00:00:05", "LampFar");
		cloud.bindDevice("53:00:00:00:00:05", userId);
		joinWifi("b1-home", "53:00:00:00:00:1e");
		BulbStandIn master = bulb(userId, "127.0.3.3", "53:00:00:00:00:03", "LampA");
		BulbStandIn client = bulb(userId, "127.0.3.4", "53:00:00:00:00:04", "LampB");
		// the first scene's two bulbs form a zone on the network; the second scene's bulb is not on it
		SLUpnp.CreateZone(master.getUuid(), "53:00:00:00:00:03 53:00:00:00:00:04 ", "Duo");
		logIn("b1-brightness@example.com", "secret12");
		SLSpUtils.getInstance().putBoolean("isSceneGuideLayoutShowed", true);
		SLMainActivity main = (SLMainActivity) next();
		// Waits until the Duo page counts two lights and enables play/pause, which shows the bulbs
		// were found, before the lights screen is opened.
		assertTrue(Waits.until(() -> main.getString(R.string.info_lights_count, 2)
				.equals(((TextView) scenePage(main, duo).getView().findViewById(R.id.tv_light_count)).getText().toString())
				&& scenePage(main, duo).getView().findViewById(R.id.iv_play_pause).isEnabled()));

		scenePage(main, duo).getView().findViewById(R.id.layout_lights_server_root).performClick();
		SLLightsServerActivity lights = (SLLightsServerActivity) next();
		View brightness = tab(lights);
		assertEquals(View.VISIBLE, brightness.findViewById(R.id.ll_zone).getVisibility());
		slide((SeekBar) brightness.findViewById(R.id.seekb_zone), 40);
		idleFor(1000);
		// A single value of 40 on the zone bar must land on both the master and the client.
		assertTrue(Waits.until(() -> master.getBrightness() == 40 && client.getBrightness() == 40));
		// a status query, as this screen sends every 3 s, leaves the on/off shown to the bulbs' report
		SLSmartDevice lamp = SLZoneController.getInstance().getZoneList().stream().map(SLZone::getMasterSmartDevice)
				.filter(device -> master.getMacAddress().equalsIgnoreCase(device.getMacAddress())).findFirst().get();
		// Waits for the app's copy of the master to read on first. The check after the query then
		// tests that the query keeps that value, rather than racing its first setting.
		assertTrue(Waits.until(() -> lamp.getOnOff() == 1));
		SLZoneQueryCommand query = new SLZoneQueryCommand();
		query.setInfo(lamp, 1);
		query.sendCommand();
		// There is no wait here, so the on/off value must still be 1 straight after the query is
		// sent.
		assertEquals(1, lamp.getOnOff());

		// the zone's rows: its master, then its client
		slide(row(lights, 1), 70);
		idleFor(100);
		assertTrue(Waits.until(() -> client.getBrightness() == 70));
		// The master keeps the zone value of 40, which shows the client's row bar moved only the
		// client.
		assertEquals(40, master.getBrightness());

		brightness.findViewById(R.id.cb_onoff).performClick();
		assertTrue(Waits.until(() -> master.isKeepBrightness() && client.isKeepBrightness()));
		click(lights, R.id.titleBar_btnLeft);

		((ViewPager) main.findViewById(R.id.fragmentScenes_viewPager)).setCurrentItem(1);
		idleFor(100);
		scenePage(main, far).getView().findViewById(R.id.layout_lights_server_root).performClick();
		lights = (SLLightsServerActivity) next();
		slide(row(lights, 0), 60);
		idleFor(100);
		// Only the cloud's record can show the new value 60, since no local bulb has this MAC.
		assertTrue(Waits.until(() -> cloud.getDevice("53:00:00:00:00:05").brightness == 60));
	}

	/** The Brightness tab's page (the Sound tab has views with the same ids). */
	private static View tab(SLLightsServerActivity lights) {
		for (Fragment tab : lights.getSupportFragmentManager().getFragments()) {
			if (tab instanceof SLBrightnessFragment) {
				return tab.getView();
			}
		}
		// Fails the test when no Brightness fragment is attached, instead of returning null.
		throw new AssertionError("no Brightness tab");
	}

	/** The brightness bar of the list's row. */
	private static SeekBar row(SLLightsServerActivity lights, int position) {
		ListView list = (ListView) tab(lights).findViewById(R.id.lv_devices);
		// getChildAt counts laid-out children rather than adapter positions, so a position only
		// matches its row while the list starts at its first row.
		return (SeekBar) list.getChildAt(position).findViewById(R.id.seekb_light);
	}
}
