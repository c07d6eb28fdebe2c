package com.galnetia.pulseflex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.galnetia.pulseflex.global.SLWebUrl;
import com.galnetia.pulseflex.ui.activity.SLLoginActivity;
import com.galnetia.pulseflex.utils.SLSpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
		SLSpUtils sp = SLSpUtils.getInstance();
		sp.putString("UCENTER_BASE_IP", cloud.getBaseIp());
		sp.putString("UCENTER_PORT", String.valueOf(cloud.getPort()));
		sp.putString("C02_BASE_IP", cloud.getBaseIp());
		sp.putString("C02_PORT", String.valueOf(cloud.getPort()));
		SLWebUrl.getInstance().resetBaseUrlBefore();
	}

	private final List<BulbStandIn> mBulbs = new ArrayList<>();

	@After
	public void stopBulbs() {
		for (BulbStandIn bulb : mBulbs) {
			ShadowSLUpnp.unregister(bulb);
			bulb.stop();
		}
	}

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

	@After
	public void closeOpenedScreens() {
		for (int i = sScreens.size() - 1; i >= 0; i--) {
			sScreens.get(i).pause().stop().destroy();
		}
		sScreens.clear();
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

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
