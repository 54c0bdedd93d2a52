package com.elterio.utils;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;

/**
 * The chart's marker: a view holding the given layout.
 */
public class MyMarkerView extends MarkerView {

	public MyMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
	}
}
