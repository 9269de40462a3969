/*
 * Tests the Wipe screen over a fake data folder that before each test holds only this app's
 * folder. Rubbish data lists and deletes folders of apps not installed, and each other wipe
 * deletes a seeded file after its confirm dialog. Test order is fixed by name.
 */
package com.alvenia.roottoolbox.pro;

import static com.alvenia.roottoolbox.pro.Driver.device;
import static com.alvenia.roottoolbox.pro.Driver.dialog;
import static com.alvenia.roottoolbox.pro.Driver.press;
import static com.alvenia.roottoolbox.pro.Driver.read;
import static com.alvenia.roottoolbox.pro.Driver.tap;
import static com.alvenia.roottoolbox.pro.Driver.waitFor;
import static com.alvenia.roottoolbox.pro.Driver.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The Wipe screen (WipeActivity, WipeFragment).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the cache partition wipe first, see pom.xml
public class WipeTest {
	/**
	 * The fake data folder whose subfolders stand for installed apps' data.
	 */
	private final File apps = device("data/data");
	private Activity wipe;

	@Before
	public void keepOnlyThisAppsData() {
		// Clearing and recreating the folder keeps files from one test out of the next, so each
		// rubbish list holds only what its own test added.
		Driver.delete(apps);
		new File(apps, "com.alvenia.roottoolbox.pro").mkdirs();
		wipe = Driver.open(WipeActivity.class, "Wipe");
	}

	@Test
	public void rubbishDataDeletesTheChosenFoldersOfAppsNoLongerInstalled() {
		File gone = new File(apps, "com.example.gone");
		gone.mkdirs();
		tap(wipe, "Rubbish data");
		ListView choices = dialog().getListView();
		// This app's own folder is installed and so is not offered; only the added folder is.
		assertEquals(1, choices.getCount());
		assertEquals("/data/data/com.example.gone", choices.getItemAtPosition(0));
		// Clicking the only row marks it chosen before the confirm button is pressed.
		choices.performItemClick(choices.getChildAt(0), 0, 0);
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> !gone.exists());
		// Deleting the chosen folder must leave the installed app's folder in place.
		assertTrue(new File(apps, "com.alvenia.roottoolbox.pro").exists());
	}

	@Test
	public void rubbishDataWithNoneFoundSaysSo() {
		tap(wipe, "Rubbish data");
		assertEquals("No rubbish data found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rubbishDataFindsNoneWhenTheDataFoldersCantBeListed() {
		// With the folder gone, listing it finds nothing, which the app reports as no rubbish.
		Driver.delete(apps);
		tap(wipe, "Rubbish data");
		assertEquals("No rubbish data found", ShadowToast.getTextOfLatestToast());
		((WipeFragment) ((FragmentActivity) wipe).getSupportFragmentManager().findFragmentById(R.id.menuitem_detail_container)).vt = null; // su could not be started
		tap(wipe, "Rubbish data");
		// With vt cleared, the tap opens no dialog at all.
		assertNull(dialog()); // no "/data/data/" to delete
	}

	@Test
	public void eachWipeAsksThenDeletesItsFiles() {
		// Each pair is a list label, spelled as the screen shows it, and a file that wipe must
		// delete.
		String[][] wipes = { { "Cache partition/Delvik cache", "cache/recovery/last_log" },
				{ "Battery stats", "data/system/batterystats.bin" },
				{ "Internet cache", "data/data/com.example.browser/databases/webview.db" },
				{ "Download history", "data/data/com.android.providers.downloads/databases/downloads.db" } };
		for (String[] entry : wipes) {
			File file = device(entry[1]);
			// The file is written just before each tap, so its deletion can only come from that
			// wipe.
			write(file, "data");
			tap(wipe, entry[0]);
			press(AlertDialog.BUTTON_POSITIVE);
			waitFor(() -> !file.exists());
		}
		// After the loop the reboot log holds the plain reboot command that one of these wipes
		// sends.
		assertEquals("reboot \n", read(device("cache/reboot.log")));
	}
}
