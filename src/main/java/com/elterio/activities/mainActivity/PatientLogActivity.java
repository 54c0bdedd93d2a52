/*
 * Shows the current user's patient test log in a list, first from the local database and then
 * refreshed from a web service. setViews runs one AsyncTask. onPreExecute reads the stored tests
 * and either shows them or a progress dialog. doInBackground calls the service only when the
 * device is online and an admin is logged in. onPostExecute parses a successful reply into the
 * database through parseJsonData and rebuilds the list. The fields list and orignalSize are shared
 * between these steps and parseJsonData, and when no tests exist locally or remotely a toast is
 * shown and the activity finishes.
 */
package com.elterio.activities.mainActivity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.elterio.activities.MyApplication;
import com.elterio.activities.R;
import com.elterio.adapters.AdapterPatientLogActivity;
import com.elterio.classes.CallSoap;
import com.elterio.classes.Common;
import com.elterio.objects.PatientTests;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientLogActivity extends AppCompatActivity {

    ActionBar actionBar;
    private ListView listView;
    private boolean isAdminLoggedIn;
    private String user_id;
    protected ArrayList<PatientTests> list;
    protected ProgressDialog mProgressDialog;
    /**
     * Number of rows shown from the database before the sync; parseJsonData adds one to it, and
     * onPostExecute compares the list size against it.
     */
    protected int orignalSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_test_log);
        initialization();
        findViews();
        setViews();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.patientlog_title_label);
    }

    /**
     * Reads the admin flag and the user id from the shared preferences. A missing user id becomes
     * an empty string, which is then passed to both the database query and the service call.
     */
    private void initialization() {
        MyApplication mMyApplication=MyApplication.getApplication();
        SharedPreferences prefs=mMyApplication.getSharedPreferences();
        isAdminLoggedIn=prefs.getBoolean("is_admin_already_loggedin",false);
        user_id=prefs.getString("user_id","");
    }

    private void findViews() {
        listView=(ListView)findViewById(R.id.listView);
    }

    private void setViews() {

        new AsyncTask<Void, Void, Void>() {

            // Stays empty when the service is skipped or throws, which sends onPostExecute to its
            // failure branch.
            private String responce = "";
            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the background work, so cached rows are visible at
                // once; the progress dialog is shown only when nothing is cached.
                list = MyApplication.getApplication().getDatabaseHelper().getAllPatientTestValues(user_id);
                if (list!=null && list.size()>0){
                    orignalSize=list.size();
                    AdapterPatientLogActivity adapter=new AdapterPatientLogActivity(PatientLogActivity.this,list);
                    listView.setAdapter(adapter);
                }else{
                    mProgressDialog = new ProgressDialog(PatientLogActivity.this);
                    mProgressDialog.setMessage(getString(R.string.please_wait_label));
                    mProgressDialog.show();
                }

            }

            @Override
            protected Void doInBackground(Void... params) {
                if(Common.isInternetConnected(PatientLogActivity.this)&&isAdminLoggedIn){
                    // The tracker_id keys already stored in tbl_patient_tests are sent along with
                    // the user id in the request.
                    String values=MyApplication.getApplication().getDatabaseHelper().getPrimaryKeysInt("tbl_patient_tests","tracker_id");
                        try {
                            CallSoap cs = new CallSoap();
                            responce = cs.getPatientTests(user_id,values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
            }
                return null;
            }
            @Override
            protected void onPostExecute(Void param) {
                // Success is detected by searching the raw reply text for a result_status of 1
                // before any JSON parsing.
                if (responce.contains("\"result_status\":\"1\"")){
                    JSONObject obj;
                    try {
                        obj = new JSONObject(responce);
                        parseJsonData(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Since parseJsonData raises orignalSize by one, a list still at its loaded
                    // size passes this test. With 5 cached rows, orignalSize becomes 6 and 5 < 6,
                    // so the list is reloaded from the database with the inserted rows. A null
                    // list here means nothing was cached and no row other than type 11 arrived.
                    if (list!=null && list.size()<orignalSize){
                        list = MyApplication.getApplication().getDatabaseHelper().getAllPatientTestValues(user_id);
                        AdapterPatientLogActivity adapter=new AdapterPatientLogActivity(PatientLogActivity.this,list);
                        listView.setAdapter(adapter);
                    }else if (list==null){
                        Toast.makeText(PatientLogActivity.this, R.string.data_not_found_label,
                                Toast.LENGTH_LONG).show();
                        finish();
                    }

                }else {
                    // When the reply is not a success or the service was not called, the screen
                    // closes only if there is nothing cached to show.
                    if (list==null || list.size()==0){
                        Toast.makeText(PatientLogActivity.this, R.string.patientlog_no_tests_label,
                                Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
                // Runs on every path, including after finish, and does nothing when no dialog was
                // created.
                dismissDialog();
            }
        }.execute(null, null);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch(item.getItemId())
        {
            case android.R.id.home:
            {
                finish();
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Writes each PatientsTest row whose Test_Type is not 11 to the database, marked as already
     * synced; rows of type 11 are skipped. A missing field throws JSONException, which ends the
     * loop but leaves the earlier rows inserted.
     */
    private void parseJsonData(JSONObject jsonData) {
        PatientTests test;
        JSONArray data;
        JSONObject row;
        String patient_id, created,value;
        int type,tracker_id;
        orignalSize=orignalSize+1;
        try {
            data = jsonData.getJSONArray("PatientsTest");
            for (int i = 0; i < data.length(); i++) {
                row = jsonData.getJSONArray("PatientsTest").getJSONObject(i);
                patient_id = row.getString("Patient_Code");
                tracker_id = row.getInt("Test_ID");
                type = row.getInt("Test_Type");
                if (type!=11){
                    value = row.getString("Test_Value");
                    created = row.getString("Created_Date");
                    test=new PatientTests();
                    test.setUser_id(patient_id);
                    test.setTracker_id(tracker_id);
                    test.setType(type);
                    test.setValues(value);
                    // Keeps the 13 characters at positions 6 through 18 of Created_Date as the
                    // stored creation value.
                    test.setCreated_date(created.substring(6,19));
                    test.setSynced_with_server(1);
                    MyApplication.getApplication().getDatabaseHelper().insertPatientTest(test);
                    // Creating an empty list lets onPostExecute treat the sync as having found
                    // data even when nothing was cached.
                    if (list == null) {
                        list = new ArrayList<>();
                    }

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Dismisses the progress dialog only if it exists and is showing; any error is logged or
     * printed rather than thrown.
     */
    public void dismissDialog() {
        try {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception e) {
                        Log.e("MotherCare", "Error while dismissing dialog.");
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
