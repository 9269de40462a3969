/*
 * Gates entry to the app on a launch token and a stored license state. onCreate ends the activity
 * unless the intent carries the expected "complete" extra. It then reads the "Example" preference
 * and takes one of three paths: a not-licensed dialog that can't be dismissed, a forward to
 * PasswordRequest_Activity with that screen's own token, or a dialog asking for a connection so
 * the license can be checked. Each dialog button is handled by a listener class built with this
 * activity. onKeyDown consumes Back, so the splash can't be left that way.
 */
package com.alvenia.roottoolbox.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

public class OfflineWork extends Activity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen1);

        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

        Bundle extras = getIntent().getExtras();
        // The extra must equal one fixed token. Any other value finishes the activity at once and
        // nothing else runs, so the launching intent has to supply this key.
        String extra1 = extras.getString("complete");
        if (!extra1.equals("geignvoidng")) {
            finish();
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    OfflineWork.this);

            // Opens the app's default preference file by its conventional name, so the "Example"
            // value read here is the same one Other_Menu checks. An unset value reads as the empty
            // string and falls to the last branch.
            SharedPreferences prefs = getSharedPreferences(
                    getPackageName() + "_preferences",
                    android.content.Context.MODE_PRIVATE);
            String stateResult = prefs.getString("Example", "");

            if (stateResult.equals("gbs1hhb651t6")) {
                builder.setTitle(R.string.application_not_licensed)
                .setMessage(R.string.this_application_is_not_licensed_Please_purchase_it_from_android_market)
                .setPositiveButton(R.string.buy_app,
                        new BuyAppClickListener(OfflineWork.this))
                .setNegativeButton(R.string.exit,
                        new ExitClickListener(OfflineWork.this))
                .setCancelable(false)
                .setOnKeyListener(new BackKeyListener(OfflineWork.this));
                builder.create().show();
            } else if (stateResult.equals("vgs45bhsr6")) {
                // The second stored state skips every dialog. The password screen gets the token
                // it checks for, and this activity finishes so Back does not return here.
                Intent passwordRequestActivity = new Intent(this,
                        PasswordRequest_Activity.class);
                passwordRequestActivity.putExtra("complete",
                        "vboubvtpirbs");
                startActivity(passwordRequestActivity);
                finish();
            } else {
                builder.setTitle(getString(R.string.license_check))
                .setMessage(getString(R.string.please_connect_to_the_internet_to_allow_for_license_check))
                .setPositiveButton(getString(R.string.refresh),
                        new RefreshClickListener(OfflineWork.this))
                        .setNegativeButton(getString(R.string.exit),
                                new LicenseExitClickListener(OfflineWork.this));
                builder.create().show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first event of a held key is tested. Repeats and every other key fall through
        // to the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Back key is swallowed on this screen
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
