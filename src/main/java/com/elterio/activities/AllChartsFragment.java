/*
 * Builds the same chart list as AllChartsActivity, but inside a Fragment, and labels the lines
 * from the display_name_arrays string resource. onCreateView inflates the layout, starts
 * AllGraphDataServices with the saved user id and a receiver pointing here, and then looks up the
 * list and progress views. onReceiveResult parses the JSON into the date and value tables and
 * fills the list with chart items. Because the request is sent from onCreateView, a new one goes
 * out each time the fragment's view is created.
 */
package com.elterio.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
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

public class AllChartsFragment extends Fragment implements
		DownloadReciver.Receiver {

	ProgressBar progressBar;
	private String[] arrayName = { "Weight", "temperature", "BPCompare",
			"BPCompare", "HB", "FHR", "FundalHeight", "UrineProtine",
			"UrineSugar" };
	private String[] valueName = { "Weight", "Temperature", "BPSys", "BPDia",
			"HB", "FHR", "FundalHeight", "UrineProtine", "UrineTest" };
	/**
	 * This is loaded in initialization and read at indexes 0 to 8, so the resource needs at least
	 * nine entries. It supplies the chart line labels shown in place of the JSON keys.
	 */
	private String[] displayName = null;

	private ListView listView;

	private SharedPreferences prefs;// object for all values saved to the
	// preferences
	private String[][] date = new String[9][];
	private double[][] value = new double[9][];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.activity_all_charts,
				container, false);
		// The service is started before the views are looked up. Both run within this call, so
		// listView and progressBar are set before onCreateView returns.
		initialization();
		findViews(rootView);
		return rootView;
	}

	private void findViews(View rootView) {
		listView = (ListView) rootView.findViewById(R.id.listView1);
		progressBar = (ProgressBar) rootView.findViewById( R.id.temp);

	}

	void initialization() {
		displayName = getResources().getStringArray(R.array.display_name_arrays);
		prefs = MyApplication.getApplication().getSharedPreferences();

		DownloadReciver mReceiver = new DownloadReciver(new Handler());
		mReceiver.setReceiver(this);
		// The intent is built with the fragment's context, and the request is started through its
		// host activity.
		Intent intent = new Intent(Intent.ACTION_SYNC, null, getContext(), AllGraphDataServices.class);
		intent.putExtra("PARAM1", prefs.getString("user_id", ""));
		intent.putExtra("PARAM2", "1");
		intent.putExtra("receiver", mReceiver);
		getActivity().startService(intent);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {

		// The codes match AllChartsActivity: 0 shows progress, 1 carries JSON under "result", and
		// 2 carries error text. A result that arrives after the fragment left its activity is
		// dropped.
		if (getActivity() == null) {
			return;
		}
		switch (resultCode) {
		case 0: {
			progressBar.setVisibility(View.VISIBLE);
			break;
		}
		case 1: {
			progressBar.setVisibility(View.GONE);
			String results = resultData.getString("result");
			parseJsonForCharts(results);
			ArrayList<ChartItem> list = new ArrayList<ChartItem>();

			for (int i = 0; i < arrayName.length; i++) {
				if (arrayName[i].contains("BPCompare")) {

					// The two-line chart takes its line labels from displayName[2] and
					// displayName[3]. Other slots use displayName[i]. As in the activity, the i++
					// skips slot 3, so nine slots give eight charts.
					list.add(new LineChartItem(generateDataTwoLine(i,
							arrayName[i]), getActivity().getApplicationContext()));
					i++;
				} else
					list.add(new LineChartItem(generateDataSingleLine(i,
							displayName[i]), getActivity().getApplicationContext()));

			}

			// The application context is passed on, so the adapter and chart items do not hold the
			// host activity.
			ChartDataAdapter cda = new ChartDataAdapter(getActivity().getApplicationContext(), list);

			listView.setAdapter(cda);
			break;
		}
		case 2: {

			progressBar.setVisibility(View.GONE);
			String error = resultData.getString(Intent.EXTRA_TEXT);
			Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();

			break;
		}
		}

	}

	/**
	 * This parses the data exactly as the activity does: the first bad key, date or number ends
	 * the parse for all later slots, and an empty array leaves its slot as it was.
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

						DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy",
								Locale.ENGLISH);
						Date startDate = formatter.parse(shortDate);
						formatter = new SimpleDateFormat("dd-MMM-yyyy",
								Locale.ENGLISH);
						String finalString = formatter.format(startDate);
						// For example, an input of day 7 in month 1 ends up stored as the label
						// "07,Jan".
						date[i][j] = finalString.substring(0, 6).replace('-',
								',');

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
	 * The two lines are labelled displayName[cnt] and displayName[cnt + 1], and both use the x
	 * labels of slot cnt.
	 */
	private LineData generateDataTwoLine(int cnt, String title) {

		ArrayList<Entry> e1 = new ArrayList<Entry>();
		if (value[cnt] != null && value[cnt].length > 0) {

			e1 = new ArrayList<Entry>();
			for (int i = 0; i < value[cnt].length; i++) {
				e1.add(new Entry((float) value[cnt][i], i));
			}

		}

		LineDataSet d1 = new LineDataSet(e1, displayName[cnt]);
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
		LineDataSet d2 = new LineDataSet(e2, displayName[cnt + 1]);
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
	 * Builds a one-line chart for slot cnt, labelled with the given title.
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
	 * Returns the slot's date labels when it has readings, otherwise the twelve month names from
	 * getMonths.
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
	 * Holds a chart type, date labels and two series of values, all kept as strings.
	 */
	private class ChartData {
		String type;
		String[] date;
		String[] value1;
		String[] value2;
	}

	/**
	 * getItemType must return 0 or 1 to fit the two view types declared here, so that rows are
	 * recycled only between views of the same kind.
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
}
