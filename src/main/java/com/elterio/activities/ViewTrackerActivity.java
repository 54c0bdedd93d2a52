/*
 * Shows one tracker record, read from a string array passed in the launching intent. onCreate
 * reads the extras, binds the views, copies the array's fields into text fields and radio buttons,
 * and finishes when Back is pressed.
 */
package com.elterio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class ViewTrackerActivity extends AppCompatActivity {

    TextView txtViewTrackerDateOfDelivery, txtViewTrackerType;
    EditText edtViewPlace, edtViewComplications,edtViewBirthWeight;
    RadioGroup viewRadioStatus, viewRadioSex;
    Intent intentObj;
    String[] strValueArray;
    RadioButton viewRadioLive, viewRadioStillBirth, viewRadioAbortion,
            viewRadioMale, viewRadioFemale;
    Button btnViewTrackerBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_tracker);

        intentObj = getIntent();
        // The caller passes the record's fields with its position in the caller's list.
        strValueArray = intentObj.getStringArrayExtra("strValueArray");
        // parseInt throws NumberFormatException unless intTrackerPosition holds a decimal integer
        // string, so the extra is required for the screen to open.
        Integer.parseInt(intentObj
                .getStringExtra("intTrackerPosition"));

        findViews();

        setValues();

        btnViewTrackerBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

            }
        });
    }

    private void findViews() {
        edtViewPlace = (EditText) findViewById(R.id.edtViewPlace);
        edtViewComplications = (EditText) findViewById(R.id.edtViewComplications);

        edtViewBirthWeight = (EditText) findViewById(R.id.edtViewBirthWeight);
        viewRadioLive = (RadioButton) findViewById(R.id.viewRadioLive);

        viewRadioStillBirth = (RadioButton) findViewById(R.id.viewRadioStillBirth);
        viewRadioAbortion = (RadioButton) findViewById(R.id.viewRadioAbortion);

        viewRadioMale = (RadioButton) findViewById(R.id.viewRadioMale);
        viewRadioFemale = (RadioButton) findViewById(R.id.viewRadioFemale);

        viewRadioStatus = (RadioGroup) findViewById(R.id.viewRadioStatus);
        viewRadioSex = (RadioGroup) findViewById(R.id.viewRadioSex);

        txtViewTrackerDateOfDelivery = (TextView) findViewById(R.id.txtViewTrackerDateOfDelivery);
        txtViewTrackerType = (TextView) findViewById(R.id.txtViewTrackerType);
        btnViewTrackerBack = (Button) findViewById(R.id.btnViewTrackerBack);
    }

    private void setValues() {
        // Indices 3 to 11 are read, so the array needs at least 12 entries; entries 0 to 2 are not
        // shown.
        txtViewTrackerDateOfDelivery.setText(strValueArray[3]);
        edtViewPlace.setText(strValueArray[4]);
        txtViewTrackerType.setText(strValueArray[5]);
        edtViewComplications.setText(strValueArray[6]);

        // Flags 7, 8 and 9 are checked in that order and only an exact "True" counts; the first
        // match wins, and if none matches the status group stays unchecked.
        if (strValueArray[7].equals("True")) {
            viewRadioLive.setChecked(true);
        } else if (strValueArray[8].equals("True")) {
            viewRadioStillBirth.setChecked(true);
        } else if (strValueArray[9].equals("True")) {
            viewRadioAbortion.setChecked(true);
        }
        edtViewBirthWeight.setText(strValueArray[10]);
        // Anything but an exact "True" at index 11, including "False" or empty text, selects
        // Female.
        if (strValueArray[11].equals("True")) {
            viewRadioMale.setChecked(true);
        } else {
            viewRadioFemale.setChecked(true);
        }
    }
}
