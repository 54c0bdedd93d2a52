/*
 * Shows a grid of test buttons and, after a short delay, opens the screen for the one tapped.
 * onClick maps each button to a numeric code in the static testFlag and then chooses the target.
 * Codes 1 to 7 open HomeTestActivity after setData loads that test's stored readings into
 * GraphData's static lists. Code 8 opens kick counting, 9 opens symptoms and 10 opens the patient
 * log. setData reads whichever code was set last, so testFlag must be assigned before setData is
 * called.
 */
package com.elterio.activities.mainActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.elterio.activities.MyApplication;
import com.elterio.activities.R;
import com.elterio.classes.GraphData;

import java.util.Date;

public class PatientTestActivity extends AppCompatActivity implements View.OnClickListener {


    private String user_id,userName;
    private ImageButton btnWeight,btnTemperature,btnHB,btnBP,btnUrineTest,btnFHR,btnSugar,btnKick,btnSymptoms,btnViewLog;
    /**
     * Test code shared across all instances; it is 0 until a button is tapped.
     */
    public static int testFlag=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_tests);
        initilization();
        findViews();
        setListners();
        setViews();
    }

    private void setListners() {
        btnWeight.setOnClickListener(this);
        btnTemperature.setOnClickListener(this);
        btnHB.setOnClickListener(this);
        btnBP.setOnClickListener(this);
        btnUrineTest.setOnClickListener(this);
        btnFHR.setOnClickListener(this);
        btnSugar.setOnClickListener(this);
        btnKick.setOnClickListener(this);
        btnSymptoms.setOnClickListener(this);
        btnViewLog.setOnClickListener(this);
    }

    private void findViews() {
        btnWeight=(ImageButton)findViewById(R.id.btnWeight);
        btnTemperature=(ImageButton)findViewById(R.id.btnTemperature);
        btnHB=(ImageButton)findViewById(R.id.btnHB);
        btnBP=(ImageButton)findViewById(R.id.btnBP);
        btnUrineTest=(ImageButton)findViewById(R.id.btnUrineTest);
        btnFHR=(ImageButton)findViewById(R.id.btnFHR);
        btnSugar=(ImageButton)findViewById(R.id.btnSugar);
        btnKick=(ImageButton)findViewById(R.id.btnKick);
        btnSymptoms=(ImageButton)findViewById(R.id.btnSymptoms);
        btnViewLog=(ImageButton)findViewById(R.id.btnViewLog);
    }

    private void initilization() {
        SharedPreferences prefs= MyApplication.getApplication().getSharedPreferences();
        // user_id is null when no user is stored, and it is passed to the graph query unchanged.
        user_id=prefs.getString("user_id",null);
        userName=prefs.getString("username","User");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch(item.getItemId())
        {
            case android.R.id.home:
            {
                finish();
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void setViews() {
        MyApplication.getApplication().getSharedPreferences();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onClick(final View v) {

        // Each tap posts its work 800 ms later on a Handler bound to the calling thread, so the
        // flag change and the navigation happen after that delay rather than during the click.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (v.getId()){
                    case R.id.btnViewLog:
                        testFlag=10;
                        break;
                    case R.id.btnWeight:
                        testFlag=1;
                        break;
                    case R.id.btnTemperature:
                        testFlag=2;
                        break;
                    case R.id.btnBP:
                        testFlag=4;
                        break;
                    case R.id.btnHB:
                        testFlag=3;
                        break;
                    case R.id.btnUrineTest:
                        testFlag=5;
                        break;
                    case R.id.btnKick:
                        testFlag=8;
                        break;
                    case R.id.btnSugar:
                        testFlag=7;
                        break;
                    case R.id.btnFHR:
                        testFlag=6;
                        break;
                    case R.id.btnSymptoms:
                        testFlag=9;
                        break;
                }
                Intent intent=new Intent();
                // Codes 1 to 7 (weight, temperature, HB, BP, urine, FHR, sugar) share
                // HomeTestActivity; the graph data is prepared just before that Intent is started.
                if (testFlag < 8){
                    setData(user_id);
                    intent.setClass(PatientTestActivity.this,HomeTestActivity.class);
                }
                else if (testFlag == 8){
                    intent.setClass(PatientTestActivity.this,KickCountMainActivity.class);
                }else if (testFlag == 9){
                    intent.setClass(PatientTestActivity.this,SymptomsActivity.class);
                }else if (testFlag == 10){
                    intent.setClass(PatientTestActivity.this,PatientLogActivity.class);
                }
                startActivity(intent);
            }
        }, 800);
    }
    /**
     * Clears reading1, reading2 and dates1, then refills them from the rows returned for this user
     * and the current testFlag. Each row holds the stored value text and its time in milliseconds.
     * A null result leaves the lists empty. The title and the four b values are set the same way
     * for every test.
     */
    public static void setData(String user_id) {
        GraphData.reading1.clear();
        GraphData.reading2.clear();
        GraphData.dates1.clear();

        String dat[][] = MyApplication.getApplication().getDatabaseHelper()
                        .getPatientTestValuesForGraph(user_id, testFlag);
        if (dat != null)
        for (String vals[] : dat) {
            // blood pressure and urine test values are stored as "first/second"
            if (testFlag == 4 || testFlag == 5) {
                // For a stored value of "120/80", the part before the last slash (120) goes to
                // reading1 and the part after it (80) goes to reading2. A value without a slash
                // makes lastIndexOf return -1, and substring then throws.
                GraphData.reading1.add(Double.parseDouble(vals[0].substring(0,vals[0].lastIndexOf('/'))));
                GraphData.reading2.add(Double.parseDouble(vals[0].substring(vals[0].lastIndexOf('/')+1,vals[0].length())));
            } else if (testFlag == 7){
                // Sugar keeps only the text before the last slash as its single reading.
                GraphData.reading1.add(Double.parseDouble(vals[0].substring(0,vals[0].lastIndexOf('/'))));
            } else {
                GraphData.reading1.add(Double.parseDouble(vals[0]));
            }
            // Date.toString gives the form "EEE MMM dd HH:mm:ss zzz yyyy", so characters 4 to 15
            // keep the month, day, hour and minute as the point label.
            GraphData.dates1.add((new Date(Long.parseLong(vals[1])).toString()).substring(4,16));
        }
        GraphData.title = "Weight";
        GraphData.b1 = 200;
        GraphData.b2 = 130;
        GraphData.b3 = 90;
        GraphData.b4 = 70;
    }
}
