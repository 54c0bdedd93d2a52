/*
 * Runs the account screens under Robolectric against a local SOAP service started per test.
 * Covered are the splash route set by the disclaimer flag and the remembered user, the login
 * dialog, language choice, the help-line call, two-page self-registration and rural registration.
 * Tests seed users straight into DatabaseHelper with localUser, act by clicking views, then check
 * the next started intent, the shared preferences, the stored user and the calls the service
 * recorded. Two tests watch the static userResult fields from another thread to prove the user is
 * stored before being handed over. The watchdog thread can set those fields to end a wait that
 * would otherwise never end.
 */
package com.elterio.login;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elterio.Screens;
import com.elterio.activities.DisclaimerActivity;
import com.elterio.activities.LoginActivity;
import com.elterio.activities.MyApplication;
import com.elterio.activities.PaatientRegistrationActivity;
import com.elterio.activities.PregnancyDetailsActivity;
import com.elterio.activities.R;
import com.elterio.activities.RegistrationActivity;
import com.elterio.activities.UnRegistrationActivity;
import com.elterio.activities.mainActivity.UserMainActivity;
import com.elterio.classes.Common;
import com.elterio.database.DatabaseHelper;
import com.elterio.objects.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

import soapstub.SoapService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs from the login screen: disclaimer, auto-login, log in, language, technical
 * help, registering herself and rural registration, run against the stand-in SOAP service.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

	/**
	 * Class name the rural-mode switch stores under RegisterClassName.
	 */
	private static final String RURAL = "com.elterio.activities.RegistrationActivity";

	/**
	 * Started in setUp and stopped in tearDown. Tests that stop it midway start it again at their
	 * end, so tearDown has one to stop.
	 */
	private SoapService service;
	private MyApplication app;
	private SharedPreferences prefs;
	private DatabaseHelper db;
	/**
	 * Set by a watchdog thread and read by the test thread, hence volatile. It is never reset
	 * within a test, so one hang also fails the later checks of that test.
	 */
	private volatile boolean hung;

	@Before
	public void setUp() throws Exception {
		service = Screens.startService();
		app = MyApplication.getApplication();
		prefs = app.getSharedPreferences();
		db = app.getDatabaseHelper();
	}

	@After
	public void tearDown() {
		service.stop();
		// Puts the app's resources back to English after tests that switch language.
		locale("en");
	}

	@Test
	public void acceptingTheDisclaimerLeadsToLoginForGood() throws Exception {
		// The login opened by the launch finishes at once and opens the disclaimer, because the
		// disclaimer is not yet accepted.
		Activity login = Screens.next(Screens.launchApp());
		assertTrue(login.isFinishing());
		Activity disclaimer = Screens.next(login);
		assertTrue(disclaimer instanceof DisclaimerActivity);
		// Expected texts are the first Title and Content entries of the terms_of_use asset.
		JSONObject terms = new JSONObject(Common.getJsonStringFromAssetsFile(app, "terms_of_use"));
		assertEquals(terms.getJSONArray("Title").getString(0), text(disclaimer, R.id.txtWarning));
		assertEquals(terms.getJSONArray("Content").getString(0), text(disclaimer, R.id.txtDescription));

		disclaimer.findViewById(R.id.btnAccept).performClick();
		// Accepting stores disclaimer as true, so the next login stays open and starts nothing.
		assertTrue(prefs.getBoolean("disclaimer", false));
		assertTrue(disclaimer.isFinishing());
		login = Screens.next(disclaimer);
		assertTrue(login instanceof LoginActivity);
		assertFalse(login.isFinishing());
		assertNull(Screens.nextIntent(login));
	}

	@Test
	public void rememberedUserOpensTheScreenHerDataCallsFor() throws Exception {
		// V1 is valid with an age, N1 valid without one, P1 not valid. Each auto-login must open a
		// different screen.
		localUser("V1", "vasu", true, "27");
		localUser("N1", "neha", true, null);
		localUser("P1", "priya", false, "25");
		assertRoutes("V1", UserMainActivity.class);
		assertRoutes("N1", UnRegistrationActivity.class);
		// Routing N1 also stores reg as yes.
		assertEquals("yes", prefs.getString("reg", ""));
		assertRoutes("P1", PregnancyDetailsActivity.class);
		assertEquals("P1", prefs.getString("user_id", ""));

		// An id with no stored user sends auto-login back to the login screen.
		prefs.edit().putBoolean("is_user_already_loggedin", true).putString("logged_user_id", "GONE").commit();
		Intent next = Screens.nextIntent(Screens.launchApp());
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void logInOnlineStoresHerAndGoesWhereHerDataSays() throws Exception {
		// The two server patients differ in their last two arguments, and they end on different
		// screens below.
		Screens.serverPatient("BP1", "Bina", "bina", "pw2", "", false);
		Screens.serverPatient("AP1", "Asha", "asha", "pw1", "26", true);
		Activity login = loginScreen();

		// A wrong password shows the invalid-password alert and starts nothing.
		logIn(login, "asha", "wrong", false);
		assertEquals(app.getString(R.string.login_invalid_pwd_label), alertMessage());
		assertNull(Screens.nextIntent(login));

		logIn(login, "bina", "pw2", false);
		assertNextIs(login, PregnancyDetailsActivity.class, "BP1");

		// The login goes on as soon as userResult is handed over: by then she must be stored
		boolean[] storedWhenHandedOver = new boolean[1];
		// Spins until the static userResult names AP1, then checks that the user and gravida 2 are
		// already in the database. If that moment never comes, the flag stays false after the 10 s
		// join.
		Thread watcher = new Thread(() -> {
			while (LoginActivity.userResult == null || !"AP1".equals(LoginActivity.userResult.getUser_id())) {
				Thread.yield();
			}
			storedWhenHandedOver[0] = db.getUserInfo("AP1") != null && "2".equals(db.getPrimaryInfo("AP1").getGravida());
		});
		watcher.start();
		// This login ticks remember me.
		logIn(login, "asha", "pw1", true);
		watcher.join(10000);
		assertTrue(storedWhenHandedOver[0]);
		assertNextIs(login, UserMainActivity.class, "AP1");
		assertTrue(login.isFinishing());
		assertEquals("Asha", db.getUserInfo("AP1").getFirstName());
		assertEquals("2", db.getPrimaryInfo("AP1").getGravida());
		assertNotNull(db.isUserLogin("asha", "pw1"));
		assertEquals("AP1", prefs.getString("logged_user_id", ""));
		assertTrue(prefs.getBoolean("is_user_already_loggedin", false));
		assertEquals("asha", prefs.getString("login_name", ""));
		assertEquals("9800000042", prefs.getString("doc_contact_no", ""));
		// AuthenticateCall ran for all three attempts, the wrong password included, but
		// getPatientInfo only for the two that passed.
		assertEquals("[asha, bina, asha]", values(service.calls("AuthenticateCall"), "username"));
		assertEquals("[BP1, AP1]", values(service.calls("getPatientInfo"), "patient_code"));
	}

	@Test
	public void herDetailsNotComingEndTheWaitWithAMessageOnLoginAndRegistration() throws Exception {
		// The regular service is stopped so detailsReplying can take its port.
		service.stop();
		// One reply reports status 0 and the other is not valid JSON. Each must end the wait with
		// the connection message and start no next screen.
		String[] replies = { "{\"result\":[{\"result_status\":\"0\"}]}", "\"result_status\":\"1\" but cut short" };
		Activity login = loginScreen();
		for (String reply : replies) {
			HttpServer fake = detailsReplying(reply);
			// Started before the login and interrupted after it, so it only acts when the login
			// takes more than 10 s.
			Thread watchdog = watchdog();
			logIn(login, "asha", "pw1", false);
			watchdog.interrupt();
			fake.stop(0);
			assertFalse("the wait for her details never ended", hung);
			assertEquals(app.getString(R.string.unable_to_connect_internet_label), alertMessage());
			assertNull(Screens.nextIntent(login));
		}
		for (String reply : replies) {
			HttpServer fake = detailsReplying(reply);
			Activity reg = passwordPage("9876543210", "pw1234");
			Thread watchdog = watchdog();
			save(reg, "DOC42");
			// Registration closes its screen even when the details fail, yet it starts no next
			// screen and logs nobody in.
			Screens.waitFor("the registration", reg::isFinishing);
			watchdog.interrupt();
			fake.stop(0);
			assertFalse("the wait for her details never ended", hung);
			assertEquals(app.getString(R.string.unable_to_connect_internet_label), alertMessage());
			assertNull(Screens.nextIntent(reg));
			assertEquals("", prefs.getString("logged_user_id", ""));
		}
		// Restarted so tearDown has a running service to stop.
		service = Screens.startService();
	}

	@Test
	public void loginRefusesEmptyFieldsAndNeedsNoServiceForAStoredUser() throws Exception {
		localUser("L1", "meena", true, "29");
		Activity login = loginScreen();
		// With the service down, only a user stored on the phone can log in.
		service.stop();

		logIn(login, "", "pw", false);
		assertEquals("Invalid login name", alertMessage());
		logIn(login, "meena", "", false);
		assertEquals("Invalid password", alertMessage());
		// An unknown name needs the server, so it gets the connection message.
		logIn(login, "stranger", "pw", false);
		assertEquals(app.getString(R.string.unable_to_connect_internet_label), alertMessage());
		assertNull(Screens.nextIntent(login));

		// L1 is stored with password pw, so this login succeeds offline.
		logIn(login, "meena", "pw", false);
		assertNextIs(login, UserMainActivity.class, "L1");
		assertEquals("L1", prefs.getString("logged_user_id", ""));
		// Restarted so tearDown has a running service to stop.
		service = Screens.startService();
	}

	@Test
	public void chosenLanguageRelabelsTheLoginAndStaysAfterRestart() throws Exception {
		Activity login = loginScreen();
		login.findViewById(R.id.btnLanguage).performClick();
		Screens.idle();
		ViewGroup menu = (ViewGroup) login.findViewById(R.id.languageMenuListView);
		ListView list = (ListView) menu.getChildAt(0).findViewById(R.id.languageMenuListView);
		// Three languages; clicking position 1 stores Language 2, one more than the position.
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(2, prefs.getInt("Language", 0));
		assertEquals(label(R.string.login_login_label, "hi"), text(login, R.id.btnLogin));
		assertEquals(label(R.string.login_register_label, "hi"), text(login, R.id.btnRegister));

		// restart resets the locale and reruns MyApplication.onCreate, so the Hindi label must
		// come from the stored Language.
		restart();
		assertEquals(label(R.string.login_technical_help_label, "hi"), text(loginScreen(), R.id.btnEmergencyCall));

		localUser("U1", "uma", true, "30");
		Activity main = mainScreen("U1");
		Spinner language = (Spinner) main.findViewById(R.id.spnLanguage);
		// Language 2 shows as spinner position 1. Choosing position 2 stores 3, which reads back
		// as Marathi after the next restart.
		assertEquals(1, language.getSelectedItemPosition());
		language.setSelection(2);
		Screens.idle();
		assertEquals(3, prefs.getInt("Language", 0));

		restart();
		assertEquals(label(R.string.login_register_label, "mr"), text(loginScreen(), R.id.btnRegister));
	}

	@Test
	public void technicalHelpCallsTheHelpLine() throws Exception {
		// With the disclaimer accepted, the launch goes straight to the login screen.
		prefs.edit().putBoolean("disclaimer", true).commit();
		Activity login = Screens.next(Screens.launchApp());
		login.findViewById(R.id.btnEmergencyCall).performClick();
		Intent call = Screens.nextIntent(login);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:09000000000", call.getDataString());

		// Without CALL_PHONE, no call intent is started.
		shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
		login.findViewById(R.id.btnEmergencyCall).performClick();
		assertNull(Screens.nextIntent(login));
	}

	@Test
	public void registerHerselfWithPhotoThenLogsInOnline() throws Exception {
		Activity login = loginScreen();
		login.findViewById(R.id.btnRegister).performClick();
		Activity reg = Screens.next(login);
		assertTrue(reg instanceof PaatientRegistrationActivity);
		// The email has no @, so Next is refused with a toast.
		fillFirstPage(reg, "asha.example.com", "9876543210");
		reg.findViewById(R.id.btnNext).performClick();
		assertEquals("Please Enter a Vaalid Email Adrress", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edtEmail, "asha@example.com");
		reg.findViewById(R.id.btnNext).performClick();
		Screens.idle();

		reg.findViewById(R.id.ivPatientPic).performClick();
		// The photo button starts the camera for a result. The reply hands back a 40x40 red bitmap
		// in the data extra.
		Intent camera = shadowOf(reg).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		shadowOf(reg).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		// The mobile number becomes the user id shown on the second page.
		assertEquals("9876543210", text(reg, R.id.tvUserId));
		type(reg, R.id.edtNewPasword, "pw1234");
		type(reg, R.id.edtConfirmPasword, "pw1234");
		// Without a doctor id, continuing the dialog fills in ElteRio.
		reg.findViewById(R.id.txtNoDoctorId).performClick();
		Screens.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue).performClick();
		assertEquals("ElteRio", text(reg, R.id.edtDoctorId));
		// Her login goes on as soon as userResult is handed over: by then she must be stored
		boolean[] storedWhenHandedOver = new boolean[1];
		// userResult is static and may still hold a user from an earlier test, so it is cleared
		// before watching.
		PaatientRegistrationActivity.userResult = null;
		Thread watcher = new Thread(() -> {
			while (PaatientRegistrationActivity.userResult == null
					|| PaatientRegistrationActivity.userResult.getUser_id() == null) {
				Thread.yield();
			}
			storedWhenHandedOver[0] = db.getUserInfo("ARP98765432100") != null;
		});
		watcher.start();
		reg.findViewById(R.id.btnSave).performClick();
		Screens.waitFor("the registration and login", reg::isFinishing);
		watcher.join(10000);
		assertTrue(storedWhenHandedOver[0]);

		Map<String, String> sent = service.calls("patientRegristration").get(0);
		// DatePickerDialog counts months from zero, so month 4 given to updateDate is sent as 05.
		assertEquals("ARP98765432100|Asha|Rani|Patil|9876543210|pw1234|ElteRio|12-05-1995|asha@example.com",
				join(sent, "user_id", "first_name", "middle_name", "surname", "login_name", "password",
						"doctor_id", "date_of_birth", "email"));
		assertEquals("12 MG Road|Kothrud|Pune|Maharashtra|411038",
				join(sent, "address", "town", "district", "state", "pin"));
		// The photo is sent as Base64 JPEG. JPEG is lossy, so the check only needs strong red and
		// weak green at the centre.
		byte[] jpeg = Base64.decode(sent.get("image"), Base64.DEFAULT);
		Bitmap uploaded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		int middle = uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 2);
		assertTrue(Color.red(middle) > 200 && Color.green(middle) < 60);
		// After registering, the app logs in once with the mobile number as username.
		assertEquals("[9876543210]", values(service.calls("AuthenticateCall"), "username"));

		Activity details = Screens.next(reg);
		assertTrue(details instanceof PregnancyDetailsActivity);
		assertEquals("ARP98765432100", details.getIntent().getStringExtra("user_id"));
		assertEquals("ARP98765432100", prefs.getString("logged_user_id", ""));
		assertEquals("ARP98765432100", db.isUserLogin("9876543210", "pw1234").getUser_id());
	}

	@Test
	public void selfRegistrationChecksThenEachPatientLogsInAsHerself() throws Exception {
		Activity reg = Screens.launch(PaatientRegistrationActivity.class);
		// A five-digit mobile is refused at Next.
		fillFirstPage(reg, "", "98765");
		reg.findViewById(R.id.btnNext).performClick();
		assertEquals("Please Enter a valid Mobile Number", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edtContactNo, "9876543210");
		reg.findViewById(R.id.btnNext).performClick();
		Screens.idle();

		type(reg, R.id.edtNewPasword, "pw1234");
		type(reg, R.id.edtConfirmPasword, "pw4321");
		reg.findViewById(R.id.btnSave).performClick();
		assertEquals("Password do not match", ShadowToast.getTextOfLatestToast());
		// An empty new password gets its own message. With matching passwords, the empty doctor id
		// is refused next, and nothing has reached the service.
		type(reg, R.id.edtNewPasword, "");
		reg.findViewById(R.id.btnSave).performClick();
		assertEquals(app.getString(R.string.patient_invalid_pwd_label), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edtNewPasword, "pw1234");
		type(reg, R.id.edtConfirmPasword, "pw1234");
		reg.findViewById(R.id.btnSave).performClick();
		assertEquals("Please Enter a Valid Doctor ID", ShadowToast.getTextOfLatestToast());
		assertTrue(service.calls("patientRegristration").isEmpty());

		// Offline, Save says so and can be pressed again
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored after the offline step.
		android.net.NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		save(reg, "DOC42");
		assertEquals(app.getString(R.string.check_network_connection_label), ShadowToast.getTextOfLatestToast());
		// The offline refusal leaves Save enabled.
		assertTrue(reg.findViewById(R.id.btnSave).isEnabled());
		shadowOf(network).setActiveNetworkInfo(online);

		// The service refuses NOBODY: Save comes back enabled, the screen stays, and no login is
		// tried.
		save(reg, "NOBODY");
		Screens.waitFor("the doctor id refused", () -> reg.findViewById(R.id.btnSave).isEnabled());
		assertEquals("Please Enter A valid Doctor ID", ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());
		assertTrue(service.calls("AuthenticateCall").isEmpty());
		save(reg, "DOC42");
		Screens.waitFor("the first registration", reg::isFinishing);
		assertNextIs(reg, PregnancyDetailsActivity.class, "ARP98765432100");

		// A second patient on a fresh screen gets her own id and becomes the logged user.
		Activity second = passwordPage("9123400000", "pw5678");
		save(second, "DOC42");
		Screens.waitFor("the second registration", second::isFinishing);
		assertNextIs(second, PregnancyDetailsActivity.class, "ARP91234000001");
		assertEquals("ARP91234000001", prefs.getString("logged_user_id", ""));
	}

	@Test
	public void registrationScreensOutliveTurningThePhoneAndLeaveTheLocationWhenLeft() {
		// Granted so the registration screens can ask for location updates, which are checked
		// below.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// turned returns the screen rebuilt after a recreate, and the form must work on that new
		// instance.
		ActivityController<PaatientRegistrationActivity> regScreen = turned(PaatientRegistrationActivity.class);
		Activity reg = regScreen.get();
		fillFirstPage(reg, "", "9876543210");
		reg.findViewById(R.id.btnNext).performClick();
		Screens.idle();
		assertEquals("9876543210", text(reg, R.id.tvUserId));

		ActivityController<UnRegistrationActivity> unScreen = turned(UnRegistrationActivity.class);
		Activity un = unScreen.get();
		type(un, R.id.edtEmail, "asha@example.com");
		type(un, R.id.edtHusbandsNo, "9123456780");
		un.findViewById(R.id.btnNext).performClick();
		Screens.idle();
		assertNotNull(un.findViewById(R.id.spnEducation));

		// Left before any location came: none of them still asks for it
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Some screen is listening for location before they are left.
		assertFalse(shadowOf(location).getLocationUpdateListeners().isEmpty());
		regScreen.pause().stop().destroy();
		unScreen.pause().stop().destroy();
		// Destroying both screens removes every listener.
		assertEquals("[]", shadowOf(location).getLocationUpdateListeners().toString());
	}

	@Test
	public void ruralModeRegistersThePatientWithRegistrationActivity() throws Exception {
		localUser("U1", "uma", true, "30");
		Activity main = mainScreen("U1");
		TextView mode = (TextView) main.findViewById(R.id.tvMode);
		assertEquals("Off", mode.getText().toString());
		// Register opens self-registration while rural mode is off.
		assertTrue(registerScreen() instanceof PaatientRegistrationActivity);
		// On a fresh install one tap turns rural mode on
		main.findViewById(R.id.llRuralMode).performClick();
		assertEquals("On", mode.getText().toString());
		assertEquals(RURAL, prefs.getString("RegisterClassName", ""));

		Activity reg = registerScreen();
		assertTrue(reg instanceof RegistrationActivity);
		fillRural(reg);
		// A five-digit pin is refused with an alert.
		type(reg, R.id.edtPinNumber, "41310");
		reg.findViewById(R.id.btnSave).performClick();
		assertEquals(app.getString(R.string.patient_invalid_pin_number_label), alertMessage());
		type(reg, R.id.edtPinNumber, "413102");
		reg.findViewById(R.id.btnSave).performClick();
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(result).getMessage().toString().contains("Successfully"));
		result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Accepting the success dialog opens pregnancy details for the new id.
		assertNextIs(reg, PregnancyDetailsActivity.class, "SRM91234567891");
		Map<String, String> sent = service.calls("Call").get(0);
		// The contact number is sent as the password, and the stored login below accepts it.
		assertEquals("SRM91234567891|Sita|Ram|More|9123456789|9988776655|24|Pune|Maharashtra|413102",
				join(sent, "user_name", "first_name", "middle_name", "surname", "password", "alt_cont_num",
						"age", "district", "state", "pin_number"));
		User stored = db.getUserInfo("SRM91234567891");
		assertEquals("Sita", stored.getFirstName());
		assertNotNull(db.isUserLogin("SRM91234567891", "9123456789"));
		assertEquals("SRM91234567891", prefs.getString("user_id", ""));
	}

	@Test
	public void ruralRegistrationOfflineIsKeptOnThePhone() throws Exception {
		Activity reg = Screens.launch(RegistrationActivity.class);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		fillRural(reg);
		reg.findViewById(R.id.btnSave).performClick();

		// Offline, the next screen gets no user_id extra, and no Call is made. The id is kept in
		// the user_id preference, and the user stays in the local table.
		assertNextIs(reg, PregnancyDetailsActivity.class, null);
		assertTrue(service.calls("Call").isEmpty());
		assertEquals("SRM91234567890", prefs.getString("user_id", ""));
		assertEquals("[SRM91234567890]", unsyncedUsers());
	}

	/* --- helpers --- */

	/* A service that knows her login, but answers getPatientInfo with reply */
	private HttpServer detailsReplying(String reply) throws Exception {
		// Login reply naming patient AP1 and doctor DOC42, returned for every AuthenticateCall.
		String known = "{\"result\":[{\"result_status\":\"1\"}],\"usercode\":[{\"usercode_type\":\"2\"}],"
				+ "\"firsttable\":[{\"patient_code\":\"AP1\"}],\"secondtable\":[{\"doctor_code\":\"DOC42\","
				+ "\"doctor_username\":\"drarun\",\"doctor_fname\":\"Arun\",\"doctor_lname\":\"K\",\"doctor_pwd\":\"\","
				+ "\"doctor_mobileno\":\"9800000042\"}]}";
		// Binds localhost on the port from soap_url, so the app's requests reach this server.
		HttpServer fake = HttpServer.create(new InetSocketAddress("localhost",
				Uri.parse(app.getString(R.string.soap_url)).getPort()), 0);
		fake.createContext("/", exchange -> {
			// The request body is read in full before answering.
			exchange.getRequestBody().readAllBytes();
			// Takes the method name from the SOAPAction header by dropping everything up to the
			// last slash and every quote. A quoted value ending in /getPatientInfo becomes
			// getPatientInfo.
			String method = exchange.getRequestHeaders().getFirst("SOAPAction").replaceAll(".*/|\"", "");
			// getPatientInfo gets the reply under test, AuthenticateCall the known login, and any
			// other method a plain status 1.
			String result = method.equals("getPatientInfo") ? reply
					: method.equals("AuthenticateCall") ? known : "{\"result\":[{\"result_status\":\"1\"}]}";
			// The JSON goes as the text of a <method>Result element inside Envelope and Body.
			byte[] body = ("<Envelope><Body><" + method + "Result>" + result + "</" + method + "Result></Body></Envelope>")
					.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		fake.start();
		return fake;
	}

	/* Ends after 10 s a wait for her details that would never end, so that the case fails, not hangs */
	private Thread watchdog() {
		// An interrupt during the 10 s sleep means the wait ended in time, and the thread leaves
		// untouched. Otherwise it sets hung and gives both static userResult fields an empty User
		// so the waiting code can move on.
		Thread t = new Thread(() -> {
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				return;
			}
			hung = true;
			LoginActivity.userResult = new User();
			PaatientRegistrationActivity.userResult = new User();
		});
		t.start();
		return t;
	}

	private Activity loginScreen() {
		// Marks the disclaimer accepted so LoginActivity stays open.
		prefs.edit().putBoolean("disclaimer", true).commit();
		return Screens.launch(LoginActivity.class);
	}

	private Activity registerScreen() {
		Activity login = loginScreen();
		login.findViewById(R.id.btnRegister).performClick();
		return Screens.next(login);
	}

	/* Auto-login of the remembered user to the main screen, then its drawer's Settings */
	private Activity mainScreen(String id) throws Exception {
		// Auto-login needs both the flag and the id. A second of looper time lets the main screen
		// settle before the drawer's manage item is triggered.
		prefs.edit().putBoolean("is_user_already_loggedin", true).putString("logged_user_id", id).commit();
		Activity main = Screens.next(Screens.launchApp());
		Screens.idleFor(1000);
		((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_manage, 0);
		Screens.idle();
		return main;
	}

	private void logIn(Activity login, String name, String password, boolean remember) {
		// Opens the login dialog, fills name and password, sets remember me and submits. A second
		// of main-looper time lets the result arrive.
		login.findViewById(R.id.btnLogin).performClick();
		Screens.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog.findViewById(R.id.edtEmail), name);
		type(dialog.findViewById(R.id.edtPassword), password);
		((CheckBox) dialog.findViewById(R.id.cboxRememberMe)).setChecked(remember);
		dialog.findViewById(R.id.btnLogin).performClick();
		Screens.idleFor(1000);
	}

	/* The screen as it is again after the phone is turned: made anew from its saved state */
	private static <T extends Activity> ActivityController<T> turned(Class<T> screen) {
		// setup runs create, start and resume; recreate then saves state and builds a new instance
		// from it.
		ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
		controller.recreate();
		Screens.idle();
		return controller;
	}

	private void save(Activity reg, String doctorId) {
		type(reg, R.id.edtDoctorId, doctorId);
		reg.findViewById(R.id.btnSave).performClick();
	}

	/* Self-registration past its first page, with the password typed twice */
	private Activity passwordPage(String mobile, String password) {
		// Fills the first page with an empty email and presses Next, then types the password
		// twice; Save is left to the caller.
		Activity reg = Screens.launch(PaatientRegistrationActivity.class);
		fillFirstPage(reg, "", mobile);
		reg.findViewById(R.id.btnNext).performClick();
		Screens.idle();
		type(reg, R.id.edtNewPasword, password);
		type(reg, R.id.edtConfirmPasword, password);
		return reg;
	}

	private void fillFirstPage(Activity reg, String email, String mobile) {
		// Fills names, email, mobile, a birth date through the date dialog, and the address dialog
		// with Pune as district and a six-digit pin.
		type(reg, R.id.edtFname, "Asha");
		type(reg, R.id.edtMname, "Rani");
		type(reg, R.id.edtLname, "Patil");
		type(reg, R.id.edtEmail, email);
		type(reg, R.id.edtContactNo, mobile);
		reg.findViewById(R.id.tvDOB).performClick();
		Screens.idle();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(1995, 4, 12);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		reg.findViewById(R.id.tvAddress).performClick();
		Screens.idle();
		Dialog address = ShadowDialog.getLatestDialog();
		type(address.findViewById(R.id.edtBulding), "12 MG Road");
		type(address.findViewById(R.id.edtTownArea), "Kothrud");
		select(address.findViewById(R.id.spnDistrict), "Pune");
		type(address.findViewById(R.id.edtPinNumber), "411038");
		address.findViewById(R.id.btnOk).performClick();
		Screens.idle();
	}

	private void fillRural(Activity reg) {
		// Leaves the valid six-digit pin 413102; tests overwrite it to check refusal.
		type(reg, R.id.edtFirstName, "Sita");
		type(reg, R.id.edtMiddleName, "Ram");
		type(reg, R.id.edtSurname, "More");
		type(reg, R.id.edtAddress, "Shivaji Chowk");
		type(reg, R.id.edtTownArea, "Baramati");
		select(reg.findViewById(R.id.spnState), "Maharashtra");
		select(reg.findViewById(R.id.spnDistrict), "Pune");
		type(reg, R.id.edtAge, "24");
		type(reg, R.id.edtContactNumber, "9123456789");
		type(reg, R.id.edtHusbandsNumber, "9988776655");
		type(reg, R.id.edtPinNumber, "413102");
	}

	@SuppressWarnings("unchecked")
	private static void select(View spinner, String item) {
		Spinner s = (Spinner) spinner;
		// ArrayAdapter.getPosition gives the item's index, or -1 when the adapter lacks it.
		s.setSelection(((ArrayAdapter<String>) s.getAdapter()).getPosition(item));
		Screens.idle();
	}

	private static void type(Activity screen, int id, String text) {
		type(screen.findViewById(id), text);
	}

	private static void type(View view, String text) {
		((TextView) view).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String alertMessage() {
		// Runs pending work first so the alert is shown, then reads the message of the latest
		// AlertDialog.
		Screens.idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void assertNextIs(Activity from, Class<?> screen, String userId) {
		Intent next = Screens.nextIntent(from);
		assertNotNull("no screen was started", next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// A null userId expects no user_id extra at all.
		assertEquals(userId, next.getStringExtra("user_id"));
	}

	private void assertRoutes(String id, Class<?> screen) throws Exception {
		// Sets the remembered login and launches the app. The splash must start screen with id as
		// user_id and then finish.
		prefs.edit().putBoolean("is_user_already_loggedin", true).putString("logged_user_id", id).commit();
		Activity splash = Screens.launchApp();
		assertNextIs(splash, screen, id);
		assertTrue(splash.isFinishing());
	}

	private void localUser(String id, String login, boolean valid, String age) {
		// Stores a user whose first name and login name are both login, with password pw and
		// doctor DOC42. valid and age are what auto-login routes on.
		User u = new User();
		u.setUser_id(id);
		u.setFirstName(login);
		u.setSurname("Kale");
		u.setLogin_name(login);
		u.setPassword("pw");
		u.setDoctors_id("DOC42");
		u.setValid(valid);
		u.setAge(age);
		db.registerNewUer(u);
	}

	/* Users stored on the phone that still wait to be sent (synced_with_server 0) */
	private String unsyncedUsers() {
		List<String> found = new ArrayList<>();
		// Collects user_id from each row of the helper's cursor over tbl_register_user, as a
		// bracketed list such as [SRM91234567890].
		android.database.Cursor c = db.getTableData("tbl_register_user");
		while (c.moveToNext()) {
			found.add(c.getString(c.getColumnIndex("user_id")));
		}
		c.close();
		return found.toString();
	}

	/* A new process: the default locale, then MyApplication applies the stored language */
	private void restart() {
		locale("en");
		// Resources start in English, so onCreate must apply the stored language again.
		app.onCreate();
	}

	private void locale(String lang) {
		Resources res = app.getResources();
		Configuration conf = res.getConfiguration();
		// Changes the live resources of the application, not a copy.
		conf.locale = new Locale(lang);
		res.updateConfiguration(conf, res.getDisplayMetrics());
	}

	private String label(int id, String lang) {
		// Copies the configuration with another locale and reads the string through a separate
		// context, leaving the app's own resources unchanged.
		Configuration conf = new Configuration(app.getResources().getConfiguration());
		conf.setLocale(new Locale(lang));
		return app.createConfigurationContext(conf).getString(id);
	}

	private static String values(List<Map<String, String>> calls, String key) {
		// One entry per recorded call in call order, such as [asha, bina, asha]; a call lacking
		// the key adds null.
		List<String> found = new ArrayList<>();
		for (Map<String, String> call : calls) {
			found.add(call.get(key));
		}
		return found.toString();
	}

	private static String join(Map<String, String> call, String... keys) {
		StringBuilder b = new StringBuilder();
		for (String key : keys) {
			// Values joined by |, with null for a missing key. Keys address and pin give 12 MG
			// Road|411038.
			b.append(b.length() > 0 ? "|" : "").append(call.get(key));
		}
		return b.toString();
	}
}
