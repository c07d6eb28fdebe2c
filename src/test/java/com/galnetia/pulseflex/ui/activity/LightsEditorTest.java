package com.galnetia.pulseflex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.Waits;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.models.SLScene;
import com.galnetia.pulseflex.ui.fragment.SLScenesContentFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.BulbStandIn;

/**
 * The lights editor (Edit on the lights screen): bulbs move between the scene and the free list,
 * a bulb that joins a scene takes the scene's name on the bulb, two bulbs make a zone and one
 * moved out releases it, and Finish saves the scene's MAC list to the cloud.
 */
public class LightsEditorTest extends AppTestBase {

	private static final String MAC_A = "54:00:00:00:00:01";
	private static final String MAC_B = "54:00:00:00:00:02";
	private static final String MAC_C = "54:00:00:00:00:03";
	private static final String MAC_D = "54:00:00:00:00:04";

	@Test
	public void freeBulbMovedIntoAnEmptySceneIsRenamedAndSavedThenMovedOutAgain() throws Exception {
		String account = "b2-single@example.com";
		int userId = cloud.addUser(account, "secret12", "Sol");
		long sceneId = cloud.addScene(account, "Desk", "").id;
		BulbStandIn c = bulb(userId, "127.0.4.3", MAC_C, "LampC");
		SLMainActivity main = logInToMain(account, sceneId, 0, 1);

		Activity editor = openEditor(main);
		assertEquals(Arrays.asList("Scene bulbs", "Free bulbs", "LampC"), rows(editor));
		tap(editor, 2);
		assertEquals(Arrays.asList("Scene bulbs", "Desk_00_03", "Free bulbs"), rows(editor));
		finish(editor);
		assertEquals("Desk_00_03", c.getName());
		assertEquals(MAC_C + ";", cloud.getScenes(account).get(0).macList);
		assertEquals("Bulbs: 1", lightCount(main));

		editor = openEditor(main);
		assertEquals(Arrays.asList("Scene bulbs", "Desk_00_03", "Free bulbs"), rows(editor));
		tap(editor, 1);
		finish(editor);
		assertEquals("", cloud.getScenes(account).get(0).macList);
		assertTrue(Waits.until(() -> main.findViewById(R.id.tv_isempty).getVisibility() == View.VISIBLE));
	}

	@Test
	public void freeBulbJoinsTheScenesBulbInAZoneThatMovingItOutReleases() throws Exception {
		String account = "b2-zone@example.com";
		int userId = cloud.addUser(account, "secret12", "Zed");
		long sceneId = cloud.addScene(account, "Hall", MAC_A + ";").id;
		bulb(userId, "127.0.4.1", MAC_A, "LampA");
		BulbStandIn b = bulb(userId, "127.0.4.2", MAC_B, "LampB");
		SLMainActivity main = logInToMain(account, sceneId, 1, 1);

		Activity editor = openEditor(main);
		tap(editor, 3);
		// the scene's own bulb shows the name the lights screen gave it: not asserted
		assertEquals(Arrays.asList("Hall_00_02", "Free bulbs"), rows(editor).subList(2, 4));
		finish(editor);
		assertEquals("Hall_00_02", b.getName());
		assertEquals(MAC_A + ";" + MAC_B + ";", cloud.getScenes(account).get(0).macList);
		assertEquals("Bulbs: 2", lightCount(main));

		editor = openEditor(main);
		tap(editor, 2);
		assertEquals(Arrays.asList("Free bulbs", "Hall_00_02"), rows(editor).subList(2, 4));
		finish(editor);
		assertEquals(MAC_A + ";", cloud.getScenes(account).get(0).macList);
		assertTrue(Waits.until(() -> "Bulbs: 1".equals(lightCount(main))));
	}

	/** A known bulb announced again under another name keeps that name in the app. */
	@Test
	public void bulbRenamedWhileThePhoneWasNotListeningShowsItsNewNameAfterARefresh() throws Exception {
		String account = "b2-rename@example.com";
		int userId = cloud.addUser(account, "secret12", "Rae");
		long sceneId = cloud.addScene(account, "Den", "").id;
		BulbStandIn d = bulb(userId, "127.0.4.4", MAC_D, "LampD");
		SLMainActivity main = logInToMain(account, sceneId, 0, 1);

		d.setName("Porch");
		SLScenesContentFragment scenes = (SLScenesContentFragment) main.getSupportFragmentManager().getFragments()
				.stream().filter(f -> f instanceof SLScenesContentFragment).findFirst().get();
		scenes.getView().findViewById(R.id.titleBar_btnRight).performClick();
		assertTrue(Waits.until(() -> SLDeviceManager.getInstance().getFreeDevices().stream()
				.anyMatch(device -> "Porch".equals(device.getName()))));
		assertEquals(Arrays.asList("Scene bulbs", "Free bulbs", "Porch"), rows(openEditor(main)));
	}

	/**
	 * Logs in and opens the main screen once the scene shows its bulbs found on the network and
	 * the free bulbs are counted.
	 */
	private static SLMainActivity logInToMain(String account, long sceneId, int sceneBulbs, int freeBulbs)
			throws Exception {
		logIn(account, "secret12");
		SLMainActivity main = (SLMainActivity) next();
		assertTrue(Waits.until(() -> scene(sceneId) != null
				&& (sceneBulbs == 0 || scene(sceneId).getDevice() != null
						&& scene(sceneId).getDevice().getLocalDevice() != null)
				&& SLDeviceManager.getInstance().getFreeDevices().size() == freeBulbs));
		return main;
	}

	private static SLScene scene(long sceneId) {
		return SLDeviceManager.getInstance().getScene(sceneId);
	}

	/** The scene on the main screen, then Edit on the lights screen. */
	private static Activity openEditor(SLMainActivity main) throws Exception {
		click(main, R.id.layout_lights_server_root);
		Activity lights = next();
		assertTrue(lights instanceof SLLightsServerActivity);
		click(lights, R.id.titleBar_txtRight);
		Activity editor = next();
		assertTrue(editor instanceof SLLightsOperatingActivity);
		return editor;
	}

	/** Finish, and the editor closes once the cloud has the scene's MAC list. */
	private static void finish(Activity editor) {
		click(editor, R.id.titleBar_txtRight);
		assertTrue(Waits.until(editor::isFinishing));
	}

	/** The text of each row: the section titles and the bulbs' names. */
	private static List<String> rows(Activity editor) {
		ListView list = (ListView) editor.findViewById(R.id.lv_lights);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.tv_device_list_title);
			rows.add((title != null ? title : (TextView) row.findViewById(R.id.tv_device_name)).getText().toString());
		}
		return rows;
	}

	private static void tap(Activity editor, int position) {
		ListView list = (ListView) editor.findViewById(R.id.lv_lights);
		list.getAdapter().getView(position, null, list).findViewById(R.id.rl_root_item).performClick();
		idleFor(0);
	}

	private static String lightCount(SLMainActivity main) {
		return ((TextView) main.findViewById(R.id.tv_light_count)).getText().toString();
	}
}
