package com.galnetia.pulseflex.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TimePicker;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.Waits;
import com.galnetia.pulseflex.customview.SLAutoListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import standin.CloudStandIn;
import standin.MediaStoreStandIn;

/** What the alarm sound and voice message screens send, and what they refuse to send. */
public class AlarmSoundAndVoiceRulesTest extends AppTestBase {

	@Before
	public void mountStorage() {
		// Marks external storage as mounted before each test, for the recording and local music
		// screens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void noTickedSongTooShortAHoldOrNoNameUploadsNoAlarmSound() throws Exception {
		String account = "a2-refuse@example.com";
		View page = logInToBulbScene(account, "127.0.8.4", "58:00:00:00:00:04").getView();
		// Filled once the main screen has started: the app's media server keeps what it found then.
		MediaStoreStandIn.install().addTrack(new File("target/a2-songs"), "Brook", "Ann", "Calm", "Ambient", 90000);
		// Opens the sleep page. Its gallery item 0 leads to local music and item 1 to the voice
		// recorder.
		page.findViewById(R.id.layout_sleep_server_root).performClick();
		SLSleepActivity sleep = (SLSleepActivity) next();
		Gallery gallery = (Gallery) sleep.findViewById(R.id.gallery);
		gallery.performItemClick(null, 0, 0);
		SLLocalMusicActivity local = (SLLocalMusicActivity) next();
		ListView list = (ListView) local.findViewById(R.id.lv);
		assertTrue(Waits.until(() -> list.getAdapter().getCount() == 1));
		// Confirming with no track ticked shows the no-choice message and keeps the screen open.
		click(local, R.id.titleBar_txtRight);
		AlertDialog noChoice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(local.getString(R.string.music_no_choice), shadowOf(noChoice).getMessage().toString());
		assertFalse(local.isFinishing());
		click(local, R.id.titleBar_btnLeft);

		gallery.performItemClick(null, 1, 1);
		SLRecordMsgActivity record = (SLRecordMsgActivity) next();
		// A 500 ms hold is rejected as too short and the save bar stays hidden; a 1100 ms hold
		// below is long enough.
		hold(record, record.findViewById(R.id.record_iv), 500);
		idleFor(500);
		assertEquals(record.getString(R.string.time_short), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, record.findViewById(R.id.record_end_lin).getVisibility());
		hold(record, record.findViewById(R.id.record_iv), 1100);
		idleFor(500);
		// Save and then send with no name entered stops at the name prompt, and no music reaches
		// the cloud.
		click(record, R.id.save_btn);
		click(record, R.id.send_btn);
		idleFor(1000);
		assertEquals(record.getString(R.string.record_msg_name), ShadowToast.getTextOfLatestToast());
		assertFalse(record.isFinishing());
		assertTrue(cloud.getMusic(account).isEmpty());
	}

	@Test
	public void aFailedSendIsListedAsFailedAndTappingItResendsTheRecordingForTomorrowIfTheTimeHasPassed()
			throws Exception {
		String account = "a2-resend@example.com";
		String mac = "58:00:00:00:00:05";
		// The voice button on the scene page opens the message list, which starts with its empty
		// layout showing.
		logInToBulbScene(account, "127.0.8.5", mac).getView().findViewById(R.id.iv_btn_sendVoice).performClick();
		SLGetMessageListActivity messages = (SLGetMessageListActivity) next();
		SLAutoListView list = (SLAutoListView) messages.findViewById(R.id.lv);
		assertTrue(Waits.until(() -> messages.findViewById(R.id.non_layout).getVisibility() == View.VISIBLE));

		// The bulb is no longer the user's when the message goes out.
		cloud.bindDevice(mac, 0);
		click(messages, R.id.record_ib);
		SLRecordSpeechActivity speech = (SLRecordSpeechActivity) next();
		hold(speech, speech.findViewById(R.id.record_iv), 1100);
		idleFor(500);
		click(speech, R.id.save_btn);
		click(speech, R.id.send_btn);
		assertTrue(Waits.until(speech::isFinishing));
		// The recording's file path is read from the result intent before the result is handed
		// back, so its bytes can be compared later.
		String path = shadowOf(speech).getResultIntent().getStringExtra("path");
		returnResult(speech, messages);
		assertTrue(cloud.getMessages(mac).isEmpty());
		// With the bulb unbound, the cloud stored nothing and the row shows its failure marker.
		assertEquals(View.VISIBLE, row(list).findViewById(R.id.failure_tv).getVisibility());

		// Binding the bulb to the account's user again lets the resend go through.
		cloud.bindDevice(mac, cloud.getUser(account).userId);
		// Position 1 is the message row; the list has one extra row on each side, as the count
		// check below shows.
		list.performItemClick(row(list), 1, 0);
		SLRecordSpeechActivity resend = (SLRecordSpeechActivity) next();
		click(resend, R.id.delay_time_tv);
		Dialog picker = ShadowDialog.getLatestDialog();
		Calendar earlier = Calendar.getInstance();
		// Two hours back, with the minute set to 30 and seconds cleared. That is at least 90
		// minutes before now, so the branch moves it a day on. At 14:10 the picker gets 12:30, and
		// tomorrow 12:30:00 is expected.
		earlier.add(Calendar.HOUR_OF_DAY, -2);
		earlier.set(Calendar.MINUTE, 30);
		earlier.set(Calendar.SECOND, 0);
		earlier.set(Calendar.MILLISECOND, 0);
		if (earlier.before(Calendar.getInstance())) {
			earlier.add(Calendar.DAY_OF_MONTH, 1);
		}
		((TimePicker) picker.findViewById(R.id.time_picker)).setHour(earlier.get(Calendar.HOUR_OF_DAY));
		((TimePicker) picker.findViewById(R.id.time_picker)).setMinute(30);
		picker.findViewById(R.id.btn_ok).performClick();
		click(resend, R.id.delay_btn);
		// Sending opens a success screen asynchronously, so the test waits until one has been
		// started.
		assertTrue(Waits.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		Activity success = next();
		// Back closes the success screen; its result, then the recorder's, is passed up to the
		// message list.
		click(success, R.id.back_btn);
		returnResult(success, resend);
		returnResult(resend, messages);

		List<CloudStandIn.Message> sent = cloud.getMessages(mac);
		assertEquals(1, sent.size());
		assertEquals(earlier.getTimeInMillis(), sent.get(0).playTimestamp);
		// The 1100 ms recording is sent with a duration of 1.
		assertEquals(1, sent.get(0).timeDuration);
		assertArrayEquals(Files.readAllBytes(new File(path).toPath()), sent.get(0).data);
		// Two of the adapter's items are the extra rows, so one message remains. The resent one
		// took the failed row's place instead of adding another.
		assertEquals(1, list.getAdapter().getCount() - 2);
		assertEquals(View.GONE, row(list).findViewById(R.id.failure_tv).getVisibility());
	}

	/** The list's only message row, laid out. */
	private static View row(SLAutoListView list) {
		// Lets the list lay out, then maps adapter position 1 to a child index by subtracting the
		// first visible position.
		idleFor(100);
		return list.getChildAt(1 - list.getFirstVisiblePosition());
	}
}
