/*
 * Unit-tests the rules of the singleton SLMediaController without any screen. A BrowseUi is
 * attached under one key and keeps the callbacks the controller gives it. A BulbStandIn is
 * registered with the UPnP shadow and wrapped in an SLSmartDevice. Play-mode checks all go through
 * after(): it loads a three-track list, plays a track, reports that the bulb took it, sets the
 * mode, runs one action and reads the outcome from the bulb's state. The browse test instead reads
 * the device's server id and browse id stack after each callback.
 */
package com.galnetia.pulseflex.ui;

import static com.galnetia.pulseflex.models.SLSmartDevice.MediaPlayMode.REPEAT_ALL;
import static com.galnetia.pulseflex.models.SLSmartDevice.MediaPlayMode.REPEAT_ONE;
import static com.galnetia.pulseflex.models.SLSmartDevice.MediaPlayMode.SEQUENTIAL;
import static com.galnetia.pulseflex.models.SLSmartDevice.MediaPlayMode.SHUFFLE_ALL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.manager.SLUpnpManager;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.models.SLSmartDevice.MediaPlayMode;
import com.microchip.ja.android.platinum.MediaDevice;
import com.microchip.ja.android.platinum.lib.media.SLDmsBrowsedItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import standin.BulbStandIn;
import standin.ShadowSLUpnp;

/**
 * SLMediaController's rules: which browsed track plays after next, previous and the end of a
 * track in each play mode, and the browse stack that folders, servers and back move through.
 */
public class SLMediaControllerTest extends AppTestBase {

	/**
	 * Every track item and the loaded list carry this server id, so the controller treats them as
	 * one list.
	 */
	private static final String DMS = "uuid-m1-dms";

	private SLMediaController mController;
	private BrowseUi mUi;
	/** Reached only through the UPnP stand-in (never started); a play command first stops it. */
	private BulbStandIn mBulb;
	private SLSmartDevice mDevice;

	@Before
	public void attach() {
		mController = SLMediaController.getInstance();
		mUi = new BrowseUi();
		// The key passed to attachUi is the one used in detach.
		mController.attachUi("m1-rules", mUi);
		mBulb = new BulbStandIn("127.0.5.30", "55:00:00:00:00:1E", "Rules");
		ShadowSLUpnp.register(mBulb);
		// The device is built from the bulb's own uuid, IP and MAC, so commands sent to the device
		// reach this registered bulb.
		mDevice = new SLSmartDevice(new MediaDevice(mBulb.getUuid(), "Rules", mBulb.getIpAddress(),
				mBulb.getMacAddress(), 100));
	}

	@After
	public void detach() {
		// Without this, the singleton controller would keep calling this UI in later tests.
		mController.detachUi("m1-rules");
		ShadowSLUpnp.unregister(mBulb);
	}

	@Test
	public void nextAndPreviousStepThroughTheBrowsedListByPlayMode() {
		// In SEQUENTIAL, next stops after the last track and previous stops before the first: null
		// means no play command was sent.
		assertEquals("Beta", after("Alpha", SEQUENTIAL, this::pressNext));
		assertNull(after("Gamma", SEQUENTIAL, this::pressNext));
		assertNull(after("Alpha", SEQUENTIAL, this::pressPrevious));
		// REPEAT_ALL wraps around: next from Gamma gives Alpha, and previous from Alpha gives
		// Gamma.
		assertEquals("Alpha", after("Gamma", REPEAT_ALL, this::pressNext));
		assertEquals("Gamma", after("Alpha", REPEAT_ALL, this::pressPrevious));
		// In REPEAT_ONE the buttons still move and wrap like REPEAT_ALL; only the end of a track
		// replays it, as the other test shows.
		assertEquals("Alpha", after("Gamma", REPEAT_ONE, this::pressNext));
		assertEquals("Gamma", after("Alpha", REPEAT_ONE, this::pressPrevious));
		// Shuffle is random, so it is tried 20 times. Each pick must be another track from the
		// list, never the Beta that is playing.
		for (int i = 0; i < 20; i++) {
			String next = after("Beta", SHUFFLE_ALL, this::pressNext);
			assertTrue(next, "Alpha".equals(next) || "Gamma".equals(next));
		}
	}

	@Test
	public void endOfATrackPlaysTheNextOnceAndRepeatOneReplaysIt() {
		assertEquals("Beta", after("Alpha", SEQUENTIAL, this::trackEnds));
		// reported again while the bulb still plays on, before it took the next track
		mBulb.play();
		// The end is reported again while the bulb plays on. The controller must not act a second
		// time, so the bulb stays PLAYING instead of being stopped for a new play.
		trackEnds();
		assertEquals(BulbStandIn.PLAYING, mBulb.getPlayState());
		// The end of the track follows the same rules as next: SEQUENTIAL stops after Gamma,
		// REPEAT_ALL wraps to Alpha, REPEAT_ONE replays Beta.
		assertNull(after("Gamma", SEQUENTIAL, this::trackEnds));
		assertEquals("Alpha", after("Gamma", REPEAT_ALL, this::trackEnds));
		assertEquals("Beta", after("Beta", REPEAT_ONE, this::trackEnds));
	}

	@Test
	public void browseStackFollowsFoldersServersAndBack() {
		// A null item opens the root "0" of the app's own media server on an empty stack.
		mUi.mCallbacks.sendBrowseCommand(mDevice, null);
		assertEquals(SLUpnpManager.getInstance().getServerId(), mDevice.getCurrentDmsId());
		assertEquals(Arrays.asList("0"), mDevice.getBrowseIdStack());
		// Opening a folder pushes its id: first Artist, then Artist/Ann.
		mUi.mCallbacks.sendBrowseCommand(mDevice, item("Artist", "0", 8));
		mUi.mCallbacks.sendBrowseCommand(mDevice, item("Artist/Ann", "Artist", 8));
		assertEquals(Arrays.asList("0", "Artist", "Artist/Ann"), mDevice.getBrowseIdStack());
		// opened again: the folder it left
		mUi.mCallbacks.sendBrowseCommand(mDevice, null);
		assertEquals(Arrays.asList("0", "Artist", "Artist/Ann"), mDevice.getBrowseIdStack());
		// Back pops one level and does not close the screen while a folder is still open.
		mUi.mCallbacks.sendBackCommand(mDevice);
		assertEquals(Arrays.asList("0", "Artist"), mDevice.getBrowseIdStack());
		assertFalse(mUi.mFinished);

		SLDmsBrowsedItem server = item("", "", 9);
		server.setDmsUuid("uuid-m1-other");
		// Opening an item that names another server switches the device to it and pushes that
		// server's root "0" on top of the same stack.
		mUi.mCallbacks.sendBrowseCommand(mDevice, server);
		assertEquals("uuid-m1-other", mDevice.getCurrentDmsId());
		assertEquals(Arrays.asList("0", "Artist", "0"), mDevice.getBrowseIdStack());
		// back from a root closes the screen
		mUi.mCallbacks.sendBackCommand(mDevice);
		assertTrue(mUi.mFinished);

		mUi.mFinished = false;
		// An empty stack also closes the screen on back.
		mDevice.getBrowseIdStack().clear();
		mUi.mCallbacks.sendBackCommand(mDevice);
		assertTrue(mUi.mFinished);
	}

	/**
	 * Plays from in the browsed list Alpha, Beta, Gamma, sets the mode, runs the action and answers
	 * the track the controller then played, null when it played none.
	 */
	private String after(String from, MediaPlayMode mode, Runnable action) {
		// Reloads the list each time, so every call starts from the same list whatever earlier
		// calls left behind.
		mController.onMediaListUpdate(DMS, "Songs", new ArrayList<SLDmsBrowsedItem>(
				Arrays.asList(track("Alpha"), track("Beta"), track("Gamma"))));
		mUi.mCallbacks.sendPlayCommand(mDevice, track(from));
		// the bulb took the track, and the controller starts it
		mBulb.setMedia(track(from).getResUri(), from, "", "", 200, "");
		mController.onSetAVTransportURI(mBulb.getUuid(), 0, 0, "");
		// The mode is set only after playback has started, so only the action that follows sees
		// it.
		mDevice.setCurrentMeidaPlayMode(mode);
		action.run();
		// Reads the name of the track the controller has picked as current. That name counts only
		// when the bulb shows the stop that comes before a play command.
		return BulbStandIn.STOPPED.equals(mBulb.getPlayState()) ? mDevice.getCurrentMediaPlayItem().getName() : null;
	}

	private void pressNext() {
		mUi.mCallbacks.sendNextCommand(mDevice);
	}

	private void pressPrevious() {
		mUi.mCallbacks.sendPreviousCommand(mDevice);
	}

	private void trackEnds() {
		mController.doCurrentPlayComplete(mDevice);
	}

	private static SLDmsBrowsedItem track(String name) {
		SLDmsBrowsedItem track = item(name, "Songs", 4);
		track.setResUri("http://127.0.0.1/" + name + ".mp3");
		track.setDmsUuid(DMS);
		return track;
	}

	private static SLDmsBrowsedItem item(String id, String parentId, int type) {
		// The display name is the last path segment: "Artist/Ann" gives "Ann", and an id with no
		// slash is used whole.
		return new SLDmsBrowsedItem(id, parentId, id.substring(id.lastIndexOf('/') + 1), "", type, "", "", "");
	}

	/** A browse screen: it keeps the controller's callbacks and whether it was closed. */
	private static class BrowseUi implements SLMediaController.MediaBrowseUi {
		/**
		 * Set by the controller through setCallbacks; the tests call into the controller through
		 * this field.
		 */
		SLMediaController.MediaUiCallbacks mCallbacks;
		boolean mFinished;

		@Override
		public void setCallbacks(SLMediaController.MediaUiCallbacks callbacks) {
			mCallbacks = callbacks;
		}

		@Override
		public boolean isForegroundUi() {
			return false;
		}

		@Override
		public void showLoadingProgress(boolean loading) {
		}

		@Override
		public void showErrorDialog(String error, long delayMillis) {
		}

		@Override
		public void dismissErrorDialog(String error) {
		}

		@Override
		public void showErrorToast(String deviceId, String errorMsg) {
		}

		@Override
		public void onLoadBrowseList(ArrayList<SLDmsBrowsedItem> browsedList) {
		}

		@Override
		public void onActivityfinish() {
			// The tests check this flag to see whether back closed the screen.
			mFinished = true;
		}
	}
}
