package com.alvenia.roottoolbox.pro;

import android.app.AlertDialog;
import android.content.Context;

import java.util.Scanner;

/**
 * The app's change log, kept in res/raw/changelog.
 */
public class ChangeLog {
	private Context context;

	public ChangeLog(Context context) {
		this.context = context;
	}

	/**
	 * @return A dialog that shows the whole change log
	 */
	public AlertDialog getFullLogDialog() {
		Scanner log = new Scanner(context.getResources().openRawResource(R.raw.changelog), "UTF-8");
		String text = log.useDelimiter("\\A").next();
		log.close();
		return new AlertDialog.Builder(context)
				.setTitle(R.string.changelog_title)
				.setMessage(text)
				.setPositiveButton(R.string.changelog_ok_button, null)
				.create();
	}
}
