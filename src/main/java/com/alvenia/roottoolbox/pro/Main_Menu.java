/*
 * Home screen of the app, built as a preference screen. onCreate loads the menu, opens a
 * ShellExecutor and shows a series of dialogs driven by flags and a launch counter in
 * SharedPreferences: first and second launch prompts, a license gate, a rating prompt and a
 * helper-decided startup dialog. It then attaches a click listener to each menu entry. The helpers
 * that use the shell list /data/data and compare each entry against the installed packages to
 * report, or delete, directories with no installed app. The back key needs two presses within four
 * seconds to exit.
 */
package com.alvenia.roottoolbox.pro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Main_Menu extends PreferenceActivity {

	ProgressDialog progressDialog;

	/**
	 * Time in milliseconds of the back press that last showed the exit toast; starting at 0 makes
	 * the first press always show it.
	 */
	private long lastBackPressTime = 0;
	/**
	 * Kept so that a second back press can cancel the toast before the screen finishes.
	 */
	private Toast toast;
	
	/**
	 * Reads the output of getprop for ro.modversion one byte per read until end of stream, so it
	 * blocks until the process closes its output; on IOException it returns whatever text was read
	 * so far.
	 */
	@SuppressWarnings("unused")
	final String getModVersion() {

		String version = "";

		try {

			String[] command = {"/system/bin/toolbox", "getprop", "ro.modversion"};


			ProcessBuilder builder = new ProcessBuilder(command);

			java.lang.Process process = builder.start();

			InputStream in = process.getInputStream();


			byte[] re = new byte[1];




			while (in.read(re) != -1) {
				System.out.println(new String(re));
				version = version + new String(re);
			}

			in.close();


		} catch (IOException ex) {
			ex.printStackTrace();


		}

		return version;
	}
	
	ShellExecutor shell;
	
	/**
	 * Returns true when PackageManager has application info for the name (flags 0);
	 * NameNotFoundException is the only signal used for false.
	 */
	private boolean isPackageInstalled(String packagename) {
	   PackageManager pm = getPackageManager();
	   try {
	      pm.getApplicationInfo(packagename, 0);
	      return true;
	   } catch (PackageManager.NameNotFoundException e) {
	      return false;
	   }
	}
	
	/**
	 * If run throws, ls stays empty and the split yields a single empty entry, which both callers
	 * skip.
	 */
	private String[] listDataDirs() {
		String ls = "";
		
		try {
			ls = shell.run("ls /data/data").output;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// strip the shell's return code marker before splitting into entries
		return ls.replace("\n:RET=0\n", "").split("\n");
	}
		
	/**
	 * Example: entries "com.a" (installed) and "com.b" (not installed) give ["/data/data/com.b"].
	 */
	final String[] getOrphanedDataDirs() {
		List<String> orphanedDataList = new ArrayList<String>();
		
		for (String packagename : listDataDirs()) {
			// The replace above only removes an exact "\n:RET=0\n", so a marker with another code
			// or at the edge of the text survives as its own line and must be filtered here.
			if (!packagename.equals("") && !packagename.startsWith(":RET=") && !isPackageInstalled(packagename)) {
				Log.i("isPackageInstalled", packagename + " is not installed, " + packagename + " will be added to list");
				orphanedDataList.add("/data/data/" + packagename);
			}
		}
		
		return orphanedDataList.toArray(new String[orphanedDataList.size()]);
	}
	
	/**
	 * Uses the same filter as getOrphanedDataDirs but also runs rm -rf for each match. Each path
	 * is added before its removal runs, and a failed removal is only logged, so the result lists
	 * directories attempted, not confirmed removed.
	 */
	final String[] removeOrphanedDataDirs() {
		List<String> orphanedDataList = new ArrayList<String>();
		
		for (String packagename : listDataDirs()) {
			if (!packagename.equals("") && !packagename.startsWith(":RET=") && !isPackageInstalled(packagename)) {
				Log.i("isPackageInstalled", packagename + " will now be removed");
				orphanedDataList.add("/data/data/" + packagename);
		
				try {
					shell.run("rm -rf /data/data/" + packagename);
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		
		return orphanedDataList.toArray(new String[orphanedDataList.size()]);
	}
	
	/**
	 * Read, add one and write back LaunchNumber in the prefs file "1" (default 0); commit writes
	 * synchronously.
	 */
	private void incrementLaunchNumber() {
		SharedPreferences settings = this.getSharedPreferences("1", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		int launchnumber = settings.getInt("LaunchNumber", 0);
		launchnumber = launchnumber + 1;
		editor.putInt("LaunchNumber", launchnumber);
		editor.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		addPreferencesFromResource(R.xml.home_preferences);
		
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		
		// If construction throws, the exception is only logged and shell stays unset.
		try {
			shell = new ShellExecutor();

		} catch (IOException e) {
			e.printStackTrace();

		} catch (InterruptedException e) {
			e.printStackTrace();
		}


		// One builder is reused for several dialogs; each create() takes the builder's settings at
		// that moment, which is why each dialog is created before the builder is reconfigured.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Separate builder handed to the proceed listener for a follow-up dialog.
		AlertDialog.Builder backupBuilder = new AlertDialog.Builder(this);

		// File "1" holds the launch flags and counter; appsettings is the package's default-named
		// file holding "Example" and "NewLaunch".
		SharedPreferences settings = this.getSharedPreferences("1", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		SharedPreferences appsettings = this.getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
		
		String Example = appsettings.getString("Example", "");

		String FirstLaunch = settings.getString("First_Launch", "");

		String SecondLaunch = settings.getString("Second_Launch", "");

		// This runs before First_Launch is written below, so on the very first launch only the
		// backup warning appears and the nightly prompt comes on a later launch; Second_Launch is
		// not written here, only the editor is passed to the listeners.
		if(!SecondLaunch.equals("DONE")){
			if(FirstLaunch.equals("DONE")){
				
				builder.setTitle(getString(R.string.are_you_a_nightly_user));
				builder.setMessage(getString(R.string.have_you_looked_at_my_new_application_autoremover_that_is_perfect_if_you_are_nightly_user))
				.setPositiveButton(getString(R.string.ok), new NightlyAcceptListener(Main_Menu.this, editor))
				.setNeutralButton(getString(R.string.maybe_later), new NightlyLaterListener(Main_Menu.this))
				.setNegativeButton(getString(R.string.never), new NightlyNeverListener(Main_Menu.this, editor));
				AlertDialog alert = builder.create();
				alert.show();

			}
		}

		if(!FirstLaunch.equals("DONE")){

			builder.setTitle(getString(R.string.warning));
			builder.setMessage(getString(R.string.nandroid_backup_before_using_this_app))
			.setPositiveButton(getString(R.string.cancel), new BackupWarningCancelListener(Main_Menu.this))
			.setNegativeButton(getString(R.string.do_it_now), new BackupWarningProceedListener(Main_Menu.this, backupBuilder));
			AlertDialog alert = builder.create();
			alert.show();


			// Written after the warning is shown, so the warning appears only on the first launch.
			editor.putString("First_Launch", "DONE");
			editor.commit();

		}

		// "Example" is compared with two fixed strings. The first shows a non-cancelable
		// not-licensed dialog. Any other value, including a missing key, shows the license-check
		// dialog with a refresh button. The second value shows nothing.
		if (Example.equals("gbs1hhb651t6")){

			builder.setTitle(R.string.application_not_licensed)
			.setMessage(R.string.this_application_is_not_licensed_Please_purchase_it_from_android_market)
			.setPositiveButton(R.string.buy_app, new LicenseBuyAppListener(Main_Menu.this))
			.setNegativeButton(R.string.exit, new LicenseExitListener(Main_Menu.this))
			.setCancelable(false)
			.setOnKeyListener(new LicenseKeyListener(Main_Menu.this));
			AlertDialog alert = builder.create();
			alert.show();

		}else if (!Example.equals("vgs45bhsr6")){

			builder.setTitle(getString(R.string.license_check))
			.setMessage(getString(R.string.please_connect_to_the_internet_to_allow_for_license_check))
			.setPositiveButton(getString(R.string.refresh), new LicenseRefreshListener(Main_Menu.this))
			.setNegativeButton(getString(R.string.exit), new LicenseCheckExitListener(Main_Menu.this));
			AlertDialog alert = builder.create();
			alert.show();

		}
		
		// Read before this launch's increment: the first onCreate reads 0 and writes 1, so the
		// eleventh reads 10 and shows the rating dialog, and later ones never match again.
		Integer launchnumber = settings.getInt("LaunchNumber", 0);
		
		// The literal is boxed to an Integer, so this compares values, not references.
		if (launchnumber.equals(10)) {
			builder.setTitle(getString(R.string.rate))
	           .setMessage(getString(R.string.rate_or_email_us_to_let_us_know_how_were_doing_and_what_can_be_improved))
	           .setPositiveButton(getString(R.string.rate), new RateAppListener(Main_Menu.this))
	           .setNeutralButton(getString(R.string.email_me), new EmailFeedbackListener(Main_Menu.this))
	           .setNegativeButton(getString(android.R.string.cancel), null);
	           
	    		AlertDialog alert = builder.create();
	    		alert.show();
	    		incrementLaunchNumber();           
	    } else {
	    	incrementLaunchNumber();
	    }
		
		StartupDialogHelper helper = new StartupDialogHelper(Main_Menu.this);

		if(helper.shouldShow()) {
			AlertDialog dialog = helper.createDialog();	
			dialog.show();
		}
		
	    

		Preference google_plus = findPreference("google_plus");
		
		Preference share = findPreference("share");

		Preference reboot = findPreference("reboot");

		Preference apn = findPreference("setapn");

		Preference wipe = findPreference("wipe");

		Preference mount = findPreference("mount");

		Preference other = findPreference("other");

		Preference advanced = findPreference("advanced");
		
		Preference sim_settings = findPreference("sim_settings");
		
		Preference contact_me = findPreference("contact_me");

		// Same file as appsettings; NewLaunch is reset to false on every creation of this screen.
		SharedPreferences prefs = this.getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
		SharedPreferences.Editor pedit = prefs.edit();
		pedit.putBoolean("NewLaunch", false);
		pedit.commit();
		
		// findPreference returns null for a key absent from home_preferences, so every key above
		// must exist in that XML.
		google_plus.setOnPreferenceClickListener(new GooglePlusClickListener(Main_Menu.this));

		share.setOnPreferenceClickListener(new SharePrefClickListener(Main_Menu.this));

		reboot.setOnPreferenceClickListener(new RebootClickListener(Main_Menu.this));

		apn.setOnPreferenceClickListener(new ApnClickListener(Main_Menu.this));

		wipe.setOnPreferenceClickListener(new WipeClickListener(Main_Menu.this));
		
		other.setOnPreferenceClickListener(new OtherClickListener(Main_Menu.this));

		mount.setOnPreferenceClickListener(new MountClickListener(Main_Menu.this));

		advanced.setOnPreferenceClickListener(new AdvancedClickListener(Main_Menu.this));
		
		sim_settings.setOnPreferenceClickListener(new SimSettingsClickListener(Main_Menu.this));
		
		contact_me.setOnPreferenceClickListener(new ContactClickListener(Main_Menu.this));

	}



	/**
	 * A back press with repeat count 0 ignores auto-repeat from a held key. Example: a toast at
	 * t=10000 stores 10000; a press at 12500 fails the test (10000 < 8500 is false) and finishes;
	 * a press at 15000 instead passes (10000 < 11000) and shows the toast again.
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
	            && event.getRepeatCount() == 0) {
			if (lastBackPressTime < System.currentTimeMillis() - 4000) {
				toast = Toast.makeText(this, getString(R.string.press_back_again_to_exit), Toast.LENGTH_LONG);
				toast.show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				if (toast != null) {
					toast.cancel();
				}
				finish();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}


}
