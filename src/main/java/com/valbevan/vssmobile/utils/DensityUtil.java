package com.valbevan.vssmobile.utils;

import android.content.Context;

/**
 * Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, and adding 0.5 then truncating gives 5.
 */
public class DensityUtil {

	/** dp换算为像素 */
	public static int dipToPx(Context context, double dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
	}
}
