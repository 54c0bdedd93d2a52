/*
 * Walks kick counting from the patient test picker into KickCountMainActivity, then through its
 * buttons into the counter, the guide slides and the reminder screen. The counter is checked
 * through the on-screen count and the Save button's enabled state. The session kept in the
 * TimeOne, TimeTwo and KickCount preferences is checked too, along with the rows in the elterio
 * database and the calls the local SOAP service records. Robolectric only records a started
 * service, so runUrbanUpdate builds and starts UrbanUpdateService before stored rows and server
 * calls are read. Reminder tests read the scheduled alarm from ShadowAlarmManager and compare its
 * trigger minute with upcoming.
 */
package com.elterio.kicks;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.elterio.Screens;
import com.elterio.activities.KickCountActivity;
import com.elterio.activities.KickCountReminderActivity;
import com.elterio.activities.KickCountSliderActivity;
import com.elterio.activities.MyApplication;
import com.elterio.activities.R;
import com.elterio.activities.mainActivity.KickCountMainActivity;
import com.elterio.activities.mainActivity.PatientTestActivity;
import com.elterio.services.UrbanUpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import soapstub.SoapService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Kick counting from the test picker: counting and saving a session, the kick guide, and the
 * kick reminder with its notification.
 */
@RunWith(RobolectricTestRunner.class)
public class KicksTest {

	private SoapService service;
	private Application app;
	private SharedPreferences prefs;
	/**
	 * Kick count menu reached in setUp; open() clicks its buttons and returns the screens they
	 * start.
	 */
	private KickCountMainActivity menu;

	@Before
	public void setUp() throws Exception {
		service = Screens.startService();
		app = RuntimeEnvironment.getApplication();
		// Application preferences; they also hold the kept session under TimeOne, TimeTwo and
		// KickCount.
		prefs = MyApplication.getApplication().getSharedPreferences();
		prefs.edit().putString("user_id", "P100").commit();
		PatientTestActivity picker = Screens.launch(PatientTestActivity.class);
		picker.findViewById(R.id.btnKick).performClick();
		// 800 ms of main-looper time, so anything the picker posted with a delay has run before
		// the next screen is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		menu = (KickCountMainActivity) Screens.next(picker);
	}

	@After
	public void tearDown() {
		service.stop();
	}

	@Test
	public void tenKicksAreSavedAsMinutesAndSent() throws Exception {
		// Registers patient P100 with the local service before anything is sent for her.
		Screens.serverPatient("P100", "Asha", "P100", "pw", "", false);
		KickCountActivity kicks = open(R.id.btnCountKicks);
		tap(kicks, 3);
		assertEquals("3", count(kicks));
		// Save stays off below ten kicks.
		assertFalse(kicks.findViewById(R.id.btnSave).isEnabled());
		// Back keeps the session; the first kick was 25.5 minutes ago when she comes back
		kicks.onBackPressed();
		// OK in the leave dialog keeps the session and closes the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		assertTrue(kicks.isFinishing());
		// Moves the stored first-kick time 1530000 ms into the past.
		prefs.edit().putLong("TimeOne", prefs.getLong("TimeOne", 0) - 1530000).commit();

		kicks = open(R.id.btnCountKicks);
		// Reopening resumes the kept count of 3.
		assertEquals("3", count(kicks));
		tap(kicks, 8);
		assertEquals("10", count(kicks));
		// Undo takes the count from 10 back to 9 and turns Save off again; one more tap reaches
		// 10.
		shadowOf(kicks).clickMenuItem(R.id.action_undo);
		assertEquals("9", count(kicks));
		assertFalse(kicks.findViewById(R.id.btnSave).isEnabled());
		tap(kicks, 1);
		assertTrue(kicks.findViewById(R.id.btnSave).isEnabled());
		// Save stores the session and starts UrbanUpdateService to send it.
		kicks.findViewById(R.id.btnSave).performClick();
		runUrbanUpdate();
		KickCountActivity saved = kicks;
		Screens.waitFor("the session to be stored", saved::isFinishing);

		assertEquals("Kick count session saved.", ShadowToast.getTextOfLatestToast());
		// kick_count holds minutes, not kicks: 1530000 ms is 25.5 minutes, stored as 25.
		// synced_with_server reads 1 once the update has run.
		assertEquals("P100 25 1", rows("select user_id, kick_count, synced_with_server from tbl_kick_count"));
		// The same 25 goes into tbl_patient_tests as test type 8.
		assertEquals("P100 8 25 1", rows("select user_id, type, test_values, synced_with_server from tbl_patient_tests"));
		assertCall("saveKickCount", "patient_code=P100", "pregnancy_id=1", "kick_count=25");
		assertCall("savePatientTests", "patient_code=P100", "test_type=8", "value=25");
		// A saved session leaves none of the keys that kept it.
		assertFalse(prefs.contains("TimeOne") || prefs.contains("TimeTwo") || prefs.contains("KickCount"));
	}

	@Test
	public void sessionNotKeptStartsOver() throws Exception {
		KickCountActivity kicks = open(R.id.btnCountKicks);
		tap(kicks, 4);
		kicks.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		kicks = open(R.id.btnCountKicks);
		// The kept count of 4 is back on reopening.
		assertEquals("4", count(kicks));
		// Cancel on the screen drops the kept session
		kicks.findViewById(R.id.btnCancle).performClick();
		assertTrue(kicks.isFinishing());
		kicks = open(R.id.btnCountKicks);
		assertEquals("0", count(kicks));
		// and so does "No" when leaving
		tap(kicks, 2);
		kicks.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCancle).performClick();
		assertTrue(kicks.isFinishing());
		kicks = open(R.id.btnCountKicks);
		assertEquals("0", count(kicks));
		// A fresh count starts with Save off.
		assertFalse(kicks.findViewById(R.id.btnSave).isEnabled());
	}

	@Test
	public void guideShowsTheKickSlides() {
		Activity guide = open(R.id.btnKickGuide);
		assertTrue(guide instanceof KickCountSliderActivity);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
		// Five slides. The ViewPager only holds the current page and its neighbours as children,
		// so the last slide can be found only after moving to item 4.
		assertEquals(5, pager.getAdapter().getCount());
		assertSlide(pager, "Why count kicks", "Your baby's movements");
		pager.setCurrentItem(4, false);
		Screens.idle();
		assertSlide(pager, "When to call the doctor", "If you feel fewer than ten movements");
	}

	@Test
	public void guideSlidesComeBackWhenTheScreenTurns() {
		menu.findViewById(R.id.btnKickGuide).performClick();
		// Built through a controller from the intent the guide button sent, so recreate can
		// rebuild it as a screen turn would.
		ActivityController<KickCountSliderActivity> guide = Robolectric
				.buildActivity(KickCountSliderActivity.class, Screens.nextIntent(menu)).setup();
		((ViewPager) guide.get().findViewById(R.id.view_pager)).setCurrentItem(4, false);
		Screens.idle();
		guide.recreate();
		Screens.idle();
		ViewPager pager = (ViewPager) guide.get().findViewById(R.id.view_pager);
		// The pager comes back on item 4 from the saved state.
		assertEquals(4, pager.getCurrentItem());
		assertSlide(pager, "When to call the doctor", "If you feel fewer than ten movements");
	}

	@Test
	public void dailyReminderRingsBeforeTheChosenTime() {
		// Spinner index 2 with a 21:30 time gives an alarm at 21:15, fifteen minutes earlier,
		// repeating every 86400000 ms.
		KickCountReminderActivity reminder = setReminder(21, 30, 2, R.id.rbRepeatYes);
		assertEquals("21:30", ((TextView) reminder.findViewById(R.id.tvTime)).getText().toString());
		assertEquals("Reminder set.", ShadowToast.getTextOfLatestToast());
		assertTrue(reminder.isFinishing());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> set = shadowOf(alarms).getScheduledAlarms();
		assertEquals(1, set.size());
		// Compared in whole minutes, so the seconds upcoming leaves in its Calendar do not matter.
		assertEquals(upcoming(21, 15), set.get(0).getTriggerAtMs() / 60000);
		assertEquals(24 * 60 * 60 * 1000L, set.get(0).getIntervalMs());

		// Firing the alarm must post one notification titled ElteRio with text KickCount.
		shadowOf(alarms).fireAlarm(set.get(0));
		Screens.idle();
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("ElteRio", shadowOf(posted.get(0)).getContentTitle());
		assertEquals("KickCount", shadowOf(posted.get(0)).getContentText());
	}

	@Test
	public void onceOnlyReminderReplacesTheDailyOneAndComesAtTheNextSuchTime() {
		// Setting a daily reminder and then a once-only one leaves a single alarm, so the second
		// replaces the first.
		setReminder(21, 30, 2, R.id.rbRepeatYes);
		setReminder(0, 10, 3, R.id.rbRepeatNo);
		List<ShadowAlarmManager.ScheduledAlarm> set = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		assertEquals(1, set.size());
		// Index 3 with 0:10 gives 23:40, thirty minutes earlier and so the evening before;
		// upcoming places that at the next 23:40. Interval 0 means no repeat.
		assertEquals(upcoming(23, 40), set.get(0).getTriggerAtMs() / 60000);
		assertEquals(0, set.get(0).getIntervalMs());
	}

	private KickCountReminderActivity setReminder(int hour, int minute, int before, int repeat) {
		// Fills the reminder form: the time through the TimePickerDialog's positive button, a
		// message, the spinner index for how long before, and the repeat radio button. It then
		// presses Save and runs pending work.
		KickCountReminderActivity reminder = open(R.id.btnKickReminder);
		reminder.findViewById(R.id.tvTime).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((EditText) reminder.findViewById(R.id.edtMessage)).setText("Count the kicks");
		((Spinner) reminder.findViewById(R.id.spnBefore)).setSelection(before);
		((RadioButton) reminder.findViewById(repeat)).setChecked(true);
		reminder.findViewById(R.id.btnSave).performClick();
		Screens.idle();
		return reminder;
	}

	/* The minute of the coming hour:minute, today or tomorrow */
	private static long upcoming(int hour, int minute) {
		// Sets only hour and minute, so seconds and milliseconds stay those of now. A time not
		// later than now moves to the next day: at 22:00, upcoming(21, 15) is tomorrow's 21:15.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		if (c.getTimeInMillis() <= System.currentTimeMillis()) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return c.getTimeInMillis() / 60000;
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(int button) {
		// Clicks a menu button and returns the screen it started, cast to whatever type the caller
		// assigns.
		menu.findViewById(button).performClick();
		return (T) Screens.next(menu);
	}

	private static void tap(Activity kicks, int times) {
		for (int i = 0; i < times; i++) {
			// Each click on the circular progress bar counts one kick.
			kicks.findViewById(R.id.circle_progress_bar).performClick();
		}
	}

	private static String count(Activity kicks) {
		return ((TextView) kicks.findViewById(R.id.tvCount)).getText().toString();
	}

	/* Runs the UrbanUpdateService that Save started, as the system does */
	private void runUrbanUpdate() {
		// Takes the next startService intent recorded by the shadow application; it must target
		// UrbanUpdateService.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(UrbanUpdateService.class.getName(), intent.getComponent().getClassName());
		// create and then startCommand(0, 1) deliver the intent as the system would. The wait ends
		// when the service stops itself, which marks the end of its work.
		UrbanUpdateService s = Robolectric.buildService(UrbanUpdateService.class, intent).create().startCommand(0, 1).get();
		Screens.waitFor("UrbanUpdateService", () -> shadowOf(s).isStoppedBySelf());
	}

	private void assertCall(String method, String... params) {
		// Requires exactly one recorded call of method. Each key=value pair is split at its first
		// '=': kick_count=25 means parameter kick_count must equal 25.
		List<Map<String, String>> calls = service.calls(method);
		assertEquals(method, 1, calls.size());
		for (String p : params) {
			assertEquals(p, p.substring(p.indexOf('=') + 1), calls.get(0).get(p.substring(0, p.indexOf('='))));
		}
	}

	private static void assertSlide(ViewPager pager, String title, String text) {
		android.view.View page = null;
		// Scans the pager's child views for the page whose tvTital equals title. It then checks
		// that the page's description begins with text and its picture has a drawable; with no
		// match, assertNotNull fails naming the title.
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView t = (TextView) pager.getChildAt(i).findViewById(R.id.tvTital);
			if (title.equals(t.getText().toString())) page = pager.getChildAt(i);
		}
		assertNotNull(title, page);
		assertTrue(((TextView) page.findViewById(R.id.tvDesc)).getText().toString().startsWith(text));
		assertNotNull(((ImageView) page.findViewById(R.id.ivPic)).getDrawable());
	}

	/* The rows of a query, columns joined by " " and rows by "|" */
	private String rows(String sql) {
		// Opens the app's elterio database file directly; flag 0 is OPEN_READWRITE.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("elterio").getPath(), null, 0);
		Cursor c = db.rawQuery(sql, null);
		StringBuilder text = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				// A row's first column gets no separator on the first row and '|' on later rows;
				// other columns get a space. Two rows of two columns therefore read "a b|c d".
				text.append(i == 0 ? (c.isFirst() ? "" : "|") : " ").append(c.getString(i));
			}
		}
		c.close();
		db.close();
		return text.toString();
	}
}
