/*
 * Tests a main-screen scene page through touch and clicks. A pull to refresh must fetch the cloud
 * devices again and pair them with a bulb found on the network. A guide overlay of four steps must
 * show once and hand over to the empty-scene prompt. An offline badge must mark a scene whose
 * bulb's router is not the phone's Wi-Fi and lead to the Wi-Fi settings. The pull test starts its
 * own bulb and keeps it in mOwnBulbs for the After method. The helpers find the guide among the
 * window manager's views, synthesise a drag and step the main looper with a moving clock until a
 * condition holds.
 */
package com.galnetia.pulseflex.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.Waits;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.models.SLScene;
import com.galnetia.pulseflex.ui.activity.SLLightsServerActivity;
import com.galnetia.pulseflex.ui.activity.SLMainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import in.srain.cube.views.ptr.PtrFrameLayout;

import standin.BulbStandIn;
import standin.ShadowSLUpnp;

/** A scene page of the main screen: pull to refresh, the one-time guide, the offline badge. */
public class SceneItemTest extends AppTestBase {

	/**
	 * Bulbs this class creates itself; every test that starts one must add it here so it is torn
	 * down.
	 */
	private final List<BulbStandIn> mOwnBulbs = new ArrayList<>();

	@After
	public void stopOwnBulbs() {
		for (BulbStandIn bulb : mOwnBulbs) {
			// Unregistering before stopping keeps the next test's discovery from reaching a
			// stopped bulb.
			ShadowSLUpnp.unregister(bulb);
			bulb.stop();
		}
	}

	@Test
	public void pullToRefreshFetchesTheCloudDevicesAgainAndFindsTheBulb() throws Exception {
		String account = "s2-pull@example.com";
		String mac = "52:00:00:00:00:01";
		int userId = cloud.addUser(account, "secret12", "Pia");
		cloud.addScene(account, "Den", mac + ";");
		// On the network but not answering yet, and not yet known to the cloud.
		BulbStandIn bulb = new BulbStandIn("127.0.2.2", mac, "Lamp");
		mOwnBulbs.add(bulb);
		ShadowSLUpnp.register(bulb);

		logIn(account, "secret12");
		SLMainActivity main = (SLMainActivity) next();
		View page = scenePage(main, main.getForegroundScene().getId()).getView();
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_nofoundlight).getVisibility());

		// The cloud entry, the binding and the running bulb are all in place before the pull, so
		// one refresh can find both halves of the device.
		cloud.addDevice(mac, "Lamp");
		cloud.bindDevice(mac, userId);
		bulb.start();
		PtrFrameLayout frame = (PtrFrameLayout) page.findViewById(R.id.load_more_list_view_ptr_frame);
		pull(frame);

		SLScene scene = SLDeviceManager.getInstance().getScene(main.getForegroundScene().getId());
		// This uses runUntil instead of Waits.until because the refresh animation keeps posting
		// itself. The wait ends once refreshing has stopped, the content is back at the top and
		// the scene has a local device.
		assertTrue(runUntil(() -> !frame.isRefreshing() && frame.getContentView().getTop() == 0
				&& scene.getDevice() != null && scene.getDevice().getLocalDevice() != null));
		assertNotNull(scene.getDevice().getCloudDevice());
		assertEquals(View.GONE, page.findViewById(R.id.tv_nofoundlight).getVisibility());
		assertEquals(main.getString(R.string.info_lights_count, 1),
				((TextView) page.findViewById(R.id.tv_light_count)).getText().toString());
		assertTrue(page.findViewById(R.id.iv_play_pause).isEnabled());

		page.findViewById(R.id.layout_lights_server_root).performClick();
		Intent lights = shadowOf(main).getNextStartedActivity();
		assertEquals(SLLightsServerActivity.class.getName(), lights.getComponent().getClassName());
		// The default of -1 makes a missing SCENEID extra fail the check.
		assertEquals(scene.getId(), lights.getLongExtra("SCENEID", -1));
	}

	@Test
	public void guideOverlayGoesThroughFourStepsOnceThenTheEmptyScenePromptFollows() throws Exception {
		String account = "s2-guide@example.com";
		cloud.addUser(account, "secret12", "Gil");
		cloud.addScene(account, "Loft", "");

		logIn(account, "secret12");
		SLMainActivity main = (SLMainActivity) next();
		// A fresh login shows the guide as a window over the screen, found through the window
		// manager.
		FrameLayout guide = guideOverlay();
		assertNotNull(guide);
		// Added in the order wake-up and sleep, lights, music, pull to refresh; shown wake-up and
		// sleep, music, lights, pull to refresh.
		assertEquals(0, shownStep(guide));
		guide.performClick();
		assertEquals(2, shownStep(guide));
		guide.performClick();
		assertEquals(1, shownStep(guide));
		guide.performClick();
		assertEquals(3, shownStep(guide));
		// The empty-scene prompt must not appear while any guide step remains; it comes only after
		// the last tap.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		guide.performClick();
		assertNull(guideOverlay());
		assertEquals(main.getString(R.string.info_scene_isempty_add_new_flex),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Opening the main screen a second time must not bring the guide back.
		open(SLMainActivity.class);
		assertNull(guideOverlay());
	}

	@Test
	public void offlineBadgeShowsWhenTheBulbsRouterIsAnotherNetworkNotThePhonesAndOffersWifiSettings() throws Exception {
		String account = "s2-badge@example.com";
		String mac = "52:00:00:00:00:03";
		int userId = cloud.addUser(account, "secret12", "Bea");
		cloud.addDevice(mac, "Porch");
		cloud.bindDevice(mac, userId);
		cloud.addScene(account, "Porch", mac + ";");
		// The Porch bulb's router network differs from the phone's Wi-Fi set below, while Hall's
		// bulb shares it, so only Porch's page should show the badge.
		cloud.setRouter(mac, "s2-away", "52:00:00:00:00:1f");
		String homeMac = "52:00:00:00:00:04";
		cloud.addDevice(homeMac, "Hall");
		cloud.bindDevice(homeMac, userId);
		long home = cloud.addScene(account, "Hall", homeMac + ";").id;
		cloud.setRouter(homeMac, "s2-home", "52:00:00:00:00:1e");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("s2-home");
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.setConnectionInfo(wifi);

		logIn(account, "secret12");
		SLMainActivity main = (SLMainActivity) next();
		View badge = scenePage(main, main.getForegroundScene().getId()).getView().findViewById(R.id.iv_offline);
		// The badge appears only after the router data arrives, so the check polls before settle
		// lets the remaining work finish.
		assertTrue(Waits.until(() -> badge.getVisibility() == View.VISIBLE));
		assertTrue(settle());
		assertEquals(View.GONE, scenePage(main, home).getView().findViewById(R.id.iv_offline).getVisibility());

		badge.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's message is the fixed text followed by the SSID of the bulb's router.
		assertEquals(main.getString(R.string.scene_error_alert_message) + "s2-away",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the button's handler start the Wi-Fi settings screen before
		// it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}

	/** The guide the scene page laid over the screen, or null. */
	private static FrameLayout guideOverlay() {
		WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WINDOW_SERVICE);
		// Only a view whose class is exactly FrameLayout counts, so FrameLayout subclasses among
		// the window views are skipped.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
			if (view.getClass() == FrameLayout.class) {
				return (FrameLayout) view;
			}
		}
		return null;
	}

	/** The index of the guide's one shown step. */
	private static int shownStep(FrameLayout guide) {
		int shown = -1;
		for (int i = 0; i < guide.getChildCount(); i++) {
			if (guide.getChildAt(i).getVisibility() == View.VISIBLE) {
				// If a second visible step is found, this check fails, so the method proves
				// exactly one step is shown, or returns -1 if none is.
				assertEquals(-1, shown);
				shown = i;
			}
		}
		return shown;
	}

	/** A finger drags the page down by a third of the screen and lets go. */
	private static void pull(View frame) {
		long t = SystemClock.uptimeMillis();
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves of 30 px, 20 ms apart, take the finger from y 100 to y 400 before it
			// lifts.
			frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, 100 + 30 * i, 0));
		}
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/**
	 * Runs the main looper until the condition holds, for at most ten seconds, the clock moving on
	 * 10 ms after each task as on a phone: the frame's scroll animation posts itself again at once,
	 * which idling at a standing clock would run for ever.
	 */
	private static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The limit uses the wall clock because the looper's clock only moves when this loop
		// advances it.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// When the looper is idle, a 1 ms sleep gives background threads time to post their
			// results instead of spinning.
			if (looper.isIdle()) {
				Thread.sleep(1);
			} else {
				looper.runOneTask();
			}
			// After each task the simulated clock moves 10 ms, which lets delayed tasks come due
			// and the animation progress toward its end.
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
		}
		return true;
	}
}
