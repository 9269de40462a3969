package com.alvenia.roottoolbox.pro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.Arrays;
import java.util.List;

/**
 * The home list. On a phone a screen's entry opens that screen's activity; on a
 * large screen (two-pane layout) its fragment fills the detail pane beside the
 * list.
 */
public class MenuItemListActivity extends FragmentActivityExtention implements
		MenuItemListFragment.Callbacks {

	/**
	 * These three run in parallel: the screen at index i in SCREENS opens SCREEN_ACTIVITIES[i] or
	 * SCREEN_FRAGMENTS[i]. Keep their order the same.
	 */
	private static final List<String> SCREENS = Arrays.asList("General", "Reboot",
			"Wipe", "Mount", "Advanced", "Settings");
	private static final Class<?>[] SCREEN_ACTIVITIES = { GeneralActivity.class,
			RebootActivity.class, WipeActivity.class, MountActivity.class,
			AdvancedActivity.class, SettingsActivity.class };
	private static final Class<?>[] SCREEN_FRAGMENTS = { GeneralFragment.class,
			RebootFragment.class, WipeFragment.class, MountFragment.class,
			AdvancedFragment.class, SettingsFragment.class };

	/**
	 * Whether the activity shows the list and a screen side by side.
	 */
	private boolean mTwoPane;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menuitem_list);

		// Only a layout that has the detail container shows two panes; HomeTest gets it with the
		// large qualifier.
		mTwoPane = findViewById(R.id.menuitem_detail_container) != null;
	}

	@Override
	public void onItemSelected(String id) {
		// Built from this app's package, e.g. "...details?id=com.alvenia.roottoolbox.pro".
		String playStorePage = "https://play.google.com/store/apps/details?id=" + getPackageName();
		// -1 for the outside entries below, which never use it; any other unknown id makes the
		// array lookup throw.
		int screen = SCREENS.indexOf(id);
		if (id.equals("GooglePlus")) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://plus.google.com/share?url=" + playStorePage)));
		} else if (id.equals("Share")) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, playStorePage);
			startActivity(Intent.createChooser(share, "Share"));
		} else if (id.equals("Contact me")) {
			Intent email = new Intent(Intent.ACTION_SEND);
			// This type narrows the chooser to mail apps.
			email.setType("message/rfc822");
			email.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
			email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			startActivity(Intent.createChooser(email, "Contact me"));
		} else if (id.equals("Exit")) {
			finish();
		} else if (mTwoPane) {
			Bundle arguments = new Bundle();
			// The same "item_id" key the phone path puts in its intent.
			arguments.putString("item_id", id);
			Fragment fragment = Fragment.instantiate(this, SCREEN_FRAGMENTS[screen].getName(), arguments);
			// replace drops the screen shown before, so the pane holds one screen.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menuitem_detail_container, fragment).commit();
		} else {
			Intent detailIntent = new Intent(this, SCREEN_ACTIVITIES[screen]);
			detailIntent.putExtra("item_id", id);
			startActivity(detailIntent);
		}
	}
}
