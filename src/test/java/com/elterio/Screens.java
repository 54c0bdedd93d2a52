package com.elterio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.elterio.activities.R;
import com.elterio.classes.CallSoap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import soapstub.SoapService;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app's screens under Robolectric as a user would: launches them, follows the
 * screens they start, waits for their background work, and renders them to PNG.
 */
public final class Screens {

	private Screens() {
	}

	/* Starts the stand-in SOAP service on the port of the app's soap_url setting */
	public static SoapService startService() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		return SoapService.start(Uri.parse(app.getString(R.string.soap_url)).getPort());
	}

	/* A patient the service knows, made as the rural registration and pregnancy details send her */
	public static void serverPatient(String code, String name, String login, String password, String age,
			boolean pregnancy) {
		CallSoap cs = new CallSoap();
		cs.Call(name, "", "Kale", "", "Station Road", "9000000001", "", login, password, "01-01-1998", age,
				"DOC42", "Pune", "Maharashtra", "Pune", "", "", "", "India", "411001", code, "0", "01-06-2024");
		if (pregnancy) {
			cs.primaryInfo_Call(code, 1, 2, 1, 0, "0", 1, "Normal", 2, "01-05-2024", "05-02-2025", 12,
					"None", "01-06-2024", "Yes", "Pills", "Daily", "No", false, "3", "Male");
		}
	}

	/* Launches the manifest's LAUNCHER activity with the manifest's permissions granted */
	public static Activity launchApp() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		return launch(main.setClassName(app, pm.resolveActivity(main, 0).activityInfo.name));
	}

	public static <T extends Activity> T launch(Class<T> screen) {
		return launch(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		// Host only: the spinner drawable of a ProgressBar or ProgressDialog loads through the
		// JVM's class loader unless the framework has loaded its class once itself
		new ProgressBar(RuntimeEnvironment.getApplication());
		try {
			Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(screen, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/* Launches the screen that the given one started last */
	public static Activity next(Activity from) {
		Intent intent = nextIntent(from);
		assertNotNull("no screen was started", intent);
		return launch(intent);
	}

	public static Intent nextIntent(Activity from) {
		idle();
		return shadowOf(from).getNextStartedActivity();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/* Runs the main looper for ms of the app's clock: work posted with a delay up to then runs */
	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	/* Runs the main looper until the condition holds, while background threads work */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle();
	}

	/* Draws the screen at 720x1280 into target/screens/<name>.png */
	public static File png(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
