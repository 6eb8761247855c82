package com.jalderex.oxfordreferencingstyleguide;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

public final class NavigationHelper {
	/**
	 * Returns the activity's position in its getActivityClassNames(), or -1 when it is not there.
	 */
	public static int getNavigationIndex(final AndromoActivity activity) {
		final String[] classNames = activity.getActivityClassNames();
		final String packagePrefix = activity.getPackageName() + ".";
		for (int i = 0; i < classNames.length; i++) {
			if (activity.getClass().getName().equals(packagePrefix + classNames[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Home/Up returns to the app's launch screen; any other item is left to the caller.
	 */
	public static boolean handleMenuItem(final Activity activity, final MenuItem item) {
		if (item.getItemId() != android.R.id.home) {
			return false;
		}
		final Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		return true;
	}
}
