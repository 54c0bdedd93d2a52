/*
 * Runs one chart-data download per intent on the IntentService worker thread and reports the
 * outcome to the caller's ResultReceiver, which is passed as the receiver extra. It sends
 * STATUS_RUNNING first, then either STATUS_FINISHED with the SOAP result under result or
 * STATUS_ERROR with the exception text under Intent.EXTRA_TEXT.
 */
package com.elterio.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.elterio.classes.CallSoap;

public class AllGraphDataServices extends IntentService {
	  private static final String ACTION_FOO = "com.elterio.services.action.FOO";
	  private static final String ACTION_BAZ = "com.elterio.services.action.BAZ";
	  private static final String USER_ID = "com.elterio.services.extra.PARAM1";
	  private static final String PREGNANCY_ID = "com.elterio.services.extra.PARAM2";
	  private static final String TAG = "Chart Service";
	  public static final int STATUS_RUNNING = 0;
	  public static final int STATUS_FINISHED = 1;
	  public static final int STATUS_ERROR = 2;
	  public AllGraphDataServices() {
	    super(AllGraphDataServices.class.getSimpleName());
	  }

	  @Override
	  protected void onHandleIntent(Intent workIntent) {
	    Log.d(TAG, "Service Started!");

	    if (workIntent != null) {
	    // The ids are read under the literal keys PARAM1 and PARAM2, not under the values of
	    // USER_ID and PREGNANCY_ID.
	    String user_id = workIntent.getStringExtra("PARAM1");
	    String pregnancy_id = workIntent.getStringExtra("PARAM2");
	    final ResultReceiver receiver = workIntent.getParcelableExtra("receiver");
	     Bundle b = new Bundle(); 
	     // A null or empty user id sends nothing at all, so the receiver gets no status for that
	     // intent.
	     if (!TextUtils.isEmpty(user_id)) {
		       
		    receiver.send(STATUS_RUNNING, Bundle.EMPTY);
		      try {
		    String result = downloadValuesForCharts(user_id,pregnancy_id);
		    b.putString("result", result); 
		    receiver.send(STATUS_FINISHED, b);
		      } catch (Exception e) {
		    b.putString(Intent.EXTRA_TEXT, e.toString());
		    receiver.send(STATUS_ERROR, b);
		      }
		    }
	    }
	    Log.d(TAG, "Service Stopping!");
	    this.stopSelf();
	  }

	  /**
	   * Returns CallSoap's string unchanged. Any exception it throws reaches the catch in
	   * onHandleIntent and becomes STATUS_ERROR.
	   */
	  private String downloadValuesForCharts(String user_id,String pregnancy_id) {
		  
		    CallSoap cs = new CallSoap();
		    String result = cs.AllGraphCall(user_id, pregnancy_id);
		    	   
		    	return result;
		    	
	  }
	}
