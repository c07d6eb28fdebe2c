/*
 * Covers the main screen, which has one pager page per scene with titles for the previous, current
 * and next scenes. The tests check empty-scene prompts, pressing back twice to exit, and a network
 * change that marks the shown scene's bulb offline. They also cover the sliding left menu and the
 * account page, adding system scenes after login and from the menu, and deleting a zoned scene.
 * Helpers create empty scenes and log in, drive swipes with synthetic touch events, and read
 * titles, menu rows, dialogs and fragments from the activity. Prompt counts come from
 * Robolectric's list of shown dialogs, which grows across a test.
 */
package com.galnetia.pulseflex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.Waits;
import com.galnetia.pulseflex.controller.SLZoneController;
import com.galnetia.pulseflex.info.SLDefaultSceneInfo;
import com.galnetia.pulseflex.manager.SLDefaultSceneListManager;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.models.SLScene;
import com.galnetia.pulseflex.ui.fragment.SLAccountFragment;
import com.galnetia.pulseflex.ui.fragment.SLScenesContentFragment;
import com.galnetia.pulseflex.utils.SLSpUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.microchip.ja.android.platinum.SLUpnp;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.BulbStandIn;
import standin.CloudStandIn;

/** The main screen: scene pages, the left menu, adding and deleting scenes. */
public class MainScreenTest extends AppTestBase {

	@Test
	public void onePagePerSceneTitledWithItsNeighboursSwipesPromptsOncePerEmptySceneAndBackTwiceLeaves()
			throws Exception {
		cloud.addUser("s1-main@example.com", "secret12", "Sam");
		// Hall, Den and Loft are all empty, so each one can raise the empty-scene prompt.
		SLMainActivity main = logInToMain("s1-main@example.com", "Hall", "Den", "Loft");
		ViewPager pager = (ViewPager) main.findViewById(R.id.fragmentScenes_viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		// On the first page there is no previous scene, so the previous title is blank.
		assertTitle(main, "", "Hall", "Den");
		assertEquals(1, emptyScenePrompts(main));

		// A swipe from x=300 to x=50 moves to the next page.
		swipe(main, 300, 50);
		assertTitle(main, "Hall", "Den", "Loft");
		swipe(main, 300, 50);
		assertTitle(main, "Den", "Loft", "");
		// Each of the three empty scenes has now been prompted exactly once.
		assertEquals(3, emptyScenePrompts(main));
		swipe(main, 50, 300);
		assertEquals(1, pager.getCurrentItem());
		assertTitle(main, "Hall", "Den", "Loft");
		// Going back to Den, page 1, adds no prompt: the count stays at 3.
		assertEquals(3, emptyScenePrompts(main));

		// The first back press only shows the exit toast. The second one finishes the activity.
		main.onBackPressed();
		assertEquals(main.getString(R.string.toast_exit_app), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void joiningAnotherNetworkRechecksTheRouterOfTheShownScenesBulb() throws Exception {
		int userId = cloud.addUser("s1-wifi@example.com", "secret12", "Wes");
		cloud.addDevice("51:00:00:00:00:04", "s1Desk");
		cloud.bindDevice("51:00:00:00:00:04", userId);
		cloud.addScene("s1-wifi@example.com", "Desk", "51:00:00:00:00:04;");
		SLMainActivity main = logInToMain("s1-wifi@example.com");
		// The offline icon on the shown scene's page starts out hidden.
		View offline = scenesContent(main).getView().findViewById(R.id.iv_offline);
		assertEquals(View.GONE, offline.getVisibility());

		// The cloud records the bulb's router as s1-home with a BSSID different from that of
		// s1-cafe, the network the phone joins.
		cloud.setRouter("51:00:00:00:00:04", "s1-home", "51:00:00:00:00:1f");
		joinWifi("s1-cafe", "51:00:00:00:00:1e");
		// Broadcasts a connected Wi-Fi state so the app rechecks the bulb's router against the new
		// network.
		main.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(
				WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
		assertTrue(Waits.until(() -> offline.getVisibility() == View.VISIBLE));
	}

	@Test
	public void leftMenuShowsNameAndFreeBulbsOpensTappedSceneAndTheAccountPageWhoseRowsOpenTheirScreens()
			throws Exception {
		int userId = cloud.addUser("s1-menu@example.com", "secret12", "Mia");
		// The bulb belongs to no scene, so the menu should count one free bulb.
		bulb(userId, "127.0.1.1", "51:00:00:00:00:01", "s1Lamp");
		SLMainActivity main = logInToMain("s1-menu@example.com", "Hall", "Den");
		SlidingMenu menu = (SlidingMenu) main.findViewById(R.id.slidingmenulayout);
		View leftMenu = main.findViewById(R.id.fl_leftmenu);

		scenesContent(main).getView().findViewById(R.id.titleBar_btnLeft).performClick();
		// Idles so the menu's open animation can finish before its state is read.
		idleFor(500);
		assertTrue(menu.isMenuShowing());
		assertEquals(View.VISIBLE, leftMenu.getVisibility());
		assertEquals("Mia", text(main, R.id.fragmentLeftMenu_tv_username));
		String oneFree = main.getResources().getQuantityString(R.plurals.info_freedevice_count, 1, 1);
		assertTrue(Waits.until(() -> oneFree.equals(text(main, R.id.fragmentLeftMenu_tv_freeflexnumber))));
		// With the menu open, back closes the menu instead of starting the exit toast.
		main.onBackPressed();
		idleFor(500);
		assertFalse(menu.isMenuShowing());
		assertEquals(View.INVISIBLE, leftMenu.getVisibility());

		main.toggle();
		// Tapping menu row 1 (Den) closes the menu and shows Den, with Hall before it and nothing
		// after it.
		sceneRow(main, 1).findViewById(R.id.rl_item).performClick();
		idleFor(500);
		assertFalse(menu.isMenuShowing());
		assertTitle(main, "Hall", "Den", "");

		main.toggle();
		click(main, R.id.fragmentLeftmenu_ll_account);
		idleFor(500);
		assertFalse(menu.isMenuShowing());
		SLAccountFragment account = accountPage(main);
		assertTrue(account.isVisible());
		assertFalse(scenesContent(main).isVisible());
		// The rows and screens arrays are parallel. Each tapped row must request its own screen,
		// and each intent is read and removed before the next tap.
		int[] rows = {R.id.fragmentAccount_rl_changUsername, R.id.fragmentAccount_rl_changePassword,
				R.id.fragmentAccount_rl_bindsDevie, R.id.fragmentAccount_rl_about};
		Class<?>[] screens = {SLChangeUsernameActivity.class, SLChangePasswordActivity.class,
				SLBindsDevicesActivity.class, SLAboutActivity.class};
		for (int i = 0; i < rows.length; i++) {
			account.getView().findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void userWithoutScenesPicksASystemSceneAfterLogInAndAddsAnotherFromTheMenu() throws Exception {
		cloud.addSystemScene("s1-Study");
		cloud.addSystemScene("s1-Porch");
		// Another test may have loaded the system scenes before these were added.
		SLDefaultSceneListManager.getInstance().setDefaultSceneList(null);
		cloud.addUser("s1-add@example.com", "secret12", "Ada");
		logIn("s1-add@example.com", "secret12");
		SLSpUtils.getInstance().putBoolean("isSceneGuideLayoutShowed", true);

		// The user has no scenes, so login leads to the add-scene screen instead of the main
		// screen.
		SLAddSceneChoseSceneActivity add = (SLAddSceneChoseSceneActivity) next();
		// After login the cancel button is hidden, so a scene must be picked. When the screen is
		// opened from the menu, the button is visible.
		assertEquals(View.INVISIBLE, add.findViewById(R.id.btn_cancel_add_scene).getVisibility());
		pickSystemScene(add, "s1-Study");
		assertEquals(List.of("s1-Study"), sceneNames(cloud.getScenes("s1-add@example.com")));
		SLMainActivity main = (SLMainActivity) next();
		assertTitle(main, "", "s1-Study", "");

		main.toggle();
		click(main, R.id.fragmentLeftmenu_iv_add);
		add = (SLAddSceneChoseSceneActivity) next();
		assertEquals(View.VISIBLE, add.findViewById(R.id.btn_cancel_add_scene).getVisibility());
		pickSystemScene(add, "s1-Porch");
		Intent back = shadowOf(add).getNextStartedActivity();
		assertEquals(SLMainActivity.class.getName(), back.getComponent().getClassName());
		// Returns to the running main screen with CLEAR_TOP instead of stacking a new one.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(List.of("s1-Study", "s1-Porch"), sceneNames(cloud.getScenes("s1-add@example.com")));
		assertEquals(2, ((ViewPager) main.findViewById(R.id.fragmentScenes_viewPager)).getAdapter().getCount());
		assertEquals(List.of("s1-Study", "s1-Porch"), menuRows(main));
		assertTitle(main, "", "s1-Study", "s1-Porch");
	}

	@Test
	public void deletingAZoneSceneInEditModeReleasesItsZoneThenDropsItFromMenuPagerAndCloud() throws Exception {
		int userId = cloud.addUser("s1-del@example.com", "secret12", "Dan");
		BulbStandIn master = bulb(userId, "127.0.1.2", "51:00:00:00:00:02", "s1Left");
		BulbStandIn client = bulb(userId, "127.0.1.3", "51:00:00:00:00:03", "s1Right");
		// Joins the two bulbs into a zone, with the master's UUID and both MACs separated by a
		// space.
		SLUpnp.CreateZone(master.getUuid(), master.getMacAddress() + " " + client.getMacAddress(), "s1Pair");
		// Hall is created first, so Pair sits at menu position 1.
		cloud.addScene("s1-del@example.com", "Hall", "");
		long pairId = cloud.addScene("s1-del@example.com", "Pair", "51:00:00:00:00:02;51:00:00:00:00:03;").id;
		SLMainActivity main = logInToMain("s1-del@example.com");
		// Waits until the Pair scene's device is known to be a zone, so the deletion has a zone to
		// release.
		assertTrue(Waits.until(() -> SLDeviceManager.getInstance().getScene(pairId).getDevice() != null
				&& SLDeviceManager.getInstance().getScene(pairId).getDevice().isZone()));

		main.toggle();
		// Edit mode changes the label to the finish text and shows a remove icon on each row.
		click(main, R.id.fragmentLeftmenu_tv_editScene);
		assertEquals(main.getString(R.string.finish), text(main, R.id.fragmentLeftmenu_tv_editScene));
		View remove = sceneRow(main, 1).findViewById(R.id.iv_remove);
		assertEquals(View.VISIBLE, remove.getVisibility());
		remove.performClick();
		// Idles the main looper so the confirmation dialog is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.dialog_info_remove_scene), shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Only Hall remains in the cloud.
		assertTrue(Waits.until(() -> cloud.getScenes("s1-del@example.com").size() == 1));
		// The zone list is empty, so the zone was released.
		assertTrue(SLZoneController.getInstance().getZoneList().isEmpty());
		assertTrue(Waits.until(() -> menuRows(main).equals(List.of("Hall"))));
		assertEquals(1, ((ViewPager) main.findViewById(R.id.fragmentScenes_viewPager)).getAdapter().getCount());
		// Both bulbs of the deleted zone become free, so the plural string is read with a count of
		// 2.
		assertEquals(main.getResources().getQuantityString(R.plurals.info_freedevice_count, 2, 2),
				text(main, R.id.fragmentLeftMenu_tv_freeflexnumber));
	}

	/**
	 * Adds empty scenes with these names, logs in and opens the main screen as a user who has seen
	 * the scene guide.
	 */
	private static SLMainActivity logInToMain(String account, String... emptyScenes) throws Exception {
		for (String scene : emptyScenes) {
			cloud.addScene(account, scene, "");
		}
		logIn(account, "secret12");
		// Marks the scene guide as seen before next() picks up the following screen.
		SLSpUtils.getInstance().putBoolean("isSceneGuideLayoutShowed", true);
		return (SLMainActivity) next();
	}

	/** Taps the system scene with this name and waits until the screen has gone. */
	private static void pickSystemScene(SLAddSceneChoseSceneActivity add, String name) {
		ListView list = (ListView) add.findViewById(R.id.lv_scenes);
		// Waits until the adapter is set and holds at least the two system scenes.
		assertTrue(Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2));
		int position = -1;
		// Matches by name across the whole list and keeps the last matching position.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((SLDefaultSceneInfo) list.getAdapter().getItem(i)).getName())) {
				position = i;
			}
		}
		list.performItemClick(null, position, position);
		// The pick counts as done once the screen is finishing.
		assertTrue(Waits.until(add::isFinishing));
	}

	private static List<String> sceneNames(List<CloudStandIn.Scene> scenes) {
		List<String> names = new ArrayList<>();
		for (CloudStandIn.Scene scene : scenes) {
			names.add(scene.name);
		}
		return names;
	}

	private static List<String> menuRows(SLMainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.fragmentLeftmenu_lv_scene);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((SLScene) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/** The menu's row for the scene at this position, laid out. */
	private static View sceneRow(SLMainActivity main, int position) {
		ListView list = (ListView) main.findViewById(R.id.fragmentLeftmenu_lv_scene);
		// Idles first so the list lays out its rows.
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts laid-out children, so the first visible position is subtracted from
		// the adapter position.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void assertTitle(SLMainActivity main, String pre, String current, String next) {
		View page = scenesContent(main).getView();
		assertEquals(pre, ((TextView) page.findViewById(R.id.tv_pre)).getText().toString());
		assertEquals(current, ((TextView) page.findViewById(R.id.tv_current)).getText().toString());
		assertEquals(next, ((TextView) page.findViewById(R.id.tv_next)).getText().toString());
	}

	private static int emptyScenePrompts(SLMainActivity main) {
		int count = 0;
		// Counts every shown dialog whose message is the empty-scene prompt. The list is
		// cumulative, so counts only grow during a test.
		for (Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && main.getString(R.string.info_scene_isempty_add_new_flex)
					.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				count++;
			}
		}
		return count;
	}

	private static String text(SLMainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static SLScenesContentFragment scenesContent(SLMainActivity main) {
		return (SLScenesContentFragment) fragment(main, SLScenesContentFragment.class);
	}

	private static SLAccountFragment accountPage(SLMainActivity main) {
		return (SLAccountFragment) fragment(main, SLAccountFragment.class);
	}

	/**
	 * Returns the first attached fragment of the given class, or null when there is none.
	 */
	private static Fragment fragment(SLMainActivity main, Class<?> cls) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(fragment)) {
				return fragment;
			}
		}
		return null;
	}

	/** A quick horizontal fling across the scene pages, through the whole screen. */
	private static void swipe(SLMainActivity main, float fromX, float toX) {
		// All events share one down time, so they form a single gesture.
		long t = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		for (int i = 1; i <= 5; i++) {
			// Spreads five moves evenly over 50 ms. For 300 to 50 the x values are 250, 200, 150,
			// 100 and 50, at 10 ms steps.
			float x = fromX + (toX - fromX) * i / 5;
			main.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 300, 0));
		}
		// Lifting at t+60 makes the gesture a fast fling. The one-second idle then lets the page
		// settle.
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 300, 0));
		idleFor(1000);
	}
}
