package com.galnetia.pulseflex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.Waits;
import com.galnetia.pulseflex.models.WakeUpInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import standin.CloudStandIn;

/**
 * The rules the wake-up alarm rests on: the repeat codes of the days, alarms without days that ring
 * once, and the edit detection that spares a request when nothing changed.
 */
public class AlarmRulesTest extends AppTestBase {

	/**
	 * Indexed by day code minus one, Monday first, so `tick` can map code digit 1 to Monday's box
	 * and 7 to Sunday's.
	 */
	private static final int[] DAYS = { R.id.mon_ck, R.id.tue_ck, R.id.wed_ck, R.id.thu_ck, R.id.fri_ck,
			R.id.sat_ck, R.id.sun_ck };

	@Test
	public void daysMakeCodesFromMondayOneToSundaySevenNamedByTheirPatternAndASavedCodeTicksItsDays()
			throws Exception {
		long sceneId = logInToBulbScene("a1-days@example.com", "127.0.7.4", "57:00:00:00:00:04").getSceneId();
		// Gives the account one wake-up sound before the screen lists its sounds.
		cloud.addMusic("a1-days@example.com", "C02_WAKE_UP_01", 1);
		// A null alarm opens the screen as a new one; the switch is tapped before any day is
		// ticked.
		SLWakeUpActivity wake = open(sceneId, null);
		tap(wake.findViewById(R.id.sv_wakeup_switch));
		// Code "67" is Saturday and Sunday, which the summary names as a pattern rather than
		// listing the days.
		tick(wake, "67");
		assertEquals(wake.getString(R.string.wake_up_des, "Weekends"), text(wake, R.id.tv));
		tick(wake, "12345");
		assertEquals(wake.getString(R.string.wake_up_des, "Working days"), text(wake, R.id.tv));
		tick(wake, "1234567");
		assertEquals(wake.getString(R.string.wake_up_des, "Every day"), text(wake, R.id.tv));
		// Code "17" ticks Monday and Sunday, and the summary lists Sunday first although its code
		// digit is the larger.
		tick(wake, "17");
		assertEquals(wake.getString(R.string.wake_up_des, "Sun,Mon"), text(wake, R.id.tv));
		// With no day ticked there is no day list to show, so the summary falls back to the plain
		// repeat prompt.
		tick(wake, "");
		assertEquals(wake.getString(R.string.wake_up_repeat), text(wake, R.id.tv));

		// A saved code "246" comes back unchanged from `getRepeat` and ticks Tuesday, Thursday and
		// Saturday.
		wake = open(sceneId, alarm("246", "06:30", 5));
		assertEquals("246", wake.getRepeat());
		assertEquals(wake.getString(R.string.wake_up_des, "Tue,Thu,Sat"), text(wake, R.id.tv));
	}

	@Test
	public void anAlarmWithoutDaysRingsOnceAtTheNextTimeItsClockTimeComes() throws Exception {
		String account = "a1-once@example.com";
		String mac = "57:00:00:00:00:05";
		long sceneId = logInToBulbScene(account, "127.0.7.5", mac).getSceneId();
		cloud.addMusic(account, "C02_WAKE_UP_02", 1);
		Calendar now = Calendar.getInstance();

		// One hour after the current hour at the current minute, wrapped by `% 24`. At 23:40 this
		// picks 00:40, which is just under an hour ahead, on the next day.
		saveNewAlarmAt(sceneId, (now.get(Calendar.HOUR_OF_DAY) + 1) % 24, now.get(Calendar.MINUTE));
		CloudStandIn.WakeUp soon = cloud.getWakeUps(mac).get(0);
		// A one-off is sent with repeat "0" and an empty clock time; only `startTimestamp` carries
		// when it rings.
		assertEquals("0", soon.repeat);
		assertEquals("", soon.startTime);
		long ahead = soon.startTimestamp - System.currentTimeMillis();
		// Seconds are dropped from the picked time, so the gap is just under an hour but still
		// above zero.
		assertTrue(ahead > 0 && ahead <= 3600000);

		// Adding 23 and wrapping picks the hour before now, whose clock time has passed today, so
		// the alarm falls tomorrow. At 10:40:30 it picks 09:40, which is 22 h 59 min 30 s ahead.
		saveNewAlarmAt(sceneId, (now.get(Calendar.HOUR_OF_DAY) + 23) % 24, now.get(Calendar.MINUTE));
		CloudStandIn.WakeUp later = cloud.getWakeUps(mac).get(1);
		ahead = later.startTimestamp - System.currentTimeMillis();
		assertTrue(ahead > 22 * 3600000L && ahead <= 23 * 3600000L);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(later.startTimestamp);
		assertEquals(0, at.get(Calendar.SECOND));

		// Opened again, the alarm shows its time taken from the timestamp.
		WakeUpInfo saved = alarm("0", "", later.customerMusicId);
		saved.setStartTimestamp(later.startTimestamp);
		SLWakeUpActivity wake = open(sceneId, saved);
		// The expected text has an unpadded hour and a two-digit minute, for example "9:05".
		assertEquals(at.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", at.get(Calendar.MINUTE)),
				text(wake, R.id.tv_time));
	}

	@Test
	public void savingAnUnchangedAlarmSendsNothingWhileAnyEditOfDaysTimeOrLevelsIsSent() throws Exception {
		String account = "a1-edit@example.com";
		String mac = "57:00:00:00:00:06";
		long sceneId = logInToBulbScene(account, "127.0.7.6", mac).getSceneId();
		long music = cloud.addMusic(account, "C02_WAKE_UP_03", 1).id;
		// Code "135" is Monday, Wednesday and Friday at 06:30, at levels 2 with the account's
		// sound.
		WakeUpInfo saved = alarm("135", "06:30", music);

		SLWakeUpActivity wake = open(sceneId, saved);
		click(wake, R.id.ll_bottom);
		assertTrue(wake.isFinishing());
		assertTrue(cloud.getWakeUps(mac).isEmpty());

		wake = open(sceneId, saved);
		// Unticking Wednesday turns code "135" into "15" while the time stays as saved.
		click(wake, R.id.wed_ck);
		click(wake, R.id.ll_bottom);
		assertTrue(Waits.until(() -> cloud.getWakeUps(mac).size() == 1));
		assertEquals("15", cloud.getWakeUps(mac).get(0).repeat);
		assertEquals("06:30", cloud.getWakeUps(mac).get(0).startTime);

		wake = open(sceneId, saved);
		// A new time alone is sent with the saved days kept.
		pickTime(wake, 7, 15);
		click(wake, R.id.ll_bottom);
		assertTrue(Waits.until(() -> cloud.getWakeUps(mac).size() == 2));
		assertEquals("135", cloud.getWakeUps(mac).get(1).repeat);
		assertEquals("07:15", cloud.getWakeUps(mac).get(1).startTime);

		wake = open(sceneId, saved);
		// Here seek bar position 2 is sent as volume type 3, which differs from the saved 2.
		slide((SeekBar) wake.findViewById(R.id.led_seekbar1), 2);
		click(wake, R.id.ll_bottom);
		assertTrue(Waits.until(() -> cloud.getWakeUps(mac).size() == 3));
		assertEquals(3, cloud.getWakeUps(mac).get(2).volumeType);

		// The summary leaves out what the screen sets anew on each save: the time and the zone.
		WakeUpInfo copy = (WakeUpInfo) saved.clone();
		// Moved a day, given another clock time and another zone, the copy still summarises the
		// same. On, brightness and sound below each change the summary.
		copy.setStartTimestamp(saved.getStartTimestamp() + 86400000L);
		copy.setStartTime("07:15");
		copy.setTimezoneCity("Europe/Oslo");
		assertEquals(saved.toSubString(), copy.toSubString());
		copy.setOnoff(0);
		assertNotEquals(saved.toSubString(), copy.toSubString());
		copy = (WakeUpInfo) saved.clone();
		copy.setBrightnessType(3);
		assertNotEquals(saved.toSubString(), copy.toSubString());
		copy = (WakeUpInfo) saved.clone();
		copy.setCustomerMusicId(music + 1);
		assertNotEquals(saved.toSubString(), copy.toSubString());
	}

	/** A saved alarm that is on, at the middle levels, with this music. */
	private static WakeUpInfo alarm(String repeat, String startTime, long music) {
		WakeUpInfo info = new WakeUpInfo();
		// Every helper alarm carries the same fixed id 77.
		info.setId(77);
		info.setRepeat(repeat);
		info.setStartTime(startTime);
		info.setOnoff(1);
		// Levels of 2 are what the slider edit in the third test must differ from.
		info.setVolumeType(2);
		info.setBrightnessType(2);
		info.setCustomerMusicId(music);
		return info;
	}

	/** The wake-up screen as the scene page opens it, once its sounds are listed. */
	private static SLWakeUpActivity open(long sceneId, WakeUpInfo info) {
		// The scene id and the alarm, which may be null for a new one, travel as intent extras
		// under these keys.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SLWakeUpActivity.class)
				.putExtra("mSceneId", sceneId).putExtra("mWakeUpInfo", info);
		SLWakeUpActivity wake = open(SLWakeUpActivity.class, intent);
		Gallery gallery = (Gallery) wake.findViewById(R.id.gallery);
		// Sounds are listed asynchronously, so the screen is handed back only once the gallery has
		// more than two items.
		assertTrue(Waits.until(() -> gallery.getCount() > 2));
		return wake;
	}

	/** A new alarm without days at this time, with the first sound, saved. */
	private static void saveNewAlarmAt(long sceneId, int hour, int minute) {
		SLWakeUpActivity wake = open(sceneId, null);
		tap(wake.findViewById(R.id.sv_wakeup_switch));
		pickTime(wake, hour, minute);
		// Two presses of next, then the bottom bar, leave the sound at its default and save; the
		// wait covers the asynchronous send.
		click(wake, R.id.next_btn);
		click(wake, R.id.next_btn);
		click(wake, R.id.ll_bottom);
		assertTrue(Waits.until(wake::isFinishing));
	}

	private static void pickTime(SLWakeUpActivity wake, int hour, int minute) {
		click(wake, R.id.tv_time);
		// The picker is the newest dialog, which the click on the time text has just opened.
		Dialog picker = ShadowDialog.getLatestDialog();
		TimePicker time = (TimePicker) picker.findViewById(R.id.time_picker);
		time.setHour(hour);
		time.setMinute(minute);
		picker.findViewById(R.id.btn_ok).performClick();
	}

	/** Leaves exactly the days of the code ticked (Monday 1 to Sunday 7). */
	private static void tick(SLWakeUpActivity wake, String code) {
		// Only boxes whose state differs from the code are clicked, so this works from any
		// starting ticks. Because `getRepeat` is compared as a string, codes must be in ascending
		// order: "71" would tick the right boxes and still fail.
		for (int day = 1; day <= 7; day++) {
			CheckBox box = (CheckBox) wake.findViewById(DAYS[day - 1]);
			if (box.isChecked() != code.contains(String.valueOf(day))) {
				box.performClick();
			}
		}
		assertEquals(code, wake.getRepeat());
	}

	private static String text(SLWakeUpActivity wake, int id) {
		return ((TextView) wake.findViewById(id)).getText().toString();
	}
}
