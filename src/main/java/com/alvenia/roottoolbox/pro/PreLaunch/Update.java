/*
 * A background Service with two roles, chosen by the start intent. Each start runs on a new thread
 * and ends with stopSelf. An intent with EXTRA_NOTIFY true and a DOWNLOAD_URL cancels the update
 * notification and opens that URL in a new task. Any other start reads the installed versionCode
 * and fetches a latest version number from a text file, then a download URL if that version is
 * newer. It posts a notification when both fetches succeed and notifications are not turned off.
 * checkForUpdate stores latestVersion and latestUrl, which updateNotify then reads, so it must run
 * first.
 */
package com.alvenia.roottoolbox.pro.PreLaunch;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.alvenia.roottoolbox.pro.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class Update extends Service {

	private static SharedPreferences settings;
	private static String urlLatestVersion = "https://updates.example/toolbox/update/latest_version.txt";
	private static String urlLatestUrl = "https://updates.example/toolbox/update/latest_url_pro.txt";
	private static String logName = "Root Toolbox update";
	private int latestVersion = 0;
	/**
	 * Stays 0 if the package lookup fails, so any positive latest version then counts as newer.
	 */
	private int actualVersion = 0;
	private String latestUrl = "";

	private static final String EXTRA_NOTIFY = "EXTRA_NOTIFY";
	private static final String DOWNLOAD_URL = "DOWNLOAD_URL";
	/**
	 * Shared with ServicesSplashScreen, so both post to and cancel the same notification slot.
	 */
	static int UPDATE_NOTIFICATION_ID = 31541321;


	/**
	 * Work runs on a new thread because network calls are not allowed on the main thread.
	 * Concurrent starts would share this instance's fields.
	 */
	public void onStart(final Intent intent, int startId){

		new Thread(new Runnable() {
			public void run() {

				// Both extras are required; an intent missing either one takes the update-check
				// path.
				if (intent.getBooleanExtra(EXTRA_NOTIFY, false) && intent.hasExtra(DOWNLOAD_URL)) {
					NotificationManager notificationManager = (NotificationManager) Update.this.getSystemService(NOTIFICATION_SERVICE);
					notificationManager.cancel(UPDATE_NOTIFICATION_ID);
					Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra(DOWNLOAD_URL)));
					// A Service context needs NEW_TASK to start an activity.
					market.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(market);
					Update.this.stopSelf();
				}
				else {
					settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					try {
						PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
						actualVersion = pi.versionCode;
					}
					catch (PackageManager.NameNotFoundException e) {}
					if (checkForUpdate()) {
						Log.i(logName, "Root Toolbox version " + latestVersion + " is available!");
						SharedPreferences settings=getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
						// Here a missing setting reads as "" and counts as enabled, like "true".
						// Any other value, such as "false", suppresses the notice.
						final String UpdateNotification_Enabled = settings.getString("UpdateNotification_Enabled", "");
						if (UpdateNotification_Enabled.equals("true") || UpdateNotification_Enabled.equals("")) {
							updateNotify(latestVersion);
						}
						else {
							Log.i(logName, "Update notification disabled");
						}
					} else {
						Log.i(logName, "you have the latest version of Root Toolbox running");
					}
					Update.this.stopSelf();
				}
			}
		}).start();
	}

	public IBinder onBind(Intent arg0) {
		return null;
	}
	private boolean checkForUpdate() {
		try {
			// The whole body is parsed as one number; a body of "57" plus a newline parses as 57
			// because readLine drops the break. An empty body from a non-200 response throws
			// NumberFormatException, so the method returns false.
			latestVersion = Integer.parseInt(getHttpString(urlLatestVersion));
		} catch (IOException e1) {
			Log.i(logName, e1.getLocalizedMessage());
			return false;
		}
		catch (NumberFormatException e2){
			Log.i(logName, e2.getLocalizedMessage());
			return false;
		}
		// Installed 40 and latest 41 fetches the URL. An equal or lower latest version returns
		// false without a second request.
		if (actualVersion < latestVersion) {
			try {
				// A failed fetch leaves latestUrl unchanged, which is "" for a fresh instance.
				latestUrl = getHttpString(urlLatestUrl);
			}
			catch (IOException e) {
				Log.i(logName, e.getLocalizedMessage());
			}
			return !latestUrl.equals(""); // no notification without a link to download
		} else
			return false;
	}
	private void updateNotify(int latestVersion) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);			
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		// Targets this service, so tapping the notice returns to onStart with EXTRA_NOTIFY and
		// takes the open-link branch.
		Intent notifyIntent = new Intent(Update.this, Update.class);
		notifyIntent.putExtra(EXTRA_NOTIFY, true);
		notifyIntent.putExtra(DOWNLOAD_URL, latestUrl);
		PendingIntent pendingIntent = PendingIntent.getService(Update.this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(getApplicationContext()).setSmallIcon(icon).setTicker("Root Toolbox update is available").setWhen(when)
				.setContentTitle("Root toolbox update is available").setContentText("Click to download now! (" + latestVersion + ")").setContentIntent(pendingIntent).build();
		notificationManager.notify(UPDATE_NOTIFICATION_ID, notification);
	}
	/**
	 * Returns the body with line breaks removed, or "" when the status is not 200 or connecting
	 * throws.
	 */
	private String getHttpString(String urlString) throws IOException {
		String s = "";
		InputStream in = null;
		URL url = new URL(urlString);
		URLConnection conn = url.openConnection();
		if (!(conn instanceof HttpURLConnection)) {
			throw new IOException("Not an HTTP connection");
		}
		try {
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			final int response_code = httpConn.getResponseCode();
			if (response_code == HttpURLConnection.HTTP_OK) {
				in = httpConn.getInputStream();
			}
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
		if (in != null) {
			final StringBuilder sb = new StringBuilder();
			String line;
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} finally {
				in.close();
			}
			s = sb.toString();
		}
		return s;
	}
}
