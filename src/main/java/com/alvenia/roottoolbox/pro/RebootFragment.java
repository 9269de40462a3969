/*
 * Shows a fixed list of six power actions and, after a yes/no confirmation, runs the matching
 * shell command through a VirtualTerminal. onCreate resolves the menu item from the fragment
 * arguments. onCreateView uses it for the action bar title, opens the terminal and fills the list
 * from GetMenuItems. A tap passes the row's two lines to RebootDialog. The row title doubles as
 * the command key, so the titles in GetMenuItems and the comparisons in RebootDialog must stay
 * identical.
 */
package com.alvenia.roottoolbox.pro;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alvenia.roottoolbox.pro.Lists.HomeMenu;
import com.alvenia.roottoolbox.pro.Lists.MenuList;
import com.alvenia.roottoolbox.pro.Lists.MyCustomBaseAdapter;
import com.alvenia.roottoolbox.pro.Shell.ShellCommands;
import com.alvenia.roottoolbox.pro.Shell.VirtualTerminal;

import java.util.ArrayList;

/**
 * Lists the reboot and power options and runs the chosen one after confirmation.
 */
public class RebootFragment extends Fragment {
	/**
	 * Terminal opened in onCreateView and handed to each command run from the dialog; it stays
	 * null when construction throws.
	 */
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
	public RebootFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments must be set with setArguments before the fragment is created; without the key
		// mItem stays null, and onCreateView reads mItem.content.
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

        // A failed terminal only shows a toast; the list is still built, so the user can still
        // reach the dialog.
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
				// The adapter holds the MenuList objects from GetMenuItems, so the tapped row
				// yields its title (Line1) and description (Line2), which become the dialog's
				// title and message.
				MenuList fullObject = (MenuList) lv.getItemAtPosition(position);
				
				RebootDialog(fullObject.getLine1(), fullObject.getLine2());
			}
		});
		
		return rootView;
	}

	/**
	 * Only the positive button acts, mapping Title to one command. For example, tapping "Reboot
	 * recovery" shows its description followed by the continue prompt, and Yes runs "reboot
	 * recovery". A Title matching none of the six branches does nothing.
	 */
	private void RebootDialog(final String Title, final String Message){
	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	builder.setTitle(Title).setMessage(Message + "\nDo you want to continue?")
	       .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
		   {
    	        public void onClick(DialogInterface dialog, int id) 
    	        {
    	        	try 
    	        	{
    	        		// Titles are compared exactly and case-sensitively, so they must match the
    	        		// Line1 strings in GetMenuItems; Hotboot kills system_server rather than
    	        		// rebooting.
    	        		if(Title.equals("Hotboot"))
	   	        		{	        			
    	        			ShellCommands.RunSingleCommand(vt, getActivity(),"busybox killall system_server", Title, Message);
	   	        		}	        		
    	        		else if(Title.equals("Reboot"))
    	        		{
    	        			ShellCommands.RunSingleCommand(vt, getActivity(),"reboot", Title, Message);
    	        		}
    	        		else if(Title.equals("Reboot recovery"))
    	        		{
    	        			ShellCommands.RunSingleCommand(vt, getActivity(),"reboot recovery", Title, Message);
    	        		}
    	        		else if(Title.equals("Reboot bootloader"))
    	        		{
    	        			ShellCommands.RunSingleCommand(vt, getActivity(),"reboot bootloader", Title, Message);
    	        		}
    	        		else if(Title.equals("Reboot download mode"))
    	        		{
    	        			ShellCommands.RunSingleCommand(vt, getActivity(),"reboot download", Title, Message);
    	        		}
    	        		else if(Title.equals("Poweroff"))
    	        		{
    	        			// The -p flag makes reboot power the device off instead of restarting
    	        			// it.
    	        			ShellCommands.RunSingleCommand(vt, getActivity(),"reboot -p", Title, Message);
    	        		}
    	        	}
    	        	catch(Exception e)
    	        	{
    	        	}
    	        }
    	    }).setNegativeButton(android.R.string.no, null).create().show();
	}
	
	/**
	 * Builds the rows in display order, from Hotboot to Poweroff; Line1 is both the visible title
	 * and the key RebootDialog matches on.
	 */
	private ArrayList<MenuList> GetMenuItems(){
		ArrayList<MenuList> results = new ArrayList<MenuList>();
		
		MenuList mi4 = new MenuList();
		mi4.setLine1("Hotboot");
		mi4.setLine2("Restart all system processes");
		results.add(mi4);
		
		MenuList mi = new MenuList();
		mi.setLine1("Reboot");
		mi.setLine2("Reboot your device");
		results.add(mi);

		MenuList mi1 = new MenuList();
		mi1.setLine1("Reboot recovery");
		mi1.setLine2("Reboot your device into recovery mode (A custom recovery is needed)");
		results.add(mi1);
		
		MenuList mi2 = new MenuList();
		mi2.setLine1("Reboot bootloader");
		mi2.setLine2("Reboot your device into the bootloader/fastboot mode");
		results.add(mi2);
		
		MenuList mi5 = new MenuList();
		mi5.setLine1("Reboot download mode");
		mi5.setLine2("Reboot your device into the download mode. This may preform a normal reboot on some devices.");
		results.add(mi5);

		MenuList mi3 = new MenuList();
		mi3.setLine1("Poweroff");
		mi3.setLine2("Turn your device off");
		results.add(mi3);

		return results;
	}    
}
