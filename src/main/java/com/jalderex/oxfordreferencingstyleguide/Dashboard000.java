/*
 * Launch dashboard listing the screens named in activity_000_classes, with the action bar hidden
 * and ads shown. It is titled with app_name and never closes itself, because the key "none" always
 * passes PreferenceChecker.check.
 */
package com.jalderex.oxfordreferencingstyleguide;

/**
 * The launch screen: a dashboard of the app's screens.
 */
public class Dashboard000 extends DashboardActivity {
	private static AndromoActivity.PreferenceChecker activityHelper = new AndromoActivity.PreferenceChecker();

	@Override
	protected boolean shouldHideActionBar() {
		return true;
	}

	@Override
	protected boolean showsAds() {
		return true;
	}

	@Override
	public final String[] getActivityClassNames() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.app_name);
	}

	@Override
	protected final boolean checkPreference() {
		return activityHelper.check(this, "none");
	}
}
