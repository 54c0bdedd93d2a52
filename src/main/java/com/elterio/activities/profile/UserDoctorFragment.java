/*
 * Loads the logged-in user's doctor name, doctor id and doctor contact from the local database and
 * shows them in fields that cannot take focus. The edit item does not open the fields for typing.
 * It swaps the menu icons and starts QrCodeActivity, and a returned scan containing "ElteRio" is
 * looked up through a SOAP call while a non-cancelable progress dialog shows; a successful reply
 * fills all three fields. Done validates the fields in order, sends the patient id and doctor code
 * as key/value JSON, and on success saves the doctor values in the local record. mProgressDialog
 * and newdata are shared between UI code and async callbacks.
 */
package com.elterio.activities.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains user Doctor related details.
 */
public class UserDoctorFragment extends Fragment {
    /**
     * inputUsername holds the doctor id: setViews, the QR lookup and submitForm all use it for
     * that value.
     */
    private EditText inputContact, inputUsername, inputName;
    private TextInputLayout inputLayoutContact, inputLayoutUsername, inputLayoutName;
    /**
     * Created in onActivityResult and dismissed by the QR lookup's callbacks.
     */
    private ProgressDialog mProgressDialog;
    private String user_id = null;
    private String name = null;
    private String contact = null;
    private String doctorId = null;
    private SharedPreferences prefs;
    /**
     * Set by submitForm and read when the update reply arrives, so a later submit replaces the
     * values that reply will save.
     */
    private User newdata;
    private User userMain;
    User user = new User();
    MenuItem itemDone, itemEdit;


    public UserDoctorFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that the edit and done items are created and their clicks delivered here.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_doctor, container, false);
        initialization();
        initialization();
        // The views must be found before setViews fills them, and initialization has to load the
        // values first.
        findViews(rootView);
        setViews();

        return rootView;
    }

    private void findViews(View view) {
        inputLayoutName = (TextInputLayout) view.findViewById(R.id.input_layout_name);
        inputLayoutUsername = (TextInputLayout) view.findViewById(R.id.input_layout_username);
        inputLayoutContact = (TextInputLayout) view.findViewById(R.id.input_layout_contact);
        inputUsername = (EditText) view.findViewById(R.id.input_username);
        inputName = (EditText) view.findViewById(R.id.input_name);
        inputContact = (EditText) view.findViewById(R.id.input_contact);
        inputUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void initialization() {
        prefs = MyApplication.getApplication().getSharedPreferences();
        // "0" is used when no logged user id has been saved.
        user_id = prefs.getString("logged_user_id", "0");
        userMain = MyApplication.getApplication().getDatabaseHelper().getUserInfo(user_id);
        name = userMain.getDoctors_name();
        doctorId = userMain.getDoctors_id();
        contact = userMain.getDoctors_contact_no();
    }

    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    private void setViews() {
        // These fields cannot take focus, so they cannot be typed into; only the stored values or
        // a QR lookup fill them.
        inputName.setFocusable(false);
        inputContact.setFocusable(false);
        inputUsername.setFocusable(false);

        // A null or empty stored value leaves its field blank.
        if (name != null) {
            if (!name.isEmpty()) {
                inputName.setText(name);
            }
        }

        if (contact != null) {
            if (!contact.isEmpty()) {
                inputContact.setText(contact);
            }
        }
        if (doctorId != null) {
            if (!doctorId.isEmpty()) {
                inputUsername.setText(doctorId);
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_done, menu);
        // The two items are kept so that onOptionsItemSelected can swap which one is visible.
        itemDone = menu.findItem(R.id.action_done);
        itemEdit = menu.findItem(R.id.action_edit_);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case R.id.action_edit_:


                itemDone.setVisible(true);
                itemEdit.setVisible(false);
                // Request code 100 must match the check in onActivityResult, or the scan result is
                // ignored.
                startQrCodeActivity();

                break;

            case R.id.action_done:
                try {
                    // A ParseException is only logged, and the icons swap back whatever the
                    // outcome.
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
        // The checks stop at the first failure. Since the fields are not focusable, requestFocus
        // leaves the keyboard alone, and only the error text marks the field.
        if (!validateName()) {
            return;
        }
        if (!validateContact()) {
            return;
        }
        if (!validateDocterId()) {
            return;
        }


        // The fields are already non-focusable; setting this again keeps them read-only after a
        // submit.
        inputName.setFocusable(false);
        inputContact.setFocusable(false);
        inputUsername.setFocusable(false);

        // All three values are kept for the local save, though only the doctor id goes to the
        // server.
        newdata = new User();
        newdata.setUser_id(userMain.getUser_id());
        newdata.setDoctors_id(inputUsername.getText().toString());
        newdata.setDoctors_contact_no(inputContact.getText().toString());
        newdata.setDoctors_name(inputName.getText().toString());

        JSONArray request = new JSONArray();
        try {
            // The request carries the patient id and the doctor id only, e.g.
            // [{"key":"Patient_Code_int","value":"42"},{"key":"Doctor","value":"D7"}]; the name
            // and contact are stored only locally.
            request.put(keyValue("Patient_Code_int", user_id));
            request.put(keyValue("Doctor", inputUsername.getText().toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        updatePatient(request.toString());

        Toast.makeText(getContext(), "Updating..", Toast.LENGTH_SHORT).show();

    }

    private boolean validateName() {
        boolean isValid = false;
        // Whitespace alone counts as empty after trim.
        if (inputName.getText().toString().trim().isEmpty()) {
            inputLayoutName.setError("wrong name");
            requestFocus(inputName);
        } else {
            inputLayoutName.setErrorEnabled(false);
            isValid = true;
        }
        return isValid;
    }

    private boolean validateContact() {
        boolean isValid = false;
        if (inputContact.getText().toString().trim().isEmpty()) {
            inputLayoutContact.setError("Enter Contact");
            requestFocus(inputContact);
        } else {
            inputLayoutContact.setErrorEnabled(false);
            isValid = true;
        }
        return isValid;
    }

    private boolean validateDocterId() {
        boolean isValid = false;
        if (inputUsername.getText().toString().trim().isEmpty()) {
            inputLayoutUsername.setError("Enter Docter Id");
            requestFocus(inputUsername);
        } else {
            inputLayoutUsername.setErrorEnabled(false);
            isValid = true;
        }
        return isValid;
    }

    private void requestFocus(View view) {
        // This runs only when the view really took focus, which these non-focusable fields do not
        // do.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private static JSONObject keyValue(String key, String value) throws JSONException {
        // Builds one {"key":...,"value":...} pair of the form the server request expects.
        JSONObject object = new JSONObject();
        object.put("key", key);
        object.put("value", value);
        return object;
    }

    /**
     * call web service and get the doctor details for the scanned QR code
     */
    private void getQrCodeDetails(final String code) {

        // The lookup runs off the main thread, and onPostExecute applies the result on the main
        // thread.
        new AsyncTask<Void, Void, Void>() {
            private String responce = "";

            @Override
            protected Void doInBackground(Void... params) {
                // Offline, no call is made and the empty response simply dismisses the dialog.
                if (Common.isInternetConnected(getActivity())) {

                    try {
                        CallSoap cs = new CallSoap();
                        responce = cs.getQrCodeDetails(code);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                Log.i("~~~~~~~result", responce);

                // Success is a raw substring match on the reply. A reply without that exact text
                // leaves the fields unchanged.
                if (responce.contains("\"status\":\"1\"")) {
                    setViews(responce);

                }
                // Dismissed here too, so an offline, failed or unknown lookup or an unreadable reply
                // does not leave the screen blocked.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        }.execute(null, null);
    }

    /**
     * set views from the doctor details in the web service response
     */
    private void setViews(String result) {

        try {
            // The expected shape is {"doctor":[{"Doc_Code":...,"Name":...,"Doc_MobNo":...}],...};
            // only the first element of the array is used.
            JSONObject object = new JSONObject(result);
            JSONArray array = object.getJSONArray("doctor");
            // An empty "doctor" array throws here, so none of the three fields is changed.
            JSONObject obj = array.getJSONObject(0);
            inputUsername.setText(obj.getString("Doc_Code"));
            inputName.setText(obj.getString("Name"));
            inputContact.setText(obj.getString("Doc_MobNo"));

            // The dialog is dismissed once all three fields are set. A missing key jumps to the
            // catch, and onPostExecute dismisses it then.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updatePatient(final String Jdata) {

        // Sends the update off the main thread. The outcome is decided only by the substring check
        // in onPostExecute.
        new AsyncTask<Void, Void, Void>() {
            private String responce = "";

            @Override
            protected Void doInBackground(Void... params) {
                // Offline, the call is skipped, and the empty response leads to the network-error
                // toast.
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

                // The application context serves, as the user may have left the page by now.
                if (responce.contains("\"result_status\":\"1\"")) {

                    Toast.makeText(MyApplication.getApplication(),"Update  successful",Toast.LENGTH_LONG).show();
                    // On success the local record takes the doctor id, name and contact captured
                    // in newdata.
                    MyApplication.getApplication().getDatabaseHelper().updateUserInfo(newdata);

                } else {
                    // getting network error
                    Toast.makeText(MyApplication.getApplication(), R.string.check_network_connection_label,
                            Toast.LENGTH_SHORT).show();
                }

            }
        }.execute(null, null);
    }
    void startQrCodeActivity() {
        Intent intent = new Intent(getActivity(), QrCodeActivity.class);
        // Launched from the fragment, so that the result comes back to this fragment's
        // onActivityResult.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or any other request code is ignored.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("result");
            // Only scans containing "ElteRio" are looked up. Anything else gets the
            // invalid-code toast.
            if(result.contains("ElteRio")){
                // code part starting at the last ':'
                result = result.substring(result.lastIndexOf(':'));
                // The task is started before the dialog exists. Its onPostExecute is posted to the
                // main thread, which is still running this method, so the dialog is shown before
                // any dismiss can run. For example, "ElteRio:AB12" becomes ":AB12", with the colon
                // kept.
                getQrCodeDetails(result);
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setMessage(getString(R.string.please_wait_label));
                // Not cancelable, so it stays until the lookup's onPostExecute dismisses it.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            } else {
                Toast.makeText(getActivity(), "Invalid QR Code", Toast.LENGTH_SHORT).show();
            }


        }
    }

}
