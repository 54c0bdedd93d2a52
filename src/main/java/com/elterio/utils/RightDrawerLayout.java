/*
 * DrawerLayout that opens and closes only its end-side drawer, whatever gravity is passed in.
 * Touch interception falls back to false when the base class throws IllegalArgumentException.
 */
package com.elterio.utils;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

public class RightDrawerLayout extends DrawerLayout {
	public RightDrawerLayout(Context context) {
		super(context);
	}

	public RightDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RightDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean value = false;
		try {
			value = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			
		}
		return value;
	}
	
	/**
	 * The gravity argument is ignored, so a START value still closes the END drawer.
	 */
	public void closeDrawer(int gravity){
		super.closeDrawer(Gravity.END);
	}
	
	public void openDrawer(int gravity){
		super.openDrawer(Gravity.END);
	}
}
