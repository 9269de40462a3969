/*
 * Shows a two-row menu of mount tools on a rooted device and runs shell commands through a
 * VirtualTerminal created in onCreateView. The system row calls readMountStates, which parses the
 * output of mount into three string flags. Dialog labels are built from those flags, and after
 * each remount command the flags are read again to report success or failure. The USB row checks
 * external storage state. It then either requests a media rescan, or writes a block device path
 * into the first sysfs lun file that exists and posts to a Handler that raises a persistent
 * notification.
 */
package com.alvenia.roottoolbox.pro;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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

import java.io.File;
import java.util.ArrayList;

public class MountFragment extends Fragment
{

	/**
	 * Each holds "true", "false" or "unknown" as set by readMountStates. They stay null until it
	 * first runs, so the label getters and the click handler rely on SystemMountDialog calling it
	 * before the items are built.
	 */
	String system_isRW, factory_isRW, rootfs_isRW;
	/**
	 * Argument key whose string value picks the HomeMenu item; that item's content becomes the
	 * action bar title.
	 */
	public static final String ARG_ITEM_ID = "item_id";
	private HomeMenu.HomeItem mItem;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// When the key is absent, mItem stays null, and onCreateView reads mItem.content for the
		// title.
		if (getArguments().containsKey(ARG_ITEM_ID))
		{
			mItem = HomeMenu.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setTitle(mItem.content); //Change page title
		
		try
		{
			// A new terminal is made each time the view is created; if construction throws, only a
			// toast and a stack trace follow, and later runCommand calls end up in the dialogs'
			// catch blocks.
			this.vt = new VirtualTerminal();
		}
		catch (Exception e1)
		{
			Toast.makeText(getActivity(), "Error creating virtual terminal!", Toast.LENGTH_LONG).show();
			e1.printStackTrace();
		}
		
		View rootView = inflater.inflate(R.layout.simple_list_view, container, false);

		// The click handler below dispatches on each row's line1 text, so any row text changed in
		// GetMenuItems must also be changed in those comparisons.
		ArrayList<MenuList> searchResults = GetMenuItems();
		final ListView lv = (ListView) rootView.findViewById(R.id.listView1);
		lv.setAdapter(new MyCustomBaseAdapter(getActivity(), searchResults));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				MenuList fullObject = (MenuList) lv.getItemAtPosition(position);
				
				// Dispatch is by exact string match on line1; a row whose text matches neither
				// branch does nothing.
				if (fullObject.getLine1().equals("System mount options"))
					{
						SystemMountDialog();
					}
				else if (fullObject.getLine1().equals("USB mount options"))
				{
					USBMountDialog();
				}

			}

		});

		return rootView;
	}

	VirtualTerminal vt;

	/**
	 * The mount table is read first so the three labels show the current state; item indexes 0, 1
	 * and 2 in the click handler follow the order of the items array: system, factory, rootfs.
	 */
	protected void SystemMountDialog()
	{
		readMountStates();

		final CharSequence[] items =
		{ getSystemMountLabel(), getFactoryMountLabel(), getRootfsMountLabel() };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("System mount options");
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{

				// Each branch toggles: an RO partition is remounted RW and an RW one RO, then the
				// flag is re-read and the toast reports whether it flipped. For example, mount
				// output containing "/system ext4 ro" gives system_isRW "false", so the rw remount
				// runs, and a re-read showing "/system ext4 rw" yields "System mounted as RW".
				if (item == 0)
				{
					// An "unknown" flag produces the Partition not found label, so this check
					// keeps any command from running when the state could not be parsed.
					if (getSystemMountLabel().contains("Partition not found"))
					{
						Toast.makeText(getActivity(), "Partition not found", Toast.LENGTH_SHORT).show();
					}
					else if (system_isRW.equals("false"))
					{
						try
						{
							vt.runCommand("busybox mount -o rw,remount -t yaffs2 /dev/block/mtdblock3 /system");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						
						// Success is judged only by re-parsing the mount output, because
						// exceptions from runCommand are only printed.
						readMountStates();

						if (system_isRW.equals("true"))
						{
							Toast.makeText(getActivity(), "System mounted as RW", Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(getActivity(), "Failed to remount System", Toast.LENGTH_SHORT).show();
						}

					}
					else if (system_isRW.equals("true"))
					{
						try
						{
							vt.runCommand("mount -o remount,ro -t yaffs2 /dev/block/mtdblock3 /system");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						readMountStates();

						if (system_isRW.equals("false"))
						{
							Toast.makeText(getActivity(), "System mounted as RO", Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(getActivity(), "Failed to remount System", Toast.LENGTH_SHORT).show();
						}
					}
				}
				else if (item == 1)
				{
					if (getFactoryMountLabel().contains("Partition not found"))
					{
						Toast.makeText(getActivity(), "Partition not found", Toast.LENGTH_SHORT).show();
					}

					else if (factory_isRW.equals("false"))
					{
						try
						{
							vt.runCommand("busybox mount -o rw,remount -t yaffs2 /dev/block/mtdblock3 /factory");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						readMountStates();

						if (factory_isRW.equals("true"))
						{
							Toast.makeText(getActivity(), "Factory mounted as RW", Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(getActivity(), "Failed to remount Factory", Toast.LENGTH_SHORT).show();
						}

					}

					else if (factory_isRW.equals("true"))
					{
						try
						{
							vt.runCommand("mount -o remount,ro -t yaffs2 /dev/block/mtdblock3 /factory");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						readMountStates();

						if (factory_isRW.equals("false"))
						{
							Toast.makeText(getActivity(), "Factory mounted as RO", Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(getActivity(), "Failed to remount Factory", Toast.LENGTH_SHORT).show();
						}

					}

				}
				else if (item == 2)
				{
					if (getRootfsMountLabel().contains("Partition not found"))
					{
						Toast.makeText(getActivity(), "Partition not found", Toast.LENGTH_SHORT).show();
					}

					else if (rootfs_isRW.equals("false"))
					{
						try
						{
							vt.runCommand("busybox mount -o rw,remount -t yaffs2 /dev/block/mtdblock3 /");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						readMountStates();

						if (rootfs_isRW.equals("true"))
						{
							Toast.makeText(getActivity(), "Rootfs mounted as RW", Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(getActivity(), "Failed to remount Rootfs", Toast.LENGTH_SHORT).show();
						}

					}

					else if (rootfs_isRW.equals("true"))
					{
						try
						{
							vt.runCommand("mount -o remount,ro -t yaffs2 /dev/block/mtdblock3 /");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						readMountStates();

						if (rootfs_isRW.equals("false"))
						{
							Toast.makeText(getActivity(), "Rootfs mounted as RO", Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(getActivity(), "Failed to remount Rootfs", Toast.LENGTH_SHORT).show();
						}

					}

				}

			}

		});
		// Cancel has a null listener, so it only dismisses the dialog.
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}

	protected void USBMountDialog()
	{

		// MEDIA_SHARED means the card is exported over USB, so no options are offered; any state
		// other than shared or mounted shows neither a dialog nor a message.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)) //If USB storage enabled
		{
			Toast.makeText(getActivity(), "SDCard not mounted", Toast.LENGTH_SHORT).show();
		}
		else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) //Is mounted correctly
		{

			// DualMountPathFound runs when the dialog opens, so the label shows Found or Error
			// based on which sysfs files exist at that moment.
			final CharSequence[] items =
			{ "Rescan SDCard for new files",
					"Dual mount Sdcard (" + DualMountPathFound() + ")" };

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("USB mount options");
			builder.setItems(items, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int item)
				{
					if (item == 0)
					{
						try
						{
							// Broadcasting ACTION_MEDIA_MOUNTED for the storage root requests a
							// rescan; if sending it throws, the media scanner is asked to scan the
							// root path directly and the result is only logged.
							getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
						}
						catch (Exception e)
						{
							MediaScannerConnection.scanFile(getActivity(), new String[]
							{ Environment.getExternalStorageDirectory().toString() }, null, new MediaScannerConnection.OnScanCompletedListener()
							{
								public void onScanCompleted(String path, Uri uri)
								{
									Log.i("ExternalStorage", "Scanned " + path + ":");
									Log.i("ExternalStorage", "-> uri=" + uri);
								}
							});
						}
					}

					else if (item == 1)
					{
						// DualMountPath returns new File("unknown") when no candidate lun file
						// exists; File.equals compares abstract paths, so this detects that case.
						if (DualMountPath().equals(new File("unknown")))
						{
							Toast.makeText(getActivity(), "Dual mount files not found", Toast.LENGTH_SHORT).show();
						}

						else
						{
							try
							{
								// The block device path is written into the lun file found above.
								// The success toast and the notification follow only if runCommand
								// returns without throwing.
								vt.runCommand("busybox echo /dev/block/mmcblk0p1 > " + DualMountPath());
								Toast.makeText(getActivity(), "Dual mount Sdcard on", Toast.LENGTH_SHORT).show();
								// The notification is built inside mNotificationHandler; the
								// message's what value of 0 is not read there.
								mNotificationHandler.sendEmptyMessage(0);
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
								Toast.makeText(getActivity(), "Failed to dual mount SDCard", Toast.LENGTH_SHORT).show();
							}
							try
							{
								// A rescan is requested whether or not the dual mount command
								// succeeded.
								getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
							}
							catch (Exception e)
							{
								MediaScannerConnection.scanFile(getActivity(), new String[]
								{ Environment.getExternalStorageDirectory().toString() }, null, new MediaScannerConnection.OnScanCompletedListener()
								{
									public void onScanCompleted(String path, Uri uri)
									{
										Log.i("ExternalStorage", "Scanned " + path + ":");
										Log.i("ExternalStorage", "-> uri=" + uri);
									}
								});
							}
						}
					}
				}
			});
			builder.setNegativeButton("Cancel", null);
			builder.show();
		}
	}

	/**
	 * Probes the candidate sysfs paths in the listed order and returns the first that exists, so
	 * where several exist only the earliest in the list is used; returns new File("unknown") when
	 * none exists.
	 */
	private File DualMountPath()
	{
		File Path = new File("unknown");
		File PathA = new File("/sys/devices/platform/s3c-usbgadget/gadget/lun0/file");
		File PathB = new File("/sys/devices/platform/usb_mass_storage/lun0/file");
		File PathC = new File("/sys/devices/platform/msm_hsusb/gadget/lun0/file");
		File PathD = new File("/sys/devices/platform/s3c6410-usbgadget/gadget/lun0/file");
		File PathE = new File("/sys/devices/platform/usb_mass_storage/lun0/file");
		File PathF = new File("/sys/class/android_usb/android0/f_mass_storage/lun0/file");

		if (PathA.exists())
		{
			Path = PathA;
		}
		else if (PathB.exists())
		{
			Path = PathB;
		}
		else if (PathC.exists())
		{
			Path = PathC;
		}
		else if (PathD.exists())
		{
			Path = PathD;
		}
		else if (PathE.exists())
		{
			Path = PathE;
		}
		else if (PathF.exists())
		{
			Path = PathF;
		}

		return Path;
	}

	/**
	 * Turns the result of DualMountPath into a label word; it probes the filesystem again on every
	 * call.
	 */
	private String DualMountPathFound()
	{
		if (DualMountPath().equals(new File("unknown")))
		{
			return "Error";
		}
		else
		{
			return "Found";
		}
	}

	/**
	 * Parses one mount call's output with substring checks. A partition gets "true" if any rw
	 * pattern matches, otherwise "false" if any ro pattern matches, otherwise "unknown". Because
	 * rw patterns are checked first, output holding both an rw and an ro /system entry reads as
	 * RW. If runCommand throws, out stays "error", which matches no pattern, so all three flags
	 * become "unknown".
	 */
	private void readMountStates()
	{
		String out = "error";

		try
		{
			out = vt.runCommand("mount").stdout;
		}
		catch (Exception e)
		{
		}

		// The patterns cover two output styles, "path fstype opts" and "path type fstype (opts".
		if (out.contains("/system ext4 rw")
				|| out.contains("/system type yaffs2 (rw")
				|| out.contains("/system yaffs2 rw")
				|| out.contains("/system type ext4 (rw")
				|| out.contains("/system rfs rw"))
		{
			system_isRW = "true";
		}
		else if (out.contains("/system ext4 ro")
				|| out.contains("/system type yaffs2 (ro")
				|| out.contains("/system yaffs2 ro")
				|| out.contains("/system type ext4 (ro")
				|| out.contains("/system rfs ro"))
		{
			system_isRW = "false";
		}
		else
		{
			system_isRW = "unknown";
		}

		if (out.contains("/factory ext4 rw")
				|| out.contains("/factory type yaffs2 (rw")
				|| out.contains("/factory yaffs2 rw"))
		{
			factory_isRW = "true";
		}
		else if (out.contains("/factory ext4 ro")
				|| out.contains("/factory type yaffs2 (ro")
				|| out.contains("/factory yaffs2 ro"))
		{
			factory_isRW = "false";
		}
		else
		{
			factory_isRW = "unknown";
		}

		// The leading "/ " ties the match to the root entry; a line such as "rootfs / rootfs rw"
		// matches "/ rootfs rw".
		if (out.contains("/ rootfs rw") || out.contains("/ type rootfs (rw"))
		{
			rootfs_isRW = "true";
		}
		else if (out.contains("/ rootfs ro") || out.contains("/ type rootfs (ro"))
		{
			rootfs_isRW = "false";
		}
		else
		{
			rootfs_isRW = "unknown";
		}
	}

	/**
	 * The Partition not found text is also the signal the click handler checks. A null flag throws
	 * here, and any value other than the three yields an empty label.
	 */
	private String getSystemMountLabel()
	{
		String string = "";

		if (system_isRW.equals("true"))
		{
			string = "System (/System - RW)";
		}
		else if (system_isRW.equals("false"))
		{
			string = "System (/System - RO)";
		}
		else if (system_isRW.equals("unknown"))
		{
			string = "System (/System - Partition not found)";
		}

		return string;
	}

	private String getFactoryMountLabel()
	{
		String string = "";

		if (factory_isRW.equals("true"))
		{
			string = "Factory (/Factory - RW)";
		}
		else if (factory_isRW.equals("false"))
		{
			string = "Factory (/Factory - RO)";
		}
		else if (factory_isRW.equals("unknown"))
		{
			string = "Factory (/Factory - Partition not found)";
		}

		return string;
	}

	private String getRootfsMountLabel()
	{
		String string = "";

		if (rootfs_isRW.equals("true"))
		{
			string = "Rootfs (/ - RW)";
		}
		else if (rootfs_isRW.equals("false"))
		{
			string = "Rootfs (/ - RO)";
		}
		else if (rootfs_isRW.equals("unknown"))
		{
			string = "Rootfs (/ - Partition not found)";
		}

		return string;
	}
	
	/**
	 * One fixed ID, so each notify call replaces the notification posted earlier under that ID
	 * instead of adding another.
	 */
	final int NOTIFICATION_ID = 2452482;
	/**
	 * The Handler is created along with the fragment and uses getActivity() when a message
	 * arrives, so the fragment must still be attached when the dual mount message is handled.
	 */
	private Handler mNotificationHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			long mStart = System.currentTimeMillis();
			CharSequence contentTitle;
			CharSequence contentText;

			// Get a reference to the NotificationManager:
			String ns = Context.NOTIFICATION_SERVICE;
	     	NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(ns);

			// Instantiate the Notification:
			int icon = R.drawable.ic_launcher;

			CharSequence tickerText =getString(R.string.app_name);

			// Define the Notification's expanded message and Intent:
			contentTitle = "Dual mount is on";
			contentText = "Click to turn off";

			Intent notificationIntent = new Intent(getActivity(), RemoveDualMountNotificationActivity.class);
			// FLAG_ONE_SHOT lets the PendingIntent fire once, and FLAG_UPDATE_CURRENT updates a
			// matching existing one; tapping the notification opens
			// RemoveDualMountNotificationActivity.
			PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification.Builder(getActivity()).setSmallIcon(icon).setTicker(tickerText).setWhen(mStart)
					.setDefaults(Notification.DEFAULT_ALL).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();

			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			// FLAG_NO_CLEAR keeps clear-all from removing the notification, so it stays until it
			// is cancelled by its ID.
			notification.flags |= Notification.FLAG_NO_CLEAR;

			// Pass the Notification object to the system:
			mNotificationManager.notify(NOTIFICATION_ID, notification);
		}
	};
	
	/**
	 * Builds the two list rows; their line1 texts are the keys compared in onItemClick.
	 */
	private ArrayList<MenuList> GetMenuItems()
	{

		ArrayList<MenuList> results = new ArrayList<MenuList>();

		MenuList mi = new MenuList();
		mi.setLine1("System mount options");
		mi.setLine2("Choose how you want to mount the partitions on your phone");
		results.add(mi);

		MenuList mi1 = new MenuList();
		mi1.setLine1("USB mount options");
		mi1.setLine2("Stuff to do with your USB");
		results.add(mi1);

		return results;
	}

}
