/*
 * Chooses the first screen at launch from the stored login state and then closes itself, so Back
 * does not return to the splash.
 */
package com.elterio.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.elterio.activities.mainActivity.UserMainActivity;
import com.elterio.objects.User;

public class SplashActivity extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		startMainActivity();

	}
	
	/**
	 * With the auto-login flag set, logged_user_id is copied into user_id and the user is loaded.
	 * With no stored user the app goes to LoginActivity. A valid user whose age is missing goes to
	 * UnRegistrationActivity, a valid user with an age goes to UserMainActivity, and an invalid
	 * user goes to PregnancyDetailsActivity.
	 */
	private void startMainActivity() {
		Intent intent = new Intent();
		SharedPreferences prefs = MyApplication.getApplication().getSharedPreferences();
		if (prefs.getBoolean("is_user_already_loggedin", false)) {
			Log.v("MotherCare", "User's auto login");
			String id = prefs.getString("logged_user_id", "");
			prefs.edit().putString("user_id", id).commit();
			User u = MyApplication.getApplication().getDatabaseHelper().getUserInfo(id);
			if (u != null) {
				prefs.edit().putString("loginName", u.getLogin_name()).commit();
				prefs.edit().putString("userImage", u.getImage_url()).commit();
				// Called before isValid() is read, so the check below sees whatever it sets on u.
				MyApplication.getApplication().getDatabaseHelper().validateUser(u); //update user is valid status
				if (u.isValid()) {
					// An age that is null or contains the text "null", such as "null", counts as
					// not yet registered.
					if (u.getAge() == null || u.getAge().contains("null")) {
						prefs.edit().putString("user_id", id).commit();
						prefs.edit().putString("reg", "yes").commit();
						intent.setClass(SplashActivity.this, UnRegistrationActivity.class);
						intent.putExtra("user_id", id);
						intent.putExtra("server_id", "1");
					} else {
						intent.setClass(SplashActivity.this, UserMainActivity.class);
						intent.putExtra("user_id", id);
					}
				} else {
					prefs.edit().putString("user_id", id).commit();
					prefs.edit().putString("reg", "yes").commit();
					intent.setClass(SplashActivity.this, PregnancyDetailsActivity.class);
					intent.putExtra("user_id", id);
					intent.putExtra("server_id", "1");
				}
			} else {
				// This branch starts its own screen and returns, so it skips the shared
				// startActivity below.
				startActivity(new Intent(SplashActivity.this, LoginActivity.class));
				finish();
				return;
			}
		} else {
			Log.v("MotherCare", "No user logged in");
			intent.setClass(SplashActivity.this, LoginActivity.class);
		}
		// Every other branch reaches here with the intent's target class already set.
		startActivity(intent);
		finish();
	}


	
}
