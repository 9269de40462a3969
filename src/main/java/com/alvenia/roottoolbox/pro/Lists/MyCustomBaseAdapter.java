/*
 * Turns a list of MenuList rows into two-line views using the view-holder pattern. getView
 * inflates custom_row only when no recycled view is passed in, and caches its two TextViews in the
 * view's tag. On reuse it reads the holder back from the tag, then fills both lines from getLine1
 * and getLine2 of the row at that position.
 */
package com.alvenia.roottoolbox.pro.Lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvenia.roottoolbox.pro.R;

import java.util.ArrayList;

public class MyCustomBaseAdapter extends BaseAdapter {
	/**
	 * Static, so constructing a new adapter replaces the list that every existing instance reads.
	 */
	private static ArrayList<MenuList> MenuItemArray;

	private LayoutInflater mInflater;

	public MyCustomBaseAdapter(Context context, ArrayList<MenuList> results) {
		MenuItemArray = results;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return MenuItemArray.size();
	}

	public Object getItem(int position) {
		return MenuItemArray.get(position);
	}

	/**
	 * The ID is just the position, so it does not stay with a row if the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent means the row root's layout params are not resolved
			// against the list.
			convertView = mInflater.inflate(R.layout.custom_row, null);
			holder = new ViewHolder();
			holder.mLine1 = (TextView) convertView.findViewById(R.id.textview_line1);
			holder.mLine2 = (TextView) convertView.findViewById(R.id.textview_line2);
			

			// Caching the holder lets recycled rows skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mLine1.setText(MenuItemArray.get(position).getLine1());
		holder.mLine2.setText(MenuItemArray.get(position).getLine2());

		return convertView;
	}

	static class ViewHolder {
		TextView mLine1;
		TextView mLine2;
	}
}
