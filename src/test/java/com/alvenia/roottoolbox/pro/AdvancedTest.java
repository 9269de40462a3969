/*
 * Robolectric tests of the Advanced screen: each opens AdvancedActivity afresh, taps entries of
 * its list through Driver, and checks files under external storage and the device folder the root
 * shell works in. One test follows the MD5 sum fixer through its dialog and the folder chooser;
 * two follow the system apps list from loading to uninstalling, once with a working backup and
 * once with one that can't be made.
 */
package com.alvenia.roottoolbox.pro;

import static com.alvenia.roottoolbox.pro.Driver.choose;
import static com.alvenia.roottoolbox.pro.Driver.device;
import static com.alvenia.roottoolbox.pro.Driver.press;
import static com.alvenia.roottoolbox.pro.Driver.read;
import static com.alvenia.roottoolbox.pro.Driver.tap;
import static com.alvenia.roottoolbox.pro.Driver.waitFor;
import static com.alvenia.roottoolbox.pro.Driver.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.alvenia.roottoolbox.pro.Lists.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The Advanced screen (AdvancedActivity, AdvancedFragment) and its system apps list
 * (SystemAppsFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class AdvancedTest {
	private AdvancedActivity advanced;

	@Before
	public void openAdvanced() {
		// Runs before each test, so every test starts on a new Advanced screen opened with the
		// item id "Advanced".
		advanced = Driver.open(AdvancedActivity.class, "Advanced");
	}

	@Test
	public void md5SumFixerWritesTheSumsOfTheBackupInTheFolderChosen() {
		File backup = new File(Environment.getExternalStorageDirectory(), "clockworkmod/backup/2026-12-01");
		write(new File(backup, "boot.img"), "boot");
		write(new File(backup, "system.ext4.tar"), "system");
		tap(advanced, "MD5 sum fixer");
		// The positive button of the fixer's dialog brings up the file chooser, which is then
		// taken as the latest dialog.
		press(AlertDialog.BUTTON_POSITIVE);
		Dialog chooser = ShadowDialog.getLatestDialog();
		choose(chooser, "clockworkmod");
		choose(chooser, "backup");
		choose(chooser, "2026-12-01");
		// OK hands the folder that is open, the backup folder, to the chooser's listeners; the
		// expected file has one line per file: its sum, two spaces, then its name.
		chooser.findViewById(R.id.buttonOk).performClick();
		assertEquals("881cc4157ed641a365a86452f27ed745  boot.img\n54b53072540eeeb8f8e9343e71f28176  system.ext4.tar\n",
				read(new File(backup, "nandroid.md5")));
	}

	/**
	 * Registers a package with Robolectric's package manager; sourceDir sets where its APK lives,
	 * which the test below uses to split apps under /system from those under /data/app.
	 */
	private static void install(String packageName, String label, String sourceDir) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = sourceDir;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void systemAppsListsTheAppsUnderSystemAndUninstallsOneAfterBackingItUp() {
		install("com.example.clock", "Clock", "/system/app/Clock.apk");
		install("eu.chainfire.supersu", "SuperSU", "/system/app/SuperSU.apk");
		install("com.example.notes", "Notes", "/data/app/Notes.apk");
		write(device("system/app/Clock.apk"), "clock app");
		File backup = new File(Environment.getExternalStorageDirectory(), "roottoolbox/systemappbackup/com.example.clock");

		tap(advanced, "System apps option");
		// Loading runs off the main thread, so the test polls until its completion toast appears.
		waitFor(() -> "System application loaded".equals(ShadowToast.getTextOfLatestToast()));
		ListView apps = (ListView) advanced.findViewById(R.id.listView1);
		// Only Clock is listed: Notes lives under /data/app, and the second app under /system is
		// left out as well.
		assertEquals(1, apps.getCount());
		assertEquals("Clock", ((App) apps.getItemAtPosition(0)).getTitle());

		// performItemClick needs a row view; a fresh one from the adapter is enough to open the
		// app's details dialog.
		apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
		Dialog app = ShadowDialog.getLatestDialog();
		assertEquals("/system/app/Clock.apk", ((TextView) app.findViewById(R.id.app_path)).getText().toString());
		assertEquals("com.example.clock", ((TextView) app.findViewById(R.id.package_name)).getText().toString());
		app.findViewById(R.id.uninstall_button).performClick();
		// The uninstall finishes through posted work, so the main looper is drained before the
		// backup and the removal are checked.
		Driver.idle();
		assertEquals("clock app", read(backup));
		assertFalse(device("system/app/Clock.apk").exists());

		// The positive button of the dialog left after uninstalling opens the reboot screen in the
		// detail pane.
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(advanced.getSupportFragmentManager().findFragmentById(R.id.menuitem_detail_container) instanceof RebootFragment);
	}

	@Test
	public void systemAppsUninstallKeepsTheAppWhenItsBackupFails() {
		install("com.example.clock", "Clock", "/system/app/Clock.apk");
		write(device("system/app/Clock.apk"), "clock app");
		// A plain file named roottoolbox takes the place of the backup folder's parent, so the
		// folder can't be created and the backup fails.
		write(new File(Environment.getExternalStorageDirectory(), "roottoolbox"), ""); // a file where the backup folder goes
		tap(advanced, "System apps option");
		waitFor(() -> "System application loaded".equals(ShadowToast.getTextOfLatestToast()));
		ListView apps = (ListView) advanced.findViewById(R.id.listView1);
		apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.uninstall_button).performClick();
		Driver.idle();
		assertTrue(ShadowToast.showedToast("An error has occured"));
		assertTrue(device("system/app/Clock.apk").exists());
		// No alert dialog at all shows the screen stopped before asking for a reboot.
		assertNull(Driver.dialog()); // no "Reboot Required"
	}
}
