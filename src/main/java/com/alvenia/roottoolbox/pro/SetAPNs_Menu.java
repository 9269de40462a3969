/*
 * Preference screen for backing up, restoring, deleting, importing and installing APN entries,
 * with each action's click handling passed to a listener class that receives this activity.
 * onCreate first reads the stored "Example" value. Depending on which fixed string it matches, it
 * shows a not-licensed dialog, a connect-for-license-check dialog, or nothing. It then builds a
 * ShellExecutor, sets the backup directory and fills the backup file list before attaching the
 * listeners. listBackupFiles keeps fileList and fileNames in step, and onActivityResult starts a
 * background import when a picked file comes back.
 */
package com.alvenia.roottoolbox.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SetAPNs_Menu extends PreferenceActivity
{
	/**
	 * backupDirectory ends in a slash and is set in onCreate before the first listBackupFiles
	 * call, which reads it.
	 */
	String backupDirectory,selectedName,exportPath,backupName;
	/**
	 * Mirrors fileList as CharSequence entries in the same order; it is rebuilt on each successful
	 * listing.
	 */
	CharSequence[] fileNames;
	EditText inputField;
    /**
     * Reused across listings by clearing rather than replacing, so a caller holding the returned
     * reference sees later refreshes.
     */
    private ArrayList fileList = new ArrayList();
    ShellExecutor shell;
	

    /**
     * Rebuilds fileList and fileNames from the current contents of backupDirectory and returns
     * fileList itself, not a copy.
     */
    final ArrayList listBackupFiles()
    {
    	// Clearing first keeps repeated calls from appending names that are already listed.
    	if(!fileList.isEmpty())
    	{
    		fileList.clear();
    	}
    	 
        // Any exception, for example when the directory cannot be listed, is swallowed: fileList
        // then stays empty because it was cleared, and fileNames keeps its previous array.
        try
        {
        	File directorypath = new File(backupDirectory);
        	// listFiles returns every entry, directories included, in no guaranteed order.
        	File[] fileNamesTemp = directorypath.listFiles();
            for (int x = 0; x < fileNamesTemp.length; x++) 
            {
            	fileList.add(fileNamesTemp[x].getName());
			}
            // The array is sized after the list is complete, so three files give slots 0..2 in
            // fileList order.
            fileNames = new CharSequence[fileList.size()];
            for (int y = 0; y < fileNames.length; y++) 
            {
            	fileNames[y] = (CharSequence) fileList.get(y);
			}
		} 
        catch (Exception e) 
        {}
        
		return fileList;
    }
    
    /**
     * Reports the count from the last listBackupFiles call, not a fresh look at the directory.
     */
    final int getFileCount()
    {
    	return fileList.size();	
    }
    
    @Override public void onCreate(Bundle savedInstanceState) 
    {
	    super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.setapns_preferences);
	    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	    SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", Activity.MODE_PRIVATE);
	    String testInfo = prefs.getString("Example","");
	    final AlertDialog.Builder newExceptionDialog = new AlertDialog.Builder(this);
    	// The stored string is checked against two fixed values: one shows a non-cancellable
    	// not-licensed dialog, the other shows nothing, and any other value, including the empty
    	// default, shows the license-check dialog.
    	if(testInfo.equals("gbs1hhb651t6"))
    	{
		    newExceptionDialog.setTitle(R.string.application_not_licensed);
		    newExceptionDialog.setMessage(R.string.this_application_is_not_licensed_Please_purchase_it_from_android_market);
		    // Because setCancelable is false, a touch outside cannot dismiss the dialog; the two
		    // buttons and the key listener all receive this activity.
		    final AlertDialog 	NotLicensedAlert = newExceptionDialog
		    .setPositiveButton(R.string.buy_app, new BuyAppClickListener2(this))
		    .setNegativeButton(R.string.exit, new ExitClickListener2(this))
		    .setCancelable(false)
		    .setOnKeyListener(new BackKeyListener2(this)).create();
		    
		    NotLicensedAlert.show();
    	}
    	else
		{
		   	if(testInfo.equals("vgs45bhsr6"))
		   	{
		   		
		   	}
		   	else
		   	{
	   			newExceptionDialog.setTitle(getString(R.string.license_check));
			    newExceptionDialog.setMessage(getString(R.string.please_connect_to_the_internet_to_allow_for_license_check));
			    newExceptionDialog
		   		.setPositiveButton(getString(R.string.refresh), new RefreshLicenseClickListener(this))
		   		.setNegativeButton(getString(R.string.exit), new ExitLicenseClickListener(this));
		   		final AlertDialog NetworkAlert = newExceptionDialog.create();
		   		NetworkAlert.show();
		   	}
		}
    	
	    // A second builder goes to the backup listener, so its dialog does not share settings with
	    // the licensing one.
	    final AlertDialog.Builder newExceptionDialog2 = new AlertDialog.Builder(this);
	    inputField = new EditText(this);
	    
	    // If construction throws, shell stays null and the failure is only printed; the screen
	    // still loads.
	    try 
	    {
			shell = new ShellExecutor();
		} 
	    catch (IOException e1) 
		{
			e1.printStackTrace();
		}
		catch (InterruptedException e1) 
		{
			e1.printStackTrace();
		}
		
	    //get refrence to the preference buttons from the XML
	    Preference backup = findPreference("backup_apns");
	    Preference restoreBackup = findPreference("restore_apns");
	    Preference deleteBackups = findPreference("delete_backups");
	    Preference importApn = findPreference("import_apns");
	    Preference installApn = findPreference("install_apns");
	    Preference apnSettings = findPreference("launch_apn_settings");
	    backupDirectory = Environment.getExternalStorageDirectory() + "/RootToolbox/APNsBackup/";
	    listBackupFiles();
	
		apnSettings.setOnPreferenceClickListener(new LaunchApnSettingsClickListener(this));
		
	
		/**** This is the click listener for the backup apn ****/
		backup.setOnPreferenceClickListener(new BackupApnsClickListener(this,newExceptionDialog2));
		
		
		/**** Click listener for restoring a backup of your apns ****/
		restoreBackup.setOnPreferenceClickListener(new RestoreApnsClickListener(this));
		
			
		/*** click listener for deleting old backups of your apns ***/
		deleteBackups.setOnPreferenceClickListener(new DeleteBackupsClickListener(this));
		
		/*** click listener for importing apns ***/
		importApn.setOnPreferenceClickListener(new ImportApnsClickListener(this));
			
		
		/*** click listener for installing apns ***/
		installApn.setOnPreferenceClickListener(new InstallApnsClickListener(this));
        
        
    }
    
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
	    // A repeat count of 0 reacts only to the first press of a held key. Back returns by
	    // starting Main_Menu and finishing this activity, rather than popping the task stack.
	    if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) 
	    {
			   Intent i = new Intent(SetAPNs_Menu.this, Main_Menu.class);
			   startActivity(i); 
			   finish();
		        return true;
	    }
	    else
	    {
	        return super.onKeyDown(keyCode, event);
	    }
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) 
    { 
    	switch(requestCode)
        {
            // Only request code 1 with RESULT_OK is acted on; the picked file's URI path and a
            // progress dialog are handed to ApnImportTask on a new thread.
            case(1):
            {
                if(resultCode==RESULT_OK)
                {
                    String filePath=data.getData().getPath(); 
                    final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.importing_apns),getString(R.string.please_wait));
                    pd.setCancelable(true);
                    new Thread(new ApnImportTask(this, filePath, pd)).start();
                }
            }
        }
    }

}
