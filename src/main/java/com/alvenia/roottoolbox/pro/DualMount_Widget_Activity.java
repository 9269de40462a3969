/*
 * Starts from the widget's button: it reads a stored code from the app's default shared
 * preferences and acts only when that code has one of the recognised values. For the mount value
 * it finds a USB mass-storage LUN file under /sys, uses a root shell to write the SD card's block
 * device path into it, shows a toast and goes to the home screen. Every other value opens
 * Splashscreen instead. Every branch of onCreate ends with finish().
 */
package com.alvenia.roottoolbox.pro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class DualMount_Widget_Activity extends Activity {
	
	/**
	 * Set only on the mount branch; if the constructor throws, the error is just printed and the
	 * field stays null, so the execute call below throws and the catch branch reports failure.
	 */
	ShellExecutor rootShell;
	final int NOTIFICATION_ID = 2452482;
	// Handler that is notified once the dual mount command has been sent
    private Handler handler = new MountResultHandler(this);
  
    /**
     * Checks six candidate sysfs paths in a fixed order and returns the first one that exists. If
     * none exists it returns a File named "unknown", which onCreate compares against to detect
     * that case.
     */
    private File findMassStorageFile()
	{
    	 File massStorageFile = new File("unknown");
    	 File massStorageFileOne = new File("/sys/devices/platform/s3c-usbgadget/gadget/lun0/file");
    	 File massStorageFileTwo = new File("/sys/devices/platform/usb_mass_storage/lun0/file");
    	 File massStorageFileThree = new File("/sys/devices/platform/msm_hsusb/gadget/lun0/file");
    	 File massStorageFileFour = new File("/sys/devices/platform/s3c6410-usbgadget/gadget/lun0/file");
    	 File massStorageFileFive = new File("/sys/devices/platform/usb_mass_storage/lun0/file");
    	 File massStorageFileSix = new File("/sys/class/android_usb/android0/f_mass_storage/lun0/file");
    	 
    	 	if (massStorageFileOne.exists())
    	 	{
    	 		massStorageFile = massStorageFileOne;
    	 	}
    	 	else if (massStorageFileTwo.exists())
    	 	{
    	 		massStorageFile = massStorageFileTwo;
    	 	}
    	 	else if (massStorageFileThree.exists())
    	 	{
    	 		massStorageFile = massStorageFileThree;
    	 	}
    	 	else if (massStorageFileFour.exists())
    	 	{
    	 		massStorageFile = massStorageFileFour;
    	 	}
    	 	else if (massStorageFileFive.exists())
    	 	{
    	 		massStorageFile = massStorageFileFive;
    	 	}
    	 	else if (massStorageFileSix.exists())
    	 	{
    	 		massStorageFile = massStorageFileSix;
    	 	}
    	 	
    	 
    	 	return massStorageFile;
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	    {

		super.onCreate(savedInstanceState);
		
	String Key = "Example";
	
	// Same preferences file name (package name plus "_preferences") and key as FlashLight_Menu, so
	// both screens read the same stored code.
	SharedPreferences settings = getSharedPreferences(getPackageName()
			+ "_preferences", 0);
	
	  
	// A missing key gives an empty string, which matches neither value and falls to the final else
	// branch.
	String licence = settings.getString(Key, "");
	 
		  
	 // For this value no mount is tried; Splashscreen opens and this activity closes.
	 if (licence.equals("gbs1hhb651t6")){
		 Intent i = new Intent(this, Splashscreen.class);
			 startActivity(i);
			 finish();
	 }
	 
	 else if (licence.equals("vgs45bhsr6")){
	 
		 
		File massStorageFile = findMassStorageFile();
		// File.equals compares abstract paths, so this is true only when findMassStorageFile found
		// no candidate.
		if (massStorageFile.equals(new File("unknown")))
	 		{
			Toast dualMountError = Toast.makeText(this, getString(R.string.dual_mount_files_not_found), Toast.LENGTH_SHORT);					
			dualMountError.show();
	 		finish();
	 		}
	 	else
	 	{

			try {
				rootShell = new ShellExecutor();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			try {
	 
				// Concatenating the File uses its path, e.g. the sixth candidate gives "... >
				// /sys/class/android_usb/android0/f_mass_storage/lun0/file", so the shell redirect
				// writes the block device path into that node.
				final String cmd = "busybox echo /dev/block/mmcblk0p1 > " + massStorageFile;
				
				rootShell.execute(cmd);
			
				
				Toast dualMounttoast = Toast.makeText(this, getString(R.string.dual_mount_sd_on), Toast.LENGTH_SHORT);					
				dualMounttoast.show();
				
				
				
				// Posted before the home screen opens and finish() runs.
				handler.sendEmptyMessage(0);
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startActivity(startMain);
				finish();
			}
			catch (Exception e)
			{
				// Any exception from the shell, including one from a null rootShell, lands here
				// and still ends on the home screen.
				e.printStackTrace();
				Toast dualMounttoast = Toast.makeText(this, getString(R.string.failed_to_dual_mount_sd), Toast.LENGTH_SHORT);					
				dualMounttoast.show();
				
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startActivity(startMain);
				finish();
				}

		
		}

}
	 
 
   else {
	 Intent intent = new Intent(this, Splashscreen.class);
		 startActivity(intent);
		 finish();
     }

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
	    // Only the first Back press (repeat count 0) is handled; auto-repeats of a held key fall
	    // through to the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK
	        && event.getRepeatCount() == 0) {
	    	
	    	Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startActivity(startMain);
			finish();
	        return true;

	    }

	    return super.onKeyDown(keyCode, event);
	}
	

}
