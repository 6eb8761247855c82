package com.jalderex.oxfordreferencingstyleguide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;

/**
 * Base activity for dashboard screens.
 */
public abstract class DashboardActivity extends AndromoRecyclerActivity {
	/**
	 * -1 means the index is unresolved. It stays -1 when the action bar is hidden or this class is
	 * not in the list.
	 */
	int					currentIndex	= -1;

	private ImageView	backgroundImage;

	/**
	 * Returns true if the action bar should be adjusted instead of looking up
	 * this activity's index.
	 * 
	 * @return true to adjust the action bar, false to look up the index.
	 */
	protected abstract boolean shouldHideActionBar();

	/**
	 * Returns true if ads should be set up for this activity.
	 * 
	 * @return true if ads should be shown.
	 */
	protected abstract boolean showsAds();

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (shouldHideActionBar()) {
			final ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(false);
			}
		} else {
			// Looks up this activity's position in getActivityClassNames(), whose entries are
			// relative to the package. Example: package "p" and entry "Foo" match class "p.Foo".
			if (currentIndex == -1) {
				final String[] classNames = getActivityClassNames();
				final String currentClassName = this.getClass().getName();
				final String packagePrefix = this.getPackageName() + ".";
				final int itemCount = classNames.length;
				for (int i = 0; i < itemCount; i++) {
					final String className = packagePrefix + classNames[i];
					if (currentClassName.equals(className)) {
						currentIndex = i;
						break;
					}
				}
			}
		}

		// Setup the ads for the activity if necessary.
		if (showsAds()) {
			AdManager.setupAds(this, findViewById(R.id.contentAdLayout));
		}

		// Runs whether or not this activity shows ads.
		AdManager.onActivityCreated();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater menuInflater = getMenuInflater();
		if (menuInflater != null) {
			menuInflater.inflate(R.menu.dashboard_options_menu, menu);
		}

		// The share item is added in code after inflation and always shown as an action.
		final MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
		if (shareItem != null) {
			shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			shareItem.setIcon(R.drawable.ic_share_black_24dp);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops the drawables so the destroyed activity's images are not kept referenced.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.share: {
				final Intent intent = IntentUtils.createShareIntent(this);
				startActivity(intent);
				return true;
			}
			default:
				// NavigationHelper gets the item first; only unhandled items reach the superclass.
				if (!NavigationHelper.handleMenuItem(this, item)) {
					return super.onOptionsItemSelected(item);
				} else {
					return true;
				}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
