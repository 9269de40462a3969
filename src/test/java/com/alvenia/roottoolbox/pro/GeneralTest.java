/*
 * Robolectric tests of the General screen: each opens GeneralActivity afresh, taps an entry, and
 * checks the dialogs, toasts, files in the device folder and root shell commands that follow. The
 * battery test runs the toggle both ways, the permissions tests cover a working and a missing
 * shell, and the install tests cover a real APK and a file that is none.
 */
package com.alvenia.roottoolbox.pro;

import static com.alvenia.roottoolbox.pro.Driver.choose;
import static com.alvenia.roottoolbox.pro.Driver.device;
import static com.alvenia.roottoolbox.pro.Driver.dialog;
import static com.alvenia.roottoolbox.pro.Driver.press;
import static com.alvenia.roottoolbox.pro.Driver.read;
import static com.alvenia.roottoolbox.pro.Driver.tap;
import static com.alvenia.roottoolbox.pro.Driver.waitFor;
import static com.alvenia.roottoolbox.pro.Driver.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;

/**
 * The General screen (GeneralActivity, GeneralFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralTest {
	private Activity general;

	@Before
	public void openGeneral() {
		general = Driver.open(GeneralActivity.class, "General");
	}

	@Test
	public void aboutRootAndDeviceInfoShowTheirDialogs() {
		tap(general, "About Root");
		assertEquals("About Root", shadowOf(dialog()).getTitle().toString());
		tap(general, "Device info");
		// Only the model line of the device info message is checked, read from Build so it follows
		// whatever Robolectric reports.
		assertTrue(shadowOf(dialog()).getMessage().toString().contains(" -Model: " + Build.MODEL + "\n"));
	}

	@Test
	public void batteryPercentageOffersWhatTheSettingIsNotAndWritesIt() {
		File settings = device("data/system/settings_system");
		// With the setting at 0 the dialog offers Enable; after pressing it the file holds 1, and
		// the second tap below turns it back to 0.
		write(settings, "status_bar_show_battery_percent=0\n");
		int logEnd = Driver.shellLogEnd();
		tap(general, "Battery percentage");
		assertEquals("Enable", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("status_bar_show_battery_percent=1\n", read(settings));
		assertEquals("Battery percentage enabled", ShadowToast.getTextOfLatestToast());
		// The status bar restart reaches the root shell on another thread, so the test waits for
		// it in the log past logEnd.
		Driver.waitForCommand(logEnd, "killall com.android.systemui");

		tap(general, "Battery percentage");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("status_bar_show_battery_percent=0\n", read(settings));
		assertEquals("Battery percentage disabled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fixMarketLinksWipesThePlayStoreAndReboots() {
		// Old logs are deleted first so the waits below see only this run's reboot and pm wipe.
		Driver.delete(device("cache/reboot.log"));
		Driver.delete(device("data/system/pm.log"));
		int logEnd = Driver.shellLogEnd();
		tap(general, "Fix market links");
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> device("cache/reboot.log").exists());
		assertEquals("pm wipe com.android.vending\n", read(device("data/system/pm.log")));
		Driver.waitForCommand(logEnd, "busybox killall com.android.vending");
	}

	@Test
	public void fixPermissionsGivesEachAppItsFolders() throws Exception {
		// One packages.list line gives the package uid 10123 and its data folder; the folder's
		// contents should end up owned by that uid, and the data folder should get mode rwxr-x--x.
		write(device("data/system/packages.list"), "com.example.notes 10123 0 /data/data/com.example.notes\n");
		File prefs = device("data/data/com.example.notes/shared_prefs");
		write(new File(prefs, "notes.xml"), "<map />");
		tap(general, "Fix permissions");
		waitFor(() -> "Fixing permissions is complete".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10123, Files.getAttribute(prefs.toPath(), "unix:uid"));
		assertEquals(10123, Files.getAttribute(new File(prefs, "notes.xml").toPath(), "unix:uid"));
		assertEquals("rwxr-x--x", PosixFilePermissions.toString(Files.getPosixFilePermissions(prefs.getParentFile().toPath())));
	}

	@Test
	public void fixPermissionsWithoutARootShellEndsItsProgressWithAnError() {
		((GeneralFragment) ((FragmentActivity) general).getSupportFragmentManager().findFragmentById(R.id.menuitem_detail_container)).vt = null; // su could not be started
		tap(general, "Fix permissions");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("An error has occured", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void installAppFromSdcardInstallsTheApkChosen() throws Exception {
		File sdcard = Environment.getExternalStorageDirectory();
		// The install dialog reads a real package's label and name, so a packaged build output is
		// copied in as the APK.
		Files.copy(Paths.get("target/resources.ap_"), new File(sdcard, "toolbox.apk").toPath());
		write(new File(sdcard, "notes.txt"), "not an app");
		Driver.delete(device("data/app/toolbox.apk"));
		tap(general, "Install app from sdcard");
		ViewGroup files = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutFiles);
		// notes.txt is left out by the chooser's filter, leaving only the parent entry and the
		// APK.
		assertEquals(2, files.getChildCount()); // ".." and toolbox.apk
		choose(ShadowDialog.getLatestDialog(), "toolbox.apk");
		assertEquals("Root Toolbox Pro (com.alvenia.roottoolbox.pro) is already installed and will override the current version.\n\nDo you want to continue?",
				shadowOf(dialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "Install has been succesfull!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(device("data/app/toolbox.apk").exists());
	}

	@Test
	public void installAppFromSdcardToastsAnErrorForAFileThatIsNoApp() {
		write(new File(Environment.getExternalStorageDirectory(), "broken.apk"), "not an app");
		tap(general, "Install app from sdcard");
		choose(ShadowDialog.getLatestDialog(), "broken.apk");
		// A file that can't be read as a package toasts the error at once, with no confirmation
		// dialog and nothing copied to /data/app.
		assertEquals("An error has occured", ShadowToast.getTextOfLatestToast());
		assertFalse(device("data/app/broken.apk").exists());
	}
}
