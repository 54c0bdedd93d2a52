/*
 * Runs a one-to-one chat screen that records voice clips to external storage, plays them back, and
 * sends typed text or Base64-encoded audio through CallSoap, keeping the messages as rows in the
 * local database. On creation it copies the two users' ids into the shared msg object, draws the
 * stored history, then fetches new messages from the server and stores them as received. A send
 * inserts an unsynced row and shows its bubble first, then marks the row synced by its
 * epoch-millisecond created date when the reply reports success. OUTPUT_FILE names the latest
 * take; one handler ticks the recording timer and the other moves the playback seekbar. Play,
 * pause, forward and rewind need a player that startPlayback has created first.
 */
package com.elterio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elterio.classes.CallSoap;
import com.elterio.classes.Common;
import com.elterio.objects.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the buttons wired in setListners; onClick dispatches on the view
 * id.
 */
public class VoiceRecordActivity extends AppCompatActivity implements
		OnTouchListener, OnClickListener {
	/*
	 * Identifiers for Users
	 */
	private String toUser_id, fromUser_id, toUser_type, fromUser_type;

	/**
	 * Recorder for the current take. startRecording replaces it, and startRecording or onDestroy
	 * releases it.
	 */
	private MediaRecorder mRecorder;
	private ImageView ivStart, ivStop, ivPlay, ivSend, ivClear, ivMsgSend;
	private TextView timerValue;

	/**
	 * Folder under the external storage root that holds both the user's takes and decoded received
	 * voice messages.
	 */
	private static String EXTERNAL_DIR = "elteRio/recordings";
	/**
	 * Full path of the latest take, set by getFilePath. voiceDecode borrows getFilePath and then
	 * puts this value back, so playback and send still find the user's own recording.
	 */
	private String OUTPUT_FILE;
	/**
	 * File of the current take. clear deletes it, and startRecording deletes any file with the
	 * same name before recording.
	 */
	private File rec;

	private LinearLayout llMessages, llplayback, llseekbar;

	/**
	 * Holds the conversation's two user ids and types for every query and send. Both send paths
	 * also fill its message fields and insert it as a row.
	 */
	private Messages msg;

	private RelativeLayout rltimer;

	/**
	 * Formats bubble timestamps as month abbreviation, day, two-digit year and 12-hour time.
	 */
	private SimpleDateFormat sdf;

	/**
	 * startPlayback resets this to 0, so the next play() sets the seekbar maximum to the new
	 * file's duration once. Resuming after pause finds it at 1 and leaves the maximum alone.
	 */
	public static int oneTimeOnly = 0;

	private EditText edtMessage;

	ActionBar action;

	/**
	 * Each AsyncTask below declares its own responce field, which hides this one inside the task.
	 */
	public static String responce = "";

	private JSONObject obj;

	private long timerStartTime = 0L;
	/**
	 * Playback position in ms, read by forward and rewind and kept current by UpdateSongTime.
	 * startRecording also writes the uptime into it.
	 */
	private double startTime = 0;
	/**
	 * Duration in ms of the loaded file; forward will not jump past it.
	 */
	private double finalTime = 0;

	/**
	 * Posts UpdateSongTime for playback progress, while customHandler drives the recording timer.
	 * Both are created with the activity, so their runnables run on the main thread and may touch
	 * views.
	 */
	private Handler myHandler = new Handler();
	private Handler customHandler = new Handler();

	private LayoutParams param;

	/**
	 * Seek step in ms for forward; backwardTime is the same step for rewind.
	 */
	private int forwardTime = 5000;

	private int backwardTime = 5000;

	private SeekBar seekbar;

	private MediaPlayer mPlayer;

	public TextView startTimeField, endTimeField;

	private ImageButton playButton, stopButton, pauseButton, rewButton,
			forButton;

	private Uri uri;

	public TextView songName;

	/**
	 * Elapsed recording time, advanced by the timer runnable in 100 ms ticks.
	 */
	long timeInMilliseconds = 0L;
	long timeSwapBuff = 0L;
	long updatedTime = 0L;

	private Runnable timer;
	private boolean running = false;

	/**
	 * Entry count of the last server reply, set in reciveMessages.
	 */
	private int n;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initialisation fills msg, findViews must run before setListners
		// attaches to the views, and reciveMessages queries with msg's ids.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_recording);
		initialisation();
		findViews();
		setListners();
		reciveMessages();
	}

	// _________________________________________Initialization________________________________________

	private void initialisation() {

		msg = new Messages();

		// Extras name both sides. The four values are copied into msg only when the recipient id
		// and type are non-empty; otherwise msg's ids stay unset.
		String to_user_id = getIntent().getStringExtra("to_user_id");
		String to_user_type = getIntent().getStringExtra("to_user_type");
		String from_user_id = getIntent().getStringExtra("from_user_id");
		String from_user_type = getIntent().getStringExtra("from_user_type");

		// The sender extras are removed once read, so getIntent() on this activity no longer
		// carries them.
		getIntent().removeExtra("from_user_id");
		getIntent().removeExtra("from_user_type");

		if (!TextUtils.isEmpty(to_user_id) && !TextUtils.isEmpty(to_user_type)) {

			msg.setTo_user_id(to_user_id);
			msg.setTo_user_type(to_user_type);
			msg.setFrom_user_id(from_user_id);
			msg.setFrom_user_type(from_user_type);
		}

		sdf = new SimpleDateFormat("MMM dd yy hh:mm");

	}

	// _________________________________________FindViews________________________________________

	private void findViews() {
		// The toolbar becomes the action bar, with an up arrow handled in onOptionsItemSelected
		// and the name extra as its title.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		action = getSupportActionBar();
		action.setDisplayHomeAsUpEnabled(true);
		action.setTitle(getIntent().getStringExtra("name"));

		startTimeField = (TextView) findViewById(R.id.textView1);
		endTimeField = (TextView) findViewById(R.id.textView2);
		seekbar = (SeekBar) findViewById(R.id.seekBar1);
		playButton = (ImageButton) findViewById(R.id.ibPlay);
		pauseButton = (ImageButton) findViewById(R.id.ibPause);
		stopButton = (ImageButton) findViewById(R.id.ibStop);
		rewButton = (ImageButton) findViewById(R.id.ibRew);
		forButton = (ImageButton) findViewById(R.id.ibFor);
		seekbar.setClickable(false);
		// Pause starts disabled; play() enables it once a file is playing.
		pauseButton.setEnabled(false);

		ivStart = (ImageView) findViewById(R.id.ivStart);
		// Start state: only the record button and the timer area show. Stop, play, send, clear and
		// the playback panels appear as recording moves on.
		ivStart.setVisibility(View.VISIBLE);

		ivStop = (ImageView) findViewById(R.id.ivstop);
		ivStop.setVisibility(View.GONE);

		ivPlay = (ImageView) findViewById(R.id.ivPlay);
		ivPlay.setVisibility(View.GONE);

		ivSend = (ImageView) findViewById(R.id.ivSend);
		ivSend.setVisibility(View.GONE);

		ivClear = (ImageView) findViewById(R.id.ivClear);
		ivClear.setVisibility(View.GONE);

		timerValue = (TextView) findViewById(R.id.timerValue);

		rltimer = (RelativeLayout) findViewById(R.id.rltimer);
		rltimer.setVisibility(View.VISIBLE);
		llplayback = (LinearLayout) findViewById(R.id.llplayback);
		llplayback.setVisibility(View.GONE);
		llseekbar = (LinearLayout) findViewById(R.id.llseekbar);
		llseekbar.setVisibility(View.GONE);

		llMessages = (LinearLayout) findViewById(R.id.llMessages);

		ivMsgSend = (ImageView) findViewById(R.id.ivMsgSend);
		edtMessage = (EditText) findViewById(R.id.edtMessage);

	}

	// _________________________________________Set Listners________________________________________

	private void setListners() {

		ivStart.setOnClickListener(this);
		ivStop.setOnClickListener(this);
		ivPlay.setOnClickListener(this);
		ivSend.setOnClickListener(this);
		ivClear.setOnClickListener(this);
		ivMsgSend.setOnClickListener(this);

		playButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		rewButton.setOnClickListener(this);
		forButton.setOnClickListener(this);

		edtMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-empty text shows the text send button in place of the record button;
				// emptying the field brings the record button back.
				if (edtMessage.getText().toString().length() > 0) {
					ivMsgSend.setVisibility(View.VISIBLE);
					ivStart.setVisibility(View.GONE);
				} else {
					ivMsgSend.setVisibility(View.GONE);
					ivStart.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibPlay:
			play();
			break;

		case R.id.ibPause:
			pause();
			break;

		case R.id.ibStop:
			stopPalyback();
			break;

		case R.id.ibRew:
			rewind();
			break;

		case R.id.ibFor:
			forward();
			break;

		case R.id.ivStart:
			startRecording();
			break;

		case R.id.ivstop:
			stopRecording();
			break;

		case R.id.ivPlay:
			startPlayback();
			break;

		case R.id.ivSend:
			voiceEncode();
			break;

		case R.id.ivClear:
			clear(rec);
			break;

		case R.id.ivMsgSend:
			sendTextMsg();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false, so the touch is not consumed and click handling still runs.
		switch (v.getId()) {
		case R.id.ivSend:
			break;

		case R.id.ivPlay:
			break;

		case R.id.ivClear:
			break;
		default:
			break;
		}
		return false;
	}

	// _________________________________________SendMsg________________________________________

	private void sendTextMsg() {
		// onPreExecute runs on the UI thread: it saves the row as unsynced and shows the bubble at
		// once. doInBackground then sends over SOAP, and onPostExecute marks the row synced only
		// on success.
		new AsyncTask<Void, Void, Void>() {
			private String strMsg;
			private String responce = "";
			private long Lnow;

			@Override
			protected void onPreExecute() {
				// The text is captured and the field cleared before the background step, which
				// sends this captured copy.
				strMsg = edtMessage.getText().toString();
				edtMessage.setText("");

				Lnow = System.currentTimeMillis();
				Date now = new Date(Lnow);

				"/Date(1416926040000+0530)/".substring(6, 18);

				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss.SSS Z");
				Log.i("~~~~~~~~~~ time im mili", "" + Lnow);
				Log.i("~~~~~~~~~~ date", "" + format.format(now));

				// msg is a single shared instance, overwritten by every send, so the task keeps its
				// own row key in Lnow. Text messages keep their body in the path field with mode 1.
				msg.setPath(strMsg);
				msg.setSent(true);
				msg.setMode(1);
				msg.setCreated_date("" + Lnow);
				msg.setSynced_with_server(0);

				MyApplication.getApplication().getDatabaseHelper()
						.insertMessages(msg);

				TextView text = new TextView(VoiceRecordActivity.this);
				// htmlEncode keeps characters such as < in the message from being read as markup
				// by Html.fromHtml.
				text.setText(Html.fromHtml("<h2>" + TextUtils.htmlEncode(strMsg)
						+ "</h2><br><span>" + sdf.format(now) + "</span>"));

				param = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				// A wide left margin and the right-hand bubble place outgoing messages on the
				// right.
				param.setMargins(80, 0, 10, 0);
				text.setTextColor(Color.WHITE);
				text.setLayoutParams(param);
				text.setPadding(20, 20, 20, 20);
				text.setBackgroundResource(R.drawable.chat_box_right);
				llMessages.addView(text);

			}

			@Override
			protected Void doInBackground(Void... params) {
				// Without a connection no request is made and responce stays empty, so
				// onPostExecute shows the error and the row keeps synced 0.
				if (Common.isInternetConnected(VoiceRecordActivity.this)) {
					try {
						Date now = new Date();
						// The server gets its own date form, day/month/year with 12-hour time and
						// an AM/PM marker, while the local row keeps epoch milliseconds.
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"dd/MM/yyyy hh:mm a");
						String created_date = dateFormat.format(now);

						CallSoap cs = new CallSoap();

						// The last argument 1 marks a text message, matching mode 1 in the local
						// row.
						responce = cs.sendVoiceMsg(msg.getTo_user_id(),
								msg.getTo_user_type(), msg.getFrom_user_id(),
								msg.getFrom_user_type(), strMsg, created_date, 1);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Success is detected by a substring match on the raw reply, and the row is found
				// by its created date, this task's Lnow.
				if (responce.contains("\"result_status\":\"1\"")) {
					Toast.makeText(VoiceRecordActivity.this, "Sent Successfully",
							Toast.LENGTH_SHORT).show();

					MyApplication
							.getApplication()
							.getDatabaseHelper()
							.updateSynchronizedRow(
									"tbl_voice_messages",
									"" + Lnow);

				} else {
					Toast.makeText(VoiceRecordActivity.this,
							R.string.network_error_label, Toast.LENGTH_SHORT)
							.show();

				}

			}
		}.execute(null, null);
	}

	private void startRecording() {

		// Shows only stop and the timer, and hides the text field and the post-recording controls.
		ivStop.setVisibility(View.VISIBLE);
		timerValue.setVisibility(View.VISIBLE);

		edtMessage.setVisibility(View.GONE);
		ivStart.setVisibility(View.GONE);
		ivPlay.setVisibility(View.GONE);
		ivSend.setVisibility(View.GONE);
		ivClear.setVisibility(View.GONE);
		llseekbar.setVisibility(View.GONE);
		llplayback.setVisibility(View.GONE);

		String path = getFilePath();

		// A previous recorder is released before a new one replaces it.
		if (mRecorder != null) {
			mRecorder.release();
		}

		// A file left from a take in the same second has the same name, so it is deleted and the
		// new take starts empty.
		rec = new File(path);
		if (rec.exists())
			rec.delete();

		Toast.makeText(getApplicationContext(), "Recording Started",
				Toast.LENGTH_SHORT).show();

		// MediaRecorder needs the source, then the output format, then the encoder and file before
		// prepare and start; this sequence follows that order. The output is 3GPP with AMR
		// narrow-band audio.
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(path);
		Log.i("~~~~~~~ OUTPUT_FILE:", path);

		try {
			mRecorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Nothing can be recorded (e.g. storage not writable): no recorder runs and the
			// screen goes back to its start
			mRecorder.release();
			mRecorder = null;
			clear(rec);
			return;
		}

		mRecorder.start();

		running = true;

		// The timer restarts from zero for each take.
		timeInMilliseconds = 0L;

		startTime = SystemClock.uptimeMillis();

		timer = null;

		timer = new Runnable() {

			@Override
			public void run() {

				updatedTime = timeInMilliseconds;

				// Example: timeInMilliseconds 65300 gives secs 65, mins 1, secs 5 and milliseconds
				// 300, shown as 1:05:30 (hundredths).
				int secs = (int) (updatedTime / 1000L);

				int mins = secs / 60;

				secs %= 60;

				int milliseconds = (int) (updatedTime % 1000L);

				timerValue.setText(mins
						+ ":"
						+ String.format("%02d", secs)
						+ ":"
						+ String.format("%02d", (milliseconds / 10)));

				// The time is counted, not measured: each tick adds 100 ms.
				timeInMilliseconds += 100L;

				customHandler.postDelayed(this, 100L);
			}
		};

		// A zero delay shows 0:00:00 at once. The runnable then reposts itself every 100 ms until
		// stopRecording or onDestroy removes it.
		customHandler.postDelayed(timer, 0L);

	}

	/**
	 * Creates the recordings folder if needed and builds the name from Rec plus a
	 * day-month-year-hour-minute-second stamp and .3gpp. It also sets OUTPUT_FILE as a side
	 * effect, so two calls in the same second yield the same path.
	 */
	private String getFilePath() {

		// Forms name for voice record file
		SimpleDateFormat dateFormate = new SimpleDateFormat("ddMMyyHHmmss");
		Date currentDate = new Date();
		String strCurrentDate = dateFormate.format(currentDate);

		File f = new File(Environment.getExternalStorageDirectory(),
				EXTERNAL_DIR);
		f.mkdirs();

		OUTPUT_FILE = Environment.getExternalStorageDirectory() + "/"
				+ EXTERNAL_DIR + "/Rec" + strCurrentDate + ".3gpp";

		return OUTPUT_FILE;
	}

	/**
	 * Only the playback, send and clear buttons are shown after recording, so the user must act on
	 * the take before recording again. A take stopped before any sound came in is cleared.
	 */
	private void stopRecording() {
		ivStop.setVisibility(View.GONE);
		ivStart.setVisibility(View.GONE);
		ivPlay.setVisibility(View.VISIBLE);
		ivSend.setVisibility(View.VISIBLE);
		ivClear.setVisibility(View.VISIBLE);
		llseekbar.setVisibility(View.GONE);
		llplayback.setVisibility(View.GONE);

		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// Stopped before any sound came in: the file holds nothing playable, so the take
				// is cleared
				clear(rec);
			}
			running = false;
			// Removing the timer runnable freezes the display at the take's length.
			customHandler.removeCallbacks(timer);
			customHandler.postDelayed(null, 0L);

			Toast.makeText(getApplicationContext(),
					R.string.userlist_recording_label, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void startPlayback() {
		// Plays the latest take named by OUTPUT_FILE.
		startPlayback(OUTPUT_FILE);
	}

	private void startPlayback(String path) {

		// The timer area hides and the seekbar and playback buttons take its place.
		rltimer.setVisibility(View.GONE);
		llseekbar.setVisibility(View.VISIBLE);
		llplayback.setVisibility(View.VISIBLE);

		customHandler.postDelayed(null, 0L);
		// Any previous player and its position updates end before a new one is created for the
		// chosen file.
		myHandler.removeCallbacks(UpdateSongTime);
		releaseMediaPlayer();

		// A received message whose file could not be written has no path
		File rec = path == null ? null : new File(path);

		if (rec != null && rec.exists()) {
			uri = Uri.fromFile(rec);
			mPlayer = MediaPlayer
					.create(getApplicationContext(), uri);

			// When the file ends, the buttons return to the play-ready state, position updates
			// stop and the seekbar goes back to 0.
			mPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					playButton.setEnabled(true);
					pauseButton.setEnabled(false);
					rewButton.setEnabled(false);
					forButton.setEnabled(false);
					myHandler.removeCallbacks(UpdateSongTime);
					seekbar.setProgress(0);
				}
			});

			// Lets play() set the seekbar maximum for this file.
			oneTimeOnly = 0;
			play();

		} else {
			Toast.makeText(this, "File Does Not Exist", Toast.LENGTH_SHORT)
					.show();
			// Nothing plays, so the controls of the released player go away again
			rltimer.setVisibility(View.VISIBLE);
			llseekbar.setVisibility(View.GONE);
			llplayback.setVisibility(View.GONE);
		}

	}

	private void stopPalyback() {
		// Hides the playback panels. The stopped player stays in mPlayer until the next
		// startPlayback or onDestroy releases it.
		rltimer.setVisibility(View.VISIBLE);
		llseekbar.setVisibility(View.GONE);
		llplayback.setVisibility(View.GONE);
		if (mPlayer != null)
			mPlayer.stop();
	}

	/**
	 * Deletes the given file if present and returns every recording control to the start state,
	 * with the text field shown again.
	 */
	private void clear(File rec) {
		if (rec.exists()) {
			rec.delete();
		}
		rltimer.setVisibility(View.VISIBLE);
		ivStop.setVisibility(View.GONE);
		ivStart.setVisibility(View.VISIBLE);

		timerValue.setVisibility(View.GONE);

		edtMessage.setVisibility(View.VISIBLE);

		ivPlay.setVisibility(View.GONE);
		ivSend.setVisibility(View.GONE);
		ivClear.setVisibility(View.GONE);
		llseekbar.setVisibility(View.GONE);
		llplayback.setVisibility(View.GONE);

		timerValue.setText("Click To Record");
	}

	private void releaseMediaPlayer() {
		// Release errors are logged and ignored, so the caller can go on to create a new player or
		// finish.
		if (mPlayer != null) {
			try {
				mPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows a one-button dialog with the given title and message; Ok dismisses it.
	 */
	public void showResultDialog(Activity activity, String title, String message) {
		WeakReference<Activity> reference = new WeakReference<Activity>(
				activity);
		AlertDialog alertDialog = new Builder(reference.get()).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	// __________________________________Encoding_and_Decoding_____________________________________________

	public void voiceEncode() {

		// The screen resets to the start state at once, and the send itself runs in the task
		// below.
		ivStop.setVisibility(View.GONE);
		ivStart.setVisibility(View.VISIBLE);

		timerValue.setVisibility(View.GONE);

		edtMessage.setVisibility(View.VISIBLE);

		ivPlay.setVisibility(View.GONE);
		ivSend.setVisibility(View.GONE);
		ivClear.setVisibility(View.GONE);
		llseekbar.setVisibility(View.GONE);
		llplayback.setVisibility(View.GONE);

		// The path is captured now, so the task and the bubble's click use this take even after
		// OUTPUT_FILE changes.
		final String path = OUTPUT_FILE;

		final File file = new File(path);

		new AsyncTask<Void, Void, Void>() {
			private String responce = "";
			// This task's own payload and row key: a later send overwrites msg
			private String encoded;
			private long Lnow;

			@Override
			protected void onPreExecute() {

				// init array with file length
				byte[] bytes = new byte[(int) file.length()];

				// read bytes from file
				try {
					FileInputStream fileInputStream = new FileInputStream(file);
					// One read call fills the array, whose size comes from file.length() cast to
					// int. If the file is missing, length() is 0, opening it fails and is logged,
					// and an empty string is encoded.
					fileInputStream.read(bytes);
					fileInputStream.close();
					Log.i("~~~~~~~ Bytes:", "" + Arrays.toString(bytes));
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				// Encode file bytes
				encoded = Base64.encodeToString(bytes, Base64.DEFAULT);

				Lnow = System.currentTimeMillis();
				Date now = new Date(Lnow);

				// The local row keeps the file path with mode 0, while the server receives the
				// Base64 text.
				msg.setPath(path);
				msg.setSent(true);
				msg.setMode(0);
				msg.setCreated_date("" + Lnow);
				msg.setSynced_with_server(0);

				MyApplication.getApplication().getDatabaseHelper()
						.insertMessages(msg);

				TextView text = new TextView(VoiceRecordActivity.this);
				text.setText(Html.fromHtml("<h2>Voice Message</h2><span>"
						+ sdf.format(now) + "</span>"));

				param = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				param.setMargins(80, 0, 10, 0);
				text.setLayoutParams(param);
				text.setPadding(20, 20, 20, 20);
				text.setBackgroundResource(R.drawable.chat_box_right);
				// Tapping the bubble replays this take from its captured path.
				text.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						startPlayback(path);
					}
				});

				llMessages.addView(text);

			}

			@Override
			protected Void doInBackground(Void... params) {
				if (Common.isInternetConnected(VoiceRecordActivity.this)) {
					try {

						CallSoap cs = new CallSoap();

						Date now = new Date();
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"dd/MM/yyyy hh:mm a");
						String created_date = dateFormat.format(now);

						// The last argument 0 marks a voice message.
						responce = cs.sendVoiceMsg(msg.getTo_user_id(),
								msg.getTo_user_type(), msg.getFrom_user_id(),
								msg.getFrom_user_type(), encoded, created_date, 0);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Same success test as for text: a substring match, then the row is marked synced
				// by this task's Lnow.
				if (responce.contains("\"result_status\":\"1\"")) {
					Toast.makeText(VoiceRecordActivity.this, "Sent Successfully",
							Toast.LENGTH_SHORT).show();

					MyApplication
							.getApplication()
							.getDatabaseHelper()
							.updateSynchronizedRow(
									"tbl_voice_messages",
									"" + Lnow);

				} else {
					Toast.makeText(VoiceRecordActivity.this,
							"Check Network Connection", Toast.LENGTH_SHORT)
							.show();

				}

			}
		}.execute(null, null);

	}

	/**
	 * Decodes Base64 audio from the server into a new file in the recordings folder and returns
	 * its path, or null if writing fails.
	 */
	public String voiceDecode(String voice) {
		byte[] decoded = Base64.decode(voice, Base64.DEFAULT);

		Log.i("~~~~~~~~ Decoded: ", "" + Arrays.toString(decoded));

		// getFilePath sets OUTPUT_FILE, which names the user's own take: it is kept as it was
		String take = OUTPUT_FILE;
		String path = getFilePath();
		// Names only change once per second (see getFilePath), so a name already taken gets a
		// number and each message keeps its own file.
		for (int k = 1; new File(path).exists(); k++) {
			// Example: if Rec<stamp>.3gpp exists, this tries Rec<stamp>_1.3gpp, then _2 and so on.
			// Each try is built from the base name, not the previous try.
			path = OUTPUT_FILE.replace(".3gpp", "_" + k + ".3gpp");
		}
		OUTPUT_FILE = take;

		Log.i("~~~~~~~~ Decoded: ", "" + path);
		try {
			File recivedMsg = new File(path);

			// Append mode is requested, but the loop above chose a name with no file, so the file
			// holds just these bytes.
			FileOutputStream os = new FileOutputStream(recivedMsg, true);
			os.write(decoded);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			// On any write failure a null path is returned; callers store it and startPlayback
			// shows it as a missing file.
			path = null;
		}

		return path;
	}

	private ScrollView getScrollView() {
		// Looked up on each call rather than cached.
		return ((ScrollView) findViewById(R.id.msgScrollView));
	}

	private void reciveMessages() {
		// Two phases: onPreExecute redraws the stored history from the database on the UI thread.
		// doInBackground fetches new messages, and onPostExecute draws them and stores each one as
		// received and already synced.
		new AsyncTask<Void, Void, Void>() {
			private String responce = "";

			@Override
			protected void onPreExecute() {

				ArrayList<Messages> list = MyApplication.getApplication()
						.getDatabaseHelper()
						.getMessages(msg.getTo_user_id(), msg.getTo_user_type(), msg.getFrom_user_id(), msg.getFrom_user_type());

				// This local n hides the field n, which the server phase sets.
				int n = list.size();

				for (int i = 0; i < n; i++) {

					int mode = list.get(i).getMode();
					final String recived = list.get(i).getPath();
					String from = msg.getTo_user_id();
					// Rows written by this class store epoch milliseconds as the created date,
					// which is parsed back here.
					Date dt = new Date(Long.parseLong(list.get(i)
							.getCreated_date()));

					// Mode 0 is voice, and its bubble plays the stored file path on tap; any other
					// mode is shown as text, with the path field holding the message body.
					if (mode == 0) {
						TextView text = new TextView(VoiceRecordActivity.this);
						text.setTextColor(Color.WHITE);
						text.setText(Html.fromHtml("<h2>Voice Message</h2><span>"
								+ sdf.format(dt) + "</span>"));

						param = new LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);

						// Sent rows sit on the right (left margin 80); received rows sit on the
						// left (right margin 80) with a translucent background.
						if (list.get(i).getSent()){
							param.setMargins(80, 0, 10, 0);
							text.setBackgroundResource(R.drawable.chat_box_right);
						}							
						else {
							param.setMargins(0, 0, 80, 0);
							text.setBackgroundResource(R.drawable.chat_box_left);
							text.getBackground().setAlpha(200);
							// Received voice bubbles are also dimmed to half opacity as a whole;
							// received text bubbles only get the background alpha.
							text.setAlpha((float) 0.5);
						}	
						
						text.setPadding(20, 20, 20, 20);
						text.setLayoutParams(param);
						text.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								startPlayback(recived);
							}
						});

						llMessages.addView(text);
					} else {// mode=1
						// text messages
						TextView text = new TextView(VoiceRecordActivity.this);
						text.setTextColor(Color.WHITE);
						text.setText(Html.fromHtml("<h2>" + TextUtils.htmlEncode(recived)
								+ "</h2><span>" + sdf.format(dt) + "</span>"));

						param = new LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);

						if (list.get(i).getSent()){
							param.setMargins(80, 0, 10, 0);
							text.setBackgroundResource(R.drawable.chat_box_right);
						}							
						else {
							param.setMargins(0, 0, 80, 0);
							text.setBackgroundResource(R.drawable.chat_box_left);
							text.getBackground().setAlpha(200);							
						}						
						
						text.setLayoutParams(param);
						text.setPadding(20, 20, 20, 20);

						llMessages.addView(text);
					}

				}

				// Scroll to bottom of scroll view to show newly added messages
				getScrollView().post(new Runnable() {
					public void run() {
						getScrollView().fullScroll(ScrollView.FOCUS_DOWN);
					}
				});

			}

			@Override
			protected Void doInBackground(Void... params) {
				if (Common.isInternetConnected(VoiceRecordActivity.this)) {
					try {
						CallSoap cs = new CallSoap();

						// The server query passes the sender's id and type first. The reply is
						// parsed in onPostExecute, on the UI thread, because it adds views.
						responce = cs.getVoiceMsg(msg.getFrom_user_id(),
								msg.getFrom_user_type(), msg.getTo_user_id(),
								msg.getTo_user_type());

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (responce.contains("\"result_status\":\"1\"")) {
					
					// One Messages object is refilled for each reply entry and inserted on each
					// pass.
					Messages ms = new Messages();
					try {
						obj = new JSONObject(responce);

						final JSONArray message = obj
								.getJSONArray("voicemsg");

						n = message.length(); // length of returned msgs
						
						for (int i = 0; i < n; i++) {
							// Each entry carries the sender name, msg_typ, sentdate and voice_msg.
							String from = obj.getJSONArray("voicemsg")
									.getJSONObject(i).getString("name");
							String mode = obj.getJSONArray("voicemsg")
									.getJSONObject(i).getString("msg_typ");
							String dt = obj.getJSONArray("voicemsg")
									.getJSONObject(i).getString("sentdate");

							Date date = Calendar.getInstance().getTime();

							try {
								// This format is declared inside the try block, so it only parses.
								// The bubbles below are formatted with the field sdf ("MMM dd yy
								// hh:mm"). If parsing fails, date stays the current time.
								SimpleDateFormat sdf = new SimpleDateFormat(
										"MMM dd yyyy h:mma", Locale.ENGLISH);
								date = sdf.parse(dt);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// Stored rows keep epoch milliseconds, which the next opening parses
							dt = "" + date.getTime();

							TextView text = new TextView(VoiceRecordActivity.this);
							// New messages from the server are drawn in teal, while history from
							// the database uses white.
							text.setTextColor(Color.rgb(0, 155, 143));

							// A msg_typ containing 0 is voice and is decoded to a file; otherwise
							// voice_msg holds the text itself.
							if (mode.contains("0")) {
								final String recived = voiceDecode(obj
										.getJSONArray("voicemsg")
										.getJSONObject(i)
										.getString("voice_msg"));
								text.setText(Html
										.fromHtml("<h2>Voice Message</h2><span>"
												+ sdf.format(date) + "</span>"));

								param = new LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT);
								param.setMargins(0, 0, 80, 0);
								text.setLayoutParams(param);
								text.setBackgroundResource(R.drawable.chat_box_left);
								text.getBackground().setAlpha(200);

								text.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										startPlayback(recived);
									}
								});

								llMessages.addView(text);

								// Sides are swapped relative to msg because the partner sent this
								// message. The row is stored as not sent and already synced, and
								// the sender's name goes into voice_msg.
								ms.setFrom_user_id(msg.getTo_user_id());
								ms.setFrom_user_type(msg.getTo_user_type());
								ms.setTo_user_id(msg.getFrom_user_id());
								ms.setTo_user_type(msg.getFrom_user_type());
								ms.setPath(recived);
								ms.setVoice_msg(from);
								ms.setSent(false);
								ms.setMode(0);
								ms.setCreated_date(dt);
								ms.setSynced_with_server(1);
							} else {
								final String recived = obj
										.getJSONArray("voicemsg")
										.getJSONObject(i)
										.getString("voice_msg");
								text.setText(Html.fromHtml("<h2>" + TextUtils.htmlEncode(recived)
										+ "</h2><span>" + sdf.format(date)
										+ "</span>"));

								param = new LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT);
								param.setMargins(0, 0, 80, 0);
								text.setLayoutParams(param);
								text.setBackgroundResource(R.drawable.chat_box_left);
								text.getBackground().setAlpha(200);

								llMessages.addView(text);

								ms.setFrom_user_id(msg.getTo_user_id());
								ms.setFrom_user_type(msg.getTo_user_type());
								ms.setTo_user_id(msg.getFrom_user_id());
								ms.setTo_user_type(msg.getFrom_user_type());
								ms.setPath(recived);
								ms.setVoice_msg(from);
								ms.setSent(false);
								ms.setMode(1);
								ms.setCreated_date(dt);
								ms.setSynced_with_server(1);
							}

							MyApplication.getApplication().getDatabaseHelper()
									.insertMessages(ms);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(VoiceRecordActivity.this,
							R.string.check_network_connection_label,
							Toast.LENGTH_SHORT).show();

				}

				// Scroll to bottom of scroll view to show newly added messages
				getScrollView().post(new Runnable() {
					public void run() {
						getScrollView().fullScroll(ScrollView.FOCUS_DOWN);
					}
				});

			}
		}.execute(null, null);

	}

	// _______________________________________________________playbackFuncti______________________________________________________________________________

	public void play() {
		// Starts or resumes the current player and refreshes the time labels and seekbar.
		// UpdateSongTime then keeps them moving every 100 ms.
		mPlayer.start();
		finalTime = mPlayer.getDuration();
		startTime = mPlayer.getCurrentPosition();

		if (oneTimeOnly == 0) {
			seekbar.setMax((int) finalTime);
			oneTimeOnly = 1;
		}

		// Example: finalTime 125000 gives 2 minutes and 125 - 120 = 5 seconds, shown as " 2: 5"
		// because of the width-2 fields.
		endTimeField.setText(String.format("%2d:%2d",
				TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
				TimeUnit.MILLISECONDS.toSeconds((long) finalTime)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes((long) finalTime))));

		startTimeField.setText(String.format(
				"%2d:%2d",
				TimeUnit.MILLISECONDS.toMinutes((long) startTime),
				(TimeUnit.MILLISECONDS.toSeconds((long) startTime) - TimeUnit.MINUTES
						.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes((long) startTime)))));

		seekbar.setProgress((int) startTime);
		myHandler.postDelayed(UpdateSongTime, 100);
		pauseButton.setEnabled(true);
		stopButton.setEnabled(true);
		playButton.setEnabled(false);
	}

	/**
	 * Reposts itself every 100 ms until completion, startPlayback or onDestroy removes it. It
	 * keeps startTime in step with the player for forward and rewind.
	 */
	private Runnable UpdateSongTime = new Runnable() {
		public void run() {
			startTime = mPlayer.getCurrentPosition();
			startTimeField
					.setText(String.format(
							"%2d:%2d",
							TimeUnit.MILLISECONDS.toMinutes((long) startTime),
							(TimeUnit.MILLISECONDS.toSeconds((long) startTime) - TimeUnit.MINUTES
									.toSeconds(TimeUnit.MILLISECONDS
											.toMinutes((long) startTime)))));
			seekbar.setProgress((int) startTime);
			myHandler.postDelayed(this, 100);
		}
	};

	/**
	 * Keeps the player and its position, so play() resumes from there.
	 */
	public void pause() {
		Toast.makeText(getApplicationContext(),
				R.string.recorder_pausing_label, Toast.LENGTH_SHORT)
				.show();
		mPlayer.pause();
		pauseButton.setEnabled(false);
		playButton.setEnabled(true);
	}

	public void forward() {
		int position = (int) startTime;

		// Example: with startTime 3000 and finalTime 7000, 3000 + 5000 = 8000 exceeds the
		// duration, so only the toast shows; at 1000 the player seeks to 6000.
		if ((position + forwardTime) <= finalTime) {
			startTime = startTime + forwardTime;
			mPlayer.seekTo((int) startTime);
		} else {
			Toast.makeText(getApplicationContext(),
					R.string.recorder_cannot_jump_fwd5_label,
					Toast.LENGTH_SHORT).show();
		}
	}

	public void rewind() {
		int position = (int) startTime;

		// Example: at startTime 6000 the player seeks to 1000; at 5000, 5000 - 5000 = 0 is not
		// above 0, so only the toast shows.
		if ((position - backwardTime) > 0) {
			startTime = startTime - backwardTime;
			mPlayer.seekTo((int) startTime);
		} else {
			Toast.makeText(getApplicationContext(),
					R.string.recorder_cannot_jump_bwd5_label,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Leaving the screen ends a recording or playback and their repeating updates.
	 */
	@Override
	protected void onDestroy() {
		// Callbacks are removed first, so no runnable touches the recorder or player after they
		// are released.
		customHandler.removeCallbacks(timer);
		myHandler.removeCallbacks(UpdateSongTime);
		if (mRecorder != null) {
			mRecorder.release();
		}
		releaseMediaPlayer();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
		// The up arrow closes this screen; other items go to the superclass.
		case android.R.id.home:
			finish();
			returnValue = true;
			break;

		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}

}
