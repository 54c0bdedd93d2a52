package com.elterio.objects;

import android.content.Context;
import android.view.View;

/**
 * One row of a chart list. The list's adapter asks each item for its view type and its row view.
 */
public abstract class ChartItem {

	/**
	 * The adapters have two view types, so this must be 0 or 1.
	 */
	public abstract int getItemType();

	/**
	 * Builds the row view, or fills convertView when it is a row of this item's type.
	 */
	public abstract View getView(int position, View convertView, Context c);
}
