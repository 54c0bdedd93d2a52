package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for MPAndroidChart (the chart library), which no registry here serves; this is not
 * its code. It has only what the app calls, plus the getters the stand-in chart reads.
 *
 * One line of a chart: its entries, its label and how it is drawn. Line width and circle size
 * are in dp; the circle size is the radius of the circle drawn at each entry.
 */
public class LineDataSet {

	/** Colour of the line and circles of a set that is never given one. */
	private static final int DEFAULT_COLOR = 0xFF4A90D9;

	private List<Entry> yVals;
	private String label;
	private float lineWidth = 1f;
	private float circleSize = 4f;
	private int color = DEFAULT_COLOR;
	private int circleColor = DEFAULT_COLOR;
	private int highLightColor = DEFAULT_COLOR;
	private boolean drawValues = true;
	private boolean highlightEnabled = true;

	/**
	 * A null entry list makes an empty set.
	 */
	public LineDataSet(List<Entry> yVals, String label) {
		this.yVals = yVals != null ? yVals : new ArrayList<Entry>();
		this.label = label;
	}

	public List<Entry> getYVals() {
		return yVals;
	}

	public String getLabel() {
		return label;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setCircleSize(float size) {
		circleSize = size;
	}

	public float getCircleSize() {
		return circleSize;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	public int getCircleColor() {
		return circleColor;
	}

	/** Kept only: the stand-in chart does not highlight. */
	public void setHighLightColor(int color) {
		highLightColor = color;
	}

	/** Kept only: the stand-in chart does not highlight. */
	public void setHighlightEnabled(boolean enabled) {
		highlightEnabled = enabled;
	}

	/** Kept only: the stand-in chart draws no value texts. */
	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}
}
