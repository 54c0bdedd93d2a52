package com.elterio.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.elterio.objects.PrimaryInformation;

/**
 * Read-only view of the pregnancy details stored on the phone for the user_id extra, shown when
 * there is no network for the patient card.
 */
public class ViewPrimaryInformationActivity extends AppCompatActivity {

    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_primary_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.primary_info_title_label);

        TextView txtPrimaryInfo = (TextView) findViewById(R.id.txtPrimaryInfo);
        PrimaryInformation info = MyApplication.getApplication().getDatabaseHelper()
                .getPrimaryInfo(getIntent().getStringExtra("user_id"));
        if (info == null) {
            txtPrimaryInfo.setText(R.string.data_not_found_label);
            return;
        }
        StringBuilder text = new StringBuilder();
        addRow(text, R.string.primary_info_lmp_label, info.getDate_lmp());
        addRow(text, R.string.primary_info_edd_label, info.getDate_edd());
        addRow(text, R.string.primary_info_gest_age_label, info.getGest_age());
        addRow(text, R.string.primary_info_first_checkup_label, info.getDate_first_ckh());
        addRow(text, R.string.primary_info_first_pregnancy_label, yesNo(info.getFirst_pregnancy()));
        addRow(text, R.string.primary_info_gravida_label, info.getGravida());
        addRow(text, R.string.primary_info_parity_label, info.getParity());
        addRow(text, R.string.primary_info_abortions_label, info.getAbortion());
        addRow(text, R.string.primary_info_still_births_label, info.getStill_birth());
        addRow(text, R.string.primary_info_living_children_label, info.getLiving_childrens());
        addRow(text, R.string.primary_info_ages_label, info.getAge_list());
        addRow(text, R.string.primary_info_sexes_label, info.getSex_list());
        addRow(text, R.string.primary_info_interval_label, info.getInterval());
        addRow(text, R.string.primary_info_nature_label, info.getNature());
        addRow(text, R.string.primary_info_high_risk_label, yesNo(info.getHigh_risk()));
        txtPrimaryInfo.setText(text.toString());
    }

    private void addRow(StringBuilder text, int label, String value) {
        text.append(getString(label)).append(": ").append(value == null ? "" : value).append('\n');
    }

    private String yesNo(Boolean value) {
        return getString(value != null && value ? R.string.yes_label : R.string.no_label);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
