package com.github.mikephil.charting.animation;

/**
 * Stands in for MPAndroidChart (the chart library), which no registry here serves; this is not
 * its code. It has only what the app calls.
 */
public class Easing {

	/** The curve of a chart animation. */
	public enum EasingOption {
		EaseInOutQuart
	}
}
