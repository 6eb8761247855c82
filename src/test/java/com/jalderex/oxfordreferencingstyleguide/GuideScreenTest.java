/*
 * Robolectric tests for the Html111635 web screen. They drive its WebView through the clients and
 * listeners that Robolectric's shadow records. The tests cover the start page and the page extra,
 * restoring after recreation, routing link schemes to other apps or to this app, the error toasts,
 * the refresh spinner, back navigation, downloads, geolocation prompts and permission results, the
 * database quota, and Up. Each test method gets a fresh activity from the field initializers.
 * Those fields must stay in declaration order, because each one reads the one above it.
 */
package com.jalderex.oxfordreferencingstyleguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GuideScreenTest {
	/**
	 * Page loaded when the intent carries no page extra: the screen's asset folder plus
	 * index.html.
	 */
	private static final String START_PAGE = "file:///android_asset/Html111635/index.html";

	private final Html111635 activity = Robolectric.buildActivity(Html111635.class).setup().get();
	private final WebView webView = (WebView) activity.findViewById(R.id.webView1);
	private final WebViewClient client = shadowOf(webView).getWebViewClient();
	private final WebChromeClient chromeClient = shadowOf(webView).getWebChromeClient();
	/**
	 * Last answer given to the geolocation callback; it is a Boolean so that null can mean no
	 * answer yet.
	 */
	private Boolean allowed;
	private final GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
		@Override
		public void invoke(final String origin, final boolean allow, final boolean retain) {
			allowed = allow;
		}
	};

	/**
	 * Asserts that the client takes over the URL, then returns the intent started for it, or null
	 * when nothing was started.
	 */
	private Intent open(final String url) {
		assertTrue(client.shouldOverrideUrlLoading(webView, url));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void opensStartPageOrGivenPageAndRestoresAfterRotation() {
		assertEquals(START_PAGE, shadowOf(webView).getLastLoadedUrl());

		// The page extra is appended to the screen's asset folder, so "/x.html" loads x.html there
		// instead of index.html.
		final Intent intent = new Intent(activity, Html111635.class).putExtra("com.jalderex.oxfordreferencingstyleguide.NAVIGATION_PAGE", "/x.html");
		assertEquals("file:///android_asset/Html111635/x.html", Robolectric.buildActivity(Html111635.class, intent).setup().get().webView.getUrl());

		final ActivityController<Html111635> rotated = Robolectric.buildActivity(Html111635.class).setup();
		shadowOf(rotated.get().webView).pushEntryToHistory("https://example.com/");
		// recreate() hands the saved state to the new activity, so the pushed history entry must
		// come back as its current URL.
		rotated.recreate();
		assertEquals("https://example.com/", rotated.get().webView.getUrl());
	}

	@Test
	public void linksGoToOtherAppsOrThisAppOrLoadHere() {
		// Each row holds a link, the expected action and the expected data. In the tel row,
		// Uri.parse splits "#" off as an empty fragment; prepareTelUri adds it back and
		// Uri.fromParts encodes it, giving tel:*123%23. smsto maps to SENDTO and sms maps to VIEW,
		// through createSmsIntent.
		final String[][] cases = { { "tel:*123#", Intent.ACTION_DIAL, "tel:*123%23" }, { "smsto:123", Intent.ACTION_SENDTO, "smsto:123" },
				{ "sms:123", Intent.ACTION_VIEW, "sms:123" }, { "mailto:a@b.c", Intent.ACTION_VIEW, "mailto:a@b.c" }, { "geo:1,2", Intent.ACTION_VIEW, "geo:1,2" },
				{ "market://details?id=x", Intent.ACTION_VIEW, "market://details?id=x" }, { "vnd.youtube:abc", Intent.ACTION_VIEW, "vnd.youtube:abc" } };
		for (final String[] link : cases) {
			final Intent intent = open(link[0]);
			// The link is used as the assert message, so a failure names its row.
			assertEquals(link[0], link[1], intent.getAction());
			assertEquals(link[2], intent.getDataString());
		}

		// andromo links go through IntentUtils.openAppUri: the host names the screen and the path
		// becomes the page extra.
		final Intent screen = open("andromo://Html111635/x.html");
		assertEquals(Html111635.class.getName(), screen.getComponent().getClassName());
		assertEquals("/x.html", screen.getStringExtra("com.jalderex.oxfordreferencingstyleguide.NAVIGATION_PAGE"));

		// Web and asset URLs stay in this WebView (false). about:blank is taken over and does not
		// replace the asset page as the last loaded URL.
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/"));
		assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/Html111635/x.html"));
		assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
		assertEquals("file:///android_asset/Html111635/x.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void linksWithNoAppShowTheirToastAndAboutBlankRedispatches() {
		// With checkActivities(true), startActivity throws ActivityNotFoundException when no
		// activity matches, so each link reaches its no-app branch and shows its toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		final String[][] cases = { { "tel:123", "Dialer not available" }, { "sms:123", "No app found to open this link" },
				{ "mailto:a@b.c", "No email clients configured" }, { "geo:1,2", "No app found to open this map location" },
				{ "market://details?id=x", "No app found to open this store link" }, { "vnd.youtube:abc", "No app found to open this link" },
				{ "andromo://Nowhere/x.html", "Failed to open andromo://Nowhere/x.html" } };
		for (final String[] link : cases) {
			assertNull(open(link[0]));
			assertEquals(link[1], ShadowToast.getTextOfLatestToast());
		}

		// With checking off again, tel:123 starts normally; afterwards, about:blank is expected to
		// start an intent for tel:123 again.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		open("tel:123");
		assertEquals("tel:123", open("about:blank").getDataString());
	}

	@Test
	public void refreshReloadsAndShowsSpinnerWhileLoading() {
		final MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.refresh);
		// The refresh item reloads the WebView once. The spinner is the item's action view,
		// expanded from onPageStarted until onPageFinished.
		assertTrue(activity.onOptionsItemSelected(refresh));
		assertEquals(1, shadowOf(webView).getReloadInvocations());

		client.onPageStarted(webView, START_PAGE, null);
		assertTrue(refresh.isActionViewExpanded());
		client.onPageFinished(webView, START_PAGE);
		assertFalse(refresh.isActionViewExpanded());
	}

	@Test
	public void backStepsThroughHistoryBeforeLeaving() {
		shadowOf(webView).setCanGoBack(true);
		// While there is history, back goes back in the WebView and keeps the activity open.
		pressBack();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(activity.isFinishing());

		shadowOf(webView).setCanGoBack(false);
		pressBack();
		// Without history, the goBack count stays at 1 and back finishes the activity.
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertTrue(activity.isFinishing());
	}

	private void pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void downloadsOpenInAViewerElseAsUrl() {
		final String url = "https://example.com/a.pdf";
		// Activity checks are off here, so startActivity does not throw and the first download
		// opens an ACTION_VIEW intent typed with the MIME type.
		shadowOf(webView).getDownloadListener().onDownloadStart(url, "", "", "application/pdf", 1);
		final Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		final ComponentName browserApp = new ComponentName("browser", "browser.Main");
		final IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("https");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browserApp);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browserApp, filter);
		// Only an https browser is registered now, so no viewer matches application/x-unknown. The
		// screen falls back to viewing the bare URL with no type.
		shadowOf(webView).getDownloadListener().onDownloadStart(url, "", "", "application/x-unknown", 1);
		final Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(url, browser.getDataString());
		assertNull(browser.getType());
	}

	@Test
	public void locationIsDeniedWhileTurnedOff() {
		// geolocationEnabled is false in a fresh screen, so the prompt is refused at once.
		chromeClient.onGeolocationPermissionsShowPrompt("https://example.com", callback);
		assertFalse(allowed);
	}

	@Test
	public void permissionResultAnswersPendingPromptOnlyWhenAllGranted() throws Exception {
		// The private flag is set through reflection to reach the branch that asks for location
		// permission.
		final Field geolocationEnabled = Html111635.class.getDeclaredField("geolocationEnabled");
		geolocationEnabled.setAccessible(true);
		final String[] permissions = { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };
		final int granted = PackageManager.PERMISSION_GRANTED;
		// Three results: both granted, one denied, and an empty array. Only the first allows, so
		// an empty grant list counts as a refusal.
		final int[][] results = { { granted, granted }, { granted, PackageManager.PERMISSION_DENIED }, {} };
		final boolean[] expected = { true, false, false };
		for (int i = 0; i < results.length; i++) {
			final Html111635 screen = Robolectric.buildActivity(Html111635.class).setup().get();
			geolocationEnabled.setBoolean(screen, true);
			allowed = null;
			shadowOf(screen.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com", callback);
			// With location enabled, the prompt stays unanswered while runtime permission is
			// requested with request code 1.
			assertNull(allowed);
			assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
			screen.onRequestPermissionsResult(1, permissions, results[i]);
			assertEquals(expected[i], allowed);

			// No prompt is pending now: the result goes to the superclass and answers nothing.
			allowed = null;
			screen.onRequestPermissionsResult(1, permissions, results[0]);
			assertNull(allowed);
		}
	}

	@Test
	public void databaseQuotaIsTwiceTheEstimate() {
		final long[] quota = new long[1];
		// The estimated size is 5 × 1024 × 1024 = 5242880 bytes, so the updater must receive
		// 10485760.
		chromeClient.onExceededDatabaseQuota(START_PAGE, "db", 0, 5 * 1024 * 1024, 0, newQuota -> quota[0] = newQuota);
		assertEquals(10 * 1024 * 1024, quota[0]);
	}

	@Test
	public void upReturnsToTheDashboard() {
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		final Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Dashboard000.class.getName(), intent.getComponent().getClassName());
		// Up must clear the activities above the launch screen, through the
		// FLAG_ACTIVITY_CLEAR_TOP added by NavigationHelper.handleMenuItem.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
