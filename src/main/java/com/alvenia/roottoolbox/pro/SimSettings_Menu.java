/*
 * Screen that shows the current carrier and country in the "sim_info" preference and passes the
 * reset, change, about and market actions to listener classes. onCreate runs the same licensing
 * branch on the stored "Example" value as the APN menu. It then fills in the SIM info, builds a
 * ShellExecutor and attaches the listeners, and the reset listener gets its own dialog builder.
 * Back starts Main_Menu and finishes this activity.
 */
package com.alvenia.roottoolbox.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import java.io.IOException;

public class SimSettings_Menu extends PreferenceActivity
{
	ShellExecutor shell;

	
    /**
     * Reads the network operator name first and uses the SIM operator name only when it is empty.
     * For the country the order is reversed: the SIM country first, the network country as
     * fallback.
     */
    final void updateSimInfo()
    {
		Preference simInfoPref = findPreference("sim_info");
		String carrierName;
		String countryIso;
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		
		// TextUtils.isEmpty treats null and "" alike, so either one triggers the fallback.
		if(TextUtils.isEmpty(tm.getNetworkOperatorName()))
		{
			carrierName = tm.getSimOperatorName();
		}
		else
		{
			carrierName = tm.getNetworkOperatorName();
		}
		
		if(TextUtils.isEmpty(tm.getSimCountryIso()))
		{
			countryIso = tm.getNetworkCountryIso();
		}
		else
		{
			countryIso = tm.getSimCountryIso();
		}
		
		// The summary has two lines: the carrier label with the name, then the country label with
		// the ISO code, e.g. a label, "us".
		simInfoPref.setSummary(getString(R.string.carrier) + carrierName + 
				   "\n" +
				   getString(R.string.country) + countryIso);
    }
    
    
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.simsettings_preferences);
	    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	    SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", Activity.MODE_PRIVATE);
	    final AlertDialog.Builder newExceptionDialog = new AlertDialog.Builder(this);
	    String testInfo = prefs.getString("Example","");
    	
	    // A match shows the non-cancellable not-licensed dialog, the second fixed value shows
	    // nothing, and any other value shows the license-check dialog.
	    if(testInfo.equals("gbs1hhb651t6"))
    	{
		    newExceptionDialog.setTitle(R.string.application_not_licensed);
		    newExceptionDialog.setMessage(R.string.this_application_is_not_licensed_Please_purchase_it_from_android_market);
		    final AlertDialog 	NotLicensedAlert = newExceptionDialog
		    .setPositiveButton(R.string.buy_app, new SimBuyAppClickListener(this))
		    .setNegativeButton(R.string.exit, new SimExitClickListener(this))
		    .setCancelable(false)
		    .setOnKeyListener(new SimBackKeyListener(this)).create();
		    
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
		   		.setPositiveButton(getString(R.string.refresh), new SimRefreshLicenseClickListener(this))
		   		.setNegativeButton(getString(R.string.exit), new SimExitLicenseClickListener(this));
		   		final AlertDialog NetworkAlert = newExceptionDialog.create();
		   		NetworkAlert.show();
		   	}
		}
	    
	    // Runs whichever licensing dialog was shown, since these dialogs do not block onCreate.
	    updateSimInfo();
	  
	    //get refrence to the preference buttons from the XML
	    Preference launchMarketButton = findPreference("launch_market");
	    Preference resetSim = findPreference("reset_sim_settings");
	    Preference changeSim = findPreference("change_sim_settings");
	    Preference aboutSim = findPreference("about_sim_settings");
		
	    // If construction throws, shell stays null and the error is only printed.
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
		
   		// A separate builder for the reset listener, so it does not inherit the licensing dialog's
   		// buttons.
   		final AlertDialog.Builder newExceptionDialog2 = new AlertDialog.Builder(this);

		/**** This is the click listener for launching apps the Market ****/
		launchMarketButton.setOnPreferenceClickListener(new LaunchMarketClickListener(this));

		/***** Reset Sim Click Listener *****/
		resetSim.setOnPreferenceClickListener(new ResetSimSettingsClickListener(this, newExceptionDialog2));

		changeSim.setOnPreferenceClickListener(new ChangeSimSettingsClickListener(this));
		
		aboutSim.setOnPreferenceClickListener(new AboutSimSettingsClickListener(this));
		
		
	}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // Only the first back press is handled; it starts Main_Menu and finishes this activity.
	    if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) 
	    {
	    	Intent i = new Intent(SimSettings_Menu.this,Main_Menu.class);
		    startActivity(i); 
		    finish();
	        return true;
	    }
	    else
	    {
	        return super.onKeyDown(keyCode, event);
	    }
	}
	
	
}
