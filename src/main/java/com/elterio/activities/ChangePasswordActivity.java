/*
 * Lets a logged-in admin or user change their password on the server and then mirror the change in
 * the local database. onCreate calls initialisation before building the action bar, because the
 * subtitle uses the username that initialisation sets. Pressing update first compares the new and
 * confirm fields, then checks the old password against the local database. It then calls the SOAP
 * service on a background thread and reads the reply on the UI thread. On success the stored
 * password, the remember-me choice and both logged-in flags are removed from the shared
 * preferences.
 */
package com.elterio.activities;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elterio.classes.CallSoap;
import com.elterio.classes.Common;
import com.elterio.objects.Admin;
import com.elterio.objects.User;

public class ChangePasswordActivity extends AppCompatActivity {
    private EditText edtOldPassword,edtNewPasword,edtConfirmPasword;
    private Button btnUpdate;
    private SharedPreferences prefs;
    private Admin admin;
    private User user;
    private String admin_id,user_id,username;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initialisation();
        findViews();
        setListners();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.change_password_title_label);
        // username stays null for a midwife session, since initialisation sets it only for admins
        // and users, so no subtitle is shown then.
        if (username!=null){
            actionBar.setSubtitle(username);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initialisation(){
        prefs=MyApplication.getApplication().getSharedPreferences();
        // The flags are checked in the order midwife, admin, then plain user, so a session with
        // several flags set takes the first match; a midwife only sees a toast and the activity
        // finishes.
        if(prefs.getBoolean("is_midwife_already_loggedin", false)){
            Toast.makeText(this, R.string.no_rights_label,Toast.LENGTH_SHORT).show();
            finish();
        }else{
            if(prefs.getBoolean("is_admin_already_loggedin", false)){
                admin_id = prefs.getString("logged_admin_id", "13");
                admin = MyApplication.getApplication().getDatabaseHelper().getAdminInfo(admin_id);
                username=admin.getUsername();
            }else{
                // Any session that is neither midwife nor admin is treated as a user, looked up by
                // the stored user id, which is empty when absent.
                user_id = prefs.getString("user_id", "");
                user = MyApplication.getApplication().getDatabaseHelper().getUserInfo(user_id);
                username=user.getFirst_name()+" "+user.getSurname();
            }
        }
    }

    private void findViews() {
        edtOldPassword=(EditText)findViewById(R.id.edtOldPassword);
        edtNewPasword=(EditText)findViewById(R.id.edtNewPasword);
        edtConfirmPasword=(EditText)findViewById(R.id.edtConfirmPasword);
        btnUpdate=(Button)findViewById(R.id.btnUpdate);
    }

    private void setListners(){
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            private String userName,oldPassword,newPassword;
            @Override
            public void onClick(View v) {
                if (edtNewPasword.getText().toString().equals(edtConfirmPasword.getText().toString())){
                      // Both the local check and the server call use the stored login name, not
                      // the displayed username.
                      userName=prefs.getString("loginName", "");
                      oldPassword=edtOldPassword.getText().toString();
                      newPassword=edtNewPasword.getText().toString();

                    // This local user shadows the field; it is non-null only when the local
                    // database matches the login name and old password.
                    User user= MyApplication.getApplication().getDatabaseHelper().isUserLogin(userName,oldPassword);
                    // An admin session passes this check even without a local match, which leaves
                    // the old password to be checked by the server.
                    if (admin!=null||user!=null){
                        new AsyncTask<Void, Void, Void>() {
                            private String responce="";
                            private String strMsg;
                            @Override
                            protected Void doInBackground(Void... params) {
                                // Without a connection, or when the call throws, responce stays
                                // empty, so onPostExecute falls through to the network-error
                                // toast.
                                if (Common.isInternetConnected(ChangePasswordActivity.this)) {
                                    try {
                                        CallSoap cs = new CallSoap();
                                        responce = cs.updatePassword(userName, oldPassword, newPassword);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                // The reply is matched as text, not parsed. A reply containing
                                // "result_status":"1" counts as success, one containing "0" as an
                                // invalid password, and anything else, including an empty string,
                                // as a network problem.
                                if (responce.contains("\"result_status\":\"1\"")) {
                                    Toast.makeText(ChangePasswordActivity.this, R.string.pwd_change_done_label, Toast.LENGTH_SHORT).show();
                                    // The local copy changes only after the server has accepted,
                                    // so both stores hold the same password; the four preference
                                    // keys are then removed, each in its own apply().
                                    MyApplication.getApplication().getDatabaseHelper().updatePassword(userName, oldPassword, newPassword);
                                    prefs.edit().remove("password").apply();
                                    prefs.edit().remove("remember_me").apply();
                                    prefs.edit().remove("is_admin_already_loggedin").apply();
                                    prefs.edit().remove("is_user_already_loggedin").apply();
                                }
                                else if (responce.contains("\"result_status\":\"0\"")) {
                                    Toast.makeText(ChangePasswordActivity.this, R.string.invalid_label, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ChangePasswordActivity.this, R.string.check_network_connection_label, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }.execute(null, null);
                    }else {
                        Toast.makeText(ChangePasswordActivity.this, "invalid old password", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(ChangePasswordActivity.this, R.string.incorrect_confirm_pwd_label, Toast.LENGTH_SHORT).show();
                }
            }
        });
        edtConfirmPasword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // highlight the confirm field while it does not match the new password
                String newpass = edtNewPasword.getText().toString();
                // The comparison runs only once the confirm text is at least as long as the new
                // password, so a partial entry keeps its current background. With new password
                // "abc": "ab" changes nothing, "abd" turns blue, and "abc" restores the normal
                // background. Editing the new-password field does not re-run this check.
                if (newpass.length() <= s.toString().length() ) {
                    if (!newpass.equals(s.toString())) {
                        edtConfirmPasword.setBackgroundResource(R.drawable.edittext_blue_background);
                    } else {
                        edtConfirmPasword.setBackgroundResource(R.drawable.edittext_background);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
