/*
 * Exercises SLDeviceManager, the singleton that turns scene infos from the cloud into SLScene
 * objects and keeps the list of free bulbs. The first test sets up the fake cloud and real
 * discovery and waits until both have run. The others call setScenesInfo directly with hand-built
 * infos. Because the manager is shared across tests, each test uses its own scene ids, and any
 * listener it adds is removed in a finally block.
 */
package com.galnetia.pulseflex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.Waits;
import com.galnetia.pulseflex.controller.SLSmartDeviceController;
import com.galnetia.pulseflex.info.SLSceneInfo;
import com.galnetia.pulseflex.models.SLDevice;
import com.galnetia.pulseflex.models.SLScene;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** How SLDeviceManager builds the scenes and the free bulbs, and whom it tells. */
public class SLDeviceManagerTest extends AppTestBase {

	@Test
	public void bulbInAScenesMacListGoesToThatSceneAndABoundBulbInNoSceneIsFree() throws Exception {
		String account = "s2-build@example.com";
		int userId = cloud.addUser(account, "secret12", "Bo");
		int neighbourId = cloud.addUser("s2-build-neighbour@example.com", "secret12", "Al");
		// Bulbs 11 and 12 are bound to this user and bulb 13 to the neighbour. Discovery finds all
		// three, so the free list has to tell them apart.
		bulb(userId, "127.0.2.11", "52:00:00:00:00:11", "Desk");
		bulb(userId, "127.0.2.12", "52:00:00:00:00:12", "Spare");
		bulb(neighbourId, "127.0.2.13", "52:00:00:00:00:13", "Theirs");
		// A scene's MAC list ends each MAC with a semicolon; the empty list makes Hall a scene
		// with no bulb.
		cloud.addScene(account, "Den", "52:00:00:00:00:11;");
		cloud.addScene(account, "Hall", "");

		// Logging in loads the user's bound bulbs and scenes; discovery finds the bulbs around.
		logIn(account, "secret12");
		SLUpnpManager.getInstance().startUpnpService();

		SLDeviceManager manager = SLDeviceManager.getInstance();
		// The free list is filled only after discovery and login have both finished, so the wait
		// covers it as well as the three discovered bulbs.
		assertTrue(Waits.until(() -> isFound("52:00:00:00:00:11") && isFound("52:00:00:00:00:12")
				&& isFound("52:00:00:00:00:13") && !manager.getFreeDevices().isEmpty()));
		SLScene den = scene("Den");
		// The scene's device joins the cloud record (uuid) with the locally discovered bulb (MAC),
		// so both must carry the same MAC.
		assertEquals("52:00:00:00:00:11", den.getDevice().getCloudDevice().getUuid());
		assertEquals("52:00:00:00:00:11", den.getDevice().getLocalDevice().getMacAddress());
		SLScene hall = scene("Hall");
		assertTrue(hall.isEmptyScene());
		assertNull(hall.getDevice());
		List<String> free = new ArrayList<>();
		for (SLDevice device : manager.getFreeDevices()) {
			free.add(device.getLocalDevice().getMacAddress());
		}
		// Bulb 11 belongs to Den and bulb 13 to another user, so only 12 is free.
		assertEquals(Arrays.asList("52:00:00:00:00:12"), free);
	}

	@Test
	public void sceneKeepsItsObjectAcrossReloads() {
		SLDeviceManager manager = SLDeviceManager.getInstance();
		manager.setScenesInfo(infos(info(900001, "Den", ""), info(900002, "Hall", "")));
		SLScene den = manager.getScene(900001);

		// The reload reorders the two scenes and renames 900001 to Study with one MAC. The manager
		// has to update the existing object instead of making a new one.
		manager.setScenesInfo(infos(info(900002, "Hall", ""), info(900001, "Study", "52:00:00:00:00:14;")));

		assertSame(den, manager.getScene(900001));
		// The list follows the new order, so 900001 now sits at index 1, yet it is still the same
		// object.
		assertSame(den, manager.getScenes().get(1));
		assertEquals("Study", den.getName());
		assertEquals(Arrays.asList("52:00:00:00:00:14"), Arrays.asList(den.getMacs()));
	}

	@Test
	public void everyListenerHearsRemovalsAndAdditionsUntilItIsRemoved() {
		SLDeviceManager manager = SLDeviceManager.getInstance();
		manager.setScenesInfo(infos(info(900011, "Den", ""), info(900012, "Hall", "")));
		List<String> first = new ArrayList<>();
		List<String> second = new ArrayList<>();
		// The type argument is 0 for a removal and anything else counts as an addition, as heard()
		// prints it.
		SLDeviceManager.OnScenesChangeListener firstListener = (scene, type) -> first.add(heard(scene, type));
		SLDeviceManager.OnScenesChangeListener secondListener = (scene, type) -> second.add(heard(scene, type));
		manager.setOnScenesChangeListener(firstListener);
		manager.setOnScenesChangeListener(secondListener);
		try {
			manager.setScenesInfo(infos(info(900012, "Hall", ""), info(900013, "Loft", "")));
			// Hall is kept and raises no event; the removal of Den is heard before the addition of
			// Loft, in that order, by both listeners.
			assertEquals(Arrays.asList("Den removed", "Loft added"), first);
			assertEquals(first, second);

			manager.removeOnScenesChangeListener(secondListener);
			// Once the second listener is removed, only the first hears Hall leave, and the scene
			// can no longer be found by id.
			manager.removeScene(manager.getScene(900012));
			assertEquals(Arrays.asList("Den removed", "Loft added", "Hall removed"), first);
			assertEquals(Arrays.asList("Den removed", "Loft added"), second);
			assertNull(manager.getScene(900012));
		} finally {
			manager.removeOnScenesChangeListener(firstListener);
			manager.removeOnScenesChangeListener(secondListener);
		}
	}

	private static boolean isFound(String mac) {
		// A bulb counts as found once SLSmartDeviceController lists a device with its MAC.
		return SLSmartDeviceController.getInstance().getSmartDevices().stream()
				.anyMatch(device -> mac.equals(device.getMacAddress()));
	}

	private static SLScene scene(String name) {
		// Looks a scene up by name; get() throws if no scene has that name, which fails the test.
		return SLDeviceManager.getInstance().getScenes().stream()
				.filter(scene -> name.equals(scene.getName())).findFirst().get();
	}

	private static String heard(SLScene scene, int type) {
		return scene.getName() + (type == 0 ? " removed" : " added");
	}

	private static SLSceneInfo info(long id, String name, String macList) {
		SLSceneInfo info = new SLSceneInfo();
		info.setId(id);
		info.setName(name);
		info.setMacList(macList);
		return info;
	}

	/**
	 * Returns a mutable ArrayList, because setScenesInfo takes that type and Arrays.asList gives a
	 * fixed-size list.
	 */
	private static ArrayList<SLSceneInfo> infos(SLSceneInfo... infos) {
		return new ArrayList<>(Arrays.asList(infos));
	}
}
