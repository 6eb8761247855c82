/*
 * Answers orientation and pixel width from the context's resources, reading them again at each
 * call rather than keeping them.
 */
package com.jalderex.oxfordreferencingstyleguide;

import android.content.Context;
import android.content.res.Configuration;

public final class ScreenUtils {
	public static boolean isPortrait(final Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Returns the display's width in pixels.
	 */
	public static int getScreenWidth(final Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
