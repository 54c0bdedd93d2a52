package com.elterio.utils;

import android.content.Context;
import android.widget.TextView;

import com.elterio.activities.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;

/**
 * The chart's marker: shows an entry's value in the TextView tvContent of the given layout.
 */
public class MyMarkerView extends MarkerView {

	private TextView tvContent;

	public MyMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
		tvContent = (TextView) findViewById(R.id.tvContent);
	}

	public void refreshContent(Entry e) {
		tvContent.setText("" + e.getVal());
	}
}
