/*
 * Checks that songs on the phone can be uploaded as sleep sounds. After logging in to a scene with
 * one bulb, the test fills the media store with three tracks, opens the sleep screen, and opens
 * the local music list from the gallery's first item. It then ticks the second and third songs and
 * finishes. Finally it checks what the cloud received for each upload, and that once the result
 * returns, the sleep gallery has four items with the two uploads last.
 */
package com.galnetia.pulseflex.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.Waits;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.CloudStandIn;
import standin.MediaStoreStandIn;

/** Songs of the phone uploaded as alarm sounds from the sleep timer's sound gallery. */
public class LocalMusicUploadTest extends AppTestBase {

	@Test
	public void tickedSongsAreUploadedAsSleepSoundsAndJoinTheGallery() throws Exception {
		String account = "a2-upload@example.com";
		View page = logInToBulbScene(account, "127.0.8.1", "58:00:00:00:00:01").getView();
		// Filled once the main screen has started: the app's media server keeps what it found then.
		MediaStoreStandIn store = MediaStoreStandIn.install();
		File dir = new File("target/a2-songs");
		store.addTrack(dir, "Rain", "Ann", "Calm", "Ambient", 180000);
		// Keeps the Waves file's path so its bytes can be compared with what the cloud received.
		String waves = store.addTrack(dir, "Waves", "Ann", "Calm", "Ambient", 240000);
		store.addTrack(dir, "Wind", "Bob", "Air", "Ambient", 200000);
		page.findViewById(R.id.layout_sleep_server_root).performClick();
		SLSleepActivity sleep = (SLSleepActivity) next();
		Gallery gallery = (Gallery) sleep.findViewById(R.id.gallery);
		// Gallery item 0 is the entry that opens the phone's song list.
		gallery.performItemClick(null, 0, 0);
		SLLocalMusicActivity local = (SLLocalMusicActivity) next();
		ListView list = (ListView) local.findViewById(R.id.lv);
		assertTrue(Waits.until(() -> list.getAdapter().getCount() == 3));
		// Ticks positions 1 and 2, which the later checks show are Waves and Wind. Rain at
		// position 0 is left out.
		list.performItemClick(null, 1, 0);
		list.performItemClick(null, 2, 0);
		click(local, R.id.titleBar_txtRight);
		assertTrue(Waits.until(local::isFinishing));

		List<CloudStandIn.Music> music = cloud.getMusic(account);
		assertEquals(2, music.size());
		assertEquals("Waves.mp3", music.get(0).name);
		assertEquals(2, music.get(0).type);
		assertEquals(240000, music.get(0).timeDuration);
		// The uploaded bytes must be identical to the file on disk.
		assertArrayEquals(Files.readAllBytes(new File(waves).toPath()), music.get(0).data);
		assertEquals("Wind.mp3", music.get(1).name);

		returnResult(local, sleep);
		// Four items are the two the gallery had before plus the two uploads. The uploads sit at
		// indices 2 and 3 in upload order.
		assertEquals(4, gallery.getAdapter().getCount());
		assertEquals(music.get(0).id, gallery.getAdapter().getItem(2));
		assertEquals(music.get(1).id, gallery.getAdapter().getItem(3));
		// tv1 shows the name of the latest upload.
		assertEquals("Wind.mp3", ((TextView) sleep.findViewById(R.id.tv1)).getText().toString());
	}
}
