package com.alvenia.roottoolbox.pro;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class BuildProp_Editor_Menu extends PreferenceActivity {

	private ArrayList backupNames = new ArrayList();

	/**
	 * Reads a file through `cat` and keeps the output only if it ends with the shell's success
	 * marker. For example, "a=1\n:RET=0\n" becomes "a=1". A failed command or a thrown exception
	 * yields "".
	 */
	private String readFile(String path) {

		String result = "";
		try {

			result = shellExecutor.run("cat " + path).output;
		} catch (Exception e) {

			e.printStackTrace();
		}
		if (!result.endsWith("\n:RET=0\n")) {
			return ""; // the read failed
		}
		result = result.replace("\n:RET=0\n", "");
		return result;
	}

	/**
	 * Fills backupNames and propEditorEntries from propEditorDir. An unreadable folder leaves the
	 * list empty, because the null-listing exception is swallowed.
	 */
	final ArrayList listBackups() {

		if (!backupNames.isEmpty()) {

			backupNames.clear();
		}
		try {

			File f = new File(BuildProp_Editor_Menu.this.propEditorDir);
			File[] files = f.listFiles();

			for (int i = 0; i < files.length; i++) {

				backupNames.add(files[i].getName());
			}

			propEditorEntries = new CharSequence[backupNames.size()];

			for (int i = 0; i < propEditorEntries.length; i++) {

				propEditorEntries[i] = (CharSequence) backupNames.get(i);
			}
		} catch (Exception e) {
		}

		return backupNames;
	}

	/**
	 * For example, propString "ro.foo : 1" becomes "ro.foo=1" and newString "ro.foo ::2" becomes
	 * "ro.foo=2". Every occurrence of the first is replaced with the second, and the last step
	 * runs `setprop ro.foo 2`.
	 */
	final void replaceProperty(final String propString, final String newString) {

		try {

			// Stale copies are removed before the fresh copy is made. Errors here are ignored.
			shellExecutor.run("busybox rm " + Environment.getExternalStorageDirectory() + "/build.prop");
			shellExecutor.run("busybox rm " + Environment.getExternalStorageDirectory() + "/fileOut.txt");
			shellExecutor.run("busybox cp /system/build.prop " + Environment.getExternalStorageDirectory() + "/build.prop");
		} catch (Exception e) {
		}

		File propFile = new File(Environment.getExternalStorageDirectory() + "/build.prop");

		// If the copy did not produce a file, the method does nothing further and /system is never
		// remounted.
		if (propFile.exists()) {

			String buildProp = readFile(Environment.getExternalStorageDirectory() + "/build.prop");
			// An empty read, whether from failure or an empty file, stops here before anything is
			// written back.
			if (buildProp.equals("")) {
				return; // never write an empty build.prop over the system's
			}

			FileWriter fileWriter;
			try {

				File fileOut = new File(Environment.getExternalStorageDirectory() + "/fileOut.txt");
				// The writer opens in append mode, so it relies on the earlier rm having removed
				// fileOut.txt. If that rm failed, the new text is added after the old content.
				fileOut.createNewFile();
				fileWriter = new FileWriter(fileOut, true);
				BufferedWriter out = new BufferedWriter(fileWriter);

				buildProp = buildProp.replace(propString.replace(" : ", "="), newString.replace(" ::", "="));

				out.write(buildProp);
				out.newLine();
				out.flush();
				out.close();

				// /system is remounted read-write only around the copy. The filesystem type and
				// block device are fixed strings.
				shellExecutor.run("mount -o rw,remount -t yaffs2 /dev/block/mtdblock3 /system");
				// Success is judged by ":RET=0" in the copy's output. The failure toast is posted
				// with runOnUiThread, so it works from whichever thread calls this.
				if (!shellExecutor.run("busybox cp " + Environment.getExternalStorageDirectory() + "/fileOut.txt /system/build.prop").output.contains(":RET=0")) { // this will overwrite the /system/build.prop file and set its new contents accordingly
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(BuildProp_Editor_Menu.this, "Failed to save build.prop", Toast.LENGTH_LONG).show();
						}
					});
				}
				// These steps run whatever the copy's outcome: permissions are set to 644, /system
				// is remounted read-only, the temporary files are deleted and setprop applies the
				// new value.
				shellExecutor.run("chmod 644 /system/build.prop");
				shellExecutor.run("mount -o ro,remount -t yaffs2 /dev/block/mtdblock3 /system");
				shellExecutor.run("busybox rm " + Environment.getExternalStorageDirectory() + "/build.prop");
				shellExecutor.run("busybox rm " + Environment.getExternalStorageDirectory() + "/fileOut.txt");
				shellExecutor.run("setprop " + newString.replace("::", ""));
			} catch (IOException e) {

				e.printStackTrace();
			} catch (Exception e) {
			}
		}
	}

	final int backupCount() {

		return backupNames.size();
	}

	/**
	 * Turns getprop output into display lines, so "[ro.foo]: [1]" becomes "ro.foo : 1". Empty
	 * output still yields one empty line, so the length is never 0.
	 */
	final String[] getPropertyLines() {

		String str = "";
		try {
			str = shellExecutor.run("getprop").output;
		} catch (Exception e) {
			e.printStackTrace();
		}

		String input = str.replace("\n:RET=0\n", "");
		String[] propertyLines = input.split("\n");

		ArrayList properties = new ArrayList();

		for (String i : propertyLines) {
			properties.add(i.replace("[", "").replace("]", "").replace(": ", " : "));
		}
		return (String[]) properties.toArray(new String[properties.size()]);
	}

	/**
	 * Re-lists the backups and runs getprop again on each call. backupPref and advancedEditPref
	 * must already be looked up.
	 */
	final void refreshSummaries() {

		listBackups();
		backupPref.setSummary(getString(R.string.backups) + " : " + backupCount());
		advancedEditPref.setSummary(getString(R.string.properties) + ":" + getPropertyLines().length);

	}

	// CharSequence arrays
	CharSequence[] propEditorEntries;

	// Strings
	String propEditorDir, unused1, unused2, unused3;

	// Preferences
	Preference backupPref;
	Preference advancedEditPref;

	// Shell
	ShellExecutor shellExecutor;

	// EditText
	EditText editText;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.buildprop_editor_preferences);

		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

		SharedPreferences prefs = getSharedPreferences(this.getPackageName() + "_preferences", MODE_PRIVATE);
		String str = prefs.getString("Example", "");

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		if (str.equals("gbs1hhb651t6")) {

			alert.setTitle(R.string.application_not_licensed)
					.setMessage(R.string.this_application_is_not_licensed_Please_purchase_it_from_android_market)
					.setPositiveButton(R.string.buy_app, new BuildPropBuyAppListener(BuildProp_Editor_Menu.this))
					.setNegativeButton(R.string.exit, new BuildPropExitListener(BuildProp_Editor_Menu.this)).setCancelable(false)
					.setOnKeyListener(new BuildPropKeyListener(BuildProp_Editor_Menu.this));

			AlertDialog alertDialog = alert.create();

			alertDialog.show();
		} else if (str.equals("vgs45bhsr6")) {

			// Licensed
		} else {

			alert.setTitle(getString(R.string.license_check))
					.setMessage(getString(R.string.please_connect_to_the_internet_to_allow_for_license_check))
					.setPositiveButton(getString(R.string.refresh), new BuildPropRefreshListener(BuildProp_Editor_Menu.this))
					.setNegativeButton(getString(R.string.exit), new BuildPropLicenseExitListener(BuildProp_Editor_Menu.this));

			AlertDialog alertDialog = alert.create();

			alertDialog.show();
		}

		// Initialize the shell executor
		try {
			shellExecutor = new ShellExecutor();
		} catch (final IOException e1) {
			e1.printStackTrace();
		} catch (final InterruptedException e1) {
			e1.printStackTrace();
		}

		propEditorDir = Environment.getExternalStorageDirectory() + "/RootToolbox/PropEditor/";

		File propEditorDirectory = new File(propEditorDir);
		propEditorDirectory.mkdirs();

		listBackups();

		try {

			shellExecutor = new ShellExecutor();
		} catch (IOException e) {

			e.printStackTrace();
		} catch (InterruptedException e) {

			e.printStackTrace();
		}

		backupPref = this.findPreference("backup_and_restore");
		advancedEditPref = this.findPreference("advanced_edit");

		// This must follow the two findPreference calls, because refreshSummaries writes to both
		// fields.
		refreshSummaries();

		backupPref.setOnPreferenceClickListener(new BackupRestoreListener(BuildProp_Editor_Menu.this));
		advancedEditPref.setOnPreferenceClickListener(new AdvancedEditListener(BuildProp_Editor_Menu.this));
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The first back press returns to Advanced_Menu instead of the default back behaviour.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

			startActivity(new Intent(BuildProp_Editor_Menu.this, Advanced_Menu.class));
			finish();
			return true;
		} else {

			return super.onKeyDown(keyCode, event);
		}
	}
}
