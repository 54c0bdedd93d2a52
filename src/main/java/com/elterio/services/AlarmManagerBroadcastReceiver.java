/*
 * Schedules wake-up broadcasts back to this same receiver through AlarmManager and turns each
 * broadcast into a notification and a toast. SetAlarm registers a roughly daily repeat,
 * setOnetimeTimer a single trigger, and CancelAlarm removes them. All three build an Intent for
 * this class with request code 0, so they refer to the same PendingIntent and a later schedule
 * replaces an earlier one. onReceive holds a partial wake lock while it posts the notification.
 */
package com.elterio.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.Toast;

import com.elterio.activities.R;

import java.util.Calendar;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {
	  /**
	   * Overwritten by each scheduling call; it only carries the computed trigger time into the
	   * AlarmManager call.
	   */
	  private Calendar calendar;
	  private String aa;
	  private int hh,mm,before;
	    /**
	     * Static, so it keeps increasing across broadcasts while the process lives. The first
	     * notification gets id 1000 and the next 1001, so each one is posted alongside the earlier
	     * ones instead of replacing them. It starts again at 1000 in a new process.
	     */
	    private static int notificationId = 1000;

	  final public static String ONE_TIME = "onetime";
	  @Override
	  public void onReceive(Context context, Intent intent) {
	 

	   PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
	    //Acquire the lock
	    wl.acquire();

	    Bundle extras = intent.getExtras();
	    StringBuilder msgStr = new StringBuilder();

	    // The toast text is fixed and does not use the msg extra. An intent without extras leaves
	    // msgStr empty and shows an empty toast.
	    if(extras != null){
	        msgStr.append("KickCount : You might have a session pending today");
	        intent.removeExtra("msg");
	    }
	   
	    PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
	            new Intent(),
	            0);
	    Notification noti = new Notification.Builder(context)
	    .setContentTitle("ElteRio")
	    .setContentText("KickCount")
	    .setSmallIcon(R.drawable.ic_launcher)
	    .setContentIntent(contentIntent).build();
	    // Or-ing adds sound and vibration to whatever defaults the builder set, without clearing
	    // them.
	    noti.defaults |= Notification.DEFAULT_SOUND;
	    noti.defaults |= Notification.DEFAULT_VIBRATE;
	    // hide the notification after it is selected
	    noti.flags |= Notification.FLAG_AUTO_CANCEL;
	    NotificationManager notificationManager =
	            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	    notificationManager.notify(notificationId++, noti);	
	    Toast.makeText(context, msgStr.toString(), Toast.LENGTH_LONG).show();
	        wl.release();
	  }

	 /**
	  * Sets the first trigger to today at hour:minute, moved back by minutesBefore minutes. For
	  * example, 9, 30, 15 gives 09:15. A time already past moves to the next day; it repeats roughly every 24 hours.
	  */
	 public void SetAlarm(Context context,int hour,int minute,int minutesBefore,String message)
	 {
		 calendar = Calendar.getInstance();
		    calendar.setTimeInMillis(System.currentTimeMillis());
		    calendar.set(Calendar.HOUR_OF_DAY, hour);
		    calendar.set(Calendar.MINUTE, minute);
		    // Subtracting can cross midnight. For example, 0:10 with minutesBefore 30 becomes 23:40 on
		    // the previous day, and then the coming 23:40.
		    calendar.add(Calendar.MINUTE, -minutesBefore);
		    while (calendar.getTimeInMillis() <= System.currentTimeMillis())
			    calendar.add(Calendar.DAY_OF_MONTH, 1);
	  
		   
		  
	    AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
	    intent.putExtra("msg", message);
	    // Extras are not part of PendingIntent matching. With flags 0, an existing matching
	    // PendingIntent is returned as is and keeps the extras it was created with.
	    PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);

	    //Repeating once a day
	    am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
	        AlarmManager.INTERVAL_DAY, pi); 
	  }

	  public void CancelAlarm(Context context)
	  {
	    Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
	    PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
	    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    // Cancels by the same match, so it removes whichever alarm SetAlarm or setOnetimeTimer set
	    // last.
	    alarmManager.cancel(sender);
	  }

	  /**
	   * Computes the trigger exactly as SetAlarm does but registers it with set, so it fires only
	   * once. RTC_WAKEUP wakes the device at that wall-clock time.
	   */
	  public void setOnetimeTimer(Context context, int hour,int minute,int minutesBefore,String message){
	    
		  calendar = Calendar.getInstance();
		    calendar.setTimeInMillis(System.currentTimeMillis());
		    calendar.set(Calendar.HOUR_OF_DAY, hour);
		    calendar.set(Calendar.MINUTE, minute);
		    calendar.add(Calendar.MINUTE, -minutesBefore);
		    while (calendar.getTimeInMillis() <= System.currentTimeMillis())
			    calendar.add(Calendar.DAY_OF_MONTH, 1);

		    AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		 Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		    intent.putExtra("msg", message);
		    PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		    am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
		    
	    
	    
	  }

}
