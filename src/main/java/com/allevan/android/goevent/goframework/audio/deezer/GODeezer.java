/*
 * Wraps one Deezer SDK connection for the app. The shared instance from from() restores any saved
 * session, and connectToDeezer authorizes with default plus extra permissions. On success
 * LoginDialogListener saves the session and fetches the current user; MeRequestListener then
 * stores the profile in secure preferences, dispatches an account level to the store, notifies the
 * caller and broadcasts the connected status. disconnectFromDeezer undoes this and broadcasts a
 * disconnected status. The stored "status" integer drives the VIP checks, and the other methods
 * use the same connection for API requests, playlist sharing, adding mixes to favorites and
 * opening the Deezer app.
 */
package com.allevan.android.goevent.goframework.audio.deezer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.connect.SessionStore;
import com.deezer.sdk.network.connect.event.DialogListener;
import com.deezer.sdk.network.request.DeezerRequest;
import com.deezer.sdk.network.request.DeezerRequestFactory;
import com.deezer.sdk.network.request.event.DeezerError;
import com.deezer.sdk.network.request.event.RequestListener;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.PartnerManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOApps;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.audio.AudioServiceConnectionListener;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;
import com.allevan.android.goevent.modules.store.SetCustomValue;
import com.allevan.android.goevent.modules.store.StoreManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GODeezer {

	private static final String logTag = "GODeezer";

	/**
	 * Broadcast action, boolean extra and category sent together on both login and logout, so
	 * receivers must filter on this action and category and read the extra to tell the two apart.
	 */
	public static final String ACTION_DEEZER_CHANGE_STATUS = "com.allevan.android.goevent.goframework.audio.deezer.action.DEEZER_CHANGE_STATUS";
	public static final String DEEZER_EXTRA_CONNECT_STATUS = "com.allevan.android.goevent.goframework.audio.deezer.DEEZER_CONNECT_STATUS";
	public static final String CATEGORY_DEEZER_STATUS = "com.allevan.android.goevent.goframework.audio.deezer.category.DEEZER_STATUS";

	/**
	 * Key under which the account level name is dispatched to the store through SetCustomValue
	 * after each login.
	 */
	public static final String DEEZER_ACCOUNT_LEVEL = "deezer_account_level";

	/**
	 * Always requested; connectToDeezerWithAdditionalPermissions puts these first and appends any
	 * extra permissions after them.
	 */
	private static final String[] defaultPermissions = { "basic_access", "offline_access" };

	/**
	 * Inner-class helper bound to this instance, so it reads appContext at call time rather than
	 * at creation.
	 */
	public DeezerLogo logo = new DeezerLogo();

	/**
	 * Holds the application context rather than an activity, so the long-lived shared instance
	 * does not keep a screen alive; from() refreshes it.
	 */
	private Context appContext;
	private final DeezerConnect deezerConnect;

	/**
	 * Shared instance created lazily by from() and dropped by clear().
	 */
	private static GODeezer instance;

	// CONSTRUCT /////////////////////////////////////////////////////////////////////

	public GODeezer(Context context) {
		// Order matters: the connection is built first, then appContext is set, because
		// restoreSession reads appContext to load the saved session into this connection.
		deezerConnect = new DeezerConnect(context, Config_Android.Products.Mobile.DEEZER_APIID_VALUE);
		updateContext(context);
		restoreSession();
	}

	/**
	 * A null context is ignored and the previous one is kept.
	 */
	private void updateContext(Context context) {
		if (context != null) {
			appContext = context.getApplicationContext();
		}
	}

	/**
	 * Returns null when the configured app id is empty, so callers must check the result; later
	 * calls reuse the existing instance and only update its context.
	 */
	public static GODeezer from(Context context) {
		if (!TextUtils.isEmpty(Config_Android.Products.Mobile.DEEZER_APIID_VALUE)) {
			if (instance == null) {
				instance = new GODeezer(context.getApplicationContext());
			} else {
				instance.updateContext(context);
			}
		}
		return instance;
	}

	/**
	 * Loads the saved session into deezerConnect so isSessionValid can be true at startup without
	 * a new login.
	 */
	private void restoreSession() {
		SessionStore sessionStore = new SessionStore();
		sessionStore.restore(deezerConnect, appContext);
	}

	// METHODS /////////////////////////////////////////////////////////////////////

	public DeezerConnect getDeezerInstance() {
		return deezerConnect;
	}

	/**
	 * Returns -1 when there is no context or nothing is stored, the same value
	 * disconnectFromDeezer writes, so both cases read as not connected.
	 */
	private int getStoredStatus() {
		if (appContext != null) {
			SecureSharedPreferences applicationPreferences = new SecureSharedPreferences(GOUtils.getDeezer(), appContext);
			return applicationPreferences.getInt("status", -1);
		}
		return -1;
	}

	/**
	 * Remove every instance of Deezer user credentials
	 */
	public void disconnectFromDeezer(FragmentActivity activity) {
		// Logout
		if (deezerConnect != null) {
			deezerConnect.logout(activity);
		}

		// Clear the preferences
		SecureSharedPreferences applicationPreferences = new SecureSharedPreferences(GOUtils.getDeezer(), activity);
		// Resets every key that saveUserToPreferences writes; status -1 makes isUserEligibleVip
		// return false afterwards.
		SharedPreferences.Editor editor = applicationPreferences.edit();
		editor.putInt("status", -1);
		editor.putString("id", "");
		editor.putString("lastname", "");
		editor.putString("firstname", "");
		editor.putString("email", "");
		editor.putInt("old", 0);
		editor.apply();

		// Clear the session store
		SessionStore sessionStore = new SessionStore();
		// Clears the saved session so restoreSession on a later start finds nothing to restore.
		sessionStore.clear(activity);

		// Sends a broadcast
		Intent intent = new Intent(ACTION_DEEZER_CHANGE_STATUS);
		// false marks a logout; the login path sends true with the same action and category.
		intent.putExtra(DEEZER_EXTRA_CONNECT_STATUS, false);
		intent.addCategory(CATEGORY_DEEZER_STATUS);
		activity.sendBroadcast(intent);

		// Send metrics
		GOMetricsManager.from(activity).sendEvent("user_deezer",
				"logout",
				null,
				null);
	}

	/**
	 * Fetches the playlist asynchronously, then builds a Facebook share link from the response's
	 * "link" and "title". A null or empty response does nothing, and any parse or dialog failure
	 * returns before metrics, so metrics are only sent once the dialog is shown. Request
	 * exceptions are ignored.
	 */
	public void shareDeezerPlaylist(final FragmentActivity activity, String resourceIdentifier, final String metricsIdentifier) {
		String playlistId = DeezerUtils.getPlaylistId(resourceIdentifier);
		DeezerRequest request = DeezerRequestFactory.requestPlaylist(playlistId);
		executeAsyncRequest(request, new RequestListener() {
			@Override
			public void onComplete(String json, Object requestId) {
				if (json != null && !TextUtils.isEmpty(json)) {
					try {
						JSONObject jsonObject = new JSONObject(json);

						ShareLinkContent content = new ShareLinkContent.Builder()
								.setContentUrl(Uri.parse(jsonObject.getString("link")))
								.setContentTitle(jsonObject.getString("title"))
								.build();

						new ShareDialog(activity).show(content);
					} catch (Exception ignored) {
						return;
					}
					// Always yields "/media/player/playlist/deezer".
					String path = String.format("/media/player/playlist/%s", "deezer");
					GOMetricsManager.from(appContext).sendSocial("facebook", path, metricsIdentifier);

					Bundle parameterBundle = new Bundle();
					parameterBundle.putString("event_service", "facebook");
					parameterBundle.putString("event_type", GOMetricsManager.userMetricsShareTypeForAction("share_track"));
					parameterBundle.putString("event_identifier", metricsIdentifier);

					GOMetricsManager.from(activity).sendUserEvent("share", parameterBundle);
				}
			}

			@Override
			public void onException(Exception e, Object o) {

			}
		});
	}

	public Intent getDeezerAppIntent(GOAudioManager audioManager, String metricsIdentifier) {
		Intent intent = null;
		String deezerUrl;

		// Check if the Deezer app is currently installed
		if (GOApps.Companion.isAppInstalled(appContext, "deezer.android.app")) {
			if (audioManager.getCurrentTrack() != null) {
				long deezerId = audioManager.getCurrentTrack().getAlbumId();
				deezerUrl = deezerId != 0 ? String.format(Locale.US, "deezer://www.deezer.com/album/%d", deezerId) : "deezer://www.deezer.com/";
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deezerUrl));
				GOMetricsManager.from(appContext).sendEvent("partner",
						"deezer",
						"/redirect_app/" + metricsIdentifier,
						null);
			}
		} else {
			// If not, send the user to the store
			deezerUrl = GOApps.Companion.getDeezerPlayUtmUrl(appContext);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deezerUrl));
			GOMetricsManager.from(appContext).sendEvent("partner",
					"deezer",
					"/redirect_store/" + metricsIdentifier,
					null);
		}

		return intent;
	}

	/**
	 * Without a valid session this only starts a login asking for manage_library (plus email for
	 * partners) and does not add the mix, so the caller must retry after login. The metric value
	 * is 0 in that case, 2 on success and 1 on any failure.
	 */
	public void addMixToFavorites(final FragmentActivity activity, String resourceIdentifier, AudioServiceConnectionListener listener) {
		if (!isSessionValid()) {
			GOMetricsManager.from(appContext).sendEvent("partner",
					"deezer",
					"/addmixtofavorites",
					0L);

			// User no longer logged in, the app asks for the new Deezer permissions
			if (PartnerManager.Companion.getInstance().isDeezerPartner()) {
				connectToDeezerWithAdditionalPermissions(activity, listener, new String[]{ "manage_library", "email" });
			} else {
				connectToDeezerWithAdditionalPermissions(activity, listener, new String[]{ "manage_library" });
			}
		} else {
			// Current permissions
			try {
				// Building the request can throw as well as executing it; that exception is caught
				// below and shows the same error dialog and failure metric as onException.
				DeezerRequest request = DeezerRequestFactory.requestCurrentUserAddRadio(DeezerUtils.getRadioId(resourceIdentifier));
				executeAsyncRequest(request, new RequestListener() {
					@Override
					public void onComplete(String s, Object o) {
						GOMetricsManager.from(appContext).sendEvent("partner",
								"deezer",
								"/addmixtofavorites",
								2L);

						Log.d("AudioPlayerFullFragment", "Deezer mix added with success to the user favorites");
						GOTextManager textManager = GOTextManager.from(appContext);
						new AlertDialog.Builder(activity)
								.setTitle(textManager.getString(502331))
								.setNeutralButton(textManager.getString(100), null)
								.show();
					}

					@Override
					public void onException(Exception e, Object o) {
						GOMetricsManager.from(appContext).sendEvent("partner",
								"deezer",
								"/addmixtofavorites",
								1L);

						Log.e("AudioPlayerFullFragment", "Add Deezer's mix to favorites", e);
						GOTextManager textManager = GOTextManager.from(appContext);
						new AlertDialog.Builder(activity)
								.setTitle(textManager.getString(112))
								.setMessage(textManager.getString(502330))
								.setNeutralButton(textManager.getString(100), null)
								.show();
					}
				});
			}
			catch (Exception e) {
				// Send metrics
				GOMetricsManager.from(appContext).sendEvent("partner",
						"deezer",
						"/addmixtofavorites",
						1L);

				Log.e("AudioPlayerFullFragment", "Add Deezer's mix to favorites", e);
				GOTextManager textManager = GOTextManager.from(appContext);
				new AlertDialog.Builder(activity)
						.setTitle(textManager.getString(112))
						.setMessage(textManager.getString(502330))
						.setNeutralButton(textManager.getString(100), null)
						.show();
			}
		}
	}

	/**
	 * The email permission is requested only when the app is a Deezer partner.
	 */
	public void connectToDeezer(FragmentActivity activity, AudioServiceConnectionListener listener) {
		if (PartnerManager.Companion.getInstance().isDeezerPartner()) {
			connectToDeezerWithAdditionalPermissions(activity, listener, new String[]{ "email" });
		} else {
			connectToDeezerWithAdditionalPermissions(activity, listener, null);
		}
	}

	public void connectToDeezerWithAdditionalPermissions(FragmentActivity activity, AudioServiceConnectionListener listener, String[] additionalPermissions) {
		if (additionalPermissions != null) {
			// Example: the two defaults plus {"manage_library", "email"} give four permissions in
			// the order basic_access, offline_access, manage_library, email.
			String[] permissions = new String[defaultPermissions.length + additionalPermissions.length];
			System.arraycopy(defaultPermissions, 0, permissions, 0, defaultPermissions.length);
			System.arraycopy(additionalPermissions, 0, permissions, defaultPermissions.length, additionalPermissions.length);
			deezerConnect.authorize(activity, permissions, new LoginDialogListener(activity, listener));
		} else { // No additional permissions
			deezerConnect.authorize(activity, defaultPermissions, new LoginDialogListener(activity, listener));
		}
	}

	/**
	 * Only a stored status of 1 or 2 is rewritten to 3 and returns true; no context, or a status
	 * of -1, 0, 3 or any other value, returns false and changes nothing.
	 */
	public boolean setUserStatusHasVip() {
		if (appContext != null) {
			SecureSharedPreferences applicationPreferences = new SecureSharedPreferences(GOUtils.getDeezer(), appContext);
			int status = getStoredStatus();

			// Update the status: premium (1) or premium plus (2) becomes VIP (3)
			if (status == 1 || status == 2) {
				// Replace status stored
				applicationPreferences.edit().putInt("status", 3).apply();
				return true;
			}
		}

		return false;
	}

	public boolean isUserEligibleVip() {
		int status = getStoredStatus();

		// Status 3 is included so a user already upgraded by setUserStatusHasVip stays eligible.
		return status == 1 ||
				status == 2 ||
				status == 3;
	}

	public boolean isSessionValid() {
		return deezerConnect != null && deezerConnect.isSessionValid();
	}

	/**
	 * Build the request, execute it and return a response
	 *
	 * @param relativeUrl
	 *            relative URL / API Path
	 * @param parameters
	 *            the parameters with the name and value
	 * @return
	 *            The result as a JSON string
	 */
	public String executeRequest(String relativeUrl, Bundle parameters) throws DeezerError, IOException {
		// Runs on the calling thread like executeSyncRequest, but builds the request from a path
		// and parameters.
		DeezerRequest request = new DeezerRequest(relativeUrl, parameters);
		return deezerConnect.requestSync(request);
	}

	/**
	 * Used by the login flow to fetch the current user's profile without blocking the authorize
	 * callback.
	 */
	private void executeUrlRequestAsync(String relativeUrl, Bundle parameters, RequestListener requestListener) {
		DeezerRequest request = new DeezerRequest(relativeUrl, parameters);
		deezerConnect.requestAsync(request, requestListener);
	}

	/**
	 * Executes the request on the current thread.
	 *
	 * @param request
	 *            The {@link DeezerRequest} to proceed
	 * @return the resource as a JSON string
	 */
	public String executeSyncRequest(DeezerRequest request) throws DeezerError, IOException {
		return deezerConnect.requestSync(request);
	}

	/**
	 * Executes the request asynchronously
	 *
	 * @param request
	 *            The {@link DeezerRequest} to execute
	 * @param listener
	 *            The listener notified of the request event
	 */
	public void executeAsyncRequest(DeezerRequest request, RequestListener listener) {
		deezerConnect.requestAsync(request, listener);
	}

	/**
	 * Drops the shared instance so the next from() builds a new connection and restores the saved
	 * session again; references already handed out keep the old one.
	 */
	public static void clear() {
		instance = null;
	}

	// LISTENER /////////////////////////////////////////////////////////////////////

	class LoginDialogListener implements DialogListener {

		/**
		 * Keeps the caller's listener and a strong reference to the activity for the authorize
		 * callback, which this login flow passes on to MeRequestListener.
		 */
		private AudioServiceConnectionListener listener;
		private FragmentActivity activity;

		private LoginDialogListener(FragmentActivity activity, AudioServiceConnectionListener listener) {
			this.listener = listener;
			this.activity = activity;
		}

		@Override
		public void onComplete(Bundle values) {
			// The user has just logged in
			// Save the user's data to the session store
			SessionStore sessionStore = new SessionStore();
			// The session is saved before the profile request, so a restart restores the login
			// even if that request later fails.
			sessionStore.save(deezerConnect, activity);

			// Fetch the current user's information
			Bundle parameters = new Bundle();
			executeUrlRequestAsync(DeezerUtils.getDeezerMeUrl(),
					parameters,
					new MeRequestListener(activity, listener));
		}

		/**
		 * A cancelled login is reported to the caller as an error; nothing is stored or broadcast.
		 */
		@Override
		public void onCancel() {
			if (listener != null) {
				listener.onError();
			}
		}

		@Override
		public void onException(Exception e) {
			// Authorization failures are logged and sent to Crashlytics, then reported to the
			// caller like a cancel.
			Log.e(logTag, "LoginDialogListener onException -", e);
			Crashlytics.logException(e);

			if (listener != null) {
				listener.onError();
			}
		}
	}

	private class MeRequestListener implements RequestListener {

		/**
		 * Weak reference so a pending profile request does not keep the activity alive; if it is
		 * gone, preferences are not saved and no broadcast or metric is sent, but the store
		 * dispatch and listener callback still run.
		 */
		private WeakReference<FragmentActivity> activityRef;
		private AudioServiceConnectionListener listener;

		public MeRequestListener(FragmentActivity activity, AudioServiceConnectionListener listener) {
			activityRef = new WeakReference<>(activity);
			this.listener = listener;
		}

		@Override
		public void onComplete(String s, Object obj) {
			try {
				// Parse the response
				JSONObject jsonObject = new JSONObject(s);

				// Reading the user data and storing them in a bundle
				Bundle user = DeezerUtils.computeJSONMe(jsonObject);
				// Writes the profile before notifying the listener, so status-based checks already
				// see the new value inside the callback.
				saveUserToPreferences(user);

				// Send the information to the store
				int status = user.getInt("status");
				// Example: status 1 dispatches "account_level_premium" under DEEZER_ACCOUNT_LEVEL.
				SetCustomValue action = new SetCustomValue(DEEZER_ACCOUNT_LEVEL, accountLevelName(status));
				StoreManager.Companion.from(appContext).getStore().dispatch(action);

				if (listener != null) {
					listener.onComplete(user);
				}

				Context context = activityRef.get();
				if (context != null) {
					// Send metrics
					String viewName = null;
					// Tags the login metric with the view name of the GOFragment in the main
					// container; any other fragment or none leaves it null.
					Fragment fragment = activityRef.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
					if (fragment != null && fragment instanceof GOFragment) {
						viewName = ((GOFragment) fragment).getMetricsViewName();
					}

					GOMetricsManager.from(context).sendEvent("user_deezer",
							"login",
							viewName,
							null);

					// Sends a broadcast
					Intent intent = new Intent(ACTION_DEEZER_CHANGE_STATUS);
					intent.putExtra(DEEZER_EXTRA_CONNECT_STATUS, true);
					intent.addCategory(CATEGORY_DEEZER_STATUS);
					context.sendBroadcast(intent);
				}

			} catch (JSONException e) {
				Crashlytics.logException(e);

				if (listener != null) {
					listener.onError();
				}
			}
		}

		@Override
		public void onException(Exception e, Object obj) {
			// A failed profile request leaves the saved session in place but reports an error to
			// the caller.
			Crashlytics.logException(e);
			if (listener != null) {
				listener.onError();
			}
		}

		/**
		 * Writes the same keys that disconnectFromDeezer resets, using the weakly held activity as
		 * the context.
		 */
		private void saveUserToPreferences(Bundle user) {
			// Read the data
			int status = user.getInt("status");
			String id = user.getString("id");
			String lastname = user.getString("lastname");
			String firstname = user.getString("firstname");
			String email = user.getString("email");
			int old = user.getInt("old");

			// Now persist the data to the preferences
			Context context = activityRef.get();
			if (context != null) {
				SecureSharedPreferences applicationPreferences = new SecureSharedPreferences(GOUtils.getDeezer(), context);
				SharedPreferences.Editor editor = applicationPreferences.edit();
				editor.putInt("status", status).apply();
				editor.putString("id", id).apply();
				editor.putString("lastname", lastname).apply();
				editor.putString("firstname", firstname).apply();
				editor.putString("email", email).apply();
				editor.putInt("old", old).apply();
			}
		}
	}

	/**
	 * Maps the stored status to the name sent to the store: 0, 1 and 2 give freemium, premium and
	 * premium plus, while -1, 3 and any other value give none.
	 */
	private static String accountLevelName(int status) {
		switch (status) {
			case -1: {
				return "account_level_none";
			}
			case 0: {
				return "account_level_freemium";
			}
			case 1: {
				return "account_level_premium";
			}
			case 2: {
				return "account_level_premium_plus";
			}
			case 3: {
				return "account_level_none";
			}
			default: {
				return "account_level_none";
			}
		}
	}

	// CLASS /////////////////////////////////////////////////////////////////////

	public class DeezerLogo {

		/**
		 * Picks the white logo on a dark background and the black one otherwise.
		 */
		public String getImageLogo() {
			boolean isDarkTheme = GOColorManager.from(appContext).isBackgroundDark();
			return isDarkTheme ? "deezer_logo_white" : "deezer_logo_black";
		}

		/**
		 * Resolves the chosen logo name to a drawable through the image manager.
		 */
		public Drawable getImageLogoDrawable() {
			GOImageManager imageManager = GOImageManager.from(appContext);
			return imageManager.getDesignDrawable(getImageLogo());
		}
	}

}
