/*
 * Drives a scene page's sleep screen through its UI, then checks what the cloud stored and what
 * the page's sleep card shows. Both tests reach the screen through openSleep, which clicks the
 * card and waits for the sound gallery to fill. setTimer then turns the switch on, moves the three
 * bars and steps along the gallery, and the bottom bar saves. The second test first takes the bulb
 * away from the user in the cloud so that both the sleep and the wake-up save fail. It then binds
 * the bulb back and taps each card's failure badge, expecting the settings still held on the page
 * to be sent again unchanged.
 */
package com.galnetia.pulseflex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.Waits;
import com.galnetia.pulseflex.ui.fragment.SLSceneItemFragment;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import standin.CloudStandIn;

/** The sleep timer of a scene, and the scene page's failure badge that sends a setting again. */
public class SleepTest extends AppTestBase {

	@Test
	public void sleepTimerIsSavedWithDurationBrightnessVolumeAndSoundAndShownButNotSentWhileOff()
			throws Exception {
		String account = "a1-sleep@example.com";
		String mac = "57:00:00:00:00:01";
		SLSceneItemFragment page = logInToBulbScene(account, "127.0.7.1", mac);
		CloudStandIn.Music rain = cloud.addMusic(account, "C02_SLEEP_03", 2);
		SLSleepActivity sleep = openSleep(page);

		// With the switch still off, the bottom bar must neither close the screen nor reach the
		// cloud, which the empty list below confirms.
		click(sleep, R.id.ll_bottom);
		assertFalse(sleep.isFinishing());
		assertTrue(cloud.getSleeps(mac).isEmpty());

		// The stored values are not the raw bar positions: 24, 1 and 2 are checked below as
		// duration 30, brightness type 2 and volume type 3.
		setTimer(sleep, 24, 1, 2);
		click(sleep, R.id.ll_bottom);
		// The save goes over the network, so the test polls until the screen finishes before it
		// reads the cloud.
		assertTrue(Waits.until(sleep::isFinishing));
		List<CloudStandIn.Sleep> sleeps = cloud.getSleeps(mac);
		assertEquals(1, sleeps.size());
		assertEquals(30, sleeps.get(0).sleepTimeDuration);
		assertEquals(2, sleeps.get(0).brightnessType);
		assertEquals(3, sleeps.get(0).volumeType);
		// setTimer picks the first sound after the gallery's two fixed entries, which is the only
		// sound added for this account, so its id must be the one stored.
		assertEquals(rain.id, sleeps.get(0).customerMusicId);
		View card = page.getView().findViewById(R.id.layout_sleep_server_root);
		assertEquals("30", ((TextView) card.findViewById(R.id.sleep_time_tv)).getText().toString());
		assertEquals(View.VISIBLE, card.findViewById(R.id.success_layout).getVisibility());
		ImageView icon = (ImageView) card.findViewById(R.id.sleep_icon_iv);
		// The icon may change after the save returns, so the check polls until the shown drawable
		// was made from the rain resource.
		assertTrue(Waits.until(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.rain));
	}

	@Test
	public void failureBadgesSendTheFailedSleepAndWakeUpSettingsAgain() throws Exception {
		String account = "a1-badge@example.com";
		String mac = "57:00:00:00:00:02";
		SLSceneItemFragment page = logInToBulbScene(account, "127.0.7.2", mac);
		cloud.addMusic(account, "C02_SLEEP_01", 2);
		cloud.addMusic(account, "C02_WAKE_UP_01", 1);
		int userId = cloud.getUser(account).userId;
		View sleepCard = page.getView().findViewById(R.id.layout_sleep_server_root);
		View wakeCard = page.getView().findViewById(R.id.layout_wakeup_server_root);

		// The cloud no longer takes the bulb as the user's: both settings fail.
		cloud.bindDevice(mac, 0);
		// Against the unbound bulb, both saves below must fail, yet each screen still finishes and
		// its card shows the failure badge.
		SLSleepActivity sleep = openSleep(page);
		// Bar positions 9, 2 and 0 are checked later as duration 15, brightness type 3 and volume
		// type 1 in the setting that is sent again.
		setTimer(sleep, 9, 2, 0);
		click(sleep, R.id.ll_bottom);
		assertTrue(Waits.until(sleep::isFinishing));
		wakeCard.performClick();
		SLWakeUpActivity wake = (SLWakeUpActivity) next();
		Gallery gallery = (Gallery) wake.findViewById(R.id.gallery);
		// As on the sleep screen, three entries means the two fixed ones plus the one sound added
		// for wake-up.
		assertTrue(Waits.until(() -> gallery.getCount() == 3));
		// The alarm keeps its default time; the end of the test expects hour 7 and "7:00" on the
		// card.
		tap(wake.findViewById(R.id.sv_wakeup_switch));
		slide((SeekBar) wake.findViewById(R.id.led_seekbar), 1);
		click(wake, R.id.next_btn);
		click(wake, R.id.next_btn);
		click(wake, R.id.ll_bottom);
		assertTrue(Waits.until(wake::isFinishing));
		View sleepFailure = sleepCard.findViewById(R.id.failure_layout);
		View wakeFailure = wakeCard.findViewById(R.id.failure_layout);
		assertEquals(View.VISIBLE, sleepFailure.getVisibility());
		assertEquals(View.VISIBLE, wakeFailure.getVisibility());
		// Neither failed save may leave a record in the cloud.
		assertTrue(cloud.getSleeps(mac).isEmpty());
		assertTrue(cloud.getWakeUps(mac).isEmpty());

		// The bulb is bound again before the badges are tapped, so the resends can succeed.
		cloud.bindDevice(mac, userId);
		sleepFailure.performClick();
		wakeFailure.performClick();
		// The two resends may finish in either order, so the wait covers both records before
		// settle lets the remaining work run.
		assertTrue(Waits.until(() -> cloud.getSleeps(mac).size() == 1 && cloud.getWakeUps(mac).size() == 1));
		assertTrue(settle());
		CloudStandIn.Sleep sentSleep = cloud.getSleeps(mac).get(0);
		assertEquals(15, sentSleep.sleepTimeDuration);
		assertEquals(3, sentSleep.brightnessType);
		assertEquals(1, sentSleep.volumeType);
		CloudStandIn.WakeUp sentWakeUp = cloud.getWakeUps(mac).get(0);
		// The alarm was saved with no day ticked, which reaches the cloud as repeat "0".
		assertEquals("0", sentWakeUp.repeat);
		assertEquals(2, sentWakeUp.brightnessType);
		assertEquals(1, sentWakeUp.volumeType);
		assertEquals(TimeZone.getDefault().getID(), sentWakeUp.timezoneCity);
		// After a resend succeeds, each card switches from its failure layout to its success
		// layout.
		assertTrue(Waits.until(() -> sleepCard.findViewById(R.id.success_layout).getVisibility() == View.VISIBLE
				&& wakeCard.findViewById(R.id.success_layout).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, sleepFailure.getVisibility());
		assertEquals(View.GONE, wakeFailure.getVisibility());
		assertEquals("15", ((TextView) sleepCard.findViewById(R.id.sleep_time_tv)).getText().toString());
		Calendar at = Calendar.getInstance();
		// The stored start time is a timestamp, so it is read back through a default-zone Calendar
		// and must fall at hour 7.
		at.setTimeInMillis(sentWakeUp.startTimestamp);
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals("7:00", ((TextView) wakeCard.findViewById(R.id.wakeup_time_tv)).getText().toString());
	}

	/** Taps the page's sleep card and answers the sleep screen once its sounds are listed. */
	private static SLSleepActivity openSleep(SLSceneItemFragment page) throws Exception {
		page.getView().findViewById(R.id.layout_sleep_server_root).performClick();
		SLSleepActivity sleep = (SLSleepActivity) next();
		Gallery gallery = (Gallery) sleep.findViewById(R.id.gallery);
		// Waiting for the gallery's three entries ensures that setTimer's presses of next_btn
		// never run against an empty gallery.
		assertTrue(Waits.until(() -> gallery.getCount() == 3));
		return sleep;
	}

	/**
	 * Turns the switch on, slides the duration, brightness and volume bars and picks the first
	 * sound after the two fixed entries of the gallery.
	 */
	private static void setTimer(SLSleepActivity sleep, int duration, int brightness, int volume) {
		// The check that ll_popup_hide is gone confirms the tap took effect before the bars are
		// moved.
		tap(sleep.findViewById(R.id.sv_sleep_switch));
		assertEquals(View.GONE, sleep.findViewById(R.id.ll_popup_hide).getVisibility());
		slide((SeekBar) sleep.findViewById(R.id.time_bar), duration);
		slide((SeekBar) sleep.findViewById(R.id.led_seekbar), brightness);
		slide((SeekBar) sleep.findViewById(R.id.led_seekbar1), volume);
		// Two presses of next_btn move the gallery past its two fixed entries onto the first added
		// sound.
		click(sleep, R.id.next_btn);
		click(sleep, R.id.next_btn);
	}
}
