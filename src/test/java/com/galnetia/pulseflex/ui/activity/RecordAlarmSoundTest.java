/*
 * Records an alarm sound from the wake-up screen's gallery and follows it to the cloud. Holding
 * the record button for just over a second makes the clip, and the media player reports every
 * source as 1000 ms long. The clip is then saved under a typed name, and the cloud must hold one
 * music entry. Its id becomes the gallery's third item once the record screen's result returns.
 */
package com.galnetia.pulseflex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.Waits;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import standin.CloudStandIn;

/** An alarm sound recorded on the phone from the wake-up alarm's sound gallery. */
public class RecordAlarmSoundTest extends AppTestBase {

	@Test
	public void heldRecordingPlaysBackAndIsUploadedUnderItsNameAsWakeUpSound() throws Exception {
		// Recording needs mounted external storage. Every media source reports 1000 ms, and that
		// is the duration later checked on the upload.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		String account = "a2-record@example.com";
		logInToBulbScene(account, "127.0.8.2", "58:00:00:00:00:02").getView()
				.findViewById(R.id.layout_wakeup_server_root).performClick();
		SLWakeUpActivity wakeUp = (SLWakeUpActivity) next();
		Gallery gallery = (Gallery) wakeUp.findViewById(R.id.gallery);
		// Gallery item 1 opens the record screen.
		gallery.performItemClick(null, 1, 1);
		SLRecordMsgActivity record = (SLRecordMsgActivity) next();

		// A hold of 1100 ms, just over one second, makes the timer read 00:01. The extra 500 ms
		// idle lets the end-of-record panel appear.
		hold(record, record.findViewById(R.id.record_iv), 1100);
		idleFor(500);
		assertEquals("00:01", ((TextView) record.findViewById(R.id.time_tv)).getText().toString());
		assertEquals(View.VISIBLE, record.findViewById(R.id.record_end_lin).getVisibility());
		View play = record.findViewById(R.id.play_record_iv);
		play.performClick();
		// Playing swaps the button to the pause drawable. After the reported 1000 ms it is back to
		// the play drawable.
		assertEquals(R.drawable.pause_white, shadowOf(play.getBackground()).getCreatedFromResId());
		idleFor(1000);
		assertEquals(R.drawable.play_record, shadowOf(play.getBackground()).getCreatedFromResId());

		click(record, R.id.save_btn);
		((EditText) record.findViewById(R.id.name_et)).setText("Birds");
		click(record, R.id.send_btn);
		assertTrue(Waits.until(record::isFinishing));
		List<CloudStandIn.Music> music = cloud.getMusic(account);
		assertEquals(1, music.size());
		// The typed name is stored with the .aac extension.
		assertEquals("Birds.aac", music.get(0).name);
		assertEquals(1, music.get(0).type);
		assertEquals(1000, music.get(0).timeDuration);
		assertTrue(music.get(0).data.length > 0);

		// returnResult hands the record screen's result to the wake-up screen, which adds the new
		// id at index 2 and shows its name.
		returnResult(record, wakeUp);
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals(music.get(0).id, gallery.getAdapter().getItem(2));
		assertEquals("Birds.aac", ((TextView) wakeUp.findViewById(R.id.tv1)).getText().toString());
	}
}
