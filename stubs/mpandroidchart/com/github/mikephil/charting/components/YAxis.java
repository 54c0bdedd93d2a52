package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for MPAndroidChart (the chart library), which no registry here serves; this is not
 * its code. It has only what the app calls.
 *
 * The settings of one of a chart's y axes. They are kept only: the stand-in chart scales to its
 * data's minimum and maximum and draws no limit lines.
 */
public class YAxis {

	private List<LimitLine> limitLines = new ArrayList<LimitLine>();
	private boolean startAtZero = true;
	private boolean drawLimitLinesBehindData = false;
	private boolean drawGridLines = true;

	public void addLimitLine(LimitLine l) {
		limitLines.add(l);
	}

	public void removeAllLimitLines() {
		limitLines.clear();
	}

	public void setStartAtZero(boolean enabled) {
		startAtZero = enabled;
	}

	public void setDrawLimitLinesBehindData(boolean enabled) {
		drawLimitLinesBehindData = enabled;
	}

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}
}
