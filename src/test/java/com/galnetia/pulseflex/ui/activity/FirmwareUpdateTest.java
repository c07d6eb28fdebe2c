/*
 * Drives the firmware update screens through the app's own UI and checks each bulb row's version
 * and status text, with one bulb row named fwOld that starts on an older version and one named
 * fwNew that does not. One test reaches the update list from the prompt dialog and updates the
 * older bulb alone, recording each status its row passes through. The other reaches it from the
 * About screen, stops the older bulb, then runs update-all and expects that row marked failed. The
 * helpers advance the app's clock in small steps so work the app posts can run between checks.
 */
package com.galnetia.pulseflex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.Waits;
import com.galnetia.pulseflex.controller.SLFirmwareVersionController;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.protocol.SLFirmwareGetVersionProtocol;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.BulbStandIn;

/** Firmware update: a row per bulb online, updated one by one or all together. */
public class FirmwareUpdateTest extends AppTestBase {

	@After
	public void withdrawFirmware() {
		// The controller is a shared singleton, so its update flag is reset along with the cloud's
		// firmware version to keep an update from carrying into the next test.
		cloud.setFirmwareVersion(null);
		SLFirmwareVersionController.getInstance().setIsNeedUpdate(false);
	}

	@Test
	public void scenePagePromptOpensUpdateWhereTheOlderBulbDownloadsInstallsAndRunsTheNewFirmware()
			throws Exception {
		BulbStandIn older = logInWithOlderBulb("fw-prompt@example.com", "127.0.10.3", "5A:00:00:00:00:03",
				"127.0.10.4", "5A:00:00:00:00:04");
		assertTrue(Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(prompt.getContext().getString(R.string.msg_update_dialog), shadowOf(prompt).getMessage());
		confirm(prompt);
		SLFirmwareUpdateActivity update = (SLFirmwareUpdateActivity) next();
		ListView list = (ListView) update.findViewById(R.id.firmware_list_view);
		assertEquals(2, list.getAdapter().getCount());
		View row = row(list, "fwOld");
		assertEquals("v-US-1.0.11", text(row, R.id.tv_version_name));
		assertEquals(View.VISIBLE, row.findViewById(R.id.update_icon).getVisibility());
		assertEquals(update.getString(R.string.update_firmware_is_new), text(row(list, "fwNew"), R.id.update_text));

		// The observer has to be registered before the click, or the first recorded state (the
		// empty status text) would be missed.
		List<String> seen = watch(list, "fwOld");
		row.findViewById(R.id.update_icon).performClick();
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(until(() -> "v-US-1.0.12".equals(text(row(list, "fwOld"), R.id.tv_version_name))));
		String download = update.getString(R.string.update_firmware_download);
		String install = update.getString(R.string.update_firmware_install);
		// The states are download at 25, 50, 75 and 100 percent, then install at 50 percent, then
		// "is new". Repeats are dropped by watch, so the list records changes of state, not how
		// often the row was redrawn.
		assertEquals(Arrays.asList("", download + " 25%", download + " 50%", download + " 75%", download + " 100%",
				install + " 50%", update.getString(R.string.update_firmware_is_new)), seen);
		// The version is also asked of the bulb itself, so the test does not rest only on the
		// row's text.
		assertEquals("PulseFlexUS-1_0_12", reportedVersion(older.getIpAddress()));
		assertEquals(cloud.getBaseUrl() + "/firmware/index.xml", older.getFirmwareUrl());
	}

	@Test
	public void updateAllFromAboutMarksTheRowOfABulbThatStoppedAnsweringFailed() throws Exception {
		BulbStandIn older = logInWithOlderBulb("fw-fail@example.com", "127.0.10.5", "5A:00:00:00:00:05",
				"127.0.10.6", "5A:00:00:00:00:06");
		SLMainActivity main = SLMainActivity.getInstance();
		click(main, R.id.fragmentLeftmenu_ll_account);
		click(main, R.id.fragmentAccount_rl_about);
		SLAboutActivity about = (SLAboutActivity) next();
		assertTrue(Waits.until(() -> about.findViewById(R.id.tv_update_num_about).getVisibility() == View.VISIBLE));
		click(about, R.id.rl_update_about);
		SLFirmwareUpdateActivity update = (SLFirmwareUpdateActivity) next();
		ListView list = (ListView) update.findViewById(R.id.firmware_list_view);
		assertEquals(2, list.getAdapter().getCount());

		// The bulb is stopped before update-all, so its update fails while the other row keeps
		// showing "is new".
		older.stop();
		click(update, R.id.btn_update_all);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(until(() -> update.getString(R.string.prompt_upgrade_failure)
				.equals(text(row(list, "fwOld"), R.id.tv_version_name))));
		assertEquals(update.getString(R.string.update_firmware_is_new), text(row(list, "fwNew"), R.id.update_text));
	}

	/** The firmware version the bulb at this address reports when asked, as the app asks. */
	private static String reportedVersion(String ip) {
		// The lambda cannot assign a local variable, so the version goes into a one-element array.
		// It is read right after send returns; if no answer came by then, the result is null.
		String[] reported = new String[1];
		SLFirmwareGetVersionProtocol query = new SLFirmwareGetVersionProtocol();
		query.setProtocolParseResponseListener((sendIp, version) -> reported[0] = version);
		query.setSendIp(ip);
		assertTrue(query.send());
		return reported[0];
	}

	/** The texts of the bulb's row, as the screen redraws it each time a bulb's state changes. */
	private static List<String> watch(ListView list, String name) {
		List<String> seen = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				for (int i = 0; i < adapter.getCount(); i++) {
					if (name.equals(((SLSmartDevice) adapter.getItem(i)).getName())) {
						// Passing null as the recycled view builds a new row, so reading it leaves
						// the rows on screen untouched.
						View row = adapter.getView(i, null, list);
						String now = text(row, R.id.update_text);
						// The progress text is added only while it is visible, which gives entries
						// such as "Download 25%".
						if (row.findViewById(R.id.progress_bar_text).getVisibility() == View.VISIBLE) {
							now += " " + text(row, R.id.progress_bar_text);
						}
						// An entry is added only when it differs from the last one.
						if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(now)) {
							seen.add(now);
						}
					}
				}
			}
		});
		return seen;
	}

	private static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling 100 ms lets the work posted by the button's click run before the caller checks
		// anything.
		idleFor(100);
	}

	/** Lets the app's clock run while the bulbs work, until the condition holds (at most 20 s). */
	private static boolean until(BooleanSupplier condition) throws InterruptedException {
		// The 20 s limit is measured in real time. Each round advances the app's clock by 50 ms,
		// then sleeps 10 ms so the bulbs' threads can make progress.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			idleFor(50);
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	/** The row of the bulb with this name, as laid out. */
	private static View row(ListView list, String name) {
		// The brief idle lets a pending relayout run first. Only rows that are laid out get
		// searched, so a row scrolled off screen causes an AssertionError.
		idleFor(20);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(text(list.getChildAt(i), R.id.tv_device_name))) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row for " + name);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
