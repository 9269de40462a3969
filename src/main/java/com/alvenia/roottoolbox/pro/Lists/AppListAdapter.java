/*
 * Adapts a list of App objects to rows inflated from app_row, taking each row's title from the App
 * and its icon from a map keyed by package name. The list and the map are each replaced wholesale
 * by their setters, and getView reads both on every call.
 */
package com.alvenia.roottoolbox.pro.Lists;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvenia.roottoolbox.pro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows each {@link App} with its icon and title.
 */
public class AppListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<App> mApps = new ArrayList<App>();
	/**
	 * Starts empty, so a row drawn before setIcons gets a null drawable from the map lookup rather
	 * than failing.
	 */
	private Map<String, Drawable> mIcons = new HashMap<String, Drawable>();

	public AppListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setListItems(List<App> apps) {
		mApps = apps;
	}

	/**
	 * @param icons The icons by package name; an app's icon may be null
	 */
	public void setIcons(Map<String, Drawable> icons) {
		mIcons = icons;
	}

	public int getCount() {
		return mApps.size();
	}

	public Object getItem(int position) {
		return mApps.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; its icon and title are both overwritten below, so
		// nothing from the earlier app is left in it.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.app_row, parent, false);
		App app = mApps.get(position);
		((ImageView) convertView.findViewById(R.id.appicon)).setImageDrawable(mIcons.get(app.getPackageName()));
		((TextView) convertView.findViewById(R.id.apptitle)).setText(app.getTitle());
		return convertView;
	}
}
