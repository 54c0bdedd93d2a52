package com.elterio.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for push registration. The home screen starts this service with extra "key" =
 * "register" to register the phone for push messages, but no push service is part of this build
 * and nothing in the app receives a push or reads a token: "register" is only logged.
 */
public class GcmIntentService extends IntentService {

	private static final String TAG = "GcmIntentService";

	public GcmIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String key = intent == null ? null : intent.getStringExtra("key");
		if ("register".equals(key)) {
			Log.i(TAG, "No push service is set up: not registering for push messages");
		}
	}
}
