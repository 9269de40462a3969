/*
 * Holds what the system apps list needs from an installed app: the title and package name that
 * AppListAdapter reads, plus version and description values that are only ever set.
 */
package com.alvenia.roottoolbox.pro.Lists;

/**
 * An installed application, as the system apps list shows it.
 */
public class App {
	private String title;
	/**
	 * Key into the adapter's icon map, so apps that share a package name also share one icon.
	 */
	private String packageName;
	private String versionName;
	private int versionCode;
	private String description;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
