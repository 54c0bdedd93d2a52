/*
 * Shows a diagnosis menu screen whose toolbar up arrow closes it and whose visible buttons open
 * the report log or the report upload screen. onCreate sets the layout and action bar, then looks
 * up the buttons, hides three of them and attaches click listeners. findViews must run before
 * setListeners, because the listeners are set on the button fields that findViews fills.
 */
package com.elterio.activities.mainActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.elterio.activities.FhrRecorderActivity;
import com.elterio.activities.MyApplication;
import com.elterio.activities.R;
import com.elterio.activities.ReportLogActivity;
import com.elterio.activities.UplodeReportActivity;

public class DiagonosisActivity extends AppCompatActivity {

    ActionBar actionBar;
    private Button btnUploadReport,btnUploadFhr,btnViewFhrLog,btnViewLog,btnBookTest;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagonosis);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.diagno_title_label);
        prefs= MyApplication.getApplication().getSharedPreferences();
        findViews();
        setListeners();
        setViews();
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

    }

    private void findViews() {
        btnUploadReport=(Button)findViewById(R.id.btnUploadReport);
        btnUploadFhr=(Button)findViewById(R.id.btnUploadFhr);
        btnViewFhrLog=(Button)findViewById(R.id.btnViewFhrLog);
        btnViewLog=(Button)findViewById(R.id.btnViewLog);
        btnBookTest=(Button)findViewById(R.id.btnBookTest);

        // The booking, FHR log and FHR upload buttons are set to GONE. They take no space in the
        // layout and cannot be tapped, even where a listener is attached.
        btnBookTest.setVisibility(View.GONE);
        btnViewFhrLog.setVisibility(View.GONE);
        btnUploadFhr.setVisibility(View.GONE);
    }

    private void setListeners() {
        btnViewLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts the target screen with an explicit Intent and does not finish
                // this activity, so it stays on the back stack beneath the new screen.
                Intent intent=new Intent();
                intent.setClass(DiagonosisActivity.this,ReportLogActivity.class);
                startActivity(intent);
            }
        });

        btnUploadReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(DiagonosisActivity.this,UplodeReportActivity.class);
                startActivity(intent);
            }
        });

        btnUploadFhr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(DiagonosisActivity.this,FhrRecorderActivity.class);
                startActivity(intent);

            }
        });
    }
}
