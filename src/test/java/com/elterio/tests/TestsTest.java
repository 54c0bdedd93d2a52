/*
 * Drives the patient test screens end to end under Robolectric as user P1, with a stub SOAP
 * service started before each test and stopped after it. Most tests reach a screen through tap,
 * which clicks a tile on one pick-a-test activity kept for the whole test and launches the intent
 * it fires. record builds on tap to fill and save an entry row. Results are checked three ways:
 * the texts on screen, the rows the database helper returns for P1, and the savePatientTests calls
 * the stub received once runStartedSync has run the sync service that a save queued. For the log
 * screens, readings are instead inserted straight into the database.
 */
package com.elterio.tests;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elterio.Screens;
import com.elterio.activities.MyApplication;
import com.elterio.activities.PatientSyptomsActivity;
import com.elterio.activities.PregnancyDetailsActivity;
import com.elterio.activities.R;
import com.elterio.activities.mainActivity.HomeTestActivity;
import com.elterio.activities.mainActivity.KickCountMainActivity;
import com.elterio.activities.mainActivity.PatientLogActivity;
import com.elterio.activities.mainActivity.PatientTestActivity;
import com.elterio.activities.mainActivity.SymptomsActivity;
import com.elterio.classes.GraphData;
import com.elterio.classes.GraphView;
import com.elterio.database.DatabaseHelper;
import com.elterio.objects.PatientTests;
import com.elterio.services.UrbanUpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import soapstub.SoapService;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The health-test jobs as a signed-in patient does them: picking a test, recording readings of
 * each kind with their trend graph and sync, recording symptoms, the test and symptom logs, and
 * the +/- number control of the pregnancy form.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestsTest {

	private SoapService service;
	private Application app;
	private DatabaseHelper db;
	/**
	 * Created on the first tap of a test and reused by later taps, so one pick screen fires every
	 * intent of a test; JUnit makes a fresh instance per test, so it starts null each time.
	 */
	private PatientTestActivity pick;

	@Before
	public void setUp() throws Exception {
		service = Screens.startService();
		app = RuntimeEnvironment.getApplication();
		// Every query and expected sync call uses P1, so the patient id is written before any
		// screen starts; commit rather than apply writes it at once.
		MyApplication.getApplication().getSharedPreferences().edit().putString("user_id", "P1").commit();
		db = MyApplication.getApplication().getDatabaseHelper();
	}

	@After
	public void tearDown() {
		service.stop();
	}

	/* Taps a tile of the pick-a-test screen and returns the intent it starts 800 ms later */
	private Intent tap(int tile) {
		if (pick == null) {
			pick = Screens.launch(PatientTestActivity.class);
		}
		pick.findViewById(tile).performClick();
		// Runs the tile's posted start in fake looper time, with no real waiting.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(800));
		return Screens.nextIntent(pick);
	}

	/* Opens a test, fills its entry row (view id, text or gallery position; a radio id alone) and saves */
	private Activity record(int tile, Object... input) {
		Activity screen = Screens.launch(tap(tile));
		// ivAdd opens the entry row; its fields must be shown for the isShown check below to pass.
		screen.findViewById(R.id.ivAdd).performClick();
		Screens.idle();
		// Input is read in pairs except for plain views: a Gallery or EditText id takes the next
		// element as its position or text, and any other id is clicked alone. For example,
		// (edtSys, "120", edtDia, "80") is two pairs, and (edtSugar, "180", rbAfterMeal) is a pair
		// then a click.
		for (int i = 0; i < input.length; i++) {
			View view = screen.findViewById((Integer) input[i]);
			assertTrue(view.isShown());
			if (view instanceof Gallery) {
				Gallery gallery = (Gallery) view;
				int position = (Integer) input[++i];
				// Gallery children are only the laid-out items, so the child index is the adapter
				// position minus the first visible one: position 2 with first visible 0 picks
				// child 2.
				View item = gallery.getChildAt(position - gallery.getFirstVisiblePosition());
				gallery.performItemClick(item, position, position);
			} else if (view instanceof EditText) {
				((EditText) view).setText((String) input[++i]);
			} else {
				view.performClick();
			}
		}
		// Save runs the checks; on bad input the screen stays open with a dialog, which callers
		// test for.
		screen.findViewById(R.id.btnSave).performClick();
		Screens.idle();
		return screen;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String shown(Activity screen) {
		return text(screen, R.id.txtValue1) + "|" + text(screen, R.id.txtValue2);
	}

	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		ArrayList<PatientTests> tests = db.getAllPatientTestValues("P1");
		// Walks the helper's list from its end, so rows come out in the reverse of its order, and
		// a null list gives an empty result. Each row is the type code and the stored value, e.g.
		// "4:120/80".
		for (int i = tests == null ? -1 : tests.size() - 1; i >= 0; i--) {
			rows.add(tests.get(i).getType() + ":" + tests.get(i).getValues());
		}
		return rows;
	}

	private int unsynced() {
		// Counts every row still in tbl_patient_tests; the tests expect 0 after a sync the stub
		// answers, and the saved count after one it does not.
		return db.getTableData("tbl_patient_tests").getCount();
	}

	/* Runs the sync service the screen started, as the system would, until it stops */
	private void runStartedSync() {
		// Robolectric records started services without running them, so the queued intent is taken
		// and the service is built and started by hand.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(UrbanUpdateService.class.getName(), intent.getComponent().getClassName());
		UrbanUpdateService sync = Robolectric.buildService(UrbanUpdateService.class, intent).create()
				.startCommand(0, 1).get();
		// startCommand returning does not mean the sync is done; the wait ends only once the
		// service has stopped itself.
		Screens.waitFor("the sync to finish", () -> shadowOf(sync).isStoppedBySelf());
	}

	private void sendPatientTest(long created, int type, String value) {
		PatientTests test = new PatientTests();
		test.setUser_id("P1");
		test.setType(type);
		test.setValues(value);
		// Stored as epoch milliseconds in a string, which the log screens show in their time
		// column.
		test.setCreated_date("" + created);
		db.insertPatientTest(test);
	}

	/* Job 1: the ten tiles open the seven test kinds, kick count, symptoms and the log */
	@Test
	public void pickTestOpensEachScreen() {
		// tiles and titles are parallel arrays: index i pairs a tile with the action bar title its
		// HomeTestActivity must show.
		int[] tiles = { R.id.btnWeight, R.id.btnTemperature, R.id.btnHB, R.id.btnBP, R.id.btnUrineTest,
				R.id.btnFHR, R.id.btnSugar };
		String[] titles = { "Weight Test", "Temperature Test", "Hb Test", "BP Test", "Urine Test",
				"FHR Test", "Blood Sugar Test" };
		for (int i = 0; i < tiles.length; i++) {
			AppCompatActivity test = (AppCompatActivity) Screens.launch(tap(tiles[i]));
			assertTrue(test instanceof HomeTestActivity);
			assertEquals(titles[i], test.getSupportActionBar().getTitle().toString());
		}
		// These three tiles are checked only by the class their intent targets; their screens are
		// not launched.
		assertEquals(KickCountMainActivity.class.getName(), tap(R.id.btnKick).getComponent().getClassName());
		assertEquals(SymptomsActivity.class.getName(), tap(R.id.btnSymptoms).getComponent().getClassName());
		assertEquals(PatientLogActivity.class.getName(), tap(R.id.btnViewLog).getComponent().getClassName());
	}

	/* Job 2: a reading of each kind is stored, shown, graphed and sent; the last one shows on return */
	@Test
	public void recordsEachKindThenSyncs() throws Exception {
		Activity screen = record(R.id.btnWeight, R.id.edtWeight, "62.5");
		assertEquals("Weight (kg)|62.5", shown(screen));
		assertNotEquals("No test taken yet", text(screen, R.id.txtLastDate));
		// A second weight reading gives the graph two points, so reading1 then holds 62.5 and 63.0
		// in recording order.
		screen = record(R.id.btnWeight, R.id.edtWeight, "63");
		assertEquals(Arrays.asList(62.5, 63.0), GraphData.reading1);
		ViewGroup graphs = (ViewGroup) screen.findViewById(R.id.llgraph);
		assertTrue(graphs.getChildAt(graphs.getChildCount() - 1) instanceof GraphView);

		assertEquals("Temperature (°F)|98.6", shown(record(R.id.btnTemperature, R.id.edtTemperature, "98.6")));
		assertEquals("Hb (g/dL)|11.5", shown(record(R.id.btnHB, R.id.edtHb, "11.5")));
		assertEquals("Systolic : 120|Diastolic : 80", shown(record(R.id.btnBP, R.id.edtSys, "120", R.id.edtDia, "80")));
		// reading2 holds only the diastolic value of the one BP reading.
		assertEquals(Arrays.asList(80.0), GraphData.reading2);
		assertEquals("Sugar : 500|Protein : 30",
				shown(record(R.id.btnUrineTest, R.id.gallery_creatinine, 2, R.id.gallery_albumin, 1)));
		screen = record(R.id.btnFHR, R.id.edtFHR, "140");
		assertEquals("FHR (beats/min)|140", shown(screen));
		graphs = (ViewGroup) screen.findViewById(R.id.llgraph);
		assertEquals("FHR", ((GraphView) graphs.getChildAt(graphs.getChildCount() - 1)).strGrapTitle);
		assertEquals("Blood Sugar : 110|Before Meal", shown(record(R.id.btnSugar, R.id.edtSugar, "110")));
		// reading1 now holds only the sugar reading, so it is refilled for each test kind rather
		// than added to.
		assertEquals(Arrays.asList(110.0), GraphData.reading1);

		// Type codes 1 to 7 follow the tile order. Two-part readings are stored as first/second,
		// and the untouched meal choice stores true, shown as Before Meal.
		List<String> expected = Arrays.asList("1:62.5", "1:63", "2:98.6", "3:11.5", "4:120/80", "5:500/30",
				"6:140", "7:110/true");
		assertEquals(expected, rows());
		runStartedSync();
		List<String> sent = new ArrayList<>();
		// Each stub call must carry P1 and arrive in the same order as the stored rows.
		for (Map<String, String> call : service.calls("savePatientTests")) {
			assertEquals("P1", call.get("patient_code"));
			sent.add(call.get("test_type") + ":" + call.get("value"));
		}
		assertEquals(expected, sent);
		assertEquals(0, unsynced());

		// Fixes the screen size and density before the relaunch, so the screenshot below is taken
		// at that size.
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
		screen = Screens.launch(tap(R.id.btnWeight));
		// Reopening a test shows its latest reading, 63, not the first.
		assertEquals("Weight (kg)|63", shown(screen));
		assertTrue(((ViewGroup) screen.findViewById(R.id.llgraph)).getChildAt(0) instanceof GraphView);
		Screens.png(screen, "tests_weight_trend");
	}

	/* The checks of a reading, the meal and urine branches, and a sync the service does not answer */
	@Test
	public void readingChecksAndBranches() {
		// An empty field and 150 kg are both refused with the same dialog, and the entry row stays
		// open with Save still shown.
		for (String weight : new String[] { "", "150" }) {
			Activity screen = record(R.id.btnWeight, R.id.edtWeight, weight);
			assertEquals("Please enter correct values.",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertTrue(screen.findViewById(R.id.btnSave).isShown());
			ShadowAlertDialog.reset();
		}
		// A BP reading with only systolic filled, and a urine test with no gallery picked, are
		// also refused, so nothing is stored and no sync is started.
		record(R.id.btnBP, R.id.edtSys, "120");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.reset();
		record(R.id.btnUrineTest);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(0, rows().size());
		assertEquals(null, shadowOf(app).getNextStartedService());

		// Dialogs are cleared so that the null check after the partial urine save sees only
		// dialogs raised from here on.
		ShadowAlertDialog.reset();
		assertEquals("Blood Sugar : 180|After Meal",
				shown(record(R.id.btnSugar, R.id.edtSugar, "180", R.id.rbAfterMeal)));
		assertEquals("Blood Sugar : 180|After Meal", shown(Screens.launch(tap(R.id.btnSugar))));
		// A pick of creatinine alone is accepted: position 1 stores 250, and the missing albumin
		// stores -1, shown as an empty Protein text.
		record(R.id.btnUrineTest, R.id.gallery_creatinine, 1);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("7:180/false", "5:250/-1"), rows());
		assertEquals("Sugar : 250|Protein : ", shown(Screens.launch(tap(R.id.btnUrineTest))));

		// each save started the sync: with the service down, the last one leaves both rows unsynced
		service.stop();
		// Drops the intent queued by the sugar save, so the one that runs is the urine save's.
		shadowOf(app).getNextStartedService();
		runStartedSync();
		assertEquals(2, unsynced());
	}

	/* A lone decimal point, typed first in a reading, is no reading */
	@Test
	public void loneDecimalPointIsNoReading() {
		// Each pair is a tile and one field; BP is listed twice so that each of its two fields
		// gets the lone point.
		int[][] fields = { { R.id.btnWeight, R.id.edtWeight }, { R.id.btnTemperature, R.id.edtTemperature },
				{ R.id.btnHB, R.id.edtHb }, { R.id.btnBP, R.id.edtSys }, { R.id.btnBP, R.id.edtDia },
				{ R.id.btnFHR, R.id.edtFHR }, { R.id.btnSugar, R.id.edtSugar } };
		for (int[] field : fields) {
			record(field[0], field[1], ".");
			assertEquals("Please enter correct values.",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			ShadowAlertDialog.reset();
		}
		assertEquals(0, rows().size());
	}

	/* Job 3: symptoms picked by their icons and graded on the sliders are stored and sent */
	@Test
	public void recordsSymptoms() {
		SymptomsActivity screen = (SymptomsActivity) Screens.launch(tap(R.id.btnSymptoms));
		// Headache is tapped twice so it ends unselected, which makes the first save one with no
		// symptom.
		screen.findViewById(R.id.img_headache).performClick();
		screen.findViewById(R.id.img_headache).performClick();
		screen.findViewById(R.id.btnSave).performClick();
		assertEquals("Please select at least one symptom.", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals(0, rows().size());

		screen.findViewById(R.id.img_vomiting).performClick();
		screen.findViewById(R.id.img_convulsions).performClick();
		SeekBar vomiting = (SeekBar) screen.findViewById(R.id.vomitingSeekBar);
		assertTrue(vomiting.isEnabled());
		vomiting.setProgress(3);
		screen.findViewById(R.id.btnSave).performClick();
		assertEquals("Symptoms saved.", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		// Type 9 holds six slash-separated grades in the log's label order, headache to
		// convulsion: vomiting is 3 from its slider, and convulsion, picked without a slider
		// change, is 1.
		assertEquals(Arrays.asList("9:0/0/3/0/0/1"), rows());

		runStartedSync();
		Map<String, String> sent = service.calls("savePatientTests").get(0);
		assertEquals("9:0/0/3/0/0/1", sent.get("test_type") + ":" + sent.get("value"));
		assertEquals(0, unsynced());
	}

	private static List<String> listed(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		List<String> items = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A fresh row view is built from the adapter for each position, so the list need not
			// be laid out or scrolled.
			View item = list.getAdapter().getView(i, null, list);
			items.add(((TextView) item.findViewById(R.id.txtType)).getText() + "="
					+ ((TextView) item.findViewById(R.id.txtValues)).getText() + "@"
					+ ((TextView) item.findViewById(R.id.txtTime)).getText());
		}
		return items;
	}

	/* Job 4: the test log and the symptom log list the stored entries newest first */
	@Test
	public void logsListNewestFirst() {
		// With no stored tests, both log screens close themselves; the test log also shows a
		// toast.
		Activity log = Screens.launch(tap(R.id.btnViewLog));
		Screens.waitFor("the empty log to close", log::isFinishing);
		assertEquals("No tests taken yet.", ShadowToast.getTextOfLatestToast());
		Activity symptoms = Screens.launch(PatientSyptomsActivity.class);
		Screens.waitFor("the empty symptom log to close", symptoms::isFinishing);

		// A fixed instant; entries one minute apart keep their order and their minute-level times
		// distinct.
		long t = 1797500000000L;
		sendPatientTest(t, 1, "62.5");
		sendPatientTest(t + 60000, 9, "1/0/3/0/0/0");
		sendPatientTest(t + 120000, 4, "120/80");
		sendPatientTest(t + 180000, 7, "110/true");
		sendPatientTest(t + 240000, 9, "0/2/0/0/0/0");
		// Uses the default locale and time zone for the expected time texts.
		SimpleDateFormat time = new SimpleDateFormat("MMM d h:m a");
		String symptomLabel = "Headache :\nBlurring :\nVomiting :\nMovements :\nBleeding :\nConvulsion :";
		// Zero grades show as NA and the rest as numbers, one per line against the six labels.
		String newest = symptomLabel + "=NA\n2\nNA\nNA\nNA\nNA@" + time.format(new Date(t + 240000));
		String older = symptomLabel + "=1\nNA\n3\nNA\nNA\nNA@" + time.format(new Date(t + 60000));

		// The test log mixes all types, newest first; sugar's stored true shows as fbs.
		assertEquals(Arrays.asList(newest, "Blood Sugar ppbs/fbs: =110/fbs@" + time.format(new Date(t + 180000)),
				"BP Sys/Dia : =120/80@" + time.format(new Date(t + 120000)), older,
				"Weight : =62.5@" + time.format(new Date(t))), listed(Screens.launch(tap(R.id.btnViewLog))));
		// The symptom log lists only the type 9 entries, in the same newest-first order.
		assertEquals(Arrays.asList(newest, older), listed(Screens.launch(PatientSyptomsActivity.class)));
	}

	/* Job 9: the +/- control of the pregnancy form and its children rows stays within its range */
	@Test
	public void rangeControlStaysInRange() {
		Activity form = Screens.launch(PregnancyDetailsActivity.class);
		// Answering No shows the gravida control.
		form.findViewById(R.id.rgbNo).performClick();
		View gravida = form.findViewById(R.id.rcGravida);
		assertTrue(gravida.isShown());
		// Ten plus presses reach only 9, and twelve minus presses stop at 0, so the control clamps
		// at both ends.
		assertEquals("9", press(gravida, R.id.ivPlus, 10));
		assertEquals("0", press(gravida, R.id.ivMinus, 12));
		View living = form.findViewById(R.id.rcLivingChildern);
		// Two living children give two rows in the child list.
		assertEquals("2", press(living, R.id.ivPlus, 2));
		ListView children = (ListView) form.findViewById(R.id.listView);
		assertEquals(2, children.getAdapter().getCount());
		// A row view built fresh by the adapter: its age control stops at 0 on minus and at 20
		// after 25 plus presses.
		View age = children.getAdapter().getView(1, null, children).findViewById(R.id.rcAge);
		assertEquals("0", press(age, R.id.ivMinus, 1));
		assertEquals("20", press(age, R.id.ivPlus, 25));
	}

	private static String press(View control, int button, int times) {
		for (int i = 0; i < times; i++) {
			control.findViewById(button).performClick();
		}
		// Reads the value field after all presses; it is an EditText, so the value can also be
		// typed.
		return ((EditText) control.findViewById(R.id.tvValue)).getText().toString();
	}
}
