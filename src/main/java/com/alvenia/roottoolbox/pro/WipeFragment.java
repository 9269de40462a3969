/*
 * Shows five wipe actions in a list and runs the chosen one as shell commands through one
 * VirtualTerminal created in onCreateView. Taps are routed by comparing the item's first line with
 * the labels set in GetMenuItems, so the two must match exactly. 'Rubbish data' lists the folders
 * under /data/data whose names are not installed packages, lets the user tick some and deletes
 * them on a background thread behind a progress dialog. The other four actions go through
 * WipeDialog, which asks for confirmation and runs fixed commands picked by the title on a
 * background thread.
 */
package com.alvenia.roottoolbox.pro;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alvenia.roottoolbox.pro.Lists.HomeMenu;
import com.alvenia.roottoolbox.pro.Lists.MenuList;
import com.alvenia.roottoolbox.pro.Lists.MyCustomBaseAdapter;
import com.alvenia.roottoolbox.pro.Shell.VirtualTerminal;

import java.util.ArrayList;

/**
 * A fragment listing the wipe actions and running the chosen one.
 */
public class WipeFragment extends Fragment {
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";
	/**
	 * Shared by the folder listing, folder deletes and wipe commands, including those run from
	 * background threads; it stays null if construction throws.
	 */
	VirtualTerminal vt;

	/**
	 * The menu item this fragment is presenting.
	 */
	private HomeMenu.HomeItem mItem;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public WipeFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mItem is only set when the ARG_ITEM_ID argument is present; onCreateView uses its
		// content as the action bar title.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Load the menu item specified by the fragment arguments.
			mItem = HomeMenu.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setTitle(mItem.content);

		try {
			vt = new VirtualTerminal();
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error creating virtual terminal!",
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		final View rootView = inflater.inflate(R.layout.simple_list_view,
				container, false);		
		// set up the list of wipe options
		final ArrayList<MenuList> searchResults = GetMenuItems();

		final ListView lv = (ListView) rootView
				.findViewById(R.id.listView1);

		lv.setAdapter(new MyCustomBaseAdapter(getActivity(), searchResults));   

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				final MenuList fullObject = (MenuList) lv.getItemAtPosition(position);

				if (fullObject.getLine1().equals("Rubbish data")){
					// Folder paths are gathered on the UI thread before any dialog opens; an empty
					// result shows a toast instead of the dialog.
					final String[] items = rubbishDataFolders();
					if (items.length==0){
						Toast.makeText(getActivity(), "No rubbish data found", Toast.LENGTH_SHORT).show();
					}else{
						// Holds the indices of ticked entries in the order they were ticked; these
						// index into items when deleting.
						final ArrayList<Integer>  seletedItems=new ArrayList<Integer>();

						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle("Choose directories to delete");
						builder.setMultiChoiceItems(items, null,
								new DialogInterface.OnMultiChoiceClickListener() {
									// indexSelected contains the index of item (of which checkbox checked)
									@Override
									public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
										// Integer.valueOf in the remove call makes the list drop
										// that value rather than the element at position
										// indexSelected.
										if (isChecked) {
											// If the user checked the item, add it to the selected items
											seletedItems.add(indexSelected);
										} else if (seletedItems.contains(indexSelected)) {
											// Else, if the item is already in the array, remove it 
											seletedItems.remove(Integer.valueOf(indexSelected));
										}
									}
								}).setPositiveButton("OK", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int id) {
										// The progress dialog cannot be cancelled, so it stays
										// until the deleting thread dismisses it.
										final ProgressDialog pd = ProgressDialog.show(getActivity(), "Deleting rubbish data", "Please wait...");
										pd.setCancelable(false);
										pd.show();

										// Each selected folder is deleted in turn on a new thread,
										// and a progress update is posted to the UI thread after
										// each one.
										new Thread(new Runnable() {
											public void run() {
												int progress=0;
												for(int index : seletedItems){	
													// i is a final copy of the running count for the UI
													// runnable; with three folders ticked the message
													// reads Progress:1/3, then 2/3, then 3/3.
													final int i = ++progress;
													removeUnwantedFiles(items[index]);
													getActivity().runOnUiThread(new Runnable() {
														public void run() {
															pd.setMessage("Progress:" + i + "/" + seletedItems.size());
															Log.i("Progress", "Progress:" + i + "/" + seletedItems.size());
														}
													});
												}
												// Runs after every selected folder has been handled;
												// with nothing ticked the loop does not run and the
												// dialog closes at once.
												pd.dismiss();
											}
										}).start();										
									}
								})
								.setNegativeButton("Cancel", null);
						AlertDialog dialog = builder.create(); // create the
						// AlertDialog object

						dialog.show();			
					}
				}else if (fullObject.getLine1().equals("Battery stats")){
					// The four remaining actions share WipeDialog, which gets the label as its
					// title and the description as its message.
					WipeDialog(fullObject.getLine1(), fullObject.getLine2());
				}else if (fullObject.getLine1().equals("Internet cache")){
					WipeDialog(fullObject.getLine1(), fullObject.getLine2());
				}else if (fullObject.getLine1().equals("Cache partition/Delvik cache")){
					WipeDialog(fullObject.getLine1(), fullObject.getLine2());
				}else if (fullObject.getLine1().equals("Download history")){
					WipeDialog(fullObject.getLine1(), fullObject.getLine2());
				}
			}  
		});
		return rootView;
	}

	/**
	 * Returns a small list of menu items
	 * @return a list of menu items
	 */
	private ArrayList<MenuList> GetMenuItems() {
		// The order here is the display order, and each first line is the key matched in the item
		// click handler and again in WipeDialog.
		ArrayList<MenuList> results = new ArrayList<MenuList>();
		//item1
		MenuList mi = new MenuList();
		mi.setLine1("Rubbish data");
		mi.setLine2("Delete the data that apps have left behind after they have been forcefully uninstalled");
		results.add(mi);

		MenuList mi1 = new MenuList();
		mi1.setLine1("Battery stats");
		mi1.setLine2("Delete the battery stats file on your phone");
		results.add(mi1);

		MenuList mi2 = new MenuList();
		mi2.setLine1("Internet cache");
		mi2.setLine2("Delete all intenet cache that is stored on your device");
		results.add(mi2);

		MenuList mi3 = new MenuList();
		mi3.setLine1("Cache partition/Delvik cache");
		mi3.setLine2("Delete all the files in /cache, your device will reboot after");
		results.add(mi3);

		MenuList mi4 = new MenuList();
		mi4.setLine1("Download history");
		mi4.setLine2("Delete the download history from com.android.providers.downloads");
		results.add(mi4);

		return results;
	} 

	/**
	 * Lists /data/data through the root shell and turns stdout into names; for output
	 * 'com.a\ncom.b\n:RET=0\n' the status trailer is stripped and the result is {com.a, com.b}. If
	 * the command throws, the empty string splits into one empty name.
	 */
	private String[] listDataFolders(){
		String result = "";
		try {
			result = vt.runCommand("ls /data/data").stdout;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.replace("\n:RET=0\n", "").split("\n");
	}

	/**
	 * Returns full paths for folders whose names match no installed package, such as
	 * /data/data/com.gone once com.gone is no longer installed.
	 */
	@SuppressLint("SdCardPath") private String[] rubbishDataFolders() {
		ArrayList<String> result = new ArrayList<String>();

		for (String v: listDataFolders()) {
			// a failed listing gives an empty name (the whole data folder) or just the shell's status line
			if (!v.equals("") && !v.startsWith(":RET=") && !isPackageInstalled(v))
				result.add(Environment.getDataDirectory() + "/data/"+v);
		}

		return result.toArray(new String[result.size()]);
	}

	/**
	 * The path is wrapped in double quotes so a name with spaces reaches rm as one argument;
	 * failures are only logged.
	 */
	private void removeUnwantedFiles(String dir){
		try {
			vt.runCommand("rm -rf \"" + dir + "\"" );
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * A package counts as installed when PackageManager finds its ApplicationInfo; only
	 * NameNotFoundException turns the answer false.
	 */
	private boolean isPackageInstalled(String PackageName) {
		boolean found = true;
		try {
			getActivity().getPackageManager().getApplicationInfo(PackageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			found = false;
		}
		return found;
	}

	/**
	 * Asks for confirmation with the description plus a question, then runs the commands for Title
	 * on a new thread behind a progress dialog that cannot be cancelled.
	 */
	private void WipeDialog(final String Title, final String Message){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(Title);
		builder.setMessage(Message + "\n\nDo you want to continue?");

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
			final ProgressDialog pd = ProgressDialog.show(getActivity(), Title, "Please wait...");
			pd.setCancelable(false);
			pd.show();
			new Thread(new Runnable() {
				public void run() {
					try {		
						// The branch is picked by the label; a title that matches none runs
						// nothing and just closes the progress dialog.
						if (Title.equals("Battery stats")){
							vt.runCommand("busybox rm /data/system/batterystats.bin");
						}else if (Title.equals("Internet cache")){
							// The * wildcards are expanded by the shell, so every app folder under
							// /data/data is matched; the -shm and -wal names are SQLite's
							// companion files for each database.
							vt.runCommand("busybox rm -rf /data/data/*/cache/webviewCache"); // delete cashes
							vt.runCommand("busybox rm /data/data/*/databases/webview.db");
							vt.runCommand("busybox rm /data/data/*/databases/webview.db-shm");
							vt.runCommand("busybox rm /data/data/*/databases/webview.db-wal");
							vt.runCommand("busybox rm /data/data/*/databases/webviewCache.db");
							vt.runCommand("busybox rm /data/data/*/databases/webviewCache.db-shm");
							vt.runCommand("busybox rm /data/data/*/databases/webviewCache.db-wal");
						}else if (Title.equals("Cache partition/Delvik cache")){
							try {
								// /cache is remounted read-write before its contents are removed,
								// and reboot runs last; an exception from any of these skips the
								// ones after it.
								vt.runCommand("busybox mount -o remount,rw -t yaffs2 /dev/block/mtdblock1 /cache"); // delete cache partition
								vt.runCommand("busybox rm -rf /cache/*");
								vt.runCommand("reboot");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else if (Title.equals("Download history")){
							vt.runCommand("busybox rm /data/data/com.android.providers.downloads/databases/downloads.db");
						}		
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reached whether the commands succeeded or threw, since both try blocks catch
					// Exception.
					pd.dismiss();
				}
			}).start();
			}
		})
		.setNegativeButton("Cancel", null);
		AlertDialog dialog = builder.create(); // create the
		// AlertDialog object
		dialog.show();
	}
}
