/*
 * Shows the stored user's symptom test records from the local database, and then, if the device is
 * online and the admin flag is set, fetches tests from a SOAP service, saves them and reloads the
 * list. One AsyncTask drives the flow. onPreExecute reads the cache and shows either the rows or a
 * progress dialog, doInBackground calls the service, and onPostExecute parses the reply and
 * decides whether to reload, warn or close. The task's callbacks share list, orignalSize and
 * mProgressDialog.
 */
package com.elterio.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elterio.adapters.AdapterPatientSyptomsActivity;
import com.elterio.classes.CallSoap;
import com.elterio.classes.Common;
import com.elterio.objects.PatientTests;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientSyptomsActivity extends AppCompatActivity
{
	private TextView txtHeader;
	public static ArrayList<PatientTests> list1 = null;
	private ListView listView;
	protected ArrayList<PatientTests> list;
	private String user_id;
	private boolean isAdminLoggedIn;
	private MyApplication mMyApplication;
	protected int orignalSize;
	protected ProgressDialog mProgressDialog;
	ActionBar actionBar;
	private ProgressBar pbRendering;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_test_log);
		initialization();
		findViews();
		setViews();
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.symptoms_title_label);
	}

	private void initialization()
	{
		mMyApplication = MyApplication.getApplication();
		SharedPreferences prefs = mMyApplication.getSharedPreferences();
		isAdminLoggedIn = prefs.getBoolean("is_admin_already_loggedin", false);
		user_id = prefs.getString("user_id", "");
	}

	private void findViews()
	{
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		listView = (ListView) findViewById(R.id.listView);

	}
	private void setViews()
	{
		new AsyncTask<Void, Void, Void>()
		{
			private String responce = "";

			@Override
			protected void onPreExecute()
			{
				// Cached rows are read on the UI thread before any network call.
				list = MyApplication.getApplication().getDatabaseHelper().getAllPatientTestValuesSymptoms(user_id, 9);

				// The dialog appears only when nothing is cached; otherwise cached rows show at
				// once and orignalSize records their count.
				if (list == null || !(list.size() > 0))
				{
					mProgressDialog = new ProgressDialog(PatientSyptomsActivity.this);
					mProgressDialog.setMessage(getString(R.string.please_wait_label));
					mProgressDialog.show();
				}
				else
				{
					orignalSize = list.size();
					AdapterPatientSyptomsActivity adapter = new AdapterPatientSyptomsActivity(PatientSyptomsActivity.this, list);
					listView.setAdapter(adapter);
				}
			}

			@Override
			protected Void doInBackground(Void... params)
			{
				// The service is called only when connected and the admin preference is true;
				// otherwise responce stays "" and onPostExecute takes the else branch.
				if (Common.isInternetConnected(PatientSyptomsActivity.this) && isAdminLoggedIn)
				{
					// The string that getPrimaryKeysInt builds from tbl_patient_tests.tracker_id
					// is sent along with the user id.
					String values = MyApplication.getApplication().getDatabaseHelper().getPrimaryKeysInt("tbl_patient_tests", "tracker_id");
					try
					{
						CallSoap cs = new CallSoap();
						responce = cs.getPatientTests(user_id, values);

					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				// Success is found by a substring match on the raw reply; a skipped or failed call
				// leaves "" and never matches.
				if (responce.contains("\"result_status\":\"1\""))
				{
					try
					{
						JSONObject obj = new JSONObject(responce);
						parseJsonData(obj);
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					// parseJsonData adds one to orignalSize, so with 3 cached rows it becomes 4
					// and 3 < 4 forces a reload from the database.
					if (list != null && list.size() < orignalSize)
					{
						list = MyApplication.getApplication().getDatabaseHelper().getAllPatientTestValuesSymptoms(user_id, 9);
						AdapterPatientSyptomsActivity adapter = new AdapterPatientSyptomsActivity(PatientSyptomsActivity.this, list);
						listView.setAdapter(adapter);
					}
					else if (list == null)
					{
						Toast.makeText(PatientSyptomsActivity.this, R.string.data_not_found_label, Toast.LENGTH_LONG).show();
						finish();
					}
				}
				else
				{
					// On failure the screen closes only if there is nothing to show; cached rows
					// stay visible otherwise.
					if (list == null || list.size() == 0)
					{
						Toast.makeText(PatientSyptomsActivity.this, R.string.patientlog_no_tests_label, Toast.LENGTH_LONG).show();
						finish();
					}
				}
				// The dialog is dismissed on every path, even after finish().
				dismissDialog();
			}

		}.execute(new Void[] { null, null });
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void parseJsonData(JSONObject jsonData)
	{
		// The extra one makes the size check in onPostExecute trigger a reload.
		orignalSize++;
		try
		{
			JSONArray data = jsonData.getJSONArray("PatientsTest");
			for (int i = 0; i < data.length(); i++)
			{
				JSONObject fisrtTable = jsonData.getJSONArray("PatientsTest").getJSONObject(i);
				String patient_id = fisrtTable.getString("Patient_Code");
				int tracker_id = fisrtTable.getInt("Test_ID");
				int type = fisrtTable.getInt("Test_Type");
				String descc = fisrtTable.getString("Test_Value");
				String created = fisrtTable.getString("Created_Date");
				PatientTests test = new PatientTests();
				test.setUser_id(patient_id);
				test.setTracker_id(tracker_id);
				test.setType(type);
				test.setValues(descc);
				// substring(6, 19) keeps indexes 6 to 18, so "/Date(1234567890123)/" gives
				// "1234567890123".
				test.setCreated_date(created.substring(6, 19));
				// Rows that come from the server are stored as already synced.
				test.setSynced_with_server(1);
				MyApplication.getApplication().getDatabaseHelper().insertPatientTest(test);
				// The empty list is created only so that onPostExecute sees data arrived; it is
				// filled later by the database reload.
				if (list == null)
				{
					list = new ArrayList<PatientTests>();
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}



	public void dismissDialog()
	{
		try
		{
			if (mProgressDialog != null && mProgressDialog.isShowing())
			{
				try
				{
					mProgressDialog.dismiss();
				} catch (Exception e)
				{
					Log.e("MotherCare", "Error while dismissing dialog.");
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
