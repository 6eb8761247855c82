/*
 * Stand-in for the ad service: there is no ad network here, so each banner is a plain placeholder
 * view with the word "Ad".
 */
package com.jalderex.oxfordreferencingstyleguide;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdManager {
	public static void setupAds(final Activity activity, final LinearLayout adLayout) {
		setupAdsOfType(activity, adLayout, AdSettings.Type.DEFAULT);
	}

	/**
	 * Puts one placeholder banner into adLayout, replacing what was there; a null layout is left
	 * alone.
	 */
	public static void setupAdsOfType(final Activity activity, final LinearLayout adLayout, final AdSettings.Type type) {
		if (adLayout == null) {
			return;
		}
		final TextView banner = new TextView(activity);
		banner.setText("Ad");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.LTGRAY);
		adLayout.removeAllViews();
		adLayout.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Nothing to do without a real ad network.
	 */
	public static void onActivityCreated() {
	}
}
