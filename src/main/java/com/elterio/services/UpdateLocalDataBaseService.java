/*
 * Downloads the midwives for the logged-in admin from the SOAP service and inserts each one into
 * the local database, tagged with that admin's id. onHandleIntent must set mUserId from shared
 * preferences before calling downloadMidWifes, which reads it for both the request and the stored
 * doctor id. The id defaults to "0" when no admin is stored. Connectivity is checked in both
 * methods, and without it nothing is requested.
 */
package com.elterio.services;

import android.app.IntentService;
import android.content.Intent;

import com.elterio.activities.MyApplication;
import com.elterio.classes.CallSoap;
import com.elterio.classes.Common;
import com.elterio.objects.MidWife;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLocalDataBaseService extends IntentService {

    /**
     * Not read or written by any code in this class.
     */
    boolean flagUpdate = false;
    private String mUserId;

    public UpdateLocalDataBaseService() {
        super("ElteRioUpdateLocalDataBaseService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mUserId = MyApplication.getApplication().getSharedPreferences().getString("logged_admin_id", "0");
        if (Common.isInternetConnected(getApplicationContext())) {

            downloadMidWifes();
        }

    }

    private void downloadMidWifes() {
        if (Common.isInternetConnected(getApplicationContext())) {
            CallSoap callSoap = new CallSoap();
            String responce = callSoap.getAllMidWifes(mUserId);

            // Parsing happens only when the raw reply contains the exact success substring.
            // Otherwise nothing is stored and no error is reported.
            if (responce.contains("\"result_status\":\"1\"")) {

                try {
                    JSONObject jsonData = new JSONObject(responce);
                    JSONArray midwife = jsonData.getJSONArray("AllMidwife");

                    for (int i = 0; i < midwife.length(); i++) {

                        JSONObject fisrtTable = midwife.getJSONObject(i);

                        MidWife mWife = new MidWife();
                        mWife.setMidwife_id(fisrtTable.getString("CODE"));
                        mWife.setName(fisrtTable.getString("Full_name"));
                        mWife.setImage(fisrtTable.getString("MidWifephoto"));
                        mWife.setContact_no(fisrtTable.getString("MidWife_MobileNo"));
                        // The doctor id comes from the session, not from the reply.
                        mWife.setDoctor_id(mUserId);


                        MyApplication.getApplication().getDatabaseHelper().insertMidWife(mWife);


                    }


                } catch (JSONException e) {
                    // A JSONException ends the loop at the failing element. Midwives inserted
                    // before it remain in the database, and the error is only printed.
                    e.printStackTrace();
                }


            }
        }
    }

}
