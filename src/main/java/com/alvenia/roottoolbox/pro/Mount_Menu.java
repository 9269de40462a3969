/*
 * Mount screen that reports whether /system, /factory and the root filesystem are mounted
 * read-write or read-only. It also reports whether a USB mass-storage LUN file exists.
 * readMountStates runs the mount command and stores one tri-state string per mount point; the
 * label getters turn these strings into display text and call equals on them, so they need
 * readMountStates to have run first. onCreate applies the same license gate as the home screen,
 * reads the states, opens a shell and wires two menu entries. Back starts a fresh Main_Menu, so
 * its launch counter and startup dialogs run again.
 */
package com.alvenia.roottoolbox.pro;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Mount_Menu extends PreferenceActivity {

	ShellExecutor shell;

	/**
	 * Each holds "true", "false" or "unknown" once readMountStates has run, and is null before.
	 */
	String systemstate, factorystate, rootfsstate;

	final int NOTIFICATION_ID = 2452482;

	Handler h = new UsbStatusHandler(Mount_Menu.this);

	/**
	 * Reads the mount output in 1024-byte chunks, decoding only count bytes of each. On
	 * IOException the text read so far is parsed, and with no text all three states become
	 * unknown.
	 */
	final void readMountStates() {

		String mountbinary = "";

		try {

			String[] command = {"mount"};

			ProcessBuilder builder = new ProcessBuilder(command);

			java.lang.Process process = builder.start();

			InputStream in = process.getInputStream();


			byte[] re = new byte[1024];

			int count;
			while ((count = in.read(re)) != -1) {
				System.out.println(new String(re, 0, count));
				mountbinary = mountbinary + new String(re, 0, count);
			}

			in.close();

		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		// each state is "true" (read-write), "false" (read-only) or "unknown" (not found)
		if(mountbinary.contains("/system ext4 rw") || mountbinary.contains("/system type yaffs2 (rw") || mountbinary.contains("/system yaffs2 rw") || mountbinary.contains("/system type ext4 (rw") || mountbinary.contains("/system rfs rw")) { 
			// Patterns cover both output styles, "dev mountpoint fstype opts" and "dev on
			// mountpoint type fstype (opts)"; read-write is tested first. Example:
			// "/dev/block/mtdblock3 /system yaffs2 ro,relatime" matches "/system yaffs2 ro" and
			// gives "false".
			systemstate="true"; 
		} else if (mountbinary.contains("/system ext4 ro") || mountbinary.contains("/system type yaffs2 (ro") || mountbinary.contains("/system yaffs2 ro") || mountbinary.contains("/system type ext4 (ro") || mountbinary.contains("/system rfs ro")) { 
			systemstate="false"; 
		} else { 
			systemstate="unknown"; 
		}
		
		if(mountbinary.contains("/factory ext4 rw") || mountbinary.contains("/factory type yaffs2 (rw") || mountbinary.contains("/factory yaffs2 rw")) {  
			factorystate="true"; 
		} else if (mountbinary.contains("/factory ext4 ro") || mountbinary.contains("/factory type yaffs2 (ro") || mountbinary.contains("/factory yaffs2 ro")) {  
			factorystate="false"; 
		} else { 
			factorystate="unknown"; 
		} 
		
		// Example: "rootfs / rootfs ro,relatime 0 0" contains "/ rootfs ro" and gives "false".
		if(mountbinary.contains("/ rootfs rw") || mountbinary.contains("/ type rootfs (rw")) {      
			rootfsstate="true";
		} else if (mountbinary.contains("/ rootfs ro") || mountbinary.contains("/ type rootfs (ro")) {
			rootfsstate="false";
		} else {
			rootfsstate="unknown";
		}

	}



	/**
	 * Builds "<system> (/<system> - <rw|ro|not found>)" from string resources, reusing the
	 * localized name as the path segment; a state outside the three values returns an empty
	 * string.
	 */
	final String getSystemMountLabel() {

		String systemtext="";

		if (systemstate.equals("true")) {
			systemtext = getString(R.string.system) + " (/" + getString(R.string.system) + " - " + getString(R.string.rw) + ")";
		} else if (systemstate.equals("false")) {
			systemtext = getString(R.string.system) + " (/" + getString(R.string.system) + " - " + getString(R.string.ro) + ")";
		} else if (systemstate.equals("unknown")) {
			systemtext = getString(R.string.system) + " (/" + getString(R.string.system) + " - " + getString(R.string.partitions_not_found) + ")";
		}

		return systemtext;

	}

	final String getFactoryMountLabel() {

		String factorytext="";

		if (factorystate.equals("true")) {
			factorytext = getString(R.string.factory) + " (/" + getString(R.string.factory) + " - " + getString(R.string.rw) + ")";
		} else if (factorystate.equals("false")) {
			factorytext = getString(R.string.factory) + " (/" + getString(R.string.factory) + " - " + getString(R.string.ro) + ")";
		} else if (factorystate.equals("unknown")) {
			factorytext = getString(R.string.factory) + " (/" + getString(R.string.factory) + " - " + getString(R.string.partitions_not_found) + ")";
		}

		return factorytext;

	}

	/**
	 * Unlike the other two labels, the path here is the literal "/".
	 */
	final String getRootfsMountLabel() {

		String rootfstext="";

		if (rootfsstate.equals("true")) {
			rootfstext = getString(R.string.rootfs) + " (/ - " + getString(R.string.rw) + ")";
		} else if (rootfsstate.equals("false")) {
			rootfstext = getString(R.string.rootfs) + " (/ - " + getString(R.string.ro) + ")";
		} else if (rootfsstate.equals("unknown")) {
			rootfstext = getString(R.string.rootfs) + " (/ - " + getString(R.string.partitions_not_found) + ")";
		}

		return rootfstext;
	}

	/**
	 * Probes the candidate sysfs lun0 file paths in a fixed order and returns the first that
	 * exists; when none exists it returns File("unknown") as a marker.
	 */
	final File findLunFile() {

		File lun = new File("unknown");

		final File froyo = new File("/sys/devices/platform/s3c-usbgadget/gadget/lun0/file");

		final File gingerbread = new File("/sys/devices/platform/usb_mass_storage/lun0/file");

		final File gingerbread2 = new File("/sys/devices/platform/msm_hsusb/gadget/lun0/file");

		final File gingerbread3 = new File("/sys/devices/platform/s3c6410-usbgadget/gadget/lun0/file");

		final File gingerbread4 = new File("/sys/devices/platform/usb_mass_storage/lun0/file");

		final File ICS = new File("/sys/class/android_usb/android0/f_mass_storage/lun0/file");

		if(froyo.exists()) {
			lun = froyo;
		} else {
			if(gingerbread.exists()) { lun = gingerbread; } else if (gingerbread2.exists()) { lun = gingerbread2; } else if (gingerbread3.exists()) { lun = gingerbread3; } else if (gingerbread4.exists()) { lun = gingerbread4; } else if (ICS.exists()) { lun = ICS; } else { lun = new File("unknown"); }
		}

		return lun;

	}

	/**
	 * File.equals compares abstract pathnames, so a freshly built File("unknown") matches the
	 * marker returned by findLunFile.
	 */
	final String getLunStatus() {
		String LunStatus = "";
		File lunfile = findLunFile();
		if (lunfile.equals(new File("unknown"))) {
			LunStatus = getString(R.string.error);
		} else {
			LunStatus = getString(R.string.found);
		}
		return LunStatus;
	}

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.mount_preferences);
		
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		
		SharedPreferences appsettings = this.getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
		
		String Example = appsettings.getString("Example", "");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Same license gate as the home screen, with this screen's own listeners.
		if (Example.equals("gbs1hhb651t6")){

			builder.setTitle(R.string.application_not_licensed)
			.setMessage(R.string.this_application_is_not_licensed_Please_purchase_it_from_android_market)
			.setPositiveButton(R.string.buy_app, new MountLicenseBuyAppListener(Mount_Menu.this))
			.setNegativeButton(R.string.exit, new MountLicenseExitListener(Mount_Menu.this))
			.setCancelable(false)
			.setOnKeyListener(new MountLicenseKeyListener(Mount_Menu.this));
			AlertDialog alert = builder.create();
			alert.show();

		}else if (!Example.equals("vgs45bhsr6")){

			builder.setTitle(getString(R.string.license_check))
			.setMessage(getString(R.string.please_connect_to_the_internet_to_allow_for_license_check))
			.setPositiveButton(getString(R.string.refresh), new MountLicenseRefreshListener(Mount_Menu.this))
			.setNegativeButton(getString(R.string.exit), new MountLicenseCheckExitListener(Mount_Menu.this));
			AlertDialog alert = builder.create();
			alert.show();

		}


		// Runs before the preferences are wired, so the state fields are set before anything that
		// reads them; it uses ProcessBuilder directly, not the shell created next.
		readMountStates();

		try {
			shell = new ShellExecutor();

		} catch (IOException e) {
			e.printStackTrace();

		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Both keys must exist in mount_preferences, since findPreference returns null otherwise.
		Preference system_menu = findPreference("system");

		Preference usb_menu = findPreference("usb");
		
		system_menu.setOnPreferenceClickListener(new SystemPrefClickListener(Mount_Menu.this));

		usb_menu.setOnPreferenceClickListener(new UsbPrefClickListener(Mount_Menu.this));
						

	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
	            && event.getRepeatCount() == 0) {
			// Going back builds a new Main_Menu rather than returning to an existing one, so its
			// onCreate, including the launch counter increment, runs again.
			Intent mainmenu = new Intent(Mount_Menu.this, Main_Menu.class);
			startActivity(mainmenu);
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
