/*
 * A service that checks a remote text file for a newer version number and posts a notification
 * with a download link. onStart hands the start intent to an UpdateCheckRunnable on a new thread.
 * checkForUpdate uses fetchText to read the version file and parses it into latestVersion, then
 * compares it with currentVersion. If the remote version is newer, it fetches the link into
 * download_url, which showNotification then puts into the notification's PendingIntent. That
 * intent targets this service again with EXTRA_NOTIFY set.
 */
package com.alvenia.roottoolbox.pro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class Update extends Service  {


	private static String versionUrl = "https://downloads.example/toolbox/update/latest_version.txt";
	private static String proUrl="https://downloads.example/toolbox/update/latest_url_pro.txt";

	int latestVersion = 0;

	int currentVersion = 0;

	/**
	 * Example: currentVersion 0 and a reply of "12" give latestVersion 12, so the link file is
	 * fetched. Empty or non-numeric version text throws NumberFormatException and returns false.
	 */
	final boolean checkForUpdate()
	{
		
		String propubVersion;		
		try {
			propubVersion = fetchText(versionUrl);
			latestVersion = Integer.parseInt(propubVersion);
		}
		catch (IOException e) {
			Log.i(logTag, e.getLocalizedMessage());
			return false;
		}
		catch (NumberFormatException e) {
			Log.i(logTag, e.getLocalizedMessage());
			return false;
		}

		if (currentVersion < latestVersion)
		{
			try
			{
				// On IOException download_url keeps its previous value.
				download_url = fetchText(proUrl);   
			}
			catch(IOException e)
			{
				Log.i(logTag, e.getLocalizedMessage());
			}
			

			return !download_url.equals(""); // no notification without a link to download

		}
		return false;

	}

	/**
	 * Non-200 responses and connection errors, which are caught and printed, yield "". A non-HTTP
	 * URL or a read failure throws IOException instead.
	 */
	private String fetchText(String fromUrl) throws IOException {
		URL url = new URL(fromUrl);
		URLConnection urlConn = url.openConnection();
		InputStream is = null;
		if (urlConn instanceof HttpURLConnection) {
			try
			{
				HttpURLConnection httpConn = (HttpURLConnection) urlConn;
				httpConn.setAllowUserInteraction(false);
				httpConn.setInstanceFollowRedirects(true);
				httpConn.setRequestMethod("GET");
				httpConn.connect();
				int response = httpConn.getResponseCode();
				if (response == HttpURLConnection.HTTP_OK) {
					is = httpConn.getInputStream();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

		}
		else
		{
			throw new IOException("Not an HTTP connection");
		}	
		String result = "";

		if (is != null) {
			StringBuilder out = new StringBuilder();
			try {
				BufferedReader bReader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				String line;
				while ((line = bReader.readLine()) != null) {
					// readLine drops line endings and lines are joined with no separator, so
					// "12\n" becomes "12", which parseInt accepts.
					out.append(line);
				}
			} finally {
				// The finally block closes the stream even if reading fails.
				is.close();
			}
			result = out.toString();
		}
		
		return result;

	}

	static SharedPreferences prefs = null;



	// Tag for log messages.
	static String logTag = "Root Toolbox update";


	/**
	 * A fixed id makes each new update notification replace the previous one instead of stacking.
	 */
	static int notificationId = 31541321;
	private String download_url = "";

	private void showNotification(int ver) {


		String ns = Context.NOTIFICATION_SERVICE;


		//Initiating NotificationManager
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);


		//Creating a new Notification
		Notification notification = new Notification(
				R.drawable.ic_launcher,
				"Root Toolbox update is available",
				System.currentTimeMillis());


		//Creating an intent to be launched on clicking notification
		Intent notifyIntent = new Intent(this, Update.class);
		notifyIntent.putExtra("EXTRA_NOTIFY", true);
		notifyIntent.putExtra("DOWNLOAD_URL",download_url);

		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent, so it carries the
		// current download_url.
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);



		//Setting notification parameters
		notification.setLatestEventInfo(getApplicationContext(),
				getString(R.string.root_toolbox_update_is_available),getString(R.string.click_to_download)+" ("+ver+")",
				pendingIntent);


		//Notifying with notification Id
		mNotificationManager.notify(notificationId, notification);


	}

	@Override
	public IBinder onBind(Intent arg0) {

		// Returning null means the service cannot be bound, only started.
		return null;
	}

	/**
	 * Each start spawns a new thread, keeping network work off the main thread.
	 */
	@Override
	public void onStart(Intent intent, int id) {

		(new Thread(new UpdateCheckRunnable(this,intent))).start();

	}

}
