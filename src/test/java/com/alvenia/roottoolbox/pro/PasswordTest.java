/*
 * Drives the password screen shown at start: the first start asks whether to protect the app, and
 * later starts ask for the password. Answers come from dialog buttons or from text typed into the
 * field and confirmed with Enter. What an earlier start stored carries over to a later start
 * within the same test.
 */
package com.alvenia.roottoolbox.pro;

import static com.alvenia.roottoolbox.pro.Driver.dialog;
import static com.alvenia.roottoolbox.pro.Driver.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;

import com.alvenia.roottoolbox.pro.PreLaunch.Password;
import com.alvenia.roottoolbox.pro.PreLaunch.ServicesSplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	/**
	 * Each call builds a new Password activity, so a second call stands for the app being started
	 * again.
	 */
	private static Activity start() {
		return Robolectric.buildActivity(Password.class).setup().get();
	}

	/**
	 * The text is set before the Enter key goes down, because the key press is what submits the
	 * field.
	 */
	private static void enter(Activity password, String text) {
		EditText field = (EditText) password.findViewById(R.id.editText1);
		field.setText(text);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Driver.idle();
	}

	/**
	 * If nothing was started, the null intent makes this throw rather than return false.
	 */
	private static boolean wentOn(Activity password) {
		return password.isFinishing()
				&& shadowOf(password).getNextStartedActivity().getComponent().getClassName().equals(ServicesSplashScreen.class.getName());
	}

	@Test
	public void firstStartNoGoesOnAndLaterStartsSkipThePassword() {
		Activity password = start();
		assertEquals("Do you want to password protect Root Toolbox", shadowOf(dialog()).getMessage().toString());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(wentOn(password));

		// After No, a new start goes straight on with no dialog and no typing.
		assertTrue(wentOn(start()));
	}

	@Test
	public void firstStartYesStoresTheTypedPassword() {
		Activity password = start();
		press(AlertDialog.BUTTON_POSITIVE);
		enter(password, "1234");
		// The confirmation echoes the typed password in quotes before it is kept.
		assertEquals("Password is \"1234\"\n\nDo you want to continue?", shadowOf(dialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(wentOn(password));

		Activity later = start();
		enter(later, "1234");
		assertTrue(wentOn(later));
	}

	@Test
	public void laterStartWithAWrongPasswordStays() {
		Activity password = start();
		press(AlertDialog.BUTTON_POSITIVE);
		enter(password, "1234");
		press(AlertDialog.BUTTON_POSITIVE);

		Activity later = start();
		// Starting with a stored password shows no toast until something is entered.
		assertNull(ShadowToast.getTextOfLatestToast());
		enter(later, "4321");
		assertEquals("Incorrect Password", ShadowToast.getTextOfLatestToast());
		// A wrong password leaves the activity open instead of going on.
		assertFalse(later.isFinishing());
	}
}
