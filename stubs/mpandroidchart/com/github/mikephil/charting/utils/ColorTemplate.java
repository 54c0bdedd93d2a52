package com.github.mikephil.charting.utils;

/**
 * Stands in for MPAndroidChart (the chart library), which no registry here serves; this is not
 * its code. It has only what the app calls.
 *
 * A ready-made colour palette.
 */
public class ColorTemplate {

	public static final int[] VORDIPLOM_COLORS = {
			0xFF7CC576, 0xFFF2C14E, 0xFFF08A4B, 0xFF5BC0EB, 0xFFE56B8A
	};
}
