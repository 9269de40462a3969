/*
 * Shows three settings rows: password reset, an update-notification toggle and an About line with
 * the app version, reacting to taps on the first two. Password state lives in the
 * SharedPreferences file named after the package. The notification flag lives in the file named
 * after the package plus "_preferences", stored as the text "true" or "false". A reset clears
 * three keys, starts the Password activity and finishes the current one. onCreate must resolve
 * mItem before onCreateView uses it for the action bar title.
 */
package com.alvenia.roottoolbox.pro;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alvenia.roottoolbox.pro.Lists.HomeMenu;
import com.alvenia.roottoolbox.pro.Lists.MenuList;
import com.alvenia.roottoolbox.pro.Lists.MyCustomBaseAdapter;
import com.alvenia.roottoolbox.pro.PreLaunch.Password;
import com.alvenia.roottoolbox.pro.Shell.VirtualTerminal;

import java.util.ArrayList;

public class SettingsFragment extends Fragment {
	VirtualTerminal vt;
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	/**
	 * The menu item this fragment is presenting.
	 */
	private HomeMenu.HomeItem mItem;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public SettingsFragment() {
	}

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments must be set before creation; without the key mItem stays null, and
		// onCreateView reads mItem.content.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Look up the menu item named by the fragment arguments.
			mItem = HomeMenu.ITEM_MAP.get(getArguments().getString(
					ARG_ITEM_ID));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ActionBar actionBar = getActivity().getActionBar();
        actionBar.setTitle(mItem.content);

        try
		{
			vt = new VirtualTerminal();
		}
		catch (Exception e1)
		{
			Toast.makeText(getActivity(), "Error creating virtual terminal!", Toast.LENGTH_LONG).show();
			e1.printStackTrace();
		}
        
	    View rootView = inflater.inflate(R.layout.simple_list_view, container, false);

		ArrayList<MenuList> searchResults = GetMenuItems();
		
		final ListView lv = (ListView) rootView.findViewById(R.id.listView1);
		lv.setAdapter(new MyCustomBaseAdapter(getActivity(), searchResults));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
			{
				MenuList fullObject = (MenuList) lv.getItemAtPosition(position);
				
				// Rows are told apart by their Line1 text, so these strings must match
				// GetMenuItems exactly; taps on the About row fall through both branches.
				if(fullObject.getLine1().equals("Password settings"))
				{
					// An empty or missing stored password skips the prompt: the reset runs at once
					// and the Password activity takes over.
					if(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("Password","").equals(""))
					{
						resetPassword();
						
						startActivity(new Intent(getActivity(), Password.class));
						getActivity().finish();
					}
					else
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						 
						builder.setTitle("Password");
						builder.setMessage("Please enter you password to reset it");
	
						// Use an EditText view to get user input.
						final EditText input = new EditText(getActivity());
						// Limits the entry keyboard to digits.
						input.setInputType(InputType.TYPE_CLASS_NUMBER);
						builder.setView(input);
	
						builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							  // Only a matching entry resets; otherwise a toast reports the
							  // mismatch, and the dialog closes either way.
							  if (passwordCorrect(input.getText().toString()))
							  {
								  resetPassword();
								  
								  startActivity(new Intent(getActivity(), Password.class));
								  getActivity().finish();
							  }
							  else
								  Toast.makeText(getActivity(), "Incorrect password", Toast.LENGTH_LONG).show();
							  
							  dialog.dismiss();
							  }
						});
	
						builder.setNegativeButton("Cancel", null);
	
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
				else if(fullObject.getLine1().equals("Update notification"))
				{
					final SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE);
					// A missing flag reads as "true", so the first tap offers to disable.
					if(getUpdateNotificationState().equals("true"))
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						 
						builder.setTitle("Update Notification");
						builder.setMessage("Disable update notification?");
	
						builder.setPositiveButton("Disable", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								// commit writes synchronously, so the value is stored before the
								// dialog closes.
								prefs.edit().putString("UpdateNotification_Enabled", "false").commit();
								dialog.dismiss();
							}
						});
	
						builder.setNegativeButton("Cancel", null);
	
						AlertDialog alert = builder.create();
						alert.show();
					}
					else
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						 
						builder.setTitle("Update Notification");
						builder.setMessage("Enable update notification?");
	
						builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								prefs.edit().putString("UpdateNotification_Enabled", "true").commit();
								dialog.dismiss();
							}
						});
	
						builder.setNegativeButton("Cancel", null);
	
						AlertDialog alert = builder.create();
						alert.show();
					}
					
					// Runs as soon as the dialog is shown, not after a button press, and swaps in
					// a fresh adapter built from GetMenuItems.
					ArrayList<MenuList> searchResults = GetMenuItems();
					lv.setAdapter(new MyCustomBaseAdapter(getActivity(), searchResults));					
					fullObject.setLine2("vdsfgds");
					((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
				}
			}
		});
		return rootView;
	}
	
	/**
	 * Builds the three rows. The About line shows versionName followed by versionCode in
	 * parentheses; for example, name 1.0 and code 3 give "Version:1.0(3)".
	 */
	private ArrayList<MenuList> GetMenuItems(){
		ArrayList<MenuList> results = new ArrayList<MenuList>();
		
		MenuList PasswordSettings = new MenuList();
		PasswordSettings.setLine1("Password settings");
		PasswordSettings.setLine2("Click here to reset your password settings");
		results.add(PasswordSettings);
		
		MenuList UpdateNotification = new MenuList();
		UpdateNotification.setLine1("Update notification");
		UpdateNotification.setLine2("Change the current state of your update notification");
		results.add(UpdateNotification);

		PackageManager manager = getActivity().getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = info.versionName;
		String code = String.valueOf(info.versionCode);
		
		MenuList About = new MenuList();
		About.setLine1("About Root Toolbox");
		About.setLine2("Version:" + version + "(" + code + ")");
		results.add(About);

		return results;
	}
	
	/**
	 * Returns the flag as text with "true" as the default, so callers compare against the string
	 * "true" rather than a boolean.
	 */
	private String getUpdateNotificationState()
	{
		return getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE).getString("UpdateNotification_Enabled","true");
	}
	
	private boolean passwordCorrect(String password)
	{
		// The entered text is the default, so when no Password key exists any entry matches;
		// otherwise the comparison is exact and case-sensitive.
		String Password = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("Password",password);
		
		if(Password.equals(password))
			return true;
		else
			return false;
	}
	
	/**
	 * Clears the password and both flags with three separate commits, each written synchronously
	 * before the next.
	 */
	void resetPassword()
	{
		SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		
		prefs.edit().putString("Password", "").commit();
		prefs.edit().putBoolean("PasswordCancelled", false).commit();
		prefs.edit().putBoolean("PasswordSet", false).commit();
	}
}
