/*
 * Reads sizes from the display metrics of the context's resources; BasePageFragment sizes each
 * background bitmap to the screen.
 */
package com.cylano.solar.util;

import android.content.Context;

public class MetrixUtils {

	public static float pxFromDp(Context context, float dp) {
		// With density 2, 16 dp gives 32 px.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Screen width in pixels.
	 */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Screen height in pixels.
	 */
	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
