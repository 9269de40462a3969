/*
 * Covers the Mount screen against fake device files: a mounts table, a dual-mount LUN file and the
 * external storage state, all seeded before each test opens the screen. Each test taps an entry,
 * reads or picks from the list dialog it opens, then checks the toast, the rewritten files, the
 * last broadcast or the posted notification.
 */
package com.alvenia.roottoolbox.pro;

import static com.alvenia.roottoolbox.pro.Driver.DUAL_MOUNT_NOTIFICATION;
import static com.alvenia.roottoolbox.pro.Driver.LUN_FILE;
import static com.alvenia.roottoolbox.pro.Driver.device;
import static com.alvenia.roottoolbox.pro.Driver.dialog;
import static com.alvenia.roottoolbox.pro.Driver.read;
import static com.alvenia.roottoolbox.pro.Driver.tap;
import static com.alvenia.roottoolbox.pro.Driver.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The Mount screen (MountActivity, MountFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class MountTest {
	/**
	 * A fresh Mount activity opened by openMount before every test.
	 */
	private Activity mount;

	@Before
	public void openMount() {
		// The table has /system and / read-only but no factory partition, which fixes the option
		// labels checked at 129. Remounts are asserted by reading this same file back.
		write(device("proc/mounts"), "rootfs / rootfs ro,relatime 0 0\n/dev/block/mtdblock3 /system yaffs2 ro,relatime 0 0\n");
		// An empty LUN file is enough for the dual mount option to read "Found"; deleting it is
		// what makes it read "Error".
		write(LUN_FILE, "");
		// The USB options refuse to open unless storage is mounted. The last test switches this to
		// shared to see that refusal.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mount = Driver.open(MountActivity.class, "Mount");
	}

	/**
	 * Labels of the latest dialog's list, in list order, so index i here is the option passed to
	 * choose(i).
	 */
	private static String[] options() {
		ListView list = dialog().getListView();
		String[] options = new String[list.getCount()];
		for (int i = 0; i < options.length; i++)
			options[i] = list.getItemAtPosition(i).toString();
		return options;
	}

	/**
	 * Idle after the click so the toast, file writes and broadcasts it causes have happened before
	 * the test asserts on them.
	 */
	private static void choose(int option) {
		shadowOf(dialog()).clickOnItem(option);
		Driver.idle();
	}

	@Test
	public void systemMountOptionsRemountThePartitionTheOtherWay() {
		tap(mount, "System mount options");
		assertArrayEquals(new String[] { "System (/System - RO)", "Factory (/Factory - Partition not found)", "Rootfs (/ - RO)" }, options());
		choose(0);
		assertEquals("System mounted as RW", ShadowToast.getTextOfLatestToast());
		assertTrue(read(device("proc/mounts")).contains(" /system yaffs2 rw,"));

		// The second round shows the label follows the current mount state: after the RW remount
		// it reads RW, and choosing it again goes back to RO.
		tap(mount, "System mount options");
		assertEquals("System (/System - RW)", options()[0]);
		choose(0);
		assertEquals("System mounted as RO", ShadowToast.getTextOfLatestToast());
		tap(mount, "System mount options");
		// Index 2 is Rootfs, seeded read-only, so picking it remounts it read-write.
		choose(2);
		assertEquals("Rootfs mounted as RW", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void systemMountOptionsSayWhenAPartitionIsNotFound() {
		tap(mount, "System mount options");
		choose(1);
		assertEquals("Partition not found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void usbMountOptionsRescanTheSdcardAndDualMountIt() {
		tap(mount, "USB mount options");
		// Index 1 is the dual mount entry; index 0, chosen next, is the one that sends the
		// media-mounted broadcast.
		assertEquals("Dual mount Sdcard (Found)", options()[1]);
		choose(0);
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the most recent broadcast is checked, so earlier ones do not matter.
		assertEquals(Intent.ACTION_MEDIA_MOUNTED, broadcasts.get(broadcasts.size() - 1).getAction());

		tap(mount, "USB mount options");
		choose(1);
		// Dual mount writes the sdcard block device, newline included, into the LUN file.
		assertEquals("/dev/block/mmcblk0p1\n", read(LUN_FILE));
		assertEquals("Dual mount Sdcard on", ShadowToast.getTextOfLatestToast());
		Notification notification = shadowOf(WarningScreenTest.notifications()).getNotification(DUAL_MOUNT_NOTIFICATION);
		assertEquals("Dual mount is on", notification.extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void usbMountOptionsSayWhenTheDualMountFilesAreNotFound() {
		LUN_FILE.delete();
		tap(mount, "USB mount options");
		assertEquals("Dual mount Sdcard (Error)", options()[1]);
		choose(1);
		assertEquals("Dual mount files not found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void usbMountOptionsNeedTheSdcardMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
		tap(mount, "USB mount options");
		assertEquals("SDCard not mounted", ShadowToast.getTextOfLatestToast());
	}
}
