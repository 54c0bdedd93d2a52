/*
 * Pushes locally stored records to the server whenever the service is started and a network
 * connection is up. onHandleIntent calls the six upload passes in a fixed order. Each pass reads
 * rows through the application's database helper, sends them one by one, and marks a row synced
 * only when the reply text holds the expected success marker. The first three passes start a
 * caller object and wait on a static result field shared with an activity; the others call
 * CallSoap directly. Accepted outcome rows are later replaced by the server's copy in a background
 * task, and a toast is posted through the handler when any of the first three tables had pending
 * rows.
 */
package com.elterio.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.elterio.activities.KickCountActivity;
import com.elterio.activities.MyApplication;
import com.elterio.activities.PregnancyDetailsActivity;
import com.elterio.activities.RegistrationActivity;
import com.elterio.classes.CallSoap;
import com.elterio.classes.Caller;
import com.elterio.classes.Common;
import com.elterio.classes.KickCountCaller;
import com.elterio.classes.PrimaryInfoCaller;
import com.elterio.objects.Messages;
import com.elterio.objects.OutCome;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each start request runs on the IntentService worker thread, one intent at a time, so the passes
 * of one intent run in sequence and their blocking waits do not hold up the main thread.
 */
public class UpdatesService extends IntentService {
    /**
     * Set to true by the registration, primary-information and kick-count passes whenever they
     * meet a row with synced_with_server 0, whether or not the send then succeeds. onHandleIntent
     * clears it before the passes and reads it after them to decide on the toast.
     */
    boolean flagUpdate = false;

    /**
     * The name handed to the superclass is used for the worker thread that runs onHandleIntent.
     */
    public UpdatesService() {
        super("ElteRioUpdatesService");
    }

    /**
     * Created while the service object is constructed, so it is bound to the looper of that
     * thread, and handleMessage runs there rather than on the worker thread running
     * onHandleIntent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The toast text is fixed; it does not depend on how many rows were sent or whether
            // any send succeeded.
            Toast.makeText (getApplicationContext(), "Care Mother: Synced the data with server.", Toast.LENGTH_LONG ).show();

        }
    };

    @Override
    protected void onHandleIntent(Intent intent) {
        System.out.println("Net State changed. " + Common.isInternetConnected(this));
        // With no connection the intent ends without touching the database, and rows left unsynced
        // are picked up again on a later start.
        if (Common.isInternetConnected(this)) {
            // Cleared on each intent so a pending-row flag from an earlier run cannot cause a
            // toast now.
            flagUpdate = false;
            // The passes run in this order: registered users, primary information, kick counts,
            // voice messages, new outcomes, edited outcomes. Each pass also rechecks the
            // connection after every row and stops early when it drops.
            updateRegisteredUsers();
            updatePrimaryInformation();
            updateKickkCount();
            updateMessages();
            updateOutCome();
            updateEditedOutCome();

            // A run that only uploads messages or outcomes ends here with no toast.
            if (flagUpdate) {
                Message myMessage = new Message();
                Bundle resBundle = new Bundle();
                resBundle.putString("status", "SUCCESS");
                myMessage.obj = resBundle;
                // Hands the toast to the handler's thread; onHandleIntent does not wait for it to
                // be shown.
                handler.sendMessage(myMessage);
            }
        }
    }

    /**
     * Sends each tbl_primary_information row still marked synced_with_server 0, and sets the mark
     * to 1 once the reply contains "Successfully". A row that fails to parse or send keeps 0 and
     * is tried again on the next start.
     */
    private void updatePrimaryInformation() {
        Cursor cursor = MyApplication.getApplication().getDatabaseHelper().getTableData("tbl_primary_information");
        // An empty table skips the loop, and the cursor is still closed below.
        if (cursor.moveToFirst() && Common.isInternetConnected(getApplicationContext())) {
            do {
                if (cursor.getInt(cursor.getColumnIndex("synced_with_server")) == 0) {
                    flagUpdate = true;
                    try {
                        // Reset before each row so the wait loop below cannot see the previous
                        // row's result and mark this row synced too early.
                        PregnancyDetailsActivity.primaryInfo_rslt = "START";

                        PrimaryInfoCaller primaryInfoCaller = new PrimaryInfoCaller();
                        primaryInfoCaller.patient_code = cursor.getString(cursor.getColumnIndex("user_id"));
                        // Every row is sent with pregnancy id 1.
                        primaryInfoCaller.preganancy_id = 1;

                        // Integer.parseInt throws NumberFormatException for a null or non-numeric
                        // column. The catch below then skips the row, which stays unsynced, and
                        // the same applies to the other numeric fields.
                        primaryInfoCaller.int_pi_gravidity = Integer.parseInt(cursor.getString(cursor.getColumnIndex("gravida")));
                        primaryInfoCaller.int_pi_parity = Integer.parseInt(cursor.getString(cursor.getColumnIndex("parity")));
                        primaryInfoCaller.int_pi_abortion = Integer.parseInt(cursor.getString(cursor.getColumnIndex("abortion")));
                        primaryInfoCaller.str_pi_still_birth = cursor.getString(cursor.getColumnIndex("still_birth"));
                        // Only the text "1" counts as a first pregnancy. "0", "yes" or any other
                        // text gives false, and a null column throws and skips the row.
                        primaryInfoCaller.bool_pi_is_first_pregnency = cursor.getString(cursor.getColumnIndex("first_pregnancy")).equals("1");
                        primaryInfoCaller.int_pi_living_children = Integer.parseInt(cursor.getString(cursor.getColumnIndex("livin_childrens")));
                        primaryInfoCaller.int_pi_2pregnency_interval = Integer.parseInt(cursor.getString(cursor.getColumnIndex("interval")));
                        primaryInfoCaller.str_pi_previous_delivery_nature = cursor.getString(cursor.getColumnIndex("nature"));
                        primaryInfoCaller.str_pi_LMP = cursor.getString(cursor.getColumnIndex("date_lmp"));
                        primaryInfoCaller.str_pi_EDD = cursor.getString(cursor.getColumnIndex("date_edd"));
                        primaryInfoCaller.int_pi_gestational_age = Integer.parseInt(cursor.getString(cursor.getColumnIndex("gest_age")));
                        primaryInfoCaller.str_pi_any_illness = cursor.getString(cursor.getColumnIndex("illness"));
                        primaryInfoCaller.str_pi_date_of_first_checkup = cursor.getString(cursor.getColumnIndex("date_first_ckh"));
                        primaryInfoCaller.str_pi_contraceptive_knowledge = cursor.getString(cursor.getColumnIndex("contraseptive_knowledge"));
                        primaryInfoCaller.str_pi_if_yes_ck = cursor.getString(cursor.getColumnIndex("contra_type"));
                        primaryInfoCaller.str_pi_contraceptive_use_frequency = cursor.getString(cursor.getColumnIndex("contra_freq"));
                        // High risk is sent as "Yes" for "1" and "NO" for anything else, in
                        // exactly that casing.
                        primaryInfoCaller.str_pi_is_high_risk = cursor.getString(cursor.getColumnIndex("high_risk")).equals("1") ? "Yes" : "NO";
                        primaryInfoCaller.str_pi_child_age_list = cursor.getString(cursor.getColumnIndex("age_list"));
                        primaryInfoCaller.str_pi_sex_list = cursor.getString(cursor.getColumnIndex("sex_list"));

                        primaryInfoCaller.join();
                        // Starts the upload; its result reaches this method only through the
                        // static primaryInfo_rslt field, which is polled below.
                        primaryInfoCaller.start();

                        // Waits in 10 ms steps, blocking this worker thread, until
                        // primaryInfo_rslt no longer holds the START value set above. Because of
                        // this wait, the next row is not read until this one has a result.
                        while (PregnancyDetailsActivity.primaryInfo_rslt == "START") {
                            try {
                                Thread.sleep(10);
                            } catch (Exception ex) {
                            }
                        }
                        System.out.println("Primary Info Sync: " + PregnancyDetailsActivity.primaryInfo_rslt);
                        // Success is recognised by the substring "Successfully" anywhere in the
                        // reply; any other reply leaves the row at 0.
                        if (PregnancyDetailsActivity.primaryInfo_rslt.contains("Successfully")) {
                            // The update is keyed by the row's user_id.
                            MyApplication.getApplication().getDatabaseHelper().updateTableForColumn("tbl_primary_information", cursor.getString(cursor.getColumnIndex("user_id")), "synced_with_server", "1");
                        }

                    } catch (Exception ex) {
                        // A failure affects only this row; the loop goes on with the next one.
                        ex.printStackTrace();
                    }
                }
            } while (cursor.moveToNext() && Common.isInternetConnected(getApplicationContext()));
        }
        cursor.close();
    }

    /**
     * Follows the same flow as updatePrimaryInformation for tbl_kick_count, but a row counts as
     * accepted only when the reply contains the exact JSON fragment "result_status":"1".
     */
    private void updateKickkCount() {
        Cursor cursor = MyApplication.getApplication().getDatabaseHelper().getTableData("tbl_kick_count");
        if (cursor.moveToFirst() && Common.isInternetConnected(getApplicationContext())) {
            do {
                if (cursor.getInt(cursor.getColumnIndex("synced_with_server")) == 0) {
                    flagUpdate = true;
                    try {
                        // As with primary information, START is set before the caller starts so
                        // that an earlier row's result is not mistaken for this one.
                        KickCountActivity.kick_count_rslt = "START";

                        KickCountCaller kickCaller = new KickCountCaller();
                        kickCaller.patient_code = cursor.getString(cursor.getColumnIndex("user_id"));
                        kickCaller.preganancy_id = 1;
                        kickCaller.kick_count = cursor.getString(cursor.getColumnIndex("kick_count"));
                        // created_date is passed on as stored, without conversion.
                        kickCaller.created_date = cursor.getString(cursor.getColumnIndex("created_date"));

                        kickCaller.join();
                        kickCaller.start();

                        // Waits on KickCountActivity.kick_count_rslt in the same way, 10 ms at a
                        // time.
                        while (KickCountActivity.kick_count_rslt == "START") {
                            try {
                                Thread.sleep(10);
                            } catch (Exception ex) {
                            }
                        }

                        System.out.println("Regular Test Sync: " + KickCountActivity.kick_count_rslt);

                        // The match is on exact text, so a reply with another status, or with
                        // spaces around the colon, leaves the row unsynced.
                        if (KickCountActivity.kick_count_rslt.contains("\"result_status\":\"1\"")) {
                            MyApplication.getApplication().getDatabaseHelper().updateTableForColumn("tbl_kick_count", cursor.getString(cursor.getColumnIndex("user_id")), "synced_with_server", "1");
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } while (cursor.moveToNext() && Common.isInternetConnected(getApplicationContext()));
        }
        cursor.close();
    }

    /**
     * Uploads each unsynced tbl_register_user row through Caller and waits on
     * RegistrationActivity.rslt. It runs first in onHandleIntent, before the passes that send
     * other data for the same user ids.
     */
    private void updateRegisteredUsers() {
        Cursor cursor = MyApplication.getApplication().getDatabaseHelper().getTableData("tbl_register_user");
        if (cursor.moveToFirst() && Common.isInternetConnected(getApplicationContext())) {
            do {
                if (cursor.getInt(cursor.getColumnIndex("synced_with_server")) == 0) {
                    flagUpdate = true;
                    try {
                        RegistrationActivity.rslt = "START";

                        Caller c = new Caller();

//      PROFILE INFORMATION
                        c.first_name = cursor.getString(cursor.getColumnIndex("first_name"));
                        c.middle_name = cursor.getString(cursor.getColumnIndex("middle_name"));
                        c.surname = cursor.getString(cursor.getColumnIndex("surname"));
                        c.adhar_id = cursor.getString(cursor.getColumnIndex("adhar_id"));
                        c.address = cursor.getString(cursor.getColumnIndex("address"));
                        c.pin_number = cursor.getString(cursor.getColumnIndex("pin_code"));
                        c.contact_number = cursor.getString(cursor.getColumnIndex("contact_number"));

                        c.user_name = cursor.getString(cursor.getColumnIndex("login_name"));
                        c.password = cursor.getString(cursor.getColumnIndex("password"));

                        c.date_of_birth = cursor.getString(cursor.getColumnIndex("date_of_birth"));
                        c.doctor_id = cursor.getString(cursor.getColumnIndex("doctors_id"));
                        c.town = cursor.getString(cursor.getColumnIndex("town_area"));
                        c.state = cursor.getString(cursor.getColumnIndex("state"));
                        c.district = cursor.getString(cursor.getColumnIndex("district"));
                        c.doctor_name = cursor.getString(cursor.getColumnIndex("doctors_name"));
                        c.doctor_number = cursor.getString(cursor.getColumnIndex("doctors_contact_number"));
                        // Country is always sent as "India" and is not read from the row.
                        c.country = "India";
                        c.image = cursor.getString(cursor.getColumnIndex("image"));
                        // user_id is kept on the caller object and reused below as the key for
                        // marking the row synced.
                        c.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                        c.age = cursor.getString(cursor.getColumnIndex("age"));
                        c.midwifeID = cursor.getString(cursor.getColumnIndex("midwife_id"));
                        c.created_date = cursor.getString(cursor.getColumnIndex("created_date"));

                        c.join();
                        c.start();

                        // Blocks until RegistrationActivity.rslt leaves the START value; an
                        // interrupted sleep is ignored and the loop keeps waiting.
                        while (RegistrationActivity.rslt == "START") {
                            try {
                                Thread.sleep(10);
                            } catch (Exception ex) {
                            }
                        }
                        // Here too, success means the substring "Successfully" anywhere in the
                        // reply.
                        if (RegistrationActivity.rslt.contains("Successfully")) {
                            MyApplication.getApplication().getDatabaseHelper().updateTableForColumn("tbl_register_user", c.user_id, "synced_with_server", "1");
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } while (cursor.moveToNext() && Common.isInternetConnected(getApplicationContext()));
        }
        cursor.close();
    }

    /**
     * getTableData returns only the rows with synced_with_server 0, so a message the server has
     * accepted is not sent again. flagUpdate is never set here.
     */
    private void updateMessages() {
        // Each row is rebuilt into a Messages object and sent through CallSoap.sendVoiceMsg on
        // this thread. It is marked synced by its created_date when the reply holds result_status
        // 1.
        Cursor cursor = MyApplication.getApplication().getDatabaseHelper().getTableData("tbl_voice_messages");
        if (cursor.moveToFirst() && Common.isInternetConnected(getApplicationContext())) {
            do {
                try {
                    Messages msg = new Messages();
                    msg.setFrom_user_id(cursor.getString(cursor.getColumnIndex("from_user_id")));
                    msg.setFrom_user_type(cursor.getString(cursor.getColumnIndex("from_user_type")));
                    msg.setTo_user_id(cursor.getString(cursor.getColumnIndex("to_user_id")));
                    msg.setTo_user_type(cursor.getString(cursor.getColumnIndex("to_user_type")));
                    // mode decides what the path column means. With 1, the stored path text is
                    // sent as is; with any other value, the file at that path is read and its
                    // contents are sent.
                    msg.setMode(cursor.getInt(cursor.getColumnIndex("mode")));
                    msg.setCreated_date(cursor.getString(cursor.getColumnIndex("created_date")));

                    if (msg.getMode() == 1) {
                        msg.setPath(cursor.getString(cursor.getColumnIndex("path")));
                    } else { // send the file content Base64-encoded instead of its path
                        File file = new File(cursor.getString(cursor.getColumnIndex("path")));
                        // The buffer is sized from file.length() cast to int, so the file is held
                        // in memory in one array. A missing file throws FileNotFoundException,
                        // which the IOException catch below handles, and the row stays unsent.
                        byte[] bytes = new byte[(int) file.length()];
                        FileInputStream fileInputStream = new FileInputStream(file);
                        fileInputStream.read(bytes);
                        fileInputStream.close();
                        Log.i("~~~~~~~ Bytes:", Arrays.toString(bytes));//shows byte array in log
                        // Base64.DEFAULT wraps the output with line breaks every 76 characters.
                        String encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
                        // From here on, the path field carries the encoded file content, not a
                        // file name.
                        msg.setPath(encoded);
                    }

                    // created_date is stored as epoch milliseconds in text form; Long.parseLong
                    // throws on any other form, and the row is skipped.
                    Date now = new Date(Long.parseLong(msg.getCreated_date()));

                    // The pattern uses the device's default locale and time zone with a 12-hour
                    // clock and an AM/PM marker, so a time of 14:05 prints as 02:05 PM.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
                    String created_date = sdf.format(now);

                    CallSoap cs = new CallSoap();
                    String responce = cs.sendVoiceMsg(
                            msg.getTo_user_id(),
                            msg.getTo_user_type(),
                            msg.getFrom_user_id(),
                            msg.getFrom_user_type(),
                            msg.getPath(),
                            created_date,
                            msg.getMode());

                    if (responce.contains("\"result_status\":\"1\"")) {
                        // The row is matched by its original millisecond created_date text, not by
                        // the formatted date sent to the server.
                        MyApplication.getApplication().getDatabaseHelper().updateSynchronizedRow("tbl_voice_messages", msg.getCreated_date());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext() && Common.isInternetConnected(getApplicationContext()));
        }
        cursor.close();
    }

    /**
     * Sends each local outcome row. On success, the local row is replaced by the server's copy,
     * which carries the BIID, once that copy has been fetched and read.
     */
    private void updateOutCome() {
        // This loop makes no synced_with_server check of its own, so every row the helper returns
        // is sent.
        Cursor cursor = MyApplication.getApplication().getDatabaseHelper().getTableData("tbl_outcome");
        if (cursor.moveToFirst() && Common.isInternetConnected(getApplicationContext())) {
            do {
                try {
                    CallSoap cs = new CallSoap();
                    // Unlike the caller-based passes, pregnancy_id comes from the row. Both dates
                    // are stored as epoch-millisecond text and turned into Date objects; a
                    // non-numeric value throws before anything is sent, and the row is skipped.
                    String responce = cs.saveOutCome(cursor.getString(cursor.getColumnIndex("user_id")),
                            cursor.getInt(cursor.getColumnIndex("pregnancy_id")),
                            cursor.getInt(cursor.getColumnIndex("birth_type")),
                            new Date(Long.parseLong(cursor.getString(cursor.getColumnIndex("date_of_delivery")))),
                            cursor.getString(cursor.getColumnIndex("place_of_delivery")),
                            cursor.getString(cursor.getColumnIndex("type_of_delivery")),
                            cursor.getString(cursor.getColumnIndex("complications")),
                            cursor.getString(cursor.getColumnIndex("weight")),
                            cursor.getString(cursor.getColumnIndex("sex")),
                            cursor.getString(cursor.getColumnIndex("created_by")),
                            new Date(Long.parseLong(cursor.getString(cursor.getColumnIndex("created_date")))));

                    if (responce.contains("\"result_status\":\"1\"")) {
                        // The row is marked sent; it stays until the server's copy replaces it
                        MyApplication.getApplication().getDatabaseHelper().updateSynchronizedRowOutcome("tbl_outcome", cursor.getInt(cursor.getColumnIndex("row_id")), cursor.getString(cursor.getColumnIndex("user_id")));
                        // Starts the server fetch and returns at once, so the replacement happens
                        // later while this loop moves on. user_id and row_id are read now and
                        // passed in, so the task does not depend on the cursor.
                        replaceWithServerOutcome(cursor.getString(cursor.getColumnIndex("user_id")), cursor.getInt(cursor.getColumnIndex("row_id")));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext() && Common.isInternetConnected(getApplicationContext()));
        }
        cursor.close();
    }

    private void updateEditedOutCome() {
        // Reads rows through getTableUpdateData rather than getTableData and sends each as an
        // update of the server record identified by BIID. On success the row is marked synced
        // through the same helper and key (row_id and user_id) that updateOutCome uses.
        Cursor cursor = MyApplication.getApplication().getDatabaseHelper().getTableUpdateData("tbl_outcome");
        if (cursor.moveToFirst() && Common.isInternetConnected(getApplicationContext())) {
            do {
                try {
                    // The delivery date goes out as month-day-year in the device's default time
                    // zone, so the fifth of March becomes "03-05-yyyy".
                    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
                    Date date = new Date(Long.parseLong(cursor.getString(cursor.getColumnIndex("date_of_delivery"))));
                    String deliveryDate = sdf.format(date);

                    // birth_type becomes three separate fields, and only the matching one carries
                    // a non-zero value. For example, birth_type 2 gives Live 0, Stillbirth 2 and
                    // Abortion 0. The BIID column must already hold the server id that
                    // replaceWithServerOutcome stores. The typed texts are escaped, so a quote in
                    // them stays in its value.
                    String request = "[{'key':'Patient_Code','value':'" + cursor.getString(cursor.getColumnIndex("user_id")) + "'}," +
                            "{'key':'Pregnancy_id','value':'" + cursor.getInt(cursor.getColumnIndex("pregnancy_id")) + "'}," +
                            "{'key':'BIID','value':'" + cursor.getInt(cursor.getColumnIndex("BIID")) + "'}," +
                            "{'key':'Dateofdelivery','value':'" + deliveryDate + "'}," +
                            "{'key':'Place','value':'" + quoted(cursor.getString(cursor.getColumnIndex("place_of_delivery"))) + "'}," +
                            "{'key':'Type1','value':'" + quoted(cursor.getString(cursor.getColumnIndex("type_of_delivery"))) + "'}," +
                            "{'key':'Complications','value':'" + quoted(cursor.getString(cursor.getColumnIndex("complications"))) + "'}," +
                            "{'key':'Live','value':'" + (cursor.getInt(cursor.getColumnIndex("birth_type")) == 1 ? 1 : 0) + "'}," +
                            "{'key':'Stillbirth','value':'" + (cursor.getInt(cursor.getColumnIndex("birth_type")) == 2 ? 2 : 0) + "'}," +
                            "{'key':'Abortion','value':'" + (cursor.getInt(cursor.getColumnIndex("birth_type")) == 3 ? 3 : 0) + "'}," +
                            "{'key':'Birthweight','value':'" + cursor.getString(cursor.getColumnIndex("weight")) + "'}," +
                            "{'key':'SexofChild','value':'" + cursor.getString(cursor.getColumnIndex("sex")) + "'}]";

                    String responce = new CallSoap().UpdateOutcome(request);

                    if (responce.contains("\"result_status\":\"1\"")) {
                        MyApplication.getApplication().getDatabaseHelper().updateSynchronizedRowOutcome("tbl_outcome", cursor.getInt(cursor.getColumnIndex("row_id")), cursor.getString(cursor.getColumnIndex("user_id")));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext() && Common.isInternetConnected(getApplicationContext()));
        }
        cursor.close();
    }

    /* A typed text inside the request's single quotes, with its backslashes and quotes escaped */
    private static String quoted(String text) {
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again. For example, it's becomes it\'s, and a\b becomes a\\b. A null column becomes the
        // four letters null, because String.valueOf turns a null reference into that text.
        return String.valueOf(text).replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Fetches the server's outcome for userId with pregnancy id 1 and stores it locally in place
     * of the sent row rowId. If the fetch or its date fails, the sent row stays.
     */
    void replaceWithServerOutcome(final String userId, final int rowId) {
        // The AsyncTask splits the job: the network call runs in doInBackground on a background
        // thread, and the parsing and database writes run in onPostExecute.
        new AsyncTask<Void, Void, Void>() {
            /**
             * Written by this task's background step and read in its onPostExecute. If the call
             * throws, it stays the empty string.
             */
            private String get_outcome_rslt = "";

            protected void onPreExecute() {
            }

            protected Void doInBackground(Void... params) {
                try {
                    CallSoap cs = new CallSoap();
                    // Fetches pregnancy id 1 only. If the call throws, the success check in
                    // onPostExecute fails and no local row changes.
                    get_outcome_rslt = cs.GetOutcome(userId, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            protected void onPostExecute(Void result) {
                // Any reply without result_status 1, including the value left by a failed fetch,
                // leaves the local rows as they are.
                if (get_outcome_rslt.contains("\"result_status\":\"1\"")) {

                    JSONArray outcomeInfo = null;
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(get_outcome_rslt);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        outcomeInfo = jsonObj.getJSONArray("OutcomeInfo");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JSONObject c = null;
                    try {
                        // Only the first entry of OutcomeInfo is used; any further entries are
                        // ignored.
                        c = outcomeInfo.getJSONObject(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Each value is read in its own try block, so a missing or mistyped key only
                    // leaves that variable at its starting value (0, null or 0.0) while the
                    // remaining keys are still read.
                    int BIID_CODE = 0;
                    try {
                        BIID_CODE = c.getInt("BIID");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String Patient_Code = null;
                    try {
                        Patient_Code = c.getString("Patient_Code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int Pregnancy_id = 0;
                    try {
                        Pregnancy_id = c.getInt("Pregnancy_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String DateofDelivery = null;
                    try {
                        DateofDelivery = c.getString("DateOfDelivery");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String Place = null;
                    try {
                        Place = c.getString("Place");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String Type_of_Delivery = null;
                    try {
                        Type_of_Delivery = c.getString("Type_of_Delivery");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String Complications = null;
                    try {
                        Complications = c.getString("Complications");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Boolean Live = null;
                    try {
                        Live = c.getBoolean("Live");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Boolean Stillbirth = null;
                    try {
                        Stillbirth = c.getBoolean("Stillbirth");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Boolean Abortion = null;
                    try {
                        Abortion = c.getBoolean("Abortion");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    float weight = 0;
                    try {
                        // Birthweight is read as a double and narrowed to float for the OutCome
                        // object.
                        weight = (float) c.getDouble("Birthweight");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String SexofChild = null;
                    try {
                        SexofChild = c.getString("SexofChild");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String OutComeMarkedDate = null;
                    try {
                        // OutcomeMarkedDate becomes created_date exactly as the server sends it,
                        // with no conversion to milliseconds, unlike the delivery date.
                        OutComeMarkedDate = c.getString("OutcomeMarkedDate");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    OutCome outcome = new OutCome();
                    outcome.setBIID(BIID_CODE);
                    outcome.setUser_id(Patient_Code);
                    outcome.setPregnancy_id(Pregnancy_id);
                    // The server sends the delivery date as text such as "Mar 05 yyyy 02:30PM",
                    // with English month names whatever the phone's language. The result is
                    // converted to epoch milliseconds because local rows store date_of_delivery
                    // that way (see updateOutCome and updateEditedOutCome, which parse it with
                    // Long.parseLong).
                    DateFormat format = new SimpleDateFormat("MMM dd yyyy hh:mmaa", Locale.ENGLISH);
                    Date date = null;
                    try {
                        date = format.parse(DateofDelivery);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        return;
                    }
                    String ms = Long.toString(date.getTime());
                    outcome.setDate_of_delivery(ms);
                    outcome.setPlace_of_delivery(Place);
                    outcome.setType_of_delivery(Type_of_Delivery);
                    outcome.setComplications(Complications);
                    outcome.setWeight(weight);
                    outcome.setSex(SexofChild);
                    // The replacement row is stored as already synced.
                    outcome.setSynced_with_server(1);
                    outcome.setCreated_date(OutComeMarkedDate);
                    outcome.setCreated_by("someone"); //TODO: update user id
                    // Live takes precedence over Stillbirth, and a record with neither true is
                    // stored as birth type 3 whatever Abortion holds. For example, Live false,
                    // Stillbirth false and Abortion false still give 3. These are the 1, 2 and 3
                    // codes that updateEditedOutCome sends back.
                    if (Live) {
                        outcome.setBirth_type(1);
                    } else if (Stillbirth) {
                        outcome.setBirth_type(2);
                    } else {
                        outcome.setBirth_type(3);
                    }
                    // The sent row is deleted by rowId and userId before the server's copy is
                    // inserted. The inserted row carries the server's BIID, which
                    // updateEditedOutCome later sends to identify the record.
                    MyApplication.getApplication().getDatabaseHelper().deleteOldOutcome("tbl_outcome", rowId, userId);
                    MyApplication.getApplication().getDatabaseHelper().insertOutCome(outcome);
                }
            }
        }.execute(null, null);
    }
}
