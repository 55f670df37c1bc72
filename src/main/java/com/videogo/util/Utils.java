package com.videogo.util;

import android.content.Context;

public class Utils {

	/**
	 * Converts a size in dp to pixels for the screen of the given context.
	 */
	public static int dip2px(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
