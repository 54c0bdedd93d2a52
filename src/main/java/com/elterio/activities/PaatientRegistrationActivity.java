/*
 * Runs a two-step patient sign-up screen: a main page for email, phone, birth date and address,
 * and a confirm page for user id, password and doctor id, each shown by swapping a fragment into
 * one container while the activity holds its views and a shared User. Next validates the first
 * page and Save validates the second, turns the photo into Base64 and sends everything through
 * CallSoap in a background task. On success it logs in with the new credentials, busy-waiting on
 * static fields that other code fills, stores the patient and doctor locally and in preferences,
 * then opens the screen that fits the patient. The address comes either from the device location
 * through Geocoder or from a dialog whose states and districts are read from a JSON asset.
 */
package com.elterio.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elterio.activities.mainActivity.UserMainActivity;
import com.elterio.classes.AuthenticateUserCaller;
import com.elterio.classes.CallSoap;
import com.elterio.classes.Common;
import com.elterio.objects.Admin;
import com.elterio.objects.PrimaryInformation;
import com.elterio.objects.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both pages keep their views in this activity's fields, so a field is set only while its
 * fragment's view exists, and validators read it from here.
 */
public class PaatientRegistrationActivity extends AppCompatActivity {
	/**
	 * Application-wide preferences; doUserLogin writes the doctor's name and number here before
	 * getPatientsDetails reads them back into the fetched patient.
	 */
	private SharedPreferences prefs;
	ActionBar actionBar;
	RegistrationPageAdapter adapter;
	private Button btnNext, btnSave;
	private EditText edtFname, edtMname, edtLname, edtEmail,
			edtHusbandsNo;
	/**
	 * Assigned by RegFragmentConfirm when its view is built; they stay null until the confirm page
	 * has been shown once.
	 */
	public EditText edtDoctorId, edtNewPasword, edtConfirmPasword, edtContactNo;
	public TextView tvUserId, txtNoDoctorId;
	public ListView listView;
	private TextInputLayout tilConfirmPassword;

	private TextView tvAddress;
	private EditText tvDOB;
	private ImageView ivPatientPic;
	/**
	 * Gathers the input from both pages, the address dialog and the location lookup;
	 * registerPatient sends exactly what it holds when Save is pressed.
	 */
	private User user;
	/**
	 * Index of the page now shown, 0 for the main page and 1 for the confirm page; Next raises it
	 * and Back lowers it.
	 */
	int page = 0;
	/**
	 * Set by whichever validator fails and shown in a toast by the caller; the first failing check
	 * in order wins.
	 */
	private String errorMsg = "";

	@Override
	public void onBackPressed() {
		// On the confirm page Back returns to a fresh main page instead of leaving; only on the
		// main page does it fall through to the default behaviour.
		if (page != 0) {
			page--;
			RegFragmentMain fragment = new RegFragmentMain();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, fragment).commit();
			// After the decrement page is 0, so this swaps Save back to Next.
			if (page != 1) {
				btnNext.setVisibility(View.VISIBLE);
				btnSave.setVisibility(View.GONE);
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// The toolbar's up arrow closes the screen at once, whichever page is shown, unlike the
		// back key.
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_un_reg_details);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.patient_reg_title_label);
		// The User must exist before the first fragment is committed, because the main page reads
		// it when its view is built; listeners come last because they attach to the buttons found
		// just before.
		initilization();
		findViews();
		setViews();
		setListeners();
	}

	private void initilization() {
		prefs = MyApplication.getApplication().getSharedPreferences();
		// The adapter is only constructed here; the pages are actually switched by fragment
		// replacement keyed on page.
		adapter = new RegistrationPageAdapter(getSupportFragmentManager());
		user = new User();
		user.setSynced_with_server("3");
	}

	private void findViews() {
		btnNext = (Button) findViewById(R.id.btnNext);
		btnSave = (Button) findViewById(R.id.btnSave);
		ivPatientPic = (ImageView) findViewById(R.id.ivPatientPic);
		edtFname = (EditText) findViewById(R.id.edtFname);
		edtMname = (EditText) findViewById(R.id.edtMname);
		edtLname = (EditText) findViewById(R.id.edtLname);
		// Replacing rather than adding means the container holds one page at a time.
		RegFragmentMain fragment = new RegFragmentMain();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, fragment).commit();
	}

	@Override
	protected void onDestroy() {
		// Updates asked for while no fix came end with the screen.
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListner);
		super.onDestroy();
	}

	/**
	 * Finishing this activity keeps the user from returning to the sign-up form with the back key.
	 */
	private void startUserMainActivity(User user) {
		Intent intent = new Intent();
		intent.setClass(this, UserMainActivity.class);
		intent.putExtra("user_id", user.getUser_id());
		startActivity(intent);
		finish();
	}

	private void setViews() {
	}

	private void setListeners() {
		// Tapping the photo opens the camera; the result lands in onActivityResult.
		ivPatientPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPhotoFromCamera();

			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling the button stops a second submit while the request runs. It is enabled
				// again on a validation failure, offline and in every branch of onPostExecute.
				v.setEnabled(false);
				if (validateInputs()) {
					// The image view's current content is rendered into its drawing cache so
					// whatever it shows, whether a taken photo or the default image, is what gets
					// uploaded.
					ivPatientPic.setDrawingCacheEnabled(true);
					ivPatientPic.buildDrawingCache();
					// Copying the cache into a new bitmap lets the cache be turned off below
					// without touching the bitmap being encoded.
					Bitmap dummyImageBitmap = Bitmap.createBitmap(ivPatientPic
							.getDrawingCache());
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// JPEG at quality 70 keeps the upload smaller than a lossless image would be.
					dummyImageBitmap.compress(Bitmap.CompressFormat.JPEG, 70,
							out);
					// NO_WRAP yields one line without newlines, so the string can go into the
					// request as a plain field.
					String photoString = Base64.encodeToString(
							out.toByteArray(), Base64.NO_WRAP);
					ivPatientPic.setDrawingCacheEnabled(false);
					user.setImage_url(photoString);
					// Connectivity is checked before starting the task; registerPatient checks it
					// again in the background.
					if (Common.isInternetConnected(PaatientRegistrationActivity.this)) {
						registerPatient();
					} else {
						Toast.makeText(PaatientRegistrationActivity.this,
								R.string.check_network_connection_label, Toast.LENGTH_SHORT).show();
						v.setEnabled(true);
					}
				} else {
					Toast.makeText(PaatientRegistrationActivity.this, errorMsg,
							Toast.LENGTH_SHORT).show();
					v.setEnabled(true);
				}
			}

			// Copies the confirm-page fields into user before checking them, so user is updated
			// even when validation fails; the middle name is never checked and may be empty.
			public boolean validateInputs() {
				boolean result = false;
				String fName = edtFname.getText().toString();
				String mName = edtMname.getText().toString();
				String lname = edtLname.getText().toString();
				String password = edtNewPasword.getText().toString();
				String doctors_id = edtDoctorId.getText().toString();
				user.setFirstName(fName);
				user.setMiddleName(mName);
				user.setSurname(lname);
				user.setPassword(password);
				user.setDoctors_id(doctors_id);
				if (TextUtils.isEmpty(fName)) {
					errorMsg = "Please Enter First Name";
				} else if (TextUtils.isEmpty(lname)) {
					errorMsg = "Please Enter Last Name";
				} else if (tvUserId.getText().length() < 10) {
					errorMsg = "Incorrect User ID";
				} else if (password.isEmpty()) {
					errorMsg = getString(R.string.patient_invalid_pwd_label);
				} else if (!password.equals(edtConfirmPasword.getText()
						.toString())) {
					errorMsg = "Password do not match";
				} else if (edtDoctorId.getText().toString().isEmpty()) {
					errorMsg = "Please Enter a Valid Doctor ID";
				} else {
					result = true;
				}

				return result;
			}

		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a valid first page moves on; the confirm fragment replaces the main one and
				// its view re-binds the confirm-page fields.
				if (validate()) {
					page++;
					RegFragmentConfirm fragment = new RegFragmentConfirm();
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.container, fragment).commit();
					// With two pages the first Next reaches page 1, where Save replaces Next.
					if (page == 1) {
						btnNext.setVisibility(View.GONE);
						btnSave.setVisibility(View.VISIBLE);
					}
				} else {
					Toast.makeText(getApplicationContext(), errorMsg,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Maps index 0 to the main page and 1 to the confirm page, with a count of 2.
	 */
	public class RegistrationPageAdapter extends FragmentPagerAdapter {

		public RegistrationPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			Fragment fragment;
			switch (index) {
			case 0:
				fragment = new RegFragmentMain();
				break;
			case 1:
				fragment = new RegFragmentConfirm();
				break;
			default:
				// Any other index yields null, which getCount's limit of 2 is meant to keep out of
				// reach.
				fragment = null;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	/**
	 * The fragments fill the activity's view fields and share user through getActivity(). They
	 * are static, so that the framework can make them anew when the phone is turned.
	 */
	public static class RegFragmentConfirm extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The root is inflated without attaching to the container, so the fragment manager
			// adds it itself.
			View rootView = inflater.inflate(R.layout.fragment_reg_confirm,
					container, false);
			findView(rootView);
			return rootView;
		}

		private void findView(View rootView) {
			// The host is cast to this activity, so these fragments can only live inside it.
			final PaatientRegistrationActivity activity = (PaatientRegistrationActivity) getActivity();
			activity.tvUserId = (EditText) rootView.findViewById(R.id.tvUserId);
			activity.edtDoctorId = (EditText) rootView.findViewById(R.id.edtDoctorId);
			activity.edtNewPasword = (EditText) rootView
					.findViewById(R.id.edtNewPasword);
			activity.edtConfirmPasword = (EditText) rootView
					.findViewById(R.id.edtConfirmPasword);
			activity.tilConfirmPassword = (TextInputLayout) rootView
					.findViewById(R.id.tilConfirmPassword);
			// Shows the login name the main page derived from the contact number; it is empty if
			// ten digits were never typed.
			activity.tvUserId.setText(activity.user.getLogin_name());
			activity.txtNoDoctorId = (TextView) rootView.findViewById(R.id.txtNoDoctorId);
			activity.edtConfirmPasword.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String newpass = activity.edtNewPasword.getText().toString();
					// Matching starts only once the confirmation is at least as long as the
					// password: with password "abc12", typing "ab" leaves the field alone, "abc1x"
					// shows the error and "abc12" clears it.
					if (newpass.length() <= s.toString().length()) {
						if (!newpass.equals(s.toString())) {
							activity.tilConfirmPassword.setError("Password does not match");
						} else {
							activity.tilConfirmPassword.setErrorEnabled(false);
						}
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			// Tapping the no-doctor-id text opens a dialog that can fill in a default doctor id.
			activity.txtNoDoctorId.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.showDoctorIdDialog();
				}
			});
		}

	}

	/**
	 * Checks the main page only when page is 0; on the confirm page it just sets the fixed profile
	 * defaults and passes.
	 */
	protected boolean validate() {
		boolean result = false;
		if (page == 0) {
			String email = edtEmail.getText().toString();
			// The husband's number is read from the contact field, so both length checks below
			// test the same text and both stored numbers are equal.
			String husbandsNo = edtContactNo.getText().toString();
			String dob = tvDOB.getText().toString();
			String mobileNo = edtContactNo.getText().toString();
			user.seteMailID(email);
			user.setHusband_number(husbandsNo);
			user.setDate_of_birth(dob);
			user.setContact_number(mobileNo);
			// Email is optional: an empty field passes, and only a non-empty one must match the
			// platform's email pattern.
			if (!TextUtils.isEmpty(email)
					&& !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
				errorMsg = "Please Enter a Vaalid Email Adrress";
			} else if (mobileNo.length() < 10) {
				errorMsg = "Please Enter a valid Mobile Number";
			} else if (husbandsNo.length() < 10) {
				errorMsg = "Please Enter a valid Mobile Number";
			} else if (dob.length() < 10) {
				errorMsg = "Please Enter a valid Date of Birth";
			} else if (TextUtils.isEmpty(tvAddress.getText().toString())) {
				errorMsg = "Please Enter a valid Address";
			} else {
				// Drinking, smoking, education and eating are not asked on screen and are always
				// sent with these fixed values.
				user.setDrinking(false);
				user.setSmoking(false);
				user.setEducation("Graduate");
				user.setEating("Veg");
				result = true;
			}
		} else {
			user.setDrinking(false);
			user.setSmoking(false);
			user.setEducation("Graduate");
			user.setEating("Veg");
			result = true;
		}
		return result;
	}

	public static class RegFragmentMain extends Fragment {

		/**
		 * Formats the picked date day first: 5 March 2004 arrives with monthOfYear 2, since the
		 * picker counts months from 0, and becomes "05-03-2004".
		 */
		public DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				((PaatientRegistrationActivity) getActivity()).tvDOB.setText(String.format("%02d-%02d-%04d", dayOfMonth,
						monthOfYear + 1, year));
			}
		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_reg_main,
					container, false);
			findViews(rootView);
			((PaatientRegistrationActivity) getActivity()).initializeLocationManager();
			return rootView;
		}

		private void findViews(View rootView) {
			final PaatientRegistrationActivity activity = (PaatientRegistrationActivity) getActivity();
			activity.edtHusbandsNo = (EditText) rootView
					.findViewById(R.id.edtHusbandsNo);
			// The husband's number field is hidden, and validate fills that value from the contact
			// number instead.
			activity.edtHusbandsNo.setVisibility(View.GONE);
			activity.edtEmail = (EditText) rootView.findViewById(R.id.edtEmail);
			activity.edtContactNo = (EditText) rootView.findViewById(R.id.edtContactNo);

			activity.tvDOB = (EditText) rootView.findViewById(R.id.tvDOB);
			activity.tvDOB.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// get the current date
					final Calendar c = Calendar.getInstance();
					// The picker opens on today's day and month twenty years back, closer to a
					// typical birth year than today is.
					int mYear = c.get(Calendar.YEAR) - 20;
					int mMonth = c.get(Calendar.MONTH);
					int mDay = c.get(Calendar.DAY_OF_MONTH);
					DatePickerDialog dialog = new DatePickerDialog(
							RegFragmentMain.this.getActivity(), mDateSetListener,
							mYear, mMonth, mDay);
					dialog.show();
				}
			});
			activity.tvAddress = (TextView) rootView.findViewById(R.id.tvAddress);
			activity.tvAddress.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.showAddressDialog();

				}
			});

			// Once the contact number reaches ten characters a user id is built from the initials
			// and the number, and the number becomes the login name.
			activity.edtContactNo.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Only the exact length 10 triggers this, so later edits that leave the text
					// at another length keep the previous id.
					if (s.toString().length() == 10) {
						int userCount = MyApplication.getApplication()
								.getDatabaseHelper().getUserCount();
						// Example: names "asha", empty, "patil", contact "9876543210" and 3 users
						// already stored give "AP98765432103"; a missing name adds nothing.
						String userId = ((activity.edtFname.getText().length() > 0 ? String
								.valueOf(activity.edtFname.getText().charAt(0))
								.toUpperCase() : ""))
								+ (activity.edtMname.getText().length() > 0 ? String
										.valueOf(activity.edtMname.getText().charAt(0))
										.toUpperCase() : "")
								+ (activity.edtLname.getText().length() > 0 ? String
										.valueOf(activity.edtLname.getText().charAt(0))
										.toUpperCase() : "")
								+ activity.edtContactNo.getText() + userCount;
						System.out.println("User Id: " + userId);
						activity.user.setUser_id(userId);
						activity.user.setLogin_name(activity.edtContactNo.getText().toString());

					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			// When Back rebuilds this page the fields are refilled from user, which validate
			// updated on the way to the confirm page.
			if (activity.user.geteMailID() != null) {
				activity.edtEmail.setText(activity.user.geteMailID());
			}
			if (activity.user.getContact_number() != null) {
				activity.edtContactNo.setText(activity.user.getContact_number());
			}

			if (activity.user.getDate_of_birth() != null) {
				activity.tvDOB.setText(activity.user.getDate_of_birth());
			}
		}

	}

	/**
	 * States read from the asset for the address dialog's state spinner, refreshed each time the
	 * dialog opens.
	 */
	private ArrayList<String> mStatesList;
	private LocationManager locationManager;

	/**
	 * Builds the address dialog prefilled from user; OK writes the edited values back into user
	 * and the address view, Cancel drops them.
	 */
	private void showAddressDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_address, null);
		final Dialog dialog = new Dialog(PaatientRegistrationActivity.this,
				R.style.Theme_CustomDialog);
		dialog.setContentView(view);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Not cancelable, so only the OK or Cancel button closes it.
		dialog.setCancelable(false);

		final EditText edtBulding = (EditText) view
				.findViewById(R.id.edtBulding);
		// Missing parts show as empty fields instead of the text "null".
		edtBulding.setText(user.getAddress() != null ? user.getAddress() : "");
		final EditText edtTownArea = (EditText) view
				.findViewById(R.id.edtTownArea);
		edtTownArea.setText(user.getTown_area() != null ? user.getTown_area()
				: "");
		final Spinner spnState = (Spinner) view.findViewById(R.id.spnState);
		final Spinner spnDistrict = (Spinner) view
				.findViewById(R.id.spnDistrict);
		final Spinner spnCountry = (Spinner) view.findViewById(R.id.spnCountry);
		final EditText edtPinNumber = (EditText) view
				.findViewById(R.id.edtPinNumber);
		edtPinNumber.setText(user.getPin_number() != null ? user
				.getPin_number() : "");

		final Button btnOk = (Button) view.findViewById(R.id.btnOk);
		final Button btnCancle = (Button) view.findViewById(R.id.btnCancle);

		MyApplication.getApplication().LangaugeChanged();

		// The country spinner always offers the single entry "India", matching the fixed country
		// that registerPatient sends.
		final ArrayList<String> mCountryList = new ArrayList<String>();
		mCountryList.add("India");
		if (mCountryList != null && mCountryList.size() > 0) {
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
					PaatientRegistrationActivity.this,
					android.R.layout.simple_spinner_item, mCountryList);
			spinnerArrayAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnCountry.setAdapter(spinnerArrayAdapter);
		}

		// The listener is attached before the states adapter is set, so the first selection below
		// already fills the district spinner.
		spnState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			private ArrayList<String> mDistrictsList;
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
				String stateName = spnState.getSelectedItem().toString();
				// Rereads and reparses the asset on every state change; a state with no array
				// there leaves the previous district list in place.
				mDistrictsList = getDistrictsListForState(stateName);
				if (mDistrictsList != null && mDistrictsList.size() > 0) {
					ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
							PaatientRegistrationActivity.this,
							android.R.layout.simple_spinner_item, mDistrictsList);
					spinnerArrayAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spnDistrict.setAdapter(spinnerArrayAdapter);
					// Preselects the user's district, or "Mumbai" when none is set; a name missing
					// from the list gives position -1 from getPosition.
					spnDistrict.setSelection(
							spinnerArrayAdapter.getPosition(user.getDistrict() != null ? user.getDistrict() : "Mumbai")
							, true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		mStatesList = getStateList();
		if (mStatesList != null && mStatesList.size() > 0) {
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
					PaatientRegistrationActivity.this,
					android.R.layout.simple_spinner_item, mStatesList);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnState.setAdapter(spinnerArrayAdapter);
			// Preselects the user's state, or "Maharashtra" when none is set, which in turn drives
			// the district list through the listener.
			spnState.setSelection(
					spinnerArrayAdapter.getPosition(user.getState() != null ? user.getState() : "Maharashtra")
							,true);
		}

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// This validate is the dialog's own method declared below, not the activity's page
				// check.
				if (validate()) {
					user.setAddress(edtBulding.getText().toString());
					user.setTown_area(edtTownArea.getText().toString());
					user.setDistrict(spnDistrict.getSelectedItem().toString());
					user.setState(spnState.getSelectedItem().toString());
					user.setPin_number(edtPinNumber.getText().toString());

					// Shows the address over four lines, with the state and pin sharing the last:
					// for example "12 Main Rd\nAndheri\nMumbai\nMaharashtra- 400053".
					tvAddress.setText(String.format("%s\n%s\n%s\n%s- %s", user
							.getAddress(), user.getTown_area(), user
							.getDistrict(), user.getState(), user
							.getPin_number()));
					dialog.dismiss();
				} else {
					Toast.makeText(PaatientRegistrationActivity.this, errorMsg,
							Toast.LENGTH_SHORT).show();
				}

			}

			// Building and town must be non-empty and the pin at least six characters long;
			// district and state always have a spinner value.
			private boolean validate() {
				boolean result = false;
				if (edtBulding.getText().toString().isEmpty()) {
					errorMsg = "Please Enter a valid Bulding Address";
				} else if (edtTownArea.getText().toString().isEmpty()) {
					errorMsg = "Please Enter a valid Town Area";
				} else if (edtPinNumber.getText().length() < 6) {
					// Only the length is checked, so any six or more characters pass.
					errorMsg = "Please Enter a valid Pin Code";
				} else {
					result = true;
				}
				return result;
			}
		});
		btnCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Reads the JSON asset and returns the strings of its "states" array, or null when the file is
	 * empty, the key is absent or parsing fails.
	 */
	private ArrayList<String> getStateList() {
		try {
			String response = Common.getJsonStringFromAssetsFile(this,
					"states_districts");
			if (!TextUtils.isEmpty(response)) {
				JSONObject jsonObject = new JSONObject(response);
				final JSONArray jsonArray = jsonObject.optJSONArray("states");
				if (jsonArray != null) {
					final ArrayList<String> list = new ArrayList<String>();
					for (int i = 0; i < jsonArray.length(); i++) {
						list.add(jsonArray.optString(i));
					}
					return list;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each state's name is also a key in the same JSON object, mapped to its array of districts;
	 * returns null in the same cases as getStateList.
	 */
	private ArrayList<String> getDistrictsListForState(String stateName) {
		try {
			String response = Common.getJsonStringFromAssetsFile(this,
					"states_districts");
			if (!TextUtils.isEmpty(response)) {
				JSONObject jsonObject = new JSONObject(response);
				final JSONArray jsonArray = jsonObject.optJSONArray(stateName);
				if (jsonArray != null) {
					final ArrayList<String> list = new ArrayList<String>();
					for (int i = 0; i < jsonArray.length(); i++) {
						list.add(jsonArray.optString(i));
					}
					return list;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void getPhotoFromCamera() {
		// No output location is passed, so the camera returns a small bitmap in the result's
		// "data" extra, which onActivityResult reads.
		Intent cameraIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		this.startActivityForResult(cameraIntent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Save uploads what the image view shows, so the photo taken is shown there.
			ivPatientPic.setImageBitmap((Bitmap) data.getExtras().get("data"));
		}
	}

	/**
	 * Sends the collected user to the server off the main thread and handles the reply on it; the
	 * Save button stays disabled until the reply is handled.
	 */
	private void registerPatient() {
		new AsyncTask<Void, Void, Void>() {
			// Starts as an empty string, so a failed or skipped call reaches onPostExecute as ""
			// and lands in the network error branch.
			private String responce = "";
			@Override
			protected Void doInBackground(Void... params) {
				if (Common.isInternetConnected(PaatientRegistrationActivity.this)) {
					try {
						CallSoap cs = new CallSoap();
						// The country is always sent as "India", whatever the dialog's spinner
						// shows.
						responce = cs.patientRegristration(user.getUser_id(), user.getFirst_name(), user.getMiddleName(),
								user.getSurname(), user.getAddress(), user.getTown_area(), user.getState(),
								user.getDistrict(), user.getPin_number(), user.getDate_of_birth(), user.getContact_number(),
								user.getLogin_name(), user.getPassword(), user.getImage_url(), user.getDoctors_id(), "India",
								user.getHusband_number(), user.isDrinking(), user.isSmoking(), user.geteMailID(),
								user.getEducation(), user.getEating());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Log.i("~~~~~~~result", responce);
				// The reply is tested by substring instead of JSON parsing, so it must contain
				// "result_status":"1" with exactly this spacing to count as a success.
				if (responce.contains("\"result_status\":\"1\"")) {
					Toast.makeText(PaatientRegistrationActivity.this, R.string.patient_reg_success_sms_label, Toast.LENGTH_LONG).show();
					// Logs in with the credentials just registered, which blocks this thread until
					// login and the patient lookup finish.
					performOnlineAuthentication(user.getLogin_name(),
								user.getPassword());
					// The screen closes after the login attempt, whether or not that attempt
					// opened another screen.
					finish();
				} else if (responce.contains("\"result_status\":\"0\"")) {
					Toast.makeText(PaatientRegistrationActivity.this,
							"Please Enter A valid Doctor ID", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PaatientRegistrationActivity.this,
							R.string.check_network_connection_label, Toast.LENGTH_SHORT).show();
				}
				// Re-enabled in all three outcomes, so another attempt is possible after a
				// failure.
				btnSave.setEnabled(true);
			}
		}.execute(null, null);
	}

	/**
	 * Explains the doctor id in a dialog that fills the confirm page's field and user with the
	 * default id on OK.
	 */
	private void showDoctorIdDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_register, null);
		final Dialog dialog = new Dialog(PaatientRegistrationActivity.this,
				R.style.Theme_CustomDialog);
		// Must be requested before setContentView, or the platform refuses the window feature.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		TextView txtTital = (TextView) view.findViewById(R.id.txtLogin);
		TextView txtMessage = (TextView) view
				.findViewById(R.id.txtLoginMessage);
		Button btnContinue = (Button) view.findViewById(R.id.btnContinue);
		Button btnGetOne = (Button) view.findViewById(R.id.btnGetOne);

		txtTital.setText("Doctors ID");
		txtMessage.setText(R.string.doctor_id_care_label);
		btnContinue.setText(R.string.ok_label);
		btnGetOne.setText(R.string.cancel_label);

		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Choosing OK fills in the default doctor id "ElteRio". The second button only
				// closes the dialog.
				edtDoctorId.setText("ElteRio");
				user.setDoctors_id("ElteRio");
				dialog.dismiss();
			}
		});
		btnGetOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Fills the address from a last known or a fresh location, trying the best coarse provider
	 * before the best fine one.
	 */
	private void initializeLocationManager() {
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Dropping earlier requests first keeps repeated calls, one per main-page build, from
		// stacking updates on the same listener.
		locationManager.removeUpdates(locationListner);
		Criteria criteria = new Criteria();
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);
		criteria.setSpeedRequired(true);
		criteria.setSpeedAccuracy(Criteria.NO_REQUIREMENT);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// The same criteria are asked for twice, once with fine and once with coarse accuracy;
		// passing true limits the choice to enabled providers.
		String providerFine = locationManager.getBestProvider(criteria, true);
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		String providerCorse = locationManager.getBestProvider(criteria, true);

		if (providerCorse != null) {
			// Without either location permission the method stops here and no address is filled
			// in.
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			Location lastKnown = locationManager
					.getLastKnownLocation(providerCorse);
			// A cached coarse fix is used at once and ends the method, so the fine provider is not
			// consulted.
			if (lastKnown != null) {
				setAddress(lastKnown);
				return;
			} else {
				// With no cached coarse fix it asks for updates at most every 30 s or 1 m of
				// movement and then still tries the fine provider below.
				locationManager.requestLocationUpdates(providerCorse, 30000,
						1, locationListner);
			}
		}
		if (providerFine != null) {
			Location lastKnown = locationManager
					.getLastKnownLocation(providerFine);
			if (lastKnown != null) {
				setAddress(lastKnown);
			} else {
				// The fine provider is asked for updates as often as every 200 ms with no minimum
				// distance; the listener stops all updates after the first fix it uses.
				locationManager.requestLocationUpdates(providerFine, 200,
						0, locationListner);
			}
		}
	}

	/**
	 * Receives fixes requested by initializeLocationManager; only onLocationChanged does any work.
	 */
	LocationListener locationListner = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				if (ActivityCompat.checkSelfPermission(PaatientRegistrationActivity.this,
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						|| ActivityCompat.checkSelfPermission(PaatientRegistrationActivity.this,
								Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					// One usable fix is enough, so updates are removed before the address is
					// looked up.
					locationManager.removeUpdates(this);
					setAddress(location);
				}

			}
		}
	};

	/**
	 * Reverse-geocodes the location into one address, copies its parts into user and shows them
	 * one per line, name first; a geocoder failure leaves both untouched.
	 */
	private void setAddress(Location location) {
		double longitude = location.getLongitude();
		double latitude = location.getLatitude();
		Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
		List<Address> listAddresses = null;
		try {
			// Asks for a single match; an empty result skips the update.
			listAddresses = gcd.getFromLocation(latitude, longitude, 1);
			if (listAddresses != null && listAddresses.size() > 0) {
				// The shown text joins address lines, district, state, postcode and country with
				// newlines; absent parts are concatenated as "null".
				String locationName = listAddresses.get(0).getAddressLine(0)
						+ "\n" + listAddresses.get(0).getAddressLine(1) + "\n"
						+ listAddresses.get(0).getSubAdminArea() + "\n"
						+ listAddresses.get(0).getAdminArea() + "\n"
						+ listAddresses.get(0).getPostalCode() + "\n"
						+ listAddresses.get(0).getCountryName();
				user.setAddress(listAddresses.get(0).getAddressLine(0));
				user.setTown_area(listAddresses.get(0).getAddressLine(1));
				user.setDistrict(listAddresses.get(0).getSubAdminArea());
				user.setState(listAddresses.get(0).getAdminArea());
				user.setPin_number(listAddresses.get(0).getPostalCode());
				tvAddress.setText(locationName);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shared with other threads, hence volatile: "START" marks a login in progress, and any other
	 * value is the server's reply or "Invalid Login!".
	 */
	public static volatile String authenticate_rslt = "";
	/**
	 * Set to "Valid" once a logged-in patient's details have been stored; it is static, so it
	 * keeps its value across instances of this screen.
	 */
	public static String get_primaryInfo_rslt = "Invalid Patient!";
	/**
	 * Logs in with the new credentials, polling the shared result every 10 ms, then routes a
	 * successful reply to doUserLogin or shows an alert.
	 */
	private void performOnlineAuthentication(String reg_uname, String reg_pwd) {

		try {
			// Must be set before the caller starts, so that the loop below waits for a fresh reply
			// instead of reading an old one.
			authenticate_rslt = "START";
			AuthenticateUserCaller obj = new AuthenticateUserCaller();
			Log.w("reg_uname", reg_uname);
			obj.username = reg_uname;
			obj.passward = reg_pwd;
			obj.join();
			obj.start();

			// wait until the caller thread replaces the "START" marker
			while ("START".equals(authenticate_rslt)) {
				try {
					Thread.sleep(10);
				} catch (Exception ex) {
				}
			}
			System.out.println("Authenticate RESULT is" + authenticate_rslt);
			// This exact text is the only failure recognised without parsing; anything else is
			// treated as JSON.
			if (authenticate_rslt.equals("Invalid Login!")) {
				Common.showAlertDialog(this,"Authenticate RESULT is",authenticate_rslt);


			} else {
				System.out.println("Authenticate RESULT is" + authenticate_rslt);
				// A successful reply is expected to hold a "result" array whose first object has
				// result_status; a missing key throws into the catch below.
				JSONObject jsonObject = new JSONObject(authenticate_rslt);
				JSONArray jsonResultarray = jsonObject
						.getJSONArray("result");
				String rslt = jsonResultarray.getJSONObject(0).getString(
						"result_status");
				System.out.println(rslt);
				// Status "1" continues with the login; "0" means wrong credentials, and any other
				// status shows nothing.
				if (rslt.equalsIgnoreCase("1")) {

					JSONArray jsonusercodearray = jsonObject
							.getJSONArray("usercode");
					// The usercode array must exist and hold a number, or parsing throws and the
					// connection alert is shown.
					int usercode = Integer.parseInt(jsonusercodearray
							.getJSONObject(0).getString("usercode_type"));

					doUserLogin(jsonObject);

				} else if (rslt.equalsIgnoreCase("0")) {
					Common.showAlertDialog(this,"Error",getString(R.string.login_invalid_pwd_label));


				}
			}
		} catch (Exception ex) {
			// Any parse or thread error ends here and is reported as a connection problem.
			ex.printStackTrace();


			Common.showAlertDialog(this,"Error",getString(R.string.unable_to_connect_internet_label));


		}
	}
	/**
	 * Handed over from getPatientsDetails' background task to the waiting doUserLogin; null means
	 * not yet loaded.
	 */
	public static volatile User userResult = null;
	/**
	 * Stores the doctor from the login reply, fetches the patient's details, waits for them, saves
	 * the login state and opens the next screen.
	 */
	private void doUserLogin(JSONObject jsonObject) {
		try {
			// The doctor's fields come from the first row of "secondtable"; each call re-reads the
			// same row.
			String doctor = jsonObject.getJSONArray(
					"secondtable").getJSONObject(0)
					.getString("doctor_code");
			String docLoginName = jsonObject.getJSONArray(
					"secondtable").getJSONObject(0)
					.getString("doctor_username");
			String fname = jsonObject.getJSONArray(
					"secondtable").getJSONObject(0)
					.getString("doctor_fname")+" "+jsonObject.getJSONArray(
					"secondtable").getJSONObject(0)
					.getString("doctor_lname");
			String pwd = jsonObject.getJSONArray(
					"secondtable").getJSONObject(0)
					.getString("doctor_pwd");

			String doctorscontact = jsonObject.getJSONArray(
					"secondtable").getJSONObject(0)
					.getString("doctor_mobileno");
			Admin admin=new Admin();
			admin.setUsername(docLoginName);
			admin.setAdmin_id(doctor);
			admin.setContact_no(doctorscontact);
			// The doctor is stored locally as an Admin with its username, code and mobile number.
			MyApplication.getApplication().getDatabaseHelper()
					.registerNewDoctor(admin);
			// These two keys must be written before the fetch starts, because getPatientsDetails
			// copies them into the patient it builds.
			prefs.edit().putString("doctorName", docLoginName).commit();
			prefs.edit().putString("doc_contact_no", doctorscontact).commit();

			String userid = jsonObject.getJSONArray(
					"firsttable").getJSONObject(0)
					.getString("patient_code");
			// Cleared before the fetch starts so the loop below waits for this fetch instead of
			// returning a result left from an earlier login.
			userResult = null;
			// Starts the background fetch; the loop below blocks here until that task sets
			// userResult.
			getPatientsDetails(userid);
			// wait until the background task has loaded the patient
			while(userResult==null){
				try {
					Thread.sleep(10);
				} catch (Exception ex) {}
			}
			// Selected marks a patient whose details could not be had
			if(!userResult.getSelected()){
				System.out.println("userResult Saved");
				// Marks the patient as logged in so later launches know who is logged in and that
				// no admin is.
				prefs.edit().putBoolean("is_user_already_loggedin", true).commit();
				prefs.edit().putString("logged_user_id", userResult.getUser_id()).commit();
				prefs.edit().putBoolean("is_admin_already_loggedin", false).commit();
				prefs.edit().putString("user_id", userResult.getUser_id()).commit();
				prefs.edit().putString("username", userResult.getFirst_name()+" "+userResult.getSurname()).commit();
				prefs.edit().putString("user_mobile", userResult.getContact_number()).commit();
				prefs.edit().putString("userImage", userResult.getImage_url()).commit();
				// The login name comes from the local user, which holds the contact number typed
				// during sign-up.
				prefs.edit().putString("loginName", user.getLogin_name()).commit();
				get_primaryInfo_rslt="Valid";
				// Passes the loaded patient to the database helper before userResult's validity
				// and age decide the next screen.
				MyApplication.getApplication()
						.getDatabaseHelper()
						.validateUser(userResult);
				// A valid patient with a known age goes to the main screen, a valid one without it
				// to the primary information screen, and any other patient to pregnancy details.
				if (userResult.isValid()) {
					// The age counts as missing when it is null or contains the text "null", as a
					// JSON null turns into through getString.
					if(userResult.getAge()!=null&&!userResult.getAge().contains("null")){
						startUserMainActivity(userResult);
					}else{
						startPrimaryInformationActivity(userResult);
					}
				} else {
					Intent mainIntent = new Intent();
					mainIntent.setClass(PaatientRegistrationActivity.this, PregnancyDetailsActivity.class);
					mainIntent.putExtra("user_id", userResult.getUser_id());
					mainIntent.putExtra("server_id", userResult.getServer_id());
					startActivity(mainIntent);
				}
			} else {
				Common.showAlertDialog(this,"Error",getString(R.string.unable_to_connect_internet_label));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the patient's record on a background thread, stores it and the first pregnancy
	 * detail locally, and always publishes a User to userResult, marked Selected when the fetch
	 * failed.
	 */
	private void getPatientsDetails(final String user_id) {
		final SharedPreferences pref = MyApplication.getApplication().getSharedPreferences();
		new AsyncTask<Void, Void, Void>(){
			String resp="";
			protected Void doInBackground(Void... params) {
				CallSoap cs = new CallSoap();
				resp = cs.getPatientInfo(user_id);
				System.out.print("patient details"+ resp );
				// Success is again recognised by the exact substring with status "1"; any other
				// reply produces the failed user in the else branch.
				if (resp.contains("\"result_status\":\"1\"")) {
					// Handed to the waiting doUserLogin only once she is filled in and stored
					User userResult = new User();
					try {
						JSONObject jsonData = new JSONObject(resp);
						JSONObject fisrtTable = jsonData.getJSONArray("Patient_Primary_Info").getJSONObject(0);
						userResult.setUser_id(fisrtTable.getString("Patient_Code_int"));
						// Login name and password are not taken from the reply but copied from the
						// local user, so they match what was just registered.
						userResult.setLogin_name(user.getLogin_name());
						userResult.setPassword(user.getPassword());
						userResult.setFirstName(fisrtTable.getString("Patient_Fname_var"));
						userResult.setMiddleName(fisrtTable.getString("Patient_Mname_var"));
						userResult.setSurname(fisrtTable.getString("Patient_Sname_var"));
						userResult.setAddress(fisrtTable.getString("Patient_Add_var"));
						userResult.setTown_area(fisrtTable.getString("Patient_City_int"));
						userResult.setDistrict(fisrtTable.getString("Patient_district"));
						userResult.setState(fisrtTable.getString("Patient_State_int"));
						userResult.setDate_of_birth(fisrtTable.getString("Patient_DOB_date"));
						userResult.setContact_number(fisrtTable.getString("Patient_Mob_var"));
						userResult.setHusband_number(fisrtTable.getString("Patient_SecPhone_var"));
						// Read from the preferences that doUserLogin wrote just before starting
						// this task; the defaults apply only if those keys are absent.
						userResult.setDoctors_name(pref.getString("doctorName", "Doctor"));
						userResult.setDoctors_id(fisrtTable.getString("doctor"));
						userResult.setDoctors_contact_no(pref.getString("doc_contact_no", "0000000000"));
						userResult.setSynced_with_server("4");
						userResult.setCreated_date(fisrtTable.getString("Patient_created_date"));
						userResult.setAdharId(fisrtTable.getString("Patient_Aadhar_ID_var"));
						userResult.setAge(fisrtTable.getString("Patient_Age_int"));
						userResult.setValid(fisrtTable.getBoolean("isvalid"));
						userResult.setImage_url(fisrtTable.getString("Patient_photo_path_var"));
						userResult.setHighrisk(fisrtTable.getBoolean("Is_HighRisk"));
						userResult.setHigh_risk_reason(fisrtTable.getString("cause"));
						userResult.setEducation(fisrtTable.getString("Patient_Edu_var"));
						userResult.setDrinking(fisrtTable.getBoolean("Alcoholic"));
						userResult.setSmoking(fisrtTable.getBoolean("Smoking"));
						userResult.seteMailID(fisrtTable.getString("Patient_Email"));
						// The patient is stored before the pregnancy details are read, so a
						// patient without them is still saved.
						MyApplication.getApplication()
								.getDatabaseHelper()
								.registerNewUer(userResult);
						JSONObject secondTable;
						// A missing or empty pregnancy array returns early; the finally block
						// still publishes the user, so the waiting login goes on without pregnancy
						// data.
						try {
							secondTable = jsonData
									.getJSONArray("Patient_Pregnancy_detail").getJSONObject(0);
						} catch (Exception e) {
							return null;
						}
						PrimaryInformation userPi = new PrimaryInformation();
						userPi.setUser_id(secondTable.getString("Patient_Code_int"));
						userPi.setGravida(secondTable.getString("Patient_Gravidity_int"));
						userPi.setParity(secondTable.getString("Patient_Parity_int"));
						userPi.setAbortion(secondTable.getString("Patient_Abortions_int"));
						userPi.setStill_birth(secondTable.getString("Patient_Still_Births_var"));
						userPi.setFirst_pregnancy(secondTable.getBoolean("Patient_Is_First_Child"));
						userPi.setLiving_childrens(secondTable.getString("Patient_living_children_int"));
						// The children info holds ages and sexes separated by one comma, for
						// example "3,F" giving age "3" and sex "F"; any other number of parts
						// leaves both unset.
						String[] info = secondTable.getString("Children_info").split(",");
						if(info.length==2) {
							userPi.setAge_list(info[0]);
							userPi.setSex_list(info[1]);
						}
						userPi.setInterval(secondTable.getString("Patient_Pregnancy_interval_int"));
						userPi.setNature(secondTable.getString("Nature"));
						userPi.setDate_lmp(secondTable.getString("Patient_LMP_date"));
						userPi.setDate_edd(secondTable.getString("Patient_EDD_date"));
						userPi.setGest_age(secondTable.getString("Patient_Gest_age_int"));
						userPi.setIllness(secondTable.getString("Patient_illness_var"));
						userPi.setDate_first_ckh(secondTable.getString("Patient_first_checkup_date"));
						// Contraceptive knowledge is true unless the text contains "No"; the high
						// risk flag below is true only if its text contains "Yes".
						userPi.setContraseptive_knowledge((!secondTable.getString("Patient_Contra_know_var").contains("No")));
						userPi.setContra_type(secondTable.getString("Patient_Contra_var"));
						userPi.setContra_freq(secondTable.getString("Patient_Contra_use_var"));
						userPi.setHigh_risk(secondTable.getString("Patient_Is_high_risk_var").contains("Yes"));
						userPi.setSynced_with_server("4");
						userPi.setServer_id("1");
						userPi.setCreated_date(secondTable.getString("Patient_Created_date"));
						// The first pregnancy detail is stored under the patient's code as read
						// from the reply.
						MyApplication.getApplication().getDatabaseHelper().insertPrimaryInformation(userPi);
					} catch (JSONException e) {
						// A parse error in either table marks the user Selected, which doUserLogin
						// reports as a connection error even if the patient row was already saved.
						e.printStackTrace();
						userResult.setSelected(true);
					} finally {
						// Runs on every exit from the try, including the early return, so the
						// login wait always ends once the reply has been handled.
						PaatientRegistrationActivity.userResult = userResult;
					}
				} else {
					// No patient came: the waiting doUserLogin ends with the failure
					User failed = new User();
					// The flag makes doUserLogin skip saving the login and show the connection
					// error instead.
					failed.setSelected(true);
					userResult = failed;
				}
				return null;
			}

		}.execute(null, null);
	}
	/**
	 * Unlike startUserMainActivity this does not finish itself; registerPatient's handler calls
	 * finish after the login returns.
	 */
	private void startPrimaryInformationActivity(User user) {
		Intent intent = new Intent();
		intent.setClass(this, UnRegistrationActivity.class);
		intent.putExtra("user_id", user.getUser_id());
		intent.putExtra("server_id", user.getServer_id());
		startActivity(intent);
	}
}
