package com.galnetia.pulseflex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.galnetia.common.manager.ThreadManager;
import com.galnetia.pulseflex.controller.SLFirmwareVersionController;
import com.galnetia.pulseflex.global.SLWebUrl;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.models.SLScene;
import com.galnetia.pulseflex.ui.activity.SLLoginActivity;
import com.galnetia.pulseflex.ui.activity.SLMainActivity;
import com.galnetia.pulseflex.ui.fragment.SLSceneItemFragment;
import com.galnetia.pulseflex.ui.fragment.SLScenesContentFragment;
import com.galnetia.pulseflex.utils.SLSpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import standin.BulbStandIn;
import standin.CloudStandIn;
import standin.ShadowSLUpnp;

/**
 * Runs the app's screens under Robolectric against the stand-ins: the cloud stand-in starts once,
 * and the app is pointed at it through its own settings before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static CloudStandIn cloud;

	@Before
	public void pointAppAtStandIns() throws Exception {
		if (cloud == null) {
			cloud = new CloudStandIn();
			cloud.start();
		}
		// A phone always has an id; Robolectric's has none.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "5f2a9c0e7b41d386");
		SLSpUtils sp = SLSpUtils.getInstance();
		sp.putString("UCENTER_BASE_IP", cloud.getBaseIp());
		sp.putString("UCENTER_PORT", String.valueOf(cloud.getPort()));
		sp.putString("C02_BASE_IP", cloud.getBaseIp());
		sp.putString("C02_PORT", String.valueOf(cloud.getPort()));
		SLWebUrl.getInstance().resetBaseUrlBefore();
	}

	/**
	 * Robolectric's velocity tracker keeps the moves of its last gesture when it is recycled, and
	 * the framework hands recycled trackers out again: an earlier test's moves, on that test's
	 * clock, would count in this test's flings. The framework's pool of two is emptied, so this
	 * test's gestures get new trackers.
	 */
	@Before
	public void dropRecycledVelocityTrackers() {
		VelocityTracker.obtain();
		VelocityTracker.obtain();
	}

	private final List<BulbStandIn> mBulbs = new ArrayList<>();

	/**
	 * A bulb on the network (its own loopback address, announced by the UPnP stand-in), known to
	 * the cloud and bound to the user; stopped at the test's end.
	 */
	protected BulbStandIn bulb(int userId, String ip, String mac, String name) throws Exception {
		BulbStandIn bulb = new BulbStandIn(ip, mac, name);
		bulb.start();
		mBulbs.add(bulb);
		ShadowSLUpnp.register(bulb);
		cloud.addDevice(mac, name);
		cloud.bindDevice(mac, userId);
		return bulb;
	}

	/**
	 * Puts the phone on a Wi-Fi network: the connection the app reads has this SSID and router
	 * BSSID and the phone's address 127.0.0.1.
	 */
	protected static void joinWifi(String ssid, String bssid) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.setConnectionInfo(info);
	}

	/**
	 * Logs in as a new user (password "secret12") whose one scene holds a bound bulb on this
	 * address, and answers that scene's page on the main screen once the page knows the bulb from
	 * the cloud.
	 */
	protected SLSceneItemFragment logInToBulbScene(String account, String ip, String mac) throws Exception {
		bulb(cloud.addUser(account, "secret12", "Ann"), ip, mac, "Lamp");
		cloud.addScene(account, "Bedroom", mac + ";");
		logIn(account, "secret12");
		SLSpUtils.getInstance().putBoolean("isSceneGuideLayoutShowed", true);
		SLMainActivity main = (SLMainActivity) next();
		SLScene scene = SLDeviceManager.getInstance().getScene(main.getForegroundScene().getId());
		assertTrue(Waits.until(() -> scene.getDevice() != null && scene.getDevice().getCloudDevice() != null));
		return scenePage(main, scene.getId());
	}

	/** The main screen's page of the scene. */
	protected static SLSceneItemFragment scenePage(SLMainActivity main, long sceneId) {
		for (Fragment content : main.getSupportFragmentManager().getFragments()) {
			if (content instanceof SLScenesContentFragment) {
				for (Fragment page : content.getChildFragmentManager().getFragments()) {
					if (page instanceof SLSceneItemFragment && ((SLSceneItemFragment) page).getSceneId() == sceneId
							&& page.getView() != null) {
						return (SLSceneItemFragment) page;
					}
				}
			}
		}
		throw new AssertionError("no page of scene " + sceneId);
	}

	/**
	 * Publishes firmware 1.0.12 in the cloud and logs in as a new user (password "secret12") with two
	 * bound bulbs, the first on firmware 1.0.11 and in a scene, the second on 1.0.12; opens the main
	 * screen and answers the first bulb once the app knows both bulbs' firmware and the cloud's.
	 */
	protected BulbStandIn logInWithOlderBulb(String account, String oldIp, String oldMac, String newIp,
			String newMac) throws Exception {
		cloud.setFirmwareVersion("1.0.12");
		int userId = cloud.addUser(account, "secret12", "Flo");
		BulbStandIn older = bulb(userId, oldIp, oldMac, "fwOld");
		older.setFirmwareVersion("1.0.11");
		bulb(userId, newIp, newMac, "fwNew");
		cloud.addScene(account, "Hall", oldMac + ";");
		logIn(account, "secret12");
		SLSpUtils.getInstance().putBoolean("isSceneGuideLayoutShowed", true);
		next();
		SLFirmwareVersionController versions = SLFirmwareVersionController.getInstance();
		assertTrue(Waits.until(() -> versions.getLocalVersion(oldMac) != null
				&& versions.getLocalVersion(newMac) != null && versions.getCloudVersion("US") != null));
		return older;
	}

	/** Logs in through the login screen as a person would, and waits until the chain has ended. */
	protected static SLLoginActivity logIn(String account, String password) {
		SLLoginActivity login = open(SLLoginActivity.class);
		((EditText) login.findViewById(R.id.et_activityLoginEditEmail)).setText(account);
		((EditText) login.findViewById(R.id.et_activityLoginEditPasswrod)).setText(password);
		click(login, R.id.btn_activityLoginBtLogin);
		assertTrue(Waits.until(login::isFinishing));
		return login;
	}

	/**
	 * The screens the test opened. The app's singletons outlive a test, so its screens are closed
	 * at the end, as the system closes them: otherwise the next test's changes reach them.
	 */
	private static final List<ActivityController<?>> sScreens = new ArrayList<>();

	/**
	 * Ends the test as a person leaves the app: once the app's background work has ended, the
	 * bulbs stop (which also ends the app's links to them), then the screens close. Each step
	 * waits for the work it starts, so none of it reaches the next test.
	 */
	@After
	public void stopBulbsAndCloseScreens() {
		settle();
		for (BulbStandIn bulb : mBulbs) {
			ShadowSLUpnp.unregister(bulb);
			bulb.stop();
		}
		settle();
		for (int i = sScreens.size() - 1; i >= 0; i--) {
			sScreens.get(i).pause().stop().destroy();
		}
		sScreens.clear();
		settle();
	}

	/**
	 * Waits, for at most ten seconds, until the app's background work has ended: its task pools run
	 * and hold no task, and the main looper has nothing left to run now. The clock moves on 10 ms
	 * after each task, as on a phone: scroll animations post themselves again at once.
	 */
	protected static boolean settle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		while (!(idle(ThreadManager.getLongPool()) && idle(ThreadManager.getShortPool())
				&& idle(ThreadManager.getSinglePool()) && looper.isIdle())) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			if (looper.isIdle()) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			} else {
				looper.runOneTask();
				ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			}
		}
		return true;
	}

	private static boolean idle(ThreadManager.ThreadPoolProxy pool) {
		try {
			Field field = ThreadManager.ThreadPoolProxy.class.getDeclaredField("mPool");
			field.setAccessible(true);
			ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(pool);
			return executor.getActiveCount() == 0 && executor.getQueue().isEmpty();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Creates, starts and resumes the screen as the system would for this intent. */
	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		sScreens.add(screen);
		return screen.get();
	}

	protected static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/**
	 * A finger presses the middle of the view through the screen's window, stays there for the
	 * time (by the app's clock and by the wall clock, as recording screens measure with both) and
	 * lifts there.
	 */
	protected static void hold(Activity activity, View view, long millis) throws InterruptedException {
		Rect rect = new Rect();
		view.getGlobalVisibleRect(rect);
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(
				MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rect.exactCenterX(), rect.exactCenterY(), 0));
		Thread.sleep(millis);
		idleFor(millis);
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, rect.exactCenterX(),
				rect.exactCenterY(), 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the result the finished screen set to the screen that started it for a result. */
	protected static void returnResult(Activity finished, Activity caller) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen the app asked to open last, opened. */
	protected static Activity next() throws ClassNotFoundException {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was opened", intent);
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return open(cls, intent);
	}

	/** Lets the app's clock run on by the given time. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Puts a finger on the bar where the progress lies and lifts it there. */
	protected static void slide(SeekBar bar, int progress) {
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
				* progress / (float) bar.getMax();
		float y = bar.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger touches the middle of the view and lifts there. */
	protected static void tap(View view) {
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
