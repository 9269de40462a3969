/*
 * Shows a list of root utilities and runs the chosen one, mostly by sending shell commands through
 * a VirtualTerminal created along with the view. onCreate resolves the menu item from the fragment
 * arguments. onCreateView builds the list from GetMenuItems and handles clicks by comparing each
 * row's first line with fixed labels. Fix permissions and Install app from sdcard show a progress
 * dialog, run their commands on a new thread and post toasts back through runOnUiThread. Fix
 * market links does the same after a confirmation dialog. The shell-based actions all share the
 * single vt field, so they depend on onCreateView having created it.
 */
package com.alvenia.roottoolbox.pro;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import com.alvenia.roottoolbox.pro.Shell.ShellCommands;
import com.alvenia.roottoolbox.pro.Shell.VirtualTerminal;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class GeneralFragment extends Fragment {

	public static final String ARG_ITEM_ID = "item_id";
	/**
	 * Shell session used by every command this fragment runs, both on the UI thread and on worker
	 * threads; it stays null if its constructor throws in onCreateView.
	 */
	VirtualTerminal vt;
	private HomeMenu.HomeItem mItem;

	public GeneralFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() must be non-null here, and onCreateView reads mItem.content, so the host
		// is expected to pass an id that ITEM_MAP contains.
		if (getArguments().containsKey(ARG_ITEM_ID))
			mItem = HomeMenu.ITEM_MAP.get(getArguments()
					.getString(ARG_ITEM_ID));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setTitle(mItem.content);
		// Creating the terminal can throw; the error is only reported by a toast and the list is
		// still built.
		try {
			vt = new VirtualTerminal();
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error creating virtual terminal!",
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		View rootView = inflater.inflate(R.layout.simple_list_view, container,
				false);
		ArrayList<MenuList> searchResults = GetMenuItems();
		final ListView lv = (ListView) rootView.findViewById(R.id.listView1);
		lv.setAdapter(new MyCustomBaseAdapter(getActivity(), searchResults));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> a, View v, int i, long id) {
				MenuList fullObject = (MenuList) lv.getItemAtPosition(i);
				// Rows are matched by their exact first-line text, so each label here must stay
				// identical to the one set in GetMenuItems; a row whose label matches none of
				// these branches does nothing.
				if (fullObject.getLine1().equals("About Root")) {
					new AlertDialog.Builder(getActivity())
							.setTitle("About Root")
							.setMessage(
									"Root: Rooting is the capability of bypass any restriction placed by the carrier or android system and have full admin control of you android device.\n\n"
											+ "Busybox: Busybox is an executable file providing additional handy LINUX / UNIX commands that apps can execute.\n\n"
											+ "Bootloader: Bootloader allows you to change the system configuration by flashing yaffs2 and raw .img files to the system and other partitions. "
											+ "Bootloader mode runs outside the system, therefore the file in /system can be changed.\n\n"
											+ "Recovery: Booting into recovery mode uses the recovery partition to load instead of the system partition. A custom recovery has a number of features including "
											+ "backup, restore and apply updates. Using recovery mode is like dual boot on a pc.\n\n"
											+ "Custom Roms: A custom rom is the build up of the files in the system partition. Custom roms are usually a rom made to work from another phone or a modified stock rom.")
							.setNegativeButton(getString(android.R.string.ok),
									null).show();
				} else if (fullObject.getLine1().equals("Device info")) {
					new AlertDialog.Builder(getActivity())
							.setTitle("Device info")
							.setMessage(getDeviceInfo())
							.setNegativeButton(getString(android.R.string.ok),
									null).show();
				} else if (fullObject.getLine1().equals("Fix market links")) {
					// Passes the row's title and subtitle so the confirmation dialog reuses the
					// menu description as its message.
					FixMarketLinksDialog(fullObject.getLine1(),
							fullObject.getLine2());
				} else if (fullObject.getLine1().equals("Fix permissions")) {
					// The true, false arguments make the dialog indeterminate and not cancelable,
					// so it stays up until the worker dismisses it on success or failure.
					final ProgressDialog pd = ProgressDialog.show(
							getActivity(), "Fixing Permissions",
							"Please wait...", true, false);
					pd.show();
					// FixPermissions issues many shell commands, so it runs off the UI thread and
					// posts its own progress messages back.
					new Thread(new Runnable() {
						public void run() {
							try {
								FixPermissions(pd);
								pd.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
								pd.dismiss();
								// Toasts are created on the UI thread, hence the hop back from the
								// worker.
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(getActivity(), "An error has occured", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					}).start();

				} else if (fullObject.getLine1().equals(
						"Install app from sdcard")) {
					FileChooserDialog dialog = new FileChooserDialog(
							getActivity());
					dialog.loadFolder(Environment.getExternalStorageDirectory()
							+ "/");
					dialog.setFilter(".*apk");
					dialog.show();
					dialog.addListener(new FileChooserDialog.OnFileSelectedListener() {
						public void onFileSelected(Dialog source, File file) {
							// The chooser is hidden before InstallApp opens its own confirmation
							// dialog.
							source.hide();
							InstallApp(file.getAbsolutePath());
						}

						// Called when the chooser creates a new file instead of picking one; it
						// only reports the name, e.g. folder Download and name a.apk give "File
						// created: Download/a.apk".
						public void onFileSelected(Dialog source, File folder,
								String name) {
							source.hide();
							Toast toast = Toast.makeText(source.getContext(),
									"File created: " + folder.getName() + "/"
											+ name, Toast.LENGTH_LONG);
							toast.show();
						}
					});
				} else if (fullObject.getLine1().equals("Battery percentage")) {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							getActivity());
					alert.setTitle("Battery percentage");
					alert.setMessage("Click one of the buttons below to choise what you want to do. "
							+ "Your status bar will automatically restart after this.");
					// Starts empty so that a failed query falls through to the Enable button.
					String result = "";
					try {
						result = vt.runCommand(
								"content query --uri content://settings/system").stdout;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Only the exact text "name=status_bar_show_battery_percent, value=1" in the
					// settings dump counts as enabled; a missing row or a value of 0 both lead to
					// Enable.
					if (!result.contains("name=status_bar_show_battery_percent, value=1")) {
						alert.setPositiveButton("Enable",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											// Writes the setting as an integer, then kills the
											// System UI process so the status bar restarts; if
											// either command throws, the success toast is skipped.
											vt.runCommand("content insert --uri content://settings/system --bind name:s:status_bar_show_battery_percent --bind value:i:1");
											vt.runCommand("killall com.android.systemui");
										} catch (Exception e) {
											e.printStackTrace();
											Toast.makeText(getActivity(), "An error has occured", Toast.LENGTH_SHORT).show();
											return;
										}
										Toast.makeText(getActivity(),
												"Battery percentage enabled",
												Toast.LENGTH_SHORT).show();
									}
								});
					} else {
						alert.setPositiveButton("Disable",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											// Same pair of commands as Enable, but the stored
											// value is 0.
											vt.runCommand("content insert --uri content://settings/system --bind name:s:status_bar_show_battery_percent --bind value:i:0");
											vt.runCommand("killall com.android.systemui");
										} catch (Exception e) {
											e.printStackTrace();
											Toast.makeText(getActivity(), "An error has occured", Toast.LENGTH_SHORT).show();
											return;
										}
										Toast.makeText(getActivity(),
												"Battery percentage disabled",
												Toast.LENGTH_SHORT).show();
									}
								});
					}
					alert.setNegativeButton("Cancel", null);
					alert.show();
				}
			}
		});
		return rootView;
	}

	private void InstallApp(final String file) {
		Drawable APKicon;
		try {
			PackageManager pm = getActivity().getPackageManager();
			// getPackageArchiveInfo returns null for a file it cannot parse; the resulting
			// exception lands in the outer catch, which shows the error toast.
			PackageInfo pi = pm.getPackageArchiveInfo(file, 0);
			// Pointing both source paths at the archive lets loadIcon and loadLabel read resources
			// from the uninstalled APK.
			pi.applicationInfo.sourceDir = file;
			pi.applicationInfo.publicSourceDir = file;
			try {
				APKicon = pi.applicationInfo.loadIcon(pm);
			} catch (Exception e) {
				APKicon = this.getActivity().getResources()
						.getDrawable(android.R.drawable.sym_def_app_icon);
			}
			String AppName = "Unknown";
			try {
				// loadLabel returns a CharSequence; if loading or the cast fails, the name stays
				// "Unknown".
				AppName = (String) pi.applicationInfo.loadLabel(pm);
			} catch (Exception e) {
			}
			final String PackageName = pi.applicationInfo.packageName;
			String installedState = " is not currently installed.";
			String commandExtras = "";
			// For an installed package, "r" is inserted into the flag string, turning "-td" into
			// "-trd" so pm replaces the existing app.
			if (isInstalled(PackageName)) {
				commandExtras = "r";
				installedState = " is already installed and will override the current version.";
			}
			// Copied into a final local so the anonymous listener can capture it.
			final String commandExtras1 = commandExtras;
			new AlertDialog.Builder(getActivity()).setTitle("Install app from Sdcard")
			.setMessage(AppName + " (" + PackageName + ")" + installedState + "\n\nDo you want to continue?")
			.setIcon(APKicon)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				final ProgressDialog pd = ProgressDialog.show(GeneralFragment.this.getActivity(), "Installing app from Sdcard",
						"Please wait...", true, false);
				pd.show();
				new Thread(new Runnable() {
					public void run() {
						// A quote inside the path is escaped by closing the quote, adding \' and
						// reopening, e.g. /sdcard/it's.apk becomes '/sdcard/it'\''s.apk'. Success
						// needs both ":RET=0" in the terminal output and the package manager
						// listing the package afterwards.
						try {
							// single-quote the path so the shell treats it literally
							if ((vt.runCommand("pm install -t" + commandExtras1 + "d" + " '" + file.replace("'", "'\\''") + "'").stdout
									.contains(":RET=0")) && (isInstalled(PackageName))) {
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(GeneralFragment.this.getActivity(), "Install has been succesfull!", Toast.LENGTH_SHORT).show();
									}
							});
							} else {
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(GeneralFragment.this.getActivity(), "An error has occured", Toast.LENGTH_SHORT).show();
									}
								});
							}
							pd.dismiss();
						} catch (Exception ex) {
							ex.printStackTrace();
							pd.dismiss();
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(GeneralFragment.this.getActivity(), "An error has occured", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
			}
			})
					.setNegativeButton(android.R.string.no, null).create()
					.show();
		} catch (Exception e) {
			Toast.makeText(getActivity(), "An error has occured",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
	 * the only exception turned into false; any other exception propagates.
	 */
	private boolean isInstalled(String packageName) {
		PackageManager packageManager = getActivity().getPackageManager();
		boolean app_installed = false;
		try {
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * After confirmation, a worker thread kills the com.android.vending process, wipes its data
	 * with pm and reboots; a command that throws stops the sequence before the later steps.
	 */
	protected void FixMarketLinksDialog(final String Title, String Message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(Title)
				.setMessage(Message + "\n\nDo you want to continue?")
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								final ProgressDialog pd = ProgressDialog.show(
										getActivity(), Title,
										"Please wait...", true, false);
								pd.show();
								new Thread(new Runnable() {
									public void run() {
										try {
											vt.runCommand("busybox killall com.android.vending");
											vt.runCommand("pm wipe com.android.vending");
											// Reboot is last so the kill and the wipe have already
											// run.
											vt.runCommand("reboot");
											pd.dismiss();
										} catch (Exception ex) {
											ex.printStackTrace();
											pd.dismiss();
											getActivity().runOnUiThread(
													new Runnable() {
														public void run() {
															Toast.makeText(
																	getActivity(),
																	"An error has occured",
																	Toast.LENGTH_SHORT)
																	.show();
														}
													});
										}
									}
								}).start();
							}
						})
				.setNegativeButton(android.R.string.no, null)
				.create().show();
	}

	/**
	 * Builds the rows in display order. The Battery percentage row is added only on API level 19
	 * and above, so positions shift between versions, and clicks are matched by label rather than
	 * by index.
	 */
	private ArrayList<MenuList> GetMenuItems() {
		ArrayList<MenuList> results = new ArrayList<MenuList>();
		MenuList mi = new MenuList();
		mi.setLine1("About Root");
		mi.setLine2("Click here to learn what 'root' is and what it means");
		results.add(mi);
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			mi = new MenuList();
			mi.setLine1("Battery percentage");
			mi.setLine2("Click to enable battery percentage");
			results.add(mi);
		}
		mi = new MenuList();
		mi.setLine1("Device info");
		mi.setLine2("Find out more about your device");
		results.add(mi);
		mi = new MenuList();
		mi.setLine1("Fix market links");
		mi.setLine2("Encourage Google Play to repair the links to your applications then reboot your device to complete the process");
		results.add(mi);
		mi = new MenuList();
		mi.setLine1("Fix permissions");
		mi.setLine2("Fix the linux permissions on your devices file systems");
		results.add(mi);
		mi = new MenuList();
		mi.setLine1("Install app from sdcard");
		mi.setLine2("Bypass android security system and install an appliction from your sdcard");
		results.add(mi);
		return results;
	}

	/**
	 * Returns one " -Label: value" line per Build field, with a leading and a trailing newline,
	 * e.g. "\n -Model: X\n -Brand: Y\n ... -Processor: Z\n".
	 */
	public String getDeviceInfo() {
		String model = " -Model: " + android.os.Build.MODEL;
		String brand = " -Brand: " + android.os.Build.BRAND;
		String product = " -Product: " + android.os.Build.PRODUCT;
		String device = " -Device: " + android.os.Build.DEVICE;
		String board = " -Board: " + android.os.Build.BOARD;
		String display = " -Display: " + android.os.Build.DISPLAY;
		String id = " -ID: " + android.os.Build.ID;
		String version = " -Version: " + android.os.Build.VERSION.RELEASE;
		String sdk = " -SDK: " + android.os.Build.VERSION.SDK_INT;
		String manufacturer = " -Manufacturer: " + android.os.Build.MANUFACTURER;
		String processor = " -Processor: " + android.os.Build.CPU_ABI;
		
		return "\n" + model + "\n" + brand + "\n" + product + "\n" + device + "\n" + board
				+ "\n" + display + "\n" + id + "\n" + version + "\n" + sdk + "\n" + manufacturer + "\n"
				+ processor + "\n";
	}
	
	/**
	 * Runs on a worker thread, so progress text changes go through runOnUiThread. Per-package
	 * chown errors are swallowed inside the loop, but any exception from the later global commands
	 * propagates to the caller, which shows the error toast.
	 */
	protected void FixPermissions(final ProgressDialog pd) throws Exception {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				pd.setMessage("Fixing permissions in \"/data\"");
			}
		});
		// The file is read through the terminal and split into one line per entry.
		String[] packages = ShellCommands.readFile(vt,
				"/data/system/packages.list").split("\n");
		for (String line : packages) {
			// Tokens are separated by spaces: the second is the uid and the fourth the data
			// directory, e.g. "com.example.app 10045 0 /data/data/com.example.app" yields uid
			// 10045. A line with fewer than four tokens, such as a trailing empty line, throws
			// NoSuchElementException and is skipped.
			StringTokenizer st = new StringTokenizer(line, " ");
			try {
				st.nextToken();
				String uid = st.nextToken();
				st.nextToken();
				String dataDir = st.nextToken();
				// Each path gets its owner and group set to the app uid, with the directories
				// handled first and then their contents.
				vt.runCommand("busybox chown "
						+ uid
						+ ":"
						+ uid
						+ " \"" + dataDir + "\"");
				vt.runCommand("busybox chown "
						+ uid
						+ ":"
						+ uid
						+ " \"" + dataDir + "/cache\"");
				vt.runCommand("busybox chown "
						+ uid
						+ ":"
						+ uid
						+ " \"" + dataDir + "/databases\"");
				vt.runCommand("busybox chown "
						+ uid
						+ ":"
						+ uid
						+ " \"" + dataDir + "/files\"");
				vt.runCommand("busybox chown "
						+ uid
						+ ":"
						+ uid
						+ " \"" + dataDir + "/shared_prefs\"");
				// The * sits outside the double quotes so the shell expands it while the directory
				// part stays quoted.
				vt.runCommand("busybox chown "
						+ uid
						+ ":"
						+ uid
						+ " \"" + dataDir + "/cache/\"*");
				vt.runCommand("busybox chown "
						+ uid
						+ ":"
						+ uid
						+ " \"" + dataDir + "/databases/\"*");
				vt.runCommand("busybox chown "
						+ uid
						+ ":"
						+ uid
						+ " \"" + dataDir + "/files/\"*");
				vt.runCommand("busybox chown "
						+ uid
						+ ":"
						+ uid
						+ " \"" + dataDir + "/shared_prefs/\"*");
			} catch (Exception e) {
			}
		}
		// After ownership is set, modes are reset with shell globs that cover every app at once.
		vt.runCommand("busybox chmod 644 /data/app/*.apk");
		vt.runCommand("busybox chmod 644 /data/app-lib/*/*.so");
		vt.runCommand("busybox chown 1000:1000 /data/app-lib/*/*.so");
		vt.runCommand("busybox chmod 771 /data/data/*/cache");
		vt.runCommand("busybox chmod 771 /data/data/*/databases");
		vt.runCommand("busybox chmod 660 /data/data/*/databases/*.db");
		vt.runCommand("busybox chmod 700 /data/data/*/databases/*.db-journal");
		vt.runCommand("busybox chmod 771 /data/data/*/shared_prefs");
		vt.runCommand("busybox chmod 660 /data/data/*/shared_prefs/*.xml");
		vt.runCommand("busybox chmod 751 /data/data/*");
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				pd.setMessage("Fixing permissions in \"/system\"");
			}
		});
		// /system is remounted read-write before the chmods and remounted read-only after them.
		vt.runCommand("busybox mount -o rw,remount -t yaffs2 /dev/block/mtdblock3 /system");
		vt.runCommand("busybox chmod 644 /system/app/*.apk");
		vt.runCommand("busybox chmod 644 /system/build.prop");
		vt.runCommand("busybox chmod 644 /system/framework/*");
		vt.runCommand("busybox chmod 644 /system/media/bootanimation.zip");
		vt.runCommand("busybox chmod 644 /system/framework/*");
		vt.runCommand("busybox chmod 755 /system/media/video/");
		vt.runCommand("busybox chmod 755 /system/media/audio/");
		vt.runCommand("busybox chmod 644 /system/media/*/*/*.ogg");
		vt.runCommand("busybox chmod 644 /system/media/video/*.mp4");
		vt.runCommand("busybox mount -o remount,ro -t yaffs2 /dev/block/mtdblock3 /system");
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getActivity(), "Fixing permissions is complete",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

}
