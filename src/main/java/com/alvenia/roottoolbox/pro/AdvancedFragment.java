/*
 * Shows the advanced-options list inside the host activity's detail container and acts on taps.
 * onCreate looks up the menu entry named by the item_id argument, and onCreateView uses it for the
 * action-bar title, opens a VirtualTerminal kept in vt, and fills the ListView from GetMenuItems.
 * A tap is matched by the row's first-line text: the MD5 entry leads through a confirmation dialog
 * and a folder chooser to two shell commands on vt, and the system-apps entry swaps in a
 * SystemAppsFragment.
 */
package com.alvenia.roottoolbox.pro;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alvenia.roottoolbox.pro.FileChooser.FileChooserDialog;
import com.alvenia.roottoolbox.pro.Lists.HomeMenu;
import com.alvenia.roottoolbox.pro.Lists.MenuList;
import com.alvenia.roottoolbox.pro.Lists.MyCustomBaseAdapter;
import com.alvenia.roottoolbox.pro.Shell.VirtualTerminal;

import java.io.File;
import java.util.ArrayList;

/**
 * A fragment showing the advanced options menu, hosted by
 * {@link AdvancedActivity}.
 */
public class AdvancedFragment extends Fragment {

	/**
	 * Shell session created in onCreateView and used later by the folder listener in MD5SumDialog;
	 * it stays null if its constructor throws.
	 */
	VirtualTerminal vt;
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	/**
	 * The menu item whose title is shown in the action bar.
	 */
	private HomeMenu.HomeItem mItem;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public AdvancedFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The argument Bundle is filled by AdvancedActivity from its launching intent, so mItem is
		// whatever HomeMenu.ITEM_MAP holds for that id.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = HomeMenu.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The title comes from the entry resolved in onCreate, which the fragment lifecycle runs
		// before onCreateView.
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setTitle(mItem.content);
		
		//Create virtual terminal
		try {
			// A failure is reported with a toast and the view is still built, so the list appears
			// even without a terminal.
			vt = new VirtualTerminal();
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error creating virtual terminal!",
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		
		View rootView = inflater.inflate(
				R.layout.simple_list_view, container, false);

		ArrayList<MenuList> searchResults = GetMenuItems();

		final ListView lv = (ListView) rootView.findViewById(R.id.listView1);

		lv.setAdapter(new MyCustomBaseAdapter(getActivity(), searchResults));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
            		int position, long id) {
                // Dispatch is by the row's Line1 text, so a label here must match the string set
                // in GetMenuItems exactly; for example "MD5 sum fixer" reaches MD5SumDialog.
                MenuList fullObject = (MenuList) lv.getItemAtPosition(position);
                if (fullObject .getLine1().equals("Build.prop editor")){
                	Toast.makeText(getActivity(), "TODO :)", Toast.LENGTH_SHORT).show();
                }else if (fullObject .getLine1().equals("Boot animation option")){
                	Toast.makeText(getActivity(), "TODO :)", Toast.LENGTH_SHORT).show();
                }else if (fullObject .getLine1().equals("Recovery options")){
                
                	Toast.makeText(getActivity(), "TODO :)", Toast.LENGTH_SHORT).show();
                }else if (fullObject .getLine1().equals("Boot options")){
                    
                	Toast.makeText(getActivity(), "TODO :)", Toast.LENGTH_SHORT).show();
                }else if (fullObject .getLine1().equals("MD5 sum fixer")){
                	
                	MD5SumDialog();
                }else if (fullObject .getLine1().equals("System apps option")){
                	
                	// Replaces this fragment in the shared container and adds the transaction to
                	// the back stack, so Back returns to this list instead of leaving the
                	// activity.
                	Bundle arguments = new Bundle();
                    arguments.putString("Name", "System Apps");
                    SystemAppsFragment fragment = new SystemAppsFragment();
                    fragment.setArguments(arguments);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.menuitem_detail_container, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            }
        });
		
		return rootView;
	}
	
	/**
	 * Builds the rows in display order; Line1 is the label the click handler compares against and
	 * Line2 is the descriptive second line.
	 */
	private ArrayList<MenuList> GetMenuItems(){
		ArrayList<MenuList> results = new ArrayList<MenuList>();
		MenuList mi;
		
		mi = new MenuList();
		mi.setLine1("MD5 sum fixer");
		mi.setLine2("Fix the MD5 sums for you clockwork mod backups");
		results.add(mi);
		
		mi = new MenuList();
		mi.setLine1("System apps option");
		mi.setLine2("All options to edit your system apps can be found here");
		results.add(mi);
		
		return results;
	}
	
	/**
	 * Two steps: a cancelable confirmation, then on OK a folder-mode chooser opened at the
	 * external storage root; only the folder callback below runs commands.
	 */
	public void MD5SumDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Please choose the folder that contains your clockwork mod backup files.")
               .setCancelable(true)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   final FileChooserDialog Filedialog = new FileChooserDialog(getActivity());
                	        // Set the View
                	        Filedialog.setTitle("Choose Backup");

                	        // Load directory
                	        Filedialog.loadFolder(Environment.getExternalStorageDirectory() + "/");

                	        // Set the Folder Mode
                	        Filedialog.setFolderMode(true);

                	        // Show dialog
                	        Filedialog.show();
                	        Filedialog
                	                .addListener(new FileChooserDialog.OnFileSelectedListener() {

                	                    @SuppressLint("SdCardPath")
                						public void onFileSelected(
                	                            Dialog source, File file) {
                	                        source.hide();
                	                        // The path is also rewritten from the emulated-storage
                	                        // mount to /sdcard, and each embedded quote becomes
                	                        // '\''; for example /storage/emulated/0/backup/it's
                	                        // becomes cd '/sdcard/backup/it'\''s'.
                	                        try {
                	                        	// Single-quote the path so the shell treats it literally
                	                        	vt.runCommand("cd '"+file.getAbsolutePath()
                	                                            .replace(
                	                                                    "/storage/emulated/0",
                	                                                    "/sdcard")
                	                                            .replace("'", "'\\''")+"'");
                	                        	
                	                        	// The globs are relative, so this runs after the cd;
                	                        	// it hashes files ending in .img or in a two-part
                	                        	// name ending .tar, .dup or .win, such as
                	                        	// system.ext4.tar, and the redirect overwrites any
                	                        	// earlier nandroid.md5 in that folder.
                	                        	vt.runCommand("busybox md5sum *.img *.*.tar *.*.dup *.*.win > nandroid.md5");
                	                        } catch (Exception e) {
                	                            // Either command can end up here; if the cd throws,
                	                            // the md5sum command is never sent.
                	                            e.printStackTrace();
                	                            Toast.makeText(getActivity(), "An error has occured", Toast.LENGTH_SHORT).show();
                	                        }
                	                    }

                	                    public void onFileSelected(
                	                            Dialog source, File folder,
                	                            String name) {
                	                    }
                	                });
               }
           });
		
        // The chooser is only built inside the OK handler, so cancelling this dialog leaves
        // nothing else open.
        AlertDialog alert = builder.create();
        alert.show();	
	}
}
