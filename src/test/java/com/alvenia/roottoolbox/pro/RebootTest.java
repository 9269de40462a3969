/*
 * Opens the Reboot screen once and confirms each entry in turn, checking the exact command line it
 * writes to the fake reboot log; Hotboot is checked through the shell log instead.
 */
package com.alvenia.roottoolbox.pro;

import static com.alvenia.roottoolbox.pro.Driver.device;
import static com.alvenia.roottoolbox.pro.Driver.press;
import static com.alvenia.roottoolbox.pro.Driver.read;
import static com.alvenia.roottoolbox.pro.Driver.tap;
import static com.alvenia.roottoolbox.pro.Driver.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The Reboot screen (RebootActivity, RebootFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class RebootTest {

	@Test
	public void eachEntryAsksThenSendsItsCommand() {
		// Each pair is a list label and the exact text expected in the log, including the space in
		// the plain reboot command.
		String[][] entries = { { "Reboot", "reboot \n" }, { "Reboot recovery", "reboot recovery\n" },
				{ "Reboot bootloader", "reboot bootloader\n" }, { "Reboot download mode", "reboot download\n" },
				{ "Poweroff", "reboot -p\n" } };
		File reboots = device("cache/reboot.log");
		Activity reboot = Driver.open(RebootActivity.class, "Reboot");
		for (String[] entry : entries) {
			// Removing the log first means waitFor can only pass once this entry has written it; a
			// leftover file would pass at once with the previous command.
			Driver.delete(reboots);
			tap(reboot, entry[0]);
			press(AlertDialog.BUTTON_POSITIVE);
			waitFor(() -> reboots.exists());
			assertEquals(entry[1], read(reboots));
		}
		// Recording where the shell log ends makes waitForCommand look only at commands sent after
		// the Hotboot tap.
		int logEnd = Driver.shellLogEnd();
		tap(reboot, "Hotboot");
		press(AlertDialog.BUTTON_POSITIVE);
		Driver.waitForCommand(logEnd, "busybox killall system_server");
	}
}
