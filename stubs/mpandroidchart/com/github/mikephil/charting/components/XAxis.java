package com.github.mikephil.charting.components;

/**
 * Stands in for MPAndroidChart (the chart library), which no registry here serves; this is not
 * its code. It has only what the app calls.
 *
 * The settings of a chart's x axis. They are kept only: the stand-in chart always draws its x
 * labels along the bottom.
 */
public class XAxis {

	public enum XAxisPosition {
		BOTTOM
	}

	private XAxisPosition position = XAxisPosition.BOTTOM;
	private boolean drawGridLines = true;
	private boolean drawAxisLine = true;

	public void setPosition(XAxisPosition pos) {
		position = pos;
	}

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}

	public void setDrawAxisLine(boolean enabled) {
		drawAxisLine = enabled;
	}
}
