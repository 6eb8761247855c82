package com.jalderex.oxfordreferencingstyleguide;

import android.net.Uri;

public final class UriUtils {
	private static final String ASSET_PREFIX = "file:///android_asset/";

	public static boolean isAppUri(final Uri uri) {
		return "andromo".equals(uri.getScheme());
	}

	public static boolean isLocalUri(final Uri uri) {
		return "file".equals(uri.getScheme()) || "content".equals(uri.getScheme());
	}

	public static String getDisplayUrl(final Uri uri) {
		return Uri.decode(uri.toString());
	}

	/**
	 * Shortens a local page's URL to its path inside the assets.
	 */
	public static String formatUrl(final String url) {
		return url.startsWith(ASSET_PREFIX) ? url.substring(ASSET_PREFIX.length()) : url;
	}

	/**
	 * Rebuilds a tel URI so that '#' and '*' stay part of the number.
	 */
	public static Uri prepareTelUri(final Uri uri) {
		final String fragment = uri.getFragment();
		return Uri.fromParts("tel", uri.getSchemeSpecificPart() + (fragment != null ? "#" + fragment : ""), null);
	}
}
