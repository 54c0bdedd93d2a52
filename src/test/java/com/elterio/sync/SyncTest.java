/*
 * Robolectric tests for the app's background sync, run against a stub SOAP server that is started
 * before each test and stopped after it. Each test seeds data on the server through CallSoap or on
 * the phone through DatabaseHelper, then gets a service either from the queue of started services
 * or by building its intent directly. `run` executes that service to the end. Results are checked
 * in two places: what the stub recorded for each remote method, read through `sent`, and what the
 * local SQLite tables hold, read through `rows`. Both flatten their data the same way, with " "
 * between fields and "|" between records, so each assertion is a single string comparison.
 */
package com.elterio.sync;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.elterio.Screens;
import com.elterio.activities.FhrRecorderActivity;
import com.elterio.activities.KickCountActivity;
import com.elterio.activities.MyApplication;
import com.elterio.activities.R;
import com.elterio.activities.mainActivity.UserMainActivity;
import com.elterio.classes.CallSoap;
import com.elterio.database.DatabaseAdapter;
import com.elterio.database.DatabaseHelper;
import com.elterio.objects.KickCount;
import com.elterio.objects.Messages;
import com.elterio.objects.OutCome;
import com.elterio.objects.PatientTests;
import com.elterio.objects.PrimaryInformation;
import com.elterio.objects.SuggestActions;
import com.elterio.objects.User;
import com.elterio.services.DownloadFhsService;
import com.elterio.services.DownloadReciver;
import com.elterio.services.DownloadUsersIntentService;
import com.elterio.services.UpdateLocalDataBaseService;
import com.elterio.services.UpdatesService;
import com.elterio.services.UrbanUpdateService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import soapstub.SoapService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background sync: tests and heart sounds downloaded by the home screen, pending rows
 * uploaded by the two update services, and the doctor's downloads of midwives and patients.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	/**
	 * Stub server for the current test; calls(method) returns one parameter map per request it
	 * received, in arrival order. The last test replaces it partway through.
	 */
	private SoapService service;
	private Application app;
	/**
	 * Phone-side rows are seeded through this helper, while raw queries and direct updates go
	 * through db.
	 */
	private DatabaseHelper helper;
	private SQLiteDatabase db;
	/**
	 * Client used as if another device were talking to the server: it puts records on the stub and
	 * reads them back, as GetOutcome does at the end.
	 */
	private CallSoap soap;

	@Before
	public void setUp() throws Exception {
		service = Screens.startService();
		app = RuntimeEnvironment.getApplication();
		helper = MyApplication.getApplication().getDatabaseHelper();
		db = new DatabaseAdapter(app).getWritableDatabase();
		soap = new CallSoap();
	}

	@After
	public void tearDown() {
		// Stops whichever stub is current, including the one the last test starts after stopping
		// the first.
		service.stop();
	}

	@Test
	public void homeScreenDownloadsTestsAndHeartSounds() throws Exception {
		// Heart sounds are tests of type 11 whose value is base64 text. Type 1 tests carry a plain
		// number.
		String[] beats = { "RIFF-first", "RIFF-second", "RIFF-third" };
		// The stub numbers saved tests in order, so these six get tracker ids 1 to 6. The sound
		// that does not decode is 5 and the other patient's test is 6.
		soap.savePatientTests("AP1", 11, Base64.encodeToString(beats[0].getBytes(), Base64.DEFAULT), new Date(1400000000000L));
		soap.savePatientTests("AP1", 1, "62", new Date(1400000100000L));
		soap.savePatientTests("AP1", 11, Base64.encodeToString(beats[1].getBytes(), Base64.DEFAULT), new Date(1400000200000L));
		soap.savePatientTests("AP1", 11, Base64.encodeToString(beats[2].getBytes(), Base64.DEFAULT), new Date(1400000300000L));
		soap.savePatientTests("AP1", 11, "not base64 !", new Date(1400000400000L));
		soap.savePatientTests("BP2", 1, "55", new Date(1400000500000L));
		// The signed-in patient is stored with status "4". The upload passes in the third test
		// leave that status as it is (DP4 stays "4" there).
		signIn("AP1", "4");

		// The user is marked logged in, so the app's first screen moves straight on to the home
		// screen.
		Activity home = Screens.next(Screens.launchApp());
		assertTrue(home instanceof UserMainActivity);
		// Opening home queues DownloadFhsService. `started` takes it from the queue and `run`
		// executes it to completion.
		run(started(DownloadFhsService.class));

		assertEquals("AP1", service.calls("getPatientTests").get(0).get("patient_code"));
		// With nothing stored yet, the list of known ids is just the closing "0".
		assertEquals("0", service.calls("getPatientTests").get(0).get("known_ids"));
		// The broken sound is skipped; the other patient's test is not sent
		assertEquals("2 1 1400000100000 1", rows("select tracker_id, type, created_date, synced_with_server from tbl_patient_tests where type=1 and test_values='62'"));
		// Ordered by tracker id, so sounds[i] lines up with beats[i]: ids 1, 3 and 4 carry the
		// first, second and third sound.
		String[] sounds = rows("select test_values from tbl_patient_tests where type=11 and synced_with_server=1 order by tracker_id").split("\\|");
		assertEquals("1,3,4", rows("select group_concat(tracker_id) from tbl_patient_tests where type=11"));
		for (int i = 0; i < 3; i++) {
			// Each decoded sound is written to a .wav file, and the file's path replaces the
			// base64 text in test_values.
			assertTrue(sounds[i].endsWith(".wav"));
			assertEquals(beats[i], new String(Files.readAllBytes(new File(sounds[i]).toPath())));
		}
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// One notification is posted per stored sound, so three; the first one opens the heart
		// rate recorder.
		assertEquals(3, shadowOf(notifications).getAllNotifications().size());
		assertEquals(FhrRecorderActivity.class.getName(), shadowOf(shadowOf(notifications).getAllNotifications().get(0)
				.contentIntent).getSavedIntent().getComponent().getClassName());

		// The next start sends the stored ids and gets nothing new
		Screens.launch(UserMainActivity.class);
		run(started(DownloadFhsService.class));
		// The stored tracker ids are joined by commas with "0" at the end. Id 5 is rejected again
		// and id 6 belongs to BP2, so the count stays at 4.
		assertEquals("1,2,3,4,0", service.calls("getPatientTests").get(1).get("known_ids"));
		assertEquals("4", rows("select count(*) from tbl_patient_tests"));
	}

	@Test
	public void pendingRowsGoUpWhenTheNetworkReturnsAndOnSyncNow() throws Exception {
		Screens.serverPatient("AP1", "Asha", "AP1", "pw", "", false);
		signIn("AP1", "4");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be restored later; setting null makes the app see
		// no connection.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);

		// Offline, a kick session is stored as a kick count and a test of type 8
		Activity kicks = Screens.launch(KickCountActivity.class);
		for (int i = 0; i < 10; i++) {
			kicks.findViewById(R.id.circle_progress_bar).performClick();
		}
		kicks.findViewById(R.id.btnSave).performClick();
		Screens.waitFor("the session to be stored", kicks::isFinishing);
		// Saving the session starts UrbanUpdateService. Run while offline, it leaves both new rows
		// at 0, as checked below.
		run(started(UrbanUpdateService.class));
		UserMainActivity home = Screens.launch(UserMainActivity.class);
		// Clearing the queue makes the next assertNull see only what the Sync menu item started.
		shadowOf(app).clearStartedServices();
		shadowOf(home).clickMenuItem(R.id.Sync);
		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
		// A connectivity broadcast while there is still no network must not start anything.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Screens.idle();
		assertNull("no update while still offline", shadowOf(app).getNextStartedService());
		assertEquals("0|0", rows("select synced_with_server from tbl_kick_count union all select synced_with_server from tbl_patient_tests"));

		// The network comes back: the receiver starts the updates service, which sends the kick count
		shadowOf(cm).setActiveNetworkInfo(online);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Screens.idle();
		// The receiver starts only UpdatesService, so the kick count goes up while the type 8 test
		// stays at 0.
		run(started(UpdatesService.class));
		assertEquals("AP1 0", sent("saveKickCount", "patient_code", "kick_count"));
		assertEquals("1|0", rows("select synced_with_server from tbl_kick_count union all select synced_with_server from tbl_patient_tests"));

		// Sync now starts both services: the test goes up, the kick count is not sent again
		shadowOf(home).clickMenuItem(R.id.Sync);
		// `started` drops any other intent it passes over, so these two runs follow the order in
		// which Sync started the services.
		run(started(UpdatesService.class));
		run(started(UrbanUpdateService.class));
		// Still a single saveKickCount call, because a row already at 1 is not sent again.
		assertEquals("AP1 0", sent("saveKickCount", "patient_code", "kick_count"));
		assertEquals("AP1 8 0", sent("savePatientTests", "patient_code", "test_type", "value"));
		assertEquals("1|1", rows("select synced_with_server from tbl_kick_count union all select synced_with_server from tbl_patient_tests"));

		// The sent test keeps the server's id, so the home screen's download leaves it out
		Screens.launch(UserMainActivity.class);
		run(started(DownloadFhsService.class));
		// Only one row and a positive tracker id, checked together as "1 1".
		assertEquals("1 1", rows("select count(*), min(tracker_id) > 0 from tbl_patient_tests"));
	}

	@Test
	public void everyPendingRowIsSentOnceAndARefusedOneStaysPending() throws Exception {
		// Patients registered offline with their pregnancy details; CP3 names an unknown doctor
		registration("AP1", "ElteRio");
		registration("BP2", "ElteRio");
		registration("CP3", "DOC99");
		// DP4, who registered herself, completed her profile
		soap.patientRegristration("DP4", "Devi", "", "DP4", "", "", "", "", "", "01-02-1995", "9800000004", "98DP4", "pw",
				"", "ElteRio", "India", "9800000004", false, false, "", "Graduate", "Veg");
		signIn("DP4", "4");
		helper.insertPrimaryInformation(pregnancy("DP4", "4"));
		User profile = helper.getUserInfo("DP4");
		profile.setAddress("12 MG Road");
		profile.setStr_pi_child_age_list("0");
		profile.setStr_pi_sex_list("");
		profile.setSynced_with_server("3");
		helper.updatePatient(profile);
		// Two kick counts, "21" and "34", with dates that differ only in the minutes.
		for (String minutes : new String[] { "21", "34" }) {
			KickCount kick = new KickCount();
			kick.setUser_id("AP1");
			kick.setKick_count(minutes);
			kick.setCreated_date("Mar 5, 2026 10:" + minutes + ":00 AM");
			kick.setSynced_with_server("0");
			helper.insertKickCount(kick);
		}
		// A mode 0 message stores a file path, and its file's bytes are sent base64 encoded; a
		// mode 1 message is sent as text.
		File voice = new File(app.getFilesDir(), "msg.3gpp");
		Files.write(voice.toPath(), "voice-bytes".getBytes());
		message(1, "Is a headache normal?", "1772000000000");
		message(0, voice.getPath(), "1772000060000");
		OutCome outcome = new OutCome();
		outcome.setUser_id("AP1");
		outcome.setPregnancy_id(1);
		outcome.setBirth_type(1);
		outcome.setDate_of_delivery("1772000000000");
		outcome.setPlace_of_delivery("Pune");
		outcome.setType_of_delivery("Normal");
		outcome.setComplications("None");
		outcome.setWeight(3.1f);
		outcome.setSex("Female");
		outcome.setCreated_by("AP1");
		outcome.setCreated_date("1772000000000");
		helper.insertOutCome(outcome);
		// One test and one suggested action for each of types 1 and 2, so every kind of pending
		// row has two entries.
		for (int type = 1; type <= 2; type++) {
			PatientTests test = new PatientTests();
			test.setUser_id("AP1");
			test.setType(type);
			test.setValues(type == 1 ? "62" : "37.2");
			test.setCreated_date("177200000000" + type);
			helper.insertPatientTest(test);
			SuggestActions action = new SuggestActions();
			action.setUser_id("AP1");
			action.setDescription(type == 1 ? "Iron tablets" : "Visit the clinic");
			action.setFollowup_date("12-03-2026");
			action.setType(type);
			action.setFollowed(false);
			action.setCreated_date("05-03-2026 10:00:0" + type);
			helper.insertActions(action);
		}

		// Two passes check that a row sent on the first pass is not sent on the second. The
		// outcome is saved on pass one and updated on pass two.
		for (int pass = 0; pass < 2; pass++) {
			run(new Intent(app, UpdatesService.class));
			run(new Intent(app, UrbanUpdateService.class));
			// The saved outcome comes back from the server with its BIID; then it is edited
			Screens.waitFor("the outcome's BIID", () -> !rows("select BIID from tbl_outcome where BIID > 0").isEmpty());
			// Status "3" marks an edited row. Only the first pass matches, because after it the
			// place is Mumbai, so the second pass sends UpdateOutcome.
			db.execSQL("update tbl_outcome set place_of_delivery=?, synced_with_server=3 where synced_with_server=1 and place_of_delivery=?", new Object[] { "Mumbai", "Pune" });
		}

		// CP3 appears twice because it is refused on each pass; every other patient is sent once.
		assertEquals("AP1|BP2|CP3|CP3", sent("Call", "user_id"));
		assertEquals("AP1|BP2|CP3|CP3", sent("primaryInfo_Call", "patient_code"));
		// "order by 1" sorts the union by user_id. DP4's two rows keep status "4".
		assertEquals("AP1 1|AP1 1|BP2 1|BP2 1|CP3 0|CP3 0|DP4 4|DP4 4", rows("select user_id, synced_with_server from tbl_register_user"
				+ " union all select user_id, synced_with_server from tbl_primary_information order by 1"));
		assertEquals("21|34", sent("saveKickCount", "kick_count"));
		assertEquals("1|1", rows("select synced_with_server from tbl_kick_count"));
		// The voice file goes up as the base64 of its contents, "voice-bytes".
		assertEquals("1 Is a headache normal?|0 " + Base64.encodeToString("voice-bytes".getBytes(), Base64.DEFAULT),
				sent("sendVoiceMsg", "mode", "message"));
		assertEquals("1|1", rows("select synced_with_server from tbl_voice_messages"));
		assertEquals("AP1 Pune", sent("saveOutCome", "patient_code", "place"));
		String biid = rows("select BIID from tbl_outcome");
		// The update request names the BIID stored on the phone, placed just before the delivery
		// date.
		assertTrue(service.calls("UpdateOutcome").get(0).get("request").contains("'BIID','value':'" + biid + "'},{'key':'Dateofdelivery'"));
		assertEquals("Mumbai 1", rows("select place_of_delivery, synced_with_server from tbl_outcome"));
		assertEquals("1 62|2 37.2", sent("savePatientTests", "test_type", "value"));
		assertEquals("Iron tablets|Visit the clinic", sent("SaveActions", "description"));
		assertEquals("1|1|1|1", rows("select synced_with_server from tbl_patient_tests union all select synced_with_server from tbl_suggest"));
		assertEquals("DP4 12 MG Road", sent("UpdatePatientInfo", "user_id", "address"));
	}

	@Test
	public void doctorsMidwivesAndPatientsAreDownloaded() throws Exception {
		// Four patients on the server: AP1 and BP2 with pregnancy details, CP3 without, DP4 of another doctor
		for (String code : new String[] { "AP1", "BP2", "CP3", "DP4" }) {
			// Creates each patient on the server. DP4 belongs to DOC42, so the ElteRio download
			// must leave her out.
			soap.Call("Asha", "", code, "", "", "98" + code, "", "login" + code, "pw", "01-02-1995", "30",
					code.equals("DP4") ? "DOC42" : "ElteRio", "", "", "", "", "", "", "India", "", code, "0", "01-01-2026");
			if (code.equals("AP1") || code.equals("BP2")) {
				soap.primaryInfo_Call(code, 1, 2, 1, 0, "0", 1, "Normal", 24, "01-03-2026", "06-12-2026", 20, "",
						"10-03-2026", "1", "Condom", "daily", "NO", false, "3", "Male");
			}
		}
		// The doctor's id is read from the preferences by UpdateLocalDataBaseService, which asks
		// for that doctor's midwives.
		MyApplication.getApplication().getSharedPreferences().edit().putString("logged_admin_id", "ElteRio").commit();

		run(new Intent(app, UpdateLocalDataBaseService.class));
		assertEquals("ElteRio", sent("getAllMidWifes", "doctor_id"));
		assertEquals("MW1 Sunita Pawar 9811111111 ElteRio|MW2 Lata Deshmukh 9822222222 ElteRio",
				rows("select midwife_id, name, contact_no, doctor_id from tbl_mid_wife"));

		List<Integer> status = new ArrayList<>();
		// The handler is null. setReceiver collects each result code in order.
		DownloadReciver receiver = new DownloadReciver(null);
		receiver.setReceiver((code, data) -> status.add(code));
		Intent sync = new Intent(app, DownloadUsersIntentService.class).putExtra("receiver", receiver)
				.putExtra("com.elterio.services.extra.MIDWIFE_ID", "0");
		// Without the doctor's id nothing is asked
		run(sync);
		assertTrue(service.calls("synchronizePatientList").isEmpty());
		// putExtra changes the same intent, so this run carries both the midwife id and the
		// doctor's id.
		run(sync.putExtra("com.elterio.services.extra.ADMIN_ID", "ElteRio"));
		// Asked again with the stored ids until nothing is new
		assertEquals("'0'|'AP1','BP2','CP3','0'", sent("synchronizePatientList", "known_ids"));
		assertEquals(List.of(DownloadUsersIntentService.STATUS_RUNNING, DownloadUsersIntentService.STATUS_FINISHED), status);
		// CP3, who has no pregnancy details, is stored with isvalid 0, and no primary information
		// row is created for her.
		assertEquals("AP1 ElteRio 1 1|BP2 ElteRio 1 1|CP3 ElteRio 1 0", rows("select user_id, doctors_id, synced_with_server, isvalid from tbl_register_user"));
		assertEquals("AP1 2 1 3 Male 1|BP2 2 1 3 Male 1", rows("select user_id, gravida, parity, age_list, sex_list, synced_with_server from tbl_primary_information"));
	}

	@Test
	public void eachSentOutcomeGetsItsOwnServerCopyOnceReadAndAnEditedPlaceWithAQuoteGoesUp() throws Exception {
		// AsyncTask work waits in this executor until runAll, so the test controls when the
		// server's copy of a sent outcome is fetched.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		String outcomes = "select user_id, place_of_delivery, BIID > 0, synced_with_server from tbl_outcome";

		// Two outcomes go up in one run
		outcome("AP1", "Pune");
		outcome("BP2", "Nashik");
		run(new Intent(app, UpdatesService.class));
		background.runAll();
		Screens.idle();
		assertEquals("AP1 Pune 1 1|BP2 Nashik 1 1", rows(outcomes + " order by user_id"));

		// On a phone in Hindi
		Locale locale = Locale.getDefault();
		// Restored in finally, so the Hindi locale cannot carry into later tests.
		Locale.setDefault(new Locale("hi", "IN"));
		try {
			outcome("CP3", "Satara");
			run(new Intent(app, UpdatesService.class));
			background.runAll();
			Screens.idle();
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals("CP3 Satara 1 1", rows(outcomes + " where user_id='CP3'"));

		// The place is corrected to one with a quote
		db.execSQL("update tbl_outcome set place_of_delivery=?, synced_with_server=3 where user_id='AP1'", new Object[] { "St. Mary's Hospital" });
		run(new Intent(app, UpdatesService.class));
		assertEquals("AP1 St. Mary's Hospital 1 1", rows(outcomes + " where user_id='AP1'"));
		assertEquals("St. Mary's Hospital", new JSONObject(soap.GetOutcome("AP1", 1)).getJSONArray("OutcomeInfo").getJSONObject(0).getString("Place"));

		// The server is gone before its copy is fetched: her outcome stays on the phone
		outcome("DP4", "Wardha");
		run(new Intent(app, UpdatesService.class));
		// Stopping the stub before runAll makes the pending fetch fail, so DP4's outcome stays
		// sent (1) with BIID 0.
		service.stop();
		background.runAll();
		Screens.idle();
		// A new stub is started so that tearDown has a running server to stop.
		service = Screens.startService();
		assertEquals("DP4 Wardha 0 1", rows(outcomes + " where user_id='DP4'"));
	}

	/* A delivery outcome as stored on the phone before it is sent */
	private void outcome(String code, String place) {
		// Every outcome uses pregnancy 1, birth type 1 and the same millisecond dates; only the
		// patient and the place differ.
		OutCome outcome = new OutCome();
		outcome.setUser_id(code);
		outcome.setPregnancy_id(1);
		outcome.setBirth_type(1);
		outcome.setDate_of_delivery("1772000000000");
		outcome.setPlace_of_delivery(place);
		outcome.setType_of_delivery("Normal");
		outcome.setComplications("None");
		outcome.setWeight(3.1f);
		outcome.setSex("Female");
		outcome.setCreated_by(code);
		outcome.setCreated_date("1772000000000");
		helper.insertOutCome(outcome);
	}

	private void registration(String code, String doctor) {
		// Not yet on the server: status "0" and not valid. The pregnancy details get the same
		// status.
		patient(code, doctor, "0", false);
		helper.insertPrimaryInformation(pregnancy(code, "0"));
	}

	/**
	 * The login name is "98" followed by the code. The password, birth date and age are fixed.
	 */
	private void patient(String code, String doctor, String synced, boolean valid) {
		User user = new User();
		user.setUser_id(code);
		user.setFirstName("Asha");
		user.setSurname(code);
		user.setLogin_name("98" + code);
		user.setPassword("pw");
		user.setDate_of_birth("01-02-1995");
		user.setAge("30");
		user.setValid(valid);
		user.setDoctors_id(doctor);
		user.setSynced_with_server(synced);
		helper.registerNewUer(user);
	}

	/* Pregnancy details as the pregnancy details screen stores them for a first pregnancy */
	private PrimaryInformation pregnancy(String code, String synced) {
		PrimaryInformation info = new PrimaryInformation();
		info.setUser_id(code);
		info.setSynced_with_server(synced);
		info.setGravida("1");
		info.setParity("0");
		info.setAbortion("0");
		info.setStill_birth("0");
		info.setLiving_childrens("0");
		info.setInterval("0");
		info.setContraseptive_knowledge(true);
		info.setContra_type("Condom");
		info.setContra_freq("daily");
		info.setHigh_risk(false);
		info.setIllness("");
		info.setFirst_pregnancy(true);
		info.setNature("");
		info.setDate_lmp("01-03-2026");
		info.setGest_age("20");
		info.setDate_edd("06-12-2026");
		info.setDate_first_ckh("10-03-2026");
		info.setCreated_date("10-03-2026");
		info.setAge_list("0");
		info.setSex_list("");
		return info;
	}

	/* A message to the doctor stored while offline, as the message screen stores it */
	private void message(int mode, String path, String created) {
		// From AP1 (user type 2) to ElteRio (type 1), already marked sent.
		Messages msg = new Messages();
		msg.setFrom_user_id("AP1");
		msg.setFrom_user_type("2");
		msg.setTo_user_id("ElteRio");
		msg.setTo_user_type("1");
		msg.setPath(path);
		msg.setMode(mode);
		msg.setSent(true);
		msg.setCreated_date(created);
		helper.insertMessages(msg);
	}

	/* The given parameters of each call of a method, joined by " ", calls joined by "|" */
	private String sent(String method, String... params) {
		StringBuilder text = new StringBuilder();
		for (Map<String, String> call : service.calls(method)) {
			for (int i = 0; i < params.length; i++) {
				// The first parameter of a call opens a new record, with "|" before it unless the
				// text is still empty; later parameters get " ". For example, two calls with (a,
				// b) give "a1 b1|a2 b2". A missing key appends "null" and no calls give "".
				text.append(i == 0 ? (text.length() == 0 ? "" : "|") : " ").append(call.get(params[i]));
			}
		}
		return text.toString();
	}

	private void signIn(String code, String synced) {
		patient(code, "DOC42", synced, true);
		MyApplication.getApplication().getSharedPreferences().edit().putBoolean("is_user_already_loggedin", true)
				.putString("logged_user_id", code).putString("user_id", code).commit();
	}

	/* The rows of a query, columns joined by " " and rows by "|" */
	private String rows(String sql) {
		Cursor c = db.rawQuery(sql, null);
		StringBuilder text = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				// The same joining, rows by "|" and columns by " ". A NULL column appends "null"
				// and an empty result gives "".
				text.append(i == 0 ? (c.isFirst() ? "" : "|") : " ").append(c.getString(i));
			}
		}
		c.close();
		return text.toString();
	}

	/* The next started service of the given class, skipping others */
	private Intent started(Class<?> cls) {
		// This consumes the queue. Any intent of another class that comes before the match is
		// discarded, so a later lookup for it fails.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			if (intent.getComponent().getClassName().equals(cls.getName())) {
				return intent;
			}
		}
		throw new AssertionError(cls.getSimpleName() + " was not started");
	}

	/* Runs an IntentService as the system does and waits for its work to end */
	@SuppressWarnings("unchecked")
	private void run(Intent intent) throws Exception {
		Class<? extends IntentService> cls = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
		// create, then startCommand with flags 0 and start id 1, hands the intent to the service's
		// worker. Completion is judged by the service stopping itself.
		IntentService s = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
		Screens.waitFor(cls.getSimpleName(), () -> shadowOf(s).isStoppedBySelf());
	}
}
