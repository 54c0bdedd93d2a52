/*
 * Runs the app's login screen, which offers register, login, language and help buttons, with a
 * scrolling image fragment under them. The login dialog checks the typed credentials against the
 * local database first and only then against a remote service, blocking until a background worker
 * sets the static authenticate_rslt. On a patient login, doUserLogin starts an AsyncTask that
 * fills the static userResult, polls until it is non-null, and then writes the session to shared
 * preferences. The user is then sent to the main, primary-information or pregnancy-details screen.
 * The language menu is an overlay added to the content root and found again by its id to close it.
 */
package com.elterio.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elterio.activities.mainActivity.UserMainActivity;
import com.elterio.classes.AuthenticateUserCaller;
import com.elterio.classes.CallSoap;
import com.elterio.classes.Common;
import com.elterio.classes.StaticMembers;
import com.elterio.objects.Admin;
import com.elterio.objects.PrimaryInformation;
import com.elterio.objects.User;
import com.elterio.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, list-item and text listener, so every button and the language list report
 * back to methods of this one instance.
 */
public class LoginActivity extends FragmentActivity implements
		TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener
{
	private static final String TAG = "LoginActivity";
	private Button btnRegister,btnEmergencyCall;
   /**
    * Copies of the validated dialog entries, set in both remember-me branches and passed to
    * performOnlineAuthentication.
    */
   public String reg_username,reg_passward;
	private LinearLayout linearLayout;

	private MyApplication mMyApplication;
	private SharedPreferences prefs;
	/**
	 * Static and volatile because the download task writes it on a worker thread while doUserLogin
	 * polls it on another; null means no result yet, so it is reset before each fetch and in
	 * onDestroy.
	 */
	public static volatile User userResult = null;
	/**
	 * Filled from the dialog when Login is pressed and read later by the download task to set the
	 * new User's login name and password.
	 */
	protected String login_name, password;
	/**
	 * Becomes "Valid" once an online patient login succeeds.
	 */
	public static String get_primaryInfo_rslt = "Invalid Patient!";
	public static String strFirstName="",strSurName="";

	/**
	 * Set to the "START" sentinel before authentication begins; performOnlineAuthentication waits
	 * until it holds anything else.
	 */
	public static volatile String authenticate_rslt = "";

	public static ArrayList<Spinner> childAgelist = new ArrayList<Spinner>();
	public static ArrayList<Spinner> childSexlist = new ArrayList<Spinner>();

	/**
	 * LANUGAGE VARIABLES
	 */
	private Button btnLanguage, btnLogin;
	/**
	 * Holds the locale last applied by setLocale.
	 */
	Locale myLocale;

	/**
	 * Drawable ids handed to the scroller fragment under the "imageResources" argument.
	 */
	int[] imgRes =
	{ R.drawable.scroller_ask,
			R.drawable.scroller_dos,
			R.drawable.scroller_exe,
			R.drawable.scroller_fam, R.drawable.scroller_nut, };
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;

	/**
	 * Builds the screen and wires the buttons, but first sends the user to the disclaimer if it
	 * has not been accepted.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		/**** NEW LOGIN *************/
		setContentView(R.layout.activity_login_new);

		/****** TO SHOW DISCLAIMER SCREEN *******/
		if (!MyApplication.getApplication().getSharedPreferences()
				.getBoolean("disclaimer", false))
		{
			// A missing "disclaimer" flag counts as false; finish() does not return from onCreate,
			// so the views below are still found and wired.
			Intent dActivity = new Intent(this, DisclaimerActivity.class);
			dActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(dActivity);
			finish();
		}

		// findViews must run first, because setValues and setListeners use the fields it fills.
		findViews();
		setValues();
		setListeners();

		MyApplication.getApplication().trackScreenView("Login Activity");
	}

	/**
	 * Runs on every resume, so each resume adds one more scroller fragment to the container.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		addScroller();
	}

	/**
	 * The three TextWatcher bodies are empty, so text changes reported here have no effect.
	 */
	@Override
	public void afterTextChanged(Editable edt)
	{
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	/**
	 * Routes clicks by view id for the four buttons registered in setListeners; any other id is
	 * ignored.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

			case R.id.btnRegister:
				startRegisterActivity();
				break;

			case R.id.btnLogin:
				showLoginDialog();
				break;

			case R.id.btnLanguage:
				onInflateMenu();
				break;

			case R.id.btnEmergencyCall:
				startEmergencyCallActivity();
				break;
		}
	}

	/*
	 * This method used to initialize UI components
	 */
	private void findViews()
	{
		// Caches the application and its preferences for all later methods; onDestroy sets both
		// back to null.
		mMyApplication = MyApplication.getApplication();
		prefs = mMyApplication.getSharedPreferences();

		btnLanguage = (Button) findViewById(R.id.btnLanguage);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnEmergencyCall = (Button) findViewById(R.id.btnEmergencyCall);

		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
	}

	/*
	 * This method used to set initial values to the UI components on this
	 * screen
	 */
	private void setValues()
	{
		btnRegister.setText(R.string.login_register_label);
		btnLogin.setText(R.string.login_login_label);
		btnLanguage.setText(R.string.login_language_label);
		btnEmergencyCall.setText(R.string.login_technical_help_label);
	}

	/*
	 * This method used to set listeners to the UI components
	 */
	private void setListeners()
	{
		btnLanguage.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnEmergencyCall.setOnClickListener(this);

		// Any touch on the layout closes the language menu; returning false leaves the touch
		// unconsumed, so it still reaches other handlers.
		linearLayout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				hideUserMenu();
				return false;
			}
		});
	}

	/*
	 * MANEGING REGISTER USER
	 */
	private void startRegisterActivity()
	{
		// Opens RegistrationActivity only when the stored class name exactly equals that
		// activity's full name; any other value, including the "" default for a missing key, opens
		// PaatientRegistrationActivity.
		Intent registerIntent = new Intent();
		// Settings' rural mode names the registration screen; any other name is this one's
		registerIntent.setClass(LoginActivity.this, "com.elterio.activities.RegistrationActivity".equals(
				prefs.getString(StaticMembers.RegisterClassName, "")) ? RegistrationActivity.class
				: PaatientRegistrationActivity.class);
		startActivity(registerIntent);
	}

	/*
	 * MANEGING LOGIN, AND OPEN DIALOG AFTER CLICK ON LOGIN BUTTON.
	 */
	private void showLoginDialog()
	{
		// Builds a fresh title-less dialog on each call, prefills it from the remember-me
		// preferences, and runs the whole login sequence from its Login button.
		final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_login, null);

		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		TextView txtLogin = (TextView) view.findViewById(R.id.txtLogin);
		TextView txtLoginMessage = (TextView) view
				.findViewById(R.id.txtLoginMessage);
		TextView txtEmail = (TextView) view.findViewById(R.id.txtEmail);

		TextView txtPassword = (TextView) view.findViewById(R.id.txtPassword);
		TextView txtRememberMe = (TextView) view
				.findViewById(R.id.txtRememberMe);
		TextView txtForgotPassword = (TextView) view
				.findViewById(R.id.txtForgotPassword);

		Button btnLogin = (Button) view.findViewById(R.id.btnLogin);
		Button btnCancle = (Button) view.findViewById(R.id.btnCancle);

		final EditText edtPassword = (EditText) view
				.findViewById(R.id.edtPassword);
		final EditText edtEmail = (EditText) view.findViewById(R.id.edtEmail);
		final CheckBox cboxRememberMe = (CheckBox) view
				.findViewById(R.id.cboxRememberMe);

		MyApplication.getApplication().LangaugeChanged();

		// Both stored fields are filled only when name and password are non-empty, but the
		// checkbox is ticked whenever the flag is set.
		if (prefs
				.getBoolean("remember_me", false))
		{
			String login_name = prefs.getString(
					"login_name", "");
			String password = prefs.getString(
					"password", "");

			if (!TextUtils.isEmpty(login_name) && !TextUtils.isEmpty(password))
			{
				edtEmail.setText(login_name);
				edtPassword.setText(password);
			}

			cboxRememberMe.setChecked(true);
		}

		// Lets a tap on the label toggle the checkbox as well.
		txtRememberMe.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (cboxRememberMe.isChecked())
					cboxRememberMe.setChecked(false);
				else
					cboxRememberMe.setChecked(true);
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The Handler is created on the UI thread, so after the one-second delay the whole
				// login, including the blocking online wait, runs on the UI thread.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						login_name = edtEmail.getText().toString();
						password = edtPassword.getText().toString();

						// Written before validation, so even an empty name replaces the stored
						// "loginName".
						prefs.edit()
								.putString(
										"loginName",
										login_name).apply();

						// Only one error is shown per attempt, and the name is checked before the
						// password.
						if (TextUtils.isEmpty(login_name))
						{
							Common.showAlertDialog(LoginActivity.this, "Error",
									"Invalid login name");
						}
						else if (TextUtils.isEmpty(password))
						{
							Common.showAlertDialog(LoginActivity.this, "Error",
									"Invalid password");
						}
						else
						{
							// A ticked box stores the credentials for the next prefill; an
							// unticked box clears them to "", which the prefill check treats as
							// absent.
							if (cboxRememberMe.isChecked())
							{
								reg_username = login_name;
								reg_passward = password;
								prefs.edit()
										.putBoolean(
												"remember_me",
												true)
										.apply();
								prefs.edit()
										.putString(
												"login_name",
												login_name).apply();
								prefs.edit()
										.putString(
												"password",
												password).apply();
							}
							else
							{

								reg_username = login_name;
								reg_passward = password;
								prefs.edit()
										.putBoolean(
												"remember_me",
												false)
										.apply();
								prefs.edit()
										.putString(
												"login_name",
												"").apply();
								prefs.edit()
										.putString(
												"password",
												"").apply();
							}
							// The dialog closes before the lookup, so a failed attempt ends with
							// an alert and the user must reopen the dialog.
							dialog.dismiss();

							// A non-null result means the credentials match a locally saved user,
							// so no network call is made.
							User savedUser = MyApplication.getApplication()
									.getDatabaseHelper()
									.isUserLogin(login_name, password);

							if (savedUser != null)
							{
								prefs.edit()
										.putBoolean(
												"is_user_already_loggedin",
												true).apply();
								prefs.edit()
										.putString(
												"logged_user_id",
												savedUser.getUser_id()).apply();
								System.out.println("User id: "
										+ savedUser.getUser_id());
								prefs.edit()
										.putString(
												"user_id",
												savedUser.getUser_id()).apply();
								prefs.edit()
										.putString(
												"username",
												savedUser.getFirstName() + " "
														+ savedUser.getSurname())
										.apply();
								prefs.edit()
										.putString(
												"user_mobile",
												savedUser.getContact_number())
										.apply();
								prefs.edit()
										.putString(
												"userImage",
												savedUser.getImage_url())
										.apply();
								prefs.edit()
										.putString(
												"loginName",
												savedUser.getLogin_name())
										.apply();

								// validateUser runs before isValid is read, so the route below
								// depends on what it decides.
								MyApplication.getApplication()
										.getDatabaseHelper()
										.validateUser(savedUser);
								if (savedUser.isValid())
								{
									// The route depends on the age. For example, "24" opens the
									// main screen, while null, "null" or "" open primary
									// information.
									if (savedUser.getAge() != null
											&& !savedUser.getAge().contains(
													"null"))
									{
										if (!savedUser.getAge().isEmpty())
											startUserMainActivity(savedUser);
										else
											startPrimaryInformationActivity(savedUser);
									}
									else
										startPrimaryInformationActivity(savedUser);
								}
								else
								{
									// An invalid user goes to pregnancy details with both ids;
									// unlike startUserMainActivity, this screen stays open behind
									// it.
									Intent i = new Intent();
									i.setClass(LoginActivity.this,
											PregnancyDetailsActivity.class);
									i.putExtra(
											"user_id",
											savedUser.getUser_id());
									i.putExtra(
											"server_id",
											savedUser.getServer_id());
									startActivity(i);
								}
							}
							else
							{
								// No local match, so the remote service decides; at this point
								// reg_username and reg_passward equal the typed values.
								performOnlineAuthentication(reg_username,
										reg_passward);
							}
						}
					}
				}, 1000);
			}
		});

		// Cancel closes the dialog after a half-second delay.
		btnCancle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						dialog.dismiss();
					}
				}, 500);
			}
		});
		dialog.show();

	}

	/**
	 * Starts the caller, polls every 10 ms until authenticate_rslt leaves "START", then reads it
	 * as text or JSON. For example,
	 * {"result":[{"result_status":"1"}],"usercode":[{"usercode_type":"2"}]} leads to doUserLogin.
	 * A status other than "1" or "0" shows nothing, and any exception, including a non-numeric
	 * type, shows the connection error.
	 */
	private void performOnlineAuthentication(String username, String passward)
	{
		try
		{
			authenticate_rslt = "START";

			AuthenticateUserCaller authenticateCaller = new AuthenticateUserCaller();

			Log.w("reg_uname", username);

			authenticateCaller.username = username;
			authenticateCaller.passward = passward;
			authenticateCaller.join();
			authenticateCaller.start();

			// A busy wait that blocks the calling thread; it ends only when the result field
			// changes.
			while ("START".equals(authenticate_rslt))
			{
				try
				{
					Thread.sleep(10);
				}
				catch (Exception ex)
				{
				}
			}

			System.out.println("Authenticate RESULT is" + authenticate_rslt);

			// Only this exact text is treated as a plain-text refusal; anything else must parse as
			// JSON.
			if (authenticate_rslt.equals("Invalid Login!"))
			{

				Common.showAlertDialog(LoginActivity.this,
						"Authenticate RESULT is", authenticate_rslt);

			}
			else
			{
				System.out.println("Authenticate RESULT is"
						+ authenticate_rslt);

				JSONObject jsonData = new JSONObject(authenticate_rslt);
				String loginStatus = jsonData.getJSONArray("result")
						.getJSONObject(0).getString("result_status");

				System.out.println(loginStatus);
				if (loginStatus.equalsIgnoreCase("1"))
				{
					// Only type 2 is handled as a patient login; every other type gets the
					// invalid-password alert.
					int loginType = Integer.parseInt(jsonData
							.getJSONArray("usercode").getJSONObject(0)
							.getString("usercode_type"));

					switch (loginType)
					{

						case 2:
							doUserLogin(jsonData);
							break;

						default:
							Common.showAlertDialog(
									LoginActivity.this,
									"Error",
									getString(R.string.login_invalid_pwd_label));
							break;
					}
				}
				else if (loginStatus.equalsIgnoreCase("0"))
				{
					// Status "0" is a refused login.
					Common.showAlertDialog(LoginActivity.this, "Error",
							getString(R.string.login_invalid_pwd_label));
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			Common.showAlertDialog(LoginActivity.this,
					"Error",
					getString(R.string.unable_to_connect_internet_label));
		}

	}

	/**
	 * Reads the doctor from "secondtable"[0] and saves it locally, then fetches the patient named
	 * by "firsttable"[0].patient_code. It waits for the download before saving the session and
	 * routing. A missing key throws JSONException, which is only logged, so no alert appears.
	 */
	private void doUserLogin(JSONObject jsonData)
	{
		try
		{
			String doctor = jsonData.getJSONArray("secondtable")
					.getJSONObject(0).getString("doctor_code");
			String docLoginName = jsonData.getJSONArray("secondtable")
					.getJSONObject(0).getString("doctor_username");
			String doctorNAme = jsonData.getJSONArray("secondtable")
					.getJSONObject(0).getString("doctor_fname")
					+ " "
					+ jsonData.getJSONArray("secondtable").getJSONObject(0)
							.getString("doctor_lname");
			// The value is discarded, but getString still throws if "doctor_pwd" is absent, so the
			// key must be present.
			jsonData.getJSONArray("secondtable")
					.getJSONObject(0).getString("doctor_pwd");
			String doctorscontact = jsonData.getJSONArray("secondtable")
					.getJSONObject(0).getString("doctor_mobileno");

			Admin newDoctor = new Admin();
			newDoctor.setUsername(docLoginName);
			newDoctor.setAdmin_id(doctor);
			newDoctor.setContact_no(doctorscontact);

			MyApplication
					.getApplication()
					.getDatabaseHelper()
					.registerNewDoctor(newDoctor);

			// The "doctorName" preference receives the doctor's username, and the download task
			// reads it back when it builds the User.
			prefs.edit()
					.putString("doctorName",
							docLoginName).apply();
			prefs.edit()
					.putString("doc_contact_no",
							doctorscontact).apply();

			String userid = jsonData.getJSONArray("firsttable")
					.getJSONObject(0).getString("patient_code");
			// Cleared first so the loop below waits for this fetch, not a value left by an earlier
			// one.
			userResult = null;
			getPatientsDetails(userid);

			// Wait for the background download to fill userResult
			while (userResult == null)
			{
				try
				{
					Thread.sleep(10);
				}
				catch (Exception ex)
				{
				}
			}

			try
			{
				Thread.sleep(30);
			}
			catch (Exception ex)
			{
			}

			// Selected marks a patient whose details could not be had
			if (!userResult.getSelected())
			{

				// Saves the session as a patient login. Unlike the local path, it also sets
				// is_admin_already_loggedin to false, and loginName takes the typed name rather
				// than the server's.
				System.out.println("userResult Saved");

				prefs.edit()
						.putBoolean(
								"is_user_already_loggedin",
								true).apply();
				prefs.edit()
						.putString(
								"logged_user_id",
								userResult.getUser_id()).apply();
				prefs.edit()
						.putBoolean(
								"is_admin_already_loggedin",
								false).apply();

				prefs.edit()
						.putString("user_id",
								userResult.getUser_id()).apply();
				prefs.edit()
						.putString(
								"username",
								userResult.getFirst_name() + " "
										+ userResult.getSurname()).apply();
				prefs.edit()
						.putString(
								"user_mobile",
								userResult.getContact_number()).apply();
				prefs.edit()
						.putString("userImage",
								userResult.getImage_url()).apply();
				prefs.edit()
						.putString("loginName",
								login_name).apply();

				get_primaryInfo_rslt = "Valid";

				MyApplication.getApplication().getDatabaseHelper()
						.validateUser(userResult);

				// The age test differs from the local path. An empty age "" opens the main screen
				// here, and only null or text containing "null" leads to primary information.
				if (userResult.isValid())
				{
					if (userResult.getAge() != null
							&& !userResult.getAge().contains("null"))
						startUserMainActivity(userResult);
					else
						startPrimaryInformationActivity(userResult);
				}
				else
				{
					Intent i = new Intent();
					i.setClass(this, PregnancyDetailsActivity.class);
					i.putExtra("user_id",
							userResult.getUser_id());
					i.putExtra("server_id",
							userResult.getServer_id());
					startActivity(i);
				}
			}
			else
			{
				// Reached when the download marked the user as selected, meaning its JSON failed
				// or the status was not "1".
				Common.showAlertDialog(LoginActivity.this, "Error",
						getString(R.string.unable_to_connect_internet_label));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Opens UnRegistrationActivity with both ids and keeps the login screen open.
	 */
	private void startPrimaryInformationActivity(User newUser)
	{
		Intent i = new Intent();
		i.setClass(LoginActivity.this, UnRegistrationActivity.class);
		i.putExtra("user_id", newUser.getUser_id());
		i.putExtra("server_id", newUser.getServer_id());
		startActivity(i);
	}

	/**
	 * Finishing here means back does not return to the login screen once the main screen opens.
	 */
	private void startUserMainActivity(User newUser)
	{
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, UserMainActivity.class);
		intent.putExtra("user_id", newUser.getUser_id());
		startActivity(intent);
		finish();
	}

	/*
	 *ON CLICK EMERGENCY HELP 
	 */
	private void startEmergencyCallActivity()
	{
		// Dials a fixed number directly; without the CALL_PHONE permission it returns silently and
		// never asks for it.
		Intent callIntent = new Intent(Intent.ACTION_CALL); 
		callIntent.setData(Uri.parse("tel:09000000000"));
		if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		startActivity(callIntent);
	}
	
	/**
	 * Changes the locale only in the resource configuration, so already shown text stays the same
	 * until refresh reloads the button labels.
	 */
	public void setLocale(String lang)
	{
		myLocale = new Locale(lang);
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = myLocale;
		res.updateConfiguration(conf, dm);
	}

	public interface DownloadData
	{
		public void OnDownloadCompleteListner();
	}

	/**
	 * Also clears the static userResult, so the next login starts from null.
	 */
	@Override
	public void onDestroy()
	{
		btnLanguage = null;
		btnRegister = null;
		btnLogin = null;
		btnEmergencyCall = null;
		mMyApplication = null;
		prefs = null;
		userResult = null;

		super.onDestroy();
	}

	/**
	 * Two presses within 2000 ms exit. For example, a press at t shows the toast and stores t; a
	 * press at t+1500 finishes; a press at t+2500 would show the toast again.
	 */
	public void doExitApp()
	{

		if ((System.currentTimeMillis() - exitTime) > 2000)
		{
			Toast.makeText(LoginActivity.this,
					R.string.press_again_exit_app, Toast.LENGTH_SHORT)
					.show();
			exitTime = System.currentTimeMillis();
		}
		else
		{
			finish();
		}
	}

	@Override
	public void onBackPressed()
	{
		doExitApp();
	}

	/**
	 * Toggles the language menu. If a child of the content root carries the menu id, it is removed
	 * and the method returns; otherwise the menu is inflated, placed under the language button and
	 * faded in over 100 ms.
	 */
	public void onInflateMenu()
	{
		ViewGroup g = (ViewGroup) findViewById(android.R.id.content);
		for (int i = 0; i < g.getChildCount(); ++i)
		{
			View v = g.getChildAt(i);

			if (v.getId() == R.id.languageMenuListView)
			{
				g.removeViewAt(i);
				return;
			}
		}
		View v = getLayoutInflater().inflate(R.layout.language_menu, null);
		ListView lv = (ListView) v.findViewById(R.id.languageMenuListView);

		MenuAdapter adapter = new MenuAdapter(this,
				StaticMembers.languageMenu);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);

		RelativeLayout lContainerLayout = new RelativeLayout(this);
		lContainerLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The wrapper gets the list's id so the next toggle or hideUserMenu finds it among the
		// content root's direct children.
		lContainerLayout.setId(R.id.languageMenuListView);

		// The menu is as wide as the language button. Its left edge is the button's left plus 5
		// converted by convertToPix, and its top is the logo plus the button row plus 35
		// converted, all read from laid-out views.
		RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
				findViewById(R.id.btnLanguage).getWidth(),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		viewParams.setMargins(
				findViewById(R.id.btnLanguage).getLeft()
						+ AndroidUtils.convertToPix(this, 5),
				findViewById(R.id.logo).getHeight()
						+ findViewById(R.id.rlBtnlout1).getHeight()
						+ AndroidUtils.convertToPix(this, 35), 0, 0);

		v.setLayoutParams(viewParams);

		lContainerLayout.addView(v);

		addContentView(lContainerLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(100);
		set.addAnimation(animation);
		v.startAnimation(set);
	}

	/**
	 * Inflates a new child_menu row on every call, ignoring convertView, and shows
	 * values[position] in lblListItem.
	 */
	private class MenuAdapter extends ArrayAdapter<String>
	{
		String[] values;

		public MenuAdapter(Context context, String[] values)
		{
			super(context, R.layout.child_menu, values);
			this.values = values;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = getLayoutInflater().inflate(R.layout.child_menu, parent,
					false);
			((TextView) v.findViewById(R.id.lblListItem)).setText(values[position]);

			return v;
		}
	}

	/**
	 * The same search as onInflateMenu but close-only; it removes the first match and does nothing
	 * when the menu is not shown.
	 */
	private void hideUserMenu()
	{
		ViewGroup g = (ViewGroup) findViewById(android.R.id.content);
		for (int i = 0; i < g.getChildCount(); ++i)
		{
			View v = g.getChildAt(i);

			if (v.getId() == R.id.languageMenuListView)
			{
				g.removeViewAt(i);
				return;
			}
		}

	}

	/**
	 * The position alone picks the language: 0, 1 and 2 store Language 1, 2 and 3 with locales en,
	 * hi and mr; other positions only close the menu.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		hideUserMenu();
		switch (position)
		{
			case 0:
				prefs.edit()
						.putInt("Language",
								1).apply();
				setLocale("en");
				refresh();
				break;

			case 1:
				prefs.edit()
						.putInt("Language",
								2).apply();
				setLocale("hi");
				refresh();
				break;

			case 2:
				prefs.edit()
						.putInt("Language",
								3).apply();
				setLocale("mr");
				refresh();
				break;

			default:
				break;
		}

	}

	// Re-applies the localized labels after a language change
	private void refresh()
	{
		setValues();
	}

	/**
	 * Fetches patient data on an AsyncTask, stores the patient and, if present, the pregnancy
	 * locally, then publishes a User through the static field that doUserLogin polls. Both
	 * branches of the status check publish a non-null User.
	 */
	private void getPatientsDetails(final String user_id)
	{
		final SharedPreferences pref = MyApplication.getApplication()
				.getSharedPreferences();
		new AsyncTask<Void, Void, Void>()
		{
			String resp = "";

			@Override
			protected Void doInBackground(Void... params)
			{
				CallSoap cs = new CallSoap();
				resp = cs.getPatientInfo(user_id);
				System.out.print("patient details" + resp);
				// A plain substring match, so the status must appear exactly as
				// "result_status":"1" with no spaces.
				if (resp.contains("\"result_status\":\"1\""))
				{
					// Handed to the waiting doUserLogin only once she and her pregnancy are stored
					User userResult = new User();
					try
					{
						JSONObject jsonData = new JSONObject(resp);
						JSONObject fisrtTable = jsonData.getJSONArray(
								"Patient_Primary_Info").getJSONObject(0);

						userResult.setUser_id(fisrtTable
								.getString("Patient_Code_int"));
						userResult.setLogin_name(login_name);
						userResult.setPassword(password);
						userResult.setFirstName(fisrtTable
								.getString("Patient_Fname_var"));
						userResult.setMiddleName(fisrtTable
								.getString("Patient_Mname_var"));
						userResult.setSurname(fisrtTable
								.getString("Patient_Sname_var"));
						userResult.setAddress(fisrtTable
								.getString("Patient_Add_var"));
						userResult.setTown_area(fisrtTable
								.getString("Patient_City_int"));
						userResult.setDistrict(fisrtTable
								.getString("Patient_district"));
						userResult.setState(fisrtTable
								.getString("Patient_State_int"));
						userResult.setDate_of_birth(fisrtTable
								.getString("Patient_DOB_date"));
						userResult.setContact_number(fisrtTable
								.getString("Patient_Mob_var"));
						userResult.setHusband_number(fisrtTable
								.getString("Patient_SecPhone_var"));

						// doUserLogin writes these preferences before starting this task, so the
						// defaults apply only when those values are missing.
						userResult.setDoctors_name(pref.getString(
								"doctorName",
								"Doctor"));
						userResult.setDoctors_id(fisrtTable
								.getString("doctor"));
						userResult.setDoctors_contact_no(pref.getString(
								"doc_contact_no",
								"9000000000"));

						userResult.setSynced_with_server("4");
						userResult.setCreated_date(fisrtTable
								.getString("Patient_created_date"));
						userResult.setAdharId(fisrtTable
								.getString("Patient_Aadhar_ID_var"));

						userResult.setAge(fisrtTable
								.getString("Patient_Age_int"));
						userResult.setValid(fisrtTable.getBoolean("isvalid"));

						userResult.setImage_url(fisrtTable
								.getString("Patient_photo_path_var"));

						userResult.setHighrisk(fisrtTable
								.getBoolean("Is_HighRisk"));
						userResult.setHigh_risk_reason(fisrtTable
								.getString("cause"));
						userResult.setEducation(fisrtTable
								.getString("Patient_Edu_var"));
						userResult.setDrinking(fisrtTable
								.getBoolean("Alcoholic"));
						userResult.setSmoking(fisrtTable
								.getBoolean("Smoking"));
						userResult.seteMailID(fisrtTable
								.getString("Patient_Email"));

						// The patient is saved before the pregnancy table is read, so the patient
						// record exists even if that table is missing or malformed.
						MyApplication.getApplication().getDatabaseHelper()
								.registerNewUer(userResult);

						JSONObject secondTable;
						try
						{
							secondTable = jsonData.getJSONArray(
									"Patient_Pregnancy_detail")
									.getJSONObject(0);
						}
						catch (Exception e)
						{
							// Returning here still runs the finally block, so the User is
							// published without any pregnancy record.
							return null;
						}
						PrimaryInformation userPi = new PrimaryInformation();
						userPi.setUser_id(secondTable
								.getString("Patient_Code_int"));
						userPi.setGravida(secondTable
								.getString("Patient_Gravidity_int"));
						userPi.setParity(secondTable
								.getString("Patient_Parity_int"));
						userPi.setAbortion(secondTable
								.getString("Patient_Abortions_int"));
						userPi.setStill_birth(secondTable
								.getString("Patient_Still_Births_var"));
						userPi.setFirst_pregnancy(secondTable
								.getBoolean("Patient_Is_First_Child"));
						userPi.setLiving_childrens(secondTable
								.getString("Patient_living_children_int"));
						// Only a two-part value sets both lists. For example, "3,M" gives age "3"
						// and sex "M", while "" or "3,M,5" sets neither.
						String[] child = secondTable.getString(
								"Children_info").split(",");
						if (child.length == 2)
						{
							userPi.setAge_list(child[0]);
							userPi.setSex_list(child[1]);
						}
						userPi.setInterval(secondTable
								.getString("Patient_Pregnancy_interval_int"));
						userPi.setNature(secondTable.getString("Nature"));
						userPi.setDate_lmp(secondTable
								.getString("Patient_LMP_date"));
						userPi.setDate_edd(secondTable
								.getString("Patient_EDD_date"));
						userPi.setGest_age(secondTable
								.getString("Patient_Gest_age_int"));
						userPi.setIllness(secondTable
								.getString("Patient_illness_var"));
						userPi.setDate_first_ckh(secondTable
								.getString("Patient_first_checkup_date"));
						// The result is true unless the text contains "No". For example, "Yes" or
						// "" give true, and "No" gives false.
						userPi.setContraseptive_knowledge(
								!secondTable
										.getString("Patient_Contra_know_var")
										.contains("No"));
						userPi.setContra_type(secondTable
								.getString("Patient_Contra_var"));
						userPi.setContra_freq(secondTable
								.getString("Patient_Contra_use_var"));
						// The result is true only when the text contains "Yes".
						userPi.setHigh_risk(secondTable
								.getString("Patient_Is_high_risk_var")
								.contains("Yes"));
						userPi.setSynced_with_server("4");
						userPi.setServer_id("1");
						userPi.setCreated_date(secondTable
								.getString("Patient_Created_date"));

						MyApplication.getApplication().getDatabaseHelper()
								.insertPrimaryInformation(userPi);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						// Marks the failure for doUserLogin; a failure in the pregnancy fields
						// comes after the patient has already been saved locally.
						userResult.setSelected(true);
					}
					finally
					{
						// Publishes whatever was built, which ends the polling loop in
						// doUserLogin.
						LoginActivity.userResult = userResult;
					}
				}
				else
				{
					// No patient came: the waiting doUserLogin ends with the failure
					User failed = new User();
					failed.setSelected(true);
					// With no local variable in this branch, the name refers to the static field.
					userResult = failed;
				}
				return null;
			}
		}.execute(null, null);

	}

	/**
	 * Creates a scroller fragment with the image ids and a target activity name, and adds it to
	 * frame_container without replacing any earlier one.
	 */
	private void addScroller()
	{
		FrameLayout f_container = (FrameLayout) findViewById(R.id.frame_container);
		Fragment fragment = new FragmentSroller();
		Bundle bundle = new Bundle();
		bundle.putIntArray("imageResources", imgRes);
		bundle.putString("className", "com.elterio.activities.SliderDetailsActivity");
		fragment.setArguments(bundle);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(f_container.getId(), fragment);
		ft.commit();
	}
}
