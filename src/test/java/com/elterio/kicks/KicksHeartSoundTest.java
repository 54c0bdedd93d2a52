/*
 * Drives the heart-sound recorder through its screens under Robolectric. setUp reaches
 * FhrRecorderActivity from the patient test picker by way of the FHR test screen. Beforehand it
 * seeds the ElteRio folder with two short files and gives the microphone a source that yields a
 * 150 Hz tone. The tests record, play, share, delete and amplify, then check the results on disk,
 * in the list rows, in started intents and in the visualizer's pixels. assertHolds checks a
 * recording sample by sample: it rebuilds the tone from sample 0 and runs it through
 * BeatsProcessor with the expected gains, so the file must hold exactly that processed tone.
 */
package com.elterio.kicks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elterio.Screens;
import com.elterio.activities.FhrDetailsActivity;
import com.elterio.activities.FhrRecorderActivity;
import com.elterio.activities.FhrSettingsActivity;
import com.elterio.activities.MyApplication;
import com.elterio.activities.R;
import com.elterio.activities.mainActivity.PatientTestActivity;
import com.priridor.beats.BeatsProcessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import soapstub.SoapService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The heart-sound recorder opened from the FHR test: recording a sound fed to the microphone,
 * playing, sharing and deleting recordings, and the amplification settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = KicksHeartSoundTest.VisualizerRanges.class)
public class KicksHeartSoundTest {

	/* The host has no audio effects: it gives the capture sizes a device reports */
	@Implements(Visualizer.class)
	public static class VisualizerRanges extends ShadowVisualizer {
		/**
		 * Robolectric uses this in place of Visualizer.getCaptureSizeRange. Code that asks for the
		 * range while setting up a visualizer gets the bounds 128 and 1024.
		 */
		@Implementation
		protected static int[] getCaptureSizeRange() {
			return new int[]{128, 1024};
		}
	}

	/**
	 * Local SOAP service, started in setUp and stopped in tearDown.
	 */
	private SoapService service;
	/**
	 * External-storage folder the recorder lists and saves to. setUp fills it with two files
	 * holding only the four bytes RIFF, so they serve as list rows. Playback of one is arranged
	 * through ShadowMediaPlayer.addMediaInfo.
	 */
	private File folder;
	/**
	 * Recorder screen reached in setUp; tickedRecordingsStayTickedWhenScrolled replaces it with a
	 * fresh launch.
	 */
	private FhrRecorderActivity recorder;

	@Before
	public void setUp() throws Exception {
		service = Screens.startService();
		// Every test runs as patient P100.
		MyApplication.getApplication().getSharedPreferences().edit().putString("user_id", "P100").commit();
		// As in a new process, whatever an earlier test saved
		BeatsProcessor.setPreAmpDefault(5);
		BeatsProcessor.setPostAmpDefault(5);
		folder = new File(Environment.getExternalStorageDirectory(), "ElteRio");
		folder.mkdirs();
		// Both seed names end in 012020_100000.wav and differ only in their two leading digits.
		// recorded() relies on that shared suffix to tell the new file apart, and the list shows
		// the 02 file above the 01 file.
		for (String day : new String[]{"01", "02"}) {
			FileOutputStream out = new FileOutputStream(new File(folder, "beats_" + day + "012020_100000.wav"));
			out.write(new byte[]{'R', 'I', 'F', 'F'});
			out.close();
		}
		// The microphone hears a 150 Hz tone
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Sample counter that keeps running across reads, so the stream is one unbroken tone
			// from sample 0. assertHolds rebuilds it with tone(0), tone(1) and so on.
			int t;

			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					buffer[offset + i] = tone(t++);
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the capture thread can still see it was asked
					// to stop.
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
		// Path to the recorder: the picker's FHR button, then 800 ms of main-looper time for work
		// posted with a delay. On the FHR test screen come the add button and then the record-FHR
		// button.
		PatientTestActivity picker = Screens.launch(PatientTestActivity.class);
		picker.findViewById(R.id.btnFHR).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		Activity fhrTest = Screens.next(picker);
		fhrTest.findViewById(R.id.ivAdd).performClick();
		fhrTest.findViewById(R.id.ivRecFhr).performClick();
		recorder = (FhrRecorderActivity) Screens.next(fhrTest);
	}

	@After
	public void tearDown() {
		// The AudioRecord source is static shadow state, so it is cleared here; otherwise later
		// tests would still hear this tone.
		ShadowAudioRecord.clearSource();
		service.stop();
	}

	/**
	 * Sample t of a 150 Hz sine at 8000 samples a second with peak 4000, so one cycle spans about
	 * 53.3 samples. For example, t=0 gives 0, and t=13 gives 4000*sin(1.5315), about 3996.96,
	 * which the cast truncates to 3996.
	 */
	private static short tone(int t) {
		return (short) (4000 * Math.sin(2 * Math.PI * 150 * t / 8000.0));
	}

	@Test
	public void recordingIsSavedAndListedFirst() throws Exception {
		View visualizer = recorder.findViewById(R.id.visualizer);
		assertEquals(0, drawn(visualizer));
		record();
		Screens.png(recorder, "heart_sound_recorded");
		int shown = drawn(visualizer);
		assertTrue(shown > 0);

		// The two seed files plus the one just recorded.
		assertEquals(3, folder.list().length);
		File saved = recorded();
		assertTrue(saved.getName().matches("beats_\\d{8}_\\d{6}\\.wav"));
		// The new file heads the list, with the 02 seed below it.
		assertEquals(saved.getName(), name(0));
		assertEquals("beats_02012020_100000.wav", name(1));
		// Recorded with the default gains of 5 that setUp put back.
		assertHolds(saved, 5, 5);
	}

	@Test
	public void recordingsArePlayedSharedAndDeleted() throws Exception {
		// While nothing new is recorded, first is the row at position 0 and second the row at
		// position 1.
		File first = new File(folder, "beats_02012020_100000.wav"), second = new File(folder, "beats_01012020_100000.wav");
		// Tells ShadowMediaPlayer the second file lasts 3000 ms and prepares with no delay, so the
		// details screen can start playing it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		assertEquals("beats_01012020_100000.wav", name(1));
		row(1).findViewById(R.id.recName).performClick();
		Activity details = Screens.next(recorder);
		assertTrue(details instanceof FhrDetailsActivity);
		assertEquals(second.getName(), ((TextView) details.findViewById(R.id.txtFileName)).getText().toString());
		details.findViewById(R.id.btnPlay).performClick();
		// mediaPlayer is a private field of the details screen, read by reflection to check what
		// it is playing.
		MediaPlayer player = ReflectionHelpers.getField(details, "mediaPlayer");
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(second.getPath()), shadowOf(player).getDataSource());

		// Share stays hidden while no row is ticked.
		assertFalse(menuItem(R.id.action_share).isVisible());
		// Ticking rows 0 and 1 and then row 1 again leaves only the first file selected. That is
		// why the shared list below holds just its Uri.
		tick(0);
		tick(1);
		tick(1);
		assertTrue(menuItem(R.id.action_share).isVisible() && menuItem(R.id.action_delete).isVisible());
		// Share goes out as ACTION_SEND_MULTIPLE with one audio/wav stream per ticked file.
		shadowOf(recorder).clickMenuItem(R.id.action_share);
		Intent share = Screens.nextIntent(recorder);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		assertEquals("audio/wav", share.getType());
		assertEquals(Arrays.asList(Uri.fromFile(first)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

		// The folder ends up empty, so both rows count as selected when Delete is pressed after
		// these two ticks.
		tick(0);
		tick(1);
		shadowOf(recorder).clickMenuItem(R.id.action_delete);
		// Lets the deletion's posted work run before the folder and the adapter are read.
		Screens.idle();
		assertEquals(0, folder.list().length);
		assertEquals(0, list().getAdapter().getItemCount());
	}

	@Test
	public void amplificationSettingsApplyToTheNextRecording() throws Exception {
		// Settings open from the recorder's menu and show both gains as floats, defaulting to 5.
		shadowOf(recorder).clickMenuItem(R.id.action_settings);
		FhrSettingsActivity settings = (FhrSettingsActivity) Screens.next(recorder);
		EditText pre = (EditText) settings.findViewById(R.id.preAmp), post = (EditText) settings.findViewById(R.id.postAmp);
		assertEquals("5.0", pre.getText().toString());
		assertEquals("5.0", post.getText().toString());
		// A blank post gain makes the save refused: nothing is written under preAmp, even though
		// pre holds a number.
		pre.setText("2");
		post.setText("");
		settings.findViewById(R.id.fab).performClick();
		assertFalse(settings.getSharedPreferences("preferences", 0).contains("preAmp"));
		// A second of main-looper time before the screenshot of the not-a-number case.
		Screens.idleFor(1000);
		Screens.png(settings, "heart_sound_settings_not_a_number");
		// With both fields numeric the save goes through, and reopening settings shows 3.5 kept.
		post.setText("3.5");
		settings.findViewById(R.id.fab).performClick();
		shadowOf(recorder).clickMenuItem(R.id.action_settings);
		settings = (FhrSettingsActivity) Screens.next(recorder);
		assertEquals("3.5", ((EditText) settings.findViewById(R.id.postAmp)).getText().toString());

		// The next recording must equal the tone processed with pre 2 and post 3.5.
		record();
		assertHolds(recorded(), 2, 3.5f);
	}

	/* Leaving a recording's page lets go of its visualizer */
	@Test
	public void leavingARecordingReleasesItsVisualizer() {
		File second = new File(folder, "beats_01012020_100000.wav");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// The click only captures the details screen's start intent. The screen is then built by
		// an ActivityController so the test can drive it through pause, stop and destroy.
		row(1).findViewById(R.id.recName).performClick();
		ActivityController<FhrDetailsActivity> details = Robolectric
				.buildActivity(FhrDetailsActivity.class, Screens.nextIntent(recorder)).setup();
		// mVisualizer is a private field of the visualizer view and mState a private field of the
		// Visualizer; both are read by reflection.
		Visualizer effect = ReflectionHelpers.getField(details.get().findViewById(R.id.visualizer), "mVisualizer");
		assertEquals(Visualizer.STATE_INITIALIZED, (int) ReflectionHelpers.getField(effect, "mState"));
		details.pause().stop().destroy();
		assertEquals(Visualizer.STATE_UNINITIALIZED, (int) ReflectionHelpers.getField(effect, "mState"));
	}

	/* Ticked recordings stay ticked, and shared, when they scroll back into view on reused rows */
	@Test
	public void tickedRecordingsStayTickedWhenScrolled() throws Exception {
		// Fifty more files, days 10 to 59, give 52 rows at positions 0 to 51. That is more than
		// fit in the 1000 px list, so rows scroll off and their views are reused.
		for (int day = 10; day < 60; day++) {
			new File(folder, "beats_" + day + "032020_100000.wav").createNewFile();
		}
		// Launched again so the list is built from the enlarged folder.
		recorder = Screens.launch(FhrRecorderActivity.class);
		for (int i = 0; i < 7; i++) {
			tick(i);
		}
		// Scrolling to the last position and back makes the RecyclerView rebind rows 0 to 6. Their
		// checkboxes must show the kept selection, not a reused row's state.
		list().scrollToPosition(51);
		list().scrollToPosition(0);
		for (int i = 0; i < 7; i++) {
			assertTrue("row " + i + " is ticked", ((CheckBox) row(i).findViewById(R.id.ckhBoxSelected)).isChecked());
		}
		// All seven ticks still count for sharing after the scroll.
		shadowOf(recorder).clickMenuItem(R.id.action_share);
		assertEquals(7, Screens.nextIntent(recorder).getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
	}

	/* The file is a 16-bit mono .wav holding the tone as amplified with the given gains */
	private static void assertHolds(File wav, float pre, float post) throws Exception {
		// Reads the 44-byte WAV header little-endian: channel count at byte 22, sample rate at 24,
		// bits per sample at 34 and data size at 40. The samples follow from byte 44.
		ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(bytes.array(), 0, 4, "US-ASCII"));
		assertEquals("WAVEfmt ", new String(bytes.array(), 8, 8, "US-ASCII"));
		int rate = bytes.getInt(24), size = bytes.getInt(40);
		assertEquals(1, bytes.getShort(22));
		assertEquals(16, bytes.getShort(34));
		// The data size must match the file; a 16044-byte file gives 16000.
		assertEquals(wav.length() - 44, size);
		assertTrue(size > 0);
		// Two bytes per 16-bit sample, so 16000 data bytes give 8000 samples.
		short[] heard = new short[size / 2], expected = new short[size / 2];
		bytes.position(44);
		bytes.asShortBuffer().get(heard);
		for (int i = 0; i < expected.length; i++) {
			expected[i] = tone(i);
		}
		// The expected samples run through BeatsProcessor in one call, using the header's rate and
		// the given gains. assertArrayEquals then requires every recorded sample to match exactly.
		new BeatsProcessor(rate, pre, post).process(expected, expected.length);
		assertArrayEquals(expected, heard);
	}

	/* How many pixels of the visualizer's centre line are drawn in the wave colour */
	private static int drawn(View visualizer) {
		// Draws the view into an ARGB bitmap of its laid-out size and counts exact colour matches
		// along row height/2. createBitmap throws on a zero size, so the view must already be laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(visualizer.getWidth(), visualizer.getHeight(), Bitmap.Config.ARGB_8888);
		visualizer.draw(new Canvas(bitmap));
		int wave = ContextCompat.getColor(visualizer.getContext(), R.color.waveform_selected), n = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			if (bitmap.getPixel(x, bitmap.getHeight() / 2) == wave) n++;
		}
		return n;
	}

	private RecyclerView list() {
		// Runs pending main-looper work so the adapter has its data. It then measures and lays out
		// at exactly 720x1000 so rows exist as children. getChildAt indexes these laid-out
		// children, which match adapter positions only while the list is at the top.
		RecyclerView list = (RecyclerView) recorder.findViewById(R.id.list);
		Screens.idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1000);
		return list;
	}

	private View row(int position) {
		return list().getChildAt(position);
	}

	private String name(int position) {
		return ((TextView) row(position).findViewById(R.id.recName)).getText().toString();
	}

	/* The file recorded here, beside the two made before */
	private File recorded() {
		// Returns the first file whose name lacks the seed suffix, or null before the recorder has
		// made one.
		for (File f : folder.listFiles()) {
			if (!f.getName().endsWith("012020_100000.wav")) return f;
		}
		return null;
	}

	private void record() {
		Button record = (Button) recorder.findViewById(R.id.fab);
		// The fab toggles; its label reads Stop while recording.
		record.performClick();
		assertEquals("Stop", record.getText().toString());
		// Waits until the file holds its 44-byte header plus more than 16000 data bytes: 8000
		// 16-bit samples, one second at 8000 samples a second.
		Screens.waitFor("a second of sound", () -> recorded() != null && recorded().length() > 44 + 16000);
		record.performClick();
		// The second click stops the recording. Waiting for the Record label keeps the test from
		// reading the file mid-recording.
		Screens.waitFor("the recording to end", () -> record.getText().toString().equals("Record"));
	}

	private void tick(int position) {
		// A click toggles the row's checkbox, so calling this twice on one row unticks it.
		row(position).findViewById(R.id.ckhBoxSelected).performClick();
	}

	private android.view.MenuItem menuItem(int id) {
		// Pending work runs first so the toolbar menu reflects the latest selection.
		Screens.idle();
		return ((Toolbar) recorder.findViewById(R.id.toolbar)).getMenu().findItem(id);
	}
}
