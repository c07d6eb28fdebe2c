package com.galnetia.pulseflex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.Waits;
import com.galnetia.pulseflex.utils.SLSpUtils;
import com.microchip.ja.android.platinum.SLUpnp;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.BulbStandIn;
import standin.ShadowSLUpnp;

/** Discovery: bulbs on the network reach their scene and the free-bulb count, and leave them. */
public class DiscoveryTest extends AppTestBase {

	@Test
	public void announcedBulbsShowUntilTheyLeaveAndWifiLossStopsDiscoveryUntilItReturns() throws Exception {
		int userId = cloud.addUser("b1-discovery@example.com", "secret12", "Dee");
		cloud.addScene("b1-discovery@example.com", "Hall", "53:00:00:00:00:01;");
		joinWifi("b1-home", "53:00:00:00:00:1e");
		BulbStandIn inScene = bulb(userId, "127.0.3.1", "53:00:00:00:00:01", "LampA");
		BulbStandIn free = bulb(userId, "127.0.3.2", "53:00:00:00:00:02", "LampB");
		logIn("b1-discovery@example.com", "secret12");
		SLSpUtils.getInstance().putBoolean("isSceneGuideLayoutShowed", true);
		SLMainActivity main = (SLMainActivity) next();

		assertTrue(Waits.until(() -> foundInScene(main) && freeCount(main, 1)
				&& inScene.getTunnelLinks() == 1 && free.getTunnelLinks() == 1));

		ShadowSLUpnp.unregister(free);
		assertTrue(Waits.until(() -> freeCount(main, 0) && free.getTunnelLinks() == 0));
		assertTrue(foundInScene(main));

		wifi(main, NetworkInfo.State.DISCONNECTED);
		assertTrue(Waits.until(() -> !SLUpnp.isServiceRunning() && !foundInScene(main)
				&& inScene.getTunnelLinks() == 0));

		wifi(main, NetworkInfo.State.CONNECTED);
		assertTrue(Waits.until(() -> SLUpnp.isServiceRunning() && foundInScene(main)
				&& inScene.getTunnelLinks() == 1));
		assertTrue(freeCount(main, 0));
		assertEquals(0, free.getTunnelLinks());
	}

	/** The phone's Wi-Fi connects to or leaves its router, as the system tells it. */
	private static void wifi(SLMainActivity main, NetworkInfo.State state) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
				ConnectivityManager.TYPE_WIFI, 0, true, state);
		main.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
		shadowOf(main.getMainLooper()).idle();
	}

	/**
	 * The current scene's page has its bulb on the network: its music controls are enabled (the
	 * scene shows its bound bulb from the cloud either way).
	 */
	private static boolean foundInScene(SLMainActivity main) {
		return main.findViewById(R.id.iv_play_pause).isEnabled();
	}

	/** The left menu's free-bulb count. */
	private static boolean freeCount(SLMainActivity main, int count) {
		TextView free = (TextView) main.findViewById(R.id.fragmentLeftMenu_tv_freeflexnumber);
		return main.getResources().getQuantityString(R.plurals.info_freedevice_count, count, count)
				.equals(free.getText().toString());
	}
}
