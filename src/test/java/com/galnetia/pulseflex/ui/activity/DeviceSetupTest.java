package com.galnetia.pulseflex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.Waits;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.utils.SLSpUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.BulbStandIn;
import standin.CloudStandIn;
import standin.ShadowSLUpnp;

/** Adding a new bulb: the three set-up steps from the main screen, and the pairing's failures. */
public class DeviceSetupTest extends AppTestBase {

	/**
	 * The home router's BSSID, used by `onHomeWifi`, the scans, and the router the cloud is
	 * expected to record.
	 */
	private static final String HOME_BSSID = "59:00:00:00:00:1e";

	private final List<BulbStandIn> mNewBulbs = new ArrayList<>();
	private final List<ActivityController<?>> mLeftScreens = new ArrayList<>();

	@After
	public void stopNewBulbs() {
		// The kept screens are destroyed before the bulbs are unregistered and stopped.
		for (ActivityController<?> screen : mLeftScreens) {
			screen.pause().stop().destroy();
		}
		for (BulbStandIn bulb : mNewBulbs) {
			ShadowSLUpnp.unregister(bulb);
			bulb.stop();
		}
	}

	@Test
	public void stepOneOpensFromThePromptThePageAndTheLightsScreenAndGoesOnOnceBackOnTheBulbsNetwork()
			throws Exception {
		int userId = cloud.addUser("cfg-step1@example.com", "secret12", "Cal");
		long hall = cloud.addScene("cfg-step1@example.com", "Hall", "").id;
		onHomeWifi();
		SLMainActivity main = logInToMain("cfg-step1@example.com");

		// Logging into an account whose only scene is empty raises the prompt to add a bulb.
		assertEquals(main.getString(R.string.info_scene_isempty_add_new_flex),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Each way into step 1 must carry the scene id and the `high_than_android6` flag.
		assertStepOne(confirmPrompt(), hall);
		scenePage(main, hall).getView().findViewById(R.id.layout_lights_server_root).performClick();
		assertStepOne(started(), hall);
		// Once the user has a bulb on the network, the 10 s idle lets discovery list it as a free
		// device. The lights entry then opens its own screen, whose bottom bar leads to step 1.
		bulb(userId, "127.0.9.1", "59:00:00:00:00:01", "cfgFree");
		idleFor(10000);
		assertTrue(Waits.until(() -> SLDeviceManager.getInstance().getFreeDevices().size() == 1));
		scenePage(main, hall).getView().findViewById(R.id.layout_lights_server_root).performClick();
		SLLightsServerActivity lights = (SLLightsServerActivity) next();
		click(lights, R.id.ll_bottom);
		Intent intent = started();
		assertStepOne(intent, hall);

		BulbStandIn bulb = newBulb("127.0.9.2", "59:00:00:00:00:02");
		ActivityController<SLConfigureDeviceChoseUnconfigedDeviceActivity2> stepOne = openLeft(
				SLConfigureDeviceChoseUnconfigedDeviceActivity2.class, intent);
		// Previous opens the system Wi-Fi settings.
		click(stepOne.get(), R.id.btn_prevous_step);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, started().getAction());
		// Leaving and returning while still on the home router starts nothing new.
		stepOne.pause().resume();
		idleFor(1000);
		assertNull("still on the home network", started());

		click(stepOne.get(), R.id.btn_prevous_step);
		// Discards the settings intent so that the next `started()` call sees only what the resume
		// starts.
		started();
		stepOne.pause();
		// The phone is on the bulb's network when step 1 resumes, so it moves to step 2 with that
		// network's SSID and the bulb's MAC as BSSID, and finishes itself.
		joinWifi(bulb.getApSsid(), bulb.getMacAddress());
		stepOne.resume();
		idleFor(500);
		Intent routers = started();
		assertEquals(SLConfigureDeviceChoseRouterActivity.class.getName(), routers.getComponent().getClassName());
		assertEquals(bulb.getApSsid(), routers.getStringExtra("device_ap_ssid"));
		assertEquals("59:00:00:00:00:02", routers.getStringExtra("device_ap_bssid"));
		assertEquals(hall, routers.getLongExtra("SCENEID", 0));
		assertTrue(stepOne.get().isFinishing());
	}

	@Test
	public void stepTwoListsTheRoutersEvery5sTakesAPasswordOf8AndRemembersIt() throws Exception {
		cloud.addUser("cfg-step2@example.com", "secret12", "Cai");
		long hall = cloud.addScene("cfg-step2@example.com", "Hall", "").id;
		onHomeWifi();
		BulbStandIn bulb = newBulb("127.0.9.3", "59:00:00:00:00:03");
		// The scans include the bulb's own open network, yet the router list shows only the other
		// two.
		ScanResult bulbNet = network(bulb.getApSsid(), bulb.getMacAddress(), "[ESS]");
		scan(bulbNet, network("cfg-home", HOME_BSSID, "[WPA2-PSK-CCMP][ESS]"),
				network("cfg-cafe", "59:00:00:00:00:1d", "[ESS]"));
		logInToMain("cfg-step2@example.com");
		SLConfigureDeviceChoseRouterActivity routers = throughStepOne(confirmPrompt(), bulb);
		ListView list = (ListView) routers.findViewById(R.id.lv_routers);
		assertTrue(Waits.until(() -> rows(list).equals(List.of("cfg-home", "cfg-cafe"))));
		scan(bulbNet, network("cfg-home", HOME_BSSID, "[WPA2-PSK-CCMP][ESS]"),
				network("cfg-attic", "59:00:00:00:00:1c", "[WPA2-PSK-CCMP][ESS]"));
		// Router rows are refreshed every 5 s: after 4 s the old scan still shows, and one second
		// later the attic router replaces the cafe.
		idleFor(4000);
		assertEquals(List.of("cfg-home", "cfg-cafe"), rows(list));
		idleFor(1000);
		assertEquals(List.of("cfg-home", "cfg-attic"), rows(list));

		list.performItemClick(null, 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText password = (EditText) dialog.findViewById(R.id.password);
		Button confirm = (Button) dialog.findViewById(R.id.btnConfirm);
		// A 7-character password leaves confirm unclickable; 8 characters make it clickable.
		password.setText("secret1");
		assertFalse(confirm.isClickable());
		password.setText("secret12");
		assertTrue(confirm.isClickable());
		confirm.performClick();
		// Step 3 receives the router's SSID, BSSID and password along with the bulb's BSSID and
		// the scene.
		SLConfigureDeviceCompleteActivity complete = (SLConfigureDeviceCompleteActivity) next();
		Intent pairing = complete.getIntent();
		assertEquals("cfg-home", pairing.getStringExtra("router_ssid"));
		assertEquals(HOME_BSSID, pairing.getStringExtra("router_bssid"));
		assertEquals("secret12", pairing.getStringExtra("router_password"));
		assertEquals(bulb.getMacAddress(), pairing.getStringExtra("device_ap_bssid"));
		assertEquals(hall, pairing.getLongExtra("SCENEID", 0));
		assertTrue(routers.isFinishing());

		// back from step 3, the same router's dialog holds the password given before
		click(complete, R.id.btn_prevous_step);
		routers = (SLConfigureDeviceChoseRouterActivity) next();
		ListView again = (ListView) routers.findViewById(R.id.lv_routers);
		assertTrue(Waits.until(() -> rows(again).size() == 2));
		// The dialog for the same router opens with the password typed before.
		again.performItemClick(null, 0, 0);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("secret12", ((EditText) dialog.findViewById(R.id.password)).getText().toString());
		dialog.findViewById(R.id.btnCancel).performClick();

		// its "previous" opens step 1's older form, which lists the bulbs' networks
		click(routers, R.id.btn_prevous_step);
		SLConfigureDeviceChoseUnconfigedDeviceActivity bulbs = (SLConfigureDeviceChoseUnconfigedDeviceActivity) next();
		ListView bulbList = (ListView) bulbs.findViewById(R.id.lv_unconfiged_flex);
		// The older step 1 lists the bulb's network by its SSID; picking it starts step 2 with the
		// bulb's MAC.
		assertTrue(Waits.until(() -> bulbList.getCount() == 1));
		assertEquals(bulb.getApSsid(), text(bulbList, 0, R.id.tv_unconfiged_device));
		bulbList.performItemClick(null, 0, 0);
		Intent picked = started();
		assertEquals(SLConfigureDeviceChoseRouterActivity.class.getName(), picked.getComponent().getClassName());
		assertEquals(bulb.getMacAddress(), picked.getStringExtra("device_ap_bssid"));
	}

	@Test
	public void stepThreeNamesAndPairsTheBulbUntilItIsFoundAndAliveInTheCloudThenOpensTheLightsEditor()
			throws Exception {
		int userId = cloud.addUser("cfg-step3@example.com", "secret12", "Cy");
		long hall = cloud.addScene("cfg-step3@example.com", "Hall", "").id;
		// set up before for another scene, and reset since
		CloudStandIn.Scene den = cloud.addScene("cfg-step3@example.com", "Den", "59:00:00:00:00:04;59:00:00:00:00:07;");
		// The Den scene already lists this bulb's MAC and one other; after pairing, only the other
		// is left.
		onHomeWifi();
		BulbStandIn bulb = newBulb("127.0.9.4", "59:00:00:00:00:04");
		scan(network("cfg-home", HOME_BSSID, "[WPA2-PSK-CCMP][ESS]"));
		logInToMain("cfg-step3@example.com");
		SLConfigureDeviceCompleteActivity complete = throughStepTwo(throughStepOne(confirmPrompt(), bulb));
		EditText name = (EditText) complete.findViewById(R.id.et_flex_name);
		// The name field starts with the bulb's network SSID.
		assertEquals(bulb.getApSsid(), name.getText().toString());

		name.setText("cfgDesk");
		click(complete, R.id.btn_complete_pair);
		// The pair button hides while pairing runs.
		Button pair = (Button) complete.findViewById(R.id.btn_complete_pair);
		assertEquals(View.INVISIBLE, pair.getVisibility());
		// Over its port the bulb receives the name, the user id, a server URL under the cloud's
		// base, and the router's SSID and password.
		assertTrue(Waits.until(() -> "cfgDesk".equals(bulb.getName())));
		assertTrue(Waits.until(() -> String.valueOf(userId).equals(bulb.getBoundUserId())));
		assertTrue(bulb.getServerUrl().startsWith(cloud.getBaseUrl()));
		assertTrue(Waits.until(() -> "cfg-home".equals(bulb.getSsid())));
		assertEquals("secret12", bulb.getKey());

		// After the phone rejoins the home router, the cloud records the router's SSID and BSSID,
		// the button reappears, and the device belongs to the user and is alive.
		backToRouter(complete);
		assertTrue(Waits.until(() -> cloud.getRouter(bulb.getMacAddress()) != null));
		assertEquals("cfg-home", cloud.getRouter(bulb.getMacAddress()).ssid);
		assertEquals(HOME_BSSID, cloud.getRouter(bulb.getMacAddress()).mac);
		assertTrue(Waits.until(() -> pair.getVisibility() == View.VISIBLE));
		assertEquals("59:00:00:00:00:07;", den.macList);
		CloudStandIn.Device device = cloud.getDevice(bulb.getMacAddress());
		assertEquals(userId, device.userId);
		assertEquals(1, device.isKeepAlive);

		// Pressed again after pairing, the same button opens the lights editor for the scene and
		// closes step 3.
		click(complete, R.id.btn_complete_pair);
		Intent editor = started();
		assertEquals(SLLightsOperatingActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(hall, editor.getLongExtra("SCENE", 0));
		assertTrue(complete.isFinishing());
	}

	@Test
	public void aBulbThatNeverAnswersOrNeverComesAliveInTheCloudEndsInTheTimeoutPromptWhichClosesTheScreen()
			throws Exception {
		cloud.addUser("cfg-fail@example.com", "secret12", "Cora");
		long hall = cloud.addScene("cfg-fail@example.com", "Hall", "").id;
		onHomeWifi();
		SLMainActivity main = logInToMain("cfg-fail@example.com");
		scan(network("cfg-home", HOME_BSSID, "[WPA2-PSK-CCMP][ESS]"));
		// Both states get 2 s limits, and their old limits are kept for the `finally` block.
		long[] limits = stepTimeouts(2, "state_sending_flex_user_info", "state_waiting_flex_cloud_device");
		try {
			// nothing answers where the set-up looks for the bulb: the user config is sent again
			// until the step's time is up
			BulbStandIn silent = newBulb("127.0.9.5", "59:00:00:00:00:05");
			SLConfigureDeviceCompleteActivity complete = throughStepTwo(throughStepOne(confirmPrompt(), silent));
			// Stopped after step 2, the bulb never answers the user config, so the sending step
			// runs out of time and the bulb stays unbound.
			silent.stop();
			click(complete, R.id.btn_complete_pair);
			assertTimeoutPromptClosesTheScreen(complete);
			assertEquals("", silent.getBoundUserId());
			// Restores only the sending step's limit; the cloud-wait step keeps 2 s for the next
			// case.
			stepTimeouts(new long[] {limits[0]}, "state_sending_flex_user_info");

			// the bulb joins the router, but the cloud never hears it alive
			BulbStandIn mute = newBulb("127.0.9.6", "59:00:00:00:00:06");
			// The empty-scene prompt was used by the first case, so this step 1 is opened from the
			// scene's lights entry.
			scenePage(main, hall).getView().findViewById(R.id.layout_lights_server_root).performClick();
			complete = throughStepTwo(throughStepOne(started(), mute));
			click(complete, R.id.btn_complete_pair);
			assertTrue(Waits.until(() -> cloud.getDevice(mute.getMacAddress()) != null));
			// The device is marked not alive once the cloud has it, so the cloud-wait step times
			// out.
			cloud.getDevice(mute.getMacAddress()).isKeepAlive = 0;
			backToRouter(complete);
			assertTimeoutPromptClosesTheScreen(complete);
		} finally {
			stepTimeouts(limits, "state_sending_flex_user_info", "state_waiting_flex_cloud_device");
		}
	}

	@Test
	public void aRouterTheCloudRefusesIsSentAgainOnlyUntilTheUserCancels() throws Exception {
		cloud.addUser("cfg-refused@example.com", "secret12", "Ros");
		cloud.addScene("cfg-refused@example.com", "Hall", "");
		onHomeWifi();
		logInToMain("cfg-refused@example.com");
		scan(network("cfg-home", HOME_BSSID, "[WPA2-PSK-CCMP][ESS]"));
		BulbStandIn bulb = newBulb("127.0.9.8", "59:00:00:00:00:08");
		SLConfigureDeviceCompleteActivity complete = throughStepTwo(throughStepOne(confirmPrompt(), bulb));
		click(complete, R.id.btn_complete_pair);
		assertTrue(Waits.until(() -> "cfg-home".equals(bulb.getSsid())));
		// the session has run out meanwhile: the cloud refuses the router
		String session = SLSpUtils.getInstance().getString("COOKING", "");
		SLSpUtils.getInstance().putString("COOKING", "expired");
		// each try waits 2 s: cancelled after the first refusal, while the second try waits
		backToRouter(complete);
		// Wall-clock time is run because the 2 s waits between tries pass in real time; at 3 s the
		// first refusal has come and the second try is still waiting.
		runFor(3000);
		click(complete, R.id.btn_cancel_config);
		assertTrue(complete.isFinishing());
		// the session is back once the second try has been refused too: no third try comes
		runFor(2000);
		SLSpUtils.getInstance().putString("COOKING", session);
		runFor(3500);
		assertNull(cloud.getRouter(bulb.getMacAddress()));
	}

	/** Lets the given wall-clock time pass, with the app's clock and main looper running along. */
	private static void runFor(long millis) throws InterruptedException {
		// Alternates 50 ms of real sleep with 50 ms of looper time, so the end can overshoot by up
		// to one step.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			idleFor(50);
		}
	}

	@Test
	public void stepThreeForASceneThatIsGoneSaysSoAndClosesTheScreen() {
		// Scene 909 does not exist in the cloud, so step 3 is built directly with only the extras
		// it reads.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SLConfigureDeviceCompleteActivity.class)
				.putExtra("device_ap_ssid", "cfgNew-AP").putExtra("SCENEID", 909L);
		ActivityController<SLConfigureDeviceCompleteActivity> complete = Robolectric
				.buildActivity(SLConfigureDeviceCompleteActivity.class, intent).setup();
		assertEquals(complete.get().getString(R.string.prompt_scene_empty),
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idleFor(0);
		assertTrue(complete.get().isFinishing());
		complete.pause().stop().destroy();
	}

	/**
	 * A bulb in its unconfigured state (its own network, unknown to the cloud) on its own loopback
	 * address, where the set-up is told to find it; stopped after the test.
	 */
	private BulbStandIn newBulb(String ip, String mac) throws Exception {
		BulbStandIn bulb = new BulbStandIn(ip, mac, "cfgNew");
		// Put in its unconfigured state before it starts serving. The stored address is
		// overwritten by each call, so with several bulbs the set-up looks at the last one made.
		bulb.unconfigure();
		bulb.start();
		mNewBulbs.add(bulb);
		SLSpUtils.getInstance().putString("DEVICE_CONFIG_IP", ip);
		return bulb;
	}

	private static SLMainActivity logInToMain(String account) throws Exception {
		logIn(account, "secret12");
		// Sets the `isSceneGuideLayoutShowed` flag before the main screen opens.
		SLSpUtils.getInstance().putBoolean("isSceneGuideLayoutShowed", true);
		return (SLMainActivity) next();
	}

	/** Confirms the empty scene's prompt and returns the step 1 it opens. */
	private static Intent confirmPrompt() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted click work so that the step 1 intent has been started before it is read.
		idleFor(0);
		return started();
	}

	/**
	 * Step 1 as the user goes through it: to the system Wi-Fi settings, onto the bulb's network and
	 * back; returns step 2.
	 */
	private SLConfigureDeviceChoseRouterActivity throughStepOne(Intent intent, BulbStandIn bulb) throws Exception {
		ActivityController<SLConfigureDeviceChoseUnconfigedDeviceActivity2> stepOne = openLeft(
				SLConfigureDeviceChoseUnconfigedDeviceActivity2.class, intent);
		click(stepOne.get(), R.id.btn_prevous_step);
		// Discards the Wi-Fi settings intent; the bulb's network is joined while the screen is
		// paused, so the resume moves on to step 2.
		started();
		stepOne.pause();
		joinWifi(bulb.getApSsid(), bulb.getMacAddress());
		stepOne.resume();
		idleFor(500);
		return (SLConfigureDeviceChoseRouterActivity) next();
	}

	/** Step 2 with the home router, the one network found, and its password; returns step 3. */
	private static SLConfigureDeviceCompleteActivity throughStepTwo(SLConfigureDeviceChoseRouterActivity routers)
			throws Exception {
		ListView list = (ListView) routers.findViewById(R.id.lv_routers);
		// Waits until exactly one router shows, the home router that callers scan for, before
		// picking row 0.
		assertTrue(Waits.until(() -> list.getCount() == 1));
		list.performItemClick(null, 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.password)).setText("secret12");
		dialog.findViewById(R.id.btnConfirm).performClick();
		return (SLConfigureDeviceCompleteActivity) next();
	}

	/**
	 * Step 3 asks the user to go back to the router: its button opens the system Wi-Fi settings,
	 * where the phone joins the home router.
	 */
	private static void backToRouter(SLConfigureDeviceCompleteActivity complete) throws Exception {
		// Step 3 shows its return-to-router dialog asynchronously, so the test waits until it is
		// showing.
		assertTrue(Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idleFor(0);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, started().getAction());
		joinWifi("cfg-home", HOME_BSSID);
		// Rejoining is not enough by itself: the network-change broadcast is what tells the
		// screen.
		wifiConnected(complete);
	}

	private static void assertTimeoutPromptClosesTheScreen(SLConfigureDeviceCompleteActivity complete) {
		// Waits for the timeout message, which arrives asynchronously. The pair button must be
		// hidden, and confirming closes the screen.
		assertTrue(Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& complete.getString(R.string.prompt_confige_flex_timeout).equals(
						String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		assertEquals(View.INVISIBLE, complete.findViewById(R.id.btn_complete_pair).getVisibility());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
		assertTrue(complete.isFinishing());
	}

	/** Opens a screen the user leaves and comes back to (pause, resume); closed after the test. */
	private <T extends Activity> ActivityController<T> openLeft(Class<T> cls, Intent intent) {
		// `setup()` takes the screen through create, start and resume, so the test can pause and
		// resume it later.
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		mLeftScreens.add(screen);
		return screen;
	}

	private static void assertStepOne(Intent intent, long sceneId) {
		assertNotNull(intent);
		assertEquals(SLConfigureDeviceChoseUnconfigedDeviceActivity2.class.getName(),
				intent.getComponent().getClassName());
		assertEquals(sceneId, intent.getLongExtra("SCENEID", 0));
		assertTrue(intent.getBooleanExtra("high_than_android6", false));
	}

	/** The screen the app asked to open last, not opened. */
	private static Intent started() {
		// Robolectric's queue is consumed, so each call returns the next intent the app asked for,
		// or null when there is none.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The phone is on the home router: its Wi-Fi link is up. */
	private static void onHomeWifi() throws Exception {
		joinWifi("cfg-home", HOME_BSSID);
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks the Wi-Fi network as connected on the connectivity service, as well as setting the
		// joined network.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The system tells the app that the phone's Wi-Fi has connected to the network joinWifi set. */
	private static void wifiConnected(Activity activity) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Sends the broadcast the system sends for a connected Wi-Fi network, then runs the
		// receivers.
		activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
		idleFor(0);
	}

	/** The networks the phone's next scans find. */
	private static void scan(ScanResult... networks) {
		// Replaces the results that later scans return.
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.setScanResults(Arrays.asList(networks));
	}

	private static ScanResult network(String ssid, String bssid, String capabilities) {
		// Every network has the same signal, -50, and frequency, 2412.
		return ShadowScanResult.newInstance(ssid, bssid, capabilities, -50, 2412);
	}

	/** The SSIDs the router list shows. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			rows.add(text(list, i, R.id.tv_router_ssid));
		}
		return rows;
	}

	private static String text(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the time limits of these pairing states to the given seconds (the screen's own are 30 s
	 * and more) and returns the old ones.
	 */
	private static long[] stepTimeouts(long seconds, String... states) throws Exception {
		long[] limits = new long[states.length];
		// Every listed state gets the same limit.
		Arrays.fill(limits, seconds);
		return stepTimeouts(limits, states);
	}

	private static long[] stepTimeouts(long[] seconds, String... states) throws Exception {
		// The limits live in a field of each constant of the screen's nested state enum. Each old
		// value is read before the new one is written, and the old values are returned in the
		// order of `states`, so passing them back restores them.
		Class<?> type = Class.forName(SLConfigureDeviceCompleteActivity.class.getName() + "$CONFIGURATION_STATE");
		Field limit = type.getDeclaredField("mStepTimeoutTime");
		limit.setAccessible(true);
		long[] old = new long[states.length];
		for (int i = 0; i < states.length; i++) {
			Object state = Enum.valueOf(type.asSubclass(Enum.class), states[i]);
			old[i] = limit.getLong(state);
			limit.setLong(state, seconds[i]);
		}
		return old;
	}
}
