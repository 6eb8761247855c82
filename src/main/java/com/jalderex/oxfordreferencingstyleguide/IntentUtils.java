package com.jalderex.oxfordreferencingstyleguide;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class IntentUtils {
	/**
	 * Returns a chooser that sends the app's name and its store page link as text.
	 */
	public static Intent createShareIntent(final Context context) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)
				+ " https://play.google.com/store/apps/details?id=" + context.getPackageName());
		return Intent.createChooser(intent, context.getString(R.string.options_menu_share));
	}

	/**
	 * smsto opens a new message to the recipient; sms views the URI.
	 */
	public static Intent createSmsIntent(final Uri uri, final String scheme) {
		return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
	}

	/**
	 * Starts the screen of an app link, for example andromo://Html111635/x.html opens Html111635
	 * on the page /x.html. Returns false when the app has no such screen.
	 */
	public static boolean openAppUri(final Activity activity, final Uri uri) {
		final Intent intent = new Intent().setComponent(new ComponentName(activity, activity.getPackageName() + "." + uri.getHost()));
		final String page = uri.getPath();
		if (page != null && page.length() > 1) {
			intent.putExtra("com.jalderex.oxfordreferencingstyleguide.NAVIGATION_PAGE", page);
		}
		try {
			activity.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * Views the URL in another app; throws ActivityNotFoundException when none can.
	 */
	public static void openUrl(final Context context, final String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
