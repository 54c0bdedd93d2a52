/*
 * Shows a scrolling list of line charts for one user's readings. onCreate starts
 * AllGraphDataServices with the saved user id and a DownloadReciver that points back to this
 * activity. The service reports through onReceiveResult, which parses the returned JSON into the
 * date and value tables and then builds one chart item per reading type for ChartDataAdapter.
 * arrayName, valueName, date and value all share the same nine slot indexes. The two BPCompare
 * slots become a single chart with two lines.
 */
package com.elterio.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elterio.objects.ChartItem;
import com.elterio.objects.LineChartItem;
import com.elterio.services.AllGraphDataServices;
import com.elterio.services.DownloadReciver;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllChartsActivity extends AppCompatActivity implements
        DownloadReciver.Receiver {

    ProgressBar progressBar;
    /**
     * This holds the JSON array key for each of the nine slots. Slots 2 and 3 both read the same
     * BPCompare array.
     */
    private String[] arrayName = { "Weight", "temperature", "BPCompare",
            "BPCompare", "HB", "FHR", "FundalHeight", "UrineProtine",
            "UrineSugar" };
    /**
     * This holds the field read from each JSON object in the slot with the same index. The single
     * BPCompare array therefore yields a BPSys series in slot 2 and a BPDia series in slot 3.
     */
    private String[] valueName = { "Weight", "Temperature", "BPSys", "BPDia",
            "HB", "FHR", "FundalHeight", "UrineProtine", "UrineTest" };
     ActionBar actionbar;

    private ListView listView;

    private SharedPreferences prefs;
    /**
     * These hold the axis labels and readings for each slot, filled by parseJsonForCharts. A slot
     * stays null until its JSON array has at least one entry, and date[i] and value[i] are always
     * created together with the same length.
     */
    private String[][] date = new String[9][];
    private double[][] value = new double[9][];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_charts);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionbar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        actionbar.setTitle(R.string.trends_label);

        prefs = MyApplication.getApplication().getSharedPreferences();

        DownloadReciver mReceiver = new DownloadReciver(new Handler());
        mReceiver.setReceiver(this);
        Intent intent = new Intent(Intent.ACTION_SYNC, null, this, AllGraphDataServices.class);
        // PARAM1 carries the saved user id, or an empty string if none is stored. The service
        // sends its progress and results back through the "receiver" extra.
        intent.putExtra("PARAM1", prefs.getString("user_id", ""));
        intent.putExtra("PARAM2", "1");
        intent.putExtra("receiver", mReceiver);
        startService(intent);
        listView = (ListView) findViewById(R.id.listView1);
        progressBar = (ProgressBar) findViewById( R.id.temp);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData)   {
        // Code 0 shows the progress bar. Code 1 carries the JSON under "result". Code 2 carries an
        // error message under Intent.EXTRA_TEXT. Codes 1 and 2 hide the progress bar. Other codes
        // are ignored.
        switch (resultCode)  {
            case 0: {
                progressBar.setVisibility(View.VISIBLE);

                setProgressBarIndeterminateVisibility(true);
                break;
            }
            case 1: {

                progressBar.setVisibility(View.GONE);
                setProgressBarIndeterminateVisibility(false);
                String results = resultData.getString("result");


                parseJsonForCharts(results);
                ArrayList<ChartItem> list = new ArrayList<ChartItem>();

                // Trace: slots 0 and 1 each get a one-line chart. At i = 2, generateDataTwoLine
                // reads slots 2 and 3, and the i++ inside the branch plus the loop's own increment
                // move on to slot 4. So slot 3 never gets a chart of its own, and nine slots
                // produce eight charts.
                for (int i = 0; i < arrayName.length; i++) {
                    if (arrayName[i].contains("BPCompare")) {

                        list.add(new LineChartItem(generateDataTwoLine(i,
                                arrayName[i]), getApplicationContext()));
                        i++;
                    } else
                        list.add(new LineChartItem(generateDataSingleLine(i,
                                arrayName[i]), getApplicationContext()));

                }
                ChartDataAdapter cda = new ChartDataAdapter(getApplicationContext(), list);
                listView.setAdapter(cda);
                break;
            }
            case 2: {

                progressBar.setVisibility(View.GONE);
                setProgressBarIndeterminateVisibility(false);
                String error = resultData.getString(Intent.EXTRA_TEXT);
                Toast.makeText(this, error, Toast.LENGTH_LONG).show();

                break;
            }
        }
    }

    /**
     * Fills date and value slot by slot, in order. A missing key, an unparsable date or a
     * non-numeric reading ends the whole parse at that point; the exception is only printed, and
     * later slots keep whatever they held before. An empty array leaves its slot unchanged, which
     * is null on the first parse.
     */
    private void parseJsonForCharts(String juString) {

        try {
            JSONObject jMain = new JSONObject(juString);
            for (int i = 0; i < arrayName.length; i++) {

                JSONArray jtemp = jMain
                        .getJSONArray(arrayName[i]);

                if (jtemp.length() != 0) {

                    date[i] = new String[jtemp.length()];
                    value[i] = new double[jtemp.length()];
                    for (int j = 0; j < jtemp.length(); j++) {
                        String shortDate = jMain.getJSONArray(arrayName[i])
                                .getJSONObject(j).getString("Date");

                        // Dates must arrive as day-month-year with numeric months. Each is
                        // rewritten with an abbreviated English month and cut to its first six
                        // characters. For example, day 7 of month 1 becomes "07-Jan", which is
                        // stored as "07,Jan".
                        DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy",
                                Locale.ENGLISH);
                        Date startDate = formatter.parse(shortDate);
                        formatter = new SimpleDateFormat("dd-MMM-yyyy",
                                Locale.ENGLISH);
                        String finalString = formatter.format(startDate);
                        date[i][j] = finalString.substring(0, 6).replace('-',
                                ',');

                        // The reading is fetched as a string and parsed, so both a numeric string
                        // and a JSON number are accepted. Text that is not a number raises
                        // NumberFormatException and ends the parse.
                        value[i][j] = Double.parseDouble(jMain
                                .getJSONArray(arrayName[i]).getJSONObject(j)
                                .getString(valueName[i]));
                    }
                }
            }

        } catch (NumberFormatException e) {

            e.printStackTrace();
        } catch (JSONException e) {

            e.printStackTrace();
        } catch (ParseException e) {

            e.printStackTrace();
        }
    }

    /**
     * Builds one chart from slots cnt and cnt + 1, and each reading's x index is its position in
     * the array. Both lines share the x labels of slot cnt only. The first line keeps the
     * library's default colour, and the second uses the first VORDIPLOM colour.
     */
    private LineData generateDataTwoLine(int cnt, String title) {

        ArrayList<Entry> e1 = new ArrayList<Entry>();
        if (value[cnt] != null && value[cnt].length > 0) {

            e1 = new ArrayList<Entry>();
            for (int i = 0; i < value[cnt].length; i++) {
                e1.add(new Entry((float) value[cnt][i], i));
            }

        }

        LineDataSet d1 = new LineDataSet(e1, valueName[cnt]);
        d1.setLineWidth(3.5f);
        d1.setCircleSize(6.5f);
        d1.setHighLightColor(Color.rgb(244, 117, 117));
        d1.setDrawValues(false);
        d1.setHighlightEnabled(true);
        ArrayList<Entry> e2 = null;
        if (value[cnt + 1] != null && value[cnt + 1].length > 0) {

            e2 = new ArrayList<Entry>();
            for (int i = 0; i < value[cnt + 1].length; i++) {
                e2.add(new Entry((float) value[cnt + 1][i], i));
            }

        }
        LineDataSet d2 = new LineDataSet(e2, valueName[cnt + 1]);
        d2.setLineWidth(3.5f);
        d2.setCircleSize(6.5f);
        d2.setHighLightColor(Color.rgb(244, 117, 117));
        d2.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
        d2.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[0]);

        d2.setDrawValues(false);

        ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
        sets.add(d1);
        sets.add(d2);

        LineData cd = new LineData(getDate(cnt), sets);
        return cd;
    }

    /**
     * Builds a one-line chart for slot cnt, labelled with title, with x indexes matching positions
     * in value[cnt].
     */
    private LineData generateDataSingleLine(int cnt, String title) {

        ArrayList<Entry> e1 = null;
        if (value[cnt] != null && value[cnt].length > 0) {

            e1 = new ArrayList<Entry>();
            for (int i = 0; i < value[cnt].length; i++) {
                e1.add(new Entry((float) value[cnt][i], i));
            }

        }

        LineDataSet d1 = new LineDataSet(e1, title);
        d1.setLineWidth(3.5f);
        d1.setCircleSize(6.5f);
        d1.setHighLightColor(Color.rgb(244, 117, 117));
        d1.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
        d1.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[0]);
        d1.setHighlightEnabled(true);
        d1.setDrawValues(false);

        ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
        sets.add(d1);

        LineData cd = new LineData(getDate(cnt), sets);
        return cd;
    }

    /**
     * These twelve names are the x labels used for any slot that has no readings.
     */
    private ArrayList<String> getMonths() {

        ArrayList<String> m = new ArrayList<String>();
        m.add("Jan");
        m.add("Feb");
        m.add("Mar");
        m.add("Apr");
        m.add("May");
        m.add("Jun");
        m.add("Jul");
        m.add("Aug");
        m.add("Sep");
        m.add("Okt");
        m.add("Nov");
        m.add("Dec");

        return m;
    }

    /**
     * Returns the slot's date labels when it has readings, otherwise the month names. It checks
     * value but copies from date, which relies on parseJsonForCharts always creating both arrays
     * together.
     */
    private ArrayList<String> getDate(int position) {

        ArrayList<String> m = null;

        if (value[position] != null && value[position].length > 0) {

            m = new ArrayList<String>();
            for (int i = 0; i < date[position].length; i++) {
                m.add(i, date[position][i]);
            }

        }

        if (m == null) {
            m = getMonths();
        }
        return m;
    }

    /**
     * Each ChartItem builds its own row view. getItemType must return 0 or 1, because ListView
     * only recycles views across the getViewTypeCount of 2 declared here.
     */
    private class ChartDataAdapter extends ArrayAdapter<ChartItem> {

        public ChartDataAdapter(Context context, List<ChartItem> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItem(position).getView(position, convertView,
                    getContext());
        }

        @Override
        public int getItemViewType(int position) {
            // return the views type
            return getItem(position).getItemType();
        }

        @Override
        public int getViewTypeCount() {
            return 2; // we have 2 different item-types
        }
    }

    /**
     * The toolbar's up arrow closes this activity. Any other item goes to the default handling,
     * and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       boolean  opt= true;
        switch (item.getItemId()) {
            case android.R.id.home:

                finish();
                break;
            default:
                opt=super.onOptionsItemSelected(item);
                break;
        }

        return opt;
    }
}
