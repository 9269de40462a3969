/*
 * A launch gate that requires busybox and a working root shell before the app continues. onCreate
 * looks for busybox under /system/xbin first, then /system/bin. If it is found, it calls
 * checkRootAccess, which starts su, sends "id" and reads one line back. On success it increments a
 * launch counter in shared preferences, starts Splashscreen and finishes itself. Otherwise it
 * shows a non-cancelable dialog whose button listener depends on which case was hit.
 */
package com.alvenia.roottoolbox.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;

public class SuperUserCheck extends Activity
{   
	 /**
	  * Returns true only when the shell's reply contains "uid=0", e.g. "uid=0(root) gid=0(root)".
	  * A null reply, a non-root uid such as "uid=10045", or any exception gives false.
	  */
	 private static boolean checkRootAccess() {
		    Process process = null;
		    DataOutputStream os = null;
		    DataInputStream inputstream;
		    int isRoot=1;
		    boolean isSuccessful = true;
		    try {
		    process = Runtime.getRuntime().exec("su");
		    os = new DataOutputStream(process.getOutputStream());
		    inputstream = new DataInputStream((process.getInputStream()));
		    
		    if(null != os && null != inputstream)
		    {
			    // The newline makes the shell run id, and flush pushes the buffered bytes to the
			    // process so readLine below can get an answer.
			    os.writeBytes("id\n");
			    os.flush();
			    
			    // Blocks until the shell prints a line or its output ends; null means the output
			    // ended without a line.
			    String currUid = inputstream.readLine();
			    if(null==currUid)
			    {
				    isRoot=0;
				    isSuccessful=false;
				    Log.d("ROOT","Can't get root access or denied by user");
			    }
			    else if (true==currUid.contains("uid=0"))
			    {
				    isRoot=1;
				    isSuccessful=true;
				    Log.d("ROOT","Root access granted");
			    }
			    else
			    {
				    isRoot=1;
				    isSuccessful=false;
				    Log.d("ROOT","Root access rejected: "+currUid);
			    }

			    // The shell answered, so close it
			    if(isRoot!=0)
			    {
				    os.writeBytes("exit\n");  
				    os.flush();
			    }
			    return isSuccessful;
		    }
		    }catch (Exception e) {
			    // Can't get root: probably a broken pipe on writing
			    // to the process after it has ended, or an error
			    // reading its output.
			    Log.d("ROOT","Root access rejected ["+e.getClass().getName()+"] : " +e.getMessage());
		    }
		    
		    return false;
	}
	
	private void recordLaunch()
	{
		SharedPreferences prefs=getSharedPreferences("1", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// A missing key counts as 0, so the first recorded launch stores 1.
		editor.putInt("LaunchNumber", prefs.getInt("LaunchNumber", 0) +1);
		editor.commit();	
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen2);  
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
     	// /system/bin is only checked when /system/xbin has no busybox.
     	if((new File("/system/xbin/busybox")).exists())
    	{  		         	
    		// Runs on the UI thread and blocks it until su answers or fails.
    		if(checkRootAccess())
    		{
    			recordLaunch();
 				startActivity(new Intent(this,Splashscreen.class).putExtra("complete", "grsgrtgsregs"));
 				// Removes this screen from the back stack so it is not shown again after
 				// Splashscreen.
 				finish();
    		}
    		else
    		{
    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			builder.setMessage(getString(R.string.please_root_your_phone_before_using_this_app))
    			       .setCancelable(false)
    			       .setPositiveButton(getString(R.string.continue_), new RootPromptXbinListener(this));

    			AlertDialog alert = builder.create();
    			
    			alert.show();
    		}
    	}
    	else if ((new File("/system/bin/busybox")).exists())
    	{    			
    		if(checkRootAccess())
    		{
    			recordLaunch();
 				startActivity(new Intent(this,Splashscreen.class).putExtra("complete", "grsgrtgsregs"));
 				finish();
    		}
    		else
    		{
    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			builder.setMessage(getString(R.string.please_root_your_phone_before_using_this_app))
    			       .setCancelable(false)
    			       .setPositiveButton(getString(R.string.continue_), new RootPromptBinListener(this));

    			AlertDialog alert = builder.create();
    			
    			alert.show();
    		}
    		
    	}
    	else
    	{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.please_install_busybox_to_system_xbin_busybox_before_using_this_app))
			       .setCancelable(false)
			       .setPositiveButton(getString(R.string.continue_), new BusyboxMissingListener(this));

			AlertDialog alert = builder.create();
			
			alert.show();
    	}
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // Only the first back event is consumed; auto-repeat events go to the default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
	    {
	    	
	        return true;
	        
	    }
	    else
	    {
	    	return super.onKeyDown(keyCode, event);
	    }
	      
	}
	

}
