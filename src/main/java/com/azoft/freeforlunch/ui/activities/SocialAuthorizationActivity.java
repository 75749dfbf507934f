/*
 * Runs a social sign-in in a WebView and turns the final redirect into an activity result. Cache
 * and cookies are cleared and JavaScript is enabled before loading, and the stored auth token is
 * sent as a header when present. A loading overlay covers the page while each page loads. A
 * redirect ending in "success" carries a token used to fetch the profile, which is saved and
 * routes the user onward before finishing with RESULT_OK. A "fail" redirect finishes with
 * RESULT_CANCELED and a message chosen from the server's msg parameter.
 */
package com.azoft.freeforlunch.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.mig35.injectorlib.utils.inject.InjectSavedState;

import java.util.HashMap;
import java.util.Map;

public class SocialAuthorizationActivity extends WebViewActivity {

	public static final String EXTRA_FAILED_MESSAGE = "com.azoft.freeforlunch.ui.activities.SocialAuthorizationActivity.EXTRA_FAILED_MESSAGE";
	public static final String EXTRA_START_FROM_SETTINGS = "com.azoft.freeforlunch.ui.activities.SocialAuthorizationActivity.EXTRA_START_FROM_SETTINGS";
	/**
	 * Compared case-insensitively with the last path segment of each URL the page navigates to.
	 */
	private static final String SUCCESS_RESULT = "success";
	private static final String FAIL_RESULT = "fail";
	/**
	 * Server msg texts are matched exactly, case-sensitively, to choose a localized failure
	 * message.
	 */
	private static final String ERROR_DUPLICATE_ID = "Authentication with same id already exists for another user";
	private static final String ERROR_USER_IS_BLOCKED = "User is blocked";
	private final static String LOADING_SCREEN_TAG = "loading_screen_tag";

	/**
	 * Whether the server reported the account as newly created; kept in saved state so it survives
	 * recreation while the profile request is pending.
	 */
	@InjectSavedState
	private boolean mIsNewProfile;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_social_registration;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clearing cache and cookies before the first load means no session left from an earlier
		// sign-in is reused.
		clearCache();
		showLoading();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void clearCache() {
		mWebView.clearCache(true);
		final WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// removeAllCookies replaces the deprecated removeAllCookie from API 21; the null
			// callback means no completion notice is wanted.
			CookieManager.getInstance().removeAllCookies(null);
		} else {
			CookieManager.getInstance().removeAllCookie();
		}
	}

	@Override
	protected LunchWebViewClient createWebViewClient() {
		return new SocialWebViewClient();
	}

	/**
	 * Returns true only for success or fail redirects, which stops the WebView from loading them;
	 * other URLs return false and load normally, as does every URL once finishing. Example:
	 * ".../success?auth_token=t1&created=true" has last segment "success", sets mIsNewProfile to
	 * true and requests the profile with "t1".
	 */
	private boolean onShouldOverrideUrlLoading(final String url) {
		boolean handled = false;
		if (!isFinishing()) {
			final Uri uri = Uri.parse(url);
			if (SUCCESS_RESULT.equalsIgnoreCase(uri.getLastPathSegment())) {
				final String auth_token = uri.getQueryParameter("auth_token");
				final String created = uri.getQueryParameter("created");
				mIsNewProfile = "true".equalsIgnoreCase(created);
				Events.create(R.id.event_get_profile)
						.single()
						.data(auth_token)
						.postTo(this);
				handled = true;
			} else if (FAIL_RESULT.equalsIgnoreCase(uri.getLastPathSegment())) {
				final String msg = uri.getQueryParameter("msg");
				if (ERROR_DUPLICATE_ID.equals(msg)) {
					finishActivity(false, getString(R.string.error_social_auth));
				} else if (ERROR_USER_IS_BLOCKED.equals(msg)) {
					finishActivity(false, getString(R.string.error_my_profile_was_blocked));
				} else {
					// Any other or missing msg falls back to the generic authorization_fail text
					// inside finishActivity.
					finishActivity(false, null);
				}
				handled = true;
			}
		}
		return handled;
	}

	@Override
	protected void initWebViewLoadUrl() {
		// Loads fresh when no saved WebView state exists; otherwise the saved history is restored
		// instead of reloading.
		if (getWebViewState() == null) {
			final String token = UserPreferences.getAuthToken();
			if (token != null) {
				final Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("AuthToken", token);
				mWebView.loadUrl(getViewUrl(), extraHeaders);
			} else {
				mWebView.loadUrl(getViewUrl());
			}
		} else {
			mWebView.restoreState(getWebViewState());
		}
	}

	@Events.Callback(value = R.id.event_get_profile)
	private void onCallbackGetProfile(final EventCallback callback) {
		// Any error while fetching the profile ends the flow as a failure with the generic
		// message.
		if (callback.isError()) {
			finishActivity(false, null);
		} else if (callback.isResult()) {
			final UserProfile userProfile = (UserProfile) callback.getResult();
			UserPreferences.saveUserProfile(userProfile);
			// New accounts and invalid profiles go to registration, whether or not the flow
			// started from settings.
			if (mIsNewProfile || !userProfile.isValid()) {
				startActivity(new Intent(this, ProfileRegistrationActivity.class));
			} else if (!getIntent().getBooleanExtra(SocialAuthorizationActivity.EXTRA_START_FROM_SETTINGS, false)) {
				if (UserPreferences.isShowedHelpToUser(userProfile.getId())) {
					// Clearing the task leaves the main screen as the only activity, so back does
					// not return to sign-in.
					startActivity(new Intent(this, MainActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
				} else {
					startActivity(new Intent(this, HelpActivity.class));
				}
			}
			// Success is reported after every branch, including the one that opens registration.
			finishActivity(true, null);
		}
	}

	@Override
	public void onBackPressed() {
		// From settings, back ends the flow as a failure carrying the not-connected message in
		// EXTRA_FAILED_MESSAGE; otherwise back behaves normally.
		if (getIntent().getBooleanExtra(EXTRA_START_FROM_SETTINGS, false)) {
			finishActivity(false, getString(R.string.error_not_connect_social));
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * A RESULT_CANCELED result always carries EXTRA_FAILED_MESSAGE, defaulting to
	 * authorization_fail when the message is null.
	 */
	private void finishActivity(final boolean success, final String messageFailResult) {
		if (success) {
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_FAILED_MESSAGE, messageFailResult == null ? getString(R.string.authorization_fail) : messageFailResult));
		}
		finish();
	}

	private void showLoading() {
		// The guard prevents stacked overlays, since both onCreate and every onPageStarted call
		// this.
		if (!isLoading()) {
			final View loadingView = getLayoutInflater().inflate(R.layout.loading_screen, null);
			loadingView.setTag(LOADING_SCREEN_TAG);

			final FrameLayout parenLayout = ((FrameLayout) findViewById(R.id.fl_social_registration_parent));
			// Adding at the child count places the overlay above the FrameLayout's other children.
			parenLayout.addView(loadingView, parenLayout.getChildCount());
		}
	}

	private void hideLoading() {
		final FrameLayout parenLayout = ((FrameLayout) findViewById(R.id.fl_social_registration_parent));
		final View loadingView = parenLayout.findViewWithTag(LOADING_SCREEN_TAG);
		if (loadingView != null) {
			parenLayout.removeView(loadingView);
		}
	}

	/**
	 * The overlay is found by its tag, so the view tree itself holds the loading state.
	 */
	private boolean isLoading() {

		final FrameLayout parenLayout = ((FrameLayout) findViewById(R.id.fl_social_registration_parent));
		final View loadingView = parenLayout.findViewWithTag(LOADING_SCREEN_TAG);
		return loadingView != null;
	}

	/**
	 * Sends WebView navigation to the activity's redirect check and keeps the overlay visible from
	 * page start to page finish.
	 */
	private class SocialWebViewClient extends LunchWebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			return onShouldOverrideUrlLoading(url);
		}

		@Override
		public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showLoading();
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			super.onPageFinished(view, url);
			hideLoading();
		}
	}
}
