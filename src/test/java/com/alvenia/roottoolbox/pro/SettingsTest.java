/*
 * Tests the Settings screen through the shared preferences it reads and writes. The password tests
 * seed keys, tap the entry and check whether the app goes back to the password screen with the
 * password cleared. The update notification test toggles the setting and has the warning screen
 * answered to see whether it notifies.
 */
package com.alvenia.roottoolbox.pro;

import static com.alvenia.roottoolbox.pro.Driver.dialog;
import static com.alvenia.roottoolbox.pro.Driver.press;
import static com.alvenia.roottoolbox.pro.Driver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.alvenia.roottoolbox.pro.PreLaunch.Password;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The Settings screen (SettingsActivity, SettingsFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Tests seed and read this file directly, so key names used below must match those the screens
	 * use.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.alvenia.roottoolbox.pro", Context.MODE_PRIVATE);
	private Activity settings;

	@Before
	public void openSettings() {
		settings = Driver.open(SettingsActivity.class, "Settings");
	}

	/**
	 * getBoolean defaults to true, so a missing PasswordSet key fails this check just as a true
	 * value would.
	 */
	private void assertBackToThePasswordScreen() {
		assertTrue(settings.isFinishing());
		assertEquals(Password.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertFalse(prefs.getBoolean("PasswordSet", true));
	}

	/**
	 * The keys must be stored before the tap, since the tap decides whether to ask for the
	 * password.
	 */
	private void setPassword() {
		prefs.edit().putString("Password", "1234").putBoolean("PasswordSet", true).commit();
		tap(settings, "Password settings");
	}

	/**
	 * The dialog's view is the EditText itself, so the answer is typed straight into it.
	 */
	private static void answer(String password) {
		((EditText) shadowOf(dialog()).getView()).setText(password);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void passwordSettingsWithoutAPasswordResetsAndReturnsToThePasswordScreen() {
		// Seeding PasswordCancelled as true lets the assert at 369 prove it was written back as
		// false; with its default of true, a missing key would also fail.
		prefs.edit().putBoolean("PasswordCancelled", true).commit();
		tap(settings, "Password settings");
		assertBackToThePasswordScreen();
		assertFalse(prefs.getBoolean("PasswordCancelled", true));
	}

	@Test
	public void passwordSettingsWithTheRightPasswordResetsIt() {
		setPassword();
		answer("1234");
		assertBackToThePasswordScreen();
		// The password is reset to an empty string rather than removed; the null default would
		// reveal a removal.
		assertEquals("", prefs.getString("Password", null));
	}

	@Test
	public void passwordSettingsWithAWrongPasswordKeepsIt() {
		setPassword();
		answer("4321");
		assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
		assertFalse(settings.isFinishing());
		assertEquals("1234", prefs.getString("Password", null));
	}

	@Test
	public void updateNotificationSettingIsWhatTheWarningScreenFollows() {
		tap(settings, "Update notification");
		assertEquals("Disable update notification?", shadowOf(dialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		// The warning screen is answered after each toggle because that is the point where the
		// setting takes effect.
		WarningScreenTest.answerYes();
		// With the default network connected, zero notifications here means the disabled setting
		// alone held the update notice back.
		assertEquals(0, shadowOf(WarningScreenTest.notifications()).size());

		tap(settings, "Update notification");
		assertEquals("Enable update notification?", shadowOf(dialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		WarningScreenTest.answerYes();
		assertEquals(1, shadowOf(WarningScreenTest.notifications()).size());
	}
}
