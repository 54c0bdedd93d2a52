/*
 * Shows the logged-in user's patient report log, first from the local database and then refreshed
 * from the server. initialization reads user_id and the admin flag from shared preferences, and
 * onCreate runs it before setViews starts the background task that uses both. The task puts cached
 * reports on screen at once. When online and an admin is logged in, it fetches new tests over
 * SOAP, stores them through parseJsonData and reloads the list from the database. A progress
 * dialog appears only while the cache is empty, and when no source yields a report a toast is
 * shown and the activity finishes.
 */
package com.elterio.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elterio.adapters.AdapterPatientReportLog;
import com.elterio.classes.CallSoap;
import com.elterio.classes.Common;
import com.elterio.objects.PatientTests;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportLogActivity extends AppCompatActivity {

	private ProgressBar pbRendering;
	/**
	 * Reports read from the database for user_id; null or empty means nothing was cached, and
	 * parseJsonData makes it non-null once it stores a test.
	 */
	protected ArrayList<PatientTests> list;
	private String user_id;
	private boolean isAdminLoggedIn;
	protected ProgressDialog mProgressDialog;
	/**
	 * Set to the cached report count in onPreExecute and incremented once for each parsed server
	 * response.
	 */
	protected int orignalSize;
	private ListView listView;
	ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_log);
		// Must run before setViews, since the background task reads user_id and isAdminLoggedIn.
		initialization();
		findViews();
		setListeners();
		setViews();
		// Get the ActionBar here to configure the way it behaves.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.report_log_title_label);
	}

	private void initialization() {
		SharedPreferences prefs = MyApplication.getApplication()
				.getSharedPreferences();
		// Defaults are false and "" when nothing is stored.
		isAdminLoggedIn = prefs.getBoolean("is_admin_already_loggedin", false);
		user_id = prefs.getString("user_id", "");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Respond to the action bar's Up/Home button
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void findViews() {
		pbRendering = (ProgressBar) findViewById(R.id.pbRendering);
		listView = (ListView) findViewById(R.id.listView);

	}

	private void setListeners() {

	}

	private void setViews() {
		new AsyncTask<Void, Void, Void>() {
			private String responce = "";
			@Override
			protected void onPreExecute() {
				// onPreExecute runs on the UI thread, so cached reports are shown before any
				// network work starts.
				list = MyApplication.getApplication().getDatabaseHelper().getAllPatientReports(user_id);
				if (list!=null && list.size() > 0) {
					orignalSize = list.size();
					AdapterPatientReportLog adapter = new AdapterPatientReportLog(ReportLogActivity.this, list,10);
					listView.setAdapter(adapter);
				} else {
					// The dialog is only created when the cache is empty, so a filled list is
					// never covered while the refresh runs.
					mProgressDialog = new ProgressDialog(ReportLogActivity.this);
					mProgressDialog.setMessage(getString(R.string.please_wait_label));
					mProgressDialog.show();
				}

			}
			@Override
			protected Void doInBackground(Void... params) {
				// Without a connection or admin login no request is made and responce stays "", so
				// onPostExecute takes its failure branch.
				if (Common.isInternetConnected(ReportLogActivity.this)&&isAdminLoggedIn) {
					// Keys of the tests already stored locally are sent with user_id in the
					// request.
					String values = MyApplication.getApplication().getDatabaseHelper().getPrimaryKeysInt("tbl_patient_tests", "tracker_id");
					try{
						CallSoap cs = new CallSoap();
				    	responce = cs.getPatientTests(user_id, values);				
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				// Success is detected by a substring match on the raw text before parsing; any
				// other reply, including "", goes to the else branch.
				if (responce.contains("\"result_status\":\"1\"")) {
					JSONObject obj;
					try {
						obj = new JSONObject(responce);
						parseJsonData(obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// parseJsonData creates an empty list once it stores a record, so list is null
					// here only when nothing was cached and nothing new was stored. Otherwise the
					// reports are read again, and they are null when none of the stored tests is a
					// report.
					if(list!=null){
						list = MyApplication.getApplication().getDatabaseHelper().getAllPatientReports(user_id);
					}
					if(list!=null){
						AdapterPatientReportLog adapter = new AdapterPatientReportLog(ReportLogActivity.this, list,10);			
						listView.setAdapter(adapter);
					} else {
						pbRendering.setVisibility(View.INVISIBLE);
						Toast.makeText(ReportLogActivity.this,R.string.data_not_found_label, Toast.LENGTH_LONG).show();
						finish();
					}
				} else {
					// On failure the cached list stays on screen; the activity only closes when it
					// had no entries.
					if(list==null || list.size() == 0){
						Toast.makeText(ReportLogActivity.this,R.string.data_not_found_label, Toast.LENGTH_LONG).show();
						finish();
					}
				}
				// Runs on every path, even after finish(); it does nothing when no dialog was
				// created.
				dismissDialog();
			}
		}.execute(null, null);
	}

	/**
	 * Reads the "PatientsTest" array and stores each entry whose Test_Type is not 11, marked as
	 * synced (1). A JSONException on any entry stops the loop, and entries stored before it stay
	 * in the database.
	 */
	private void parseJsonData(JSONObject jsonData){
		orignalSize++;
		try {
			JSONArray data = jsonData.getJSONArray("PatientsTest");
			for (int i = 0; i < data.length(); i++) {
			JSONObject fisrtTable = jsonData.getJSONArray("PatientsTest").getJSONObject(i);
			String patient_id = fisrtTable.getString("Patient_Code");
			int tracker_id = fisrtTable.getInt("Test_ID");
			int type = fisrtTable.getInt("Test_Type");
			if(type!=11){
				String descc = fisrtTable.getString("Test_Value");
				String created = fisrtTable.getString("Created_Date");
				PatientTests test = new PatientTests();
				test.setUser_id(patient_id);
				test.setTracker_id(tracker_id);
				test.setType(type);
				test.setValues(descc);
				// Keeps the characters at indexes 6 through 18, so Created_Date needs at least 19
				// characters; a 25-character value yields 13.
				test.setCreated_date(created.substring(6, 19));
				test.setSynced_with_server(1);
				MyApplication.getApplication().getDatabaseHelper().insertPatientTest(test);
				// The empty list only marks that something was stored; onPostExecute then reloads
				// the real rows from the database.
				if(list==null){
					list = new ArrayList<PatientTests>();
				}
			}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses only a dialog that exists and is showing; errors during dismissal are logged or
	 * printed instead of thrown.
	 */
	public void dismissDialog() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
					Log.e("MotherCare", "Error while dismissing dialog.");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
