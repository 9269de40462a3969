/*
 * Robolectric tests of the home list, driven by tapping the list fragment's rows by their HomeMenu
 * id. They check that each screen entry starts its activity with a matching item_id, that the
 * outside entries send view, share and mail intents, that a large screen loads the fragment in
 * place, that Up and the change log menu item work, and that SystemAppsActivity shows the list for
 * the item id it is given.
 */
package com.alvenia.roottoolbox.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import com.alvenia.roottoolbox.pro.Lists.HomeMenu;
import com.alvenia.roottoolbox.pro.Lists.MenuList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The home list (MenuItemListActivity), the options menu and the Up button.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private static MenuItemListActivity home() {
		return Robolectric.buildActivity(MenuItemListActivity.class).setup().get();
	}

	/**
	 * Looks the entry up in ITEM_MAP, takes its position in ITEMS, and uses that as the row's
	 * index among the list's child views, which holds while every row is laid out.
	 */
	private static void tap(MenuItemListActivity home, String entry) {
		ListView list = ((ListFragment) home.getSupportFragmentManager().findFragmentById(R.id.menuitem_list)).getListView();
		int position = HomeMenu.ITEMS.indexOf(HomeMenu.ITEM_MAP.get(entry));
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/**
	 * Share and mail go out wrapped in a chooser; this checks the wrapper and returns the intent
	 * inside it.
	 */
	private static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void screenEntriesOpenTheirActivityWithTheirItemId() {
		Class<?>[] screens = { GeneralActivity.class, RebootActivity.class, WipeActivity.class, MountActivity.class,
				AdvancedActivity.class, SettingsActivity.class };
		MenuItemListActivity home = home();
		for (Class<?> screen : screens) {
			// Each screen's entry id is its class name without "Activity", e.g. GeneralActivity
			// gives General.
			String entry = screen.getSimpleName().replace("Activity", "");
			tap(home, entry);
			Intent opened = shadowOf(home).getNextStartedActivity();
			assertEquals(screen.getName(), opened.getComponent().getClassName());
			assertEquals(entry, opened.getStringExtra("item_id"));
		}
	}

	@Test
	public void outsideEntriesSendTheirIntentsAndExitCloses() {
		MenuItemListActivity home = home();
		String page = "https://play.google.com/store/apps/details?id=com.alvenia.roottoolbox.pro";
		tap(home, "GooglePlus");
		Intent plus = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, plus.getAction());
		assertEquals("https://plus.google.com/share?url=" + page, plus.getDataString());

		tap(home, "Share");
		Intent share = chosen(shadowOf(home).getNextStartedActivity());
		assertEquals("text/plain", share.getType());
		assertEquals(page, share.getStringExtra(Intent.EXTRA_TEXT));

		tap(home, "Contact me");
		Intent mail = chosen(shadowOf(home).getNextStartedActivity());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "feedback@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Root Toolbox Pro", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		tap(home, "Exit");
		assertTrue(home.isFinishing());
	}

	@Test
	@Config(qualifiers = "large")
	public void onALargeScreenAnEntryFillsTheDetailPane() {
		MenuItemListActivity home = home();
		tap(home, "Wipe");
		// The fragment transaction is posted, so the looper is drained before the check.
		Driver.idle();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.menuitem_detail_container) instanceof WipeFragment);
		assertEquals("Wipe", home.getActionBar().getTitle());
	}

	@Test
	public void upReturnsToTheHomeList() {
		Activity general = Driver.open(GeneralActivity.class, "General");
		shadowOf(general).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(general).getNextStartedActivity();
		assertEquals(MenuItemListActivity.class.getName(), up.getComponent().getClassName());
	}

	@Test
	public void changeLogShowsTheLog() {
		// Only the dialog's title and the start of the log's text are checked, not the whole log.
		shadowOf(home()).clickMenuItem(FragmentActivityExtention.MENU_CHANGELOG);
		AlertDialog log = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Change Log", shadowOf(log).getTitle().toString());
		assertTrue(shadowOf(log).getMessage().toString().startsWith("Root Toolbox Pro change log"));
	}

	@Test
	public void systemAppsActivityShowsTheGeneralList() {
		// The item id General is passed rather than a system apps id, and the screen then shows
		// the General list and title.
		Activity systemApps = Driver.open(SystemAppsActivity.class, "General");
		ListView list = (ListView) systemApps.findViewById(R.id.listView1);
		assertEquals("About Root", ((MenuList) list.getItemAtPosition(0)).getLine1());
		assertEquals("General", systemApps.getActionBar().getTitle());
	}
}
