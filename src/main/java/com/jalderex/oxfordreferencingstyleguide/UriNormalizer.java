package com.jalderex.oxfordreferencingstyleguide;

import android.net.Uri;

import java.util.Locale;

public final class UriNormalizer {
	/**
	 * Returns the URI with its scheme in lower case, cut to at most maxLength characters.
	 */
	public static Uri normalize(final Uri uri, final int maxLength) {
		String text = uri.toString();
		final String scheme = uri.getScheme();
		if (scheme != null) {
			text = scheme.toLowerCase(Locale.US) + text.substring(scheme.length());
		}
		return Uri.parse(text.length() > maxLength ? text.substring(0, maxLength) : text);
	}

	/**
	 * Like {@link #normalize(Uri, int)}, with http added to a URI that has no scheme.
	 */
	public static Uri normalizeWebUri(final Uri uri) {
		return uri.getScheme() == null ? Uri.parse("http://" + uri) : normalize(uri, Integer.MAX_VALUE);
	}
}
