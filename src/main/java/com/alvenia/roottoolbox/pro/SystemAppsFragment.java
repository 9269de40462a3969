/*
 * Lists the apps installed under /system, sorted by title, and lets the user back one up to
 * external storage and then delete it through a root shell. onCreateView inflates the list and
 * calls refresh, which loads the filtered app list, binds it to a new AppListAdapter and starts
 * LoadIconsTask to fetch icons in the background. Item taps are refused with a toast until that
 * task's onPostExecute sets Loaded. A tap opens DisplayDialog, whose uninstall button runs
 * removeSystemApp; a successful removal rebuilds the list and, the first time only, offers to open
 * RebootFragment.
 */
package com.alvenia.roottoolbox.pro;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvenia.roottoolbox.pro.Lists.App;
import com.alvenia.roottoolbox.pro.Lists.AppListAdapter;
import com.alvenia.roottoolbox.pro.Shell.VirtualTerminal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemAppsFragment extends Fragment {
	/**
	 * Shell created when the view is built; removeSystemApp opens its own terminal in a local
	 * variable and does not use this one.
	 */
	VirtualTerminal vt;
	/**
	 * Set true by the first LoadIconsTask to finish and never cleared in this class, so later
	 * refreshes do not block taps again.
	 */
	boolean Loaded = false;
	/**
	 * Marks that the reboot prompt has been shown, so after the first successful removal no
	 * further prompts appear for this fragment instance.
	 */
	boolean shown=false;
	public SystemAppsFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setTitle("System Apps");

		try {
			// A failure here is only reported with a toast and logged; the view is still inflated
			// and the list still loaded.
			vt = new VirtualTerminal();
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error creating virtual terminal!",
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		final View rootView = inflater.inflate(R.layout.simple_list_view,
				container, false);
		// refresh needs the inflated root to find the list view, so it runs after inflate and
		// before the view is returned.
		refresh(rootView);
		return rootView;
	}

	/**
	 * Shows the package's source path and name with uninstall and close buttons; rootView is
	 * passed through so a removal can rebuild the list.
	 */
	protected void DisplayDialog(final App app, final View rootView) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.systemapps_dialog);
		dialog.setTitle(app.getTitle());
		TextView appPath = (TextView) dialog.findViewById(R.id.app_path);
		appPath.setText(getPackageLocation(app.getPackageName()));
		TextView packageName = (TextView) dialog.findViewById(R.id.package_name);
		packageName.setText(app.getPackageName());
		Button uninstallButton = (Button) dialog.findViewById(R.id.uninstall_button);
		// uninstall button
		uninstallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The backup, delete and list reload run synchronously on the UI thread before the
				// dialog is closed.
				boolean removed = removeSystemApp(app, rootView);
				dialog.dismiss();
				if (removed && shown==false){
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
					alert.setTitle("Reboot Required");
					alert.setMessage("For android to notice that " + app.getTitle() + " has been uninstall you need to preform a reboot.");
					alert.setPositiveButton("Reboot", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// open reboot fragment
							Bundle arguments = new Bundle();
							// RebootFragment replaces the current detail pane and is added to the
							// back stack, so Back returns here.
							arguments.putString("item_id","Reboot");
							Fragment fragment = new RebootFragment();
							fragment.setArguments(arguments);
							getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.menuitem_detail_container,
									fragment).addToBackStack(null).commit();
							return;
						}
					});
					// A null listener makes Later simply close the alert.
					alert.setNegativeButton("Later", null); 
					alert.show();	
					shown=true;
				}
			}
		});

		// exit button
		Button exitButton = (Button) dialog.findViewById(R.id.exit_button);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Returns true only when the APK was both copied into the backup folder and then deleted; each
	 * step counts as done only if the shell's stdout contains the ':RET=0' status marker.
	 */
	private boolean removeSystemApp(App app, final View rootView) {
		VirtualTerminal vt;
		boolean removed = false;
		try {
			vt = new VirtualTerminal();
			// /system is remounted read-write before any change and remounted read-only
			// afterwards, even when the copy or delete fails, as long as no exception is thrown
			// first.
			vt.runCommand("mount -o rw,remount -t yaffs2 /dev/block/mtdblock4 /system");
			// The backup file is named after the package with no extension, so com.example.clock
			// is copied to <external storage>/roottoolbox/systemappbackup/com.example.clock.
			vt.runCommand("busybox mkdir -p " + Environment.getExternalStorageDirectory() + "/roottoolbox/systemappbackup");
			// the app is removed only once its backup is written
			if (vt.runCommand("busybox cp " + getPackageLocation(app.getPackageName()) + " " + Environment.getExternalStorageDirectory() + "/roottoolbox/systemappbackup/"+app.getPackageName()).stdout.contains(":RET=0")) //copy to directory
				removed = vt.runCommand("busybox rm " + getPackageLocation(app.getPackageName())).stdout.contains(":RET=0"); //remove app
			vt.runCommand("mount -o ro,remount -t yaffs2 /dev/block/mtdblock4 /system");
			// Reloads the list so a removed app no longer appears; this also starts a new icon
			// task.
			refresh(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// removed stays false when the copy fails, when rm fails or when an exception is thrown,
		// and all three cases show the same toast.
		if (!removed)
			Toast.makeText(getActivity(), "An error has occured", Toast.LENGTH_SHORT).show();
		return removed;
	}

	/**
	 * The app list, list view and adapter are replaced on every refresh; LoadIconsTask writes its
	 * icons into whatever adapter mAdapter holds when it runs.
	 */
	private List<App> mApps;
	private ListView mAppsList;
	private AppListAdapter mAdapter;
	private void refresh(final View rootView) {
		mApps = loadInstalledApps();
		mAppsList = (ListView) rootView.findViewById(R.id.listView1);
		// create the adapter with the app list and then refresh the view
		mAdapter = new AppListAdapter(this.getActivity().getApplicationContext());
		mAdapter.setListItems(mApps);
		mAppsList.setAdapter(mAdapter);
		mAppsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if(Loaded)
					DisplayDialog((App) parent.getItemAtPosition(position), rootView);
				else{
					Toast.makeText(getActivity(), "Loading, please wait", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// kick off an async task that will load the icons for the listView
		new LoadIconsTask().execute(mApps.toArray(new App[0]));
	}

	/**
	 * Looks the package up with no flags and returns ApplicationInfo.sourceDir, the path of its
	 * APK; loadInstalledApps relies on this path to keep only apps under /system.
	 */
	String getPackageLocation(String packageName) {
		PackageManager pm = getActivity().getPackageManager();
		ApplicationInfo appInfo = null;

		try {
			appInfo = pm.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return appInfo.sourceDir;
	}

	private List<App> loadInstalledApps() {
		List<App> apps = new ArrayList<App>();
		final PackageManager packageManager = getActivity().getPackageManager();
		List<PackageInfo> packs = packageManager.getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			// Packages whose versionName is null are skipped before any App is built.
			if (p.versionName == null) {
				continue;
			}
			App app = new App();
			app.setTitle(p.applicationInfo.loadLabel(packageManager).toString());
			app.setPackageName(p.packageName);
			app.setVersionName(p.versionName);
			app.setVersionCode(p.versionCode);
			CharSequence description = p.applicationInfo.loadDescription(packageManager);
			app.setDescription(description != null ? description.toString() : "");
			// only apps under /system, leaving out SU apps, core system packages and this app
			if (!p.packageName.equals("android") && !p.packageName.equals("com.noshufou.android.su")
					&& !p.packageName.equals("eu.chainfire.supersu") && !p.packageName.equals("com.android.systemui")
					&& !p.packageName.equals(this.getActivity().getApplicationContext().getPackageName())
					&& getPackageLocation(app.getPackageName()).startsWith("/system"))
				apps.add(app);
		}

		// Sorting ignores case, so 'camera' comes before 'Gallery'.
		Collections.sort(apps, new AppSorter());
		return apps;
	}

	// used to sort the list of installed apps by title
	private class AppSorter implements Comparator<App> {
		@Override
		public int compare(App a, App b) {
			return a.getTitle().compareToIgnoreCase(b.getTitle());
		}
	}

	/**
	 * Builds a package-name-to-icon map in doInBackground and hands it to the adapter;
	 * onPostExecute then redraws the list on the UI thread and enables taps.
	 */
	private class LoadIconsTask extends AsyncTask <App, Void, Void> {
		@Override
		protected Void doInBackground(App... apps) {
			Map<String, Drawable> icons = new HashMap<String, Drawable>();
			final PackageManager manager = SystemAppsFragment.this.getActivity().getApplicationContext().getPackageManager();

			for (App app : apps) {
				Drawable ico = null;
				String pkgName = app.getPackageName();
				try {
					Intent i = manager.getLaunchIntentForPackage(pkgName);
					// Packages with no launch intent still get an entry, mapped to a null icon.
					if (null != i) {
						ico = manager.getActivityIcon(i);
					}
				} catch (PackageManager.NameNotFoundException e) {
					Log.e("ERROR", "Unable to find icon for package '" + pkgName + "': " + e.getMessage());
				}
				icons.put(app.getPackageName(), ico);
			}

			mAdapter.setIcons(icons);
			return(null);
		}

		@Override
		protected void onPostExecute(Void result) {
			mAdapter.notifyDataSetChanged();
			Loaded = true;
			Toast.makeText(getActivity(), "System application loaded", Toast.LENGTH_SHORT).show();
		}

	}


}
