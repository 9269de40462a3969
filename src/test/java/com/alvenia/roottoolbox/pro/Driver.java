package com.alvenia.roottoolbox.pro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alvenia.roottoolbox.pro.Lists.MenuList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Drives the app's screens in the tests, and reads and writes the storage of the phone that
 * stubs/su plays (target/device).
 */
final class Driver {
	/**
	 * The folder that holds the phone's storage for the tests; device() resolves paths under it.
	 */
	static final File DEVICE = new File("target/device");
	/**
	 * The lun file of the phone's USB mass-storage gadget (the stand-in that stubs/jvm/bin/java lays
	 * in this JVM's /sys).
	 */
	static final File LUN_FILE = new File("/sys/devices/platform/usb_mass_storage/lun0/file");
	/**
	 * Must equal the id the app posts the dual mount notification under, since tests look the
	 * notification up by it.
	 */
	static final int DUAL_MOUNT_NOTIFICATION = 2452482;

	private Driver() {
	}

	static File device(String path) {
		return new File(DEVICE, path);
	}

	static void write(File file, String text) {
		// Makes missing folders first; any existing content is replaced.
		file.getParentFile().mkdirs();
		try {
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static String read(File file) {
		try {
			// A missing file reads as "", so an absent log counts as empty.
			return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	static void delete(File file) {
		// null for a plain or missing file; then only the delete below runs, and a missing path is
		// no error.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	/**
	 * Where the record of what the phone's root shell is sent (stubs/su keeps it in /cache/su.log)
	 * ends now.
	 */
	static int shellLogEnd() {
		// A length in chars, the same unit that indexOf uses in waitForCommand.
		return read(device("cache/su.log")).length();
	}

	/**
	 * Waits for the record to show the command, sent after the end given.
	 */
	static void waitForCommand(int logEnd, String command) {
		// Matches a whole line. The leading "\n" shifts indexes by one, so the old log's last
		// newline can open the match: old log "a\n" (end 2), new log "a\nb\n" gives "\na\nb\n",
		// where "\nb\n" is found at 2.
		waitFor(() -> ("\n" + read(device("cache/su.log"))).indexOf("\n" + command + "\n", logEnd) >= 0);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds: the app's own threads need a short wait.
	 */
	static void waitFor(BooleanSupplier condition) {
		// Fails after 20 s. Checks every 20 ms, idling the looper first so posted toasts and
		// dialogs exist.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Opens a screen as the home list does: its activity with the extra item_id.
	 */
	static <T extends Activity> T open(Class<T> screen, String itemId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("item_id", itemId);
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Taps the entry of a screen's list whose first line is the one given.
	 */
	static void tap(Activity activity, String entry) {
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		for (int i = 0; i < list.getCount(); i++) {
			// The first entry whose first line matches exactly wins.
			if (((MenuList) list.getItemAtPosition(i)).getLine1().equals(entry)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle();
				return;
			}
		}
		fail("no entry " + entry);
	}

	/**
	 * Taps a file or folder in a file chooser dialog.
	 */
	static void choose(Dialog chooser, String name) {
		ViewGroup files = (ViewGroup) chooser.findViewById(R.id.linearLayoutFiles);
		for (int i = 0; i < files.getChildCount(); i++) {
			if (((TextView) files.getChildAt(i)).getText().toString().equals(name)) {
				files.getChildAt(i).performClick();
				idle();
				return;
			}
		}
		fail("no file " + name);
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Presses a button (AlertDialog.BUTTON_*) of the latest dialog.
	 */
	static void press(int button) {
		// Acts on the latest AlertDialog only.
		dialog().getButton(button).performClick();
		idle();
	}
}
