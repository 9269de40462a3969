package com.alvenia.roottoolbox.pro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

/**
 * An activity hosting a {@link GeneralFragment} for the selected menu item.
 */
public class SystemAppsActivity extends FragmentActivityExtention {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menuitem_detail);

		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Runs only on first creation. On recreation the fragment manager restores the existing
		// fragment, so adding another here would duplicate it.
		if (savedInstanceState == null) {
			// Create the detail fragment and add it to the activity
			// using a fragment transaction.
			Bundle arguments = new Bundle();
			// Uses GeneralFragment's own ARG_ITEM_ID key, so the fragment finds the item ID it
			// looks up.
			arguments.putString(GeneralFragment.ARG_ITEM_ID, getIntent()
					.getStringExtra(GeneralFragment.ARG_ITEM_ID));		
		
		// The hosted fragment is a GeneralFragment. Its arguments must be set before the
		// transaction commits.
		GeneralFragment fragment = new GeneralFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.menuitem_detail_container, fragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown. Use NavUtils to allow users
			// to navigate up one level in the application structure. For
			// more details, see the Navigation pattern on Android Design:
			//
			// http://developer.android.com/design/patterns/navigation.html#up-vs-back
			//
			NavUtils.navigateUpTo(this, new Intent(this, MenuItemListActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
