/*
 * Collects a user's pregnancy details into one PrimaryInformation record: the last menstrual
 * period (LMP) date, the first checkup date, obstetric counts, and each living child's age and
 * sex. The record is stored in the local database, then UpdatesService is started and
 * UserMainActivity opens. onCreate fills the record with defaults, finds the views, resets the
 * count controls, wires the listeners and registers a logout receiver that closes the screen. The
 * date listeners write dates, gestational age and due date into pInfo as they are picked, and
 * validateInputs copies the counts and child list in at save time. A first-checkup date is
 * accepted only after an LMP pick, because it is checked against that date.
 */
package com.elterio.activities;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elterio.activities.mainActivity.UserMainActivity;
import com.elterio.adapters.AdapterChildrenList;
import com.elterio.classes.Common;
import com.elterio.objects.Children;
import com.elterio.objects.PrimaryInformation;
import com.elterio.services.UpdatesService;
import com.elterio.utils.RangeControl;

import java.util.ArrayList;
import java.util.Calendar;

public class PregnancyDetailsActivity extends AppCompatActivity {

    // Replies of the primary-information SOAP calls, written by worker threads
    public static volatile String primaryInfo_rslt;
    public static volatile String get_pi_child_Info_rslt;

    private SharedPreferences prefs;
    ActionBar actionBar;
    private String user_id;
    /**
     * Display density, used to turn the per-row height in dp into pixels when the child list is
     * sized.
     */
    private float scale;

    //UI

    private TextView tvLMP, txtFirstCheckupValue;
    private RadioGroup rgFirstPregnancy;
    private RadioButton rgbYes;
    private LinearLayout llFirstPregnency;
    private CheckBox chkHighRisk;
    private Button btnSave;
    private RangeControl rcGravida, rcParity, rcAbortions, rcStillBirths, rcLivingChildern, rcInterval;
    private ListView listView;
    private Spinner spnNature;


    /**
     * The single record this screen builds. The date listeners and validateInputs write into it,
     * and the save button passes it to insertPrimaryInformation.
     */
    private PrimaryInformation pInfo;

    //Broadcast

    private IntentFilter logoutFilter;
    private BroadcastReceiver logoutreceiver;


    //Logical
    protected Calendar selectedLMP;
    /**
     * Row height in dp for each child. Multiplied by scale and the child count it gives the list
     * height in pixels: 40 dp at density 2.0 with 3 children gives 240 px.
     */
    protected int listHeight = 40;
    /**
     * Mirrors the living-children control. reSetViews sets it to 0 and the text watcher sets it
     * from the control. validateInputs uses it to decide whether child details and an interval are
     * required.
     */
    protected int livingChildren = 0;
    /**
     * Holds one blank Children per living child and is rebuilt whenever the count changes. The
     * adapter fills it in, and validateInputs reads ages and sexes from it.
     */
    protected ArrayList<Children> clist;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_primary_info);
        // initilization must come first because setViews reads prefs for the toolbar title.
        // findViews must come before setViews and setListeners, which both use the view fields.
        initilization(); // Initiate all the global variables
        findViews();//Find an UI elements
        setViews(); // Additional set properties of UI if need
        setListeners(); // Set listeners to UI
        prepareLogoutListners();
    }

    /**
     * The defaults describe a first pregnancy: gravida 1, every other count 0, interval 0, not
     * synced ("0") and not high risk. The user id falls back to "1" when prefs lack one. No code
     * on this screen changes the contraceptive fields, so they keep these values.
     */
    private void initilization() {
        prefs = MyApplication.getApplication().getSharedPreferences();
        scale = getApplicationContext().getResources().getDisplayMetrics().density;
        user_id = prefs.getString("user_id", "1");
        pInfo = new PrimaryInformation();
        pInfo.setUser_id(user_id);
        pInfo.setSynced_with_server("0");
        pInfo.setGravida("1");
        pInfo.setParity("0");
        pInfo.setAbortion("0");
        pInfo.setStill_birth("0");
        pInfo.setLiving_childrens("0");
        pInfo.setInterval("0");
        pInfo.setContraseptive_knowledge(true);
        pInfo.setContra_type("Condom");
        pInfo.setContra_freq("daily");
        pInfo.setHigh_risk(false);
        pInfo.setIllness("");
    }

    private void findViews() {
        tvLMP = (TextView) findViewById(R.id.tvLMP);
        txtFirstCheckupValue = (TextView) findViewById(R.id.txtFirstCheckupValue);
        rgFirstPregnancy = (RadioGroup) findViewById(R.id.rgFirstPregnancy);
        rgbYes = (RadioButton) findViewById(R.id.rgbYes);
        chkHighRisk = (CheckBox) findViewById(R.id.chkHighRisk);
        // The checkbox is hidden, yet validateInputs still copies its checked state into the
        // record.
        chkHighRisk.setVisibility(View.INVISIBLE);
        btnSave = (Button) findViewById(R.id.btnSave);
        rcGravida = (RangeControl) findViewById(R.id.rcGravida);
        rcParity = (RangeControl) findViewById(R.id.rcParity);
        rcAbortions = (RangeControl) findViewById(R.id.rcAbortions);
        rcStillBirths = (RangeControl) findViewById(R.id.rcStillBirths);
        rcLivingChildern = (RangeControl) findViewById(R.id.rcLivingChildern);
        listView = (ListView) findViewById(R.id.listView);
        rcInterval = (RangeControl) findViewById(R.id.rcInterval);
        spnNature = (Spinner) findViewById(R.id.spnNature);
        llFirstPregnency = (LinearLayout) findViewById(R.id.llFirstPregnency);
        // Starts hidden to match the Yes button that setListeners checks.
        llFirstPregnency.setVisibility(View.GONE);
    }

    private void setViews() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(prefs.getString("username", "user"));
        reSetViews();
    }

    /**
     * Puts the count controls back to first-pregnancy values, passing false to setEditable for all
     * of them except the interval, which is limited to 9–999. Runs once at start and again each
     * time Yes is chosen.
     */
    private void reSetViews() {
        rcGravida.setEditable(false);
        rcParity.setEditable(false);
        rcAbortions.setEditable(false);
        rcStillBirths.setEditable(false);
        rcLivingChildern.setEditable(false);
        rcInterval.setEditable(true);
        rcInterval.setRange(9, 999);
        rcGravida.setText("1");
        rcParity.setText("0");
        rcAbortions.setText("0");
        rcStillBirths.setText("0");
        rcLivingChildern.setText("0");
        rcInterval.setText("0");
        // Reset here so validateInputs treats the first-pregnancy case as having no children.
        livingChildren = 0;
    }

    private void setListeners() {
        tvLMP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the hint and background undoes the "Invalid Date" marking left by a
                // rejected pick. The dialog opens on today's date.
                tvLMP.setHint("");
                tvLMP.setBackgroundResource(R.drawable.edittext_background);
                Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(PregnancyDetailsActivity.this,
                        mDateSetListener, mYear, mMonth, mDay);
                dialog.show();
            }
        });

        txtFirstCheckupValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtFirstCheckupValue.setHint("");
                txtFirstCheckupValue.setBackgroundResource(R.drawable.edittext_background);
                Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                // created_date is stamped with today's date each time the picker opens, whether or
                // not a date is then chosen. Calendar months start at 0, hence the +1, so day 3
                // with month index 2 gives "03-03-" followed by the year.
                pInfo.setCreated_date(String.format("%02d-%02d-%04d", mDay, mMonth + 1, mYear));
                DatePickerDialog dialog = new DatePickerDialog(PregnancyDetailsActivity.this,
                        mDateSetListenerFirstCheckup, mYear, mMonth, mDay);
                dialog.show();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the record is inserted, UpdatesService is started and the main screen
                // opens. finish() then removes this screen so Back cannot return to it.
                if (validateInputs()) {
                    MyApplication
                            .getApplication()
                            .getDatabaseHelper()
                            .insertPrimaryInformation(pInfo);

                    Intent serviceIntent = new Intent();
                    serviceIntent.setClass(getApplicationContext(), UpdatesService.class);
                    startService(serviceIntent);

                    Intent intent = new Intent();
                    intent.setClass(PregnancyDetailsActivity.this, UserMainActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        });

        rgFirstPregnancy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Yes hides the extra section and restores the defaults. No shows the section and
                // blanks the interval, which validateInputs rejects while there are children until
                // a value other than "0" is entered.
                if (rgbYes.isChecked()) {
                    llFirstPregnency.setVisibility(View.GONE);
                    reSetViews();
                } else {
                    llFirstPregnency.setVisibility(View.VISIBLE);
                    rcInterval.setText("");
                }
            }
        });

        // Checking Yes after the listener is attached runs that listener if the button was not
        // already checked, which hides the section and resets the controls.
        rgbYes.setChecked(true);

        spnNature.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any selection clears the blue error background that validateInputs sets for the
                // placeholder item.
                spnNature.setBackgroundResource(R.drawable.edittext_background);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        rcLivingChildern.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilds the child list from the new count and sizes the ListView to show every
                // row without scrolling. The cast applies before the count multiplies: 2 children
                // at density 1.5 gives (int)(40*1.5)*2 = 120 px. Integer.parseInt throws if the
                // text is not an integer.
                livingChildren = Integer.parseInt(s.toString());
                clist = new ArrayList<Children>();
                for (int i = 0; i < livingChildren; i++) {
                    Children ch = new Children();
                    clist.add(ch);
                }
                AdapterChildrenList adapter = new AdapterChildrenList(PregnancyDetailsActivity.this, clist);
                listView.setAdapter(adapter);
                listView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) (listHeight * scale) * livingChildren));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    public DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                // selectedLMP is assigned before the future-date check, so even a rejected pick
                // becomes the lower bound for the first-checkup date. set() changes only the date
                // fields, so selectedLMP keeps the current time of day and diff is a whole number
                // of days.
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    Calendar now = Calendar.getInstance();
                    selectedLMP = Calendar.getInstance();
                    selectedLMP.set(year, monthOfYear, dayOfMonth);

                    long diff = now.getTimeInMillis() - selectedLMP.getTimeInMillis();
                    // Whole weeks: millis divided by 86,400,000 gives
                    // days, then divided by 7. For example, 20 days gives 2. The product
                    // 1000*60*60*24 fits in an int, and the division is done in long.
                    int gestationWeeks = (int) ((diff/(1000*60*60*24))/7);

                    // A future date clears the text, so validateInputs fails on the empty LMP
                    // field.
                    if (selectedLMP.after(now)) {
                        tvLMP.setBackgroundResource(R.drawable.edittext_blue_background);
                        tvLMP.setHint("Invalid Date");
                        tvLMP.setText("");
                    } else {
                        // Stored as dd-MM-yyyy, and gestational age is stored as its decimal
                        // string.
                        pInfo.setDate_lmp(String.format("%02d-%02d-%04d", dayOfMonth, monthOfYear + 1, year));
                        tvLMP.setText(pInfo.getDate_lmp());
                        pInfo.setGest_age(""+gestationWeeks);

                        // EDD is LMP plus 9 months plus 7 days, so an LMP on the 5th gives the
                        // 12th, nine months later. Adding months clamps the day to the length of
                        // the target month before the 7 days are added.
                        Calendar edd = Calendar.getInstance();
                        edd.set(year,monthOfYear, dayOfMonth);
                        edd.add(Calendar.MONTH,9);
                        edd.add(Calendar.DATE,7);
                        pInfo.setDate_edd(String.format("%02d-%02d-%04d",edd.get(Calendar.DAY_OF_MONTH),edd.get(Calendar.MONTH)+1,
                                edd.get(Calendar.YEAR)));
                        // Logs the derived values under debug-style tags.
                        Log.i("~~~~~~~GEST AGE", "" + gestationWeeks);
                        Log.i("~~~~~~~EDD", edd.getTime().toString());
                    }
                }
            };


    public DatePickerDialog.OnDateSetListener mDateSetListenerFirstCheckup =
            new DatePickerDialog.OnDateSetListener() {
                // The checkup must fall between the LMP and now, inclusive of the LMP day, because
                // cselected is created after selectedLMP and so carries a later time of day. The
                // final else belongs to the null check, since the inner if already has its own
                // else, so without an LMP only a toast is shown.
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    Calendar now = Calendar.getInstance();
                    Calendar cselected = Calendar.getInstance();
                    cselected.set(year, monthOfYear, dayOfMonth);
                    if (selectedLMP != null)
                        if (cselected.before(selectedLMP) || cselected.after(now)) {
                            txtFirstCheckupValue.setBackgroundResource(R.drawable.edittext_blue_background);
                            txtFirstCheckupValue.setHint("Invalid Date");
                            txtFirstCheckupValue.setText("");
                        } else {
                            pInfo.setDate_first_ckh(String.format("%02d-%02d-%04d", dayOfMonth, monthOfYear + 1, year));
                            txtFirstCheckupValue.setText(pInfo.getDate_first_ckh());
                            Log.i("~~~~~~~First Checkup", pInfo.getDate_first_ckh());
                        }
                    else
                        Toast.makeText(PregnancyDetailsActivity.this, "Select LMP Date First", Toast.LENGTH_SHORT).show();
                }
            };

    /**
     * Checks run in a fixed order and the first failure returns false: LMP text, checkup text,
     * each count against gravida, the nature spinner, then the child details and the interval. All
     * five counts are parsed before any check, so a non-integer in any control throws
     * NumberFormatException.
     */
    private boolean validateInputs() {
        boolean valid = false;
        int gvalue = Integer.parseInt(rcGravida.getText());
        int pvalue = Integer.parseInt(rcParity.getText());
        int avalue = Integer.parseInt(rcAbortions.getText());
        int svalue = Integer.parseInt(rcStillBirths.getText());
        int lvalue = Integer.parseInt(rcLivingChildern.getText());

        // Recorded before validation, so it is set even when a later check fails.
        pInfo.setFirst_pregnancy(rgbYes.isChecked());

        if (tvLMP.getText().toString().isEmpty()) {
            Common.showAlertDialog(PregnancyDetailsActivity.this, "Error", "Select a Valid Date");
            valid = false;
        } else if (txtFirstCheckupValue.getText().toString().isEmpty()) {
            Common.showAlertDialog(PregnancyDetailsActivity.this, "Error", "Select a Valid Date");
            valid = false;
        } else {
            // For a first pregnancy the control values are ignored and the fixed defaults are
            // written, with an empty nature.
            if (rgbYes.isChecked()) {
                pInfo.setGravida("1");
                pInfo.setParity("0");
                pInfo.setAbortion("0");
                pInfo.setStill_birth("0");
                pInfo.setLiving_childrens("0");
                pInfo.setNature("");
            } else if (pvalue > (gvalue - 1)) {
                Toast.makeText(PregnancyDetailsActivity.this, "Invalid Gravida", Toast.LENGTH_SHORT).show();
                rcParity.setBackgroundResource(R.drawable.edittext_blue_background);
                return valid;
            } else if (avalue > (gvalue - 1)) {
                Toast.makeText(PregnancyDetailsActivity.this, "Invalid Abortion", Toast.LENGTH_SHORT).show();
                rcAbortions.setBackgroundResource(R.drawable.edittext_blue_background);
                return valid;
            } else if (svalue > (gvalue - 1)) {
                Toast.makeText(PregnancyDetailsActivity.this, "Invalid Still Birth", Toast.LENGTH_SHORT).show();
                rcStillBirths.setBackgroundResource(R.drawable.edittext_blue_background);
                return valid;
            } else if (lvalue > (gvalue - 1)) {
                Toast.makeText(PregnancyDetailsActivity.this, "Invalid living Children", Toast.LENGTH_SHORT).show();
                rcLivingChildern.setBackgroundResource(R.drawable.edittext_blue_background);
                return valid;
            } else if (spnNature.getSelectedItem().toString().contains("Select")) {
                Toast.makeText(PregnancyDetailsActivity.this, "Invalid Nature", Toast.LENGTH_SHORT).show();
                spnNature.setBackgroundResource(R.drawable.edittext_blue_background);
                return valid;
            } else {
                pInfo.setGravida(rcGravida.getText());
                pInfo.setParity(rcParity.getText());
                pInfo.setAbortion(rcAbortions.getText());
                pInfo.setStill_birth(rcStillBirths.getText());
                pInfo.setLiving_childrens(rcLivingChildern.getText());
                pInfo.setNature(spnNature.getSelectedItem().toString());

            }

            // Any child with age "0" fails validation. Ages and sexes are joined with "~" and the
            // trailing separator is cut off: ages 2 and 5 with sexes true and false give "2~5" and
            // "Male~Female".
            if (livingChildren > 0) {
                int s = clist.size();
                String ch_age_list = "", ch_sex_list = "";
                for (int i = 0; i < s; i++) {
                    if (clist.get(i).getAge().equals("0")) {
                        Toast.makeText(PregnancyDetailsActivity.this, "Invald child Info", Toast.LENGTH_SHORT).show();
                        return valid;
                    }
                    ch_age_list += clist.get(i).getAge() + "~";
                    ch_sex_list += (clist.get(i).getSex() == true ? "Male" : "Female") + "~";
                }
                ch_age_list = ch_age_list.substring(0, ch_age_list.lastIndexOf("~"));
                ch_sex_list = ch_sex_list.substring(0, ch_sex_list.lastIndexOf("~"));
                pInfo.setAge_list(ch_age_list);
                pInfo.setSex_list(ch_sex_list);

                // The interval is required and stored only when there are children. Otherwise it
                // keeps the "0" set in initilization.
                if(rcInterval.getText().equals("0") || rcInterval.getText().equals("")) {
                    Toast.makeText(PregnancyDetailsActivity.this, "Invalid Interval", Toast.LENGTH_SHORT).show();
                    return valid;
                }
                pInfo.setInterval(rcInterval.getText());
            } else {
                // With no children, the age list is "0" and the sex list is empty.
                pInfo.setAge_list("0");
                pInfo.setSex_list("");
            }

            pInfo.setHigh_risk(chkHighRisk.isChecked());

            valid = true;
        }

        return valid;
    }


    /**
     * Any broadcast with this action finishes the screen. The receiver is registered in onCreate
     * and unregistered in onDestroy, so the two calls stay paired.
     */
    private void prepareLogoutListners() {
        logoutFilter = new IntentFilter();
        logoutFilter.addAction("com.package.ACTION_LOGOUT");
        logoutreceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(logoutreceiver, logoutFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(logoutreceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // For an admin or midwife session, Back behaves normally. Otherwise, when LoginActivity's
        // stored reply is "Invalid Patient!", Back opens the login screen and closes this one.
        if (prefs.getBoolean("is_admin_already_loggedin", false) || prefs.getBoolean("is_midwife_already_loggedin", false)) {
            super.onBackPressed();
        } else {
            if (LoginActivity.get_primaryInfo_rslt.equals("Invalid Patient!")) {
                Intent intent = new Intent();
                intent.setClass(PregnancyDetailsActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both the icon id and the home (up) arrow enabled in setViews close the screen.
        if (id == android.R.id.icon) {
            finish();
            return true;
        }
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
