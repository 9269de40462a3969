/*
 * Exercises the warning dialog shown on start and the update service behind its notification,
 * using helpers that SettingsTest and MountTest reuse. answerYes answers the dialog and waits for
 * the home list, and the update notice depends on the network state, which disconnect changes.
 * startUpdate runs the service with a given intent and waits for it to stop itself.
 */
package com.alvenia.roottoolbox.pro;

import static com.alvenia.roottoolbox.pro.Driver.press;
import static com.alvenia.roottoolbox.pro.Driver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alvenia.roottoolbox.pro.PreLaunch.ServicesSplashScreen;
import com.alvenia.roottoolbox.pro.PreLaunch.Update;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The warning screen (PreLaunch/ServicesSplashScreen) and the update service it notifies with.
 */
@RunWith(RobolectricTestRunner.class)
public class WarningScreenTest {
	/**
	 * The id the update notification is posted under; lookups by any other id find nothing.
	 */
	static final int UPDATE_NOTIFICATION = 31541321;

	/**
	 * The application's notification manager; shadowOf on it lists what has been posted.
	 */
	static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Takes the phone off its mobile network (Robolectric's phone has one, and no Wi-Fi).
	 */
	static void disconnect() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the mobile entry is replaced with a disconnected one, which is enough because there
		// is no other network.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	/**
	 * Answers the warning with YES and waits for the home list to be opened.
	 */
	static ServicesSplashScreen answerYes() {
		// Dialog answers depend on what earlier calls stored, because each call builds a new
		// warning activity.
		ServicesSplashScreen warning = Robolectric.buildActivity(ServicesSplashScreen.class).setup().get();
		press(AlertDialog.BUTTON_POSITIVE);
		// YES finishes the activity off the main flow, so the test waits instead of checking at
		// once.
		waitFor(() -> warning.isFinishing());
		assertEquals(MenuItemListActivity.class.getName(), shadowOf(warning).getNextStartedActivity().getComponent().getClassName());
		return warning;
	}

	static Update startUpdate(Intent intent) {
		// startCommand(0, 1) passes no flags and start id 1, then waitFor holds until the service
		// has called stopSelf.
		Update update = Robolectric.buildService(Update.class, intent).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(update).isStoppedBySelf());
		return update;
	}

	@Test
	public void noClosesIt() {
		ServicesSplashScreen warning = Robolectric.buildActivity(ServicesSplashScreen.class).setup().get();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(warning.isFinishing());
		// No finishes without starting any activity.
		assertNull(shadowOf(warning).getNextStartedActivity());
	}

	@Test
	public void yesWithoutANetworkOpensTheHomeListWithoutAskingForUpdates() {
		disconnect();
		answerYes();
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void yesWithANetworkNotifiesOfTheUpdateAndItsNotificationOpensTheDownload() {
		answerYes();
		Notification notification = shadowOf(notifications()).getNotification(UPDATE_NOTIFICATION);
		// The ticker text is matched exactly as the app spells it.
		assertEquals("Root Toolbox update is availabe", notification.tickerText.toString());

		Application app = RuntimeEnvironment.getApplication();
		// The intent saved in the notification's PendingIntent is replayed to the service. The
		// test then expects it to start the store view and cancel the notification.
		startUpdate(shadowOf(notification.contentIntent).getSavedIntent());
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("market://details?id=com.alvenia.roottoolbox.pro", download.getDataString());
		assertNull(shadowOf(notifications()).getNotification(UPDATE_NOTIFICATION));
	}

	@Test
	public void updateServiceWithoutANotificationDoesNotNotifyWhenTheUpdateServerCantBeReached() {
		Application app = RuntimeEnvironment.getApplication();
		// A plain intent carries nothing from a notification, so the service neither opens a
		// download nor, per this test's expectations, posts a notice.
		startUpdate(new Intent(app, Update.class));
		assertEquals(0, shadowOf(notifications()).size());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
