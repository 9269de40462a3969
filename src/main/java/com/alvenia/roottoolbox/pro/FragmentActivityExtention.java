/*
 * Base activity that adds Change Log and Exit entries to the options menu and handles them,
 * passing any other item on to FragmentActivity. Subclasses override onOptionsItemSelected for
 * their own ids and call this version for the rest.
 */
package com.alvenia.roottoolbox.pro;

import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base class for other activities to extend and inherit the 
 * option menu items.
 */
public class FragmentActivityExtention extends FragmentActivity{

	public static final int MENU_CHANGELOG = Menu.FIRST;
	public static final int MENU_EXIT = Menu.FIRST +1;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		menu.add(0, MENU_CHANGELOG, 0, "Change Log");
		menu.add(0, MENU_EXIT, 0, "Exit");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch( item.getItemId())
		{
			case MENU_CHANGELOG:
				ChangeLog cl = new ChangeLog(this);
				cl.getFullLogDialog().show();
				return true;
			case MENU_EXIT:
				// Finishes the activity, sends the task to the back, then System.exit(0) ends the
				// whole process.
				finish();
				moveTaskToBack(true);
				System.exit(0);
				return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
}
