/*
 * Loads the logged-in user's record from the local database, using the user id kept in shared
 * preferences, and shows the main number, second number and email in disabled fields. The options
 * menu switches between a view mode and an edit mode. Done runs the three validators in order,
 * builds a JSON array of key/value pairs and sends it through a background SOAP call. Text
 * watchers re-check each field as it changes. The local record is updated from newdata, which
 * submitForm and the async callback share, only when the server's reply reports success.
 */
package com.elterio.activities.profile;

import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.elterio.activities.MyApplication;
import com.elterio.activities.R;
import com.elterio.classes.CallSoap;
import com.elterio.classes.Common;
import com.elterio.objects.User;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows and edits the user's contact details.
 */
public class UserContactInfoFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {
    private EditText inputEmail, inputMobileNumber, inputSecMobileNumber;
    private TextInputLayout inputLayoutEmail, inputLayoutMob, inputLayoutSecMob;
    private static final int RC_SIGN_IN = 9001;
    private LocationManager locationManager;
    private SharedPreferences prefs;
    /**
     * Cached copies of the stored values, filled by initialization and read by setViews; a stored
     * null or empty value leaves its field blank.
     */
    private String user_id = null;
    private String mobile_no = null;
    private String other_mobile_no = null;
    private String email = null;
    private ArrayList<String> mStatesList;
    /**
     * Holds the values from the latest submit; when a pending update's onPostExecute runs, it
     * saves whatever this holds at that moment.
     */
    private User newdata;
    private User userMain;
    User user = new User();
    private String errorMsg = "";
    MenuItem itemDone, itemEdit;

    public UserContactInfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_user_contact_info, container, false);
        initialization();
        initialization();
        // findViews must run before setViews, because setViews writes into the EditTexts it looks
        // up, and initialization must run before both to supply the values.
        findViews(rootView);
        setViews();

        return rootView;
    }

    private void findViews(View view) {
        inputLayoutMob = (TextInputLayout) view.findViewById(R.id.input_layout_mobile_number);
        inputLayoutEmail = (TextInputLayout) view.findViewById(R.id.input_layout_email);
        inputLayoutSecMob = (TextInputLayout) view.findViewById(R.id.input_layout_second_mobile_number);
        inputMobileNumber = (EditText) view.findViewById(R.id.input_mobile_no);
        inputSecMobileNumber = (EditText) view.findViewById(R.id.input_second_mobile_no);
        inputEmail = (EditText) view.findViewById(R.id.input_email);

        // The watchers are attached before setViews fills the fields, so each setText there
        // already runs that field's validator and clears any error on it.
        inputMobileNumber.addTextChangedListener(new MyTextWatcher(inputMobileNumber));
        inputSecMobileNumber.addTextChangedListener(new MyTextWatcher(inputSecMobileNumber));
        inputEmail.addTextChangedListener(new MyTextWatcher(inputEmail));
    }

    private void initialization() {
        prefs = MyApplication.getApplication().getSharedPreferences();
        // "0" is the fallback id when nothing is saved for the logged user.
        user_id = prefs.getString("logged_user_id", "0");
        userMain = MyApplication.getApplication().getDatabaseHelper().getUserInfo(user_id);
        mobile_no = userMain.getContact_number();
        other_mobile_no = userMain.getHusband_number();
        email = userMain.geteMailID();
    }

    private void setViews() {

        // The fields start disabled, and only the edit menu item enables them.
        inputMobileNumber.setEnabled(false);
        inputSecMobileNumber.setEnabled(false);
        inputEmail.setEnabled(false);
        if (mobile_no != null) {
            if (!mobile_no.isEmpty()) {
                inputMobileNumber.setText(mobile_no);
            }
        }
        if (other_mobile_no != null) {
            if (!other_mobile_no.isEmpty()) {
                inputSecMobileNumber.setText(other_mobile_no);
            }
        }

        if (email != null) {
            if (!email.isEmpty()) {
                inputEmail.setText(email);
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_done, menu);
        itemDone = menu.findItem(R.id.action_done);
        itemEdit = menu.findItem(R.id.action_edit_);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case R.id.action_edit_:

                // The edit item only unlocks the fields and swaps the menu icons; nothing is sent
                // until done is chosen.
                inputMobileNumber.setEnabled(true);
                inputSecMobileNumber.setEnabled(true);
                inputEmail.setEnabled(true);

                itemDone.setVisible(true);
                itemEdit.setVisible(false);

                break;

            case R.id.action_done:
                // A ParseException from submitForm is only logged, and the icons are swapped back
                // either way.
                try {
                    submitForm();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                itemDone.setVisible(false);
                itemEdit.setVisible(true);

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void submitForm() throws ParseException {
        // The checks stop at the first failure, so only one field gets focus. For example, an
        // empty main number with a bad email shows the main-number error and never reaches
        // validateEmail here.
        if (!validateMobile()) {
            return;
        }
        if (!validateSecMobile()) {
            return;
        }
        if (!validateEmail()) {
            return;
        }

        // The fields lock again only after all three checks pass; on a failure they stay editable.
        inputMobileNumber.setEnabled(false);
        inputSecMobileNumber.setEnabled(false);
        inputEmail.setEnabled(false);

        newdata = new User();
        newdata.setUser_id(userMain.getUser_id());
        newdata.setContact_number(inputMobileNumber.getText().toString());
        newdata.setHusband_number(inputSecMobileNumber.getText().toString());
        newdata.seteMailID(inputEmail.getText().toString());

        // The request is an array of pairs, e.g.
        // [{"key":"Patient_Code_int","value":"42"},{"key":"Patient_Mob_var","value":"98..."},...],
        // built by keyValue.
        JSONArray request = new JSONArray();
        try {
            request.put(keyValue("Patient_Code_int", user_id));
            request.put(keyValue("Patient_Mob_var", newdata.getContact_number()));
            request.put(keyValue("Patient_SecPhone_var", newdata.getHusband_number()));
            request.put(keyValue("Patient_Email", newdata.geteMailID()));
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error nothing is sent and no toast appears.
            return;
        }
        updatePatient(request.toString());

        // This toast appears as soon as the task starts, before any reply; the outcome toast comes
        // later from onPostExecute.
        Toast.makeText(getContext(), "Updating..", Toast.LENGTH_SHORT).show();

    }

    private boolean validateMobile() {
        boolean isValid = false;
        // The check trims first, so whitespace alone counts as empty. The value sent in submitForm
        // is read untrimmed, so " 98 " passes and goes out with its spaces.
        if (inputMobileNumber.getText().toString().trim().isEmpty()) {
            inputLayoutMob.setError("Enter Mobile number");
            requestFocus(inputMobileNumber);
        } else {
            // Disabling the error clears both the message and the space it reserved under the
            // field.
            inputLayoutMob.setErrorEnabled(false);
            isValid = true;
        }
        return isValid;
    }

    private boolean validateSecMobile() {
        boolean isValid = false;
        if (inputSecMobileNumber.getText().toString().trim().isEmpty()) {
            inputLayoutSecMob.setError("Enter Contact number");
            requestFocus(inputSecMobileNumber);
        } else {
            inputLayoutSecMob.setErrorEnabled(false);
            isValid = true;
        }
        return isValid;
    }

    private boolean validateEmail() {
        boolean isValid = false;
        // This local variable shadows the email field loaded from the database.
        String email = inputEmail.getText().toString().trim();

        if (email.isEmpty() || !isValidEmail(email)) {
            inputLayoutEmail.setError("Enter valid EmailID");
            requestFocus(inputEmail);
        } else {
            inputLayoutEmail.setErrorEnabled(false);
            isValid = true;
        }
        return isValid;
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private static JSONObject keyValue(String key, String value) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("key", key);
        object.put("value", value);
        return object;
    }


    private void requestFocus(View view) {
        // requestFocus returns false when the view cannot take focus, and in that case the
        // keyboard mode is left unchanged.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }


    /**
     * One watcher is created per field, and each watcher remembers its view so that
     * afterTextChanged can choose the matching validator.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void afterTextChanged(Editable editable) {
            // Each edit re-runs only the validator for the field that changed, so an error shows
            // or clears while the user types.
            switch (view.getId()) {

                case R.id.input_mobile_no:
                    validateMobile();
                    break;
                case R.id.input_second_mobile_no:
                    validateSecMobile();
                    break;
                case R.id.input_email:
                    validateEmail();
                    break;
            }
        }
    }

    private void updatePatient(final String Jdata) {

        // The network call runs in doInBackground off the main thread. onPostExecute runs back on
        // the main thread, where toasts and the database update happen.
        new AsyncTask<Void, Void, Void>() {
            // This starts as "" so that when there is no connection, or the call throws, the log
            // and the contains check below still run and the failure toast is shown.
            private String responce = "";

            @Override
            protected Void doInBackground(Void... params) {
                // When offline the SOAP call is skipped entirely, and the empty response leads to
                // the network-error toast.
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
            protected void onPostExecute(Void result) {
                Log.i("~~~~~~~result", responce);

                // Success is a raw substring match, not a parsed field. A response written as
                // "result_status": "1" with a space would count as failure.
                // The application context serves, as the user may have left the page by now.
                if (responce.contains("\"result_status\":\"1\"")) {

                    Toast.makeText(MyApplication.getApplication(),"Update  successful",Toast.LENGTH_LONG).show();
                    // On success the local copy takes the submitted numbers and email, so that
                    // later loads of this screen show them.
                    MyApplication.getApplication().getDatabaseHelper().updateUserInfo(newdata);

                } else {
                    // getting network error
                    Toast.makeText(MyApplication.getApplication(), R.string.check_network_connection_label,
                            Toast.LENGTH_SHORT).show();
                }

            }
        }.execute(null, null);
    }
}
