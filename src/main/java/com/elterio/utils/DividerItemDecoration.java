/*
 * The divider drawable is read once from the theme. getItemOffsets reserves its height or width
 * beside every row but the last, and onDraw paints it into that gap. Both methods use isLast, so
 * the space reserved and the space painted stay matched.
 */
package com.elterio.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's android:listDivider between the rows of a RecyclerView, under each row but
 * the last. orientation is that of the list: LinearLayoutManager.VERTICAL (1) puts the divider
 * below each row, HORIZONTAL (0) to the right of each item.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

	private final Drawable mDivider;
	private final int mOrientation;

	public DividerItemDecoration(Context context, int orientation) {
		// The TypedArray must be recycled once the drawable has been read from it.
		TypedArray a = context.obtainStyledAttributes(ATTRS);
		mDivider = a.getDrawable(0);
		a.recycle();
		mOrientation = orientation;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// A theme without listDivider leaves mDivider null. The list then gets no gap, and onDraw
		// paints nothing.
		if (mDivider == null || isLast(view, parent, state)) {
			outRect.set(0, 0, 0, 0);
		} else if (mOrientation == LinearLayoutManager.VERTICAL) {
			outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
		} else {
			outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (mDivider == null) {
			return;
		}
		int childCount = parent.getChildCount();
		// Only the children now laid out are visited, so rows that are off screen cost nothing.
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			if (isLast(child, parent, state)) {
				continue;
			}
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			if (mOrientation == LinearLayoutManager.VERTICAL) {
				// Adding translationY keeps the divider attached to a row while that row is
				// animating. A row whose bottom is at 200 with a bottomMargin of 4 gets a divider
				// starting at 204.
				int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
				mDivider.setBounds(parent.getPaddingLeft(), top,
						parent.getWidth() - parent.getPaddingRight(), top + mDivider.getIntrinsicHeight());
			} else {
				int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
				mDivider.setBounds(left, parent.getPaddingTop(),
						left + mDivider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
			}
			mDivider.draw(c);
		}
	}

	private boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
		// With 5 items, only the row at adapter position 4 matches 5 - 1 and so gets no divider.
		return parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
	}
}
