/*
 * Drives the app's screens under Robolectric against a local SOAP service that setUp starts and
 * tearDown stops, and asserts on views, toasts, the service's recorded calls and rows in the app
 * database. Each test seeds the database through DatabaseHelper with the user from setUp, then a
 * doctor, midwives, messages or an LMP date as it needs, launches the home screen and moves
 * through it with clicks, touches and looper time. Waits go through Screens.waitFor or later(),
 * which advances the main looper's clock, so fetches and sends finish before the asserts. Chat
 * tests that reopen a screen reuse chatIntent, which openChat sets, and some tests pause AsyncTask
 * work to control when it runs.
 */
package com.elterio.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elterio.Screens;
import com.elterio.activities.ArticlesListActivity;
import com.elterio.activities.LoginActivity;
import com.elterio.activities.MyApplication;
import com.elterio.activities.R;
import com.elterio.activities.SliderDetailsActivity;
import com.elterio.activities.VoiceRecordActivity;
import com.elterio.activities.mainActivity.ChatMainActivity;
import com.elterio.activities.mainActivity.PregnancyScheduleActivity;
import com.elterio.activities.mainActivity.UserMainActivity;
import com.elterio.classes.CallSoap;
import com.elterio.database.DatabaseHelper;
import com.elterio.objects.Admin;
import com.elterio.objects.Messages;
import com.elterio.objects.MidWife;
import com.elterio.objects.PrimaryInformation;
import com.elterio.objects.User;
import com.elterio.services.UpdatesService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import soapstub.SoapService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home, content and messaging: health-tip slides, the pregnancy schedule, articles, the contact
 * list and the chat screen's text and voice messages, run from the home screen of a signed-in
 * patient (AP1, doctor DOC42) with the stand-in SOAP service up.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

	/**
	 * Patient id used as user_id in the preferences, as the user row's id and as the from or to
	 * side of every message; the tests give her type code "2".
	 */
	private static final String ME = "AP1";

	/**
	 * The Robolectric application context; used for resources, system services and broadcasts.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Replaced by the articles test with a service on the same port, so tearDown always stops the
	 * one that is current.
	 */
	private SoapService service;
	private DatabaseHelper db;
	/**
	 * The active network at setup, kept so the offline tests can put it back after setting it to
	 * null.
	 */
	private NetworkInfo network;

	@Before
	public void setUp() throws Exception {
		// Started before any screen, because the screens call it as soon as they open.
		service = Screens.startService();
		// Written with commit, not apply, so the values are on disk before the first activity
		// reads them.
		MyApplication.getApplication().getSharedPreferences().edit().putBoolean("disclaimer", true)
				.putString("user_id", ME).putBoolean("doctor_refered", true).commit();
		db = MyApplication.getApplication().getDatabaseHelper();
		User user = new User();
		user.setUser_id(ME);
		user.setFirstName("Asha");
		user.setSurname("Patil");
		user.setDoctors_id("DOC42");
		// Only the patient is stored here; tests that need her doctor add him with doctor() or
		// doctorWithHistory(), so the others see no contacts.
		db.registerNewUer(user);
		network = connectivity().getActiveNetworkInfo();
		// Every media source reports a 15000 ms duration, which the voice test reads back as "
		// 0:15".
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
	}

	@After
	public void tearDown() {
		service.stop();
	}

	@Test
	public void stripPictureOpensItsSlidesWithDotsFollowingTheSwipe() throws Exception {
		// The strip is checked on the login screen too, where its first picture opens the
		// Questions and Answers slides.
		Activity login = Screens.launch(LoginActivity.class);
		// Gives the screen's posted work time to fill the picture strip before it is read.
		later(400);
		((ViewGroup) login.findViewById(R.id.llScroller)).getChildAt(0).performClick();
		assertEquals("Questions and Answers", title(Screens.next(login)));

		Activity home = home();
		later(400);
		ViewGroup strip = (ViewGroup) home.findViewById(R.id.llScroller);
		// Five pictures; index 2 opens Exercise, whose slides come from the slider_exercise asset.
		assertEquals(5, strip.getChildCount());
		strip.getChildAt(2).performClick();
		Activity slides = Screens.next(home);
		assertEquals("Exercise", title(slides));
		JSONObject asset = asset("slider_exercise");
		ViewGroup dots = (ViewGroup) slides.findViewById(R.id.indicator);
		// One dot per slide, read from the same asset the screen shows, with the first dot
		// selected on opening.
		assertEquals(12, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isSelected());

		((ViewPager) slides.findViewById(R.id.view_pager)).setCurrentItem(1);
		Screens.idle();
		assertFalse(dots.getChildAt(0).isSelected());
		assertTrue(dots.getChildAt(1).isSelected());
		assertEquals(asset.getJSONArray("Title").getString(1), page(slides, R.id.tvTital));
		assertEquals(asset.getJSONArray("Content").getString(1), page(slides, R.id.tvDesc));
		// A non-null drawable shows the page's picture was loaded.
		assertTrue(((ImageView) page(slides).findViewById(R.id.ivPic)).getDrawable() != null);
	}

	@Test
	public void slidesComeBackWhenTheScreenTurns() throws Exception {
		Activity home = home();
		later(400);
		((ViewGroup) home.findViewById(R.id.llScroller)).getChildAt(4).performClick();
		// Built through a controller, not Screens.launch, so the test can call recreate to mimic a
		// rotation.
		ActivityController<SliderDetailsActivity> slides = Robolectric
				.buildActivity(SliderDetailsActivity.class, Screens.nextIntent(home)).setup();
		((ViewPager) slides.get().findViewById(R.id.view_pager)).setCurrentItem(1);
		Screens.idle();
		slides.recreate();
		Screens.idle();
		// After recreate the pager must still be on page 1 and that page must still hold entry 1
		// of the asset.
		assertEquals(1, ((ViewPager) slides.get().findViewById(R.id.view_pager)).getCurrentItem());
		assertEquals(asset("slider_nutrition").getJSONArray("Title").getString(1), page(slides.get(), R.id.tvTital));
		assertEquals(asset("slider_nutrition").getJSONArray("Content").getString(1), page(slides.get(), R.id.tvDesc));
	}

	@Test
	public void scheduleOpensOnThePageOfTheWeeksSinceLmp() throws Exception {
		// LMP 15 weeks and 3 days ago, so 15 full weeks have passed.
		lmpWeeksAgo(15);
		Activity schedule = open(home(), R.id.btnSchedular);
		ViewPager pager = (ViewPager) schedule.findViewById(R.id.view_pager);
		// Fourteen pages of two weeks each: page 2 covers weeks 15-16, so page 1 covers 13-14 and
		// page 3 covers 17-18.
		assertEquals(14, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		TabLayout tabs = (TabLayout) schedule.findViewById(R.id.tabs);
		assertEquals("Weeks 15-16", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
		assertEquals("Weeks 15-16", page(schedule, R.id.tvTital));
		// The page text is entry 2 of the asset's contents array, the same index as the page.
		assertEquals(asset("pregnancy_schedule").getJSONArray("contents").getString(2), page(schedule, R.id.tvDesc));
	}

	@Test
	public void scheduleWeeksAroundPageTwoGoToTheirPages() {
		// Each pair is weeks since LMP and the page expected: week 14 is the second week of page
		// 1, week 17 the first week of page 3, so both edges around page 2 are checked.
		int[][] weeksPages = { { 14, 1 }, { 17, 3 } };
		for (int[] weeksPage : weeksPages) {
			// Each pass inserts another primary-information row; the screen must use the latest
			// one for each week to land on its page.
			lmpWeeksAgo(weeksPage[0]);
			Activity schedule = Screens.launch(PregnancyScheduleActivity.class);
			assertEquals("week " + weeksPage[0], weeksPage[1],
					((ViewPager) schedule.findViewById(R.id.view_pager)).getCurrentItem());
		}
	}

	@Test
	public void articlesFromTheDrawerListTheServersAndOpenOne() throws Exception {
		Activity home = home();
		((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_articles, 0);
		Activity list = Screens.next(home);
		RecyclerView articles = (RecyclerView) list.findViewById(R.id.recyclerView);
		// Three rows: the fixed header plus the service's two articles.
		Screens.waitFor("the articles", () -> articles.getAdapter().getItemCount() == 3);
		// Row 0 is always the header, so server articles start at row 1.
		assertEquals("More New Articles Coming Soon", text(row(articles, 0), R.id.txtTitle));
		assertEquals("Eating well in the first trimester", text(row(articles, 1), R.id.txtTitle));

		row(articles, 2).performClick();
		Activity details = Screens.next(list);
		assertEquals("Monitoring", title(details));
		assertEquals("Counting your baby's kicks", text(details, R.id.txtTitle));
		assertEquals("Dr. Arun Kulkarni", text(details, R.id.txtAuthor));
		// Formatted with the default time zone, as the screen does, so the expected text matches
		// the device's zone.
		assertEquals(new SimpleDateFormat("dd MMM yyyy").format(new Date(1422748800000L)), text(details, R.id.txtDate));
		assertTrue(text(details, R.id.txtContent).startsWith("From the 28th week"));
	}

	@Test
	public void noArticlesShowTheToastAndOnlyTheHeader() throws Exception {
		// Stops the shared service and restarts one on the port named in soap_url, fed a copy of
		// the seed file with an empty articles array.
		service.stop();
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(SoapService.SEED)), "UTF-8"));
		Path empty = Files.createTempFile("seed", ".json");
		Files.write(empty, seed.put("articles", new JSONArray()).toString().getBytes("UTF-8"));
		service = SoapService.start(Uri.parse(app.getString(R.string.soap_url)).getPort(), empty.toString());

		Activity list = Screens.launch(ArticlesListActivity.class);
		Screens.waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("No Articles yet", ShadowToast.getTextOfLatestToast());
		// With no articles the list still holds its header row.
		assertEquals(1, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
	}

	@Test
	public void messagesListTheActiveContactsAndATapOpensTheChatOnce() {
		doctorWithHistory();
		MidWife midwife = new MidWife();
		midwife.setMidwife_id("MW1");
		midwife.setName("Sunita Pawar");
		midwife.setContact_no("9811111111");
		db.insertMidWife(midwife);
		// Type "3" for the midwife; her message has the patient as receiver, as does the one from
		// X9.
		store("MW1", "3", ME, "2", "See you on Monday", false);
		// X9 is in no contact table, so its message must not add a row.
		store("X9", "2", ME, "2", "From someone not in the contacts", false);

		Activity chats = open(home(), R.id.btnVoiceMessage);
		ListView list = (ListView) chats.findViewById(R.id.listView);
		List<String> rows = new ArrayList<>();
		View midwifeRow = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(text(list.getChildAt(i), R.id.txt1) + " / " + text(list.getChildAt(i), R.id.txt2));
			midwifeRow = rows.get(i).startsWith("Sunita") ? list.getChildAt(i) : midwifeRow;
		}
		// Sorted because the list's order is not part of the check.
		rows.sort(null);
		assertEquals(Arrays.asList("Sunita Pawar MidWife / 9811111111", "drarun doctor / 9800000042"), rows);

		// A real touch sequence rather than performClick, so a row that reacts to both its touch
		// and its click shows as a second started intent.
		tap(midwifeRow);
		Intent intent = Screens.nextIntent(chats);
		// Nothing else may start after the first intent.
		assertNull("opened twice", Screens.nextIntent(chats));
		assertEquals("MW1", intent.getStringExtra("to_user_id"));
		assertEquals("3", intent.getStringExtra("to_user_type"));
		assertEquals(ME, intent.getStringExtra("from_user_id"));
		assertEquals("2", intent.getStringExtra("from_user_type"));
		Activity chat = Screens.launch(intent);
		assertEquals("Sunita Pawar MidWife", title(chat));
		// Only the midwife's message shows; the doctor's history belongs to another conversation.
		assertEquals(Arrays.asList("See you on Monday"), bubbles(chat));
	}

	@Test
	public void aPatientWithNoMessagesFindsHerDoctorInTheContactsAndChats() {
		doctor();
		Activity chats = open(home(), R.id.btnVoiceMessage);
		// No messages yet, so the conversations list is empty and the doctor appears only under
		// contacts.
		assertEquals(0, ((ListView) chats.findViewById(R.id.listView)).getChildCount());
		ListView contacts = (ListView) chats.findViewById(R.id.contactsList);
		assertEquals(1, contacts.getChildCount());
		assertEquals("drarun doctor", text(contacts.getChildAt(0), R.id.txt1));
		tap(contacts.getChildAt(0));
		Intent intent = Screens.nextIntent(chats);
		// Joined into one string so a mismatch shows every field at once.
		assertEquals("DOC42 1 from AP1 2", intent.getStringExtra("to_user_id") + " " + intent.getStringExtra("to_user_type")
				+ " from " + intent.getStringExtra("from_user_id") + " " + intent.getStringExtra("from_user_type"));
		assertEquals("drarun doctor", title(Screens.launch(intent)));
	}

	@Test
	public void textChatShowsTheHistoryThenNewMessagesStoredOnceAndSends() {
		doctorWithHistory();
		// Queues a text message, mode 1, on the service for the chat to fetch; the text with angle
		// brackets checks it survives the SOAP round trip.
		new CallSoap().sendVoiceMsg(ME, "2", "DOC42", "1", "How are you?", "01/02/2025 10:00 AM", 1);
		new CallSoap().sendVoiceMsg(ME, "2", "DOC42", "1", "Take 2 <tablets>", "01/02/2025 10:05 AM", 1);

		Activity chat = openChat();
		// One stored message plus the two fetched.
		Screens.waitFor("the new messages", () -> bubbles(chat).size() == 3);
		assertEquals(Arrays.asList("Hello doctor", "How are you?", "Take 2 <tablets>"), bubbles(chat));
		// The fetch asks for the patient's messages by her id.
		assertEquals(ME, service.calls("getVoiceMsg").get(0).get("my_user_id"));

		// A second chat screen on the same conversation: the fetched messages must come from the
		// database, not be fetched and stored again.
		Activity again = Screens.launch(new Intent(chatIntent));
		send(again, "Thank you");
		Screens.waitFor("the reply", () -> "Sent Successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("Hello doctor", "How are you?", "Take 2 <tablets>", "Thank you"), bubbles(again));
		// History, two fetched and one sent: four rows, so nothing was stored twice.
		assertEquals(4, db.getMessages("DOC42", "1", ME, "2").size());
		assertEquals(0, unsynced());
		// Call 2 is the patient's send; calls 0 and 1 are the two queued above.
		Map<String, String> sent = service.calls("sendVoiceMsg").get(2);
		assertEquals("DOC42/1 from AP1/2: Thank you (1)", sent.get("to_user_id") + "/" + sent.get("to_user_type")
				+ " from " + sent.get("from_user_id") + "/" + sent.get("from_user_type") + ": "
				+ sent.get("message") + " (" + sent.get("mode") + ")");
	}

	@Test
	public void messageSentOfflineIsKeptUnsyncedAndSentByUpdatesServiceOnceOnline() {
		doctorWithHistory();
		Activity chat = openChat();
		// The first receive must finish while online, so the send below is the only offline call.
		Screens.waitFor("the receive", () -> service.calls("getVoiceMsg").size() == 1);
		// No active network from here on.
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		send(chat, "Are you there?");
		Screens.waitFor("the reply", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.network_error_label), ShadowToast.getTextOfLatestToast());
		// The message shows in the chat even though it was not sent.
		assertEquals(Arrays.asList("Hello doctor", "Are you there?"), bubbles(chat));
		assertEquals(1, unsynced());
		assertTrue(service.calls("sendVoiceMsg").isEmpty());

		shadowOf(connectivity()).setActiveNetworkInfo(network);
		// Cleared so the next started service read below is the one the broadcast starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		// The connectivity broadcast must start UpdatesService, which the test then runs by hand.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Screens.idle();
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdatesService.class.getName(), update.getComponent().getClassName());
		// Robolectric does not run started services by itself, so create and startCommand run the
		// resend.
		Robolectric.buildService(UpdatesService.class, update).create().startCommand(0, 1);
		Screens.waitFor("the resend", () -> unsynced() == 0);
		assertEquals(1, service.calls("sendVoiceMsg").size());
		assertEquals("Are you there?", service.calls("sendVoiceMsg").get(0).get("message"));
		// Resent as a text message, mode 1.
		assertEquals("1", service.calls("sendVoiceMsg").get(0).get("mode"));
	}

	@Test
	public void voiceMessagesAreReceivedRecordedPlayedClearedAndSent() throws Exception {
		doctorWithHistory();
		// Mode 0: a voice message whose body is the Base64 of its bytes.
		new CallSoap().sendVoiceMsg(ME, "2", "DOC42", "1", Base64.encodeToString(new byte[] { 1, 2, 3 }, Base64.DEFAULT), "01/02/2025 10:00 AM", 0);
		new CallSoap().sendVoiceMsg(ME, "2", "DOC42", "1", Base64.encodeToString(new byte[] { 4, 5, 6 }, Base64.DEFAULT), "01/02/2025 10:01 AM", 0);
		Activity chat = openChat();
		Screens.waitFor("the voice messages", () -> bubbles(chat).size() == 3);
		assertEquals(Arrays.asList("Hello doctor", "Voice Message", "Voice Message"), bubbles(chat));
		List<Messages> stored = db.getMessages("DOC42", "1", ME, "2");
		// Each voice message is stored as a file whose bytes are the decoded message, and its row
		// keeps that file's path.
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(Paths.get(stored.get(1).getPath())));
		assertArrayEquals(new byte[] { 4, 5, 6 }, Files.readAllBytes(Paths.get(stored.get(2).getPath())));
		// Child 2 is the second voice message; tapping it opens the seek bar with the 15 s
		// duration from setUp.
		messages(chat).getChildAt(2).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.llseekbar).getVisibility());
		assertEquals(" 0:15", text(chat, R.id.textView2));

		File take = record(chat, new byte[] { 7, 8, 9 });
		chat.findViewById(R.id.ivPlay).performClick();
		// A new take starts playing at zero seconds.
		assertEquals(" 0: 0", text(chat, R.id.textView1));
		chat.findViewById(R.id.ibFor).performClick();
		later(200);
		// The forward button jumps five seconds: " 0: 0" becomes " 0: 5".
		assertEquals(" 0: 5", text(chat, R.id.textView1));
		chat.findViewById(R.id.ivClear).performClick();
		// Clearing deletes the take's file and brings the record button back.
		assertFalse(take.exists());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ivStart).getVisibility());

		take = record(chat, new byte[] { 10, 11 });
		chat.findViewById(R.id.ivSend).performClick();
		Screens.waitFor("the reply", () -> "Sent Successfully".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> sent = service.calls("sendVoiceMsg").get(2);
		assertEquals("DOC42 0", sent.get("to_user_id") + " " + sent.get("mode"));
		// The sent body is the Base64 of the file's bytes, so it decodes back to the recorded
		// sound.
		assertArrayEquals(new byte[] { 10, 11 }, Base64.decode(sent.get("message"), Base64.DEFAULT));
		// The sent message's row keeps the take's own path.
		assertEquals(take.getPath(), db.getMessages("DOC42", "1", ME, "2").get(3).getPath());
		assertEquals(0, unsynced());
	}

	@Test
	public void twoMessagesSentBeforeTheRepliesAreBothSyncedAndOfflineTheScreenShowsThemOnce() {
		doctorWithHistory();
		new CallSoap().sendVoiceMsg(ME, "2", "DOC42", "1", "How are you?", "01/02/2025 10:00 AM", 1);
		Activity chat = openChat();
		// The history plus the queued message.
		Screens.waitFor("the new message", () -> bubbles(chat).size() == 2);

		// Holds every AsyncTask until runAll, so both sends are queued before either runs.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		send(chat, "I have a headache");
		// Ten milliseconds between the two so their send times differ.
		later(10);
		send(chat, "Since this morning");
		background.runAll();
		Screens.idle();
		// The queued message plus both sends: each went once.
		assertEquals(3, service.calls("sendVoiceMsg").size());
		assertEquals(0, unsynced());

		// Offline for the relaunch, so the screen has only the database to show.
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		Activity again = Screens.launch(new Intent(chatIntent));
		background.runAll();
		Screens.idle();
		// The fetch on the new screen fails and reports the missing connection.
		assertEquals(app.getString(R.string.check_network_connection_label), ShadowToast.getTextOfLatestToast());
		// Each message shows once and in the order sent.
		assertEquals(Arrays.asList("Hello doctor", "How are you?", "I have a headache", "Since this morning"), bubbles(again));
		assertEquals(4, db.getMessages("DOC42", "1", ME, "2").size());
	}

	@Test
	public void aVoiceMessageComingInWhileRecordingLeavesTheTakeAndLeavingEndsRecordingAndPlayback() throws Exception {
		doctorWithHistory();
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Records each player's shadow and makes wrong-state calls behave as they do on a device,
		// so the last player's state can be checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(shadow);
		});
		openChat();
		// After the first fetch the voice message queued next can only arrive on the second
		// screen's fetch.
		Screens.waitFor("the first fetch", () -> service.calls("getVoiceMsg").size() == 1);
		new CallSoap().sendVoiceMsg(ME, "2", "DOC42", "1", Base64.encodeToString(new byte[] { 1, 2, 3 }, Base64.DEFAULT), "01/02/2025 10:00 AM", 0);
		PausedExecutorService background = new PausedExecutorService();
		// The second screen's fetch is held until runAll, so it runs while recording.
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<VoiceRecordActivity> screen = Robolectric.buildActivity(VoiceRecordActivity.class, new Intent(chatIntent)).setup();
		Activity chat = screen.get();

		// The doctor's voice message comes in while she records
		chat.findViewById(R.id.ivStart).performClick();
		background.runAll();
		// Lets the recording and the incoming message's display run for one second.
		later(1000);
		assertEquals(Arrays.asList("Hello doctor", "Voice Message"), bubbles(chat));
		chat.findViewById(R.id.ivstop).performClick();
		// The recorder logs its output path under this tag; the last entry is this take's file.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("~~~~~~~ OUTPUT_FILE:");
		Files.write(Paths.get(logs.get(logs.size() - 1).msg), new byte[] { 7, 8, 9 });
		chat.findViewById(R.id.ivSend).performClick();
		background.runAll();
		Screens.idle();
		List<Map<String, String>> sent = service.calls("sendVoiceMsg");
		// The sent take is the one recorded while the message came in, so the incoming message did
		// not replace or clear it.
		assertArrayEquals(new byte[] { 7, 8, 9 }, Base64.decode(sent.get(sent.size() - 1).get("message"), Base64.DEFAULT));

		// Played, then its file is gone and it is tapped again
		messages(chat).getChildAt(1).performClick();
		later(300);
		// Removes the incoming message's file behind the screen's back.
		Files.delete(Paths.get(db.getMessages("DOC42", "1", ME, "2").get(1).getPath()));
		messages(chat).getChildAt(1).performClick();
		later(300);
		assertEquals("File Does Not Exist", ShadowToast.getTextOfLatestToast());
		// A missing file shows the toast and leaves playback hidden.
		assertEquals(View.GONE, chat.findViewById(R.id.llplayback).getVisibility());

		// She leaves while her sent message plays and a new recording runs
		messages(chat).getChildAt(2).performClick();
		chat.findViewById(R.id.ivStart).performClick();
		later(500);
		// Leaving the screen must stop both.
		screen.pause().stop().destroy();
		String timer = text(chat, R.id.timerValue);
		later(500);
		// The timer text does not move after destroy, so recording stopped.
		assertEquals(timer, text(chat, R.id.timerValue));
		// The last player created must be released.
		assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
	}

	@Test
	public void aVoiceMessageThatCannotBeStoredShowsAsAMissingFile() throws Exception {
		doctorWithHistory();
		// Storage that can't be written: a file takes the recordings folder's name
		File folder = new File(Environment.getExternalStorageDirectory(), "elteRio/recordings");
		folder.getParentFile().mkdirs();
		// A zero-byte file at the folder's path means the folder cannot be created.
		Files.write(folder.toPath(), new byte[0]);
		try {
			new CallSoap().sendVoiceMsg(ME, "2", "DOC42", "1", Base64.encodeToString(new byte[] { 1, 2, 3 }, Base64.DEFAULT), "01/02/2025 10:00 AM", 0);
			Activity chat = openChat();
			Screens.waitFor("the voice message", () -> bubbles(chat).size() == 2);
			messages(chat).getChildAt(1).performClick();
			assertEquals("File Does Not Exist", ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			// A fresh chat screen reads the same row from the database and must show the same
			// toast.
			messages(Screens.launch(new Intent(chatIntent))).getChildAt(1).performClick();
			assertEquals("File Does Not Exist", ShadowToast.getTextOfLatestToast());
		} finally {
			// Removed even when an assertion fails.
			folder.delete();
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void contactsWithoutAPhotoShowThePlaceholderWhenScrolledAndMessagesOutliveARotation() throws Exception {
		doctorWithHistory();
		// An 8x8 red PNG; the check reads pixel (0,0) for red.
		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		// Twelve midwives, more than fit on screen, so rows are recycled while scrolling.
		for (int i = 1; i <= 12; i++) {
			MidWife midwife = new MidWife();
			midwife.setMidwife_id("MW" + i);
			// Two-digit names such as "Midwife 03", whose digits give back the index below.
			midwife.setName(String.format("Midwife %02d", i));
			midwife.setContact_no("98111111" + (10 + i));
			// Odd ones have a photo
			midwife.setImage(i % 2 == 1 ? Base64.encodeToString(png.toByteArray(), Base64.DEFAULT) : null);
			db.insertMidWife(midwife);
		}
		Activity home = home();
		home.findViewById(R.id.btnVoiceMessage).performClick();
		later(800);
		ActivityController<ChatMainActivity> screen = Robolectric.buildActivity(ChatMainActivity.class, Screens.nextIntent(home)).setup();
		ListView contacts = (ListView) screen.get().findViewById(R.id.contactsList);
		// Scrolls to the end of the list.
		contacts.setSelection(12);
		later(100);
		Screens.png(screen.get(), "contacts-scrolled");
		// Past the first rows, so at least some shown rows have been recycled.
		assertTrue(contacts.getFirstVisiblePosition() > 1);
		for (int i = 0; i < contacts.getChildCount(); i++) {
			String name = text(contacts.getChildAt(i), R.id.txt1);
			Drawable photo = ((ImageView) contacts.getChildAt(i).findViewById(R.id.photoImage)).getDrawable();
			// Counts as shown only when the drawable is a bitmap with a red first pixel; a
			// placeholder fails that test.
			boolean shown = photo instanceof BitmapDrawable && ((BitmapDrawable) photo).getBitmap().getPixel(0, 0) == Color.RED;
			// Odd numbers must show the photo and even ones must not, even in recycled rows: for
			// "Midwife 03", 3 % 2 is 1, so red is expected.
			assertEquals(name, Integer.parseInt(name.replaceAll("\\D", "")) % 2 == 1, shown);
		}

		// Mimics a rotation; the conversation list must come back with the doctor's conversation
		// first.
		screen.recreate();
		later(300);
		ListView chats = (ListView) screen.get().findViewById(R.id.listView);
		assertEquals("drarun doctor", text(chats.getChildAt(0), R.id.txt1));
	}

	/**
	 * The intent openChat captured; tests copy it for each extra launch so the launched activity
	 * never changes the saved one.
	 */
	private Intent chatIntent;

	private Activity openChat() {
		Activity chats = open(home(), R.id.btnVoiceMessage);
		// Row 0 of the conversation list is the only conversation in these tests, the one with the
		// doctor.
		tap(((ListView) chats.findViewById(R.id.listView)).getChildAt(0));
		chatIntent = new Intent(Screens.nextIntent(chats));
		return Screens.launch(new Intent(chatIntent));
	}

	/* Records with the microphone buttons; the host's recorder writes nothing, so the sound is placed */
	private static File record(Activity chat, byte[] sound) throws Exception {
		// One second of recording, then stop, after which the play button must show.
		chat.findViewById(R.id.ivStart).performClick();
		later(1000);
		chat.findViewById(R.id.ivstop).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ivPlay).getVisibility());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("~~~~~~~ OUTPUT_FILE:");
		// The take's file path, read from the recorder's last log line under this tag.
		File file = new File(logs.get(logs.size() - 1).msg);
		Files.write(file.toPath(), sound);
		return file;
	}

	private static void send(Activity chat, String text) {
		((TextView) chat.findViewById(R.id.edtMessage)).setText(text);
		// The send button reads the message box's text.
		chat.findViewById(R.id.ivMsgSend).performClick();
	}

	private void doctorWithHistory() {
		doctor();
		// Type "2" to type "1", already sent, so it counts as history and not as a pending send.
		store(ME, "2", "DOC42", "1", "Hello doctor", true);
	}

	/* Her doctor, as the login stores him */
	private void doctor() {
		Admin doctor = new Admin();
		doctor.setAdmin_id("DOC42");
		doctor.setUsername("drarun");
		doctor.setContact_no("9800000042");
		// Username and number are what the contact rows show as "<username> doctor" and the
		// number.
		db.registerNewDoctor(doctor);
	}

	private void store(String from, String fromType, String to, String toType, String text, boolean sent) {
		Messages msg = new Messages();
		msg.setFrom_user_id(from);
		msg.setFrom_user_type(fromType);
		msg.setTo_user_id(to);
		msg.setTo_user_type(toType);
		// Path holds the message text for mode 1, the field the chat bubbles show.
		msg.setPath(text);
		msg.setMode(1);
		msg.setSent(sent);
		// Marked synced so these rows never count as pending sends.
		msg.setSynced_with_server(1);
		// Fixed creation time, the same for every stored message.
		msg.setCreated_date("1700000000000");
		db.insertMessages(msg);
	}

	private int unsynced() {
		// Rows in tbl_voice_messages; the tests treat this table as the queue of sends still to go
		// to the server.
		Cursor cursor = db.getTableData("tbl_voice_messages");
		int count = cursor.getCount();
		// Closed before returning so repeated waits on this count do not leak cursors.
		cursor.close();
		return count;
	}

	private void lmpWeeksAgo(int weeks) {
		Calendar lmp = Calendar.getInstance();
		// Three extra days put the LMP mid-week: 15 weeks gives 108 days ago.
		lmp.add(Calendar.DAY_OF_MONTH, -(weeks * 7 + 3));
		PrimaryInformation pi = new PrimaryInformation();
		pi.setUser_id(ME);
		// Stored in dd-MM-yyyy, the format the schedule screen reads.
		pi.setDate_lmp(new SimpleDateFormat("dd-MM-yyyy").format(lmp.getTime()));
		pi.setFirst_pregnancy(true);
		pi.setContraseptive_knowledge(false);
		pi.setHigh_risk(false);
		pi.setSynced_with_server("1");
		db.insertPrimaryInformation(pi);
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private Activity home() {
		Activity home = Screens.launch(new Intent(app, UserMainActivity.class));
		// Gives the home screen's posted startup work time to run.
		later(300);
		return home;
	}

	private static Activity open(Activity home, int button) {
		home.findViewById(button).performClick();
		// Gives the click's navigation time to start the next activity before it is read.
		later(800);
		return Screens.next(home);
	}

	/* A finger's tap: down and up at one point, then the ripple's time */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
		later(600);
	}

	private static void later(long ms) {
		// Advances the main looper's clock and runs whatever falls due, including delayed posts
		// and animations.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private JSONObject asset(String name) throws Exception {
		// Read from the source tree relative to the working directory, so the expectations use the
		// same files the app ships.
		return new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/" + name + ".json")), "UTF-8"));
	}

	private static String title(Activity activity) {
		// String.valueOf turns a missing title into the text "null", so the assertion fails with a
		// clear message rather than throwing.
		return String.valueOf(((AppCompatActivity) activity).getSupportActionBar().getTitle());
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/* The page the pager shows */
	private static View page(Activity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		// For the current position the adapter returns the fragment already shown, so its view is
		// the page on screen.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
	}

	private static String page(Activity activity, int id) {
		return text(page(activity), id);
	}

	/* The list's row at the position, scrolled to as a user would */
	private static View row(RecyclerView list, int position) {
		list.scrollToPosition(position);
		later(100);
		// After scrolling and idling, the holder for the position exists; row 0 is the header in
		// the articles list.
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static ViewGroup messages(Activity chat) {
		return (ViewGroup) chat.findViewById(R.id.llMessages);
	}

	/* The first line of each message bubble */
	private static List<String> bubbles(Activity chat) {
		List<String> heads = new ArrayList<>();
		for (int i = 0; i < messages(chat).getChildCount(); i++) {
			// Each child of llMessages is a TextView; text after the first newline is ignored.
			heads.add(((TextView) messages(chat).getChildAt(i)).getText().toString().split("\n")[0]);
		}
		return heads;
	}
}
