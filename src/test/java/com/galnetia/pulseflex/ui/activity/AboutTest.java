/*
 * Drives the About screen from the main screen's account page. It checks the app version, the
 * count of bulbs that need new firmware, and the pages that About opens. After each test, the
 * firmware is withdrawn from the cloud and the controller's need-update flag is cleared, so later
 * tests start without a pending update.
 */
package com.galnetia.pulseflex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.Waits;
import com.galnetia.pulseflex.controller.SLFirmwareVersionController;
import com.galnetia.pulseflex.utils.SLSpUtils;

import org.junit.After;
import org.junit.Test;

/** About: the app's version, the bulbs that need new firmware, and the pages it links to. */
public class AboutTest extends AppTestBase {

	@After
	public void withdrawFirmware() {
		cloud.setFirmwareVersion(null);
		SLFirmwareVersionController.getInstance().setIsNeedUpdate(false);
	}

	@Test
	public void showsVersionAndOneBulbToUpdateAndOpensFeaturesManualAndFirmwareUpdate() throws Exception {
		// Two bulbs are set up, but only one is expected to be counted for an update.
		logInWithOlderBulb("fw-about@example.com", "127.0.10.1", "5A:00:00:00:00:01", "127.0.10.2",
				"5A:00:00:00:00:02");
		SLMainActivity main = SLMainActivity.getInstance();
		click(main, R.id.fragmentLeftmenu_ll_account);
		click(main, R.id.fragmentAccount_rl_about);
		SLAboutActivity about = (SLAboutActivity) next();
		TextView count = (TextView) about.findViewById(R.id.tv_update_num_about);
		assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.txt_app_version)).getText().toString());
		// The count is hidden until the check finishes, so the test waits for it to be visible
		// before reading it.
		assertTrue(Waits.until(() -> count.getVisibility() == View.VISIBLE));
		assertEquals("1", count.getText().toString());

		click(about, R.id.rl_speciality_about);
		Activity features = next();
		ViewPager pages = (ViewPager) features.findViewById(R.id.vp_speciality);
		// The features pager has four pages, and one swipe moves it from the first page (0) to
		// page 1.
		assertEquals(4, pages.getAdapter().getCount());
		swipe(features);
		assertEquals(1, pages.getCurrentItem());
		click(features, R.id.iv_close);
		assertTrue(features.isFinishing());

		click(about, R.id.rl_direction_about);
		Activity manual = next();
		WebView page = (WebView) manual.findViewById(R.id.wv);
		// The manual is a web page; the test checks only the file name loaded into its WebView.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("index_EN.html"));

		click(about, R.id.rl_update_about);
		Activity update = next();
		assertTrue(update instanceof SLFirmwareUpdateActivity);
	}

	@Test
	public void withNoFirmwarePublishedTheCountStopsLoadingAtNoneAndTheUpdatePageOpens() throws Exception {
		int userId = cloud.addUser("fw-none@example.com", "secret12", "Nia");
		bulb(userId, "127.0.10.8", "5A:00:00:00:00:08", "fwNone");
		// The bulb is put into the user's only scene so the main screen has a device to check.
		cloud.addScene("fw-none@example.com", "Hall", "5A:00:00:00:00:08;");
		logIn("fw-none@example.com", "secret12");
		// Set before the main screen opens, so it starts as if the scene guide had already been
		// shown.
		SLSpUtils.getInstance().putBoolean("isSceneGuideLayoutShowed", true);
		SLMainActivity main = (SLMainActivity) next();
		click(main, R.id.fragmentLeftmenu_ll_account);
		click(main, R.id.fragmentAccount_rl_about);
		SLAboutActivity about = (SLAboutActivity) next();
		TextView count = (TextView) about.findViewById(R.id.tv_update_num_about);
		assertTrue(Waits.until(() -> count.getVisibility() == View.VISIBLE));
		// With no firmware published, the count still finishes loading and shows 0, and the update
		// page still opens.
		assertEquals("0", count.getText().toString());
		click(about, R.id.rl_update_about);
		assertTrue(next() instanceof SLFirmwareUpdateActivity);
	}

	/** A quick fling from right to left across the screen. */
	private static void swipe(Activity screen) {
		// The finger goes down at x 300, moves 50 px left every 10 ms for five steps, and lifts at
		// x 50 after 60 ms: 250 px fast enough to count as a fling. idleFor then lets the pager
		// settle on its new page.
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
		for (int i = 1; i <= 5; i++) {
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300 - i * 50, 300, 0));
		}
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, 300, 0));
		idleFor(1000);
	}
}
