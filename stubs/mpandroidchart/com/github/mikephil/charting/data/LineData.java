package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for MPAndroidChart (the chart library), which no registry here serves; this is not
 * its code. It has only what the app calls, plus the getters the stand-in chart reads.
 *
 * The data of one line chart: the x labels and the data sets drawn over them. An entry's x index
 * points into the label list; the two need not have the same length.
 */
public class LineData {

	private List<String> xVals;
	private List<LineDataSet> dataSets;

	public LineData(List<String> xVals, List<LineDataSet> sets) {
		this.xVals = xVals != null ? xVals : new ArrayList<String>();
		this.dataSets = sets != null ? sets : new ArrayList<LineDataSet>();
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<LineDataSet> getDataSets() {
		return dataSets;
	}
}
