/*
 * Exercises the Sound tab for a scene of one bulb: the volume bar, the left and right channel
 * icons, the EQ preset screen, and the hardware volume keys on the lights screen and on the main
 * screen. Each step is checked against the state the bulb reports. After the bulb is stopped, the
 * test reopens the screens and checks that a preset picked then does not replace the one shown.
 * The tab, channels and lit helpers look under the Sound fragment because the Brightness tab
 * shares its ids, and lit reads which drawable resource an icon was created from through
 * Robolectric.
 */
package com.galnetia.pulseflex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.Waits;
import com.galnetia.pulseflex.ui.fragment.SLSoundFragment;
import com.galnetia.pulseflex.utils.SLSpUtils;

import org.junit.Test;

import standin.BulbStandIn;

/** The Sound tab of the lights screen and the phone's volume keys, for a scene of one bulb. */
public class LightsSoundTest extends AppTestBase {

	@Test
	public void volumeChannelAndEqReachTheBulbAndShowAndVolumeKeysStepTheSceneVolume() throws Exception {
		int userId = cloud.addUser("b1-sound@example.com", "secret12", "Sol");
		cloud.addScene("b1-sound@example.com", "Den", "53:00:00:00:00:06;");
		joinWifi("b1-home", "53:00:00:00:00:1e");
		BulbStandIn bulb = bulb(userId, "127.0.3.6", "53:00:00:00:00:06", "LampS");
		logIn("b1-sound@example.com", "secret12");
		SLSpUtils.getInstance().putBoolean("isSceneGuideLayoutShowed", true);
		SLMainActivity main = (SLMainActivity) next();
		// An enabled play/pause button is the sign that the scene's bulb was found on the network.
		assertTrue(Waits.until(() -> main.findViewById(R.id.iv_play_pause).isEnabled()));

		click(main, R.id.layout_lights_server_root);
		SLLightsServerActivity lights = (SLLightsServerActivity) next();
		click(lights, R.id.btn_sound);
		View sound = tab(lights);
		slide((SeekBar) sound.findViewById(R.id.seekb_zone), 30);
		idleFor(150);
		// The bar value of 30 must reach the bulb as its volume.
		assertTrue(Waits.until(() -> bulb.getVolume() == 30));

		// the bulb plays on both channels; a tap on the left one leaves the right one
		assertTrue(Waits.until(() -> lit(sound, R.id.iv_channel_left) && lit(sound, R.id.iv_channel_right)));
		channels(sound).findViewById(R.id.iv_channel_left).performClick();
		// After the tap, the bulb's channel becomes 1, and the icons then show the left side unlit
		// and the right side still lit.
		assertTrue(Waits.until(() -> bulb.getChannel() == 1));
		assertTrue(!lit(sound, R.id.iv_channel_left) && lit(sound, R.id.iv_channel_right));

		sound.findViewById(R.id.rl_eq).performClick();
		SLLightsEqActivity eq = (SLLightsEqActivity) next();
		ListView presets = (ListView) eq.findViewById(R.id.list_view_select);
		// Taps the preset at list position 2 with id 2. The bulb's EQ value is expected to equal
		// that index.
		presets.performItemClick(presets.getChildAt(2), 2, 2);
		assertTrue(Waits.until(() -> bulb.getEq() == 2));
		click(eq, R.id.titleBar_btnLeft);
		// Hands the EQ screen's result back to the lights screen so the tab's label can update.
		returnResult(eq, lights);
		assertEquals(lights.getResources().getStringArray(R.array.eq_array)[2],
				((TextView) sound.findViewById(R.id.tv_sound_type)).getText().toString());

		lights.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		idleFor(150);
		// Starting from 30, one press of the up key must make both the bulb and the bar read 36, a
		// step of 6.
		assertTrue(Waits.until(() -> bulb.getVolume() == 36
				&& ((SeekBar) sound.findViewById(R.id.seekb_zone)).getProgress() == 36));
		click(lights, R.id.titleBar_btnLeft);
		// The down key on the main screen steps the scene's volume back by 6, from 36 to 30.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		idleFor(150);
		assertTrue(Waits.until(() -> bulb.getVolume() == 30));

		// a preset that the unreachable bulb doesn't take leaves the one shown
		bulb.stop();
		click(main, R.id.layout_lights_server_root);
		SLLightsServerActivity again = (SLLightsServerActivity) next();
		click(again, R.id.btn_sound);
		tab(again).findViewById(R.id.rl_eq).performClick();
		SLLightsEqActivity unreachable = (SLLightsEqActivity) next();
		presets = (ListView) unreachable.findViewById(R.id.list_view_select);
		// Picks preset 3 while the bulb is stopped, then idles so the failed send has time to play
		// out.
		presets.performItemClick(presets.getChildAt(3), 3, 3);
		idleFor(300);
		click(unreachable, R.id.titleBar_btnLeft);
		returnResult(unreachable, again);
		// The label must still show preset 2, which was set while the bulb was reachable.
		assertEquals(again.getResources().getStringArray(R.array.eq_array)[2],
				((TextView) tab(again).findViewById(R.id.tv_sound_type)).getText().toString());
	}

	/** The Sound tab's page (the Brightness tab has views with the same ids). */
	private static View tab(SLLightsServerActivity lights) {
		for (Fragment tab : lights.getSupportFragmentManager().getFragments()) {
			if (tab instanceof SLSoundFragment) {
				return tab.getView();
			}
		}
		throw new AssertionError("no Sound tab");
	}

	/** The bulb's row in the channel list. */
	private static View channels(View sound) {
		// The scene has a single bulb, so the first child of the channel list is its row.
		return ((ListView) sound.findViewById(R.id.lv_devices_channel)).getChildAt(0);
	}

	/** The bulb's channel icon shows its side playing. */
	private static boolean lit(View sound, int id) {
		ImageView icon = (ImageView) channels(sound).findViewById(id);
		// An icon counts as lit only when its drawable was created from voice_channel_1.
		return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.voice_channel_1;
	}
}
