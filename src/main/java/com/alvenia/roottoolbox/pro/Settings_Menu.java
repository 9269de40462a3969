/*
 * Settings screen that mirrors stored preferences into checkbox preferences for password, update
 * notifications and push notifications, and offers dialogs for password, hint, clean up and
 * uninstall. onCreate must look up every preference before loadSettings runs, because loadSettings
 * calls the enable/disable methods that change those preference objects. Each of those methods
 * updates the checkbox and its text and also writes the value back through a fresh editor, which
 * keeps the screen and storage in step. The two dialog builders are shared and get reconfigured by
 * each create method. The back key returns to the screen named in the launching intent's "this"
 * extra.
 */
package com.alvenia.roottoolbox.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

import java.io.IOException;

public class Settings_Menu extends PreferenceActivity
{
	/**
	 * The notification flags are stored as the strings "true" or "false"; empty means the value
	 * was never saved.
	 */
	String password,passwordHint,updateNotificationEnabled,pushNotificationEnabled;
	
	/**
	 * passwordNotSet mirrors the "PasswordNotWantSet" key, where true means the password toggle is
	 * off.
	 */
	boolean passwordSet, passwordNotSet,passwordHintSet;
	
	SharedPreferences prefs;
	/**
	 * Replaced with a fresh editor on every write by the enable/disable methods.
	 */
	SharedPreferences.Editor editor;
	CheckBoxPreference passwordPref,updateNotificationPref,pushNotificationPref;
	Preference changePasswordPref,changeHintPref,showLatestPushPref,restartPref,uninstallPref,cleanUpPref;
	/**
	 * Reused builders: each create method overwrites message, title, view and buttons on the same
	 * instance, so a dialog must be created before the builder is reconfigured.
	 */
	AlertDialog.Builder passwordDialog,warningDialog;
	EditText passwordInput;
	ShellExecutor shell;
	
	final void loadSettings()
	{
		password = prefs.getString("Password","");
		// The default is the field's current value, which is false on first use because boolean
		// fields start false.
		passwordSet = prefs.getBoolean("PasswordSet", passwordSet);
		// With no saved key, the default is the passwordSet just read. For example, PasswordSet
		// true and no PasswordNotWantSet gives true, so the toggle is shown as disabled.
		passwordNotSet = prefs.getBoolean("PasswordNotWantSet", passwordSet);
		passwordHint = prefs.getString("PasswordHint","");
		passwordHintSet = prefs.getBoolean("PasswordHintSet", passwordHintSet);
		updateNotificationEnabled = prefs.getString("UpdateNotification_Enabled","");
		pushNotificationEnabled = prefs.getString("PushNotification_Enabled","");
		
		// One of the two branches always runs, and each writes PasswordNotWantSet back to storage.
		if(passwordNotSet == true)
		{	
			setPasswordDisabled();
		}
		else
		{
			if(passwordNotSet == false)
			{
				setPasswordEnabled();
			}
		}	
		// Empty counts as enabled, so a first run turns update notifications on and stores "true";
		// a value other than "true", "false" or empty leaves the checkbox unchanged.
		if(updateNotificationEnabled.equals("true") || updateNotificationEnabled.equals(""))
		{
			setUpdateNotificationEnabled();
		}
		else
		{
			if(updateNotificationEnabled.equals("false"))
			{
				setUpdateNotificationDisabled();
			}
		}		
		if(pushNotificationEnabled.equals("true") || pushNotificationEnabled.equals(""))
		{
			setPushNotificationEnabled();
		}
		else
		{
			if(pushNotificationEnabled.equals("false"))
			{
				setPushNotificationDisabled();
			}
		}	
		
	}
	
	/**
	 * Unchecks the toggle, disables the change-password and change-hint entries, and records that
	 * choice.
	 */
	final void setPasswordDisabled()
	{
		passwordPref.setChecked(false);
		passwordPref.setTitle(getString(R.string.enable_password_));
		passwordPref.setSummary(getString(R.string.password_is_currently_disabled));
		changePasswordPref.setEnabled(false);
		changeHintPref.setEnabled(false);
		editor = prefs.edit();
		editor.putBoolean("PasswordNotWantSet", true);
		// commit saves synchronously, so a read right after this call sees the new value.
		editor.commit();
	}
	
	final void setPasswordEnabled()
	{
		passwordPref.setChecked(true);
		passwordPref.setTitle(getString(R.string.disable_password_));
		passwordPref.setSummary(getString(R.string.password_is_currently_enabled));
		changePasswordPref.setEnabled(true);
		changeHintPref.setEnabled(true);
		editor = prefs.edit();
		editor.putBoolean("PasswordNotWantSet", false);
		editor.commit();
	} 
	
	/**
	 * Same pattern as the password methods: checkbox state and text first, then the stored string.
	 */
	final void setUpdateNotificationDisabled()
	{
		updateNotificationPref.setChecked(false);
		updateNotificationPref.setTitle(getString(R.string.enable_update_notification_));
		updateNotificationPref.setSummary(getString(R.string.update_notification_is_currently_disabled));
		editor = prefs.edit();
		editor.putString("UpdateNotification_Enabled", "false");
		editor.commit();
	}
	
	final void setUpdateNotificationEnabled()
	{
		updateNotificationPref.setChecked(true);
		updateNotificationPref.setTitle(getString(R.string.disable_update_notification_));
		updateNotificationPref.setSummary(getString(R.string.update_notification_is_currently_enabled));
		editor = prefs.edit();
		editor.putString("UpdateNotification_Enabled", "true");
		editor.commit();
	} 
	
	final void setPushNotificationDisabled()
	{
		pushNotificationPref.setChecked(false);
		pushNotificationPref.setTitle(getString(R.string.enable_push_notification_));
		pushNotificationPref.setSummary(getString(R.string.push_notification_is_currently_disabled));
		editor = prefs.edit();
		editor.putString("PushNotification_Enabled", "false");
		editor.commit();
	}
	
	final void setPushNotificationEnabled()
	{
		pushNotificationPref.setChecked(true);
		pushNotificationPref.setTitle(getString(R.string.disable_push_notification_));
		pushNotificationPref.setSummary(getString(R.string.push_notification_is_currently_enabled));
		editor = prefs.edit();
		editor.putString("PushNotification_Enabled", "true");
		editor.commit();
	} 
	
	/**
	 * Pre-fills the field with the current password, and its OK button uses SetPasswordOkListener.
	 */
	final AlertDialog.Builder createPasswordDialog()
	{
		passwordDialog.setMessage(getString(R.string.enter_your_new_password));
   		passwordDialog.setTitle(getString(R.string.password));
   		passwordInput = new EditText(this);
   		// The number class with the password variation gives a numeric keypad and masks the
   		// digits.
   		passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
   		passwordInput.setText(password);
   		passwordDialog.setView(passwordInput);
   		passwordDialog.setPositiveButton(getString(R.string.ok), new SetPasswordOkListener(this));
   		// A null listener means Cancel only dismisses the dialog.
   		passwordDialog.setNegativeButton(getString(R.string.cancel), null);
   		
   		return passwordDialog;
	}
	
	/**
	 * Returns the shared warning builder, so the caller should create or show it before another
	 * create method reconfigures it.
	 */
	final AlertDialog.Builder createDeleteFilesDialog()
	{
		warningDialog.setMessage(getString(R.string.delete_files_used_by_root_toolbox) + "?");
   		warningDialog.setTitle(getString(R.string.warning));
   		warningDialog.setPositiveButton(getString(R.string.ok), new DeleteFilesOkListener(this));
   		warningDialog.setNeutralButton(null, null); // the uninstall dialog shares this builder
   		warningDialog.setNegativeButton(getString(R.string.cancel), null);
   		
   		return warningDialog;
	}
	
	/**
	 * Adds a third, neutral continue button to the shared builder; createDeleteFilesDialog removes
	 * it again.
	 */
	final AlertDialog.Builder createUninstallDialog()
	{
		warningDialog.setMessage(getString(R.string.contact_me_first_we_maybe_able_to_fix_any_problems_you_are_having));
   		warningDialog.setTitle(getString(R.string.uninstall));
   		warningDialog.setPositiveButton(getString(R.string.ok), new UninstallOkListener(this));
   		warningDialog.setNeutralButton(getString(R.string.continue_), new UninstallContinueListener(this));
   		warningDialog.setNegativeButton(getString(R.string.cancel), null);
   		
   		return warningDialog;
	}
	
	/**
	 * Unlike createPasswordDialog, this starts with an empty field, and Cancel has its own
	 * listener instead of only dismissing.
	 */
	final AlertDialog.Builder createSetPasswordDialog()
	{
		passwordDialog.setMessage(getString(R.string.enter_your_new_password));
   		passwordDialog.setTitle(getString(R.string.password));
   		passwordInput = new EditText(this);
   		passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
   		passwordDialog.setView(passwordInput);
   		passwordDialog.setPositiveButton(getString(R.string.ok), new SetPasswordClickListener(this));
   		passwordDialog.setNegativeButton(getString(R.string.cancel), new CancelPasswordClickListener(this));
   		
   		return passwordDialog;
	}
	
	/**
	 * The hint field uses the default text input, not the numeric masked input of the password
	 * dialogs, and is pre-filled with the saved hint.
	 */
	final AlertDialog.Builder createHintDialog()
	{
		passwordDialog.setMessage(getString(R.string.enter_a_new_hint));
   		passwordDialog.setTitle(getString(R.string.hint));
   		passwordInput = new EditText(this);
   		passwordInput.setText(passwordHint);
   		passwordDialog.setView(passwordInput);
   		passwordDialog.setPositiveButton(getString(R.string.ok), new SetHintOkListener(this));
   		passwordDialog.setNegativeButton(getString(R.string.cancel), null);
   		
   		return passwordDialog;
	}
		
	/**
	 * Runs the toolbox getprop for ro.modversion and builds the result one byte at a time, turning
	 * each byte into a string with the default charset; it returns "" if the process cannot be
	 * started or read.
	 */
	final String getRomVersion()  
	{
		String version = "";
		try 
		{	    
			String [] args = { "/system/bin/toolbox", "getprop", "ro.modversion" };
			ProcessBuilder builder = new ProcessBuilder(args);
			java.io.InputStream in = builder.start().getInputStream();
			byte[] buffer = new byte[1];
			while (in.read(buffer) != -1) 
			{
				String str = new String(buffer);
				// Each byte is also echoed to standard output.
				System.out.println(new String(buffer));
				version = version + str;
			}
			in.close();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		return version;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.settings_preferences);
	    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	    
	    // On failure, shell stays null and the error is only printed.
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
	    
	    passwordDialog = new AlertDialog.Builder(this);
	    warningDialog  = new AlertDialog.Builder(this);
	    //get refrences
	    prefs = getSharedPreferences(getPackageName() + "_preferences", Activity.MODE_PRIVATE);
	    // These casts need the keys in settings_preferences to be CheckBoxPreference items, or
	    // onCreate throws ClassCastException.
	    passwordPref = (CheckBoxPreference) getPreferenceManager().findPreference("enable_disable_password");
	    changePasswordPref = findPreference("change_password");
	    changeHintPref = findPreference("change_hint");
	    updateNotificationPref = (CheckBoxPreference) getPreferenceManager().findPreference("enable_disable_notification");
	    pushNotificationPref = (CheckBoxPreference) getPreferenceManager().findPreference("enable_disable_push_notification");
	    showLatestPushPref = findPreference("show_latest_push_notification");
	    restartPref = findPreference("restart");
	    cleanUpPref = findPreference("clean_up");
	    uninstallPref = findPreference("uninstall");
	   
	    // Must follow the lookups above, because loadSettings changes those preferences.
	    loadSettings(); 
	    
	    // The three toggles use change listeners; the rest use click listeners.
	    passwordPref.setOnPreferenceChangeListener(new PasswordToggleChangeListener(this));
		changePasswordPref.setOnPreferenceClickListener(new ChangePasswordClickListener(this));
		changeHintPref.setOnPreferenceClickListener(new ChangeHintClickListener(this));
		updateNotificationPref.setOnPreferenceChangeListener(new UpdateNotificationChangeListener(this));
		pushNotificationPref.setOnPreferenceChangeListener(new PushNotificationChangeListener(this));
		showLatestPushPref.setOnPreferenceClickListener(new ShowLatestPushClickListener(this));
		restartPref.setOnPreferenceClickListener(new RestartClickListener(this));
		cleanUpPref.setOnPreferenceClickListener(new CleanUpClickListener(this));
		uninstallPref.setOnPreferenceClickListener(new UninstallClickListener(this));
	}
	
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
	    if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) 
	    {
	    	// The "this" extra names the screen to return to. If the intent has no extras, b is
	    	// null, the catch logs it, and returnMenu stays empty.
	    	Bundle b = getIntent().getExtras();
			String returnMenu = "";
	    	
			try
	    	{
	    		returnMenu = b.getString("this", "");
	    		Log.d("this_ is set as:", returnMenu);
	    	}
	    	catch(Exception e)
	    	{
	    		Log.e("this_ intent extra", "string not sent from previouse activity");
	    	}
	    	
	    	// contains is used rather than equals, so a fully qualified class name also matches;
	    	// the checks run in order and the first match wins.
	    	if(returnMenu.contains("Main_Menu"))
	    	{
		    	Intent i = new Intent(Settings_Menu.this, Main_Menu.class);
			    startActivity(i); 
			    finish();
	    	}
	    	else if(returnMenu.contains("Reboot_Menu"))
	    	{
		    	Intent i = new Intent(Settings_Menu.this,Reboot_Menu.class);
			    startActivity(i); 
			    finish();
	    	}
	    	else if(returnMenu.contains("SetAPNs_Menu"))
	    	{
		    	Intent i = new Intent(Settings_Menu.this,SetAPNs_Menu.class);
			    startActivity(i); 
			    finish();
	    	}
	    	else if(returnMenu.contains("Mount_Menu"))
	    	{
		    	Intent i = new Intent(Settings_Menu.this,Mount_Menu.class);
			    startActivity(i); 
			    finish();
	    	}
	    	else if(returnMenu.contains("Other_Menu"))
	    	{
		    	Intent i = new Intent(Settings_Menu.this,Other_Menu.class);
			    startActivity(i); 
			    finish();
	    	}
	    	else if(returnMenu.contains("Advanced_Menu"))
	    	{
		    	Intent i = new Intent(Settings_Menu.this,Advanced_Menu.class);
			    startActivity(i); 
			    finish();
	    	}
	    	else if(returnMenu.contains("SimSettings_Menu"))
	    	{
		    	Intent i = new Intent(Settings_Menu.this,SimSettings_Menu.class);
			    startActivity(i); 
			    finish();
	    	}
	    	else if(returnMenu.contains("RemoveSystemApps_Activity"))
	    	{
		    	Intent i = new Intent(Settings_Menu.this,RemoveSystemApps_Activity.class);
			    startActivity(i); 
			    finish();
	    	}
	    	else if(returnMenu.contains("BuildProp_Editor_Menu"))
	    	{
		    	Intent i = new Intent(Settings_Menu.this,BuildProp_Editor_Menu.class);
			    startActivity(i); 
			    finish();
	    	}
	    	else if(returnMenu.contains("FlashLight_Menu"))
	    	{
		    	Intent i = new Intent(Settings_Menu.this,FlashLight_Menu.class);
			    startActivity(i); 
			    finish();
	    	}
	    	else
	    	{
		    	// An empty or unrecognised value falls back to Main_Menu.
		    	Intent i = new Intent(Settings_Menu.this,Main_Menu.class);
			    startActivity(i); 
			    finish();
	    	}
	    	
	        return true;
	    }
	    else
	    {
	        return super.onKeyDown(keyCode, event);
	    }
	}
}
