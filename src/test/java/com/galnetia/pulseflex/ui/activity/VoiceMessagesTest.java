package com.galnetia.pulseflex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.Waits;
import com.galnetia.pulseflex.customview.SLAutoListView;
import com.galnetia.pulseflex.ui.dialog.DelMsgDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import standin.CloudStandIn;

/** Voice messages of a scene's bulb: the list and its paging, recording and sending, deleting. */
public class VoiceMessagesTest extends AppTestBase {

	@Test
	public void listPagesBothWaysSendsRecordingsNowAndLaterAndLongPressDeletes() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String mac = "58:00:00:00:00:03";
		View page = logInToBulbScene("a2-voice@example.com", "127.0.8.3", mac).getView();
		// Twelve older messages, told apart by their lengths of 1 to 12 seconds.
		long now = System.currentTimeMillis();
		for (int i = 1; i <= 12; i++) {
			cloud.addMessage(mac, now - 3600000 + i * 60000, i);
		}
		page.findViewById(R.id.iv_btn_sendVoice).performClick();
		SLGetMessageListActivity messages = (SLGetMessageListActivity) next();
		SLAutoListView list = (SLAutoListView) messages.findViewById(R.id.lv);
		assertTrue(Waits.until(() -> rows(list).equals(seconds(3, 12))));

		// Pulling down at the top brings the older ones ahead.
		drag(list, 20, 300);
		assertTrue(Waits.until(() -> rows(list).equals(seconds(1, 12))));
		// Scrolling to the end brings those that came since.
		cloud.addMessage(mac, now - 2000, 13);
		cloud.addMessage(mac, now - 1000, 14);
		for (int i = 0; i < 8 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(list, 300, 10);
		}
		assertTrue(Waits.until(() -> rows(list).equals(seconds(1, 14))));

		SLRecordSpeechActivity speech = record(messages);
		click(speech, R.id.send_btn);
		sent(speech, messages);
		assertEquals(0, last(cloud.getMessages(mac)).playTimestamp);

		speech = record(messages);
		click(speech, R.id.delay_time_tv);
		Dialog picker = ShadowDialog.getLatestDialog();
		Calendar later = Calendar.getInstance();
		later.add(Calendar.HOUR_OF_DAY, 2);
		later.set(Calendar.MINUTE, 30);
		later.set(Calendar.SECOND, 0);
		later.set(Calendar.MILLISECOND, 0);
		((TimePicker) picker.findViewById(R.id.time_picker)).setHour(later.get(Calendar.HOUR_OF_DAY));
		((TimePicker) picker.findViewById(R.id.time_picker)).setMinute(30);
		picker.findViewById(R.id.btn_ok).performClick();
		assertEquals(String.format("%02d:30", later.get(Calendar.HOUR_OF_DAY)),
				((TextView) speech.findViewById(R.id.delay_time_tv)).getText().toString());
		click(speech, R.id.delay_btn);
		sent(speech, messages);
		assertEquals(later.getTimeInMillis(), last(cloud.getMessages(mac)).playTimestamp);
		assertEquals(16, cloud.getMessages(mac).size());
		List<String> shown = seconds(1, 14);
		shown.addAll(Arrays.asList("00:01", "00:01"));
		assertEquals(shown, rows(list));

		View row = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView during = (TextView) list.getChildAt(i).findViewById(R.id.during_tv);
			if (during != null && "00:14".equals(during.getText().toString())) {
				row = list.getChildAt(i);
			}
		}
		longPress(list, row);
		DelMsgDialog confirm = (DelMsgDialog) ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btnConfirm).performClick();
		shown.remove("00:14");
		assertTrue(Waits.until(() -> rows(list).equals(shown)));
		assertEquals(15, cloud.getMessages(mac).size());
		for (CloudStandIn.Message message : cloud.getMessages(mac)) {
			assertFalse(message.timeDuration == 14);
		}
	}

	/** Opens the recorder from the list, records for a second and goes on to the send screen. */
	private static SLRecordSpeechActivity record(SLGetMessageListActivity messages) throws Exception {
		click(messages, R.id.record_ib);
		SLRecordSpeechActivity speech = (SLRecordSpeechActivity) next();
		hold(speech, speech.findViewById(R.id.record_iv), 1100);
		idleFor(500);
		click(speech, R.id.save_btn);
		return speech;
	}

	/** Waits for the success screen of the sending recorder, leaves it and returns to the list. */
	private static void sent(SLRecordSpeechActivity speech, SLGetMessageListActivity messages) throws Exception {
		assertTrue(Waits.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		Activity success = next();
		assertTrue(success instanceof SLRecordSpeechSuccessActivity);
		click(success, R.id.back_btn);
		returnResult(success, speech);
		assertTrue(speech.isFinishing());
		returnResult(speech, messages);
	}

	private static CloudStandIn.Message last(List<CloudStandIn.Message> messages) {
		return messages.get(messages.size() - 1);
	}

	/** How the rows show the lengths of messages of from to to seconds ("00:01" for one second). */
	private static List<String> seconds(int from, int to) {
		List<String> seconds = new ArrayList<>();
		for (int i = from; i <= to; i++) {
			seconds.add(String.format("00:%02d", i));
		}
		return seconds;
	}

	/** The lengths the rows of the list show, from the top. */
	private static List<String> rows(SLAutoListView list) {
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.during_tv)).getText().toString());
		}
		return rows;
	}

	/** A finger drags slowly over the list from one height to another, stops there and lifts. */
	private static void drag(SLAutoListView list, float fromY, float toY) {
		float x = list.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 20; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x,
					fromY + (toY - fromY) * i / 20, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_MOVE, x, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, toY, 0));
		idleFor(1500);
	}

	/** A finger rests on the row for a second and lifts. */
	private static void longPress(SLAutoListView list, View row) {
		float x = list.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		idleFor(1000);
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
		idleFor(100);
	}
}
