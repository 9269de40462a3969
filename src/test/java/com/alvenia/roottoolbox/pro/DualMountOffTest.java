/*
 * A single Robolectric test that turns dual mount on through the Mount screen, takes the intent
 * its notification would launch and starts RemoveDualMountNotificationActivity with it. It then
 * checks the lun file, the toast, the cleared notification, the media-mounted broadcast and the
 * remount command sent to the root shell.
 */
package com.alvenia.roottoolbox.pro;

import static com.alvenia.roottoolbox.pro.Driver.DUAL_MOUNT_NOTIFICATION;
import static com.alvenia.roottoolbox.pro.Driver.LUN_FILE;
import static com.alvenia.roottoolbox.pro.Driver.dialog;
import static com.alvenia.roottoolbox.pro.Driver.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Dual mount off (RemoveDualMountNotificationActivity), which the "Dual mount is on" notification opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DualMountOffTest {

	@Test
	public void theDualMountNotificationTurnsDualMountOffAndRescansTheSdcard() {
		// An empty lun file and a mounted external storage state ready the phone before dual mount
		// is turned on.
		Driver.write(LUN_FILE, "");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Driver.tap(Driver.open(MountActivity.class, "Mount"), "USB mount options");
		// The second item of the USB mount options dialog turns dual mount on and posts the
		// notification read below.
		shadowOf(dialog()).clickOnItem(1);
		Driver.idle();
		Intent fromNotification = shadowOf(shadowOf(WarningScreenTest.notifications()).getNotification(DUAL_MOUNT_NOTIFICATION).contentIntent).getSavedIntent();

		// The log's end is taken before the activity starts, so only commands it sends are
		// matched.
		int logEnd = Driver.shellLogEnd();
		Activity off = Robolectric.buildActivity(RemoveDualMountNotificationActivity.class, fromNotification).setup().get();
		assertEquals("off /dev/block/mmcblk0p1\n", read(LUN_FILE));
		assertEquals("Dual mount SDCard off", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(WarningScreenTest.notifications()).getNotification(DUAL_MOUNT_NOTIFICATION));
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(Intent.ACTION_MEDIA_MOUNTED, broadcasts.get(broadcasts.size() - 1).getAction());
		Driver.waitForCommand(logEnd, "mount -o rw,remount -t vfat /dev/block/vold/179:1 /sdcard/");
		// The activity closes itself once its work is done.
		assertTrue(off.isFinishing());
	}
}
