/*
 * Runs the patient app under Robolectric against the SOAP service started by Screens, checking
 * both what reaches the service and what the screens show. Before each test a user is stored in
 * the app database and flagged as logged in, and the home screen opens; each test then taps
 * through to report upload, the report log, trends or the action tracker. Pictures are one-colour
 * JPEGs written to the cache directory and registered in PICTURES, so the provider and content
 * resolver can hand them back. Services the app starts are run by hand with runService, and waits
 * either advance the main looper (waitTimed) or use Screens.waitFor.
 */
package com.elterio.reports;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.elterio.Screens;
import com.elterio.activities.AllChartsActivity;
import com.elterio.activities.AllChartsFragment;
import com.elterio.activities.AllChartsPatientFragment;
import com.elterio.activities.MyApplication;
import com.elterio.activities.R;
import com.elterio.activities.ReportLogActivity;
import com.elterio.activities.UplodeReportActivity;
import com.elterio.activities.ViewTrackerActivity;
import com.elterio.activities.mainActivity.SuggestionsListActivity;
import com.elterio.activities.mainActivity.UserMainActivity;
import com.elterio.database.DatabaseHelper;
import com.elterio.objects.PatientTests;
import com.elterio.objects.SuggestActions;
import com.elterio.objects.User;
import com.elterio.services.AllGraphDataServices;
import com.elterio.services.DownloadFhsService;
import com.elterio.services.UrbanUpdateService;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import soapstub.SoapService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Report upload, my reports, trends and the tracker of suggested actions, run from the home
 * screen of a logged-in patient against the stand-in SOAP service.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ReportsTest.PostingResultReceiver.class)
public class ReportsTest {

	/**
	 * Serves as the stored user's id and as the patient_code every service call must carry, so
	 * local rows, preferences and server records all join on one patient.
	 */
	private static final String ID = "AP98765432101";
	/* Pictures that the gallery and camera apps hand back: content URI -> file */
	private static final Map<String, File> PICTURES = new HashMap<>();

	/**
	 * Started before every test and stopped after it; calls(name) gives the recorded arguments of
	 * each call with that name, which tests read from index 0.
	 */
	private SoapService service;
	private Application app;
	/**
	 * The app's own helper, so rows inserted here are the ones its screens and services read.
	 */
	private DatabaseHelper db;
	/**
	 * Home screen opened at the end of logIn; tile() and the tracker tests start their navigation
	 * from it.
	 */
	private Activity home;

	/**
	 * The host's ResultReceiver calls onReceiveResult on the sender's thread; a device posts it
	 * to the receiver's Handler, as this does.
	 */
	@Implements(ResultReceiver.class)
	public static class PostingResultReceiver {
		/**
		 * The receiver being shadowed; its private mHandler is read by reflection.
		 */
		@RealObject
		private ResultReceiver real;

		/**
		 * Instead of calling onReceiveResult at once, send posts it to mHandler, so the callback
		 * runs only when that handler's looper is idled, on that looper's thread.
		 */
		@Implementation
		protected void send(final int code, final Bundle data) {
			((Handler) ReflectionHelpers.getField(real, "mHandler")).post(() -> ReflectionHelpers.callInstanceMethod(real,
					"onReceiveResult", ClassParameter.from(int.class, code), ClassParameter.from(Bundle.class, data)));
		}
	}

	/* The picture app's provider: the media DATA column of each picture */
	public static class Pictures extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores projection, selection and order and returns one row whose DATA column is the
		 * path stored in PICTURES for this exact URI string, so choose() must register the URI
		 * before the app queries it.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { PICTURES.get(uri.toString()).getPath() });
			return cursor;
		}

		/**
		 * Every URI is reported as JPEG, whichever picture it names.
		 */
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/* As the media store: the scan that a camera request's file location goes through */
		public Bundle call(String method, String arg, Bundle extras) {
			// Takes arg as a file path and returns its file URI under EXTRA_STREAM; method and
			// extras are ignored.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * Writes change nothing: insert gives no URI, and delete and update report zero rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Stores the user first and sets user_id and the logged-in flag in preferences, then launches
	 * the home screen last, so it starts with a logged-in user already in place.
	 */
	@Before
	public void logIn() throws Exception {
		service = Screens.startService();
		app = RuntimeEnvironment.getApplication();
		db = MyApplication.getApplication().getDatabaseHelper();
		User user = new User();
		user.setUser_id(ID);
		user.setFirstName("Asha");
		user.setSurname("Patil");
		user.setLogin_name("9876543210");
		user.setPassword("secret1");
		user.setDoctors_id("DOC42");
		db.registerNewUer(user);
		// apply() updates the in-memory preferences at once, so the launch two lines down already
		// sees the flags.
		MyApplication.getApplication().getSharedPreferences().edit().putString("user_id", ID)
				.putBoolean("is_user_already_loggedin", true).apply();
		home = Screens.launch(UserMainActivity.class);
	}

	@After
	public void stopService() {
		service.stop();
	}

	/**
	 * The gallery button (btnOk) sends ACTION_PICK and the camera button (btnCancle) sends
	 * ACTION_IMAGE_CAPTURE; the red gallery picture must arrive as the first savePatientTests call
	 * and the blue camera picture as the second.
	 */
	@Test
	public void uploadsReportPhotosFromGalleryAndCamera() throws Exception {
		Activity diagnosis = tile(R.id.btnDiagnosis);
		diagnosis.findViewById(R.id.btnUploadReport).performClick();
		Activity upload = Screens.next(diagnosis);
		assertTrue(upload instanceof UplodeReportActivity);

		upload.findViewById(R.id.btnUpload).performClick();
		// No picture has been chosen yet, so Upload only shows the select-image toast.
		assertEquals(app.getString(R.string.upload_report_select_image_label), ShadowToast.getTextOfLatestToast());

		choose(upload, R.id.btnOk, Intent.ACTION_PICK, "content://com.example.gallery/pictures/7", Color.RED);
		assertEquals(Color.RED, sent(upload, 1));
		choose(upload, R.id.btnCancle, MediaStore.ACTION_IMAGE_CAPTURE, "content://com.example.camera/photos/1", Color.BLUE);
		assertEquals(Color.BLUE, sent(upload, 2));
		// Reports go out as test_type 10 with created in milliseconds; the 60000 bound allows up
		// to one minute between the upload and this check.
		Map<String, String> call = service.calls("savePatientTests").get(0);
		assertEquals(ID, call.get("patient_code"));
		assertEquals("10", call.get("test_type"));
		assertTrue(Math.abs(Long.parseLong(call.get("created")) - System.currentTimeMillis()) < 60000);

		// A picture is chosen again so that the failure below comes from the network, not from a
		// missing image.
		choose(upload, R.id.btnOk, Intent.ACTION_PICK, "content://com.example.gallery/pictures/7", Color.RED);
		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		upload.findViewById(R.id.btnUpload).performClick();
		waitTimed("no network", () -> app.getString(R.string.check_network_connection_label)
				.equals(ShadowToast.getTextOfLatestToast()));
		// The count stays at 2, so the offline attempt made no call.
		assertEquals(2, service.calls("savePatientTests").size());
	}

	@Test
	public void myReportsShowTheReportsBroughtBack() throws Exception {
		// With nothing stored yet, the log toasts that no data was found and finishes itself.
		Activity log = reportLog();
		assertEquals(app.getString(R.string.data_not_found_label), ShadowToast.getTextOfLatestToast());
		assertTrue(log.isFinishing());

		long first = noon(2024, Calendar.MARCH, 4), second = noon(2024, Calendar.MARCH, 6);
		// Three records are saved straight to the service: two report pictures (type 10) and one
		// type 1 value, so only the download can bring them into the local database.
		new com.elterio.classes.CallSoap().savePatientTests(ID, 10, jpeg(Color.RED), new Date(first));
		new com.elterio.classes.CallSoap().savePatientTests(ID, 1, "61.5", new Date(first));
		new com.elterio.classes.CallSoap().savePatientTests(ID, 10, jpeg(Color.GREEN), new Date(second));
		runService(DownloadFhsService.class);
		Screens.waitFor("the download", () -> db.getAllPatientTestValues(ID) != null && db.getAllPatientTestValues(ID).size() == 3);

		log = reportLog();
		ListView list = (ListView) log.findViewById(R.id.listView);
		Screens.waitFor("the list", () -> list.getAdapter() != null);
		assertFalse(log.isFinishing());
		// Three rows are downloaded but only the two type 10 pictures are listed; the type 1 value
		// is not a report row.
		assertEquals(2, list.getAdapter().getCount());
		SimpleDateFormat format = new SimpleDateFormat("MMM d h:m a");
		// Expected newest first: the green picture from the later day, then the red one.
		int[] colors = { Color.GREEN, Color.RED };
		long[] dates = { second, first };
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(format.format(new Date(dates[i])), ((TextView) row.findViewById(R.id.txtDateTime)).getText().toString());
			Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((ImageView) row.findViewById(R.id.ivReport)).getDrawable()).getBitmap();
			// Pixel (15, 15) lies well inside the 40 by 40 picture, away from JPEG edge effects.
			assertEquals(colors[i], near(shown.getPixel(15, 15)));
		}
	}

	@Test
	public void trendsChartEachMeasureOverItsDates() throws Exception {
		long day1 = noon(2024, Calendar.MARCH, 4), day2 = noon(2024, Calendar.MARCH, 9);
		// Each reading is stored unsynced, so UrbanUpdateService has all four to send.
		reading(1, "61.5", day1);
		reading(1, "62.25", day2);
		reading(4, "120/80", day1);
		reading(4, "126/84", day2);
		// Started here so that runService finds an UrbanUpdateService intent among the started
		// services.
		app.startService(new Intent(app, UrbanUpdateService.class));
		runService(UrbanUpdateService.class);
		Screens.waitFor("the readings to sync", () -> service.calls("savePatientTests").size() == 4);

		Activity charts = tile(R.id.btnTrends);
		assertTrue(charts instanceof AllChartsActivity);
		runService(AllGraphDataServices.class);
		ListView list = (ListView) charts.findViewById(R.id.listView1);
		Screens.waitFor("the charts", () -> list.getAdapter() != null);
		assertEquals(ID, service.calls("AllGraphCall").get(0).get("patient_code"));
		assertEquals(View.GONE, charts.findViewById(R.id.temp).getVisibility());
		// Eight charts are listed even though only weight (type 1) and blood pressure (type 4)
		// readings exist.
		assertEquals(8, list.getAdapter().getCount());

		SimpleDateFormat label = new SimpleDateFormat("dd,MMM", Locale.ENGLISH);
		List<String> dates = Arrays.asList(label.format(day1), label.format(day2));
		LineData weight = chart(list, 0);
		assertEquals(dates, weight.getXVals());
		// Both weights fall on x indexes 0 and 1, matching the two date labels, and the strings
		// 61.5 and 62.25 come back as floats.
		assertEquals("[Weight 0=61.5 1=62.25]", lines(weight));
		LineData pressure = chart(list, 2);
		assertEquals(dates, pressure.getXVals());
		// Each "sys/dia" string is split into two lines, so 120/80 yields 120.0 on BPSys and 80.0
		// on BPDia at the same index.
		assertEquals("[BPSys 0=120.0 1=126.0][BPDia 0=80.0 1=84.0]", lines(pressure));
		LineData temperature = chart(list, 1);
		// A measure with no readings still gets twelve x labels and one data set labelled
		// temperature with no entries.
		assertEquals(12, temperature.getXVals().size());
		assertEquals("[temperature]", lines(temperature));
	}

	@Test
	public void trackerRecordsActionsAndStoresATick() throws Exception {
		// Screens.serverPatient is handed the patient's code and other details for the service's
		// side before the tracker opens.
		Screens.serverPatient(ID, "Asha", ID, "pw", "", false);
		home.findViewById(R.id.btnTracker).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		// Built through an ActivityController from the intent home started, so the test can pause
		// and resume it to make the list reload.
		ActivityController<SuggestionsListActivity> tracker = Robolectric
				.buildActivity(SuggestionsListActivity.class, Screens.nextIntent(home)).setup();

		// Action 2 needs a date, so one is picked before saving; action 1 below saves without one.
		Activity editor = addAction(tracker.get(), 2, "Tetanus shot");
		pickDate(editor, 2025, Calendar.APRIL, 9);
		save(editor);
		assertEquals(app.getString(R.string.suggest_action_stored_label), ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
		save(editor = addAction(tracker.get(), 1, "Drink more water"));
		assertTrue(editor.isFinishing());
		runService(UrbanUpdateService.class);
		Screens.waitFor("the actions to sync", () -> service.calls("SaveActions").size() == 2);
		Map<String, String> sent = service.calls("SaveActions").get(0);
		assertEquals(ID, sent.get("patient_code"));
		assertEquals("Tetanus shot", sent.get("description"));
		// The picked day, with its zero-based Calendar month, is sent as dd-MM-yyyy.
		assertEquals("09-04-2025", sent.get("followup_date"));
		assertEquals("2", sent.get("action_type"));
		assertEquals("false", sent.get("followed"));

		// Pausing and resuming makes the tracker read its list again, now holding both saved
		// actions.
		tracker.pause().resume();
		ListView list = (ListView) tracker.get().findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// Spinner position 2 is shown with the type label Immunization.
		assertEquals("Immunization", ((TextView) row.findViewById(R.id.txtType)).getText().toString());
		assertEquals("Tetanus shot", ((TextView) row.findViewById(R.id.txtMsg)).getText().toString());
		assertEquals("Date : 09-04-2025", ((TextView) row.findViewById(R.id.txtDate)).getText().toString());
		// Ticking the checkbox marks the action as followed in the database.
		row.findViewById(R.id.checkBox).performClick();

		// The cursor holds only the ticked action, with followed set to 1 and a followed date
		// filled in.
		Cursor ticked = db.getTableData("tbl_suggest");
		assertTrue(ticked.moveToFirst());
		assertEquals("Tetanus shot", ticked.getString(ticked.getColumnIndex("description")));
		assertEquals(1, ticked.getInt(ticked.getColumnIndex("followed")));
		assertNotNull(ticked.getString(ticked.getColumnIndex("followed_date")));
		assertFalse(ticked.moveToNext());
		tracker.pause().resume();
		// After reloading, the followed action no longer appears and only the untouched one is
		// listed.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Drink more water", ((SuggestActions) list.getAdapter().getItem(0)).getDescription());
	}

	@Test
	public void actionNeedsAnActionADescriptionAndItsDate() {
		home.findViewById(R.id.btnTracker).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		Activity tracker = Screens.next(home);
		tracker.findViewById(R.id.btnAddAction).performClick();
		Activity editor = Screens.next(tracker);
		((EditText) editor.findViewById(R.id.edtDescribtion)).setText("Tetanus shot");
		save(editor);
		assertAlert("Select an action");

		select(editor, 4);
		((EditText) editor.findViewById(R.id.edtDescribtion)).setText("");
		save(editor);
		assertAlert("Add a description");

		((EditText) editor.findViewById(R.id.edtDescribtion)).setText("Check-up");
		save(editor);
		// Action 4 and action 2 both refuse to save without a date, while action 1 in the previous
		// test saved without one.
		assertAlert("Enter a valid Date");
		select(editor, 2);
		save(editor);
		assertAlert("Enter a valid Date");
		assertFalse(editor.isFinishing());
		// Nothing was stored, so getSuggestions gives null rather than an empty list.
		assertNull(db.getSuggestions(ID));
	}

	@Test
	public void deliveryRecordShowsItsFieldsAndBackCloses() throws Exception {
		// The record comes as a twelve-string array; the screen fills the date from index 3, the
		// place from index 4 and the birth weight from index 10, and sets the status and sex
		// radios from the flags.
		Activity record = Screens.launch(new Intent(app, ViewTrackerActivity.class).putExtra("intTrackerPosition", "0")
				.putExtra("strValueArray", new String[] { "7", ID, "1", "15-01-2026", "City Hospital", "Normal", "None",
						"False", "True", "False", "2.9", "True" }));
		Screens.png(record, "view_tracker");
		assertEquals("15-01-2026", ((TextView) record.findViewById(R.id.txtViewTrackerDateOfDelivery)).getText().toString());
		assertEquals("City Hospital", ((EditText) record.findViewById(R.id.edtViewPlace)).getText().toString());
		assertEquals("2.9", ((EditText) record.findViewById(R.id.edtViewBirthWeight)).getText().toString());
		assertEquals(R.id.viewRadioStillBirth, ((RadioGroup) record.findViewById(R.id.viewRadioStatus)).getCheckedRadioButtonId());
		assertEquals(R.id.viewRadioMale, ((RadioGroup) record.findViewById(R.id.viewRadioSex)).getCheckedRadioButtonId());
		// Back only finishes the screen; no other activity is started.
		record.findViewById(R.id.btnViewTrackerBack).performClick();
		assertTrue(record.isFinishing());
		assertNull(Screens.nextIntent(record));
	}

	/* The gallery reads mounted storage; a photo the camera saves where it is told, handing back no URI, is sent once */
	@Test
	public void cameraPhotoWithoutAUriIsSentOnce() throws Exception {
		// A device reports the state in a string of its own
		ShadowEnvironment.setExternalStorageState(new String(Environment.MEDIA_MOUNTED));
		// Registering the provider under the media authority routes the app's media queries and
		// calls to Pictures.
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		Activity diagnosis = tile(R.id.btnDiagnosis);
		diagnosis.findViewById(R.id.btnUploadReport).performClick();
		Activity upload = Screens.next(diagnosis);
		// The gallery button asks for a pick from external images.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker(upload, R.id.btnOk).getData());

		Intent camera = picker(upload, R.id.btnCancle);
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertNotNull("the camera is told where to save the photo", photo);
		// The green picture is written to the path the camera was given, as a camera app would.
		FileOutputStream out = new FileOutputStream(photo.getPath());
		out.write(Base64.decode(jpeg(Color.GREEN), Base64.DEFAULT));
		out.close();
		// The result Intent has no data, so the app must load the photo from the path it chose
		// itself.
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, new Intent());
		ImageView image = (ImageView) upload.findViewById(R.id.ivReport);
		waitTimed("the photo", () -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& near(((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5)) == Color.GREEN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Color.GREEN, sent(upload, 1));

		// After a successful upload the picture is cleared, so a second tap only asks for an image
		// again.
		upload.findViewById(R.id.btnUpload).performClick();
		assertEquals(app.getString(R.string.upload_report_select_image_label), ShadowToast.getTextOfLatestToast());
	}

	/* On a doctor's phone the log fetches the reports it lacks and lists them */
	@Test
	public void reportLogListsTheReportsItFetches() throws Exception {
		// The report exists only on the service, so the log must fetch it to list one row.
		new com.elterio.classes.CallSoap().savePatientTests(ID, 10, jpeg(Color.RED), new Date(noon(2024, Calendar.MARCH, 4)));
		// The admin flag makes the log fetch reports from the service rather than close when none
		// are stored locally.
		MyApplication.getApplication().getSharedPreferences().edit().putBoolean("is_admin_already_loggedin", true).apply();
		Activity log = reportLog();
		assertFalse(log.isFinishing());
		assertEquals(1, ((ListView) log.findViewById(R.id.listView)).getAdapter().getCount());
		Screens.png(log, "report_log_fetched");
	}

	/* Chart pages left before their data arrives let it go */
	@Test
	public void chartPagesLeftEarlyLetTheirDataGo() throws Exception {
		List<Runnable> fetches = new java.util.ArrayList<>();
		// AsyncTasks are queued in fetches instead of running, so the pages can be removed before
		// any of their fetches executes.
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		// Cleared so that the next started service below can only come from the task run after the
		// pages left.
		shadowOf(app).clearStartedServices();
		FragmentManager pages = ((FragmentActivity) home).getSupportFragmentManager();
		Fragment patient = new AllChartsPatientFragment(), all = new AllChartsFragment();
		pages.beginTransaction().add(android.R.id.content, patient).add(android.R.id.content, all).commit();
		pages.executePendingTransactions();
		// Both pages are removed before any queued fetch has run.
		pages.beginTransaction().remove(patient).remove(all).commit();
		pages.executePendingTransactions();

		// The first queued fetch runs only now, after its page is gone.
		fetches.get(0).run();
		AllGraphDataServices charts = Robolectric.buildService(AllGraphDataServices.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
		// The service stops itself once its work is done; each SOAP call is then checked to have
		// happened exactly once.
		Screens.waitFor("the chart data", () -> shadowOf(charts).isStoppedBySelf());
		assertEquals(1, service.calls("getPatientTests").size());
		assertEquals(1, service.calls("AllGraphCall").size());
	}

	/* Taps the report image, picks the dialog button and returns the picker's intent */
	private Intent picker(Activity upload, int button) {
		// The tap opens a dialog whose buttons choose gallery or camera; idling lets it appear
		// first.
		upload.findViewById(R.id.ivReport).performClick();
		Screens.idle();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		return shadowOf(upload).getNextStartedActivityForResult().intent;
	}

	/* Taps a home tile and opens the screen it starts after its delay */
	private Activity tile(int id) {
		home.findViewById(id).performClick();
		// The tiles start their screens after a delay, so 800 ms of looper time is run before
		// reading the next activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		return Screens.next(home);
	}

	private Activity reportLog() {
		Activity diagnosis = tile(R.id.btnDiagnosis);
		diagnosis.findViewById(R.id.btnViewLog).performClick();
		Activity log = Screens.next(diagnosis);
		assertTrue(log instanceof ReportLogActivity);
		// The log either finishes itself (no data) or sets its list adapter; waiting for either
		// lets the caller check which happened.
		waitTimed("the report log", () -> log.isFinishing()
				|| ((ListView) log.findViewById(R.id.listView)).getAdapter() != null);
		return log;
	}

	/* Runs the last started service of the class as the app would, on its own thread */
	private void runService(Class<? extends Service> cls) {
		Intent intent;
		// Takes started-service intents in order, skipping those for other classes, and fails if
		// none of cls is left; skipped intents are used up.
		do {
			intent = shadowOf(app).getNextStartedService();
			assertNotNull(cls.getSimpleName() + " was not started", intent);
		} while (!intent.getComponent().getClassName().equals(cls.getName()));
		// startCommand(0, 1) passes no flags and start id 1.
		Robolectric.buildService(cls, intent).create().startCommand(0, 1);
	}

	/* Taps the report image, picks the dialog button and returns a picture of one colour */
	private void choose(Activity upload, int button, String action, String uri, int color) throws Exception {
		// Naming the file by the URI's hash gives each URI its own file, so choosing the same URI
		// again overwrites it.
		File file = new File(app.getCacheDir(), uri.hashCode() + ".jpg");
		final byte[] bytes = Base64.decode(jpeg(color), Base64.DEFAULT);
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		PICTURES.put(uri, file);
		// Pictures answers queries on the URI's authority, and the input stream supplier answers
		// openInputStream with the same bytes, whichever way the app reads the picture.
		Robolectric.setupContentProvider(Pictures.class, Uri.parse(uri).getAuthority());
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.parse(uri), () -> new ByteArrayInputStream(bytes));

		upload.findViewById(R.id.ivReport).performClick();
		Screens.idle();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		ShadowActivity.IntentForResult request = shadowOf(upload).getNextStartedActivityForResult();
		assertEquals(action, request.intent.getAction());
		// RESULT_OK with the URI as data is the reply a picker gives.
		shadowOf(upload).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
		ImageView image = (ImageView) upload.findViewById(R.id.ivReport);
		// The wait ends once the ImageView shows a bitmap whose pixel at (5, 5) rounds to the
		// expected colour.
		waitTimed("the picture", () -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& near(((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5)) == color);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the picture fades in
	}

	/* Taps Upload and returns the colour of the picture the service received as the n-th call */
	private int sent(Activity upload, int n) {
		upload.findViewById(R.id.btnUpload).performClick();
		// The upload is over once the n-th call is recorded and the progress bar is hidden; both
		// are needed because the toast below follows the hide.
		waitTimed("the upload", () -> service.calls("savePatientTests").size() == n
				&& upload.findViewById(R.id.pbUploadProgerss).getVisibility() == View.GONE);
		assertEquals(app.getString(R.string.upload_report_sent_done_label), ShadowToast.getTextOfLatestToast());
		// The picture travels Base64-encoded in the call's value field; its centre pixel is
		// rounded to a pure colour.
		byte[] bytes = Base64.decode(service.calls("savePatientTests").get(n - 1).get("value"), Base64.DEFAULT);
		Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		return near(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
	}

	private Activity addAction(Activity tracker, int action, String description) {
		tracker.findViewById(R.id.btnAddAction).performClick();
		Activity editor = Screens.next(tracker);
		select(editor, action);
		((EditText) editor.findViewById(R.id.edtDescribtion)).setText(description);
		return editor;
	}

	/**
	 * Idling lets the spinner's selection callback run before the caller goes on.
	 */
	private void select(Activity editor, int action) {
		((Spinner) editor.findViewById(R.id.spnAction)).setSelection(action);
		Screens.idle();
	}

	private void pickDate(Activity editor, int year, int month, int day) {
		editor.findViewById(R.id.tvDueDateValue).performClick();
		Screens.idle();
		// The date field opens a DatePickerDialog; the date is set on it and confirmed with its
		// positive button.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
	}

	private void save(Activity editor) {
		editor.findViewById(R.id.btnSaveAndUpload).performClick();
		Screens.idle();
	}

	private void assertAlert(String message) {
		// Reads the latest alert and dismisses it so it is closed before the next save.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(alert).getMessage().toString());
		alert.dismiss();
	}

	private void reading(int type, String value, long ms) {
		PatientTests test = new PatientTests();
		test.setUser_id(ID);
		test.setType(type);
		test.setValues(value);
		// The created date is stored as milliseconds in a string, the same form the service
		// receives.
		test.setCreated_date("" + ms);
		test.setSynced_with_server(0);
		db.insertPatientTest(test);
	}

	private static LineData chart(ListView list, int position) {
		// A fresh row view is built for the position and its chart's data read directly.
		return ((LineChart) list.getAdapter().getView(position, null, list).findViewById(R.id.chart)).getData();
	}

	/**
	 * Writes each data set as [label x=y ...], for example [Weight 0=61.5 1=62.25] for two weights
	 * at x indexes 0 and 1.
	 */
	private static String lines(LineData data) {
		StringBuilder text = new StringBuilder();
		for (LineDataSet set : data.getDataSets()) {
			text.append("[").append(set.getLabel());
			for (Entry entry : set.getYVals()) {
				text.append(" ").append(entry.getXIndex()).append("=").append(entry.getVal());
			}
			text.append("]");
		}
		return text.toString();
	}

	/**
	 * Makes a 40 by 40 picture of one colour, JPEG quality 90, as single-line Base64 (NO_WRAP),
	 * which Base64.DEFAULT decodes.
	 */
	private static String jpeg(int color) {
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/* The pure colour a JPEG pixel stands for */
	private static int near(int pixel) {
		// Each channel above 128 becomes 255, others 0, so a JPEG red such as (254, 1, 0) maps to
		// Color.RED; a channel of exactly 128 becomes 0.
		return Color.rgb(Color.red(pixel) > 128 ? 255 : 0, Color.green(pixel) > 128 ? 255 : 0, Color.blue(pixel) > 128 ? 255 : 0);
	}

	private static long noon(int year, int month, int day) {
		// clear() resets every field, seconds and milliseconds included, so the result is exactly
		// 12:00 in the default time zone; month is a zero-based Calendar constant.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, 12, 0);
		return c.getTimeInMillis();
	}

	/* Like Screens.waitFor, but lets the clock run, for work that waits on delayed messages */
	private static void waitTimed(String what, BooleanSupplier condition) {
		// Up to 200 rounds, each running 50 ms of main-looper time and sleeping 50 ms of real
		// time, so delayed messages and background threads both get about ten seconds.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// The condition is checked once more after the loop, so a last-round success still passes.
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}
}
