package com.alvenia.roottoolbox.pro;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class Debug_Menu extends PreferenceActivity {
	
	/**
	 * These titles and the divider head each report section and split the device details from the
	 * report body.
	 */
	String analysisTitle = "Advanced Device Analysis";
	String dualMountTitle = "Dual Mount";
	String systemMountTitle = "System Mount";
	String flashLightTitle = "Flash Light";
	String divider = "------------------";
	
	/**
	 * Runs toolbox getprop directly through ProcessBuilder rather than shellExecutor. It reads one
	 * byte at a time, appending each byte and printing it. An IOException is printed, and whatever
	 * was read so far is returned, possibly "".
	 */
	private String readModVersion() {

		String modVersion = "";
		try {
			String[] args = { "/system/bin/toolbox", "getprop", "ro.modversion" };
			Process process = new ProcessBuilder(args).start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[1];
			while (in.read(re) != -1) {
				System.out.println(new String(re));
				modVersion = modVersion + new String(re);
			}
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return modVersion;
	}

	/**
	 * Each flag includes one section, and an unselected section contributes "". For example, only
	 * props and mount give the props section, a blank-line gap and then the mount section.
	 */
	final void sendReport(final boolean props, final boolean path,
			final boolean mount, final boolean other) {

		String propno = "";

		if (props) {

			// ":RET=0" markers are removed, and "RET=1" becomes an error note, so "…:RET=1" reads
			// "…:-ERROR(Command Not Found)".
			propno = propsReport().replace(":RET=0", "").replace("RET=1", "-ERROR(Command Not Found)")
					+ "\n\n";
		}

		String pathno = "";

		if (path) {

			pathno = lunReport().replace(":RET=0", "").replace("RET=1",	"-ERROR(Path Not Found)") + "\n\n";
		}

		String mountno = "";

		if (mount) {

			mountno = mountReport().replace(":RET=0", "").replace("RET=1", "-ERROR(Command Not Found)") + "\n\n";
		}

		String otherno = "";

		if (other) {

			// The last section gets no trailing blank lines, unlike the other three.
			otherno = flashLightReport().replace(":RET=0", "").replace("RET=1", "-ERROR(Path Not Found)");
		}

		// The dismiss call is unconditional, so progressDialog must be non-null when sendReport
		// runs.
		progressDialog.dismiss();

		String report = propno + pathno + mountno + otherno;

		// The version stays "Error" if the package lookup fails.
		String version = "Error";
		try {

			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

			version = "Error";
			e.printStackTrace();
		}

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name_pro));
		emailIntent
				.putExtra(
						android.content.Intent.EXTRA_TEXT,
						"\n\n" + getString(R.string.model) + " " + Build.MODEL + "\n" + getString(R.string.version) + " "
								+ Build.VERSION.RELEASE + "\n" + getString(R.string.mod_version)
								+ " " + readModVersion()
								+ getString(R.string.app_version) + " " + version + "\n\n"
								+ divider + "\n\n"
								+ report);
		// The second setType replaces the first, so the chooser is offered "message/rfc822".
		emailIntent.setType("message/rfc822");
		try {
			// If no app can handle the intent, a short toast is shown instead.
			startActivity(Intent.createChooser(emailIntent, getString(R.string.email_me)));
		} catch (ActivityNotFoundException ex) {

			Toast.makeText(Debug_Menu.this, getString(R.string.no_email_applications_found), Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * If the command throws, "error" takes the output's place, so the section still appears with
	 * its header.
	 */
	private String propsReport() {

		String result = "";
		try {
			result = shellExecutor.run("getprop").output;
		} catch (Exception e) {
			result = "error";
			e.printStackTrace();
		}
		return analysisTitle + "\n" + divider + "\n" + result;
	}

	private String mountReport() {

		String result = "";
		try {
			result = shellExecutor.run("mount").output;
		} catch (Exception e) {
			result = "error";
			e.printStackTrace();
		}
		return systemMountTitle + "\n" + divider + "\n" + result;
	}

	/**
	 * Searches for lun0/file at depths one to six below /sys, with each output followed by blank
	 * lines. If one find throws, the later searches are skipped and their parts stay "".
	 */
	private String lunReport() {

		String lun1 = "";
		String lun2 = "";
		String lun3 = "";
		String lun4 = "";
		String lun6 = "";
		String lun5 = "";

		try {
			lun1 = shellExecutor.run("find /sys/*/lun0/file").output;
			lun2 = shellExecutor.run("find /sys/*/*/lun0/file").output;
			lun3 = shellExecutor.run("find /sys/*/*/*/lun0/file").output;
			lun4 = shellExecutor.run("find /sys/*/*/*/*/lun0/file").output;
			lun6 = shellExecutor.run("find /sys/*/*/*/*/*/lun0/file").output;
			lun5 = shellExecutor.run("find /sys/*/*/*/*/*/*/lun0/file").output;
		} catch (Exception e) {

			e.printStackTrace();
		}

		String lun7 = "";
		String lun8 = "";

		String result = lun1 + "\n\n";

		result += lun2 + "\n\n";

		result += lun3 + "\n\n";

		result += lun4 + "\n\n";

		result += lun6 + "\n\n";

		result += lun5 + "\n\n";

		result += lun7 + "\n\n";

		result += lun8;
		return dualMountTitle + "\n" + divider + "\n" + result;
	}
	
	/**
	 * Searches for leds/flashlight/brightness at the same six depths as lunReport, with the same
	 * handling when a command throws.
	 */
	private String flashLightReport() {

		String flashLight1 = "";
		String flashLight2 = "";
		String flashLight3 = "";
		String flashLight4 = "";
		String flashLight6 = "";
		String flashLight5 = "";

		try {
			flashLight1 = shellExecutor.run("find /sys/*/leds/flashlight/brightness").output;
			flashLight2 = shellExecutor.run("find /sys/*/*/leds/flashlight/brightness").output;
			flashLight3 = shellExecutor.run("find /sys/*/*/*/leds/flashlight/brightness").output;
			flashLight4 = shellExecutor.run("find /sys/*/*/*/*/leds/flashlight/brightness").output;
			flashLight6 = shellExecutor.run("find /sys/*/*/*/*/*/leds/flashlight/brightness").output;
			flashLight5 = shellExecutor.run("find /sys/*/*/*/*/*/*/leds/flashlight/brightness").output;
		} catch (Exception e) {

			e.printStackTrace();
		}

		String flashLight7 = "";
		String flashLight8 = "";

		String result = flashLight1 + "\n\n";

		result += flashLight2 + "\n\n";

		result += flashLight3 + "\n\n";

		result += flashLight4 + "\n\n";

		result += flashLight6 + "\n\n";

		result += flashLight5 + "\n\n";

		result += flashLight7 + "\n\n";

		result += flashLight8;
		return flashLightTitle + "\n" + divider + "\n" + result;
	}

	// Preferences
	CheckBoxPreference analysisPref;
	CheckBoxPreference dualMountPref;
	CheckBoxPreference systemMountPref;
	CheckBoxPreference flashLightPref;
	Preference sendPref;
	
	ProgressDialog progressDialog;
	
	// Booleans
	boolean unused1 = false;
	boolean unused2 = false;
	boolean unused3 = false;
	boolean unused4 = false;

	// Shell
	ShellExecutor shellExecutor;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.debug_preferences);

		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

		analysisPref = (CheckBoxPreference) getPreferenceManager()
				.findPreference("advanced_device_analysis");
		dualMountPref = (CheckBoxPreference) getPreferenceManager()
				.findPreference("dual_mount_help");
		systemMountPref = (CheckBoxPreference) getPreferenceManager()
				.findPreference("system_mount_help");
		flashLightPref = (CheckBoxPreference) getPreferenceManager()
				.findPreference("flash_light_help");

		// The boxes start unchecked on each creation, whatever state was saved before.
		analysisPref.setChecked(false);
		dualMountPref.setChecked(false);
		systemMountPref.setChecked(false);
		flashLightPref.setChecked(false);

		sendPref = getPreferenceManager().findPreference("send");

		try {
			shellExecutor = new ShellExecutor();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		analysisPref
				.setOnPreferenceChangeListener(new AdvancedAnalysisChangeListener(
						Debug_Menu.this));
		dualMountPref
				.setOnPreferenceChangeListener(new DualMountHelpChangeListener(
						Debug_Menu.this));
		systemMountPref
				.setOnPreferenceChangeListener(new SystemMountHelpChangeListener(
						Debug_Menu.this));
		flashLightPref
				.setOnPreferenceChangeListener(new FlashLightHelpChangeListener(
						Debug_Menu.this));
		sendPref.setOnPreferenceClickListener(new SendClickListener(Debug_Menu.this));
	}

	/**
	 * The first back press goes to Main_Menu and finishes this activity. Other keys use the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {

			startActivity(new Intent(Debug_Menu.this, Main_Menu.class));
			finish();
			return true;
		} else {

			return super.onKeyDown(keyCode, event);
		}
	}
}
