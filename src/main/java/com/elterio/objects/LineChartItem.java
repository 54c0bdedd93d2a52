package com.elterio.objects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.elterio.activities.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

/**
 * A chart list row that shows one line chart of the given data.
 */
public class LineChartItem extends ChartItem {

	private LineData mChartData;

	/**
	 * The context is not kept: getView is handed the one to inflate with.
	 */
	public LineChartItem(LineData cd, Context c) {
		mChartData = cd;
	}

	@Override
	public int getItemType() {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, Context c) {
		if (convertView == null
				|| !(convertView.findViewById(R.id.chart) instanceof LineChart)) {
			convertView = LayoutInflater.from(c).inflate(R.layout.list_item_linechart, null);
		}
		LineChart chart = (LineChart) convertView.findViewById(R.id.chart);
		chart.setData(mChartData);
		return convertView;
	}
}
