package com.elterio.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.elterio.activities.MyApplication;
import com.elterio.activities.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Posts the app's message notifications, each opening the Intent it came with and going away when
 * tapped. A chat's notification is tagged with its sender (the Intent's to_user_id), so a new one
 * replaces that sender's earlier one; any other message gets a notification of its own.
 */
public class NotificationUtils {

	private static final String TAG = "NotificationUtils";
	/* Format of Date.toString(), one of the two forms of timeStamp */
	private static final String DATE_TO_STRING_FORMAT = "EEE MMM dd HH:mm:ss zzz yyyy";
	/* Id of the next notification, also the request code of its PendingIntent */
	private static int notificationId = 1;

	private Context mContext;

	public NotificationUtils(Context context) {
		mContext = context;
	}

	/**
	 * timeStamp is epoch milliseconds as text or a Date.toString(). Either is shown as the time
	 * of the notification; any other text is shown as it is, under the message.
	 */
	public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
		int id;
		synchronized (NotificationUtils.class) {
			id = notificationId++;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		long when = getTimeMilliSec(timeStamp);
		if (when > 0) {
			builder.setWhen(when);
		} else if (!TextUtils.isEmpty(timeStamp)) {
			builder.setSubText(timeStamp);
		}

		NotificationManager notificationManager =
				(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		String sender = intent.getStringExtra("to_user_id");
		notificationManager.notify(sender != null ? sender : TAG, sender != null ? 0 : id, builder.build());
	}

	/**
	 * Cancels every notification of the app.
	 */
	public static void clearNotifications() {
		NotificationManager notificationManager = (NotificationManager) MyApplication.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	/* The time in timeStamp, or 0 when it holds none */
	private static long getTimeMilliSec(String timeStamp) {
		if (TextUtils.isEmpty(timeStamp)) {
			return 0;
		}
		try {
			return Long.parseLong(timeStamp.trim());
		} catch (NumberFormatException e) {
			// not epoch milliseconds; try Date.toString() below
		}
		try {
			return new SimpleDateFormat(DATE_TO_STRING_FORMAT, Locale.US).parse(timeStamp).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
