package com.jalderex.oxfordreferencingstyleguide;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base activity of every screen: sets up the content view, the title and the action bar's Up.
 */
public abstract class AndromoActivity extends AppCompatActivity {
	/**
	 * Returns the screens of the app, each relative to the package.
	 */
	public abstract String[] getActivityClassNames();

	protected abstract String getActivityTitle();

	/**
	 * Returns false when the screen is turned off in the settings; the screen then closes.
	 */
	protected abstract boolean checkPreference();

	protected abstract void setupContentView();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupContentView();
		setTitle(getActivityTitle());

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		if (!checkPreference()) {
			finish();
		}
	}

	protected void setActivityTitle(final int titleId) {
		setTitle(getString(titleId));
	}

	/**
	 * Hook for screens that refresh their ads whenever they are shown.
	 */
	public void updateAds() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateAds();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		return NavigationHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	public static class PreferenceChecker {
		/**
		 * Returns true for the key "none", else the boolean stored under key (false when unset).
		 */
		public boolean check(final Context context, final String key) {
			return "none".equals(key) || PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
		}
	}
}
