/*
 * Records how severe six pregnancy-related symptoms are and saves them as one patient test entry.
 * Tapping a symptom icon toggles a "1"/"0" flag in mTest, swaps the icon background and enables or
 * resets that symptom's seek bar. Each bar's listener updates its "level/max" label when a drag
 * ends. On save, the six bar positions are joined into a slash-separated string and written to the
 * local database through ptest. UrbanUpdateService is then started and the screen closes.
 */
package com.elterio.activities.mainActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elterio.activities.MyApplication;
import com.elterio.activities.R;
import com.elterio.classes.Common;
import com.elterio.objects.PIHTest;
import com.elterio.objects.PatientTests;
import com.elterio.services.UrbanUpdateService;

public class SymptomsActivity extends AppCompatActivity implements View.OnClickListener {
    private static int[] val = new int[6];
    ActionBar actionBar;
    private Button btnSave;
    /**
     * Record object built once in initialization with the user id; saveSymptoms fills in the rest
     * of its fields and inserts it.
     */
    private PatientTests ptest;
    private ImageView img_headache, img_eye_paining, img_vomiting,
            img_foetal_movement, img_bleeding_pv, img_convulsions;
    /**
     * Holds only the per-symptom selected flags that drive the icon toggles; only onClick reads or
     * writes it, and it is never saved itself.
     */
    private PIHTest mTest;
    private SeekBar headacheSeekBar, vomitingSeekBar, eye_painingSeekBar,
            foetal_movementSeekBar, bleeding_pvSeekBar, convulsionsSeekBar;
    private TextView txt_headache, txt_paining, txt_bleeding_pv,
            txt_vomiting, txt_foetal_movement, txt_convulsions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_symtoms);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.symptoms_title_label);
        // Order matters: findViews must run before setListeners, setViews and the scale methods,
        // because they all dereference the view fields. The scale methods run after setViews, so
        // each label first shows the bar's starting progress, e.g. "0/10" for a bar whose max is
        // 10.
        initialization();
        findViews();
        setListeners();
        setViews();
        headacheScale();
        painingScale();
        vomitingScale();
        bleedingPVScale();
        convulsionsScale();
        foetalMovementScale();
    }

    private void initialization() {
        // Falls back to user id "1" when no id is stored in the shared preferences.
        String user_id = MyApplication.getApplication().getSharedPreferences().getString("user_id", "1");
        ptest = new PatientTests();
        ptest.setUser_id(user_id);
        mTest = new PIHTest();
    }

    private void findViews() {
        btnSave = (Button) findViewById(R.id.btnSave);
        img_headache = (ImageView) findViewById(R.id.img_headache);
        img_eye_paining = (ImageView) findViewById(R.id.img_eye_paining);
        img_vomiting = (ImageView) findViewById(R.id.img_vomiting);
        img_foetal_movement = (ImageView) findViewById(R.id.img_foetal_movement);
        img_bleeding_pv = (ImageView) findViewById(R.id.img_bleeding_pv);
        img_convulsions = (ImageView) findViewById(R.id.img_convulsions);

        headacheSeekBar = (SeekBar) findViewById(R.id.headacheSeekBar);
        txt_headache = (TextView) findViewById(R.id.txt_headache);

        // The text views are looked up next to neighbouring bars, but the scale methods decide the
        // real pairing: txt_paining labels eye_painingSeekBar and txt_vomiting labels
        // vomitingSeekBar.
        vomitingSeekBar = (SeekBar) findViewById(R.id.vomitingSeekBar);
        txt_paining = (TextView) findViewById(R.id.txt_paining);

        eye_painingSeekBar = (SeekBar) findViewById(R.id.eye_painingSeekBar);
        txt_vomiting = (TextView) findViewById(R.id.txt_vomiting);

        foetal_movementSeekBar = (SeekBar) findViewById(R.id.foetal_movementSeekBar);
        txt_foetal_movement = (TextView) findViewById(R.id.txt_foetal_movement);

        bleeding_pvSeekBar = (SeekBar) findViewById(R.id.bleeding_pvSeekBar);
        txt_bleeding_pv = (TextView) findViewById(R.id.txt_bleeding_pv);

        convulsionsSeekBar = (SeekBar) findViewById(R.id.convulsionsSeekBar);
        txt_convulsions = (TextView) findViewById(R.id.txt_convulsions);
    }

    /**
     * Only the six icons and the save button route to onClick; the seek bars get their own
     * listeners in the scale methods.
     */
    private void setListeners() {
        img_eye_paining.setOnClickListener(this);
        img_headache.setOnClickListener(this);
        img_vomiting.setOnClickListener(this);
        img_foetal_movement.setOnClickListener(this);
        img_bleeding_pv.setOnClickListener(this);
        img_convulsions.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow just closes the screen, so any selections not yet saved are
            // dropped.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Every bar starts disabled, so a severity can only be set after its icon has been tapped.
     */
    private void setViews() {
        headacheSeekBar.setEnabled(false);
        eye_painingSeekBar.setEnabled(false);
        vomitingSeekBar.setEnabled(false);
        bleeding_pvSeekBar.setEnabled(false);
        foetal_movementSeekBar.setEnabled(false);
        convulsionsSeekBar.setEnabled(false);
    }

    private void saveSymptoms() {
        // Field order is fixed as headache, eye, vomiting, foetal movement, bleeding, convulsions.
        // For example, headache at 3 and convulsions at 1 with the rest unselected gives
        // "3/0/0/0/0/1".
        String values = headacheSeekBar.getProgress() + "/" + eye_painingSeekBar.getProgress()
                + "/" + vomitingSeekBar.getProgress() + "/"
                + foetal_movementSeekBar.getProgress() + "/"
                + bleeding_pvSeekBar.getProgress() + "/"
                + convulsionsSeekBar.getProgress();
        // All six positions at zero means nothing was rated. The user gets a prompt and stays on
        // the screen, and no record is written.
        if (values.equals("0/0/0/0/0/0")) {
            Toast.makeText(SymptomsActivity.this, R.string.symptoms_select_label,
                    Toast.LENGTH_SHORT).show();
        } else {
            // The creation time is stored as the decimal string of epoch milliseconds.
            long milliseconds = System.currentTimeMillis();
            ptest.setCreated_date(milliseconds + "");
            // The record is tagged as type 9 and marked unsynced with 0 before insertion.
            ptest.setType(9);
            ptest.setSynced_with_server(0);
            ptest.setValues(values);
            // The row is written locally first. The update service is then started on every
            // successful save.
            MyApplication.getApplication().getDatabaseHelper()
                    .insertPatientTest(ptest);
            if (Common.isInternetConnected(this)) {
            }
            Intent service = new Intent(SymptomsActivity.this,
                    UrbanUpdateService.class);
            startService(service);
            Toast.makeText(SymptomsActivity.this, R.string.symptoms_stored_label,
                    Toast.LENGTH_SHORT).show();
            // Closing right after the insert keeps the same ptest object from being inserted a
            // second time.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Reused by each icon case to hold that symptom's current flag before toggling it.
        String flag = "";
        switch (v.getId()) {
            case R.id.btnSave:
                saveSymptoms();
                break;
            case R.id.img_headache:
                // Each icon follows the same toggle. TextUtils.equals accepts null, so a flag that
                // was never set counts as unselected and the first tap selects the symptom.
                flag = mTest.getHeadache();
                if (!TextUtils.equals(flag, "1")) {
                    mTest.setHeadache("1");
                    img_headache.setBackgroundResource(R.drawable.critical_test_headache_selected);
                    // Selecting jumps the bar to 1, so a chosen symptom adds a nonzero value to
                    // the saved string unless the user drags it back to 0. This programmatic
                    // change also reaches the bar's onProgressChanged, but the label text changes
                    // only when a drag ends.
                    headacheSeekBar.setProgress(1);
                    headacheSeekBar.setEnabled(true);
                } else {
                    mTest.setHeadache("0");
                    img_headache.setBackgroundResource(R.drawable.critical_test_headache);
                    // Deselecting returns the bar to 0 and disables it, so that symptom saves as
                    // 0.
                    headacheSeekBar.setProgress(0);
                    headacheSeekBar.setEnabled(false);
                }
                break;
            // Same toggle as headache, applied to the eye symptom, its icon pair and
            // eye_painingSeekBar.
            case R.id.img_eye_paining:
                flag = mTest.getEye_paining();
                if (!TextUtils.equals(flag, "1")) {
                    mTest.setEye_paining("1");
                    img_eye_paining.setBackgroundResource(R.drawable.critical_test_eye_selected);
                    eye_painingSeekBar.setProgress(1);
                    eye_painingSeekBar.setEnabled(true);
                } else {
                    mTest.setEye_paining("0");
                    img_eye_paining.setBackgroundResource(R.drawable.critical_test_eye);
                    eye_painingSeekBar.setProgress(0);
                    eye_painingSeekBar.setEnabled(false);
                }
                break;
            // Same toggle for vomiting and its bar.
            case R.id.img_vomiting:
                flag = mTest.getVomiting();
                if (!TextUtils.equals(flag, "1")) {
                    mTest.setVomiting("1");
                    img_vomiting.setBackgroundResource(R.drawable.critical_test_vomit_selected);
                    vomitingSeekBar.setProgress(1);
                    vomitingSeekBar.setEnabled(true);
                } else {
                    mTest.setVomiting("0");
                    img_vomiting.setBackgroundResource(R.drawable.critical_test_vomit);
                    vomitingSeekBar.setProgress(0);
                    vomitingSeekBar.setEnabled(false);
                }
                break;
            // Same toggle for foetal movement and its bar.
            case R.id.img_foetal_movement:
                flag = mTest.getFoetal_movement();
                if (!TextUtils.equals(flag, "1")) {
                    mTest.setFoetal_movement("1");
                    img_foetal_movement.setBackgroundResource(R.drawable.critical_test_foetal_movement_selected);
                    foetal_movementSeekBar.setProgress(1);
                    foetal_movementSeekBar.setEnabled(true);
                } else {
                    mTest.setFoetal_movement("0");
                    img_foetal_movement.setBackgroundResource(R.drawable.critical_test_foetal_movement);
                    foetal_movementSeekBar.setProgress(0);
                    foetal_movementSeekBar.setEnabled(false);
                }
                break;
            // Same toggle for bleeding and its bar.
            case R.id.img_bleeding_pv:
                flag = mTest.getBleeding_pv();
                if (!TextUtils.equals(flag, "1")) {
                    mTest.setBleeding_pv("1");
                    img_bleeding_pv.setBackgroundResource(R.drawable.critical_test_bleeding_pv_selected);
                    bleeding_pvSeekBar.setProgress(1);
                    bleeding_pvSeekBar.setEnabled(true);
                } else {
                    mTest.setBleeding_pv("0");
                    img_bleeding_pv.setBackgroundResource(R.drawable.critical_test_bleeding_pv);
                    bleeding_pvSeekBar.setProgress(0);
                    bleeding_pvSeekBar.setEnabled(false);
                }
                break;
            // Same toggle for convulsions and its bar.
            case R.id.img_convulsions:
                flag = mTest.getConvulsions();
                if (!TextUtils.equals(flag, "1")) {
                    mTest.setConvulsions("1");
                    img_convulsions.setBackgroundResource(R.drawable.critical_test_convulsions_selected);
                    convulsionsSeekBar.setProgress(1);
                    convulsionsSeekBar.setEnabled(true);
                } else {
                    mTest.setConvulsions("0");
                    img_convulsions.setBackgroundResource(R.drawable.critical_test_convulsions);
                    convulsionsSeekBar.setProgress(0);
                    convulsionsSeekBar.setEnabled(false);
                }
                break;
        }
    }

    /**
     * Sets the headache label to the bar's current "progress/max" and attaches a listener that
     * refreshes it. Each scale method below repeats this with its own bar and label.
     */
    public void headacheScale() {
        txt_headache.setText(headacheSeekBar.getProgress() + "/"
                + headacheSeekBar.getMax());
        headacheSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    // Per-listener copy of the latest position. Because onProgressChanged also
                    // fires for programmatic setProgress calls, it tracks the icon toggles too.
                    int progress = 0;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progresValue,
                                                  boolean fromUser) {
                        progress = progresValue;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The label is refreshed only when the finger lifts, not on every step of
                        // a drag.
                        txt_headache.setText(progress + "/" + seekBar.getMax());
                    }
                });
    }

    /**
     * Labels eye_painingSeekBar through txt_paining, in the same way as headacheScale.
     */
    public void painingScale() {
        txt_paining.setText(eye_painingSeekBar.getProgress() + "/"
                + eye_painingSeekBar.getMax());
        eye_painingSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    int progress = 0;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progresValue,
                                                  boolean fromUser) {
                        progress = progresValue;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Shows the last tracked position against the bar's max after a drag on
                        // the eye bar.
                        txt_paining.setText(progress + "/" + seekBar.getMax());
                    }
                });
    }

    /**
     * Labels vomitingSeekBar through txt_vomiting, in the same way as headacheScale.
     */
    public void vomitingScale() {
        txt_vomiting.setText(vomitingSeekBar.getProgress() + "/"
                + vomitingSeekBar.getMax());
        vomitingSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    int progress = 0;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progresValue,
                                                  boolean fromUser) {
                        progress = progresValue;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Refreshes the vomiting label when the drag ends.
                        txt_vomiting.setText(progress + "/" + seekBar.getMax());
                    }
                });
    }

    /**
     * Labels foetal_movementSeekBar through txt_foetal_movement, in the same way as headacheScale.
     */
    public void foetalMovementScale() {
        txt_foetal_movement.setText(foetal_movementSeekBar.getProgress() + "/"
                + foetal_movementSeekBar.getMax());
        foetal_movementSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    int progress = 0;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progresValue,
                                                  boolean fromUser) {
                        progress = progresValue;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Refreshes the foetal movement label when the drag ends.
                        txt_foetal_movement.setText(progress + "/" + seekBar.getMax());
                    }
                });
    }

    /**
     * Labels convulsionsSeekBar through txt_convulsions, in the same way as headacheScale.
     */
    public void convulsionsScale() {
        txt_convulsions.setText(convulsionsSeekBar.getProgress() + "/"
                + convulsionsSeekBar.getMax());
        convulsionsSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    int progress = 0;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progresValue,
                                                  boolean fromUser) {
                        progress = progresValue;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Refreshes the convulsions label when the drag ends.
                        txt_convulsions.setText(progress + "/" + seekBar.getMax());
                    }
                });
    }

    /**
     * Labels bleeding_pvSeekBar through txt_bleeding_pv, in the same way as headacheScale.
     */
    public void bleedingPVScale() {
        txt_bleeding_pv.setText(bleeding_pvSeekBar.getProgress() + "/"
                + bleeding_pvSeekBar.getMax());
        bleeding_pvSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    int progress = 0;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progresValue,
                                                  boolean fromUser) {
                        progress = progresValue;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Refreshes the bleeding label when the drag ends, using the position last
                        // reported to this listener.
                        txt_bleeding_pv.setText(progress + "/" + seekBar.getMax());
                    }
                });
    }

}
