/*
 * Sets a scene's wake-up alarm through its screen and checks the record the cloud stores and the
 * text and icon the page's card shows. The test then reopens the alarm and turns it off with the
 * switch alone. openWakeUp waits for the sound gallery before the test acts on the screen.
 * wakesUpIn builds the expected hours-until line from the phone's clock, and text reads a view's
 * text.
 */
package com.galnetia.pulseflex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.Waits;
import com.galnetia.pulseflex.ui.fragment.SLSceneItemFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

import standin.CloudStandIn;

/** The wake-up alarm of a scene. */
public class WakeUpTest extends AppTestBase {

	@Test
	public void alarmWithTimeDaysBrightnessVolumeAndSoundIsSavedShownAndSwitchedOff() throws Exception {
		String account = "a1-wake@example.com";
		String mac = "57:00:00:00:00:03";
		SLSceneItemFragment page = logInToBulbScene(account, "127.0.7.3", mac);
		CloudStandIn.Music bird = cloud.addMusic(account, "C02_WAKE_UP_04", 1);
		View card = page.getView().findViewById(R.id.layout_wakeup_server_root);
		SLWakeUpActivity wake = openWakeUp(card);
		// A new alarm defaults to 7 o'clock, so the hint counts the hours until 7.
		assertEquals(wakesUpIn(wake, 7), text(wake, R.id.time_during_tv));

		tap(wake.findViewById(R.id.sv_wakeup_switch));
		click(wake, R.id.tv_time);
		Dialog picker = ShadowDialog.getLatestDialog();
		TimePicker time = (TimePicker) picker.findViewById(R.id.time_picker);
		// Setting the picker and pressing OK must update both the time field and the hours-until
		// hint.
		time.setHour(6);
		time.setMinute(45);
		picker.findViewById(R.id.btn_ok).performClick();
		assertEquals("06:45", text(wake, R.id.tv_time));
		assertEquals(wakesUpIn(wake, 6), text(wake, R.id.time_during_tv));
		// Ticking Monday, Wednesday and Friday is expected to reach the cloud as repeat "135".
		click(wake, R.id.mon_ck);
		click(wake, R.id.wed_ck);
		click(wake, R.id.fri_ck);
		assertEquals(wake.getString(R.string.wake_up_des, "Mon,Wed,Fri"), text(wake, R.id.tv));
		// Bar positions 2 and 0 are checked below as brightness type 3 and volume type 1.
		slide((SeekBar) wake.findViewById(R.id.led_seekbar), 2);
		slide((SeekBar) wake.findViewById(R.id.led_seekbar1), 0);
		// Two presses step past the gallery's two fixed entries onto the bird sound added above.
		click(wake, R.id.next_btn);
		click(wake, R.id.next_btn);
		click(wake, R.id.ll_bottom);

		assertTrue(Waits.until(wake::isFinishing));
		assertEquals(1, cloud.getWakeUps(mac).size());
		CloudStandIn.WakeUp alarm = cloud.getWakeUps(mac).get(0);
		assertEquals("135", alarm.repeat);
		assertEquals("06:45", alarm.startTime);
		assertEquals(1, alarm.onoff);
		assertEquals(3, alarm.brightnessType);
		assertEquals(1, alarm.volumeType);
		assertEquals(bird.id, alarm.customerMusicId);
		assertEquals(TimeZone.getDefault().getID(), alarm.timezoneCity);
		assertEquals(page.getSceneId(), alarm.customerSceneId);
		assertEquals("06:45", ((TextView) card.findViewById(R.id.wakeup_time_tv)).getText().toString());
		assertEquals(View.VISIBLE, card.findViewById(R.id.success_layout).getVisibility());
		ImageView icon = (ImageView) card.findViewById(R.id.wakeup_icon_iv);
		// The icon may change after the save returns, so the check polls until it was made from
		// the bird resource.
		assertTrue(Waits.until(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.bird));

		wake = openWakeUp(card);
		assertEquals("06:45", text(wake, R.id.tv_time));
		assertEquals(wakesUpIn(wake, 6), text(wake, R.id.time_during_tv));
		// On a saved alarm the switch alone updates the cloud, with no save press; the test waits
		// for onoff 0 and then leaves with the back button.
		tap(wake.findViewById(R.id.sv_wakeup_switch));
		assertTrue(Waits.until(() -> cloud.getWakeUps(mac).get(0).onoff == 0));
		assertTrue(settle());
		click(wake, R.id.titleBar_btnLeft);
		assertTrue(wake.isFinishing());
		// A switched-off alarm shows "--:--" on the card, while the card still shows its success
		// layout.
		assertEquals("--:--", ((TextView) card.findViewById(R.id.wakeup_time_tv)).getText().toString());
		assertEquals(View.VISIBLE, card.findViewById(R.id.success_layout).getVisibility());
	}

	/** Taps the page's wake-up card and answers the wake-up screen once its sounds are listed. */
	private static SLWakeUpActivity openWakeUp(View card) throws Exception {
		card.performClick();
		SLWakeUpActivity wake = (SLWakeUpActivity) next();
		Gallery gallery = (Gallery) wake.findViewById(R.id.gallery);
		assertTrue(Waits.until(() -> gallery.getCount() == 3));
		return wake;
	}

	/** "Wakes up in N hours" for an alarm at this hour, N counted from the phone's clock. */
	private static String wakesUpIn(SLWakeUpActivity wake, int hour) {
		int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Adding 24 before the modulo keeps the result within 0 to 23 when the alarm hour is
		// earlier than now: at 22 o'clock an alarm at 6 gives (6 - 22 + 24) % 24 = 8.
		return wake.getString(R.string.wakeup_time_during, (hour - now + 24) % 24);
	}

	private static String text(SLWakeUpActivity wake, int id) {
		return ((TextView) wake.findViewById(id)).getText().toString();
	}
}
