/*
 * Gates entry to the splash screen behind an app password kept in SharedPreferences named after
 * the package. onCreate picks one of three paths from the stored flags. A user who declined
 * protection goes straight to ServicesSplashScreen, a user with a password is asked to enter it,
 * and anyone else is asked to create one, with a dialog offering to skip. Pressing Enter or DPAD
 * center either checks the text against the stored password or, after a confirmation dialog, saves
 * it. Each success starts ServicesSplashScreen and finishes this activity.
 */
package com.alvenia.roottoolbox.pro.PreLaunch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvenia.roottoolbox.pro.R;

public class Password extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password);
		
		TextView passwordText = (TextView) findViewById(R.id.password_text);
		
		// The declined flag is checked first, so it takes precedence. setPassword clears it again.
		if (passwordCancelled()){
			startActivity(new Intent(Password.this , ServicesSplashScreen.class));
			Password.this.finish();
		}
		else if (passwordSet()) {
			passwordText.setText("Please enter your password");
		}
		else {
			passwordText.setText("Please create a password");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Password");
			builder.setMessage("Do you want to password protect Root Toolbox");
			// A null listener means YES only dismisses the dialog, leaving the user at the create
			// prompt.
			builder.setPositiveButton("YES", null);
			builder.setNegativeButton("NO", new DialogInterface.OnClickListener()   {
				public void onClick(DialogInterface dialog, int which) {
					cancelPassword();
					startActivity(new Intent(Password.this , ServicesSplashScreen.class));
					Password.this.finish();
					dialog.dismiss();   
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}

		final EditText passwordField = (EditText) findViewById(R.id.editText1);

		passwordField.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
				// Only key-down is handled; the key-up of the same press falls through to return
				// false.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:

						if (passwordSet()){
							if (passwordCorrect(passwordField.getText().toString())){
								startActivity(new Intent(Password.this , ServicesSplashScreen.class));
								Password.this.finish();
								return true;							
							}
							else {
								Toast.makeText(Password.this, "Incorrect Password", Toast.LENGTH_LONG).show();	
								return true;	
							}
						}
						else {

							AlertDialog.Builder builder = new AlertDialog.Builder(Password.this);

							builder.setTitle("Password");
							// Echoes the typed text so the user can confirm it. "No" only closes
							// the dialog, leaving the field for another try.
							builder.setMessage("Password is \"" + passwordField.getText().toString() + "\"\n\nDo you want to continue?");
							builder.setNegativeButton("No",null);
							builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									setPassword(passwordField.getText().toString());
									startActivity(new Intent(Password.this , ServicesSplashScreen.class));
									Password.this.finish();
								}
							});

							AlertDialog alert = builder.create();
							alert.show();
							return true;
						}

					}
				}
				// Returning false for other keys lets the EditText handle ordinary typing.
				return false;

			}
		});

	}
	private boolean passwordSet(){
		SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		return  prefs.getBoolean("PasswordSet", false);
	}
	/**
	 * Uses an exact, case-sensitive String.equals comparison.
	 */
	private boolean passwordCorrect(String password){
		SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);	
		String realPassword = prefs.getString("Password", password);
		if (realPassword.equals(password)) {
			return  true; 
		}
		else return false;
	}
	private boolean passwordCancelled(){
		SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		return  prefs.getBoolean("PasswordCancelled", false);
	}
	void cancelPassword(){
		SharedPreferences prefs = getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
		// commit writes synchronously, so the flag is stored before the next activity starts.
		prefs.edit().putBoolean("PasswordCancelled", true).commit();
	}
	/**
	 * Each value goes through its own committed edit. Clearing PasswordCancelled keeps onCreate
	 * from bypassing the prompt on the next launch.
	 */
	void setPassword(String password){
		SharedPreferences prefs = getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
		prefs.edit().putString("Password", password).commit();
		prefs.edit().putBoolean("PasswordCancelled", false).commit();
		prefs.edit().putBoolean("PasswordSet", true).commit();
	}

}
