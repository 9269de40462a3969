/*
 * Builds the Advanced settings screen, which links to boot animation, recovery, boot image, md5
 * fixer, system apps and build.prop tools. onCreate first shows a license dialog, chosen by a
 * stored preference value, then creates a ShellExecutor. It finds the current boot animation file,
 * makes three working folders on external storage, and lists their contents into name lists and
 * CharSequence arrays that the click listeners use. When a file picker returns, onActivityResult
 * maps request codes 1–4 to a worker thread and shows a progress dialog for each.
 */
package com.alvenia.roottoolbox.pro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Advanced_Menu extends PreferenceActivity {

	/**
	 * Each name list is one reused instance: its list method clears it and refills it, so a
	 * reference returned earlier changes on the next call.
	 */
	private ArrayList bootAnimationNames = new ArrayList();
	private ArrayList recoveryNames = new ArrayList();
	private ArrayList bootNames = new ArrayList();
	
	private ArrayList dirNames = new ArrayList();
	
	/**
	 * Fills bootAnimationNames from the files in bootAnimationDir, then copies the names into
	 * bootAnimationEntries in the same order. bootAnimationDir must already be set, which onCreate
	 * does before its first call.
	 */
	final ArrayList listBootAnimations() {

		if (!bootAnimationNames.isEmpty()) {

			bootAnimationNames.clear();
		}
		try {

			File f = new File(Advanced_Menu.this.bootAnimationDir);
			File[] files = f.listFiles();

			// If the folder is missing or is not a directory, listFiles returns null and this loop
			// throws. The catch below swallows that, so the list stays empty and
			// bootAnimationEntries keeps its old value, which is null before any successful call.
			for (int i = 0; i < files.length; i++) {

				bootAnimationNames.add(files[i].getName());
			}

			// The array is rebuilt to the list's size, so three files give three entries at
			// indexes 0–2.
			bootAnimationEntries = new CharSequence[bootAnimationNames.size()];

			for (int i = 0; i < bootAnimationEntries.length; i++) {

				bootAnimationEntries[i] = (CharSequence) bootAnimationNames
						.get(i);
			}
		} catch (Exception e) {

		}

		return bootAnimationNames;
	}
	
	/**
	 * Lists any path into dirNames and dirEntries. These are shared across calls, so each call
	 * replaces the previous listing, and directoryCount reports only the most recent one.
	 */
	final ArrayList listDirectory(final String systemDir) {

		if (!dirNames.isEmpty()) {

			dirNames.clear();
		}
		try {

			File f = new File(systemDir);
			File[] files = f.listFiles();

			for (int i = 0; i < files.length; i++) {

				dirNames.add(files[i].getName());
			}

			dirEntries = new CharSequence[dirNames.size()];

			for (int i = 0; i < dirEntries.length; i++) {

				dirEntries[i] = (CharSequence) dirNames.get(i);
			}
		} catch (Exception e) {

		}

		return dirNames;
	}
	
	final int directoryCount() {

		return dirNames.size();
	}
	
	final int bootAnimationCount() {

		return bootAnimationNames.size();
	}

	/**
	 * Lists recoveryDir into recoveryNames and recoveryEntries. It follows the same clear, list
	 * and copy steps as listBootAnimations, including the silent empty result when the folder
	 * can't be read.
	 */
	final ArrayList listRecoveries() {

		if (!recoveryNames.isEmpty()) {

			recoveryNames.clear();
		}
		try {

			File f = new File(Advanced_Menu.this.recoveryDir);
			File[] files = f.listFiles();

			for (int i = 0; i < files.length; i++) {

				recoveryNames.add(files[i].getName());
			}

			recoveryEntries = new CharSequence[recoveryNames.size()];

			for (int i = 0; i < recoveryEntries.length; i++) {

				recoveryEntries[i] = (CharSequence) recoveryNames.get(i);
			}
		} catch (Exception e) {

		}

		return recoveryNames;
	}

	final int recoveryCount() {

		return recoveryNames.size();
	}

	/**
	 * Lists bootDir into bootNames and bootEntries, with the same null-listing behaviour as the
	 * other list methods.
	 */
	final ArrayList listBoots() {

		if (!bootNames.isEmpty()) {

			bootNames.clear();
		}
		try {

			File f = new File(Advanced_Menu.this.bootDir);
			File[] files = f.listFiles();

			for (int i = 0; i < files.length; i++) {

				bootNames.add(files[i].getName());
			}

			bootEntries = new CharSequence[bootNames.size()];

			for (int i = 0; i < bootEntries.length; i++) {

				bootEntries[i] = (CharSequence) bootNames.get(i);
			}
		} catch (Exception e) {

		}

		return bootNames;
	}

	final int bootCount() {

		return bootNames.size();
	}

	// CharSequence arrays
	CharSequence[] bootAnimationEntries;
	/**
	 * Each array mirrors its name list after a successful list call, and it is what the listeners
	 * receive as selectable items.
	 */
	CharSequence[] recoveryEntries;
	CharSequence[] bootEntries;
	CharSequence[] dirEntries;

	// Strings
	String recoveryDir, bootDir;
	String bootAnimationDir, unused1, unused2, unused3;

	/**
	 * onCreate sets this from the first of three known locations that exists. It stays null if
	 * none of them exists.
	 */
	String bootAnimationPath;

	// EditText
	EditText editText;

	// Progress Dialog
	ProgressDialog progressDialog;

	// Shell
	ShellExecutor shellExecutor;

	// Overridden methods
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request codes 1–4 start, in order: a boot animation import, a recovery flash, a boot
		// animation change and a boot image flash. Each runs only on RESULT_OK and takes the
		// chosen file's path from the returned data Uri.
		switch (requestCode) {

		case 1:

			if (resultCode == RESULT_OK) {

				String path = data.getData().getPath();

				// The import case keeps its dialog local and passes it to the worker. Cases 2–4
				// instead store the dialog in the progressDialog field and pass the worker only
				// the activity.
				ProgressDialog importDialog = ProgressDialog.show(Advanced_Menu.this,
						getString(R.string.importing_boot_animation),
						getString(R.string.please_wait));
				importDialog.setCancelable(true);

				// The job runs on a new thread, so the UI thread stays free while the dialog is
				// shown.
				Thread importBootAnimationThread = new Thread(
						new ImportBootAnimation(Advanced_Menu.this, path,
								importDialog));

				importBootAnimationThread.start();
			}

			break;

		case 2:

			if (resultCode == RESULT_OK) {

				String path = data.getData().getPath();

				progressDialog = ProgressDialog.show(Advanced_Menu.this,
						getString(R.string.flashing_recovery),
						getString(R.string.please_wait));
				progressDialog.setCancelable(true);

				Thread recoveryFlashThread = new Thread(
						new FlashRecovery(Advanced_Menu.this, path));

				recoveryFlashThread.start();
			}

			break;
		case 3:

			if (resultCode == RESULT_OK) {

				String path = data.getData().getPath();

				progressDialog = ProgressDialog.show(Advanced_Menu.this,
						getString(R.string.changing_boot_animation),
						getString(R.string.please_wait));
				progressDialog.setCancelable(true);

				Thread bootAnimationThread = new Thread(
						new ChangeBootAnimation(Advanced_Menu.this, path));

				bootAnimationThread.start();
			}

			break;
		case 4:

			if (resultCode == RESULT_OK) {

				String path = data.getData().getPath();

				progressDialog = ProgressDialog.show(Advanced_Menu.this,
						getString(R.string.flashing_boot),
						getString(R.string.please_wait));
				progressDialog.setCancelable(true);

				Thread flashBootThread = new Thread(new FlashBoot(
						Advanced_Menu.this, path));

				flashBootThread.start();
			}

			break;
		}
	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.advanced_preferences);

		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

		// The license state is read from the "Example" key in the package's default-named
		// preference file. A missing key yields "", which falls through to the license-check
		// branch.
		SharedPreferences prefs = getSharedPreferences(this.getPackageName()
				+ "_preferences", MODE_PRIVATE);
		String str = prefs.getString("Example", "");

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		// One constant shows a non-cancelable not-licensed dialog with buy and exit buttons, and a
		// second constant means licensed. Any other value, including none, shows the license-check
		// dialog with refresh and exit buttons.
		if (str.equals("gbs1hhb651t6")) {

			alert.setTitle(R.string.application_not_licensed)
					.setMessage(
							R.string.this_application_is_not_licensed_Please_purchase_it_from_android_market)
					.setPositiveButton(R.string.buy_app,
							new BuyAppListener(Advanced_Menu.this))
					.setNegativeButton(R.string.exit,
							new ExitAppListener(Advanced_Menu.this))
					.setCancelable(false)
					.setOnKeyListener(new LicenseKeyListener(Advanced_Menu.this));

			AlertDialog alertDialog = alert.create();

			alertDialog.show();
		} else if (str.equals("vgs45bhsr6")) {

			// Licensed
		} else {

			alert.setTitle(getString(R.string.license_check))
					.setMessage(
							getString(R.string.please_connect_to_the_internet_to_allow_for_license_check))
					.setPositiveButton(getString(R.string.refresh),
							new RefreshListener(Advanced_Menu.this))
					.setNegativeButton(getString(R.string.exit),
							new LicenseExitListener(Advanced_Menu.this));

			AlertDialog alertDialog = alert.create();

			alertDialog.show();
		}

		// This builder is passed to the click listeners below unbuilt, so they share one builder.
		AlertDialog.Builder alertTwo = new AlertDialog.Builder(this);

		editText = new EditText(this);

		// If construction throws, the error is only printed and shellExecutor stays null for the
		// listeners.
		try {

			shellExecutor = new ShellExecutor();

		} catch (IOException e) {

			e.printStackTrace();
		} catch (InterruptedException e) {

			e.printStackTrace();
		}

		Preference bootAnimationPref = this.findPreference("bootanimation");
		Preference recovery = this.findPreference("recovery");
		Preference boot = this.findPreference("boot");
		Preference md5SumFixer = this.findPreference("md5_sum_fixer");
		Preference systemApps = this.findPreference("system_apps");
		Preference buildPropEditor = this.findPreference("build_prop_editor");

		File file1 = new File("/data/local/bootanimation.zip");
		File file2 = new File("/system/media/bootanimation.zip");
		File file3 = new File("/system/customize/resource/bootanimation.zip");

		// The order sets priority: /data/local wins over /system/media, which wins over
		// /system/customize/resource.
		if (file1.exists()) {

			bootAnimationPath = "/data/local/bootanimation.zip";
		} else if (file2.exists()) {

			bootAnimationPath = "/system/media/bootanimation.zip";
		} else if (file3.exists()) {

			bootAnimationPath = "/system/customize/resource/bootanimation.zip";
		}

		// The three working folders sit under external storage. mkdirs creates any missing parents
		// and simply returns false when a folder already exists.
		recoveryDir = Environment.getExternalStorageDirectory()
				+ "/RootToolbox/Recovery/";
		bootDir = Environment.getExternalStorageDirectory()
				+ "/RootToolbox/Boot/";
		bootAnimationDir = Environment.getExternalStorageDirectory()
				+ "/RootToolbox/Bootanimation/";

		File recoveryDirectory = new File(recoveryDir);
		File bootDirectory = new File(bootDir);
		File bootAnimationDirectory = new File(bootAnimationDir);

		recoveryDirectory.mkdirs();
		bootDirectory.mkdirs();
		bootAnimationDirectory.mkdirs();

		// These run after the folders are created, so the entry arrays are filled before any
		// listener is clicked.
		listBootAnimations();
		listBoots();
		listRecoveries();

		File file4 = new File("/system/bin/bootanimation");
		File file5 = new File("/system/bin/bootanimation.backup");

		buildPropEditor
				.setOnPreferenceClickListener(new OpenBuildPropEditor(
						Advanced_Menu.this));

		// The boot animation listener is chosen once per creation. If /system/bin/bootanimation
		// exists, it gets the exists listener. Otherwise, if the backup exists, it gets the backup
		// listener; if neither exists, it gets the install listener.
		if (file4.exists()) {

			bootAnimationPref
					.setOnPreferenceClickListener(new BootAnimationExistsListener(
							Advanced_Menu.this, alertTwo));
		} else if (file5.exists()) {

			bootAnimationPref
					.setOnPreferenceClickListener(new BootAnimationBackupListener(
							Advanced_Menu.this, alertTwo));
		} else {

			bootAnimationPref
					.setOnPreferenceClickListener(new BootAnimationInstallListener(
							Advanced_Menu.this, alertTwo));
		}

		recovery.setOnPreferenceClickListener(new RecoveryListener(
				Advanced_Menu.this, alertTwo));

		boot.setOnPreferenceClickListener(new BootListener(Advanced_Menu.this,
				alertTwo));

		md5SumFixer
				.setOnPreferenceClickListener(new Md5SumFixerListener(
						Advanced_Menu.this, alertTwo));

		systemApps
				.setOnPreferenceClickListener(new SystemAppsListener(
						Advanced_Menu.this));
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back press, with a repeat count of 0, goes to Main_Menu and finishes this
		// activity. Held-key repeats and all other keys go to the default handler.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {

			startActivity(new Intent(Advanced_Menu.this, Main_Menu.class));
			finish();
			return true;
		} else {

			return super.onKeyDown(keyCode, event);
		}
	}
}
