package com.alvenia.roottoolbox.pro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

public class AdvancedActivity extends FragmentActivityExtention implements MenuItemListFragment.Callbacks{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_menuitem_detail);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Only on first creation; after a configuration change the fragment manager restores the
		// existing fragment, and adding another would stack a duplicate.
		if (savedInstanceState == null) {
			// Create the detail fragment and add it to the activity
			// using a fragment transaction.
			Bundle arguments = new Bundle();
			// The item id extra is forwarded unchanged, because the fragment looks its menu item
			// up by this id.
			arguments.putString(AdvancedFragment.ARG_ITEM_ID, getIntent()
					.getStringExtra(AdvancedFragment.ARG_ITEM_ID));
			AdvancedFragment fragment = new AdvancedFragment();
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
			NavUtils.navigateUpTo(this, new Intent(this,
					MenuItemListActivity.class));
			return true;
		}
		// Other ids, such as Change Log and Exit, are handled by the base class.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Callback method from {@link MenuItemListFragment.Callbacks}; nothing
	 * to do here.
	 */
	@Override
	public void onItemSelected(String id) {
	}
}
