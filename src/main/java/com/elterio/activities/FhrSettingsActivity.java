/*
 * Edits two float settings, preAmp and postAmp, kept in a private preferences file named
 * "preferences". onCreate shows the stored values. The floating button's click handler parses both
 * fields, saves them and passes them to BeatsProcessor as its new defaults.
 */
package com.elterio.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.priridor.beats.BeatsProcessor;

public class FhrSettingsActivity extends AppCompatActivity
        implements View.OnClickListener {

    private EditText pre;
    private EditText post;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fhr_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Both default to 5 when they were never saved, so the fields first show "5.0" through the
        // string concatenation below.
        float preAmp = preferences.getFloat("preAmp", 5F);
        float postAmp = preferences.getFloat("postAmp", 5F);

        pre = (EditText) findViewById(R.id.preAmp);
        post = (EditText) findViewById(R.id.postAmp);

        pre.setText("" + preAmp);
        post.setText("" + postAmp);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // parseFloat throws on empty or non-numeric text, so both values are read before either
        // is saved, and a bad value saves neither.
        float preChange, postChange;
        try {
            preChange = Float.parseFloat(pre.getText().toString());
            postChange = Float.parseFloat(post.getText().toString());
        } catch (NumberFormatException e) {
            Snackbar.make(view, "Enter a number for each value", Snackbar.LENGTH_LONG).show();
            return;
        }
        // Each key is written in its own apply(), which stores the value asynchronously.
        preferences.edit().putFloat("preAmp", preChange).apply();
        preferences.edit().putFloat("postAmp", postChange).apply();

        // BeatsProcessor's static defaults change only here; onCreate reads the stored values
        // without passing them to BeatsProcessor.
        BeatsProcessor.setPreAmpDefault(preChange);
        BeatsProcessor.setPostAmpDefault(postChange);

        Snackbar.make(view, "Settings Saved ", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

}
