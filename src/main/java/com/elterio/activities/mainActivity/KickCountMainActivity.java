package com.elterio.activities.mainActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.elterio.activities.KickCountActivity;
import com.elterio.activities.KickCountReminderActivity;
import com.elterio.activities.KickCountSliderActivity;
import com.elterio.activities.R;

/**
 * Kick-count entry of the test picker: count kicks, the kick guide, or a reminder.
 */
public class KickCountMainActivity extends AppCompatActivity {

    ActionBar actionBar;
    private Button btnCountKicks, btnKickGuide, btnKickReminder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kick_count_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.kick_title_label);
        findViews();
        setListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void findViews() {
        btnCountKicks = (Button) findViewById(R.id.btnCountKicks);
        btnKickGuide = (Button) findViewById(R.id.btnKickGuide);
        btnKickReminder = (Button) findViewById(R.id.btnKickReminder);
    }

    private void setListeners() {
        btnCountKicks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(KickCountMainActivity.this, KickCountActivity.class));
            }
        });

        btnKickGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(KickCountMainActivity.this, KickCountSliderActivity.class));
            }
        });

        btnKickReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(KickCountMainActivity.this, KickCountReminderActivity.class));
            }
        });
    }
}
