/*
 * Shows one web page in a WebView, starting from a bundled asset page named by the launching
 * intent, from saved state, or from a default URL in resources. The WebViewClient routes links:
 * app URIs and tel, sms, mailto, geo, market and YouTube schemes go to other apps through intents,
 * and web links can go to an external browser. A remembered last URL lets an about:blank load be
 * replaced. The WebChromeClient answers geolocation prompts, holding the WebView's callback in
 * fields until onRequestPermissionsResult receives the runtime permission result. Page start and
 * finish events expand and collapse a refresh menu item as a loading indicator.
 */
package com.jalderex.oxfordreferencingstyleguide;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Html111635 extends AndromoActivity {
	/**
	 * Requested with request code 1, the code that onRequestPermissionsResult matches.
	 */
	private static String[] locationPermissions = { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };
	private static AndromoActivity.PreferenceChecker activityHelper = new AndromoActivity.PreferenceChecker();
	private int savedIndex = -1;
	private boolean useExternalBrowser = false;
	/**
	 * Set by page start and finish so a menu built mid-load can still show the indicator.
	 */
	private boolean loadingInProgress = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Held only while a permission request or rationale dialog is pending;
	 * onRequestPermissionsResult answers and clears both fields.
	 */
	private GeolocationPermissions.Callback pendingLocationCallback = null;
	private String pendingLocationOrigin = null;
	
	/**
	 * Provides additional web page support for {@link WebView} instance.
	 */
	private final class WebPageClient extends WebViewClient {
		/**
		 * Last URL loaded or handed to another app; the about:blank branch reuses it.
		 */
		String lastUrl = "";
		
		/**
		 * Records the URI before trying, so a later about:blank can redo the hand-off. On any
		 * failure it shows the toast unless the string id is 0, and it returns whether the
		 * activity started.
		 */
		private boolean launchIntentWithFallback(final String action, final Uri uri, final int errorStringId) {
			lastUrl = uri.toString();
			try {
				final Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (errorStringId != 0) {
					Toast.makeText(getApplicationContext(), errorStringId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}
		
		
		/**
		 * IntentUtils builds the SMS intent from the URI and scheme; any failure shows the same
		 * generic toast.
		 */
		private boolean launchUriIntent(final Uri uri, final String errorString) {
			lastUrl = uri.toString();
			try {
				final Intent intent = IntentUtils.createSmsIntent(uri, errorString);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Returns true when the URL was handled here and the WebView must not load it, and false
		 * to let the WebView load it. Checks run in order: app URI, hand-off schemes, external
		 * browser, then the two special URLs.
		 */
		private boolean handleUrlLoading(final WebView view, final Uri uri) {
			final String scheme = uri.getScheme();
			final String uriString = uri.toString();
			if (UriUtils.isAppUri(uri)) {
				if (!IntentUtils.openAppUri(Html111635.this, uri)) {
					Toast.makeText(Html111635.this.getApplicationContext(), Html111635.this.getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				
				// Recorded even when opening failed.
				lastUrl = uri.toString();
				return true;
			} if ("tel".equals(scheme)) {
				launchIntentWithFallback(android.content.Intent.ACTION_DIAL, UriNormalizer.normalize(UriUtils.prepareTelUri(uri), 5432), R.string.dialer_not_available);
				return true;
			} else if (!useExternalBrowser && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchUriIntent(UriNormalizer.normalize(uri, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				launchIntentWithFallback(android.content.Intent.ACTION_VIEW, UriNormalizer.normalize(uri, 5418), R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				launchIntentWithFallback(android.content.Intent.ACTION_VIEW, UriNormalizer.normalize(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				launchIntentWithFallback(android.content.Intent.ACTION_VIEW, UriNormalizer.normalize(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				launchIntentWithFallback(android.content.Intent.ACTION_VIEW, UriNormalizer.normalize(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			} else if (useExternalBrowser) {
				Uri externalUri = null;
				String externalUriString = null;
				
				try {
					if (!UriUtils.isLocalUri(uri)) {
						externalUri = UriNormalizer.normalizeWebUri(uri);
						externalUriString = externalUri.toString();
						try {
							IntentUtils.openUrl(view.getContext(), externalUriString);
						} catch (ActivityNotFoundException anf) {
							Toast.makeText(Html111635.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						
						lastUrl = externalUriString;
						return true;
					} else {
						lastUrl = uriString;
						return false;
					}
				} catch (Exception e) {
					if (UriUtils.isLocalUri(uri)) {
						Toast.makeText(Html111635.this.getApplicationContext(), Html111635.this.getString(R.string.failed_to_open_url, UriUtils.formatUrl(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
						lastUrl = uriString;
					} else if (externalUri != null) {
						Toast.makeText(Html111635.this.getApplicationContext(), Html111635.this.getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(externalUri)), Toast.LENGTH_SHORT).show();
						lastUrl = externalUriString;
					} else {
						Toast.makeText(Html111635.this.getApplicationContext(), Html111635.this.getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
						lastUrl = uriString;
					}
					
					return true;
				}
			} else if ("file:///android_asset/webkit/".equals(uriString)) {
				return false;
			} else if ("about:blank".equalsIgnoreCase(uriString)) {
				// If the last URL used one of the listed hand-off schemes, it is dispatched again,
				// for example reopening the dialer after a tel link; otherwise lastUrl is reloaded
				// in the view. It returns true either way.
				final Uri lastUri = Uri.parse(lastUrl);
				boolean shouldShowLastUrl = false;
				if (lastUri != null) {
					final String lastScheme = lastUri.getScheme();
					shouldShowLastUrl = "andromo".equals(lastScheme) || "tel".equals(lastScheme)
						|| "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
						|| "sms".equals(lastScheme) || "smsto".equals(lastScheme);
				}
				
				if (shouldShowLastUrl) {
					handleUrlLoading(view, lastUri);
				} else {
					view.loadUrl(lastUrl);
				}
				return true;
			}
			
			lastUrl = uriString;
			return false;
		}
		
		@Override
		public final void onLoadResource(final WebView view, final String url) {
		}

		@Override
		public final void onPageFinished(final WebView view, final String url) {
			// Collapsing the refresh item ends the loading indicator, and sync writes cookies to
			// persistent storage.
			loadingInProgress = false;
			if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
			}
			
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
			// Expands the refresh item if the menu already exists.
			loadingInProgress = true;
			updateRefreshItem();
		}

		@Override
		public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
		}

		@Override
		public final WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * API 24 and later pass a request object; this delegates to the shared routing.
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public final boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
			return handleUrlLoading(view, request.getUrl());
		}

		@Override
		public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			// A null or empty URL is recorded and swallowed without loading.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}
			return handleUrlLoading(view, Uri.parse(url));
		}
	}

	/**
	 * Provides additional web page support for {@link WebView} instance.
	 */
	private final class WebChromeHandler extends WebChromeClient {
		@Override
		public final void onExceededDatabaseQuota(final String url, final String databaseIdentifier, final long currentQuota, final long estimatedSize, final long totalUsedQuota,
				final WebStorage.QuotaUpdater quotaUpdater) {
			// Grant twice the estimated size.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// Disabled geolocation denies at once. With both permissions held, the origin is
			// allowed without retaining the decision; otherwise the callback is stored and
			// permissions are requested, directly or after a rationale dialog.
			if (geolocationEnabled) {
				if ((ContextCompat.checkSelfPermission(Html111635.this,
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
					&& (ContextCompat.checkSelfPermission(Html111635.this,
							Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
					callback.invoke(origin, true, false);
				} else {
					// Stored so the answer can be given later from onRequestPermissionsResult or
					// the dialog.
					pendingLocationCallback = callback;
					pendingLocationOrigin = origin;
					
					if (!ActivityCompat.shouldShowRequestPermissionRationale(Html111635.this, Manifest.permission.ACCESS_FINE_LOCATION)
							&& !ActivityCompat.shouldShowRequestPermissionRationale(Html111635.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						ActivityCompat.requestPermissions(Html111635.this, locationPermissions, 1);
					} else {
						final String permissionMessage = getString(R.string.location_permission_request);
						final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Html111635.this, locationPermissions, 1);
										break;
										
									case DialogInterface.BUTTON_NEGATIVE:
										// Negative button and cancel both deny through the stored
										// callback.
										pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
										break;
								}
							}
						};
						
						final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface dialog) {
								pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
							}
						};
						
						new AlertDialog.Builder(Html111635.this)
							.setMessage(permissionMessage)
							.setPositiveButton(android.R.string.ok, listener)
							.setNegativeButton(android.R.string.cancel, listener)
							.setOnCancelListener(cancelListener)
							.create()
							.show();
					}
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	MenuItem refreshItem;

	/**
	 * Calls a public no-argument WebView method by name through reflection; a missing method or
	 * failed call is ignored. Used for onPause and onResume.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			}
		}
	}

	@Override
	public final String[] getActivityClassNames() {
		// Class names that the base activity uses to locate this screen's index.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Html111635_activity_title);
	}

	@Override
	protected final boolean checkPreference() {
		return activityHelper.check(this, "none");
	}

	@Override
	protected final void setupContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public final void updateAds() {
		super.updateAds();
		AdManager.setupAdsOfType(this, findViewById(R.id.contentAdLayout), AdSettings.Type.DEFAULT);
	}

	/**
	 * Expanding the item shows the loading state; it does nothing until the options menu has been
	 * created.
	 */
	protected final void updateRefreshItem() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}
	
	/**
	 * Computed once in onCreate while still -1.
	 */
	int navigationMode = -1;
	WebView webView;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (navigationMode == -1) {
			navigationMode = NavigationHelper.getNavigationIndex(this);
		}
		setActivityTitle(R.string.Html111635_activity_title);
		
		// Must exist before the getInstance calls made when a page finishes and in pause and
		// resume.
		CookieSyncManager.createInstance(this);
		
		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new WebChromeHandler());
		// The prompt handler checks the same flag, so the WebView setting and the prompt answer
		// agree.
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new WebPageClient());
		
		// Now we set some special values to enable key functions of the
		// WebView.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		// Enable HTML5 database to facilitate a number of HTML5 features.
		webView.getSettings().setDatabaseEnabled(true);
		// Places HTML5 databases under the app's private data directory.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Allow mixed HTTP/HTTPS content and third-party cookies.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		
		// Enable plugins.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// One flag drives pinch zoom, overview mode and wide viewport together; on-screen zoom
		// buttons stay hidden regardless.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// This ensures we support downloads of supported file types.
		webView.setDownloadListener(new DownloadListener() {
			// Opens the download with an app registered for its MIME type; if none exists, the URL
			// goes to IntentUtils.openUrl instead.
			public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
				final Intent openIntent = new Intent(android.content.Intent.ACTION_VIEW);
				openIntent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(openIntent);
				} catch (ActivityNotFoundException anf) {
					Context context = webView.getContext();
					IntentUtils.openUrl(context, url);
				}
			}
		});

		String content = "";
		Intent intent = getIntent();
		if (intent != null) {
			content = intent.getStringExtra("com.jalderex.oxfordreferencingstyleguide.NAVIGATION_PAGE");
		}
		if (content != null && !content.equals("")) {
			String start_url = "file:///android_asset/Html111635" + content;
			webView.loadUrl(start_url);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Html111635_webview_content));
		}
		AdManager.setupAdsOfType(this, findViewById(R.id.contentAdLayout), AdSettings.Type.DEFAULT);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// If a page started loading before the menu existed, the indicator is shown now.
		refreshItem = menu.findItem(R.id.refresh);
		if (loadingInProgress) {
			updateRefreshItem();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back walks the WebView history first and only reaches the activity when there is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView.canGoBack()) {
			this.webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				if (webView != null) {
					// Returns true even when there is no WebView to reload.
					webView.reload();
				}
				return true;
				
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pauses the WebView and cookie syncing; onResume restarts both in the same order.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		switch (requestCode) {
			case 1:
				// Without a pending callback the result goes to super. Access is granted only if
				// every result is granted; an empty result array, which means the request was
				// interrupted, is treated as a denial. Both fields are cleared so the callback is
				// answered once.
				if (pendingLocationCallback == null || pendingLocationOrigin == null) {
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				} else if (grantResults.length > 0) {
					boolean isGranted = true;
					for (final int grantResult : grantResults) {
						if (grantResult != PackageManager.PERMISSION_GRANTED) {
							isGranted = false;
							break;
						}
					}
					
					pendingLocationCallback.invoke(pendingLocationOrigin, isGranted, false);
					pendingLocationCallback = null;
					pendingLocationOrigin = null;
				} else {
					pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
					pendingLocationCallback = null;
					pendingLocationOrigin = null;
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onSaveInstanceState(final Bundle bundle) {
		// Stores the WebView history; onCreate restores it when the intent names no page.
		webView.saveState(bundle);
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
