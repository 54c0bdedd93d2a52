/*
 * Runs on the IntentService worker thread to pull patient records for one admin and midwife from
 * the SOAP service into the local database, reporting progress through the ResultReceiver passed
 * in the intent. onHandleIntent reads the ids and receiver, sends a running status, then calls
 * synchronizePatients and reports finished or error. synchronizePatients sends the patient ids
 * already stored locally, turns each reply into User and PrimaryInformation rows, broadcasts an
 * add-user action after every round, and repeats while the reply carries the success status. The
 * shared preferences supply the doctor details copied onto every downloaded patient.
 */
package com.elterio.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.elterio.activities.MyApplication;
import com.elterio.classes.CallSoap;
import com.elterio.objects.PrimaryInformation;
import com.elterio.objects.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadUsersIntentService extends IntentService {

    /**
     * Result codes for the ResultReceiver. RUNNING carries an empty bundle, FINISHED carries the
     * string "FINISHED" under "result", and ERROR carries the exception text under
     * Intent.EXTRA_TEXT.
     */
    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_ERROR = 2;

    private static final String TAG = "service";

    private static final String ACTION_DOWNLOAD = "com.elterio.services.action.FOO";

    /**
     * Extra keys under which the caller must put the admin id and the midwife id.
     */
    private static final String ADMIN_ID = "com.elterio.services.extra.ADMIN_ID";
    private static final String MIDWIFE_ID = "com.elterio.services.extra.MIDWIFE_ID";

    private SharedPreferences prefs;


    public DownloadUsersIntentService() {

        super("DownloadUsersIntentService");
        // Preferences are read once, at construction, and reused for every patient in every round.
        prefs = MyApplication.getApplication().getSharedPreferences();

    }


    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(TAG, "Service Started!");

        if (intent != null) {
            final String action = intent.getAction();
            String admin_id = intent.getStringExtra(ADMIN_ID);
            String midwife_id = intent.getStringExtra(MIDWIFE_ID);


            final ResultReceiver receiver = intent.getParcelableExtra("receiver");
            String url = intent.getStringExtra("url");
            Bundle bundle = new Bundle();

            // With a null or empty admin id nothing is sent to the receiver and the service only
            // logs and stops.
            if (!TextUtils.isEmpty(admin_id)) {
                /* Update UI: Download Service is Running */
                receiver.send(STATUS_RUNNING, Bundle.EMPTY);
                // Any exception from the sync, including a JSONException for a missing key,
                // becomes a STATUS_ERROR message, and rows inserted before the failure stay in the
                // database.
                try {
                    synchronizePatients(admin_id, midwife_id);
                    /* Sending result back to activity */
                    bundle.putString("result", "FINISHED");
                    receiver.send(STATUS_FINISHED, bundle);

                } catch (Exception e) {

                    /* Sending error message back to activity */
                    bundle.putString(Intent.EXTRA_TEXT, e.toString());
                    receiver.send(STATUS_ERROR, bundle);
                }
            }
        }
        Log.d(TAG, "Service Stopping!");
        this.stopSelf();
    }


    private void synchronizePatients(String admin_id, String midwife_id) throws JSONException {
        String responce;
        // Each pass is one server round, and the loop ends on the first reply that lacks the
        // success status.
        do {
            // Re-read on every pass after the previous pass's inserts, so each request reports the
            // user_id values now in tbl_register_user.
            String local_pt_ids = MyApplication.getApplication().getDatabaseHelper().getPrimaryKeysString("tbl_register_user", "user_id");

            CallSoap callSoap = new CallSoap();
            responce = callSoap.synchronizePatientList(admin_id, local_pt_ids, midwife_id);

            // A plain substring test on the raw reply decides whether to parse. The text must
            // match "result_status":"1" exactly, with no spaces. Any other reply skips parsing but
            // still reaches the broadcast below.
            if (responce.contains("\"result_status\":\"1\"")) {

                JSONObject jsonData = new JSONObject(responce);
                JSONArray regInfo = jsonData.getJSONArray("Patient_Primary_Info");
                JSONArray regPregInfo = jsonData.getJSONArray("Patient_Pregnancy_detail");
                // The two arrays are paired by index, so element i of Patient_Pregnancy_detail is
                // stored as the pregnancy record of patient i. Patients beyond the length of that
                // array get no pregnancy row.
                for (int i = 0; i < regInfo.length(); i++) {
                    JSONObject fisrtTable = regInfo.getJSONObject(i);
                    User user = new User();
                    user.setUser_id(fisrtTable.getString("Patient_Code_int"));

                    user.setFirstName(fisrtTable.getString("Patient_Fname_var"));

                    user.setMiddleName(fisrtTable.getString("Patient_Mname_var"));


                    user.setSurname(fisrtTable.getString("Patient_Sname_var"));


                    user.setAddress(fisrtTable.getString("Patient_Add_var"));


                    user.setTown_area(fisrtTable.getString("Patient_City_int"));

                    user.setDistrict(fisrtTable.getString("Patient_district"));


                    user.setState(fisrtTable.getString("Patient_State_int"));


                    user.setDate_of_birth(fisrtTable.getString("Patient_DOB_date"));


                    user.setContact_number(fisrtTable.getString("Patient_Mob_var"));


                    user.setHusband_number(fisrtTable.getString("Patient_SecPhone_var"));


                    // The doctor fields come from the logged-in session rather than the reply.
                    // Name and contact default to "Doctor" when the preferences lack them.
                    user.setDoctors_name(prefs.getString("admin_name", "Doctor"));
                    user.setDoctors_id(admin_id);
                    user.setDoctors_contact_no(prefs.getString("doc_contact_no", "Doctor"));

                    user.setMidwifeID(fisrtTable.getString("Midwife"));

                    // Rows that came from the server are stored as already synced.
                    user.setSynced_with_server("1");


                    user.setCreated_date(fisrtTable.getString("Patient_created_date"));

                    user.setAdharId(fisrtTable.getString("Patient_Aadhar_ID_var"));
                    user.setAge(fisrtTable.getString("Patient_Age_int"));
                    user.setValid(fisrtTable.getBoolean("isvalid"));
                    user.setImage_url(fisrtTable.getString("Patient_photo_path_var"));
                    user.setHighrisk(fisrtTable.getBoolean("Is_HighRisk"));
                    user.setHigh_risk_reason(fisrtTable.getString("cause"));

                    MyApplication.getApplication().getDatabaseHelper().registerNewUer(user);
                    if (regPregInfo.length() > i) {
                        JSONObject secondTable = jsonData.getJSONArray("Patient_Pregnancy_detail").getJSONObject(i);

                        PrimaryInformation userPi = new PrimaryInformation();
                        userPi.setUser_id(secondTable.getString("Patient_Code_int"));

                        userPi.setGravida(secondTable.getString("Patient_Gravidity_int"));

                        userPi.setParity(secondTable.getString("Patient_Parity_int"));

                        userPi.setAbortion(secondTable.getString("Patient_Abortions_int"));

                        userPi.setStill_birth(secondTable.getString("Patient_Still_Births_var"));

                        userPi.setFirst_pregnancy(secondTable.getBoolean("Patient_Is_First_Child"));

                        userPi.setLiving_childrens(secondTable.getString("Patient_living_children_int"));
                        // "Children_info" holds the age list and the sex list separated by a comma
                        String[] childs_info = secondTable.getString("Children_info").split(",");
                        // For example, "3,M" gives the age list "3" and the sex list "M". Any
                        // value without exactly one comma leaves both lists unset. Because split
                        // drops trailing empty strings, "3," yields one part and is skipped as
                        // well.
                        if (childs_info.length == 2) {
                            userPi.setAge_list(childs_info[0]);
                            userPi.setSex_list(childs_info[1]);
                        }
                        userPi.setInterval(secondTable.getString("Patient_Pregnancy_interval_int"));
                        userPi.setNature(secondTable.getString("Nature"));
                        userPi.setDate_lmp(secondTable.getString("Patient_LMP_date"));

                        userPi.setDate_edd(secondTable.getString("Patient_EDD_date"));

                        userPi.setGest_age(secondTable.getString("Patient_Gest_age_int"));

                        userPi.setIllness(secondTable.getString("Patient_illness_var"));

                        userPi.setDate_first_ckh(secondTable.getString("Patient_first_checkup_date"));

                        // Knowledge is true unless the text contains "No", while high risk below
                        // is true only if its text contains "Yes". An empty or unexpected value
                        // therefore gives true here and false there.
                        userPi.setContraseptive_knowledge(!secondTable.getString("Patient_Contra_know_var").contains("No"));

                        userPi.setContra_type(secondTable.getString("Patient_Contra_var"));

                        userPi.setContra_freq(secondTable.getString("Patient_Contra_use_var"));

                        userPi.setHigh_risk(secondTable.getString("Patient_Is_high_risk_var").contains("Yes"));

                        userPi.setSynced_with_server("1");

                        userPi.setServer_id("1");

                        userPi.setCreated_date(secondTable.getString("Patient_Created_date"));
                        userPi.setOutcome(secondTable.getBoolean("Patient_Outcome"));
                        MyApplication.getApplication().getDatabaseHelper().insertPrimaryInformation(userPi);

                    }

                }
            }

            // Sent after every pass, including the last one that found no success status, so
            // listeners refresh once per server round.
            Intent intent = new Intent();
            intent.setAction("com.ElteRio.ACTION_ADD_USER");
            sendBroadcast(intent);
        } while (responce.contains("\"result_status\":\"1\""));

    }


}
