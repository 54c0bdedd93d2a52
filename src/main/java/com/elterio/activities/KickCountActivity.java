/*
 * Runs a kick-counting session in which each tap on the circular progress bar adds one kick, up to
 * ten, and the save button becomes usable at ten. Progress is kept at count * 10, so the bar and
 * the count move together in steps of 10. The first- and tenth-kick timestamps are committed to
 * shared preferences as the taps happen, while the count is written only on back, so onCreate can
 * resume a session. Saving stores the minutes between kick one and kick ten as a patient test and
 * as a KickCount record, tries to send them over SOAP, then clears the three preference keys and
 * closes.
 */
package com.elterio.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elterio.classes.CallSoap;
import com.elterio.classes.Common;
import com.elterio.objects.KickCount;
import com.elterio.objects.PatientTests;
import com.elterio.services.UrbanUpdateService;
import com.elterio.utils.RippleView;

import java.util.Calendar;
import java.util.Date;

public class KickCountActivity extends AppCompatActivity {

	private Button btnSave, btnCancle;
	private TextView tvCount;
	private KickCount mTest;
	private SharedPreferences prefs;
	private String user_id = null;
	private RippleView rvKickCount;

	private ProgressBar circleProgressBar;
	private int count = 0;
	private long firstKickTime, tenthKickTime;
	ActionBar actionBar;
	public static String kick_count_rslt = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kick_count_new);
		initialization();
		findViews();
		setListeners();

	}

	private void initialization() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.kick_title_label);

		mTest = new KickCount();
		MyApplication mMyApplication = MyApplication.getApplication();
		prefs = mMyApplication.getSharedPreferences();
		user_id = prefs.getString("user_id", "");
		Date currentDate = new Date();
		mTest.setCreated_date(currentDate.toLocaleString());

		// A stored first-kick time of 0 means no session is in progress, and count resumes from
		// the value saved by onBackPressed.
		firstKickTime = prefs.getLong("TimeOne", 0);
		tenthKickTime = prefs.getLong("TimeTwo", 0);
		count = prefs.getInt("KickCount", 0);

		if (firstKickTime != 0) {
			Calendar mCalendar = Calendar.getInstance();
			if (mCalendar.after(new Date(firstKickTime)))
				count = 0;
		}
		mTest.setSynced_with_server("0");
	}

	private void findViews() {
		tvCount = (TextView) findViewById(R.id.tvCount);
		tvCount.setText("" + count);
		btnSave = (Button)findViewById(R.id.btnSave);
		btnCancle = (Button)findViewById(R.id.btnCancle);
		circleProgressBar = (ProgressBar) findViewById(R.id.circle_progress_bar);

		rvKickCount = (RippleView) findViewById(R.id.rvKickCount);
		// The ripple stays disabled except while it plays after a tap; the completion listener
		// turns it off again.
		rvKickCount.setEnabled(false);

		if (count < 10) {
			btnSave.setEnabled(false);
		} else {
			btnSave.setEnabled(true);
		}
		// A resumed count of 4 shows the bar at 40.
		circleProgressBar.setProgress(count * 10);
	}

	private void RunAnimation() {
		Animation animation = AnimationUtils.loadAnimation(KickCountActivity.this, R.anim.scale_text);
		animation.reset();
		tvCount.clearAnimation();
		tvCount.startAnimation(animation);
	}

	private void setListeners() {
		circleProgressBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rvKickCount.setEnabled(true);

				int progress = ((ProgressBar) v).getProgress();

				// The bar saturates at 100, so taps past the tenth keep count at 10 and re-enter
				// the count == 10 branch, rewriting the tenth-kick time.
				if (progress >= 100)
					progress = 100;
				else
					progress += 10;
				((ProgressBar) v).setProgress(progress);

				count = progress / 10;
				tvCount.setText("" + count);

				rvKickCount.animateRipple(v.getWidth() / 2, v.getHeight() / 2);

				// Reaching 1 again after an undo also overwrites the first-kick time.
				if (count == 1) {
					firstKickTime = Calendar.getInstance().getTimeInMillis();
					prefs.edit().putLong("TimeOne", firstKickTime).commit();
				}

				if (count == 10) {
					tenthKickTime = Calendar.getInstance().getTimeInMillis();
					prefs.edit().putLong("TimeTwo", tenthKickTime).commit();
					btnSave.setEnabled(true);
				}

				RunAnimation();
			}
		});

		rvKickCount.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleView rippleView) {
				rippleView.setEnabled(false);
			}
		});

		btnCancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Discards the session's saved count and timestamps before closing.
				prefs.edit().remove("KickCount").commit();
				prefs.edit().remove("TimeOne").commit();
				prefs.edit().remove("TimeTwo").commit();
				finish();
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnSave.setEnabled(false);
				// Integer division drops the seconds, so a gap of 1,559,000 ms (25 min 59 s) gives
				// 25.
				long difference_In_Time = tenthKickTime - firstKickTime;

				// Minutes between the first and the tenth kick
				final int diffrence = (int) ((difference_In_Time / (1000 * 60)));

				mTest.setUser_id(user_id);
				mTest.setKick_count(diffrence+"");

				PatientTests ptest = new PatientTests();
				ptest.setUser_id(user_id);
				ptest.setCreated_date(System.currentTimeMillis() + "");
				// Type 8 holds the minute value; the created date here is epoch milliseconds as a
				// string, whereas mTest keeps a locale-formatted date.
				ptest.setType(8);
				ptest.setSynced_with_server(0);
				ptest.setValues(diffrence+"");
				MyApplication.getApplication().getDatabaseHelper().insertPatientTest(ptest);


				if (Common.isInternetConnected(KickCountActivity.this)) {
				}
				Intent service = new Intent(KickCountActivity.this, UrbanUpdateService.class);
				startService(service);

				new AsyncTask<Void, Void, Void>()
				{
					// Stays empty when offline, so the check in onPostExecute fails and the record
					// is stored as unsynced.
					String responce="";
					@Override
					protected Void doInBackground(Void... params) {
						if (Common.isInternetConnected(KickCountActivity.this)) {
							CallSoap cs = new CallSoap();
							 responce = cs.saveKickCount(user_id, 1, diffrence + "", mTest.getCreated_date());

						}
						return null;
					}
                    protected  void onPostExecute(Void result)
					{

						// Only a response containing "result_status":"1" marks the KickCount as
						// synced; the record is inserted either way.
						if(responce.contains("\"result_status\":\"1\""))
						{
							mTest.setSynced_with_server("1");
						}
						MyApplication.getApplication().getDatabaseHelper().insertKickCount(mTest);
						Toast.makeText(getApplicationContext(), R.string.kick_session_stored_label, Toast.LENGTH_SHORT).show();
						// Removing these keys ends the session, so the next launch starts from a
						// count of zero.
						prefs.edit().remove("KickCount").commit();
						prefs.edit().remove("TimeOne").commit();
						prefs.edit().remove("TimeTwo").commit();
						finish();
					}
				}.execute(null, null);
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void showContinueDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.dialog_exit, null);
		Dialog dialogg = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
		dialogg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogg.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		TextView txtExit = (TextView) view.findViewById(R.id.txtExit);
		TextView txtExitMessage = (TextView) view.findViewById(R.id.txtExitMessage);
		Button btnOk = (Button) view.findViewById(R.id.btnOk);
		Button btnCancle = (Button) view.findViewById(R.id.btnCancle);
		boolean language_changed = MyApplication.getApplication().isLangaugeChanged();

		// The language flag swaps in fixed literal strings instead of the string resources.
		if (language_changed) {
			txtExit.setText("जतन");
			txtExitMessage.setText("आपण सत्र यानंतर सुरू ठेवू इच्छिता?");
			btnOk.setText("होय");
			btnCancle.setText("नाही");
		} else {
			txtExit.setText(R.string.save_button_label);
			txtExitMessage.setText(R.string.kick_continue_session_notice_label);
			btnOk.setText(R.string.yes_label);
			btnCancle.setText(R.string.no_label);
		}

		// Yes keeps the saved keys so the session resumes on the next launch; No clears them.
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btnCancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				prefs.edit().remove("KickCount").commit();
				prefs.edit().remove("TimeOne").commit();
				prefs.edit().remove("TimeTwo").commit();
				finish();
			}
		});

		dialogg.show();
	}

	@Override
	public void onBackPressed() {
		// Only the count needs saving here, because the kick timestamps were committed when they
		// were taken.
		prefs.edit().putInt("KickCount", count).commit();
		showContinueDialog();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.kickcount, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case R.id.action_undo:
				int progress = circleProgressBar.getProgress();

				// Undo mirrors the tap step: it subtracts 10 with a floor of 0 and leaves the
				// stored timestamps unchanged.
				if (progress <= 0)
					progress = 0;
				else
					progress -= 10;
				circleProgressBar.setProgress(progress);

				count = progress / 10;
				tvCount.setText(count + "");

				if (count < 10) {
					btnSave.setEnabled(false);
				}
				return true;
			case android.R.id.home:
				// Up navigation closes without saving the count, unlike the back key.
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
