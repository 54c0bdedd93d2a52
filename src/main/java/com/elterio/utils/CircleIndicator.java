package com.elterio.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.elterio.activities.R;

/**
 * A row of dots, one per page of the ViewPager given to setViewPager. The dot of the current page
 * is drawn in the app's primary colour, the others in light grey, and the row follows the pager
 * as its page changes.
 */
public class CircleIndicator extends LinearLayout {

	private static final int DOT_SIZE_DP = 8;
	private static final int DOT_MARGIN_DP = 4;
	private static final int UNSELECTED_COLOR = Color.rgb(0xBD, 0xBD, 0xBD);

	private final int selectedColor;

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		selectedColor = ContextCompat.getColor(context, R.color.colorPrimary);
	}

	/**
	 * Makes one dot per page of the pager's adapter (set it first), marks the current page and
	 * listens for page changes.
	 */
	public void setViewPager(ViewPager viewPager) {
		removeAllViews();
		int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
		float density = getResources().getDisplayMetrics().density;
		int size = Math.round(DOT_SIZE_DP * density);
		int margin = Math.round(DOT_MARGIN_DP * density);
		for (int i = 0; i < count; i++) {
			View dot = new View(getContext());
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			dot.setBackgroundDrawable(circle);
			LayoutParams params = new LayoutParams(size, size);
			params.setMargins(margin, margin, margin, margin);
			addView(dot, params);
		}
		select(viewPager.getCurrentItem());

		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
	}

	private void select(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			View dot = getChildAt(i);
			dot.setSelected(i == position);
			((GradientDrawable) dot.getBackground()).setColor(i == position ? selectedColor : UNSELECTED_COLOR);
		}
	}
}
