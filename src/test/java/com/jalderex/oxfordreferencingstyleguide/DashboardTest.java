/*
 * Robolectric tests for the launch dashboard. Each test builds Dashboard000 through its lifecycle
 * and drains the main looper, then checks the grid of screens, the share and Up menu items, the ad
 * banner and Glide's decode format. Other tests cover how the grid's layout manager reacts to
 * layout and orientation, and how the recycler view reacts to being detached. The tests need no
 * particular order, since each one creates its own activity or views.
 */
package com.jalderex.oxfordreferencingstyleguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
	/**
	 * setup() runs create, start and resume; idling the main looper then runs any work posted
	 * during startup, so the grid's cells exist before the tests look at them.
	 */
	private static Dashboard000 start() {
		final Dashboard000 activity = Robolectric.buildActivity(Dashboard000.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void gridShowsEachScreenByTitleAndTapOpensIt() {
		final Dashboard000 activity = start();
		final DetachingRecyclerView grid = (DetachingRecyclerView) activity.findViewById(R.id.recyclerView);
		assertTrue(grid.getLayoutManager() instanceof ColumnGridLayoutManager);
		// Expects exactly one cell, so a change to activity_000_classes must also update this
		// count and the label checked below.
		assertEquals(1, grid.getChildCount());
		final TextView cell = (TextView) grid.getChildAt(0);
		assertEquals("Guide", cell.getText().toString());

		cell.performClick();
		// getNextStartedActivity removes the recorded intent, so a second call would only see a
		// later start.
		assertEquals(Html111635.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareSendsTheAppAndUpGoesHome() {
		final Dashboard000 activity = start();
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.share));
		assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
		final Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// Expected text is app_name, a space, the store page prefix and the package name, in the
		// form built by IntentUtils.createShareIntent.
		assertEquals("Referencing Guide https://play.google.com/store/apps/details?id=com.jalderex.oxfordreferencingstyleguide",
				send.getStringExtra(Intent.EXTRA_TEXT));

		// NavigationHelper handles Up; the launch intent for this package resolves to Dashboard000
		// itself.
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertEquals(Dashboard000.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void adBannerShowsOnDashboardAndGuideScreen() {
		// Runs the same checks on both screens. AdManager.setupAdsOfType removes the layout's
		// children before adding its banner, so the count stays at one however often ads are set
		// up.
		for (final android.app.Activity activity : new android.app.Activity[] { start(), Robolectric.buildActivity(Html111635.class).setup().get() }) {
			final LinearLayout adLayout = (LinearLayout) activity.findViewById(R.id.contentAdLayout);
			assertEquals(1, adLayout.getChildCount());
			assertEquals("Ad", ((TextView) adLayout.getChildAt(0)).getText().toString());
		}
	}

	@Test
	public void glideDecodesAsArgb8888() throws Exception {
		final Method getDecodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
		getDecodeFormat.setAccessible(true);
		assertEquals(DecodeFormat.PREFER_ARGB_8888, getDecodeFormat.invoke(Glide.get(RuntimeEnvironment.getApplication())));
	}

	@Test
	public void spanCountWidensInPortraitAfterLayoutAndStaysInLandscape() {
		final Context context = RuntimeEnvironment.getApplication();
		final DetachingRecyclerView view = new DetachingRecyclerView(context, null);
		final ColumnGridLayoutManager manager = new ColumnGridLayoutManager(context, 2);
		view.setLayoutManager(manager);

		// Not laid out yet: the count stays until the layout pass.
		manager.onAttachedToWindow(view);
		assertEquals(2, manager.getSpanCount());

		// 960 px wide on a 320 px screen: cells near 320 / 2 = 160 px give 6 columns.
		view.layout(0, 0, 960, 100);
		view.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(6, manager.getSpanCount());

		// After switching to landscape, re-attaching must keep the widened count of 6 rather than
		// reset it.
		RuntimeEnvironment.setQualifiers("+land");
		manager.onAttachedToWindow(view);
		assertEquals(6, manager.getSpanCount());
	}

	@Test
	public void gridDropsItsAdapterWhenDetached() {
		final DetachingRecyclerView grid = (DetachingRecyclerView) start().findViewById(R.id.recyclerView);
		assertNotNull(grid.getAdapter());
		((ViewGroup) grid.getParent()).removeView(grid);
		// Removing the grid from its parent detaches it, and the grid is expected to clear its
		// adapter at that point.
		assertNull(grid.getAdapter());
	}
}
