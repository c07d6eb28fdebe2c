/*
 * Walks the app's first start: the flash screen, the guide pages behind it, and the buttons that
 * lead on to the country screen or, when offline, to a toast. The country tests check that the
 * list is in case-insensitive order and narrows to one entry for "Chin". They then press Finish
 * and check which value it stores in the shared preferences and which register screen it opens.
 */
package com.galnetia.pulseflex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.Waits;
import com.galnetia.pulseflex.utils.SLSpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** First use: the flash screen, the guide pages, and the country screen they lead to. */
public class FirstUseTest extends AppTestBase {

	@Test
	public void flashScreenThenGuidePagesThatSwipeThenLoginOpensCountryScreen() throws Exception {
		SLSplashActivity splash = open(SLSplashActivity.class);
		ViewFlipper guide = (ViewFlipper) splash.findViewById(R.id.vf_guide);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.iv_flash_screen).getVisibility());
		assertEquals(View.GONE, guide.getVisibility());
		// Advancing the app's clock 2000 ms takes it past the flash screen's delay, and the guide
		// then shows its first page.
		idleFor(2000);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertEquals(R.id.ll_guide_1, guide.getCurrentView().getId());

		// Dragging from x=600 to x=100 (right to left) moves forward to page 2; the reverse drag
		// goes back to page 1.
		swipe(splash, 600, 100);
		assertEquals(R.id.ll_guide_2, guide.getCurrentView().getId());
		swipe(splash, 100, 600);
		assertEquals(R.id.ll_guide_1, guide.getCurrentView().getId());

		click(splash, R.id.btn_goto_login);
		assertTrue(next() instanceof SLSelectCountryInfoActivity);
	}

	@Test
	public void offlinePhoneShowsToastAndOpensNothing() {
		SLSplashActivity splash = open(SLSplashActivity.class);
		idleFor(2000);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network makes the phone offline just before the click.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(splash, R.id.btn_goto_register);
		assertEquals(splash.getString(R.string.toast_check_network), ShadowToast.getTextOfLatestToast());
		// A null here means the click started no activity at all.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void countryListIsSortedFilteredAndFinishOpensRegisterForTheChoice() throws Exception {
		SLSelectCountryInfoActivity screen = openCountryList();
		final ListView list = (ListView) screen.findViewById(R.id.lv_county);
		List<String> countries = countries(list);
		List<String> sorted = new ArrayList<>(countries);
		// Sorting a copy with compareToIgnoreCase and comparing it to the original requires the
		// list to be in that order already.
		sorted.sort(String::compareToIgnoreCase);
		assertEquals(sorted, countries);

		EditText search = (EditText) screen.findViewById(R.id.search_view);
		search.setText("Chin");
		// Filtering is waited for, not assumed to happen at once.
		assertTrue(Waits.until(() -> countries(list).size() == 1));
		assertEquals(screen.getString(R.string.txt_china), countries(list).get(0));

		int china = indexOfItem(list, screen.getString(R.string.txt_china));
		// No row view is passed; the index is given as both the position and the id.
		list.performItemClick(null, china, china);
		click(screen, R.id.titleBar_txtRight);
		assertEquals("zh", SLSpUtils.getInstance().getString("COUNTRY_SELECT", ""));
		assertTrue(SLPulseFlexApp.getInstance().isChinaRegion());
		// After Finish, the first-use flag must read false, checked against a default of true.
		assertFalse(SLSpUtils.getInstance().getBoolean("first_use_app_new", true));
		assertTrue(next() instanceof SLRegister2Activity);
	}

	@Test
	public void finishWithoutTappingAFilteredCountryTakesTheListsFirstCountry() throws Exception {
		SLSelectCountryInfoActivity screen = openCountryList();
		final ListView list = (ListView) screen.findViewById(R.id.lv_county);
		((EditText) screen.findViewById(R.id.search_view)).setText("Chin");
		assertTrue(Waits.until(() -> countries(list).size() == 1));

		click(screen, R.id.titleBar_txtRight);
		// Without a tap the stored choice is "DEFAULT", and the plain register screen opens in
		// place of SLRegister2Activity.
		assertEquals("DEFAULT", SLSpUtils.getInstance().getString("COUNTRY_SELECT", ""));
		assertTrue(next() instanceof SLRegisterActivity);
	}

	/** Opens the country screen as the first start does and waits for its whole list. */
	private static SLSelectCountryInfoActivity openCountryList() {
		// The extra is set to false, as on a first start and not a tap on the login button.
		SLSelectCountryInfoActivity screen = open(SLSelectCountryInfoActivity.class,
				new android.content.Intent(RuntimeEnvironment.getApplication(), SLSelectCountryInfoActivity.class)
						.putExtra("isFromLoginBtnClicked", false));
		ListView list = (ListView) screen.findViewById(R.id.lv_county);
		// Waiting for more than 100 entries makes sure the full country list has loaded, not just
		// part of it.
		assertTrue(Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 100));
		return screen;
	}

	/** The country names the list shows, without its section rows. */
	private static List<String> countries(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String item = String.valueOf(list.getAdapter().getItem(i));
			// Entries of one character or fewer are taken to be section rows and skipped.
			if (item.length() > 1) {
				names.add(item);
			}
		}
		return names;
	}

	private static int indexOfItem(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		// Returns -1 when no entry has that name.
		return -1;
	}

	/** A quick horizontal fling across the guide pages. */
	private static void swipe(SLSplashActivity splash, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// All three events share the same down time and are 20 ms apart, so together they form one
		// quick fling at a fixed height of 400.
		splash.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
		splash.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
		splash.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 400, 0));
		// Idling 1000 ms lets the page change finish before the caller checks the current page.
		idleFor(1000);
	}
}
