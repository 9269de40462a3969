/*
 * Hosts a GeneralFragment in the detail container, passing it the item_id extra from the launching
 * intent as an argument. It shows an Up button that returns to MenuItemListActivity, and other
 * menu items go to FragmentActivityExtention.
 */
package com.alvenia.roottoolbox.pro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

public class GeneralActivity extends FragmentActivityExtention {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_menuitem_detail);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Runs only on first creation; after recreation the fragment manager restores the existing
		// fragment, and adding another would stack a duplicate.
		if (savedInstanceState == null) {
			// Create the detail fragment and add it to the activity
			// using a fragment transaction.
			Bundle arguments = new Bundle();
			arguments.putString("item_id", getIntent()
					.getStringExtra("item_id"));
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
			NavUtils.navigateUpTo(this, new Intent(this,
					MenuItemListActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
