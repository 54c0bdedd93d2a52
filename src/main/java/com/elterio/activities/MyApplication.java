package com.elterio.activities;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.elterio.classes.StaticMembers;
import com.elterio.database.DatabaseHelper;

import java.util.Locale;

/**
 * The app's Application: one shared preferences file, one DatabaseHelper, and the language the
 * user chose (pref "Language": 1 English, 2 Hindi, 3 Marathi).
 */
public class MyApplication extends Application {

	private static MyApplication mInstance;
	private DatabaseHelper mDatabaseHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		LangaugeChanged();
	}

	public static MyApplication getApplication() {
		return mInstance;
	}

	public SharedPreferences getSharedPreferences() {
		return getSharedPreferences(StaticMembers.PREFS, MODE_PRIVATE);
	}

	public synchronized DatabaseHelper getDatabaseHelper() {
		if (mDatabaseHelper == null) {
			mDatabaseHelper = new DatabaseHelper(this);
		}
		return mDatabaseHelper;
	}

	/* Applies the stored language to the app's resources */
	public void LangaugeChanged() {
		int language = getSharedPreferences().getInt("Language", 1);
		String lang = language == 2 ? "hi" : language == 3 ? "mr" : "en";
		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		conf.locale = new Locale(lang);
		res.updateConfiguration(conf, res.getDisplayMetrics());
	}

	public boolean isLangaugeChanged() {
		return !"en".equals(getResources().getConfiguration().locale.getLanguage());
	}

	/* No analytics service is part of this app: the screen name is logged */
	public void trackScreenView(String screenName) {
		Log.i("MyApplication", "Screen view: " + screenName);
	}
}
