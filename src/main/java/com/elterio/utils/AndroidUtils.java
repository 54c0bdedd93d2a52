/*
 * Converts dp to whole pixels: at density 2.0, 8 dp gives 16 px.
 */
package com.elterio.utils;

import android.content.Context;

public class AndroidUtils {

	public static int convertToPix(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
