/*
 * Shows a scrolling list of line charts built from a patient's stored test readings. onCreateView
 * reads the user id and display names, binds the list and progress bar, then starts a background
 * task. When the device is online, that task downloads the patient's tests, and the results are
 * stored in the local database on the main thread once the fetch returns. setData then reads each
 * of the eight test types back from the database, fills the shared date array with axis labels and
 * turns the values into chart entries. It hands the finished charts to ChartDataAdapter and hides
 * the progress bar.
 */
package com.elterio.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.elterio.classes.CallSoap;
import com.elterio.classes.Common;
import com.elterio.objects.ChartItem;
import com.elterio.objects.LineChartItem;
import com.elterio.objects.PatientTests;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllChartsPatientFragment extends Fragment {

	private ListView listView;
    ProgressBar progressBar ;

    private String[] displayName= null;
	/**
	 * Chart titles indexed by loop position 0 to 7; positions 3 and 4 take their titles from
	 * displayName instead.
	 */
	private String[] valueName = { "Weight", "Temperature", "Hemoglobin",
			"BPSys", "Urine Sugar", "FHR", "Blood Sugar", "Kick Count" };
	/**
	 * Axis labels for each test type, written by setData and read back by getDate; its eight rows
	 * match the eight passes of setData's loop.
	 */
	private String[][] date = new String[8][];
	private SharedPreferences prefs;
	private String user_id;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.activity_all_charts,
				container, false);

        // Must run before setViews, which needs user_id for the request and, through setData,
        // displayName for chart titles.
        initialization();

        findViews(rootView);

		setViews();

		return rootView;

	}

	private void findViews(View rootView) {
		listView = (ListView) rootView.findViewById(R.id.listView1);
		progressBar = (ProgressBar) rootView.findViewById(R.id.temp);

	}

    void initialization() {

        prefs = MyApplication.getApplication().getSharedPreferences();
        user_id = prefs.getString("user_id", "");
        displayName= getResources().getStringArray(R.array.display_name_arrays);

    }

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	private void setViews() {

		new AsyncTask<Void, Void, Void>() {
			ArrayList<ChartItem> list = new ArrayList<ChartItem>();
			private String responce = "";

			@Override
			protected Void doInBackground(Void... params) {

				// When offline, responce stays empty, so onPostExecute skips parsing and charts
				// only what the local database already holds.
				if (Common.isInternetConnected(MyApplication.getApplication())) {
					// The helper's value for the tracker_id column of tbl_patient_tests is sent
					// with the user id in the request.
					String values = MyApplication.getApplication()
							.getDatabaseHelper()
							.getPrimaryKeysInt("tbl_patient_tests", "tracker_id");
					try {
						CallSoap cs = new CallSoap();
						responce = cs.getPatientTests(user_id, values);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			};

			protected void onPostExecute(Void result) {

				// Success is judged by a substring match on the raw response text, before any JSON
				// parsing.
				if (responce.contains("\"result_status\":\"1\"")) {
					try {
						JSONObject obj = new JSONObject(responce);
						parseJsonData(obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Runs on every path, so local data is charted even when the fetch or parse fails,
				// unless the fragment has left its activity by now.
				if (!isAdded()) {
					return;
				}
				setData();

			};

		}.execute(null, null);

	}

	private void setData() {

		ArrayList<ChartItem> list = new ArrayList<ChartItem>();

		// Pass i queries type i + 1; a null result means that type gets no chart, and its date row
		// keeps whatever it held before.
		for (int i = 0; i < 8; i++) {

			String[][] data = MyApplication.getApplication()
					.getDatabaseHelper()
					.getPatientTestValuesForGraph(user_id, (i + 1));
			if (data != null) {

				int count = 0;
				date[i] = new String[data.length];
				for (String[] strings : data) {
					try {

						// Date.toString gives "EEE MMM dd HH:mm:ss zzz yyyy", so characters 4 to 9
						// are month and day, for example "Jan 05". A non-numeric timestamp gets
						// "NA" so that the label count still matches the entry count.
						date[i][count] = new Date(Long.parseLong(strings[1]))
								.toString().substring(4, 10);
					} catch (Exception ex) {
						ex.printStackTrace();
						date[i][count] = "NA";
					}
					count++;
				}

				// Type index 3 stores two numbers as "a/b" and draws both on one chart; "120/80"
				// gives 120 on the first line and 80 on the second, both at x position count. Each
				// value must contain a '/'.
				if (i == 3) {

					count = 0;
					ArrayList<Entry> e1 = new ArrayList<Entry>();
					ArrayList<Entry> e2 = new ArrayList<Entry>();
					for (String[] strings : data) {
						e1.add(new Entry(Float.parseFloat(strings[0].substring(
								0, strings[0].lastIndexOf("/"))), count));
						e2.add(new Entry(
								Float.parseFloat(strings[0]
										.substring(strings[0]
												.lastIndexOf("/") + 1,
												strings[0].length())), count));
						count++;
					}

					list.add(new LineChartItem(generateDataTwoLine(i, e1, e2),
							getActivity().getApplicationContext()));

				} else if (i == 4) {

					// Type index 4 also splits at the last '/', but each half gets its own chart:
					// the part before the slash is titled displayName[8] and the part after it
					// displayName[7].
					count = 0;
					ArrayList<Entry> e1 = new ArrayList<Entry>();
					ArrayList<Entry> e2 = new ArrayList<Entry>();

					for (String[] strings : data) {
						e1.add(new Entry(Float.parseFloat(strings[0].substring(
								0, strings[0].lastIndexOf("/"))), count));
						e2.add(new Entry(
								Float.parseFloat(strings[0]
										.substring(strings[0]
												.lastIndexOf("/") + 1,
												strings[0].length())), count));
						count++;
					}

					list.add(new LineChartItem(generateDataSingleLine(i,
							displayName[8], e1), getActivity()
							.getApplicationContext()));
					list.add(new LineChartItem(generateDataSingleLine(i,
							displayName[7], e2), getActivity()
							.getApplicationContext()));

				} else if (i == 6) {

					// Type index 6 charts only the part before the last '/'. A value with no
					// slash, or with an unparsable part, is plotted as 0, so x positions stay in
					// step with the date labels.
					count = 0;
					ArrayList<Entry> e1 = new ArrayList<Entry>();
					float value;

					for (String[] strings : data) {
						value = 0;
						try {
							value = Float.parseFloat(strings[0].substring(0,
									strings[0].lastIndexOf("/")));
						} catch (Exception e) {

						}
						e1.add(new Entry(value, count));
						count++;
					}
					list.add(new LineChartItem(generateDataSingleLine(i,
							valueName[i], e1), getActivity()
							.getApplicationContext()));

				} else {

					// Every other type holds one number per row; the x position is the row order,
					// which lines up with date[i].
					count = 0;
					ArrayList<Entry> e1 = new ArrayList<Entry>();
					for (String[] strings : data) {
						e1.add(new Entry(Float.parseFloat(strings[0]), count));
						count++;
					}
					list.add(new LineChartItem(generateDataSingleLine(i,
							valueName[i], e1), getActivity()
							.getApplicationContext()));
				}

			}
		}
		// Charts appear in the order the types were processed, and they are inflated with the
		// application context.
		ChartDataAdapter cda = new ChartDataAdapter(getActivity()
				.getApplicationContext(), list);
		listView.setAdapter(cda);

        // The progress bar is hidden only here, after the adapter is set, so it stays visible for
        // the whole download.
        progressBar.setVisibility(View.GONE);
	}

	/**
	 * Each element of PatientsTest becomes a PatientTests row, inserted with the synced flag set
	 * to 1. A missing or mistyped field throws JSONException, which ends the loop with the earlier
	 * rows already inserted.
	 */
	private void parseJsonData(JSONObject jsonData) {

		try {

			JSONArray data = jsonData.getJSONArray("PatientsTest");

			for (int i = 0; i < data.length(); i++) {

				JSONObject testRow = jsonData.getJSONArray("PatientsTest")
						.getJSONObject(i);

				String patient_id = testRow.getString("Patient_Code");
				int tracker_id = testRow.getInt("Test_ID");
				int type = testRow.getInt("Test_Type");
				String testValue = testRow.getString("Test_Value");
				String created = testRow.getString("Created_Date");

				PatientTests test = new PatientTests();
				test.setUser_id(patient_id);
				test.setTracker_id(tracker_id);
				test.setType(type);
				test.setValues(testValue);
				// Keeps the thirteen characters at indexes 6 to 18 of Created_Date, so that string
				// must be at least 19 characters long.
				test.setCreated_date(created.substring(6, 19));
				test.setSynced_with_server(1);

				MyApplication.getApplication().getDatabaseHelper()
						.insertPatientTest(test);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds one LineData with two sets over the labels of type cnt, titled displayName[2] and
	 * displayName[3]. The first set keeps the library's default colour and the second uses the
	 * first VORDIPLOM colour, so the two lines differ.
	 */
	private LineData generateDataTwoLine(int cnt, ArrayList<Entry> e1,
			ArrayList<Entry> e2) {

		LineDataSet d1 = new LineDataSet(e1, displayName[2]);
		d1.setLineWidth(3.5f);
		d1.setCircleSize(6.5f);
		d1.setHighLightColor(Color.rgb(244, 117, 117));
		d1.setDrawValues(false);
		d1.setHighlightEnabled(true);

		LineDataSet d2 = new LineDataSet(e2, displayName[3]);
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
	 * Styled like the two-line chart but with a single set, titled by the caller.
	 */
	private LineData generateDataSingleLine(int cnt, String title,
			ArrayList<Entry> e1) {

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
	 * Fallback x labels, used when a type has no date labels.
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
	 * Copies date[position] into a list, or returns the twelve month names when that row is null
	 * or empty; a type with three readings gets three labels such as "Jan 05".
	 */
	private ArrayList<String> getDate(int position) {

		ArrayList<String> m = null;
		if (date[position] != null && date[position].length > 0) {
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
	 * Delegates each row's view and view type to the ChartItem itself.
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
			return getItem(position).getItemType();
		}

		@Override
		public int getViewTypeCount() {
			// ListView requires every getItemViewType result to lie between 0 and the count minus
			// 1, so each ChartItem type must be 0 or 1.
			return 2;
		}
	}

}
