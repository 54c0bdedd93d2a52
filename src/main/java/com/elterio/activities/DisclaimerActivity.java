/*
 * Shows a warning and a description read from a JSON asset, and records that the user accepted
 * them before moving on to login. onCreate finds the views, fills them from the asset, then sets
 * the button listener. Accepting stores a "disclaimer" flag in the shared preferences, opens
 * LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
 */
package com.elterio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elterio.classes.Common;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisclaimerActivity extends AppCompatActivity {
    private Button btnAccept;
    private TextView txtWarning,txtDescription;
    /**
     * Both stay empty strings when the asset is missing, empty or lacks the arrays, so the text
     * views then show nothing.
     */
    private String warning="";
    private String desc="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViews();
        setViews();
        setListeners();
    }

    private void findViews() {
        btnAccept=(Button)findViewById(R.id.btnAccept);
        txtWarning=(TextView)findViewById(R.id.txtWarning);
        txtDescription=(TextView)findViewById(R.id.txtDescription);
    }
    private void setViews(){
        parseTermsOfUseFileForValues("terms_of_use");
        txtWarning.setText(warning);
        txtDescription.setText(desc);
    }

    private void setListeners(){
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes synchronously, so the flag is saved before LoginActivity starts.
                MyApplication.getApplication().getSharedPreferences().edit().putBoolean("disclaimer",true).commit();
                Intent intent=new Intent(DisclaimerActivity.this,LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    private void parseTermsOfUseFileForValues(String fileName){
        String response;
        try {
            response = Common.getJsonStringFromAssetsFile(this, fileName);
            if(!TextUtils.isEmpty(response)){
                JSONObject jsonObject=new JSONObject(response);
                JSONArray jsonArray=jsonObject.optJSONArray("Title");
                if (jsonArray!=null){
                    // Each pass overwrites warning, so only the last element of Title is kept; for
                    // ["a","b"] the text shown is "b". The Content loop below works the same way.
                    for(int i=0;i<jsonArray.length();i++){
                        warning=jsonArray.optString(i).toString();
                    }
                }

                jsonArray=jsonObject.optJSONArray("Content");
                if (jsonArray!=null){
                    for(int i=0;i<jsonArray.length();i++){
                         desc=jsonArray.optString(i).toString();

                    }
                }
            }
        } catch (Exception e) {
            // Invalid JSON throws from the JSONObject constructor and lands here, so both texts
            // stay empty.
            e.printStackTrace();
        }
    }
}
