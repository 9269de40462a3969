/*
 * Turns off dual-mount SD card sharing as soon as it is launched, then closes without showing a
 * screen. onCreate writes "off" and the block device into the USB gadget file chosen by
 * DualMountPath and cancels the status notification. It then announces the card as mounted again
 * and remounts it read-write. Each stage catches its own errors, so finish is reached in every
 * case.
 */
package com.alvenia.roottoolbox.pro;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.alvenia.roottoolbox.pro.Shell.VirtualTerminal;

import java.io.File;

public class RemoveDualMountNotificationActivity extends Activity {
	/**
	 * Must equal the id the notification was posted with, because cancel matches by id.
	 */
	final int NOTIFICATION_ID = 2452482;
	VirtualTerminal vt;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If creating the terminal or the write throws, cancel is skipped, so the notification
		// stays and only a failure toast shows.
		try {
			vt = new VirtualTerminal();
	        vt.runCommand("busybox echo off /dev/block/mmcblk0p1 > " + DualMountPath());
	        Toast.makeText(this, "Dual mount SDCard off", Toast.LENGTH_SHORT).show();
	        
			//Remove notification
	        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Log.i(getClass().getSimpleName(),"dual mount notification removed");
			nm.cancel(NOTIFICATION_ID);
		}
		catch (Exception e1) {
			Toast.makeText(this, "Failed to turn off dual mount SDCard", Toast.LENGTH_SHORT).show();
			e1.printStackTrace();
		}
        
        //Notify
        try{
        	// If broadcasting the mounted intent throws, a media scan of the external storage root
        	// runs instead and logs the scanned path and URI.
        	sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
        catch(Exception e){
        	MediaScannerConnection.scanFile(this, new String[] { Environment.getExternalStorageDirectory().toString() }, null, 
        			new MediaScannerConnection.OnScanCompletedListener() {
        		public void onScanCompleted(String path, Uri uri) {
        			Log.i("ExternalStorage", "Scanned "+path+":");
        			Log.i("ExternalStorage", "-> uri="+ uri);
        		}
        	});
        }
		
        try {
            vt.runCommand("mount -o rw,remount -t vfat /dev/block/vold/179:1 /sdcard/");
		} catch (Exception e) {
			e.printStackTrace();
		}
        
		finish();
	}
	
	/**
	 * Checks the candidates in the listed order and returns the first that exists, or the initial
	 * File when none does.
	 */
	private File DualMountPath(){
		File Path = new File("");
		File PathA = new File("/sys/devices/platform/s3c-usbgadget/gadget/lun0/file");
		File PathB = new File("/sys/devices/platform/usb_mass_storage/lun0/file");
		File PathC = new File("/sys/devices/platform/msm_hsusb/gadget/lun0/file");
		File PathD = new File("/sys/devices/platform/s3c6410-usbgadget/gadget/lun0/file");
		File PathE = new File("/sys/devices/platform/usb_mass_storage/lun0/file");
        
        if(PathA.exists()){
        	Path = PathA;
        } else if(PathB.exists()){
        	Path = PathB;
        } else if(PathC.exists()){
        	Path = PathC;
        } else if(PathD.exists()){
        	Path = PathD;
        } else if(PathE.exists()){
        	Path = PathE;
        }
        return Path;
	}
}
