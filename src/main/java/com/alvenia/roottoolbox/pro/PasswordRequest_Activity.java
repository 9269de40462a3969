/*
 * Asks for a numeric password before the main menu opens. onCreate checks the launch token, loads
 * the password settings from the default preference file, and either goes straight to Main_Menu
 * when the user opted out of a password or shows a prompt that can't be dismissed. The prompt's OK
 * and Cancel buttons are handled by listener classes; the OK listener also receives a second
 * dialog builder.
 */
package com.alvenia.roottoolbox.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

public class PasswordRequest_Activity extends Activity {

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    EditText passwordField;
    EditText confirmPasswordField;
    boolean passwordSet;
    boolean passwordNotWantSet;
    boolean passwordHintSet;
    String passwordHint;
    String storedPassword;

    final void showWrongPasswordAndExit() {
        Toast.makeText(getApplicationContext(), getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

        Bundle extras = getIntent().getExtras();
        // Any extra other than the expected token finishes the activity before preferences are
        // read.
        String extra1 = extras.getString("complete");
        if (!extra1.equals("vboubvtpirbs")) {
            finish();
        } else {

            AlertDialog.Builder prompt = new AlertDialog.Builder(this);
            AlertDialog.Builder prompt2 = new AlertDialog.Builder(this);

            prefs = this.getSharedPreferences(getPackageName()
                    + "_preferences", Context.MODE_PRIVATE);
            storedPassword = prefs.getString("Password", "");
            // The default here is the field's initial false. The next read then falls back to the
            // stored PasswordSet value, so with no PasswordNotWantSet key and PasswordSet true,
            // the user goes straight to Main_Menu.
            passwordSet = prefs.getBoolean("PasswordSet", passwordSet);
            passwordNotWantSet = prefs.getBoolean("PasswordNotWantSet",
                    passwordSet);
            passwordHint = prefs.getString("PasswordHint", "");
            passwordHintSet = prefs.getBoolean("PasswordHintSet",
                    passwordHintSet);

            if (passwordNotWantSet) {
                startActivity(new Intent(this, Main_Menu.class));
                finish();
            } else {
                prefsEditor = prefs.edit();
                // Stores false explicitly, so later launches read this key itself rather than the
                // PasswordSet fallback. commit writes synchronously.
                prefsEditor.putBoolean("PasswordNotWantSet", false);
                prefsEditor.commit();
                passwordField = new EditText(this);
                confirmPasswordField = new EditText(this);
                // Only digits can be entered, and the typed characters are masked.
                passwordField
                .setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                if (passwordHintSet) {
                    passwordField.setHint(passwordHint);
                }
                // Users who already have a password are asked to enter it; others are asked to
                // choose a new one.
                if (passwordSet) {
                    prompt.setMessage(getString(R.string.enter_your_password));
                } else {
                    prompt.setMessage(getString(R.string.enter_your_new_password));
                }
                prompt.setCancelable(false);
                prompt.setTitle(getString(R.string.password));
                prompt.setView(passwordField);
                prompt.setPositiveButton(getString(R.string.ok),
                        new PasswordOkClickListener(PasswordRequest_Activity.this, prompt2));
                prompt.setNegativeButton(getString(R.string.cancel),
                        new PasswordCancelClickListener(PasswordRequest_Activity.this));

                prompt.show();
            }
        }
    }
}
