/*
 * Shows the latest stored reading for one patient test and lets the user enter and save a new
 * reading; the test kind comes from the static PatientTestActivity.testFlag (1 to 7). onCreate
 * looks up the views, attaches text watchers that keep raw input strings current, adds a graph
 * when data exists, and fills the summary from the database's last value. The Add button swaps the
 * summary rows for the current test's input area. Save validates the shared raw values, stores a
 * PatientTests record stamped with the current time, starts UrbanUpdateService and returns to the
 * summary. Readings are kept as strings, with "-1" meaning nothing entered and two-part tests
 * joined by "/".
 */
package com.elterio.activities.mainActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.elterio.activities.FhrRecorderActivity;
import com.elterio.activities.MyApplication;
import com.elterio.activities.R;
import com.elterio.classes.Common;
import com.elterio.classes.GraphData;
import com.elterio.classes.GraphView;
import com.elterio.objects.PatientTests;
import com.elterio.services.UrbanUpdateService;
import com.elterio.utils.MyMarkerView;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import java.util.Date;

/**
 * Every handler reads PatientTestActivity.testFlag when it runs, so the flag must be set before
 * this activity starts and must stay the same while it is open, or the summary and the saved
 * record will describe different tests.
 */
public class HomeTestActivity extends AppCompatActivity {

    /**
     * Rows 1 and 2 are the ones restored after Cancel and Save. Rows 3, 4, 5, 6 and 7 are the
     * input rows shown for flags 1, 2, 3, 4 and 6. tableRowSave is shown with any input area.
     */
    private TableRow tableRow1, tableRow2, tableRow3, tableRow4, tableRow5, tableRow6;
    private TableRow tableRowSave;
    private TextView txtLastDate, txtValue1, txtValue2;
    private EditText edtWeight, edtTemperature, edtHB, edtBloodSys, edtBloodDia, edtFHR, edtSugar;
    /**
     * Raw text of each input field, updated on every keystroke by setTextWatchers. "-1" means the
     * field holds no digit, and validate rejects it. BloodSys/BloodDia and BloodSugar are later
     * joined with "/" into the stored value.
     */
    protected String weight = "-1";
    protected String BloodSugar = "-1";
    protected String BloodDia = "-1";
    protected String FHR = "-1";
    protected String HB = "-1";
    protected String BloodSys = "-1";
    protected String temperature = "-1";
    private RadioGroup radioGroupMeal;
    /**
     * Kept so that setData can set the title for the current test after onCreate has installed the
     * toolbar.
     */
    ActionBar actionBar;
    /**
     * Assigned only in setGraph.
     */
    private LineChart mChart;
    private LinearLayout llBloodSugar, llUrineTest;
    /**
     * Values picked in the urine galleries, or -1 while nothing is picked. The creatinine gallery
     * writes sugar and the albumin gallery writes protein.
     */
    private int sugar;
    private int protein;
    /**
     * One record is reused for every save in this activity. initilization fixes its user and sync
     * flag, and saveValues overwrites its date, type and values each time.
     */
    private PatientTests mTest;
    private View tableRow7;
    /**
     * Container that setGraphView adds GraphView instances to.
     */
    private FrameLayout llgraph;
    /**
     * Read once in initilization; it can be null when no user_id has been stored.
     */
    private String user_id;
    /**
     * Five-tile pickers for the urine test. They receive adapters only when setViews runs, that is
     * when Add is tapped for flag 5.
     */
    private Gallery gallery_albumin;
    private Gallery gallery_creatinine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        llgraph = (FrameLayout) findViewById(R.id.llgraph);
        gallery_albumin = (Gallery) findViewById(R.id.gallery_albumin);
        gallery_creatinine = (Gallery) findViewById(R.id.gallery_creatinine);
        // Order matters. initilization sets user_id before setData queries with it, and findViews
        // must run before setTextWatchers and setData, because both use the views it looks up.
        initilization();
        findViews();
        setTextWatchers();
        // A graph is added only when GraphData already holds readings; saveValues calls
        // setGraphView again after each insert.
        setGraphView();
        setData();
    }

    private void initilization() {
        // The id is copied into every saved record and is also the key for the last-value lookup
        // in setData.
        user_id = MyApplication.getApplication().getSharedPreferences().getString("user_id", null);
        mTest = new PatientTests();
        mTest.setUser_id(user_id);
        // New records start with the sync flag at 0.
        mTest.setSynced_with_server(0);
    }

    /**
     * Configures chart1 for touch, drag and pinch zoom, with a marker view, an x axis at the
     * bottom without grid lines, and a dashed 4-pixel limit line at 120 on the left axis. It then
     * animates the x axis over 2500 ms.
     */
    private void setGraph() {
        mChart = (LineChart) findViewById(R.id.chart1);
        mChart.setDrawGridBackground(false);

        // no description text
        mChart.setDescription("");
        mChart.setNoDataTextDescription("You need to provide data for the chart.");

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(true);

        // The marker view is the popup the chart shows for a touched entry, using the
        // custom_marker_view layout.
        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);

        // set the marker to the chart
        mChart.setMarkerView(mv);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);

        // The line sits at y = 120 and is drawn dashed with 10-pixel dashes and gaps; its label is
        // placed at the top right.
        LimitLine ll1 = new LimitLine(120f, "Upper Limit");
        ll1.setLineWidth(4f);
        ll1.enableDashedLine(10f, 10f, 0f);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        ll1.setTextSize(10f);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines

        leftAxis.addLimitLine(ll1);

        // Both y axes start at zero, so the limit line and the readings share the same baseline.
        leftAxis.setStartAtZero(true);
        leftAxis.setDrawLimitLinesBehindData(true);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setStartAtZero(true);

        mChart.animateX(2500, Easing.EasingOption.EaseInOutQuart);
    }

    /**
     * Sets the title and the two summary labels for the current test from the latest stored
     * record. When no record exists it shows empty labels and the placeholder date text. Stored
     * values are split on "/" for blood pressure, urine and blood sugar.
     */
    private void setData() {
        // This local record shadows the field mTest, so reading the last value never touches the
        // record that saveValues fills.
        PatientTests mTest = MyApplication.getApplication().getDatabaseHelper().getLastTestValues(user_id, PatientTestActivity.testFlag);
        String value;
        if (mTest != null) {
            value = mTest.getValues();
            // created_date holds epoch milliseconds as text, the form saveValues writes. A
            // non-numeric value would make Long.parseLong throw.
            Date date = new Date(Long.parseLong(mTest.getCreated_date()));
            // The first 20 characters of Date.toString keep the weekday, month, day and time (with
            // a trailing space) and drop the time zone and year.
            txtLastDate.setText(date.toString().substring(0, 20));
        } else {
            value = "";
            txtLastDate.setText(R.string.temp_test_date_time_label);
        }
        // Flags 1, 2, 3 and 6 show a fixed label plus the raw value. Flags 4, 5 and 7 split the
        // stored value into two parts.
        switch (PatientTestActivity.testFlag) {
            case 1:
                // Test## Weight
                actionBar.setTitle(R.string.temp_weight_test_label);
                txtValue1.setText(R.string.temp_weight_label);
                txtValue2.setText(value);
                break;
            case 2:
                //Test## Temperature
                actionBar.setTitle(R.string.temp_test_label);
                txtValue1.setText(R.string.temp_temp_label);
                txtValue2.setText(value);
                break;
            case 3:
                //Test## Hb
                actionBar.setTitle(R.string.temp_hb_test_label);
                txtValue1.setText(R.string.hb_label);
                txtValue2.setText(value);
                break;
            case 4:
                //Test## Blood Pressure
                actionBar.setTitle("BP Test");
                if (mTest != null) {
                    // The value is stored as "sys/dia", so "130/85" shows "Systolic : 130" and
                    // "Diastolic : 85". A value without "/" has no index 1 and would throw.
                    txtValue1.setText("Systolic : " + value.split("/")[0]);
                    txtValue2.setText("Diastolic : " + value.split("/")[1]);
                } else {
                    txtValue1.setText("Systolic : ");
                    txtValue2.setText("Diastolic : ");
                }
                break;
            case 5:
                //Test## Urine
                actionBar.setTitle(R.string.temp_urine_test_label);
                if (mTest != null) {
                    String[] val = value.split("/");
                    // -1 marks a gallery that was not picked, so "250/-1" shows "Sugar : 250" and
                    // an empty protein.
                    val[0] = val[0].contains("-1") ? "" : val[0];
                    val[1] = val[1].contains("-1") ? "" : val[1];
                    txtValue1.setText("Sugar : " + val[0]);
                    txtValue2.setText("Protein : " + val[1]);
                } else {
                    txtValue1.setText("Sugar : ");
                    txtValue2.setText("Protein : ");
                }
                break;
            case 6:
                //Test## FHR
                actionBar.setTitle(R.string.temp_fhr_test_label);
                txtValue1.setText(R.string.temp_fhr_label);
                txtValue2.setText(value);
                break;
            case 7:
                //Test## Blood Sugar
                actionBar.setTitle(R.string.temp_blood_test_label);
                if (mTest != null) {
                    String mealText;
                    // The part after "/" is "true" when saveValues found a checked button whose
                    // label contains "Before"; any other text shows "After Meal".
                    if (value.split("/")[1].contains("true")) {
                        mealText = "Before Meal";
                    } else {
                        mealText = "After Meal";
                    }
                    txtValue1.setText("Blood Sugar : " + value.split("/")[0]);
                    txtValue2.setText(mealText);
                } else {
                    txtValue1.setText(R.string.dia_blood_sugar);
                    txtValue2.setText("");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The toolbar's up arrow (android.R.id.home, enabled in onCreate) closes this screen. Other
     * items go to the default handling, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean actionPerformed;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                actionPerformed = true;
                break;
            default:
                actionPerformed = super.onOptionsItemSelected(item);
        }

        return actionPerformed;
    }

    /**
     * Looks up every view, hides every input area and the save row so that only rows 1 and 2
     * remain visible, and wires the Add, Cancel, Save and FHR-record buttons.
     */
    private void findViews() {

        tableRow1 = (TableRow) findViewById(R.id.tableRow1);
        tableRow2 = (TableRow) findViewById(R.id.tableRow2);
        tableRow3 = (TableRow) findViewById(R.id.tableRow3);
        tableRow3.setVisibility(View.GONE);
        tableRow4 = (TableRow) findViewById(R.id.tableRow4);
        tableRow4.setVisibility(View.GONE);
        tableRow5 = (TableRow) findViewById(R.id.tableRow5);
        tableRow5.setVisibility(View.GONE);
        tableRow6 = (TableRow) findViewById(R.id.tableRow6);
        tableRow6.setVisibility(View.GONE);
        tableRow7 = (TableRow) findViewById(R.id.tableRow7);
        tableRow7.setVisibility(View.GONE);
        tableRowSave = (TableRow) findViewById(R.id.tableRowSave);
        tableRowSave.setVisibility(View.GONE);
        radioGroupMeal = (RadioGroup) findViewById(R.id.radioGroupMeal);
        llBloodSugar = (LinearLayout) findViewById(R.id.llBloodSugar);
        llBloodSugar.setVisibility(View.GONE);
        llUrineTest = (LinearLayout) findViewById(R.id.llUrineTest);
        llUrineTest.setVisibility(View.GONE);

        txtLastDate = (TextView) findViewById(R.id.txtLastDate);
        txtValue1 = (TextView) findViewById(R.id.txtValue1);
        txtValue2 = (TextView) findViewById(R.id.txtValue2);
        edtWeight = (EditText) findViewById(R.id.edtWeight);
        edtTemperature = (EditText) findViewById(R.id.edtTemperature);
        edtHB = (EditText) findViewById(R.id.edtHb);
        edtBloodSys = (EditText) findViewById(R.id.edtSys);
        edtBloodDia = (EditText) findViewById(R.id.edtDia);
        edtFHR = (EditText) findViewById(R.id.edtFHR);
        edtSugar = (EditText) findViewById(R.id.edtSugar);
        ImageView ivRecFhr = (ImageView) findViewById(R.id.ivRecFhr);

        ImageView ivAdd = (ImageView) findViewById(R.id.ivAdd);
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hideViews also hides rows 1 and 2, so entry mode shows only the current test's
                // input area and the save row.
                hideViews();
                switch (PatientTestActivity.testFlag) {
                    case 1:
                        tableRow3.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        tableRow4.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        tableRow5.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        tableRow6.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        // setViews rebuilds both galleries and resets sugar and protein to -1
                        // before the urine area is shown, so each urine entry starts with nothing
                        // picked.
                        setViews();
                        llUrineTest.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        tableRow7.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        llBloodSugar.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                // The save row is shown for every flag, including a flag that matched no case
                // above.
                tableRowSave.setVisibility(View.VISIBLE);
            }
        });

        Button btnCancle = (Button) findViewById(R.id.btnCancle);
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel changes visibility only. Typed text and the raw strings keep their
                // values, so a later Save can still use them.
                hideViews();
                tableRow1.setVisibility(View.VISIBLE);
                tableRow2.setVisibility(View.VISIBLE);
            }
        });

        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveValues();
            }
        });

        // Opens FhrRecorderActivity; nothing is read back from it here.
        ivRecFhr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeTestActivity.this, FhrRecorderActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Hides rows 1 to 7, the save row and both layout-based input areas; each caller then shows
     * what it needs.
     */
    private void hideViews() {
        tableRow1.setVisibility(View.GONE);
        tableRow2.setVisibility(View.GONE);
        tableRow3.setVisibility(View.GONE);
        tableRow4.setVisibility(View.GONE);
        tableRow5.setVisibility(View.GONE);
        tableRow6.setVisibility(View.GONE);
        tableRow7.setVisibility(View.GONE);
        tableRowSave.setVisibility(View.GONE);
        llBloodSugar.setVisibility(View.GONE);
        llUrineTest.setVisibility(View.GONE);
    }

    /**
     * Adds a new GraphView to llgraph only when GraphData.reading1 has at least one entry. Views
     * added earlier are not removed first.
     */
    private void setGraphView() {
        if (GraphData.reading1 != null && GraphData.reading1.size() > 0) {
            GraphView myGraph = new GraphView(this);
            llgraph.addView(myGraph);
        }
    }

    /**
     * Builds the two five-tile urine galleries and their tap listeners. Each listener keeps its
     * own last tapped position and image, so creating new listeners here also forgets any earlier
     * highlight.
     */
    private void setViews() {
        sugar = -1;
        protein = -1;
        // Creatinine tiles show the fixed values 100, 250, 500, 1000 and 2000 with matching
        // images. A tap stores the tile's number in sugar.
        gallery_creatinine.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Text and image are bound only when a view is first inflated; a recycled
                // convertView is returned as it is.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.item_gallery_creatinine, null);
                    ImageView img_gallery_creatinine = (ImageView) convertView.findViewById(R.id.img_gallery_creatinine);
                    TextView txtCreatinineValue = (TextView) convertView.findViewById(R.id.txtCreatinineValue);
                    switch (position) {
                        case 0:
                            txtCreatinineValue.setText("100");
                            img_gallery_creatinine.setBackgroundResource(R.drawable.critical_test_creatinine_1);
                            break;
                        case 1:
                            txtCreatinineValue.setText("250");
                            img_gallery_creatinine.setBackgroundResource(R.drawable.critical_test_creatinine_2);
                            break;
                        case 2:
                            txtCreatinineValue.setText("500");
                            img_gallery_creatinine.setBackgroundResource(R.drawable.critical_test_creatinine_3);
                            break;
                        case 3:
                            txtCreatinineValue.setText("1000");
                            img_gallery_creatinine.setBackgroundResource(R.drawable.critical_test_creatinine_4);
                            break;
                        case 4:
                            txtCreatinineValue.setText("2000");
                            img_gallery_creatinine.setBackgroundResource(R.drawable.critical_test_creatinine_5);
                            break;
                    }
                }
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                // getItem and getItemId both return the position. The tap listener reads the value
                // from the tile's text instead.
                return position;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public int getCount() {
                return 5;
            }
        });

        // Centres the second tile (250). This only scrolls; sugar stays -1 until a tap.
        gallery_creatinine.setSelection(1);
        gallery_creatinine.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Position and image of the last tapped tile, used to undo its highlight. They stay -1
            // and null until the first tap.
            private int savedClickedPosition = -1;
            private ImageView lastSelectedIV = null;

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Child 0 of the tile must be the value text and child 1 the image, matching the
                // item_gallery_creatinine layout. The number is stored even when this tap turns
                // the highlight off.
                String urine_sugar = ((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString();
                sugar = Integer.parseInt(urine_sugar);
                ImageView imagev = (ImageView) ((ViewGroup) view).getChildAt(1);
                // Tapping the same tile again flips it between its selected and plain image, with
                // the view tag holding the state. For example, tapping 500 twice highlights tile 2
                // and then restores critical_test_creatinine_3.
                if (lastSelectedIV != null && savedClickedPosition == position) {
                    if (lastSelectedIV.getTag() == "selected") {
                        switch (savedClickedPosition) {
                            case 0:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_creatinine_1);
                                break;
                            case 1:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_creatinine_2);
                                break;
                            case 2:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_creatinine_3);
                                break;
                            case 3:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_creatinine_4);
                                break;
                            case 4:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_creatinine_5);
                                break;
                        }
                        lastSelectedIV.setTag("not_selected");
                    } else if (lastSelectedIV.getTag() == "not_selected") {
                        switch (savedClickedPosition) {
                            case 0:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_creatinine_1_selected);
                                break;
                            case 1:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_creatinine_2_selected);
                                break;
                            case 2:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_creatinine_3_selected);
                                break;
                            case 3:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_creatinine_4_selected);
                                break;
                            case 4:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_creatinine_5_selected);
                                break;
                        }
                        lastSelectedIV.setTag("selected");
                    }
                } else {
                    // A first tap, or a tap on a different tile: restore the old tile's plain
                    // image if there is one, then highlight this tile and remember it.
                    if (lastSelectedIV != null) {
                        switch (savedClickedPosition) {
                            case 0:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_creatinine_1);
                                break;
                            case 1:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_creatinine_2);
                                break;
                            case 2:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_creatinine_3);
                                break;
                            case 3:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_creatinine_4);
                                break;
                            case 4:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_creatinine_5);
                                break;
                        }
                        lastSelectedIV.setTag("not_selected");
                    }
                    switch (position) {
                        case 0:
                            imagev.setBackgroundResource(R.drawable.critical_test_creatinine_1_selected);
                            imagev.setTag("selected");
                            break;
                        case 1:
                            imagev.setBackgroundResource(R.drawable.critical_test_creatinine_2_selected);
                            imagev.setTag("selected");
                            break;
                        case 2:
                            imagev.setBackgroundResource(R.drawable.critical_test_creatinine_3_selected);
                            imagev.setTag("selected");
                            break;
                        case 3:
                            imagev.setBackgroundResource(R.drawable.critical_test_creatinine_4_selected);
                            imagev.setTag("selected");
                            break;
                        case 4:
                            imagev.setBackgroundResource(R.drawable.critical_test_creatinine_5_selected);
                            imagev.setTag("selected");
                            break;
                    }
                    savedClickedPosition = position;
                    lastSelectedIV = imagev;
                }
            }
        });


        // Same scheme as the creatinine gallery, with the values 10, 30, 100, 300 and 2000,
        // writing protein instead of sugar.
        gallery_albumin.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.item_gallery_albumin, null);
                    ImageView img_gallery_albumin = (ImageView) convertView.findViewById(R.id.img_gallery_albumin);
                    TextView txtAlbuminValue = (TextView) convertView.findViewById(R.id.txtAlbuminValue);
                    switch (position) {
                        case 0:
                            txtAlbuminValue.setText("10");
                            img_gallery_albumin.setBackgroundResource(R.drawable.critical_test_albumin_1);
                            break;
                        case 1:
                            txtAlbuminValue.setText("30");
                            img_gallery_albumin.setBackgroundResource(R.drawable.critical_test_albumin_2);
                            break;
                        case 2:
                            txtAlbuminValue.setText("100");
                            img_gallery_albumin.setBackgroundResource(R.drawable.critical_test_albumin_3);
                            break;
                        case 3:
                            txtAlbuminValue.setText("300");
                            img_gallery_albumin.setBackgroundResource(R.drawable.critical_test_albumin_4);
                            break;
                        case 4:
                            txtAlbuminValue.setText("2000");
                            img_gallery_albumin.setBackgroundResource(R.drawable.critical_test_albumin_5);
                            break;
                    }
                }
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public int getCount() {
                return 5;
            }
        });
        // Centres the second tile (30); protein stays -1 until a tap.
        gallery_albumin.setSelection(1);
        gallery_albumin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private int savedClickedPosition = -1;
            private ImageView lastSelectedIV = null;

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads the tile's number by child index, as for creatinine, so
                // item_gallery_albumin needs the same child order. A tap that turns the highlight
                // off still leaves protein set.
                String urine_protine = ((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString();
                protein = Integer.parseInt(urine_protine);
                ImageView imagev = (ImageView) ((ViewGroup) view).getChildAt(1);
                if (lastSelectedIV != null && savedClickedPosition == position) {
                    if (lastSelectedIV.getTag() == "selected") {
                        switch (savedClickedPosition) {
                            case 0:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_albumin_1);
                                break;
                            case 1:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_albumin_2);
                                break;
                            case 2:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_albumin_3);
                                break;
                            case 3:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_albumin_4);
                                break;
                            case 4:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_albumin_5);
                                break;
                        }
                        lastSelectedIV.setTag("not_selected");
                    } else if (lastSelectedIV.getTag() == "not_selected") {
                        switch (savedClickedPosition) {
                            case 0:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_albumin_1_selected);
                                break;
                            case 1:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_albumin_2_selected);
                                break;
                            case 2:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_albumin_3_selected);
                                break;
                            case 3:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_albumin_4_selected);
                                break;
                            case 4:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_albumin_5_selected);
                                break;
                        }
                        lastSelectedIV.setTag("selected");
                    }
                } else {
                    // lastSelectedIV and savedClickedPosition are assigned together, so both tests
                    // pass from the second distinct tile onward.
                    if (savedClickedPosition != -1 && lastSelectedIV != null) {
                        switch (savedClickedPosition) {
                            case 0:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_albumin_1);
                                break;
                            case 1:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_albumin_2);
                                break;
                            case 2:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_albumin_3);
                                break;
                            case 3:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_albumin_4);
                                break;
                            case 4:
                                lastSelectedIV.setBackgroundResource(R.drawable.critical_test_albumin_5);
                                break;
                        }
                        lastSelectedIV.setTag("not_selected");
                    }
                    switch (position) {
                        case 0:
                            imagev.setBackgroundResource(R.drawable.critical_test_albumin_1_selected);
                            imagev.setTag("selected");
                            break;
                        case 1:
                            imagev.setBackgroundResource(R.drawable.critical_test_albumin_2_selected);
                            imagev.setTag("selected");
                            break;
                        case 2:
                            imagev.setBackgroundResource(R.drawable.critical_test_albumin_3_selected);
                            imagev.setTag("selected");
                            break;
                        case 3:
                            imagev.setBackgroundResource(R.drawable.critical_test_albumin_4_selected);
                            imagev.setTag("selected");
                            break;
                        case 4:
                            imagev.setBackgroundResource(R.drawable.critical_test_albumin_5_selected);
                            imagev.setTag("selected");
                            break;
                    }
                    savedClickedPosition = position;
                    lastSelectedIV = imagev;
                }
            }
        });
    }

    /**
     * Validates the current test, stamps the shared record with the current time, fills its type
     * and values by testFlag, inserts it and starts UrbanUpdateService, then returns to the
     * summary. When validation fails, only an error dialog is shown.
     */
    private void saveValues() {
        if (validate()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(null, 0);
            }
            // The date is stored as epoch milliseconds text, which setData later parses back with
            // Long.parseLong.
            long milliseconds = System.currentTimeMillis();
            mTest.setCreated_date("" + milliseconds);
            Date now = new Date(milliseconds);
            // The summary date updates at once, using the same 20-character cut that setData uses.
            txtLastDate.setText(now.toString().substring(0, 20));
            switch (PatientTestActivity.testFlag) {
                case 1:
                    mTest.setType(1);
                    mTest.setValues(weight);
                    txtValue2.setText(weight);
                    break;
                case 2:
                    mTest.setType(2);
                    mTest.setValues(temperature);
                    txtValue2.setText(temperature);
                    break;
                case 3:
                    mTest.setType(3);
                    mTest.setValues(HB);
                    txtValue2.setText(HB);
                    break;
                case 4:
                    // Stored as "sys/dia", for example "130/85", the form that setData splits on
                    // "/".
                    if (BloodSys != "-1" || BloodDia != "-1") {
                        mTest.setType(4);
                        mTest.setValues(BloodSys + "/" + BloodDia);
                        txtValue1.setText("Systolic : " + BloodSys);
                        txtValue2.setText("Diastolic : " + BloodDia);
                    }
                    break;
                case 5:
                    // Stored as "sugar/protein". A gallery that was not picked stays -1, so
                    // picking only creatinine 250 gives "250/-1".
                    if (sugar != -1 || protein != -1) {
                        mTest.setType(5);
                        mTest.setValues(sugar + "/" + protein);
                        txtValue1.setText("Sugar : " + sugar);
                        txtValue2.setText("Protein : " + protein);
                    }
                    break;
                case 6:
                    mTest.setType(6);
                    mTest.setValues(FHR);
                    txtValue2.setText(FHR);
                    break;
                case 7:
                    // A meal button must be checked, since its label decides the flag. A label
                    // containing "Before" stores "true" and any other label stores "false", giving
                    // for example "120/true".
                    int selected = radioGroupMeal.getCheckedRadioButtonId();
                    RadioButton btn = (RadioButton) findViewById(selected);
                    String before;
                    String mealText;
                    if (btn.getText().toString().contains("Before")) {
                        before = "true";
                        mealText = "Before Meal";
                    } else {
                        before = "false";
                        mealText = "After Meal";
                    }
                    mTest.setType(7);
                    mTest.setValues(BloodSugar + "/" + before);
                    txtValue1.setText("Blood Sugar : " + BloodSugar);
                    txtValue2.setText(mealText);
                    break;
                default:
                    break;
            }

            // The record is inserted locally first. UrbanUpdateService is then started on every
            // successful save.
            MyApplication.getApplication().getDatabaseHelper().insertPatientTest(mTest);

            if (Common.isInternetConnected(this)) {
            }
            Intent service = new Intent(this, UrbanUpdateService.class);
            startService(service);
            hideViews();
            tableRow1.setVisibility(View.VISIBLE);
            tableRow2.setVisibility(View.VISIBLE);
            // Refreshes PatientTestActivity's data for this user before setGraphView checks
            // GraphData.reading1 again.
            PatientTestActivity.setData(user_id);
            setGraphView();
        } else {
            Common.showAlertDialog(this, "Error", getString(R.string.temp_input_correnct_values_label));
        }
    }

    /**
     * Returns true only when the current test has a value below its upper bound: weight under 150,
     * temperature under 110, HB under 25, both blood pressures under 300, FHR under 300 and blood
     * sugar under 300. Urine needs at least one gallery picked. There are no lower bounds, and an
     * unknown flag returns false.
     */
    private boolean validate() {
        boolean result = false;
        switch (PatientTestActivity.testFlag) {
            case 1:
                // The sentinel test must come first. Without it, "-1" would parse to -1 and pass
                // the under-150 check, so "149.5" passes, "150" fails and an empty field fails.
                if (weight != "-1" && Float.parseFloat(weight) < 150) {
                    result = true;
                }
                break;
            case 2:
                if (temperature != "-1" && Float.parseFloat(temperature) < 110) {
                    result = true;
                }
                break;
            case 3:
                if (HB != "-1" && Float.parseFloat(HB) < 25) {
                    result = true;
                }
                break;
            case 4:
                if (BloodSys != "-1" && BloodDia != "-1" && Float.parseFloat(BloodSys) < 300 && Float.parseFloat(BloodDia) < 300) {
                    result = true;
                }
                break;
            case 5:
                // One picked gallery is enough, and the other is saved as -1.
                if (sugar != -1 || protein != -1) {
                    result = true;
                }
                break;
            case 6:
                if (FHR != "-1" && Float.parseFloat(FHR) < 300) {
                    result = true;
                }
                break;
            case 7:
                if (BloodSugar != "-1" && Float.parseFloat(BloodSugar) < 300) {
                    result = true;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Each watcher copies its field into the matching raw string on every change. It resets the
     * string to "-1" when the field holds no digit (empty, or a lone decimal point typed first)
     * and colours the field red when the value is out of its range. The red colour is only a
     * warning and does not block saving.
     */
    private void setTextWatchers() {

        // Weight is coloured red below 45, so typing "4" then "48" turns red at "4" and clears at
        // "48". There is no upper warning, although validate rejects 150 and above.
        edtWeight.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                weight = edtWeight.getText().toString();

                if (weight.matches(".*\\d.*")) {
                    if (Double.parseDouble(weight) < 45) {
                        edtWeight.setBackgroundColor(Color.RED);
                    } else {
                        edtWeight.setBackgroundResource(R.drawable.edittext_background);
                    }
                } else {
                    edtWeight.setBackgroundResource(R.drawable.edittext_background);
                    weight = "-1";
                }
            }
        });

        // Temperature is coloured red above 100: 101 warns and 100 does not. validate still
        // accepts values just under 110.
        edtTemperature.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                temperature = edtTemperature.getText().toString();

                if (temperature.matches(".*\\d.*")) {
                    if (Double.parseDouble(temperature) > 100) {
                        edtTemperature.setBackgroundColor(Color.RED);
                    } else {
                        edtTemperature.setBackgroundResource(R.drawable.edittext_background);
                    }
                } else {
                    edtTemperature.setBackgroundResource(R.drawable.edittext_background);
                    temperature = "-1";
                }
            }
        });

        // Systolic is coloured red above 140, so 141 warns and 140 does not. validate accepts
        // values under 300.
        edtBloodSys.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                BloodSys = edtBloodSys.getText().toString();

                if (BloodSys.matches(".*\\d.*")) {
                    if (Double.parseDouble(BloodSys) > 140) {
                        edtBloodSys.setBackgroundColor(Color.RED);
                    } else {
                        edtBloodSys.setBackgroundResource(R.drawable.edittext_background);
                    }
                } else {
                    edtBloodSys.setBackgroundResource(R.drawable.edittext_background);
                    BloodSys = "-1";
                }
            }
        });

        // Diastolic is coloured red above 90, so 91 warns and 90 does not. validate accepts values
        // under 300.
        edtBloodDia.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                BloodDia = edtBloodDia.getText().toString();

                if (BloodDia.matches(".*\\d.*")) {
                    if (Double.parseDouble(BloodDia) > 90) {
                        edtBloodDia.setBackgroundColor(Color.RED);
                    } else {
                        edtBloodDia.setBackgroundResource(R.drawable.edittext_background);
                    }
                } else {
                    edtBloodDia.setBackgroundResource(R.drawable.edittext_background);
                    BloodDia = "-1";
                }
            }
        });

        // FHR is coloured red outside 110 to 160 inclusive: 109 and 161 warn, while 110 and 160 do
        // not.
        edtFHR.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                FHR = edtFHR.getText().toString();

                if (FHR.matches(".*\\d.*")) {
                    if (Double.parseDouble(FHR) > 160 || Double.parseDouble(FHR) < 110) {
                        edtFHR.setBackgroundColor(Color.RED);
                    } else {
                        edtFHR.setBackgroundResource(R.drawable.edittext_background);
                    }
                } else {
                    edtFHR.setBackgroundResource(R.drawable.edittext_background);
                    FHR = "-1";
                }
            }
        });

        // HB below 11 is coloured red, and 11 up to under 20 gets the normal background. At 20 or
        // more no branch sets a background, so typing "25" keeps the red left by the "2"
        // keystroke.
        edtHB.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                HB = edtHB.getText().toString();

                if (HB.matches(".*\\d.*")) {
                    if (Double.parseDouble(HB) < 11) {
                        edtHB.setBackgroundColor(Color.RED);
                    } else if (Double.parseDouble(HB) < 20) {
                        edtHB.setBackgroundResource(R.drawable.edittext_background);
                    }
                } else {
                    edtHB.setBackgroundResource(R.drawable.edittext_background);
                    HB = "-1";
                }
            }
        });

        // Blood sugar is coloured red above 200, so 201 warns and 200 does not. validate accepts
        // values under 300.
        edtSugar.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                BloodSugar = edtSugar.getText().toString();

                if (BloodSugar.matches(".*\\d.*")) {
                    if (Double.parseDouble(BloodSugar) > 200) {
                        edtSugar.setBackgroundColor(Color.RED);
                    } else {
                        edtSugar.setBackgroundResource(R.drawable.edittext_background);
                    }
                } else {
                    edtSugar.setBackgroundResource(R.drawable.edittext_background);
                    BloodSugar = "-1";
                }
            }
        });
    }
}
