/*
 * Shows a development warning on launch and, if the user accepts, prepares the app and opens
 * MenuItemListActivity. Accepting creates a VirtualTerminal and a RootToolbox folder on external
 * storage. When a network is up and UpdateNotification_Enabled is "true", it fetches the app's
 * Play Store page on a background thread. If the page lacks a marker for the installed
 * versionCode, it posts a notification whose tap starts the Update service with a market link. The
 * menu opens after that check ends, or at once when the check is skipped, and declining finishes
 * the activity.
 */
package com.alvenia.roottoolbox.pro.PreLaunch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;

import com.alvenia.roottoolbox.pro.MenuItemListActivity;
import com.alvenia.roottoolbox.pro.R;
import com.alvenia.roottoolbox.pro.Shell.VirtualTerminal;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ServicesSplashScreen extends Activity{
	VirtualTerminal vt;
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event)  {    
		// Only the first back event of a press is consumed, so the warning dialog cannot be backed
		// out of that way. Repeats from holding the key go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.splash1);

		AlertDialog.Builder builder = new AlertDialog.Builder(ServicesSplashScreen.this);

		builder.setTitle("Warning!");
		builder.setMessage("This application is still under heavy development!\n\nDo you want to continue?");
		builder.setNegativeButton("NO", new DialogInterface.OnClickListener()   {
			public void onClick(DialogInterface dialog, int which) {
				ServicesSplashScreen.this.finish();
				dialog.dismiss();   
			}
		});
		builder.setPositiveButton("YES",new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			try {
				// A failure here is only logged, so vt stays null and the launch continues.
				vt  =  new VirtualTerminal();
			} 
			catch (Exception e1) {
				e1.printStackTrace();
			}
			new File(Environment.getExternalStorageDirectory()  + "/RootToolbox/").mkdirs();
			// The package name plus "_preferences" is the default preference file name. The
			// setting is stored as a string and defaults to "true", so checking stays on until it
			// is saved otherwise.
			SharedPreferences settings=getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
			final String UpdateNotification_Enabled = settings.getString("UpdateNotification_Enabled", "true");
			if (isConnected() && UpdateNotification_Enabled.equals("true")) {
				Thread checkForUpdate = new Thread(new Runnable() {
					public void run() {
						try {
							 // Quotes are stripped so the page text can match the unquoted marker
							 // below. For example, versionCode 12 makes the check look for
							 // data-dropdown-value=12>Latest Version.
							 final String googleData = getHttpString("https://play.google.com/store/apps/details?id=" + getPackageName()).replace("\"", "");
							 String strVersion;
							 try {
								 PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
								 strVersion = String.valueOf(packageInfo.versionCode);
							 } catch (PackageManager.NameNotFoundException e) {
								 e.printStackTrace();
								 strVersion = "Cannot load Version!";
							 }
							// An empty page, which getHttpString returns on a non-200 response,
							// also lacks the marker, so it also leads to the notification.
							if (!googleData.contains("data-dropdown-value=" + strVersion + ">Latest Version")) {
								NotificationManager notificationManager = (NotificationManager) ServicesSplashScreen.this.getSystemService(NOTIFICATION_SERVICE);			
								int icon = R.drawable.ic_launcher;
								long when = System.currentTimeMillis();
								Intent notifyIntent = new Intent(ServicesSplashScreen.this, Update.class);
								notifyIntent.putExtra("EXTRA_NOTIFY", true);
								notifyIntent.putExtra("DOWNLOAD_URL", "market://details?id="+getPackageName());
								// getService makes a tap run Update.onStart with EXTRA_NOTIFY.
								// FLAG_UPDATE_CURRENT replaces the extras of a matching pending
								// intent that already exists.
								PendingIntent pendingIntent = PendingIntent.getService(ServicesSplashScreen.this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
								Notification notification = new Notification.Builder(getApplicationContext()).setSmallIcon(icon).setTicker("Root Toolbox update is availabe").setWhen(when)
										.setContentTitle("Root Toolbox update is availabe").setContentText("Click to download now!").setContentIntent(pendingIntent).build();
								// Shares its ID with Update, so either one's notice replaces the
								// other's and Update can cancel it.
								notificationManager.notify(Update.UPDATE_NOTIFICATION_ID, notification);
							}
						} 
						catch (IOException e) {
							e.printStackTrace();
						}
						// Placed after the try, so the menu opens even when the fetch throws an
						// IOException.
						startActivity(new Intent(ServicesSplashScreen.this , MenuItemListActivity.class));
						ServicesSplashScreen.this.finish();
					}
				}); 
				checkForUpdate.start();
			}
			else{
				startActivity(new Intent(ServicesSplashScreen.this , MenuItemListActivity.class));
				ServicesSplashScreen.this.finish();
			}
		}});

		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Only Wi-Fi and mobile are checked. Either NetworkInfo may be null on devices without that
	 * network, and the result is true if either one is connected.
	 */
	boolean isConnected() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mData = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mData != null) {
			return (((mWifi != null && mWifi.isConnected()) || mData.isConnected()));
		}
		else {
			return mWifi != null && mWifi.isConnected();
		}
	}
	/**
	 * Returns the response body as one string with line breaks removed, since readLine drops them,
	 * or "" when the status is not 200 or connecting throws. IOExceptions from building the URL or
	 * opening the connection propagate to the caller.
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
		} catch (Exception ex) {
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
			} 
			finally {
				// Closes the stream even if reading throws.
				in.close();
			}
			s = sb.toString();
		}
		return s;
	}
}
