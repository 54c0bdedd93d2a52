/*
 * Shows the logged-in user's profile (name, username, date of birth and address) read-only, lets
 * the user edit it from the options menu, and sends the changes to a remote SOAP call.
 * onCreateView runs initialization, which loads the stored record into plain fields and into the
 * editable `user` copy, then findViews wires the click handlers and setViews fills in and disables
 * the inputs. The address dialog and the geocoder write into `user`, and the picked date goes into
 * the static inputDate. The done item calls submitForm, which validates, builds newdata and a JSON
 * key/value payload, and hands it to updatePatient; only a successful reply writes newdata to the
 * local database.
 */
package com.elterio.activities.profile;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.elterio.activities.MyApplication;
import com.elterio.activities.R;
import com.elterio.classes.CallSoap;
import com.elterio.classes.Common;
import com.elterio.objects.User;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPersonalInfoFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Static so the static DatePickerFragment, which holds no reference to this fragment, can
     * write the picked date. It points at the field of the most recently created view.
     */
    private static EditText inputDate;
    private static final int RC_SIGN_IN = 9001;
    private EditText inputFname;
    private EditText inputLname;
    private EditText inputAddress;
    private EditText inputUsername;

    /**
     * These snapshot the stored profile as loaded by initialization. setViews and the username
     * check in onCreateView read them back, and editing never writes to them. user_id is the
     * logged-in id from preferences, "0" when none is stored, and it also becomes the payload's
     * Patient_Code_int.
     */
    private String admin_id = null;
    private String user_id = null;
    private String fname = null;
    private String lname = null;
    private String username = null;
    private String dob = null;
    private String addressline1 = null;
    private String town = null;
    private String country = null;
    private String state = null;
    private String dist = null;
    private String pin_no = null;

    /**
     * Assigned in onCreateOptionsMenu and swapped in visibility by onOptionsItemSelected, so edit
     * and done are never shown together after a press.
     */
    MenuItem itemDone, itemEdit;
    private TextInputLayout inputLayoutName;
    private TextInputLayout inputLayoutLname;
    private TextInputLayout inputLayoutDob;
    private TextInputLayout inputLayoutUsername;
    private TextInputLayout inputLayoutAddress;
    private SharedPreferences prefs;
    /**
     * Built by submitForm and read later by updatePatient's onPostExecute. A second submit before
     * the first reply replaces it, so the reply saves whichever object is current.
     */
    User newdata;
    /**
     * Editable address parts, with the state held as a name. initialization seeds it, and the
     * address dialog's OK button and setAddress overwrite it. submitForm reads it, so dialog edits
     * reach the server only on done.
     */
    User user = new User();
    private ArrayList<String> mStatesList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and itemDone/itemEdit stay null.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.activity_user_personal_info, container, false);
        // Must run before setViews, which reads the fields this fills, and before the username
        // check below, which needs userMain.
        initialization();
        initialization();
        findViews(rootView);
        setViews();
        // Runs after setViews, so an account with no stored login name shows its e-mail address in
        // the username field instead of leaving it blank.
        if (username == null) {
            inputUsername.setText(userMain.geteMailID());
        }
        return rootView;
    }

    /**
     * Opens a non-cancelable address editor prefilled from `user`. Country is a fixed one-item
     * list, states come from an assets file, and each state choice reloads the district list. OK
     * validates and writes back to `user` and the summary field, and Cancel closes the dialog
     * without touching `user`.
     */
    private void showAddressDialog() {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addAddressView = layoutInflater.inflate(R.layout.dialog_address, null);
        final Dialog dialog = new Dialog(getContext(), R.style.Theme_CustomDialog);
        dialog.setContentView(addAddressView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);

        EditText edtBulding = (EditText) addAddressView.findViewById(R.id.edtBulding);
        edtBulding.setText(user.getAddress() != null ? user.getAddress() : "");
        EditText edtTownArea = (EditText) addAddressView.findViewById(R.id.edtTownArea);
        edtTownArea.setText(user.getTown_area() != null ? user.getTown_area() : "");
        final Spinner spnState = (Spinner) addAddressView.findViewById(R.id.spnState);
        final Spinner spnDistrict = (Spinner) addAddressView.findViewById(R.id.spnDistrict);
        final Spinner spnCountry = (Spinner) addAddressView.findViewById(R.id.spnCountry);
        EditText edtPinNumber = (EditText) addAddressView.findViewById(R.id.edtPinNumber);
        edtPinNumber.setText(user.getPin_number() != null ? user.getPin_number() : "");
        final Button btnOk = (Button) addAddressView.findViewById(R.id.btnOk);
        Button btnCancle = (Button) addAddressView.findViewById(R.id.btnCancle);

        MyApplication.getApplication().LangaugeChanged();
        ArrayList<String> mCountryList = new ArrayList<String>();
        mCountryList.add("India");
        if (mCountryList != null && mCountryList.size() > 0) {
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, mCountryList);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnCountry.setAdapter(spinnerArrayAdapter);
        }

        // Each state selection re-reads the districts asset, fills the district spinner and
        // selects the user's district, or Mumbai when none is stored. A state with no district
        // list leaves the previous district adapter in place.
        spnState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private ArrayList<String> mDistrictsList;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String stateName = spnState.getSelectedItem().toString();
                mDistrictsList = getDistrictsListForState(stateName);
                if (mDistrictsList != null && mDistrictsList.size() > 0) {
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, mDistrictsList);
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnDistrict.setAdapter(spinnerArrayAdapter);
                    spnDistrict.setSelection(spinnerArrayAdapter.getPosition(user.getDistrict() != null ? user.getDistrict() : "Mumbai"), true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Null from getStateList leaves the state spinner empty, so no district list is ever
        // loaded. The initial selection is the stored state name, or Maharashtra when none is
        // stored.
        mStatesList = getStateList();
        if (mStatesList != null && mStatesList.size() > 0) {
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, mStatesList);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnState.setAdapter(spinnerArrayAdapter);
            spnState.setSelection(spinnerArrayAdapter.getPosition(user.getState() != null ? user.getState() : "Maharashtra"), true);
        }


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validate stores its message in the fragment's errorMsg field, which the toast
                // below shows.
                if(validate()) {
                    user.setAddress(edtBulding.getText().toString());
                    user.setTown_area(edtTownArea.getText().toString());
                    user.setDistrict(spnDistrict.getSelectedItem().toString());
                    user.setState(spnState.getSelectedItem().toString());
                    user.setPin_number(edtPinNumber.getText().toString());
                    // Example: "12 Park Rd", "Andheri", "Mumbai", "Maharashtra", "400053" gives
                    // four lines ending "Maharashtra- 400053". Unlike setViews, the country is
                    // left out.
                    inputAddress.setText(String.format("%s\n%s\n%s\n%s- %s", user.getAddress(), user.getTown_area(), user.getDistrict(), user.getState(), user.getPin_number()));
                    dialog.dismiss();
                }
                else{
                    Toast.makeText(getContext(),errorMsg,Toast.LENGTH_SHORT).show();
                }
            }
            // Checks run in order and the first failure sets the message. A pin code is judged
            // only by length, so "40005" fails while "4000530" or "abcdef" passes.
            private boolean validate() {
                if(edtBulding.getText().toString().isEmpty()){
                    errorMsg="Please Enter a valid Bulding Address";
                }
                else if(edtTownArea.getText().toString().isEmpty()){
                    errorMsg="Please Enter a valid Town Area";
                }
                else if(edtPinNumber.getText().length()< 6){
                    errorMsg="Please Enter a valid Pin Code";
                }else return true;
                return false;
            }
        });

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reads the "states" array from the "states_districts_web" asset, turning each element into
     * text with optString. An empty asset, a missing key or any exception returns null.
     */
    private ArrayList<String> getStateList() {
        try {
            String response = Common.getJsonStringFromAssetsFile(getActivity(), "states_districts_web");
            if (!TextUtils.isEmpty(response)) {
                JSONArray jsonArray = new JSONObject(response).optJSONArray("states");

                if (jsonArray != null) {
                    ArrayList<String> list = new ArrayList<>();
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
     * Uses a different asset, "states_districts", as an object keyed by state name, so a name
     * missing there returns null. The whole file is parsed again on every call.
     */
    private ArrayList<String> getDistrictsListForState(String stateName) {
        try {
            String response = Common.getJsonStringFromAssetsFile(getActivity(), "states_districts");
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.optJSONArray(stateName);

                if (jsonArray != null) {
                    ArrayList<String> list = new ArrayList<>();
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
     * The address and date inputs open dialogs when clicked instead of taking typed text. The
     * watchers revalidate the name fields on every keystroke.
     */
    private void findViews(View view) {
        inputLayoutLname = (TextInputLayout) view.findViewById(R.id.input_layout_lname);
        inputLayoutName = (TextInputLayout) view.findViewById(R.id.input_layout_name);
        inputLayoutDob = (TextInputLayout) view.findViewById(R.id.input_layout_date);
        inputLayoutUsername = (TextInputLayout) view.findViewById(R.id.input_layout_username);
        inputLayoutAddress = (TextInputLayout) view.findViewById(R.id.input_layout_address);

        inputFname = (EditText) view.findViewById(R.id.input_fname);
        inputLname = (EditText) view.findViewById(R.id.input_lname);
        inputUsername = (EditText) view.findViewById(R.id.input_username);
        inputAddress = (EditText) view.findViewById(R.id.input_address);
        inputAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddressDialog();
            }
        });
        inputDate = (EditText) view.findViewById(R.id.input_date);
        inputDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog();
            }
        });

        inputFname.addTextChangedListener(new MyTextWatcher(inputFname));
        inputLname.addTextChangedListener(new MyTextWatcher(inputLname));
        // MyTextWatcher has no case for input_username, so this watcher does nothing.
        inputUsername.addTextChangedListener(new MyTextWatcher(inputUsername));
    }

    /**
     * The stored record from the local database. It supplies the e-mail fallback and the user id
     * placed in newdata.
     */
    private User userMain;


    /**
     * Looks up the record for the stored id and uses it without a null check, so a record must
     * exist for that id. The country is fixed to India, not read from the record.
     */
    private void initialization() {
        prefs = MyApplication.getApplication().getSharedPreferences();
        user_id = prefs.getString("logged_user_id", "0");

        userMain = MyApplication.getApplication().getDatabaseHelper().getUserInfo(user_id);

        fname = userMain.getFirst_name();
        lname = userMain.getSurname();
        username = userMain.getLogin_name();
        dob = userMain.getDate_of_birth();
        addressline1 = userMain.getAddress();
        town = userMain.getTown_area();
        country = "India";
        state = userMain.getState();
        dist = userMain.getDistrict();
        pin_no = userMain.getPin_number();

        // `user` is seeded only when a street address is stored. Otherwise it stays empty, and
        // validateAddressline fails until an address comes from the dialog or from setAddress.
        if (addressline1 != null) {
            user.setAddress(addressline1);
            user.setTown_area(town);
            // submitForm stores the state as its index text in state_web_arrays. The editable copy
            // takes the name, which the address dialog and submitForm look up.
            String[] states = getResources().getStringArray(R.array.state_web_arrays);
            // Example: with at least six entries in the array, "5" becomes the name at index 5.
            // "27" past the end, or a name such as "Kerala", is kept as it is.
            user.setState(state != null && state.matches("\\d{1,2}") && Integer.parseInt(state) < states.length ? states[Integer.parseInt(state)] : state);
            user.setDistrict(dist);
            user.setPin_number(pin_no);
        }

    }

    /**
     * Formats epoch milliseconds in the default time zone with the given pattern. For example,
     * getDate(0, "dd-MM-yyyy") gives "01-01-1970" when the zone is UTC.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Starts every input disabled, so the screen is read-only until the edit item enables it. Null
     * or empty values leave their inputs as they are.
     */
    private void setViews() {

        inputFname.setEnabled(false);
        inputLname.setEnabled(false);
        inputUsername.setEnabled(false);
        inputAddress.setEnabled(false);
        inputDate.setEnabled(false);

        // Used only to turn a numeric stored state into its display name.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.state_web_arrays, android.R.layout.simple_spinner_item);

        if (fname != null && !fname.isEmpty()) {
            inputFname.setText(fname);
        }
        if (lname != null && !lname.isEmpty()) {
            inputLname.setText(lname);
        }
        if (username != null && !username.isEmpty()) {
            inputUsername.setText(username);
        }
        if (dob != null && !dob.isEmpty()) {
            inputDate.setText(dob);
        }
        // Parts are joined in the order address, town, country, state, district, pin, each
        // followed by a newline. Null parts are skipped, but an empty town still adds a blank
        // line. The country line keeps this text non-empty.
        String address = "";
        if (addressline1 != null && !addressline1.isEmpty()) {
            address += addressline1 + "\n";
        }
        if (town != null) {
            address += town + "\n";
        }
        if (country != null) {
            address += country + "\n";
        }
        if (state != null) {
            // A stored state of one or two digits is read as an index into state_web_arrays, so
            // "5" shows item 5. Any other value, such as a state name, is added as it is.
            if (!state.matches("\\d{1,2}") || Integer.parseInt(state) >= adapter.getCount()) {
                address += state + "\n";
            } else
                address += adapter.getItem(Integer.parseInt(state)).toString() + "\n";
        }
        if (dist != null) {
            address += dist + "\n";
        }
        if (pin_no != null) {
            address += pin_no + "\n";
        }
        inputAddress.setText(address);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu items for use in the action bar
        inflater.inflate(R.menu.edit_done, menu);
        itemDone = menu.findItem(R.id.action_done);
        itemEdit = menu.findItem(R.id.action_edit_);
    }

    private String errorMsg="";
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // Enabling the address and date inputs is what lets their click handlers open the
            // dialogs.
            case R.id.action_edit_:
                inputFname.setEnabled(true);
                inputLname.setEnabled(true);
                inputUsername.setEnabled(true);
                inputAddress.setEnabled(true);
                inputDate.setEnabled(true);

                itemDone.setVisible(true);
                itemEdit.setVisible(false);

                break;
            // ParseException is only declared by submitForm. The menu switches back to edit mode
            // after the call whatever its outcome.
            case R.id.action_done:
                try {
                    submitForm();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                itemDone.setVisible(false);
                itemEdit.setVisible(true);
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shown as a child fragment. Its result arrives through the static inputDate, not through a
     * callback here.
     */
    public void showDatePickerDialog() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getChildFragmentManager(), "datePicker");
    }

    /**
     * Validators run in the order first name, last name, date of birth, address, and the first
     * failure stops the submit with its error shown and focused. The payload carries the id, date
     * of birth and address parts, but not the names or username.
     */
    private void submitForm() throws ParseException {
        if (!validateFname()) {
            return;
        }
        if (!validateLname()) {
            return;
        }
        if (!validateDob()) {
            return;
        }
        if (!validateAddressline()) {
            return;
        }
        inputFname.setEnabled(false);
        inputLname.setEnabled(false);
        inputUsername.setEnabled(false);
        inputDate.setEnabled(false);
        inputAddress.setEnabled(false);
        newdata = new User();

        // Swap the first two fields of the date (dd-MM-yyyy -> MM-dd-yyyy)
        String date = inputDate.getText().toString();
        // Relies on the dd-MM-yyyy shape that DatePickerFragment writes, and needs at least five
        // characters. Example: "07-03-1990" becomes "03-07-1990" for the payload, while newdata
        // keeps "07-03-1990" for the local database.
        char month1 = date.charAt(3);
        char month2 = date.charAt(4);
        char day1 = date.charAt(0);
        char day2 = date.charAt(1);

        StringBuilder dateb = new StringBuilder(date);
        dateb.setCharAt(0, month1);
        dateb.setCharAt(1, month2);
        dateb.setCharAt(3, day1);
        dateb.setCharAt(4, day2);
        String swappedDate = dateb.toString();

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.state_web_arrays, android.R.layout.simple_spinner_item);
        if (user.getState() != null) {
            // Maps the state name back to its index in state_web_arrays, for example the name at
            // index 5 becomes "5". A name not in the array gives -1, and a null state leaves
            // newdata's state unset.
            int spinnerPosition = adapter.getPosition(user.getState());
            newdata.setState(String.valueOf(spinnerPosition));
        }

        newdata.setUser_id(userMain.getUser_id());
        newdata.setDate_of_birth(date);
        newdata.setAddress(user.getAddress());
        newdata.setTown_area(user.getTown_area());
        newdata.setDistrict(user.getDistrict());
        newdata.setPin_number(user.getPin_number());

        // Sent as an array of {"key":..., "value":...} objects, such as
        // {"key":"Patient_Code_int","value":"42"}.
        JSONArray payload = new JSONArray();
        payload.put(keyValue("Patient_Code_int", user_id));
        payload.put(keyValue("Patient_DOB_date", swappedDate));
        payload.put(keyValue("Patient_Add_var", newdata.getAddress()));
        payload.put(keyValue("Patient_City_int", newdata.getTown_area()));
        payload.put(keyValue("Patient_State_int", newdata.getState()));
        payload.put(keyValue("Patient_district", newdata.getDistrict()));
        payload.put(keyValue("Pincode", newdata.getPin_number()));
        updatePatient(payload.toString());
        // Shown at once. The real outcome is reported later by updatePatient's own toast.
        Toast.makeText(getContext(), "Updating..", Toast.LENGTH_SHORT).show();

    }

    /**
     * String.valueOf turns a null value into the text "null", so missing parts are still sent,
     * under their key. A JSONException only prints a trace and returns whatever was put so far.
     */
    private static JSONObject keyValue(String key, String value) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("key", key);
            entry.put("value", String.valueOf(value));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entry;
    }

    /**
     * Because the watcher calls this on every change, clearing the field shows the error at once
     * and moves focus there. setErrorEnabled(false) removes both the message and the space it
     * took.
     */
    private boolean validateFname() {
        if (inputFname.getText().toString().trim().isEmpty()) {
            inputLayoutName.setError("wrong name");
            requestFocus(inputFname);
            return false;
        } else {
            inputLayoutName.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateLname() {
        if (inputLname.getText().toString().trim().isEmpty()) {
            inputLayoutLname.setError("Enter Last name");
            requestFocus(inputLname);
            return false;
        } else {
            inputLayoutLname.setErrorEnabled(false);
        }

        return true;
    }


    /**
     * Routes each change to the validator for the watched view's id. Views with no matching case
     * are ignored.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.input_fname:
                    validateFname();
                    break;
                case R.id.input_lname:
                    validateLname();
                    break;

            }
        }
    }

    /**
     * Checks only that the field is non-empty, not its format. submitForm's character swap depends
     * on the field being filled by the date picker or by a stored value of the same shape.
     */
    private boolean validateDob() {
        if (inputDate.getText().toString().trim().isEmpty()) {
            inputLayoutDob.setError("Enter Date ofBirth");
            requestFocus(inputDate);
            return false;
        } else {
            inputLayoutDob.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same pattern as the name validators, applied to the trimmed username.
     */
    private boolean validateUsername() {
        String email = inputUsername.getText().toString().trim();
        if (email.isEmpty()) {
            inputLayoutUsername.setError("Enter username");
            requestFocus(inputUsername);
            return false;
        } else {
            inputLayoutUsername.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateAddressline() {
        // The field always shows the country, so it is never empty. An address not entered yet
        // leaves the editable copy's address empty.
        if (inputAddress.getText().toString().trim().isEmpty() || TextUtils.isEmpty(user.getAddress())) {
            inputLayoutAddress.setError("Enter Address ");
            requestFocus(inputAddress);
            return false;
        } else {
            inputLayoutAddress.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * The soft-input mode is set on the activity's window, so it stays in effect after this call.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Always opens at today's date, not at the date already in the field, and writes the result
     * through the static inputDate.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months are zero-based, hence +1. Example: year 1990, month 2, day 7 gives
            // "07-03-1990".
            inputDate.setText(String.format("%02d-%02d-%04d", day, month + 1, year));
        }
    }

    private LocationManager locationManager;

    /**
     * First removes this listener's earlier registrations so that repeated calls do not stack. The
     * coarse provider's last fix is used first and returns early. Failing that, coarse updates are
     * requested every 30 s or 1 m, then the fine provider's last fix is tried, or fine updates
     * every 200 ms with no distance limit. Both requests can end up active together.
     */
    private void initializeLocationManager() {
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(locationListner);

        Criteria myCriteria = new Criteria();
        myCriteria.setAltitudeRequired(false);
        myCriteria.setBearingRequired(false);
        myCriteria.setCostAllowed(false);
        myCriteria.setSpeedRequired(true);
        myCriteria.setSpeedAccuracy(Criteria.NO_REQUIREMENT);
        myCriteria.setPowerRequirement(Criteria.POWER_LOW);
        myCriteria.setAccuracy(Criteria.ACCURACY_FINE);
        // Only enabled providers are returned, and either result can be null.
        String bestProviderFine = locationManager.getBestProvider(myCriteria, true);
        myCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
        String bestProviderCoarse = locationManager.getBestProvider(myCriteria, true);

        if (bestProviderCoarse != null) {
            Location location = locationManager.getLastKnownLocation(bestProviderCoarse);
            if (location != null) {
                setAddress(location);
                return;
            } else
                locationManager.requestLocationUpdates(bestProviderCoarse, 30000, 1, locationListner);
        }

        if (bestProviderFine != null) {
            Location location = locationManager.getLastKnownLocation(bestProviderFine);
            if (location != null)
                setAddress(location);
            else {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
                    locationManager.requestLocationUpdates(bestProviderFine, 200, 0, locationListner);
            }
        }
    }

    /**
     * On the first fix, when a location permission is granted, removes this listener, which ends
     * every request it was registered for, then reverse-geocodes the fix.
     */
    LocationListener locationListner = new LocationListener() {
        public void onLocationChanged(Location location) {
            if (location != null && (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))) {
                locationManager.removeUpdates(this);
                setAddress(location);
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Takes a single geocoder result and fills `user` and the summary field from it. Parts the
     * result lacks show as "null" in the text. An empty result or an IOException changes nothing.
     * The state is stored as the admin-area name, which submitForm then maps to an index.
     */
    private void setAddress(Location location) {
        double longitude = location.getLongitude();
        double latitude = location.getLatitude();
        Geocoder gcd = new Geocoder(getContext(), Locale.getDefault());
        try {
            List<Address> addresses;
            addresses = gcd.getFromLocation(latitude, longitude, 1);
            String address = "";
            if (addresses != null && addresses.size() > 0) {
                address = addresses.get(0).getAddressLine(0) + "\n" + addresses.get(0).getAddressLine(1) + "\n"
                        + addresses.get(0).getSubAdminArea() + "\n" + addresses.get(0).getAdminArea() + "\n"
                        + addresses.get(0).getPostalCode() + "\n" + addresses.get(0).getCountryName();
                user.setAddress(addresses.get(0).getAddressLine(0));
                user.setTown_area(addresses.get(0).getAddressLine(1));
                user.setDistrict(addresses.get(0).getSubAdminArea());
                user.setState(addresses.get(0).getAdminArea());
                user.setPin_number(addresses.get(0).getPostalCode());
                inputAddress.setText(address);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the SOAP call off the main thread, and only when a connection is reported. Otherwise
     * responce stays empty.
     */
    private void updatePatient(final String Jdata) {
        new AsyncTask<Void, Void, Void>() {
            private String responce = "";

            @Override
            protected Void doInBackground(Void... voids) {
                if (Common.isInternetConnected(MyApplication.getApplication())) {
                    try {
                        CallSoap cs = new CallSoap();
                        responce = cs.UpdatePatient(Jdata);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Logs the raw response before it is checked.
                Log.i("~~~~~~~result", responce);
                // Success is detected only by this substring in the raw response. An empty
                // response, from being offline or from a failed call, takes the failure branch.
                // The local database is updated only on success. The application context serves,
                // as the user may have left the page by now.
                if (responce.contains("\"result_status\":\"1\"")) {
                    Toast.makeText(MyApplication.getApplication(), "Update  successful", Toast.LENGTH_LONG).show();
                    MyApplication.getApplication().getDatabaseHelper().updateUserInfo(newdata);
                } else
                    Toast.makeText(MyApplication.getApplication(), R.string.check_network_connection_label, Toast.LENGTH_SHORT).show();
            }
        }.execute(null, null);
    }
}
