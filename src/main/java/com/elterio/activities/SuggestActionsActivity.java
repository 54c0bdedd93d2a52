/*
 * Lets the user compose a suggested action, stores it in the local database and starts
 * UrbanUpdateService to sync it. onCreate builds an unsynced SuggestActions record for the stored
 * user, binds the views, wires the listeners and stamps the created date. The spinner position
 * becomes the action type and decides whether the date row is shown. Tapping the date opens a
 * picker that writes dd-MM-yyyy into it. The save button validates the inputs, copies description,
 * date and type into the record, inserts it, and finishes the activity.
 */
package com.elterio.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elterio.classes.Common;
import com.elterio.objects.SuggestActions;
import com.elterio.services.UrbanUpdateService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SuggestActionsActivity extends AppCompatActivity {


    private TextView tvTakenDateValue;
    private TextView tvDueDateValue;
    private TextView txtDueDate;
    private CheckBox chkCheck;
    private TextView tvActualDate;
    private TextView tv;
    private EditText edtDescribtion;
    private Spinner spnAction;
    private Button btnSaveAndUpload;
    private TextView txtInfo;
    private LinearLayout llview;
    private LinearLayout llDueDate;
    private SharedPreferences prefs;
    /**
     * Record built once in onCreate and filled in on save; it is inserted only after
     * validateInputs passes.
     */
    private SuggestActions mAction;
    private String user_id;

    private TextView txtFillInfo;
    private TextView txtActions;
    private TextView txtDescribtion;
    private TextView txtTakenDate;

    /**
     * Spinner position of the chosen action; validateInputs treats 0 as no selection and requires
     * a date for positions 2 and 4.
     */
    private int actionType = 0;

    public String responce = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actions);

        // Initialisation must run before setViews, which writes the created date into mAction.
        initialisation();
        findViews();
        setListeners();
        setViews();

        ActionBar actionBar =getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.suggest_action_main_title_label);

    }

    private void initialisation() {
        prefs = MyApplication.getApplication().getSharedPreferences();
        // Falls back to "1" when no user_id is stored.
        user_id =prefs.getString("user_id", "1");

        mAction = new SuggestActions();
        mAction.setUser_id(user_id);
        mAction.setFollowed(false);
        // 0 marks the record as not yet synced; the save handler sets it again before inserting.
        mAction.setSynced_with_server(0);
    }

    private void findViews() {

        spnAction = (Spinner) findViewById(R.id.spnAction);
        edtDescribtion = (EditText) findViewById(R.id.edtDescribtion);
        tvTakenDateValue = (TextView) findViewById(R.id.tvTakenDateValue);
        tvDueDateValue = (TextView) findViewById(R.id.tvDueDateValue);
        txtDueDate = (TextView) findViewById(R.id.txtDueDate);
        chkCheck = (CheckBox) findViewById(R.id.chkCheck);
        tvActualDate = (TextView) findViewById(R.id.tvActualDate);
        btnSaveAndUpload = (Button) findViewById(R.id.btnSaveAndUpload);

        llview = (LinearLayout) findViewById(R.id.llview);
        // Both rows start hidden, and only the spinner listener shows the date row.
        llview.setVisibility(View.GONE);

        llDueDate = (LinearLayout) findViewById(R.id.llDueDate);
        llDueDate.setVisibility(View.GONE);

        txtFillInfo = (TextView) findViewById(R.id.txtFillInfo);
        txtActions = (TextView) findViewById(R.id.txtActions);
        txtDescribtion = (TextView) findViewById(R.id.txtDescribtion);
        txtTakenDate = (TextView) findViewById(R.id.txtTakenDate);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home finishes the activity but still passes the item to super and returns super's
        // result.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set listeners
     */
    private void setListeners() {
        spnAction
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView,
                                               View view, int position, long id) {

                        // The raw position is stored, so reordering the spinner's entries changes
                        // which type is saved and which positions need a date.
                        actionType = position;
                        MyApplication.getApplication()
                                .LangaugeChanged();
                        // Positions 2 and 4 share the date row and differ only in its label; every
                        // other position hides it and restores the due-date label.
                        switch (position) {

                        case 2:
                            llDueDate.setVisibility(View.VISIBLE);

                            txtDueDate
                                    .setText(R.string.due_date_label);
                            break;

                        case 4:
                            llDueDate.setVisibility(View.VISIBLE);
                            txtDueDate
                                    .setText(R.string.follow_up_date_label);
                            break;

                        default:
                            llDueDate.setVisibility(View.GONE);
                            llview.setVisibility(View.GONE);
                            txtDueDate.setText(R.string.due_date_label);
                            break;
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });

        btnSaveAndUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

               if(validateInputs()) {
                   mAction.setDescription(edtDescribtion.getText().toString());
                   // The date text is saved for every type, including types whose date row is
                   // hidden, where it holds whatever was last picked or its initial text.
                   mAction.setFollowup_date(tvDueDateValue.getText().toString());
                   mAction.setType(actionType);
                   mAction.setSynced_with_server(0);

                   // The record is written locally first with synced_with_server 0, then
                   // UrbanUpdateService is started and the screen closes.
                   MyApplication.getApplication().getDatabaseHelper().insertActions(mAction);
                   Toast.makeText(getApplicationContext(), R.string.suggest_action_stored_label, Toast.LENGTH_SHORT).show();
                   Intent serviceIntent = new Intent(SuggestActionsActivity.this, UrbanUpdateService.class);
                   startService(serviceIntent);
                   finish();
               }
            }

        });

        tvDueDateValue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the managed dialog that onCreateDialog builds for id 1.
                showDialog(1);
            }
        });

    }

    private void setViews() {
        // One Date feeds both values, so the shown date and the stored timestamp agree;
        // substring(0, 10) keeps only the dd-MM-yyyy part of the 19-character "dd-MM-yyyy
        // HH:mm:ss" text.
        Date now = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(
                "dd-MM-yyyy HH:mm:ss");
        tvTakenDateValue
                .setText(formatter.format(now).substring(0, 10));

        mAction.setCreated_date(formatter.format(now));

    }

    /**
     * Check inputs given is correct or wrong
     *
     * @return true or false
     */
    private boolean validateInputs() {
        // Checks run in order and only the first failing one shows an alert, so a missing action
        // hides a missing description.
        boolean valid = false;

        if (actionType == 0) {

            Common.showAlertDialog(SuggestActionsActivity.this, "Error","Select an action");

        } else if (edtDescribtion.getText().toString().length()<1) {

            Common.showAlertDialog(SuggestActionsActivity.this, "Error","Add a description");

        } else if (actionType == 2
                && tvDueDateValue.getText().toString().length() != 10) {

            // The date check only tests for length 10, which the picker's dd-MM-yyyy output always
            // has; for other types the date is not checked at all.
            Common.showAlertDialog(SuggestActionsActivity.this, "Error","Enter a valid Date");
        } else if (actionType == 4
                && tvDueDateValue.getText().toString().length() != 10) {

            Common.showAlertDialog(SuggestActionsActivity.this, "Error","Enter a valid Date");

        } else {
            valid = true;
        }
        return valid;
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // monthOfYear is zero-based, hence +1; dayOfMonth 5 and monthOfYear 0 give "05-01-"
            // plus the four-digit year, 10 characters, which passes validateInputs.
            tvDueDateValue.setText(String.format("%02d-%02d-%04d", dayOfMonth,
                    (monthOfYear + 1), year));
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {
            case 1:
                tv = tvDueDateValue;

                break;

        }
        // The Activity calls onCreateDialog only the first time an id is shown and reuses that
        // dialog afterwards, so the picker starts at today's date only when first opened; every id
        // gets the same picker.
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
    }

}
