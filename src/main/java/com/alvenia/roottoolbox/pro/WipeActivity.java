package com.alvenia.roottoolbox.pro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

/**
 * Hosts a single WipeFragment in the detail container. A saved state means the fragment is already
 * restored.
 */
public class WipeActivity extends FragmentActivityExtention {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menuitem_detail);

		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// savedInstanceState is non-null when there is fragment state
		// saved from previous configurations of this activity
		// (e.g. when rotating the screen from portrait to landscape).
		// In this case, the fragment will automatically be re-added
		// to its container so we don't need to manually add it.
		if (savedInstanceState == null) {
			// Create the detail fragment and add it to the activity
			// using a fragment transaction.
			Bundle arguments = new Bundle();
			// The item id from the launching intent is passed on unchanged. WipeFragment.onCreate
			// looks it up in HomeMenu.ITEM_MAP.
			arguments.putString(WipeFragment.ARG_ITEM_ID,
					getIntent().getStringExtra(WipeFragment.ARG_ITEM_ID));
			WipeFragment fragment = new WipeFragment();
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
			// to navigate up one level in the application structure.
			NavUtils.navigateUpTo(this, new Intent(this, MenuItemListActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
