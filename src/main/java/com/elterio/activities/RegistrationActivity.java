/*
 * Collects a patient's details in a form, checks them, and registers the patient either through a
 * background Caller or, when offline, straight into the local database. onCreate resolves the
 * admin and midwife ids and wires the views. Spinner listeners fill the district list from a
 * bundled JSON asset and remember selections in shared preferences. Pressing Save runs
 * validateInputs, which copies each field into both the public reg_* strings and mUser. The online
 * path then polls the static rslt until it leaves "START", and showResultDialog finishes the flow
 * on success. Both paths end by storing user prefs and opening PregnancyDetailsActivity.
 */
package com.elterio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elterio.activities.mainActivity.UserMainActivity;
import com.elterio.classes.Caller;
import com.elterio.classes.Common;
import com.elterio.objects.User;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the save button, the photo and the birth-date text. Its own
 * TextWatcher methods do nothing; the contact field gets a separate watcher in setListeners.
 */
public class RegistrationActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {
    /**
     * Id passed to showDialog and matched in onCreateDialog to build the birth-date picker.
     */
    private static final int DATE_DIALOG_ID = 0;
    private EditText  edtFirstName, edtMiddleName, edtSurname, edtAddress, edtTownArea, edtContactNumber,edtAdharId,
            edtPinNumber, edtLoginName;
    public EditText edtAge,edtHusbandsNumber;
    private TextView  txtDateOfBirthValue;
    public TextView txtAge,txtHusbandsNumber;
    private Button btnSaveAndUpload;
    private Dialog dialog;
    private Spinner spnCountry, spnState, spnDistrict;
    /**
     * Used with matches(), so the whole value must be letters or spaces; an empty string also
     * matches.
     */
    private String pattern_only_characters = "^[a-zA-Z ]*";
    /**
     * Replaced each time a state is selected; it stays at its previous list when the lookup
     * returns null.
     */
    private ArrayList<String> mDistrictsList;
    private ImageView imgUserPhoto;
    /**
     * Built up field by field by validateInputs, then saved locally or pushed to the server along
     * with the Caller copy.
     */
    private User mUser;
    private SharedPreferences prefs;
    /**
     * The "type" intent extra; the value "doc" makes validateInputs attach doctor and midwife
     * details.
     */
    private String  type;
    private RadioButton radioGroupButtonDOB;
    private LinearLayout llDOB,llage;
    /**
     * Both are resolved once in onCreate; midwife_id falls back to "0" when no midwife session is
     * stored.
     */
    private String admin_id,midwife_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_patient);
        prefs= MyApplication.getApplication().getSharedPreferences();
        mUser = new User();
        // An admin session saved in prefs wins over the "id" intent extra; otherwise admin_id is
        // null if the extra is absent.
        if(prefs.getBoolean("is_admin_already_loggedin",false))
        {
            admin_id=prefs.getString("logged_admin_id","");
        }
        else
            admin_id = getIntent().getStringExtra("id");
        if(prefs.getBoolean("is_midwife_already_loggedin",false))
        {
            midwife_id=prefs.getString("logged_midwife_id","0");;
        }
        else
            midwife_id="0";
        // findViews must run before setListeners, because every listener is attached to the views
        // it looks up.
        findViews();
        setListeners();
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is dereferenced directly, so the activity's theme must supply an
        // action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.registration_title_label);
    }
    /**
     * Shared result slot for the online save: set to "START" before the Caller runs, then polled
     * until it holds the message to show.
     */
    public static volatile String rslt="";
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                // validateInputs shows its own error dialog and returns false on the first bad
                // field, so nothing is sent in that case.
                if (validateInputs()) {
                    try {
                        rslt="START";
                        Caller c = new Caller();
                        // The reg_* strings read here were filled by the validateInputs call just
                        // above.
                        c.first_name =reg_first_name;
                        c.middle_name =reg_middle_name;
                        c.surname =reg_surname;
                        c.adhar_id =reg_adhar_id;
                        c.address =reg_address;
                        c.pin_number =reg_pin_number;
                        c.contact_number =reg_contact_number;
                        c.alt_cont_num =reg_husband_number;
                        c.user_name =reg_user_id;
                        c.password =reg_password;
                        c.date_of_birth =reg_date_of_birth;
                        c.age =reg_age;
                        c.doctor_id =reg_doctor_id;
                        c.town=mUser.getTown_area();
                        c.state=mUser.getState();
                        c.district=mUser.getDistrict();
                        c.doctor_name=mUser.getDoctors_name();
                        c.doctor_number=mUser.getDoctors_contact_no();
                        // Country comes straight from the spinner, which only ever holds "India".
                        c.country=spnCountry.getSelectedItem().toString();
                        c.created_date=mUser.getCreated_date();

                        // Whatever the ImageView shows right now is sent, whether that is a camera
                        // thumbnail or the layout's default image.
                        imgUserPhoto.buildDrawingCache();
                        Bitmap dummyImageBitmap = imgUserPhoto.getDrawingCache();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // JPEG at quality 80, then Base64 without line breaks, so the photo
                        // travels as a single-line string in both c.image and mUser.
                        dummyImageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        String photoString = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
                        c.image=photoString;

                        mUser.setImage_url(photoString);


                        c.user_id=mUser.getUser_id();
                        c.midwifeID=mUser.getMidwifeID();
                        // Marked synced before the network check; the offline branch and an
                        // interrupted sleep both set it back to "0".
                        mUser.setSynced_with_server("1");
                        if(Common.isInternetConnected(getApplicationContext()))
                        {
                            c.join();
                            c.start();
                            // Blocks the UI thread, checking every 10 ms, until rslt no longer
                            // equals "START". The value it then holds becomes the dialog message,
                            // and that message decides the next step in showResultDialog.
                            while("START".equals(rslt))
                            {
                                try {
                                    Thread.sleep(10);
                                }
                                catch (Exception e) {
                                    mUser.setSynced_with_server("0");
                                }
                            }
                            showResultDialog(this, "RESULT", rslt);
                            // Leaves the switch, so the online path skips the local save below;
                            // showResultDialog does that save only on success.
                            break;
                        }
                        else
                            mUser.setSynced_with_server("0");
                        // Offline path: the user is stored locally with synced "0" and the
                        // helper's returned text is shown. The flow then moves on regardless of
                        // that text.
                        final String res = MyApplication.getApplication().getDatabaseHelper().registerNewUer(mUser);
                        Common.showAlertDialog(this, "RESULT", res);
                        prefs.edit().putString("user_id", mUser.getUser_id()).apply();
                        prefs.edit().putString("username", mUser.getFirst_name()+" "+mUser.getSurname()).apply();
                        prefs.edit().putString("userImage", mUser.getImage_url()).apply();
                        // Only this offline path sets "reg" to "yes"; the online success path in
                        // showResultDialog stores the other three keys but not this one.
                        prefs.edit().putString("reg", "yes").apply();
                        Intent intent= new Intent();
                        intent.setClass(this, PregnancyDetailsActivity.class);
                        startActivity(intent);
                        finish();
                    } catch (final Exception e) {

                        // Any exception in the save path, such as a null drawing cache or spinner
                        // item, ends up here as an error dialog, and the activity stays open.
                        Common.showAlertDialog(this, "Error", e.toString());
                    }
                }
                break;
            case R.id.imgUserPhoto:
                getPhotoFromCamera();
                break;
            case R.id.txtDateOfBirthValue:
                // Uses the legacy managed-dialog API; the first call builds the picker through
                // onCreateDialog with DATE_DIALOG_ID.
                showDialog(DATE_DIALOG_ID);
                break;
        }
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Writes the date as day-month-year, matching the dd-MM-yyyy pattern used for
            // created_date. For example, day 5, month index 2 and year 1995 become "05-03-1995".
            txtDateOfBirthValue.setText(String.format("%02d", dayOfMonth)+ "-" + String.format("%02d", (monthOfYear + 1))+ "-" + String.format("%02d", year));
            Calendar c = Calendar.getInstance();
            int cmonth=c.get(Calendar.MONTH) + 1;             // current month 0-11 ==> range = 1-12
            int dmonth=monthOfYear+1;                       // actual month 0-11 ==> range = 1-12
            int currentYear = c.get(Calendar.YEAR);
            // The age counts whole months and ignores the day of the month. For example, a birth
            // in March 1995 seen in January 2025 gives (1-3)+12*30 = 358 months, so the age is 29.
            int months=(cmonth-dmonth)+(12*(currentYear-year)); // difference in months (total)
            int age=months/12;
            // Filling edtAge here means validateInputs then applies its age checks, including the
            // limit of 55, to the computed value too.
            edtAge.setText(""+age);
        }
    };
    protected Dialog onCreateDialog(int id) {
        Dialog dateDialog = null;
        switch (id) {
            case DATE_DIALOG_ID:
                final Calendar c = Calendar.getInstance();
                // The picker opens on today's day and month twenty years ago, a starting point
                // close to a typical patient's birth year.
                int mYear = c.get(Calendar.YEAR)-20;
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                dateDialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
                // Cancelling clears any chosen date, so the form then needs an age to pass
                // validateInputs.
                dateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        txtDateOfBirthValue.setText("");
                    }
                });
                break;
        }
        return dateDialog;
    }
    @Override
    public void afterTextChanged(Editable editable) {
    }
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }
    private void findViews() {
        btnSaveAndUpload = (Button) findViewById(R.id.btnSave);
        edtFirstName = (EditText) findViewById(R.id.edtFirstName);
        edtMiddleName = (EditText) findViewById(R.id.edtMiddleName);
        edtSurname = (EditText) findViewById(R.id.edtSurname);
        edtAddress = (EditText) findViewById(R.id.edtAddress);
        edtTownArea = (EditText) findViewById(R.id.edtTownArea);
        spnState = (Spinner) findViewById(R.id.spnState);
        spnDistrict = (Spinner) findViewById(R.id.spnDistrict);
        spnCountry = (Spinner) findViewById(R.id.spnCountry);
        txtDateOfBirthValue = (TextView) findViewById(R.id.txtDateOfBirthValue);
        edtAge= (EditText) findViewById(R.id.edtAge);
        edtLoginName = (EditText) findViewById(R.id.edtLoginName);
        edtContactNumber = (EditText) findViewById(R.id.edtContactNumber);
        edtHusbandsNumber= (EditText) findViewById(R.id.edtHusbandsNumber);
        edtAdharId = (EditText) findViewById(R.id.edtAdharId);
        edtPinNumber= (EditText) findViewById(R.id.edtPinNumber);
        imgUserPhoto= (ImageView) findViewById(R.id.imgUserPhoto);
        txtAge=(TextView) findViewById(R.id.txtAge);
        txtHusbandsNumber=(TextView) findViewById(R.id.txtHusbandsNumber);
        radioGroupButtonDOB=(RadioButton) findViewById(R.id.radioGroupButtonDOB);
        llDOB=(LinearLayout) findViewById(R.id.llDOB);
        llage=(LinearLayout) findViewById(R.id.llage);
        // Read here rather than in onCreate, but still before validateInputs needs it.
        type = getIntent().getStringExtra("type");
        if(type!=null&&type.equals("doc"))
        {
        }
    }

    private void setListeners() {
        imgUserPhoto.setOnClickListener(this);
        btnSaveAndUpload.setOnClickListener(this);
        txtDateOfBirthValue.setOnClickListener(this);
        // The radio button switches between entering a birth date and entering an age; only one of
        // the two layouts is visible at a time.
        radioGroupButtonDOB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (radioGroupButtonDOB.isChecked()) {
                    llage.setVisibility(View.GONE);
                    llDOB.setVisibility(View.VISIBLE);
                } else {
                    llDOB.setVisibility(View.GONE);
                    llage.setVisibility(View.VISIBLE);
                }
            }
        });
        // Country

        ArrayList<String> mCountryList = new ArrayList<String>();
        // A single fixed entry, so the size check below always passes.
        mCountryList.add("India");
        if (mCountryList != null && mCountryList.size() > 0) {
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mCountryList);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnCountry.setAdapter(spinnerArrayAdapter);
        }

        // States
        spnState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Saves the state index so the same state is preselected the next time the form
                // opens.
                prefs.edit().putInt("state", i).apply();
                final  String stateName = spnState.getSelectedItem().toString();
                mDistrictsList = getDistrictsListForState(stateName);

                if (mDistrictsList != null && mDistrictsList.size() > 0) {
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(RegistrationActivity.this, android.R.layout.simple_spinner_item, mDistrictsList);
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnDistrict.setAdapter(spinnerArrayAdapter);
                }
                try {
                    // Restores the saved district index. If that index does not fit the new list
                    // and setSelection throws, the catch falls back to the first district.
                    spnDistrict.setSelection(prefs.getInt("district", 0));
                } catch (Exception e) {
                    spnDistrict.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        ArrayList<String> mStatesList = getStateList();
        if (mStatesList != null && mStatesList.size() > 0) {
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mStatesList);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnState.setAdapter(spinnerArrayAdapter);
            // The index comes from the saved "state" pref, defaulting to 0. The true argument
            // animates the change, and the listener above then loads that state's districts.
            spnState.setSelection(prefs.getInt("state", 0), true);
        }
        // Districts

        spnDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Saves the district index so it can be restored when a state is selected again.
                prefs.edit().putInt("district", i).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Contact Number

        edtContactNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs only when the text is exactly 10 characters long. Longer or shorter numbers
                // clear the login name instead of building one.
                if (s.toString().length() == 10) {
                    int userCount = MyApplication.getApplication().getDatabaseHelper().getUserCount();
                    // The id is the uppercase initials of whichever name fields are filled, then
                    // the number, then the stored user count. For example, "asha", empty and "rao"
                    // with 9876543210 and a count of 4 give "AR98765432104".
                    String userId = (edtFirstName.getText().length() > 0 ? String.valueOf(edtFirstName.getText().charAt(0)).toUpperCase() : "") +
                                    (edtMiddleName.getText().length() > 0 ? String.valueOf(edtMiddleName.getText().charAt(0)).toUpperCase() : "")+ (edtSurname.getText().length() > 0 ? String.valueOf(edtSurname.getText().charAt(0)).toUpperCase() : "") +
                            edtContactNumber.getText() +
                            userCount;
                    System.out.println("User Id: " + userId);
                    edtLoginName.setText(userId);
                    // The login field is locked so the generated id is used as is. validateInputs
                    // later reads it back as both login name and user id.
                    edtLoginName.setEnabled(false);
                    mUser.setUser_id(userId);
                } else {
                    edtLoginName.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    /**
     * Looks up an array keyed by the state name in the "states_districts" asset. It returns null
     * if the file is empty, the key is missing or parsing fails.
     */
    private ArrayList<String> getDistrictsListForState(String stateName) {
        try {
            String response = Common.getJsonStringFromAssetsFile(this, "states_districts");
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.optJSONArray(stateName);
                if (jsonArray != null) {
                    ArrayList<String> list = new ArrayList<String>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.optString(i));
                    }
                    return list;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }
    /**
     * Reads the "states" array from the same asset. A null result leaves the state spinner without
     * an adapter, so no districts load either.
     */
    private ArrayList<String> getStateList() {
        try {
            String response = Common.getJsonStringFromAssetsFile(this, "states_districts");
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.optJSONArray("states");
                if (jsonArray != null) {
                    ArrayList<String> list = new ArrayList<String>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.optString(i));
                    }
                    return list;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }
    protected void getPhotoFromCamera() {
        // With no output file given, the camera app returns only a small thumbnail, which
        // onActivityResult reads from the "data" extra.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, 0);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled capture leaves the current image in place.
        if (resultCode == RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);

            Bitmap bp = (Bitmap) data.getExtras().get("data");
            imgUserPhoto.setImageBitmap(bp);
        }
    }
    private boolean isCharacterPatternValid(String value) {
        // Compiles the pattern on every call. For example, "Mary Ann" passes, while "O'Neil" and
        // "Asha2" fail.
        Pattern patternMatcher = Pattern.compile(pattern_only_characters);
        return patternMatcher.matcher(value).matches();
    }
    /**
     * Returns true for any value, so the address, town and Aadhaar checks that call it hinge only
     * on their own emptiness tests.
     */
    private boolean isNumberPatternValid(String value) {
        return true;
    }
    /**
     * Public copies of the validated values that onClick hands to the Caller; they are rewritten
     * on each successful validation pass.
     */
    public String reg_first_name;
    public String reg_middle_name;
    public String reg_surname;
    public String reg_adhar_id;
    public String reg_address;
    public String reg_pin_number;
    public String reg_contact_number;
    public String reg_husband_number;
    public String reg_user_id;
    public String reg_password;
    public String reg_date_of_birth;
    public String reg_age;
    public String reg_doctor_id;
    public String reg_alt_num;
    /**
     * Checks the fields in a fixed order and stops at the first failure with an error dialog.
     * Fields checked before that point stay copied into reg_* and mUser, so a failed pass can
     * leave the user partly updated.
     */
    private boolean validateInputs() {
        String first_name = edtFirstName.getText().toString();
        if (TextUtils.isEmpty(first_name) || !isCharacterPatternValid(first_name)) {
            Common.showAlertDialog(this, "Error", getString(R.string.patient_invalid_fname_label));
            return false;
        } else {
            reg_first_name=first_name;
            mUser.setFirstName(first_name);
        }
        String middle_name = edtMiddleName.getText().toString();
        if (TextUtils.isEmpty(middle_name) || !isCharacterPatternValid(middle_name)) {
            // The middle name is optional; an empty or non-letter value is replaced by an empty
            // string rather than rejected.
            middle_name="";
        }
        reg_middle_name=middle_name;
        mUser.setMiddleName(middle_name);
        String surname = edtSurname.getText().toString();
        if (TextUtils.isEmpty(surname) || !isCharacterPatternValid(surname)) {
            Common.showAlertDialog(this, "Error", getString(R.string.patient_invalid_sname_label));
            return false;
        } else {
            reg_surname=surname;
            mUser.setSurname(surname);
        }
        String address = edtAddress.getText().toString();
        if (TextUtils.isEmpty(address) || !isNumberPatternValid(address)) {
            Common.showAlertDialog(this, "Error", getString(R.string.patient_invalid_address_label));
            return false;
        } else {
            reg_address=address;
            mUser.setAddress(address);
        }
        String town_area = edtTownArea.getText().toString();
        if (TextUtils.isEmpty(town_area) || !isNumberPatternValid(town_area)) {
            Common.showAlertDialog(this, "Error", getString(R.string.patient_invalid_town_label));
            return false;
        } else {
            mUser.setTown_area(town_area);
        }

        // Cast rather than toString, so an empty district spinner gives null, which
        // TextUtils.isEmpty treats as empty.
        String district = (String) spnDistrict.getSelectedItem();
        if (TextUtils.isEmpty(district)) {
            Common.showAlertDialog(this, "Error", getString(R.string.patient_invalid_dist_label));
            return false;
        } else {
            mUser.setDistrict(district);
        }
        String state = spnState.getSelectedItem().toString();
        if (TextUtils.isEmpty(state)) {
            Common.showAlertDialog(this, "Error", getString(R.string.patient_select_state_label));
            return false;
        } else {
            mUser.setState(state);
        }
        final String age = edtAge.getText().toString();
        // An empty age is allowed here. A non-empty one must be all digits and at most 55, so "56"
        // and "2a" are both rejected.
        if(!TextUtils.isEmpty(age) && (!TextUtils.isDigitsOnly(age) || Integer.parseInt(age) > 55)) {
            Common.showAlertDialog(this, "Error", getString(R.string.patient_invalid_age_label));
            return false;
        }
        else
        {
            reg_age=age;
            mUser.setAge(age);
        }
        final String date_of_birth = txtDateOfBirthValue.getText().toString();
        // At least one of birth date or age is needed; either one alone passes this check.
        if (TextUtils.isEmpty(date_of_birth)&& TextUtils.isEmpty(age)) {
            Common.showAlertDialog(this, "Error", getString(R.string.patient_bdate_label));
            return false;
        } else {
            reg_date_of_birth=date_of_birth;
            mUser.setDate_of_birth(date_of_birth);
        }
        final String contact_number = edtContactNumber.getText().toString();
        // Requires at least 10 digits, while the login id is only generated at exactly 10, so an
        // 11-digit number then fails at the login-name check.
        if (TextUtils.isEmpty(contact_number) || !TextUtils.isDigitsOnly(contact_number) || contact_number.length() < 10) {
            Common.showAlertDialog(this, "Error", getString(R.string.patient_invalid_contact_no_label));
            return false;
        } else {
            reg_contact_number=contact_number;
            mUser.setContact_number(contact_number);
        }
        final String husband_number = edtHusbandsNumber.getText().toString();
        // The husband's number is optional, but if given it must be exactly 10 digits.
        if (!TextUtils.isEmpty(husband_number)&& (!TextUtils.isDigitsOnly(husband_number) || husband_number.length() != 10)) {
                Common.showAlertDialog(this, "Error", getString(R.string.patient_invalid_contact_no_label));
                return false;
            } else {
                reg_husband_number=husband_number;
                mUser.setHusband_number(husband_number);
            }

        String login_name = edtLoginName.getText().toString();
        if (TextUtils.isEmpty(login_name)) {
            Common.showAlertDialog(this, "Error", getString(R.string.patient_invalid_login_label));
            return false;
        } else {
            reg_user_id=login_name;
            mUser.setLogin_name(login_name);
            // The login name doubles as the user id, overwriting the one set by the contact
            // watcher; the two match unless the field was edited afterwards.
            mUser.setUser_id(login_name);
        }
        // The password is taken from the contact-number field, so a patient's password equals her
        // contact number.
        String password = edtContactNumber.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Common.showAlertDialog(this, "Error", getString(R.string.patient_invalid_pwd_label));
            return false;
        } else {
            reg_password=password;
            mUser.setPassword(password);
        }
        String adhar_id= edtAdharId.getText().toString();
        if (!isNumberPatternValid(adhar_id)) {
            Common.showAlertDialog(this, "Error", getString(R.string.patient_invalid_doct_id_label));
            return false;
        }
        else
        {
            reg_adhar_id=adhar_id;
            mUser.setAdharId(adhar_id);
        }

        String pin_number=edtPinNumber.getText().toString();
        // Requires at least six characters; the length is checked but the characters are not.
        if (TextUtils.isEmpty(pin_number)||pin_number==null||pin_number.length()<6) {
            Common.showAlertDialog(this, "Error", getString(R.string.patient_invalid_pin_number_label));
            return false;
        }
        else
        {
            reg_pin_number=pin_number;
            mUser.setPin_number(pin_number);
        }

        // Only a doctor-started registration gets the doctor id, midwife id and doctor name and
        // contact from the intent.
        if(type!=null&&type.equals("doc"))
        {
            reg_doctor_id = admin_id;
            mUser.setDoctors_id(reg_doctor_id);
            mUser.setMidwifeID(midwife_id);
            mUser.setDoctors_name(getIntent().getStringExtra("name"));
            mUser.setDoctors_contact_no(getIntent().getStringExtra("contact"));
        }

        Date now = new Date();
        // Creation date uses the device's default locale and time zone, in the same day-month-year
        // order as the birth date.
        SimpleDateFormat formatter=new SimpleDateFormat("dd-MM-yyyy");
        String nowString= formatter.format(now);
        mUser.setCreated_date(nowString);
        return true;
    }

    /**
     * Shows the server's reply; only a reply containing "Successfully" completes the registration,
     * and any other reply just closes the dialog and leaves the form open.
     */
    public void showResultDialog(final Activity activity, String title, final String message) {
        WeakReference<Activity> reference = new WeakReference<Activity>(activity);
        AlertDialog alertDialog = new AlertDialog.Builder(reference.get()).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (message.contains("Successfully")) {
                    mUser.setSynced_with_server("1");
                    // The local copy is saved only after a successful server reply, here with
                    // synced set to "1".
                    MyApplication.getApplication().getDatabaseHelper().registerNewUer(mUser);
                    // Resets these static results on both screens, likely so they do not reuse a
                    // previous patient's lookup.
                    UserMainActivity.get_primaryInfo_rslt = "Invalid Patient!";
                    LoginActivity.get_primaryInfo_rslt = "Invalid Patient!";
                    prefs.edit().putString("user_id", mUser.getUser_id()).apply();
                    prefs.edit().putString("username", mUser.getFirst_name()+" "+mUser.getSurname()).apply();
                    prefs.edit().putString("userImage", mUser.getImage_url()).apply();
                    Intent intent= new Intent();
                    intent.setClass(RegistrationActivity.this, PregnancyDetailsActivity.class);
                    intent.putExtra("user_id",mUser.getUser_id());
                    // Tells the next screen that this record came from the server path; the
                    // offline path starts it with no extras.
                    intent.putExtra("server_id","1");
                    intent.putExtra("doc_view",type);
                    startActivity(intent);
                    finish();
                }
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }
    /**
     * Counts back presses for the life of the activity; the counter is never reset.
     */
    private int exit = 0;
    @Override
    public void onBackPressed() {
        exit++;
        // The first press only shows a toast, and the second press leaves the screen.
        if (exit==2)
            super.onBackPressed();
        else {
            Toast.makeText(this, R.string.registration_go_back_label, Toast.LENGTH_SHORT).show();
        }
    }
}
