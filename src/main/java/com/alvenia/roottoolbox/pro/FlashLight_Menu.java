/*
 * Drives the camera flashlight through a root shell by writing brightness values, 125 for on and 0
 * for off, to three sysfs LED paths. onCreate checks a stored code in the default shared
 * preferences and may show a purchase or license-check dialog. It then reads two of those paths to
 * choose whether the power preference offers on or off, and wires the strobe and flash-text
 * preferences to listener objects that get this activity. The blink helpers build patterns of
 * short and long pulses, each blocking the calling thread with SystemClock.sleep until the pattern
 * ends.
 */
package com.alvenia.roottoolbox.pro;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FlashLight_Menu extends PreferenceActivity {
	EditText editText;
	String statusText;
	String text;
	String word;
	String letter;
	/**
	 * Used by turnOn and turnOff; if construction fails in onCreate it stays null and their
	 * execute calls throw, which those methods catch and print.
	 */
	ShellExecutor rootShell;

	int delayMs = 1000;
	/**
	 * Assigned in onCreate, so stopStrobe must not run before onCreate reaches that line.
	 */
	Handler handler;
	String state = "off";

	/**
	 * startStrobe runs this object directly on the calling thread, and stopStrobe removes pending
	 * posts of this same instance from handler; both depend on it being a single shared object.
	 */
	Runnable strobeTask = new StrobeTask(this);

	/**
	 * A short pulse takes 2000 ms and a long one 3500 ms, so this pattern blocks for 2 + 2 + 3.5 =
	 * 7.5 s.
	 */
	final void blinkShortShortLong() {
		blinkShort();
		blinkShort();
		blinkLong();
	}

	final void blinkShortShortShortLong() {
		blinkShort();
		blinkShort();
		blinkShort();
		blinkLong();
	}

	final void blinkShortLongLong() {
		blinkShort();
		blinkLong();
		blinkLong();
	}

	/**
	 * 3.5 + 2 + 2 + 3.5 = 11 s in total.
	 */
	final void blinkLongShortShortLong() {
		blinkLong();
		blinkShort();
		blinkShort();
		blinkLong();
	}

	final void blinkLongShortLongLong() {
		blinkLong();
		blinkShort();
		blinkLong();
		blinkLong();
	}

	final void blinkLongLongShortShort() {
		blinkLong();
		blinkLong();
		blinkShort();
		blinkShort();
	}

	final void pause() {
		SystemClock.sleep(2000);
	}

	final void startStrobe() {
		strobeTask.run();
	}

	final void stopStrobe() {
		handler.removeCallbacks(strobeTask);
	}

	/**
	 * Writes to all three known brightness paths instead of finding the device's one; a single
	 * catch covers them all, so an exception on the first write skips the other two.
	 */
	final void turnOff() {
		try {
			rootShell.execute("echo 0 > /sys/devices/platform/leds-gpio/leds/flashlight/brightness");
		    rootShell.execute("echo 0 > /sys/devices/platform/flashlight.0/leds/flashlight/brightness");
			rootShell.execute("echo 0 > /sys/class/leds/flashlight/brightness");
		}
		
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 125 is also the value onCreate reads back to decide that the light is on.
	 */
	private void turnOn() {
		try {
			rootShell.execute("echo 125 > /sys/devices/platform/leds-gpio/leds/flashlight/brightness");
		    rootShell.execute("echo 125 > /sys/devices/platform/flashlight.0/leds/flashlight/brightness");
			rootShell.execute("echo 125 > /sys/class/leds/flashlight/brightness");

		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * 1000 ms lit, then 1000 ms dark before the next pulse.
	 */
	private void blinkShort() {

		turnOn();

		SystemClock.sleep(1000);
		
		turnOff();	
		
		SystemClock.sleep(1000);
		
	}

	private void blinkLong() {
		turnOn();
		
		// A long pulse stays lit 1500 ms longer than a short one, 2500 ms, and with the 1000 ms
		// gap lasts 3500 ms.
		SystemClock.sleep(1000 + 1500);		
	
		turnOff();
		
		
		SystemClock.sleep(1000);
	}

	final void blinkShortLong() {
		blinkShort();

		blinkLong();
	}

	final void blinkLongShortShortShort() {
		blinkLong();

		blinkShort();

		blinkShort();

		blinkShort();
	}

	final void blinkLongShortLongShort() {
		blinkLong();

		blinkShort();

		blinkLong();

		blinkShort();
	}

	final void blinkLongShortShort() {
		blinkLong();

		blinkShort();

		blinkShort();
	}

	final void blinkShortOnly() {
		blinkShort();
	}

	final void blinkShortShortLongShort() {
		blinkShort();

		blinkShort();

		blinkLong();

		blinkShort();
	}

	final void blinkLongLongShort() {
		blinkLong();

		blinkLong();

		blinkShort();
	}

	final void blinkShortFour() {
		blinkShort();

		blinkShort();

		blinkShort();

		blinkShort();
	}

	final void blinkShortPair() {
		blinkShort();

		blinkShort();
	}

	/**
	 * Longest pattern here: 2 + 3 × 3.5 = 12.5 s.
	 */
	final void blinkShortLongLongLong() {
		blinkShort();

		blinkLong();

		blinkLong();

		blinkLong();
	}

	final void blinkLongShortLong() {
		blinkLong();

		blinkShort();

		blinkLong();
	}

	final void blinkShortLongShortShort() {
		blinkShort();

		blinkLong();

		blinkShort();

		blinkShort();
	}

	final void blinkLongPair() {
		blinkLong();

		blinkLong();
	}

	final void blinkLongShort() {
		blinkLong();

		blinkShort();
	}

	final void blinkLongTriple() {
		blinkLong();

		blinkLong();

		blinkLong();
	}

	final void blinkShortLongLongShort() {
		blinkShort();

		blinkLong();

		blinkLong();

		blinkShort();
	}

	final void blinkLongLongShortLong() {
		blinkLong();

		blinkLong();

		blinkShort();

		blinkLong();
	}

	final void blinkShortLongShort() {
		blinkShort();

		blinkLong();

		blinkShort();
	}

	final void blinkShortTriple() {
		blinkShort();

		blinkShort();

		blinkShort();
	}

	final void blinkLongOnly() {
		blinkLong();
	}

	// Reads the first line of a file, or returns an empty string if it cannot be read
	private static String readValue(File file) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {
				String line = reader.readLine();
				// readLine gives null for an empty file, returned as an empty string; trim drops
				// stray spaces so the "125" comparison in onCreate matches.
				return line == null ? "" : line.trim();
			} finally {
				// Closes the reader even when readLine throws; that IOException then reaches the
				// outer catch and yields "".
				reader.close();
			}
		} catch (IOException e) {
			return "";
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		addPreferencesFromResource(R.xml.flash_light_preferences);
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		
		String licence = "";
		String Key = "Example";
		
		// Get access to license code
		SharedPreferences settings = getSharedPreferences(getPackageName()
				+ "_preferences", 0);

		licence = settings.getString(Key, "");
		
		// Create the alert dialog builder here ready to change its setup according to where we are
		AlertDialog.Builder licenseCheckDialogBuilder = new AlertDialog.Builder(this);
		
		// If the code is not correct for the current licence, this is NOT the paid version, alert the user
		if (licence.equals("gbs1hhb651t6")){
		        // Not cancelable, so it can be left only through its two buttons or the key
		        // listener.
		        licenseCheckDialogBuilder.setTitle(R.string.application_not_licensed)
		            .setMessage(R.string.this_application_is_not_licensed_Please_purchase_it_from_android_market)
		       
		        .setPositiveButton(R.string.buy_app, new BuyAppClickListener3(this))
		        .setNegativeButton(R.string.exit, new ExitClickListener3(this))
		        .setCancelable(false)
		        .setOnKeyListener(new BackKeyListener3(this));
		        // Create the alert dialog, then show it
		        AlertDialog dialog = licenseCheckDialogBuilder.create();
				dialog.show();
	}
		
		// Licensed: no dialog is needed
		else if (licence.equals("vgs45bhsr6")){
			
		}
		else {
			
			// Show the cannot find license code, try again later message
			licenseCheckDialogBuilder.setTitle(getString(R.string.license_check))
			.setMessage(getString(R.string.please_connect_to_the_internet_to_allow_for_license_check))	      
			.setPositiveButton(getString(R.string.refresh), new RefreshLicenseClickListener2(this))
			.setNegativeButton(getString(R.string.exit), new LicenseExitClickListener2(this));
			
			// Unlike the dialog above, this one keeps the builder's default cancelable setting.
			AlertDialog dialog = licenseCheckDialogBuilder.create();
			dialog.show();
			
		}
		
		
		// Build the alert dialog for use with flash_text here ready to customise it and show it in the click listener
		AlertDialog.Builder flashTextBuilder = new AlertDialog.Builder(this);
		editText = new EditText(this);
		
		try {
			rootShell = new ShellExecutor();
		} catch (IOException e2) {
			e2.printStackTrace();
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
		
		final Preference powerButton = findPreference("on_off");
		final Preference strobePreference = findPreference("strobe");
		final Preference flashText = findPreference("flash_text");
		
		final File flashlightTestFile = new File(
				"/sys/devices/platform/flashlight.0/leds/flashlight/brightness");
		final File flashlightTestFileOther = new File(
				"/sys/class/leds/flashlight/brightness");
		final String flashlightValue = readValue(flashlightTestFile);
		final String flashlightValueOther = readValue(flashlightTestFileOther);

		// Either file reading "125" counts as on; a missing or unreadable file reads as "" and
		// counts as off, e.g. "0" and "" give the turn-on title.
		if (flashlightValue.equals("125") || flashlightValueOther.equals("125")) {
				
			powerButton.setTitle(getResources().getString(R.string.turn_flash_light_off));
			powerButton.setOnPreferenceClickListener(new TurnOffClickListener(this));

		} else { // "0", or a state these two files don't show (e.g. the leds-gpio path)
				powerButton.setTitle(getString(R.string.turn_flash_light_on));
			powerButton.setOnPreferenceClickListener(new TurnOnClickListener(this));
		}

		// Created after the power listener is set but before the strobe listener, which is the one
		// whose task stopStrobe removes from it.
		handler = new Handler();

		statusText = "OFF";

		strobePreference.setOnPreferenceClickListener(new StrobeClickListener(this));
		
		flashText.setOnPreferenceClickListener(new FlashTextClickListener(this, flashTextBuilder));
		}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
	    // Only the first press is handled; Back opens Main_Menu and closes this screen rather than
	    // returning through the task.
	    if (keyCode == KeyEvent.KEYCODE_BACK
	        && event.getRepeatCount() == 0) {
	    	
	    	Intent i = new Intent(this, Main_Menu.class);
			startActivity(i);
			finish();			
	        return true;

	    }

	    return super.onKeyDown(keyCode, event);
	}
}
