/*
 * Startup screen that continues only when launched with a specific "complete" extra. It creates
 * the app folder on external storage and then chooses between an online license check and offline
 * handling. When a shell ping succeeds and a network is connected, it starts a licensing check
 * whose result goes to LicenseResultCallback, starts the push notification service and, unless
 * disabled, an update-check thread. Offline, a value stored earlier either forwards to OfflineWork
 * or leads to a dialog asking the user to connect. The static flags track the check's progress,
 * and onDestroy releases the checker.
 */
package com.alvenia.roottoolbox.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class Splashscreen extends Activity 
{
	/**
	 * Static, so the state is reachable through the class and outlives one activity instance;
	 * licensed starts true.
	 */
	static boolean licensed = true;
	static boolean licenseChecked = false;
	static boolean licenseInProgress = false;
	LicenseChecker licenseChecker;
	LicenseCheckerCallback licenseCallback;
	Handler handler;
	ShellExecutor shell;
	
	// Generate 20 random bytes, and put them here.
	private static final byte[] licenseSalt = 
	{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
	0, 0, 0, 0, 0, 0, 0, 0, 0, 
	0};
	
	
	/**
	 * Posts to the handler made in checkLicense, so it can be called from the licensing callback
	 * while the UI work still runs on the main thread; handler must be set first.
	 */
	final void showLicenseError(String complete)
	{
		handler.post(new ShowLicenseErrorRunnable(this));
	}
	
	
	/**
	 * Sends a GET request and follows redirects. Only a 200 response body is read; any other
	 * status, or an exception while connecting, yields "". A non-HTTP URL throws IOException
	 * instead.
	 */
	final String fetchUrl(String theURL) throws IOException
	{
        InputStream in = null;
        URL url = new URL(theURL);
        URLConnection urlConnection = url.openConnection();

        if (urlConnection instanceof HttpURLConnection) 
        {
    		try 
    		{
                HttpURLConnection httpConnection = (HttpURLConnection) urlConnection;
                httpConnection.setAllowUserInteraction(false);
                httpConnection.setInstanceFollowRedirects(true);
                httpConnection.setRequestMethod("GET");
    			httpConnection.connect();
        		if(httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
        		{
        			in = httpConnection.getInputStream();
        		}
    		} 
    		catch (Exception e1) 
    		{
    			e1.printStackTrace();
    		}
        }
        else
        {
            throw new IOException("Not an HTTP connection");
        }
		

		String contents;
		if(in != null)
		{
			StringBuilder strBuff = new StringBuilder();
			try 
		    {
		        // Decodes as UTF-8; readLine strips line endings, so a body "1\n2" becomes "12".
		        BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
		        String line;
		        while ((line = reader.readLine()) != null) 
		        {
		            strBuff.append(line);
		        }
		    } 
		    finally 
		    {
		        // Closes the stream even if reading throws; the exception still reaches the
		        // caller.
		        in.close();
		    }
		    contents =  strBuff.toString();
		}
		else
		{
			contents = "";
		}
		
		return contents;
	}
	
	/**
	 * Sends a single ping through the shell and reports success only if the output contains "1
	 * received"; any exception leaves the output empty, which gives false.
	 */
	private boolean pingGoogle()
	{
		String pingResult = "";
		
		try 
		{
			pingResult = shell.runCommand("ping -c 1 www.google.com").output;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return pingResult.contains("1 received");
	}
	
	boolean isNetworkConnected() 
	{
		ConnectivityManager cm = (ConnectivityManager)Splashscreen.this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo NetInfoWiFi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo NetInfoMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		// Mobile info can be null on a device without mobile data; then only Wi-Fi counts.
		if(NetInfoMobile != null)
		{
			return NetInfoWiFi.isConnected() || NetInfoMobile.isConnected();
		}
		else
		{
			return NetInfoWiFi.isConnected();
		}
	}
	
	
	// Marks the check as running and hands the callback to the license checker.
	protected void startLicenseCheck() 
	{
		// Resets licenseChecked before each run, so a refresh does not see the previous result,
		// and shows the progress spinner while the check is in flight.
		licenseChecked = false;
		licenseInProgress = true;
		setProgressBarIndeterminateVisibility(true);
		// The check runs asynchronously and reports through licenseCallback.
		licenseChecker.checkAccess(licenseCallback);
	}

	// Builds the license checker for this device and starts the check.
	protected void checkLicense() 
	{
		Log.i("LICENSE", "checkLicense");
		// The handler is created here on the calling thread, which is the main thread when called
		// from onCreate; showLicenseError posts to it.
		handler = new Handler();
		String deviceId = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
		// Construct the LicenseCheckerCallback. The library calls this when done.
		licenseCallback = new LicenseResultCallback(this);
		// Construct the LicenseChecker with a policy.
		licenseChecker = new LicenseChecker(this, new ServerManagedPolicy(this,new AESObfuscator(licenseSalt, getPackageName(), deviceId)),"YOUR_BASE64_PUBLIC_KEY");
		startLicenseCheck();
	}
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen1);
        
        // Only the expected value of the "complete" extra lets start-up continue; any other value
        // finishes the activity at once.
        Bundle b = getIntent().getExtras();
		String completed = b.getString("complete");
		if(completed.equals("grsgrtgsregs"))
        {
	        try 
			{
				shell = new ShellExecutor();
			} 
	        catch (IOException e) 
			{
				e.printStackTrace();
			}
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			
	        // mkdirs also creates missing parent folders and does nothing if the folder already
	        // exists.
	        File makeFolderIfNotFound = new File((Environment.getExternalStorageDirectory() + "/RootToolbox/"));
	        makeFolderIfNotFound.mkdirs();
	        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	        
	        /***this is the mandatory licensing check***/
	        String testInfo;
	        SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", Activity.MODE_PRIVATE);
	        testInfo  = prefs.getString("Example","");
	        final AlertDialog.Builder newExceptionDialog = new AlertDialog.Builder(this);
        
        	String updateNotificationEnabled = prefs.getString("UpdateNotification_Enabled","");
	        // Both checks must pass, and the ping runs first; otherwise the stored result decides
	        // what happens.
	        if(pingGoogle() && isNetworkConnected())
	        {		        	
	        	checkLicense();
	        	
	        	/***start push notification service***/
	        	Intent startPush = new Intent(Splashscreen.this,PushNotification.class);startService(startPush);
	        	/*** check database for updates if set to yes ***/	        
	        	if(updateNotificationEnabled.equals("true") || updateNotificationEnabled.equals(""))
	        	{
	        		// The update check runs on its own thread; as in Settings_Menu, an empty
	        		// stored value counts as enabled.
	        		new Thread(new UpdateCheckTask(this)).start();
	        	}
	        }
	        else 
	        {
	        	// A non-empty value that is not the not-licensed one goes here; only the second
	        	// fixed value forwards to OfflineWork, and any other value leaves the splash
	        	// showing with no dialog.
	        	if(!testInfo.equals("") && !testInfo.equals("gbs1hhb651t6"))
	        	{
	        		if(testInfo.equals("vgs45bhsr6"))
	        		{
	    	    		Intent i = new Intent(Splashscreen.this, OfflineWork.class);
	    	    		i.putExtra("complete","geignvoidng");
	    	    		startActivity(i); 
	    	    		finish(); 
	        		}
	        	}
	        	else
	        	{
	        		//show dialog with refresh button or exit button if no internet no licensing stored
	    	    	newExceptionDialog.setTitle(getString(R.string.license_check));
	    		    newExceptionDialog.setMessage(getString(R.string.please_connect_to_the_internet_to_allow_for_license_check));
	    		    newExceptionDialog
	    	   		.setPositiveButton(getString(R.string.refresh), new SplashRefreshLicenseClickListener(this))
	    	   		.setNegativeButton(getString(R.string.exit), new SplashExitLicenseClickListener(this));
	    	   		final AlertDialog NetworkAlert = newExceptionDialog.create();
	    	   		NetworkAlert.show();
	        	}
	        }
        }
        else
        {
        	// A launch without the expected extra just closes.
        	finish();
        }


	}
	
	/**
	 * Ignores id and always builds the non-cancellable not-licensed dialog.
	 */
	@Override
    protected Dialog onCreateDialog(int id) 
    {
		return new AlertDialog.Builder(this)
	    .setTitle(R.string.application_not_licensed)
	    .setMessage(R.string.this_application_is_not_licensed_Please_purchase_it_from_android_market)
	    .setPositiveButton(R.string.buy_app, new SplashBuyAppClickListener(this))
	    .setNegativeButton(R.string.exit, new SplashExitClickListener(this))
	    .setCancelable(false)
	    .setOnKeyListener(new SplashBackKeyListener(this))
	    .create();  
    }
	
	@Override
    protected void onDestroy() 
	{
        super.onDestroy();
        // licenseChecker is null when checkLicense never ran, such as offline or after a rejected
        // launch.
        if (licenseChecker != null)
        {
        	Log.i("LIcense","distroy checker");
        	licenseChecker.onDestroy();
        }
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
	    // The first back press is consumed, so the splash cannot be left with the back key.
	    if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) 
	    {
	        return true;
	    }
	    else
	    {
	        return super.onKeyDown(keyCode, event);
	    }
	}
}
