/*
 * Collects a referring doctor's name, phone numbers and location, checks the fields, and sends
 * them to the server in a background task. The upload button first requires a connection and then
 * validate. When the server reports success, the task sets doctor_refered in the shared
 * preferences. The skip button just closes the screen.
 */
package com.elterio.activities;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elterio.classes.CallSoap;
import com.elterio.classes.Common;

public class AskDoctorActivity extends AppCompatActivity {

	private EditText etDoctorName, etMobileNo, etLandLine, etCountry, etCty,
			etState;
	private Button btnUpoad, btnSkip;
	private SharedPreferences prefs;
	private String user_id;
	/**
	 * Written by doInBackground and read in onPostExecute; it is reset to "" before each upload so
	 * an earlier result is not reused.
	 */
	private String responce;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_refrence);

		initialization();
		findViews();
		setListiners();

	}

	private void initialization() {
		prefs = MyApplication.getApplication().getSharedPreferences();
		user_id = prefs.getString("user_id", "");
	}

	private void findViews() {
		etDoctorName = (EditText) findViewById(R.id.etDoctorName);
		etMobileNo = (EditText) findViewById(R.id.etMobileNo);
		etLandLine = (EditText) findViewById(R.id.etLandLine);
		etCty = (EditText) findViewById(R.id.etCty);
		etState = (EditText) findViewById(R.id.etState);
		etCountry = (EditText) findViewById(R.id.etCountry);
		btnUpoad = (Button) findViewById(R.id.btnUpoad);
		btnSkip = (Button) findViewById(R.id.btnSkip);

	}

	private void setListiners() {
		btnUpoad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Common.isInternetConnected(AskDoctorActivity.this)) {

					if (validate()) {
						responce = "";
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {

								CallSoap cs = new CallSoap();
								// City, state and country are sent as one string joined with ", ",
								// for example "Pune, Maharashtra, India".
								responce = cs.saveRefrenceDoctor(user_id,
										etDoctorName.getText().toString(),
										etMobileNo.getText().toString(),
										etLandLine.getText().toString(),
										etCty.getText().toString() + ", "
												+ etState.getText().toString()
												+ ", "
												+ etCountry.getText()
														.toString());

								return null;
							};

							protected void onPostExecute(Void result) {

								if (responce.contains("\"result_status\":\"1\"")) {

									// The flag is recorded only when the response contains the
									// success marker; a failed upload leaves it unchanged.
									prefs.edit()
											.putBoolean("doctor_refered", true)
											.commit();

								}
							};

						}.execute(null, null);

						// The activity closes right after the task starts, without waiting for it;
						// the task still reads responce and writes the preference when it
						// finishes.
						finish();
					}

				} else {
					Toast.makeText(AskDoctorActivity.this,
							"Please check Your Internet Connection",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		btnSkip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Stops at the first failing check and shows its toast. The name is required, then at least
	 * one of mobile or landline, then city and country; the state may be empty.
	 */
	private boolean validate() {

		boolean valid = false;
		if (TextUtils.isEmpty(etDoctorName.getText().toString())) {
			Toast.makeText(AskDoctorActivity.this, "Enter Doctor's name",
					Toast.LENGTH_SHORT).show();

		} else if (TextUtils.isEmpty(etMobileNo.getText().toString())
				&& TextUtils.isEmpty(etLandLine.getText().toString())) {
			Toast.makeText(AskDoctorActivity.this,
					"Enter Doctor's Contact no", Toast.LENGTH_SHORT).show();

		} else if (TextUtils.isEmpty(etCty.getText().toString())) {
			Toast.makeText(AskDoctorActivity.this, "Enter Doctor's City",
					Toast.LENGTH_SHORT).show();

		} else if (TextUtils.isEmpty(etCountry.getText().toString())) {
			Toast.makeText(AskDoctorActivity.this, "Enter Doctor's State",
					Toast.LENGTH_SHORT).show();

		} else {

			valid = true;
		}

		return valid;

	}
}
