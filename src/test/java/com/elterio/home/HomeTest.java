/*
 * Drives the signed-in patient's home screen under Robolectric against a SOAP stub started for
 * each test. A patient row and remembered-login preferences are seeded before each test so that
 * launching the app lands on the home page. Helpers launch the app and let the main looper run,
 * fire drawer items, draw frames so the drawer's slide advances, and drain the services the
 * application started. Each test then checks tiles, drawer and menu items, message notifications,
 * sync, logout or Back through the intents, notifications, toasts and stub calls they produce.
 */
package com.elterio.home;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elterio.Screens;
import com.elterio.activities.AllChartsActivity;
import com.elterio.activities.AskDoctorActivity;
import com.elterio.activities.LoginActivity;
import com.elterio.activities.MyApplication;
import com.elterio.activities.PatientCardActivity;
import com.elterio.activities.R;
import com.elterio.activities.ViewPrimaryInformationActivity;
import com.elterio.activities.VoiceRecordActivity;
import com.elterio.activities.mainActivity.ChatMainActivity;
import com.elterio.activities.mainActivity.DiagonosisActivity;
import com.elterio.activities.mainActivity.PatientTestActivity;
import com.elterio.activities.mainActivity.PregnancyScheduleActivity;
import com.elterio.activities.mainActivity.SuggestionsListActivity;
import com.elterio.activities.mainActivity.UserMainActivity;
import com.elterio.activities.mainActivity.UserMainFragment;
import com.elterio.classes.CallSoap;
import com.elterio.database.DatabaseHelper;
import com.elterio.gcm.GcmIntentService;
import com.elterio.objects.Admin;
import com.elterio.objects.KickCount;
import com.elterio.objects.MidWife;
import com.elterio.objects.PatientTests;
import com.elterio.objects.PrimaryInformation;
import com.elterio.objects.User;
import com.elterio.services.DownloadFhsService;
import com.elterio.services.UpdatesService;
import com.elterio.services.UrbanUpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import soapstub.SoapService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen of a signed-in patient, reached through the app's start with a remembered
 * login: its tiles, drawer, menu, message notifications and Back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

	/**
	 * Stub server started in setUp and stopped in tearDown; its calls(name) list is read to see
	 * what the app sent under each operation name.
	 */
	private SoapService service;
	/**
	 * Robolectric's application: its shadow yields the started-service intents, and its system
	 * services give the notification and connectivity managers whose shadows the tests drive.
	 */
	private Application app;
	/**
	 * The app's own preferences; the login keys written here decide whether a launch opens the
	 * home page or the login screen.
	 */
	private SharedPreferences prefs;
	private DatabaseHelper db;

	/**
	 * Order matters: the stub and database come first, then the patient row, then the preferences
	 * that make the next launch skip login for P200, an id that must match the stored row.
	 */
	@Before
	public void setUp() throws Exception {
		service = Screens.startService();
		app = RuntimeEnvironment.getApplication();
		db = MyApplication.getApplication().getDatabaseHelper();
		prefs = MyApplication.getApplication().getSharedPreferences();
		// Seeds the patient with the app's own doctor code;
		// askDoctorOnlyWhileTheAppsCodeAndNoDoctorNamed registers her again with a different code.
		patient("ElteRio");
		// She logged in before with "remember me", and has named her doctor
		prefs.edit().putBoolean("is_user_already_loggedin", true).putString("logged_user_id", "P200")
				.putBoolean("doctor_refered", true).commit();
	}

	@After
	public void tearDown() {
		service.stop();
	}

	/**
	 * Builds the fixed patient P200 with login asha and password secret1, marked valid and synced,
	 * with the given doctor code, and stores the patient through registerNewUer.
	 */
	private void patient(String doctor) {
		User user = new User();
		user.setUser_id("P200");
		user.setFirstName("Asha");
		user.setSurname("Patil");
		user.setLogin_name("asha");
		user.setPassword("secret1");
		user.setDoctors_id(doctor);
		user.setAge("25");
		user.setValid(true);
		user.setSynced_with_server("1");
		db.registerNewUer(user);
	}

	/* Starts the app, which opens the home screen for the remembered patient; the strip fills */
	private UserMainActivity home() throws Exception {
		UserMainActivity home = (UserMainActivity) Screens.next(Screens.launchApp());
		// Tests that need the strip before it has filled, such as
		// leavingTheHomePageEndsItsStripAndItsTappedTile, launch directly and skip this wait.
		pass(400);
		return home;
	}

	/**
	 * Advances the main looper's clock by ms and runs the posted and delayed work due in that
	 * span, so timed UI steps pass without real waiting.
	 */
	private static void pass(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Opens the navigation drawer and fires the given menu item as if it were tapped, then lets
	 * queued work run so that any screen or fragment the item starts is in place.
	 */
	private static void drawer(Activity home, int item) {
		NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
		((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
		// performIdentifierAction runs the item's handler straight away, without waiting for the
		// drawer's slide to finish.
		nav.getMenu().performIdentifierAction(item, 0);
		Screens.idle();
	}

	/* Runs the drawer's slide: it moves as the screen is drawn */
	private static void settle(Activity home) {
		// The canvas only gives draw() a target; 50 frames 20 ms apart, one second in all, let an
		// opening or closing slide finish.
		Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 50; i++) {
			pass(20);
			home.getWindow().getDecorView().draw(canvas);
		}
	}

	/**
	 * Drains the shadow's queue of started-service intents in order, so each call returns only the
	 * services started since the previous call; a call whose result is ignored discards earlier
	 * starts.
	 */
	private List<Intent> startedServices() {
		List<Intent> list = new ArrayList<>();
		// getNextStartedService removes the intent it returns and gives null once the queue is
		// empty, which ends the loop.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			list.add(i);
		}
		return list;
	}

	@Test
	public void homeShowsNameTilesStripStartsServicesAndAsksDoctorOnce() throws Exception {
		// Removing the flag leaves the app's own doctor code with no doctor named, the one case
		// where the question screen must appear.
		prefs.edit().remove("doctor_refered").commit();
		UserMainActivity home = home();
		Screens.png(home, "home");

		assertEquals("Asha Patil", home.getSupportActionBar().getTitle());
		for (int tile : new int[] { R.id.btnTakeTest, R.id.btnTrends, R.id.btnSchedular, R.id.btnTracker,
				R.id.btnVoiceMessage, R.id.btnDiagnosis }) {
			assertTrue(home.findViewById(tile).isShown());
		}
		// Once filled, the strip's row must hold five child views.
		assertEquals(5, ((LinearLayout) home.findViewById(R.id.llScroller)).getChildCount());

		List<Intent> services = startedServices();
		// Launch starts exactly two services: GCM registration first, then the download service
		// carrying this patient's id.
		assertEquals(2, services.size());
		assertEquals(GcmIntentService.class.getName(), services.get(0).getComponent().getClassName());
		assertEquals("register", services.get(0).getStringExtra("key"));
		assertEquals(DownloadFhsService.class.getName(), services.get(1).getComponent().getClassName());
		assertEquals("P200", services.get(1).getStringExtra("user_id"));

		// The doctor code is the app's own and no doctor was named: the question comes once,
		// and not again when the home page comes back from Settings
		Activity ask = Screens.next(home);
		assertTrue(ask instanceof AskDoctorActivity);
		// A null next intent shows the question screen was started only once.
		assertNull(Screens.nextIntent(home));
		ask.findViewById(R.id.btnSkip).performClick();
		assertTrue(ask.isFinishing());
		drawer(home, R.id.nav_manage);
		home.onBackPressed();
		Screens.idle();
		assertNull(Screens.nextIntent(home));
	}

	@Test
	public void askDoctorOnlyWhileTheAppsCodeAndNoDoctorNamed() throws Exception {
		// Her doctor named already
		assertNull(Screens.nextIntent(home()));
		// Her own doctor's code
		prefs.edit().remove("doctor_refered").commit();
		// Registering the patient again with a code other than the app's own must keep the
		// question away even with the flag removed.
		patient("DOC42");
		assertNull(Screens.nextIntent(home()));
	}

	@Test
	public void eachTileOpensItsScreen() throws Exception {
		UserMainActivity home = home();
		// Each row holds a tile id, the screen class it must open and the user_id extra expected
		// on that screen's intent, with null where the screen receives none.
		Object[][] tiles = { { R.id.btnVoiceMessage, ChatMainActivity.class, "P200" },
				{ R.id.btnTracker, SuggestionsListActivity.class, null },
				{ R.id.btnSchedular, PregnancyScheduleActivity.class, "P200" },
				{ R.id.btnTrends, AllChartsActivity.class, null },
				{ R.id.btnTakeTest, PatientTestActivity.class, "P200" },
				{ R.id.btnDiagnosis, DiagonosisActivity.class, null } };
		for (Object[] tile : tiles) {
			home.findViewById((Integer) tile[0]).performClick();
			// A tapped tile opens its screen only after a delay, so 800 ms of looper time pass
			// before the check.
			pass(800);
			Activity screen = Screens.next(home);
			assertEquals(tile[1], screen.getClass());
			assertEquals(tile[2], screen.getIntent().getStringExtra("user_id"));
			assertFalse(screen.isFinishing());
		}
	}

	@Test
	public void newMessagesAreNotifiedOncePerSenderAndOpenTheChat() throws Exception {
		Admin doctor = new Admin();
		doctor.setAdmin_id("ElteRio");
		doctor.setUsername("drmeera");
		// Storing the doctor gives the sender code a username, which becomes the notification's
		// name.
		db.registerNewDoctor(doctor);
		CallSoap soap = new CallSoap();
		// Two messages involve the doctor code and one an id with no stored contact; one
		// notification is expected per sender, so two in all.
		soap.sendVoiceMsg("P200", "2", "ElteRio", "1", "How are you feeling?", "01/03/2026 10:00 AM", 1);
		soap.sendVoiceMsg("P200", "2", "ElteRio", "1", "Please send your weight", "01/03/2026 10:05 AM", 1);
		// A sender she has no contact for
		soap.sendVoiceMsg("P200", "2", "MW9", "3", "I will visit on Monday", "01/03/2026 11:00 AM", 1);

		home();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notifications appear only after launch-time work completes, so the test waits until
		// exactly two exist.
		Screens.waitFor("notifications", () -> shadowOf(nm).getAllNotifications().size() == 2);
		// The first query to the stub's notification call must carry the patient's id and user
		// type.
		Map<String, String> asked = service.calls("getVoiceMsgNotifications").get(0);
		assertEquals("P200", asked.get("user_id"));
		assertEquals("2", asked.get("user_type"));

		Map<String, Intent> opens = new HashMap<>();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			assertEquals("New Message Recived", shadowOf(n).getContentText());
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(VoiceRecordActivity.class.getName(), open.getComponent().getClassName());
			assertEquals("P200", open.getStringExtra("from_user_id"));
			assertEquals("2", open.getStringExtra("from_user_type"));
			// Keyed by to_user_id so that each sender's intent can be checked separately below.
			opens.put(open.getStringExtra("to_user_id"), open);
		}
		// A stored doctor's name is the username followed by " doctor"; a sender with no stored
		// contact keeps the raw id as its name.
		assertEquals("drmeera doctor", opens.get("ElteRio").getStringExtra("name"));
		assertEquals("1", opens.get("ElteRio").getStringExtra("to_user_type"));
		assertEquals("MW9", opens.get("MW9").getStringExtra("name"));
		assertEquals("3", opens.get("MW9").getStringExtra("to_user_type"));
		// Back on the home screen with the messages still unread: each sender's post replaces her last
		List<Notification> first = shadowOf(nm).getAllNotifications();
		Screens.launch(UserMainActivity.class);
		// The wait ends once the list differs from the first snapshot or grows, and the count
		// check that follows rules out growth, so each new post replaced the old one.
		Screens.waitFor("the second posts", () -> !shadowOf(nm).getAllNotifications().containsAll(first)
				|| shadowOf(nm).getAllNotifications().size() > 2);
		assertEquals(2, shadowOf(nm).getAllNotifications().size());
		// Launching the doctor's notification intent opens the chat titled with that same name.
		AppCompatActivity chat = (AppCompatActivity) Screens.launch(opens.get("ElteRio"));
		assertEquals("drmeera doctor", chat.getSupportActionBar().getTitle());
	}

	@Test
	public void aMessageFromHerMidwifeIsNotifiedWithHerName() throws Exception {
		MidWife midwife = new MidWife();
		midwife.setMidwife_id("MW1");
		midwife.setName("Sunita Pawar");
		db.insertMidWife(midwife);
		new CallSoap().sendVoiceMsg("P200", "2", "MW1", "3", "I will visit on Monday", "01/03/2026 11:00 AM", 1);

		home();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Screens.waitFor("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		// A stored midwife's name is followed by " MidWife", unlike the raw id shown for a sender
		// with no stored contact.
		assertEquals("Sunita Pawar MidWife", open.getStringExtra("name"));
	}

	@Test
	public void patientCardOnlineIsThePortalPageOfflineTheStoredDetails() throws Exception {
		UserMainActivity home = home();
		drawer(home, R.id.nav_primary_info);
		Activity card = Screens.next(home);
		assertTrue(card instanceof PatientCardActivity);
		// With the default network, the card loads the portal page addressed by the patient's
		// code.
		assertEquals("https://patient-portal.example/PatientCardMobile.aspx?Patient_Code=P200",
				shadowOf((WebView) card.findViewById(R.id.webView)).getLastLoadedUrl());

		PrimaryInformation info = new PrimaryInformation();
		info.setUser_id("P200");
		info.setGravida("2");
		info.setParity("1");
		info.setDate_lmp("05-01-2026");
		info.setFirst_pregnancy(false);
		info.setHigh_risk(true);
		info.setSynced_with_server("1");
		db.insertPrimaryInformation(info);
		// With no active network, the same drawer item opens the stored primary information
		// instead of the portal.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		drawer(home, R.id.nav_primary_info);
		Activity details = Screens.next(home);
		assertTrue(details instanceof ViewPrimaryInformationActivity);
		String text = ((TextView) details.findViewById(R.id.txtPrimaryInfo)).getText().toString();
		// The rendered text is passed as the failure message so that a missing line shows the
		// whole text.
		assertTrue(text, text.contains("Last menstrual period: 05-01-2026"));
		assertTrue(text, text.contains("Gravida: 2"));
	}

	@Test
	public void shareFacebookAndTwitter() throws Exception {
		UserMainActivity home = home();
		drawer(home, R.id.nav_share);
		Intent share = Screens.nextIntent(home);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		// The shared text must carry a store link to the app's package id.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.elterio.activities"));

		drawer(home, R.id.nav_fb);
		Intent fb = Screens.nextIntent(home);
		assertEquals(Intent.ACTION_VIEW, fb.getAction());
		assertEquals("www.facebook.com", fb.getData().getHost());
		drawer(home, R.id.nav_twitter);
		Intent tw = Screens.nextIntent(home);
		assertEquals(Intent.ACTION_VIEW, tw.getAction());
		assertEquals("twitter.com", tw.getData().getHost());
	}

	@Test
	public void syncNowSendsWhatIsPendingAndSaysWhenOffline() throws Exception {
		PatientTests weight = new PatientTests();
		weight.setUser_id("P200");
		weight.setType(1);
		weight.setValues("62");
		weight.setCreated_date("1767225600000");
		db.insertPatientTest(weight);
		KickCount kicks = new KickCount();
		kicks.setUser_id("P200");
		kicks.setKick_count("12");
		kicks.setCreated_date("1767225600000");
		kicks.setSynced_with_server("0");
		db.insertKickCount(kicks);

		UserMainActivity home = home();
		// Discards the services started at launch so that only those started by Sync are counted.
		startedServices();
		shadowOf(home).clickMenuItem(R.id.Sync);
		List<Intent> services = startedServices();
		assertEquals(2, services.size());
		assertEquals(UpdatesService.class.getName(), services.get(0).getComponent().getClassName());
		assertEquals(UrbanUpdateService.class.getName(), services.get(1).getComponent().getClassName());
		// Robolectric does not run started services, so each one is built from its captured intent
		// and run, which sends the pending rows to the stub.
		Robolectric.buildService(UpdatesService.class, services.get(0)).create().startCommand(0, 1);
		Robolectric.buildService(UrbanUpdateService.class, services.get(1)).create().startCommand(0, 2);
		// Each pending row must reach the stub exactly once, with the kick count and the test
		// value as sent fields.
		Screens.waitFor("the pending rows", () -> service.calls("saveKickCount").size() == 1
				&& service.calls("savePatientTests").size() == 1);
		assertEquals("12", service.calls("saveKickCount").get(0).get("kick_count"));
		assertEquals("62", service.calls("savePatientTests").get(0).get("value"));

		// With no active network, Sync must show a toast and start no service.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(home).clickMenuItem(R.id.Sync);
		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
		assertTrue(startedServices().isEmpty());
	}

	@Test
	public void logOutForgetsTheLoginAndOpensTheLoginScreen() throws Exception {
		UserMainActivity home = home();
		shadowOf(home).clickMenuItem(R.id.Logout);
		Intent login = Screens.nextIntent(home);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Exactly new task plus clear task, so the old home page is dropped from the back stack.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
		assertTrue(home.isFinishing());
		// The defaults are the opposite of the expected values, so these checks fail if the keys
		// were removed rather than overwritten.
		assertFalse(prefs.getBoolean("is_user_already_loggedin", true));
		assertEquals("", prefs.getString("logged_user_id", null));
		// The next start asks for the login again
		assertTrue(Screens.next(Screens.launchApp()) instanceof LoginActivity);
	}

	@Test
	public void leavingTheHomePageEndsItsStripAndItsTappedTile() throws Exception {
		// Launches without home()'s 400 ms wait so that Settings opens before the strip has
		// filled.
		UserMainActivity home = (UserMainActivity) Screens.next(Screens.launchApp());
		// Settings before the strip fills, then back to a new home page
		drawer(home, R.id.nav_manage);
		pass(400);
		home.onBackPressed();
		pass(600);
		// A one-element array lets the lambda count scroll changes.
		int[] moves = { 0 };
		((HorizontalScrollView) home.findViewById(R.id.hlScroller)).setOnScrollChangeListener((v, x, y, oldX, oldY) -> moves[0]++);
		pass(200);
		// Movement after the return shows that the new home page's strip is running.
		assertTrue(moves[0] > 0);
		// A tile tapped, then Settings before its screen opens
		home.findViewById(R.id.btnTakeTest).performClick();
		drawer(home, R.id.nav_manage);
		moves[0] = 0;
		pass(800);
		// No screen start and no scrolling after 800 ms show that leaving for Settings cancelled
		// both the pending tile start and the strip.
		assertNull(Screens.nextIntent(home));
		assertEquals(0, moves[0]);
	}

	@Test
	public void backClosesTheDrawerThenLeavesOnASecondPressWithinTwoSeconds() throws Exception {
		UserMainActivity home = home();
		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START);
		settle(home);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		home.onBackPressed();
		settle(home);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		// Closing the drawer consumes Back, so no exit toast appears.
		assertNull(ShadowToast.getTextOfLatestToast());

		// From Settings, Back goes to the home page
		drawer(home, R.id.nav_manage);
		home.onBackPressed();
		Screens.idle();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main) instanceof UserMainFragment);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());

		home.onBackPressed();
		assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
		// Real time separates these presses, so sleeping past two seconds makes the next press
		// count as a first press again.
		Thread.sleep(2100);
		home.onBackPressed();
		// A second toast means the late press restarted the count instead of leaving.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		// A press straight after the second toast falls within the window and finishes the
		// activity.
		assertTrue(home.isFinishing());
	}
}
