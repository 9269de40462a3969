package com.alvenia.roottoolbox.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Dual mount off (RemoveDualMountNotificationActivity), which the "Dual mount is on" notification opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DualMountOffTest {

	@Test
	public void withoutTheDualMountFileTheShellRefusesTheWriteAndTheSdcardIsRescanned() {
		int logEnd = Driver.shellLogEnd();
		Activity off = Robolectric.buildActivity(RemoveDualMountNotificationActivity.class).setup().get();
		Driver.waitForCommand(logEnd, "busybox echo off /dev/block/mmcblk0p1 > ");
		assertEquals("Failed to turn off dual mount SDCard", ShadowToast.getTextOfLatestToast());
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(Intent.ACTION_MEDIA_MOUNTED, broadcasts.get(0).getAction());
		assertTrue(off.isFinishing());
	}
}
