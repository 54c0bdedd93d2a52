package com.github.mikephil.charting.components;

/**
 * Stands in for MPAndroidChart (the chart library), which no registry here serves; this is not
 * its code. It has only what the app calls.
 *
 * A labelled line at a fixed value of a y axis. Its settings are kept only.
 */
public class LimitLine {

	public enum LimitLabelPosition {
		RIGHT_TOP
	}

	private float limit;
	private String label;
	private float lineWidth = 2f;
	private float dashLineLength;
	private float dashSpaceLength;
	private float dashPhase;
	private boolean dashed = false;
	private LimitLabelPosition labelPosition = LimitLabelPosition.RIGHT_TOP;
	private float textSize = 9f;

	public LimitLine(float limit, String label) {
		this.limit = limit;
		this.label = label;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public void enableDashedLine(float lineLength, float spaceLength, float phase) {
		dashLineLength = lineLength;
		dashSpaceLength = spaceLength;
		dashPhase = phase;
		dashed = true;
	}

	public void setLabelPosition(LimitLabelPosition pos) {
		labelPosition = pos;
	}

	public void setTextSize(float size) {
		textSize = size;
	}
}
