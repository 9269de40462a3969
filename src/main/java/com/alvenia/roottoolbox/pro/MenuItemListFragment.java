package com.alvenia.roottoolbox.pro;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alvenia.roottoolbox.pro.Lists.HomeMenu;

/**
 * The home list: the entries of {@link HomeMenu}. A tap is passed on to the
 * activity through {@link Callbacks}.
 */
public class MenuItemListFragment extends ListFragment {

	/**
	 * Implemented by the activities that hold this fragment.
	 */
	public interface Callbacks {
		/**
		 * @param id The id of the entry that was tapped
		 */
		public void onItemSelected(String id);
	}

	private Callbacks mCallbacks;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ArrayAdapter shows each HomeItem's toString() in text1.
		setListAdapter(new ArrayAdapter<HomeMenu.HomeItem>(getActivity(),
				android.R.layout.simple_list_item_1, android.R.id.text1,
				HomeMenu.ITEMS));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement Callbacks.
		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// position indexes the same ITEMS the adapter shows, so the id matches the tapped row.
		mCallbacks.onItemSelected(HomeMenu.ITEMS.get(position).id);
	}
}
