package com.galnetia.pulseflex;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galnetia.pulseflex.global.SLWebUrl;
import com.galnetia.pulseflex.utils.SLSpUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.CloudStandIn;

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

	/** Creates, starts and resumes the screen as the system would for this intent. */
	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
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

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
