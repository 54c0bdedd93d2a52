/*
 * Sets a kick-count reminder from the time of day, lead time, message and repeat choice the user
 * picks, and save hands these to an AlarmManagerBroadcastReceiver. Tapping the time label opens a
 * 24-hour TimePickerDialog, whose listener updates hh, mm and the label. Save creates the
 * receiver, then either calls cancelRepeatingTimer followed by startRepeatingTimer, or calls
 * onetimeTimer. Both setters show a confirmation toast and close the activity. Each of the three
 * timer methods shows a warning toast instead when alarm is null.
 */
package com.elterio.activities;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elterio.services.AlarmManagerBroadcastReceiver;

import java.util.Calendar;

public class KickCountReminderActivity extends AppCompatActivity {

	private EditText edtMessage;
	private TextView tvTime;
	private Spinner spnBefore;
	private Button btnSave;
	private AlarmManagerBroadcastReceiver alarm;
	/**
	 * Chosen hour (0-23) and minute, which default to the current time until the picker sets them.
	 */
	private int hh, mm;
	private RadioGroup radioGroupRepeat;
	ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_reminder);
		initialization();
		findViews();
		setListeners();
	}

	private void initialization() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.kick_reminder_title_label);
	}

	private void findViews() {
		this.edtMessage = (EditText) findViewById(R.id.edtMessage);

		this.tvTime = (TextView) findViewById(R.id.tvTime);
		this.spnBefore = (Spinner) findViewById(R.id.spnBefore);

		this.btnSave = (Button) findViewById(R.id.btnSave);
		radioGroupRepeat = (RadioGroup) findViewById(R.id.radioGroupRepeat);

		Calendar c = Calendar.getInstance();
		int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		hh = hourOfDay;
		mm = minute;

		tvTime.setText(String.format("%02d:%02d", hourOfDay, minute));
	}

	private void setListeners() {
		this.tvTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(1);
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!spnBefore.getSelectedItem().toString().substring(0, 1).contains("Select")) {

				}
				// The lead time is the spinner label's first two characters read as a number, so
				// "15 minutes" gives 15.
				int before = Integer.parseInt(spnBefore.getSelectedItem().toString().substring(0, 2));
				alarm = new AlarmManagerBroadcastReceiver();
				// set the alarm for particular time
				int selected = radioGroupRepeat.getCheckedRadioButtonId();
				// The checked radio button's label decides the mode: a label containing "yes"
				// (case-sensitive) selects a repeating alarm.
				RadioButton btn = ((RadioButton) findViewById(selected));

				String msg = edtMessage.getText().toString();
				if (btn.getText().toString().contains("yes")) {
					// The repeating path cancels through the receiver before it sets the new
					// alarm.
					cancelRepeatingTimer();
					startRepeatingTimer(hh, mm, before, msg);
				} else {
					onetimeTimer(hh, mm, before, msg);
				}

			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			tvTime.setText(String.format("%02d:%02d", hourOfDay, minute));
			hh = hourOfDay;
			mm = minute;
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		final Calendar cal = Calendar.getInstance();
		// The activity caches this dialog per id, so this runs on the first open. It resets hh and
		// mm to the current time, and they keep that value if the picker is dismissed without a
		// choice.
		hh = cal.get(Calendar.HOUR_OF_DAY);
		mm = cal.get(Calendar.MINUTE);
		return new TimePickerDialog(this, mTimeSetListener, hh, mm, true);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything leaves the menu empty.
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	// Method to start alarm
	public void startRepeatingTimer(int hh, int mm, int before, String msg) {
		Context context = this.getApplicationContext();
		if (alarm != null) {
			alarm.SetAlarm(context, hh, mm, before, msg);
			Toast.makeText(context, R.string.kick_reminder_set_label, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(context, R.string.kick_alarm_null_label, Toast.LENGTH_SHORT).show();
		}
	}

	// Method to stop the alarm
	public void cancelRepeatingTimer() {
		Context context = this.getApplicationContext();
		if (alarm != null) {
			alarm.CancelAlarm(context);
		} else {
			Toast.makeText(context, R.string.kick_alarm_null_label, Toast.LENGTH_SHORT).show();
		}
	}

	public void onetimeTimer(int hh, int mm, int before, String msg) {
		Context context = this.getApplicationContext();
		if (alarm != null) {
			alarm.setOnetimeTimer(context, hh, mm, before, msg);
			Toast.makeText(context, R.string.kick_reminder_set_label, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(context, R.string.kick_alarm_null_label, Toast.LENGTH_SHORT).show();
		}
	}

}
