/*
 * Drives the account screens of a signed-in patient under Robolectric by clicking their views,
 * then checks two things: the rows on the phone's SQLite database and the parameters the local
 * SOAP service recorded for each call. signedIn() registers the patient at the service and writes
 * her matching user row and login prefs before every test; stopService() shuts the service
 * afterwards. Private helpers wrap the repeated UI steps: typing, pressing a RangeControl's plus
 * button, picking a date, filling the address dialog and feeding a QR photo. Most of them idle the
 * main looper before returning. Work done off the main thread is awaited with Screens.waitFor,
 * which polls a toast, a prefs flag or a synced_with_server column.
 */
package com.elterio.account;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.elterio.Screens;
import com.elterio.activities.AskDoctorActivity;
import com.elterio.activities.ChangePasswordActivity;
import com.elterio.activities.MyApplication;
import com.elterio.activities.PregnancyDetailsActivity;
import com.elterio.activities.R;
import com.elterio.activities.UnRegistrationActivity;
import com.elterio.activities.mainActivity.UserMainActivity;
import com.elterio.activities.profile.QrCodeActivity;
import com.elterio.activities.profile.UserInfoListMasterDetailActivity;
import com.elterio.classes.CallSoap;
import com.elterio.database.DatabaseHelper;
import com.elterio.objects.PrimaryInformation;
import com.elterio.objects.User;
import com.elterio.services.UpdatesService;
import com.elterio.services.UrbanUpdateService;
import com.elterio.utils.RangeControl;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import soapstub.SoapService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs of a signed-in patient, run through their screens with the stand-in SOAP
 * service up: completing the registration, pregnancy details, password, reference doctor,
 * settings and the profile. Each test starts as the online login leaves a patient: her row and
 * prefs on the phone, her account at the service.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * CODE is the patient code looked up as user_id in every table and sent in every call. LOGIN
	 * serves as both login name and contact number.
	 */
	private static final String CODE = "AP98765432101", LOGIN = "9876543210", PWD = "secret1";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Started fresh in signedIn() and stopped in stopService(), so calls(...) holds only the calls
	 * of the running test.
	 */
	private SoapService service;
	private DatabaseHelper db;
	/**
	 * The prefs the screens themselves write; tests read back flags such as doctor_refered,
	 * Language and is_user_already_loggedin through it.
	 */
	private SharedPreferences prefs;

	@Before
	public void signedIn() throws Exception {
		// Must come first: patientRegristration below is itself a call to this service.
		service = Screens.startService();
		// Creates her account at the service, so the later updatePassword, UpdatePatient and
		// update calls concern a patient it already holds.
		new CallSoap().patientRegristration(CODE, "Asha", "", "Patil", "12 MG Road", "Kothrud", "Maharashtra",
				"Pune", "411038", "07-02-1995", LOGIN, LOGIN, PWD, "", "ElteRio", "India", LOGIN, false, false,
				"", "Graduate", "Veg");
		// The local row as the online login leaves it; the profile tests read its address, state
		// and doctor fields back.
		User u = new User();
		u.setUser_id(CODE);
		u.setFirstName("Asha");
		u.setSurname("Patil");
		u.setLogin_name(LOGIN);
		u.setPassword(PWD);
		u.setContact_number(LOGIN);
		u.setAddress("12 MG Road");
		u.setTown_area("Kothrud");
		u.setDistrict("Pune");
		u.setState("Maharashtra");
		u.setPin_number("411038");
		u.setDate_of_birth("07-02-1995");
		// The profile's doctor section shows this id in input_username, which
		// profileNamesTheDoctorByHerQrCode checks before scanning.
		u.setDoctors_id("ElteRio");
		u.setDoctors_name("drmeera");
		u.setDoctors_contact_no("9800000001");
		// The same value registrationIsCompletedWithTheChildren waits for once UrbanUpdateService
		// has sent the update.
		u.setSynced_with_server("4");
		// The helper the screens use, so rows written here are the rows they read.
		db = MyApplication.getApplication().getDatabaseHelper();
		db.registerNewUer(u);
		prefs = MyApplication.getApplication().getSharedPreferences();
		// commit() writes synchronously, so the screens launched right after already find her
		// signed in.
		prefs.edit().putBoolean("is_user_already_loggedin", true).putString("logged_user_id", CODE)
				.putString("user_id", CODE).putString("loginName", LOGIN).putString("username", "Asha Patil")
				.commit();
	}

	@After
	public void stopService() {
		// The service listens on the fixed port of soap_url, so it has to be stopped before the
		// next test starts it again.
		service.stop();
	}

	/**
	 * Walks all three pages of Complete Registration, checks the local row and the primary
	 * information, then the update that UrbanUpdateService sends.
	 */
	@Test
	public void registrationIsCompletedWithTheChildren() throws Exception {
		// Two living children give the children page exactly two rows, as children() asserts.
		storePregnancy("2");
		UnRegistrationActivity un = Screens.launch(new Intent(app, UnRegistrationActivity.class)
				.putExtra("user_id", CODE));
		type(un, R.id.edtEmail, "asha@example.com");
		// Five digits are refused: the toast below comes up and the first page stays, which the
		// edtHusbandsNo check proves.
		type(un, R.id.edtHusbandsNo, "91234");
		// Calendar months count from 0, so month 1 is February and the stored date reads
		// 01-02-1995.
		pickDate(un.findViewById(R.id.tvDOB), date(1995, 1, 1));
		un.findViewById(R.id.tvAddress).performClick();
		Screens.idle();
		// The address dialog is the latest dialog; its OK button stands in for the whole dialog in
		// fillAddress.
		fillAddress(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk), "5 FC Road", "Shivajinagar", "411005");
		un.findViewById(R.id.btnNext).performClick();
		assertEquals(un.getString(R.string.fill_diab_details_label), ShadowToast.getTextOfLatestToast());
		assertNotNull(un.findViewById(R.id.edtHusbandsNo));

		// A ten-digit number lets Next move on to the children page.
		type(un, R.id.edtHusbandsNo, "9123456780");
		un.findViewById(R.id.btnNext).performClick();
		Screens.idle();
		children(un, "24");
		un.findViewById(R.id.btnNext).performClick();
		Screens.idle();
		((Spinner) un.findViewById(R.id.spnEducation)).setSelection(5);
		((Spinner) un.findViewById(R.id.spnEating)).setSelection(1);
		// Only smoking is set, so drinking stays false in the checks below.
		un.findViewById(R.id.rgbSmokingYes).performClick();
		un.findViewById(R.id.btnSave).performClick();
		assertEquals("Done", ShadowToast.getTextOfLatestToast());
		// Saving starts the home screen rather than any other screen.
		assertEquals(UserMainActivity.class.getName(), Screens.nextIntent(un).getComponent().getClassName());
		// Her age is stored with it, so the next start opens the home screen
		assertEquals(UserMainActivity.class.getName(), Screens.nextIntent(Screens.launchApp()).getComponent().getClassName());

		User u = db.getUserInfo(CODE);
		// Education is read straight from its column; position 5 of the spinner is stored as
		// Graduate and position 1 of the eating spinner as Vegetarian.
		assertEquals("asha@example.com|9123456780|01-02-1995|5 FC Road|Shivajinagar|411005|Graduate|Vegetarian|true|false",
				u.geteMailID() + "|" + u.getHusband_number() + "|" + u.getDate_of_birth() + "|" + u.getAddress() + "|"
						+ u.getTown_area() + "|" + u.getPin_number() + "|" + value("tbl_register_user", "education") + "|"
						+ u.getEating() + "|" + u.isSmoking() + "|" + u.isDrinking());
		PrimaryInformation pi = db.getPrimaryInfo(CODE);
		// Ages and sexes are joined with "~" in row order: the first child keeps the default Male,
		// the second was set to Female.
		assertEquals("4~2|Male~Female|24", pi.getAge_list() + "|" + pi.getSex_list() + "|" + pi.getInterval());

		// Saving must have started UrbanUpdateService; runService checks that and runs it.
		runService(UrbanUpdateService.class);
		// The service sends on another thread, so the column is polled until it reads "4".
		Screens.waitFor("the update to be sent", () -> "4".equals(value("tbl_register_user", "synced_with_server")));
		// The first and only UpdatePatientInfo call; its fields match what was typed, with the
		// date in dd-MM-yyyy.
		Map<String, String> sent = service.calls("UpdatePatientInfo").get(0);
		assertEquals(CODE + "|9123456780|asha@example.com|5 FC Road|411005|01-02-1995|Graduate|Vegetarian|true|4~2|Male~Female|24",
				sent.get("user_id") + "|" + sent.get("second_phone") + "|" + sent.get("email") + "|" + sent.get("address")
						+ "|" + sent.get("pin") + "|" + sent.get("date_of_birth") + "|" + sent.get("education") + "|"
						+ sent.get("eating") + "|" + sent.get("smoking") + "|" + sent.get("child_age_list") + "|"
						+ sent.get("child_sex_list") + "|" + sent.get("pregnancy_interval"));
	}

	/**
	 * An empty interval is refused with the same toast, and the page stays, as rcInterval is still
	 * there.
	 */
	@Test
	public void theChildrenPageAsksForAnIntervalLeftEmpty() throws Exception {
		UnRegistrationActivity un = pastFirstPage("2");
		children(un, "");
		un.findViewById(R.id.btnNext).performClick();
		assertEquals(un.getString(R.string.fill_diab_details_label), ShadowToast.getTextOfLatestToast());
		assertNotNull(un.findViewById(R.id.rcInterval));
	}

	/**
	 * Twelve children do not fit on screen, so the ListView reuses row views while scrolling; each
	 * age and sex has to survive that reuse.
	 */
	@Test
	public void childrenKeepTheirAgeAndSexWhileTheListScrolls() throws Exception {
		UnRegistrationActivity un = pastFirstPage("12");
		ListView list = (ListView) un.findViewById(R.id.listView);
		// Proves the list really recycles: fewer rows exist than children.
		assertTrue(list.getChildCount() < 12);
		// each child is scrolled to the top and given her age, every third a girl
		for (int i = 0; i < 12; i++) {
			// setSelection scrolls child i to the top where it can; near the end of the list it
			// cannot, so the first visible position stays below i.
			list.setSelection(i);
			Screens.idle();
			// Turns the list position into a child index; with i = 11 and first visible position 6
			// this is child 5.
			View row = list.getChildAt(i - list.getFirstVisiblePosition());
			// Ages start from 0, so i + 1 presses give child i the age i + 1, 1 to 12.
			plus(row, R.id.rcAge, i + 1);
			// i = 0, 3, 6 and 9 become girls, which are the Female entries 1, 4, 7 and 10 of the
			// expected list.
			if (i % 3 == 0) {
				row.findViewById(R.id.rgbFemale).performClick();
			}
		}
		// Back at the top, the first row was rebuilt from a recycled view; it still has to show
		// age 1 and a checked Female button.
		list.setSelection(0);
		Screens.idle();
		View first = list.getChildAt(0);
		assertEquals("1|true", ((RangeControl) first.findViewById(R.id.rcAge)).getText() + "|"
				+ ((RadioButton) first.findViewById(R.id.rgbFemale)).isChecked());
		((RangeControl) un.findViewById(R.id.rcInterval)).setText("24");
		un.findViewById(R.id.btnNext).performClick();
		Screens.idle();
		((Spinner) un.findViewById(R.id.spnEducation)).setSelection(5);
		((Spinner) un.findViewById(R.id.spnEating)).setSelection(1);
		un.findViewById(R.id.btnSave).performClick();
		assertEquals("Done", ShadowToast.getTextOfLatestToast());
		PrimaryInformation pi = db.getPrimaryInfo(CODE);
		// All twelve ages and sexes come back in order, so no row took another's values.
		assertEquals("1~2~3~4~5~6~7~8~9~10~11~12|Female~Male~Male~Female~Male~Male~Female~Male~Male~Female~Male~Male",
				pi.getAge_list() + "|" + pi.getSex_list());
	}

	/**
	 * With no living children, Next jumps from the first page to the last and Back jumps from the
	 * last to the first.
	 */
	@Test
	public void withoutLivingChildrenTheChildrenPageIsSkippedBothWays() throws Exception {
		UnRegistrationActivity un = pastFirstPage("0");
		// The education spinner belongs to the last page, so the children page was skipped.
		assertNotNull(un.findViewById(R.id.spnEducation));
		assertEquals(View.VISIBLE, un.findViewById(R.id.btnSave).getVisibility());
		// Saving with the last page untouched is refused with a toast and starts no screen.
		un.findViewById(R.id.btnSave).performClick();
		assertEquals(un.getString(R.string.unreg_fill_correct_info_label), ShadowToast.getTextOfLatestToast());
		assertNull(Screens.nextIntent(un));

		// Back leads straight to the first page again, with its email field and Next button.
		un.onBackPressed();
		Screens.idle();
		assertNotNull(un.findViewById(R.id.edtEmail));
		assertEquals(View.VISIBLE, un.findViewById(R.id.btnNext).getVisibility());
	}

	/**
	 * Fills the pregnancy details of a repeat pregnancy, checks the stored primary information and
	 * what UpdatesService sends.
	 */
	@Test
	public void pregnancyDetailsAreStoredAndSent() throws Exception {
		PregnancyDetailsActivity pd = Screens.launch(new Intent(app, PregnancyDetailsActivity.class)
				.putExtra("user_id", CODE));
		// 73 days is 10 full weeks and 3 days, which gives the gestational age 10 checked below.
		Calendar lmp = daysAgo(73);
		pickDate(pd.findViewById(R.id.tvLMP), lmp);
		// The first check-up lies after the LMP, which the date check requires.
		pickDate(pd.findViewById(R.id.txtFirstCheckupValue), daysAgo(40));
		// No to first pregnancy; the service later gets is_first_pregnancy false.
		pd.findViewById(R.id.rgbNo).performClick();
		// Gravida starts at 1, so one press makes it 2; with parity 2 the save is refused as
		// Invalid Gravida.
		plus(pd, R.id.rcGravida, 1);
		plus(pd, R.id.rcParity, 2);
		((Spinner) pd.findViewById(R.id.spnNature)).setSelection(1);
		pd.findViewById(R.id.btnSave).performClick();
		assertEquals("Invalid Gravida", ShadowToast.getTextOfLatestToast());
		assertNull(Screens.nextIntent(pd));

		// One more press takes gravida to 3, above parity 2, and the save passes.
		plus(pd, R.id.rcGravida, 1);
		// Two living children give the two rows children() fills.
		plus(pd, R.id.rcLivingChildern, 2);
		children(pd, "24");
		pd.findViewById(R.id.btnSave).performClick();
		assertEquals(UserMainActivity.class.getName(), Screens.nextIntent(pd).getComponent().getClassName());

		// The due date is the LMP plus nine months and seven days; from 73 days ago that is 9
		// months minus 66 days ahead.
		Calendar edd = (Calendar) lmp.clone();
		edd.add(Calendar.MONTH, 9);
		edd.add(Calendar.DATE, 7);
		// One string is built for both checks, so the stored row and the sent call must agree
		// field for field.
		String expected = CODE + "|3|2|2|4~2|Male~Female|24|Normal|" + format(lmp) + "|" + format(edd) + "|10";
		PrimaryInformation pi = db.getPrimaryInfo(CODE);
		assertEquals(expected, CODE + "|" + pi.getGravida() + "|" + pi.getParity() + "|" + pi.getLiving_childrens()
				+ "|" + pi.getAge_list() + "|" + pi.getSex_list() + "|" + pi.getInterval() + "|" + pi.getNature() + "|"
				+ pi.getDate_lmp() + "|" + pi.getDate_edd() + "|" + pi.getGest_age());

		// Saving must have started UpdatesService; runService checks it and runs it.
		runService(UpdatesService.class);
		// The primary information counts as sent once its synced_with_server reads "1".
		Screens.waitFor("the details to be sent", () -> "1".equals(value("tbl_primary_information", "synced_with_server")));
		Map<String, String> sent = service.calls("primaryInfo_Call").get(0);
		assertEquals(expected, sent.get("patient_code") + "|" + sent.get("gravidity") + "|" + sent.get("parity") + "|"
				+ sent.get("living_children") + "|" + sent.get("child_age_list") + "|" + sent.get("child_sex_list") + "|"
				+ sent.get("pregnancy_interval") + "|" + sent.get("previous_delivery_nature") + "|" + sent.get("lmp")
				+ "|" + sent.get("edd") + "|" + sent.get("gestational_age"));
		assertEquals("false", sent.get("is_first_pregnancy"));
	}

	/**
	 * No dates gives an alert; a future LMP and a check-up before the LMP are both rejected by
	 * leaving the field empty.
	 */
	@Test
	public void pregnancyDetailsNeedAPastLmpAndACheckupAfterIt() throws Exception {
		// Started without a user_id extra.
		PregnancyDetailsActivity pd = Screens.launch(PregnancyDetailsActivity.class);
		pd.findViewById(R.id.btnSave).performClick();
		Screens.idle();
		assertEquals("Select a Valid Date", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(Screens.nextIntent(pd));

		// A negative count goes forward: three days from now.
		Calendar future = daysAgo(-3);
		pickDate(pd.findViewById(R.id.tvLMP), future);
		assertEquals("", ((TextView) pd.findViewById(R.id.tvLMP)).getText().toString());
		pickDate(pd.findViewById(R.id.tvLMP), daysAgo(30));
		// 35 days ago lies five days before the LMP of 30 days ago.
		pickDate(pd.findViewById(R.id.txtFirstCheckupValue), daysAgo(35));
		assertEquals("", ((TextView) pd.findViewById(R.id.txtFirstCheckupValue)).getText().toString());
		pickDate(pd.findViewById(R.id.txtFirstCheckupValue), daysAgo(20));

		// a first pregnancy stores the fixed counters and no children
		pd.findViewById(R.id.btnSave).performClick();
		assertNotNull(Screens.nextIntent(pd));
		PrimaryInformation pi = db.getPrimaryInfo(CODE);
		// A first pregnancy stores gravida 1, parity 0, no living children, an age list of "0" and
		// an empty sex list.
		assertEquals("true|1|0|0|0|", pi.getFirst_pregnancy() + "|" + pi.getGravida() + "|" + pi.getParity() + "|"
				+ pi.getLiving_childrens() + "|" + pi.getAge_list() + "|" + pi.getSex_list());
	}

	/**
	 * A wrong old password and a mismatched confirmation are both refused without any call; a
	 * valid change updates the service, the local login and the prefs.
	 */
	@Test
	public void passwordChangeHoldsOnThePhoneAndAtTheService() throws Exception {
		ChangePasswordActivity cp = Screens.launch(ChangePasswordActivity.class);
		changePassword(cp, "wrong", "newpass2", "newpass2");
		assertEquals("invalid old password", ShadowToast.getTextOfLatestToast());
		changePassword(cp, PWD, "newpass2", "newpass3");
		assertEquals(cp.getString(R.string.incorrect_confirm_pwd_label), ShadowToast.getTextOfLatestToast());
		// Both refusals happened on the phone: nothing reached the service.
		assertTrue(service.calls("updatePassword").isEmpty());

		changePassword(cp, PWD, "newpass2", "newpass2");
		waitForToast(cp.getString(R.string.pwd_change_done_label));
		// The first updatePassword call carries the login name, the old and the new password.
		assertEquals(LOGIN + "|" + PWD + "|newpass2", call("updatePassword", 0, "login_name", "old_password", "new_password"));
		// Locally the new password now logs in and the old one no longer does.
		assertNotNull(db.isUserLogin(LOGIN, "newpass2"));
		assertNull(db.isUserLogin(LOGIN, PWD));
		// The change also drops the kept sign-in flag.
		assertFalse(prefs.contains("is_user_already_loggedin"));

		// the next change is checked against the new password
		ShadowToast.reset();
		// The reset above clears the earlier toast, which carries the same text; otherwise
		// waitForToast would succeed at once.
		changePassword(cp, "newpass2", "newpass3", "newpass3");
		waitForToast(cp.getString(R.string.pwd_change_done_label));
		assertEquals(LOGIN + "|newpass2|newpass3", call("updatePassword", 1, "login_name", "old_password", "new_password"));
	}

	/**
	 * Without a network, neither screen reaches the service and both stay open.
	 */
	@Test
	public void offlineNeitherPasswordNorDoctorChanges() throws Exception {
		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ChangePasswordActivity cp = Screens.launch(ChangePasswordActivity.class);
		changePassword(cp, PWD, "newpass2", "newpass2");
		waitForToast(cp.getString(R.string.check_network_connection_label));
		// The old password still logs in locally.
		assertNotNull(db.isUserLogin(LOGIN, PWD));

		AskDoctorActivity ask = Screens.launch(AskDoctorActivity.class);
		type(ask, R.id.etDoctorName, "Dr Rao");
		ask.findViewById(R.id.btnUpoad).performClick();
		assertEquals("Please check Your Internet Connection", ShadowToast.getTextOfLatestToast());
		assertFalse(ask.isFinishing());
		// Neither call reached the service.
		assertTrue(service.calls("updatePassword").isEmpty() && service.calls("saveRefrenceDoctor").isEmpty());
	}

	/**
	 * Skip closes the screen; a mobile number without a name is refused; a full entry closes the
	 * screen, sends one call and sets doctor_refered.
	 */
	@Test
	public void referenceDoctorIsSentOrSkipped() throws Exception {
		AskDoctorActivity ask = Screens.launch(AskDoctorActivity.class);
		ask.findViewById(R.id.btnSkip).performClick();
		assertTrue(ask.isFinishing());

		ask = Screens.launch(AskDoctorActivity.class);
		type(ask, R.id.etMobileNo, "9811122233");
		ask.findViewById(R.id.btnUpoad).performClick();
		assertEquals("Enter Doctor's name", ShadowToast.getTextOfLatestToast());
		assertFalse(ask.isFinishing());
		// The refused entry did not mark the doctor as named.
		assertFalse(prefs.getBoolean("doctor_refered", false));

		type(ask, R.id.etDoctorName, "Dr Rao");
		type(ask, R.id.etCty, "Pune");
		type(ask, R.id.etState, "Maharashtra");
		type(ask, R.id.etCountry, "India");
		ask.findViewById(R.id.btnUpoad).performClick();
		assertTrue(ask.isFinishing());
		// The call runs off the main thread; the flag is set once it returns.
		Screens.waitFor("the doctor to be named", () -> prefs.getBoolean("doctor_refered", false));
		// The landline is empty and the location joins city, state and country with ", ".
		assertEquals(CODE + "|Dr Rao|9811122233||Pune, Maharashtra, India",
				call("saveRefrenceDoctor", 0, "patient_code", "doctor_name", "mobile", "landline", "location"));
		assertEquals(1, service.calls("saveRefrenceDoctor").size());
	}

	/**
	 * Opens the settings page from the drawer and checks rural mode, language, the password link
	 * and About.
	 */
	@Test
	public void settingsSwitchRuralModeAndLanguageAndOpenPasswordAndAbout() throws Exception {
		UserMainActivity home = Screens.launch(new Intent(app, UserMainActivity.class).putExtra("user_id", CODE));
		// Runs the home screen's delayed work first, so the screens it starts are cleared before
		// the settings are used.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Leaves only the screens opened later as next started activities.
		shadowOf(home).clearNextStartedActivities();
		((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_manage, 0);
		Screens.idle();

		TextView mode = (TextView) home.findViewById(R.id.tvMode);
		assertEquals("Off", mode.getText().toString());
		home.findViewById(R.id.llRuralMode).performClick();
		// Rural mode On switches the register screen to RegistrationActivity; Off switches it back
		// to RegisterPatientActivity.
		assertEquals("On|com.elterio.activities.RegistrationActivity", mode.getText() + "|" + prefs.getString("RegisterClassName", ""));
		home.findViewById(R.id.llRuralMode).performClick();
		assertEquals("Off|com.elterio.activities.RegisterPatientActivity", mode.getText() + "|" + prefs.getString("RegisterClassName", ""));

		((Spinner) home.findViewById(R.id.spnLanguage)).setSelection(2);
		Screens.idle();
		// Spinner position 2 is stored as Language 3, one above the position.
		assertEquals(3, prefs.getInt("Language", 0));
		// The rural mode label is shown in the new language at once.
		assertEquals("ग्रामीण मोड", ((TextView) home.findViewById(R.id.txtRuralMode)).getText().toString());

		home.findViewById(R.id.llChangePassword).performClick();
		assertEquals(ChangePasswordActivity.class.getName(), Screens.nextIntent(home).getComponent().getClassName());
		home.findViewById(R.id.llAbout).performClick();
		Screens.idle();
		// The About page shows a version text ending in " 1.0".
		assertTrue(((TextView) home.findViewById(R.id.txtVersion)).getText().toString().endsWith(" 1.0"));
	}

	/**
	 * Edits the personal section, then the contact section, checking each UpdatePatient call and
	 * the local row.
	 */
	@Test
	public void profileEditsPersonalAndContactDetails() throws Exception {
		Activity profile = Screens.launch(UserInfoListMasterDetailActivity.class);
		open(profile, 0);
		// The address lines are address, town, country, state, district and pin, each followed by
		// a newline.
		assertEquals("12 MG Road\nKothrud\nIndia\nMaharashtra\nPune\n411038\n", text(profile, R.id.input_address));
		shadowOf(profile).clickMenuItem(R.id.action_edit_);
		// Month 2 counts from 0, so this is 9 March 1995.
		pickDate(profile.findViewById(R.id.input_date), date(1995, 2, 9));
		profile.findViewById(R.id.input_address).performClick();
		Screens.idle();
		Spinner district = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spnDistrict);
		// Picks the district by name through the adapter's position for it.
		district.setSelection(((ArrayAdapter<String>) district.getAdapter()).getPosition("Nashik"));
		fillAddress(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk), "5 FC Road", "Shivajinagar", "411005");
		shadowOf(profile).clickMenuItem(R.id.action_done);
		waitForToast("Update  successful");
		// The sent date reads 03-09-1995 month first, while the stored one reads 09-03-1995 day
		// first; the town goes as Patient_City_int and the state goes as 20.
		Map<String, String> sent = pairs(0);
		assertEquals(CODE + "|03-09-1995|5 FC Road|Shivajinagar|20|Nashik|411005", sent.get("Patient_Code_int") + "|"
				+ sent.get("Patient_DOB_date") + "|" + sent.get("Patient_Add_var") + "|" + sent.get("Patient_City_int")
				+ "|" + sent.get("Patient_State_int") + "|" + sent.get("Patient_district") + "|" + sent.get("Pincode"));
		User u = db.getUserInfo(CODE);
		assertEquals("09-03-1995|5 FC Road|20|Nashik|411005", u.getDate_of_birth() + "|" + u.getAddress() + "|"
				+ u.getState() + "|" + u.getDistrict() + "|" + u.getPin_number());

		open(profile, 1);
		shadowOf(profile).clickMenuItem(R.id.action_edit_);
		type(profile, R.id.input_second_mobile_no, "9123456780");
		type(profile, R.id.input_email, "asha@example");
		shadowOf(profile).clickMenuItem(R.id.action_done);
		// An address without a dot after the at sign is refused with an error on the email field.
		assertEquals("Enter valid EmailID",
				((TextInputLayout) profile.findViewById(R.id.input_layout_email)).getError().toString());
		// Edit is chosen again before correcting the email.
		shadowOf(profile).clickMenuItem(R.id.action_edit_);
		type(profile, R.id.input_email, "asha@example.com");
		// Clears the previous success toast so the wait below needs a new one.
		ShadowToast.reset();
		shadowOf(profile).clickMenuItem(R.id.action_done);
		waitForToast("Update  successful");
		// Two successful saves, two UpdatePatient calls; the refused email made none.
		assertEquals(2, service.calls("UpdatePatient").size());
		assertEquals("9123456780|asha@example.com", pairs(1).get("Patient_SecPhone_var") + "|" + pairs(1).get("Patient_Email"));
		u = db.getUserInfo(CODE);
		assertEquals("9123456780|asha@example.com", u.getHusband_number() + "|" + u.geteMailID());
	}

	/**
	 * Each save is followed at once by a switch to another section, before the reply is handled;
	 * the update must still be stored.
	 */
	@Test
	public void profileUpdatesHoldWhenSheLeavesThePageAndOnTheNextEdit() throws Exception {
		UserInfoListMasterDetailActivity profile = Screens.launch(UserInfoListMasterDetailActivity.class);
		open(profile, 0);
		shadowOf(profile).clickMenuItem(R.id.action_edit_);
		pickDate(profile.findViewById(R.id.input_date), date(1995, 2, 9));
		shadowOf(profile).clickMenuItem(R.id.action_done);
		// Switches sections before the reply comes in.
		leaveFor(profile, 1);
		waitForToast("Update  successful");
		// The date was stored; the state, unchanged, stays 20.
		assertEquals("09-03-1995|20", db.getUserInfo(CODE).getDate_of_birth() + "|" + db.getUserInfo(CODE).getState());

		shadowOf(profile).clickMenuItem(R.id.action_edit_);
		type(profile, R.id.input_second_mobile_no, "9123456780");
		type(profile, R.id.input_email, "asha@example.com");
		ShadowToast.reset();
		shadowOf(profile).clickMenuItem(R.id.action_done);
		leaveFor(profile, 0);
		waitForToast("Update  successful");
		assertEquals("asha@example.com", db.getUserInfo(CODE).geteMailID());

		// the state stored as its index is shown, sent and offered by its name again
		assertEquals("12 MG Road\nKothrud\nIndia\nMaharashtra\nPune\n411038\n", text(profile, R.id.input_address));
		shadowOf(profile).clickMenuItem(R.id.action_edit_);
		// Clears the earlier success toast so the wait needs a new one.
		ShadowToast.reset();
		shadowOf(profile).clickMenuItem(R.id.action_done);
		waitForToast("Update  successful");
		// Saving with no change sends 20 and keeps 20 stored.
		assertEquals("20|20", pairs(2).get("Patient_State_int") + "|" + db.getUserInfo(CODE).getState());
		shadowOf(profile).clickMenuItem(R.id.action_edit_);
		profile.findViewById(R.id.input_address).performClick();
		Screens.idle();
		// The address dialog preselects the state by name.
		assertEquals("Maharashtra", ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spnState)).getSelectedItem());
	}

	/**
	 * A state code that is not an index is shown unchanged; a missing address blocks the save.
	 */
	@Test
	public void profileShowsAStateCodeAsStoredAndAsksForAMissingAddress() throws Exception {
		// Every row of the table gets the code, which here is only her row.
		sql("UPDATE tbl_register_user SET state='MH'");
		Activity profile = Screens.launch(UserInfoListMasterDetailActivity.class);
		open(profile, 0);
		assertEquals("12 MG Road\nKothrud\nIndia\nMH\nPune\n411038\n", text(profile, R.id.input_address));

		// Clears all address columns, so the page opens with an empty address.
		sql("UPDATE tbl_register_user SET address=NULL, town_area=NULL, state=NULL, district=NULL, pin_code=NULL");
		profile = Screens.launch(UserInfoListMasterDetailActivity.class);
		open(profile, 0);
		shadowOf(profile).clickMenuItem(R.id.action_edit_);
		shadowOf(profile).clickMenuItem(R.id.action_done);
		// The error text ends in a space.
		assertEquals("Enter Address ", ((TextInputLayout) profile.findViewById(R.id.input_layout_address)).getError().toString());
		// The refused save sent nothing.
		assertTrue(service.calls("UpdatePatient").isEmpty());
	}

	/**
	 * Scans QR codes on the doctor section: a foreign code is refused, a known code fills the
	 * doctor and is saved, an unknown one keeps the doctor.
	 */
	@Test
	public void profileNamesTheDoctorByHerQrCode() throws Exception {
		Activity profile = Screens.launch(UserInfoListMasterDetailActivity.class);
		open(profile, 2);
		assertEquals("ElteRio", text(profile, R.id.input_username));
		// A text without the expected prefix is refused before any lookup.
		scan(profile, "https://example.com/DOC42");
		assertEquals("Invalid QR Code", ShadowToast.getTextOfLatestToast());
		assertTrue(service.calls("getQrCodeDetails").isEmpty());

		scan(profile, "ElteRio:DOC42");
		Screens.waitFor("the doctor's details", () -> "DOC42".equals(text(profile, R.id.input_username)));
		// The lookup gets the text after the prefix, colon included.
		assertEquals(":DOC42", call("getQrCodeDetails", 0, "code"));
		// The name and contact come from the service's reply.
		assertEquals("Arun Kulkarni|9800000042", text(profile, R.id.input_name) + "|" + text(profile, R.id.input_contact));
		shadowOf(profile).clickMenuItem(R.id.action_done);
		waitForToast("Update  successful");
		// The save sends the new doctor id under Doctor.
		assertEquals(CODE + "|DOC42", pairs(0).get("Patient_Code_int") + "|" + pairs(0).get("Doctor"));
		User u = db.getUserInfo(CODE);
		assertEquals("DOC42|Arun Kulkarni|9800000042", u.getDoctors_id() + "|" + u.getDoctors_name() + "|"
				+ u.getDoctors_contact_no());

		// a code the service does not know frees the screen and keeps her doctor
		scan(profile, "ElteRio:DOC99");
		// The lookup dialog closes once the unknown code has been answered.
		Screens.waitFor("the lookup to end", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("DOC42", text(profile, R.id.input_username));
	}

	/* Complete Registration for a pregnancy with that many living children, its first page filled in */
	private UnRegistrationActivity pastFirstPage(String livingChildren) {
		// The children page needs the stored primary information to know how many rows to show.
		storePregnancy(livingChildren);
		// Started without a user_id extra.
		UnRegistrationActivity un = Screens.launch(UnRegistrationActivity.class);
		type(un, R.id.edtEmail, "asha@example.com");
		type(un, R.id.edtHusbandsNo, "9123456780");
		un.findViewById(R.id.btnNext).performClick();
		Screens.idle();
		return un;
	}

	/* What the login stores from the service for a pregnancy with that many living children */
	private void storePregnancy(String livingChildren) {
		// Parity is set equal to the living children.
		PrimaryInformation pi = new PrimaryInformation();
		pi.setUser_id(CODE);
		pi.setGravida("3");
		pi.setParity(livingChildren);
		pi.setLiving_childrens(livingChildren);
		pi.setFirst_pregnancy(false);
		pi.setContraseptive_knowledge(true);
		pi.setHigh_risk(false);
		// Counts as already synced, with a server id, as after a login.
		pi.setSynced_with_server("4");
		pi.setServer_id("1");
		db.insertPrimaryInformation(pi);
	}

	/* Two living children, aged 4 (a boy) and 2 (a girl), and the interval since the last delivery */
	private static void children(Activity screen, String interval) {
		// Expects exactly two rows, so the pregnancy must have two living children.
		ListView list = (ListView) screen.findViewById(R.id.listView);
		assertEquals(2, list.getChildCount());
		// Ages start from 0, so four presses give 4 and two give 2; the first child keeps the
		// default Male.
		plus(list.getChildAt(0), R.id.rcAge, 4);
		plus(list.getChildAt(1), R.id.rcAge, 2);
		list.getChildAt(1).findViewById(R.id.rgbFemale).performClick();
		((RangeControl) screen.findViewById(R.id.rcInterval)).setText(interval);
	}

	private static void plus(Activity screen, int id, int times) {
		plus(screen.getWindow().getDecorView(), id, times);
	}

	private static void plus(View root, int id, int times) {
		// Each press goes to the ivPlus button inside the RangeControl with that id.
		for (int i = 0; i < times; i++) {
			root.findViewById(id).findViewById(R.id.ivPlus).performClick();
		}
		// One idle after all presses lets posted updates of the screen run.
		Screens.idle();
	}

	/**
	 * Sets the text directly, so no key events are sent.
	 */
	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void fillAddress(View ok, String building, String town, String pin) {
		// The button's root view is the dialog's, so the three fields are found there.
		View dialog = ok.getRootView();
		((TextView) dialog.findViewById(R.id.edtBulding)).setText(building);
		((TextView) dialog.findViewById(R.id.edtTownArea)).setText(town);
		((TextView) dialog.findViewById(R.id.edtPinNumber)).setText(pin);
		ok.performClick();
		Screens.idle();
	}

	/**
	 * Opens the date picker by clicking the field and confirms a date; the screen may still reject
	 * it, leaving the field empty.
	 */
	private static void pickDate(View field, Calendar day) {
		field.performClick();
		Screens.idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month stays 0-based, as Calendar and DatePickerDialog both use it.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
	}

	private static Calendar date(int year, int month, int day) {
		// Keeps today's time of day; only the date is set.
		Calendar c = Calendar.getInstance();
		c.set(year, month, day);
		return c;
	}

	/**
	 * Today minus the days; a negative count gives a future day.
	 */
	private static Calendar daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -days);
		return c;
	}

	private static String format(Calendar c) {
		// dd-MM-yyyy; Calendar months count from 0, hence the +1.
		return String.format("%02d-%02d-%04d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
	}

	/**
	 * Only clicks Update; callers then check the toast and calls.
	 */
	private static void changePassword(Activity cp, String old, String fresh, String confirm) {
		type(cp, R.id.edtOldPassword, old);
		type(cp, R.id.edtNewPasword, fresh);
		type(cp, R.id.edtConfirmPasword, confirm);
		cp.findViewById(R.id.btnUpdate).performClick();
	}

	private static void waitForToast(String text) {
		// Polls because the toast of a network call shows after its thread ends.
		Screens.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/* Picks a section of the profile list */
	private static void open(Activity profile, int section) {
		ListView list = (ListView) profile.findViewById(R.id.listView);
		// The position and the id are both the section index, the item view being the child at
		// that index.
		list.performItemClick(list.getChildAt(section), section, section);
		Screens.idle();
	}

	/* Picks another section at once, before the reply to an update comes */
	private static void leaveFor(UserInfoListMasterDetailActivity profile, int section) {
		ListView list = (ListView) profile.findViewById(R.id.listView);
		list.performItemClick(list.getChildAt(section), section, section);
		// Makes the section switch happen now rather than on the next idle.
		profile.getSupportFragmentManager().executePendingTransactions();
	}

	/* Edit on the doctor section: QrCodeActivity photographs a QR code holding the text */
	private static void scan(Activity profile, String text) throws Exception {
		// On the doctor section, edit starts QrCodeActivity, the next started screen of the
		// profile.
		shadowOf(profile).clickMenuItem(R.id.action_edit_);
		Intent scanner = shadowOf(profile).getNextStartedActivity();
		QrCodeActivity qr = Screens.launch(scanner);
		// ZXing draws the text as a 200 by 200 QR code, copied pixel by pixel into the photo:
		// black when set, white otherwise.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				photo.setPixel(x, y, code.get(x, y) ? 0xff000000 : 0xffffffff);
			}
		}
		// Returns the photo as the "data" extra to the screen QrCodeActivity started; it then has
		// to finish with a result.
		shadowOf(qr).receiveResult(shadowOf(qr).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", photo));
		assertTrue(qr.isFinishing());
		// The scanner's result goes back to the profile as the answer to its own request.
		shadowOf(profile).receiveResult(scanner, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
		Screens.idle();
	}

	private void runService(Class<? extends Service> type) {
		// Takes the next started service, so each service can be run only once this way.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(type.getName(), started.getComponent().getClassName());
		// startId 1 with no flags, as a first start.
		Robolectric.buildService(type, started).create().startCommand(0, 1);
	}

	/* The named parameters of a call the stand-in received, joined by "|" */
	private String call(String method, int index, String... names) {
		Map<String, String> params = service.calls(method).get(index);
		StringBuilder joined = new StringBuilder();
		for (String name : names) {
			// A missing parameter comes out as "null".
			joined.append(joined.length() > 0 ? "|" : "").append(params.get(name));
		}
		return joined.toString();
	}

	/* The key-value pairs of an UpdatePatient call */
	private Map<String, String> pairs(int index) throws Exception {
		// UpdatePatient sends its fields as a JSON array of key and value objects.
		JSONArray array = new JSONArray(service.calls("UpdatePatient").get(index).get("keyValueJsonArray"));
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject pair = array.getJSONObject(i);
			map.put(pair.getString("key"), pair.getString("value"));
		}
		return map;
	}

	private void sql(String statement) {
		// A separate connection to the phone's database file, closed after the statement.
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(app.getDatabasePath("elterio").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		sql.execSQL(statement);
		sql.close();
	}

	/* A column of the patient's row in a table of the phone's database */
	private String value(String table, String column) {
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(app.getDatabasePath("elterio").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		// Only tables with a user_id column can be read; the first matching row is taken, null
		// when none matches.
		Cursor c = sql.rawQuery("SELECT " + column + " FROM " + table + " WHERE user_id=?", new String[] { CODE });
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		sql.close();
		return value;
	}
}
