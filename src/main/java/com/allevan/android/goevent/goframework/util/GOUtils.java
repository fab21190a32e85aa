package com.allevan.android.goevent.goframework.util;

import android.util.SparseArray;

import com.allevan.android.goevent.goframework.manager.GOTutorialManager;

/**
 * Static holder for preference names, per-event preference keys and the mapping between content
 * type ids and their singular and plural names.
 */
public class GOUtils {

	/**
	 * Shared preferences names.
	 */
	public static final String SHARED_PREFS = "goevent";
	public static final String NOTIFICATION_PREFS = "notifications";
	public static final String BEACON_PREFS = "beacons";
	public static final String JOURNEY = "journey";


	public static String getTutorialKey(GOTutorialManager.Type type) {
		// Key is built from the enum's toString, so renaming a Type constant changes the key and
		// earlier stored flags are no longer found.
		return "tutorial_displayed_" +type.toString() + "_sonarbarcelona-2019";
	}

	/**
	 * Content type names, aligned with BaseType.
	 */
	private static SparseArray<String> singularNames;
	private static SparseArray<String> pluralNames;
	static {
		// Both maps are filled once when the class loads; every lookup below reads only these
		// entries, so a type id not put here has no name.
		singularNames = new SparseArray<>();
		singularNames.put(BaseType.EVENT, Name.EVENT);
		singularNames.put(BaseType.SHOW, Name.SHOW);
		singularNames.put(BaseType.ARTIST, Name.ARTIST);
		singularNames.put(BaseType.PERFORMANCE, Name.PERFORMANCE);
		singularNames.put(BaseType.VENUE, Name.VENUE);
		singularNames.put(BaseType.DATE, Name.DATE);
		singularNames.put(BaseType.HTML, Name.HTML);
		singularNames.put(BaseType.AD, Name.AD);

		pluralNames = new SparseArray<>();
		pluralNames.put(BaseType.EVENT, PluralName.EVENT);
		pluralNames.put(BaseType.SHOW, PluralName.SHOW);
		pluralNames.put(BaseType.ARTIST, PluralName.ARTIST);
		pluralNames.put(BaseType.PERFORMANCE, PluralName.PERFORMANCE);
		pluralNames.put(BaseType.VENUE, PluralName.VENUE);
		pluralNames.put(BaseType.DATE, PluralName.DATE);
		pluralNames.put(BaseType.HTML, PluralName.HTML);
		pluralNames.put(BaseType.AD, PluralName.AD);
	}

	/**
	 * Enumeration of base type ids.
	 */
	public interface BaseType {
		/**
		 * Ids are keys into the name maps above; 5 is not assigned, and UNDEFINED has no name in
		 * either map.
		 */
		int UNDEFINED = -1;
		int EVENT = 0;
		int SHOW = 1;
		int ARTIST = 2;
		int PERFORMANCE = 3;
		int VENUE = 4;
		int DATE = 6;
		int HTML = 7;
		int AD = 8;

		int getBaseType();
	}

	/**
	 * Enumeration of type names.
	 */
	public interface Name {
		String EVENT = "event";
		String SHOW = "show";
		String ARTIST = "artist";
		String PERFORMANCE = "performance";
		String VENUE = "venue";
		String DATE = "date";
		String HTML = "html";
		String AD = "ad";
	}

	/**
	 * Enumeration of type names in plural.
	 */
	public interface PluralName {
		String EVENT = "events";
		String SHOW = "shows";
		String ARTIST = "artists";
		String PERFORMANCE = "performances";
		String VENUE = "venues";
		String DATE = "dates";
		String HTML = "htmls";
		String AD = "ads";
	}

	/**
	 * Returns the type id corresponding to the given type name.
	 * @param name the type name.
	 * @return the type id.
	 */
	public static int getTypeForName(String name) {
		// Linear scan over values; SparseArray iterates in ascending key order, so with duplicate
		// names the smallest id wins.
		int size = singularNames.size();
		for (int i = 0; i < size; i++) {
			// Calls equals on the stored value, so a null name matches nothing and falls through
			// to EVENT rather than throwing.
			if (singularNames.valueAt(i).equals(name)) {
				return singularNames.keyAt(i);
			}
		}

		// An unknown or null name gives EVENT (0), not UNDEFINED, so callers cannot tell a miss
		// from a real event name.
		return BaseType.EVENT;
	}

	/**
	 * Returns the type id corresponding to the given type name in plural.
	 * @param name the type name in plural.
	 * @return the type id.
	 */
	public static int getTypeForPluralName(String name) {
		int size = pluralNames.size();
		for (int i = 0; i < size; i++) {
			if (pluralNames.valueAt(i).equals(name)) {
				return pluralNames.keyAt(i);
			}
		}

		// Same fallback as the singular lookup: an unmatched plural name returns EVENT.
		return BaseType.EVENT;
	}

	/**
	 * Returns the name corresponding to the given type id.
	 * @param type the type id.
	 *
	 * @return the type name.
	 */
	public static String getNameForType(int type) {
		// Returns null for any id without an entry, including UNDEFINED (-1) and 5, which no
		// constant uses.
		return singularNames.get(type);
	}

	/**
	 * Returns the plural name corresponding to the given type id.
	 * @param type the type id.
	 *
	 * @return the type name in plural.
	 */
	public static String getPluralNameForType(int type) {
		// Returns null for ids with no plural entry, as in getNameForType.
		return pluralNames.get(type);
	}

	/*
	 * Root state key.
	 */
	public static String getRootStateKey() {
		// Most keys end with the same event suffix, so values stored under one event's keys are
		// not read back under another's.
		return "root_state_sonarbarcelona-2019";
	}

	/*
	 * Starting state key.
	 */
	public static String getStartingStateKey() {
		return "state_sonarbarcelona-2019";
	}

	/*
	 * Battery last alert date key.
	 */
	public static String getBatteryLastAlertDate() {
		return "last_alert_date_sonarbarcelona-2019";
	}

	/*
	 * Friends finder maximum number of friends on map key.
	 */
	public static String getFriendsFinderMaxFriendsOnMapKey() {
		return "friends_finder_max_friends_on_map_sonarbarcelona-2019";
	}

	/*
	 * Friends finder onboarding stage key.
	 */
	public static String getFriendsFinderOnboardingStageKey() {
		return "friends_finder_onboarding_stage_sonarbarcelona-2019";
	}

	/*
	 * Friends finder sharing activated key.
	 */
	public static String getFriendsFinderSharingActivated() {
		return "friends_finder_sharing_activated_sonarbarcelona-2019";
	}

	/*
	 * Event favorites key.
	 */
	public static String getFavoriteKey() {
		return "favorites_sonarbarcelona-2019";
	}

	/*
	 * Rating key.
	 */
	public static String getRatingsKey() {
		return "rating_sonarbarcelona-2019";
	}

	/*
	 * Location permission key.
	 */
	public static String getLocationPermissionKey() {
		return "location_permission_sonarbarcelona-2019";
	}

	/*
	 * Camera permission key.
	 */
	public static String getCameraPermissionKey() {
		return "photo_permission_sonarbarcelona-2019";
	}

	/*
	 * Best score for Audio Quiz.
	 */
	public static String getAudioQuizBestScore() {
		return "audio_quiz_best_score_sonarbarcelona-2019";
	}

	/*
	 * Sound setting key.
	 */
	public static String getSound() {
		return "sound_sonarbarcelona-2019";
	}

	/*
	 * Notification sound setting key.
	 */
	public static String getNotificationSound() {
		return "notification_sound_sonarbarcelona-2019";
	}

	/*
	 * Notification setting key.
	 */
	public static String getNotification() {
		return "notification_sonarbarcelona-2019";
	}

	/*
	 * Notification vibration setting key.
	 */
	public static String getNotificationVibration() {
		return "notification_vibration_sonarbarcelona-2019";
	}

	/*
	 * Used to know if the notification setting has been set.
	 */
	public static String getNotificationIsSetKey() {
		return "notification_is_set_sonarbarcelona-2019";
	}

	/*
	 * Push target key.
	 */
	public static String getPushTargetKey() {
		return "pushTarget_sonarbarcelona-2019";
	}

	/**
	 * Remember user dont want to be bothered for location permission.
	 */
	public static String getLocationNeverAskAgain() {
		// Unlike most keys this has no event suffix, so the stored choice carries over whatever
		// the suffix is.
		return "location_never_ask_again";
	}

	/**
	 * Spotify access token key.
	 *
	 *
	 * @return The Spotify access token key.
	 */
	public static String getSpotifyAccessToken() {
		return "spotifyAccessToken_sonarbarcelona-2019";
	}

	public static String getSpotifyRefreshToken() {
		return "spotifyRefreshToken_sonarbarcelona-2019";
	}

	public static String getSpotifyIsPremium() {
		return "spotifyIsPremium_sonarbarcelona-2019";
	}

	public static String getSpotifyTokenExpiration() {
		return "spotifyTokenExpiration_sonarbarcelona-2019";
	}

	public static String getSpotifyClientAccessToken() {
		return "spotifyClientAccessToken_sonarbarcelona-2019";
	}

	public static String getSpotifyClientTokenExpiration() {
		return "spotifyClientTokenExpiration_sonarbarcelona-2019";
	}

	/**
	 * @return The messaging registration id key.
	 */
	public static String getMessagingRegistrationIdKey() {
		// The messaging keys have no event suffix; they are scoped only by the preference file
		// name from getMessagingPrefs.
		return "registration_id";
	}

	/**
	 * @return The messaging registration state key.
	 */
	public static String getMessagingRegistrationStateKey() {
		return "state";
	}

	/**
	 * @return The messaging registration language key.
	 */
	public static String getMessagingRegistrationLangKey() {
		return "registration_lang";
	}

	/**
	 * @return The messaging registering backoff key.
	 */
	public static String getMessagingRegisteringBackoffKey() {
		return "registering_backoff";
	}

	/**
	 * @return The messaging unregistering backoff key.
	 */
	public static String getMessagingUnregisteringBackoffKey() {
		return "unregistering_backoff";
	}

	/**
	 * @return messaging preferences.
	 */
	public static String getMessagingPrefs() {
		// This is a preferences file name, not a key; the registration, state, language and
		// backoff keys above are meant to be read from it.
		return "gcm_sonarbarcelona-2019";
	}

	/**
	 * @return the application version key.
	 */
	public static String getApplicationVersionKey() {
		return "application_version_sonarbarcelona-2019";
	}

	/**
	 * @return the friends favorites preferences key.
	 */
	public static String getFriendsFavoritePrefsKey() {
		return "friends_favorites_prefs_key_sonarbarcelona-2019";
	}

	/**
	 * @return Key to know if the favorite reminder animation has been performed.
	 */
	public static String getFirstFavoriteAnimationPerformed() {
		return "favorite_reminder_animation_performed_sonarbarcelona-2019";
	}

	/**
	 * @return the consent key.
	 */
	public static String getConsent() {
		return "consent_sonarbarcelona-2019";
	}

    /**
	 * @return the metrics key.
	 */
	public static String getMetricsKey() {
		return "metrics_sonarbarcelona-2019";
	}

	/**
	 * Key to know if bluetooth setting has been set.
	 */
	public static String getBluetoothIsSetKey() {
		return "bluetooth_is_set_sonarbarcelona-2019";
	}

	/**
	 * Key to disable the colocator.
	 */
	public static String getColocatorDisable() {
		return "colocatorDisable_sonarbarcelona-2019";
	}

	/**
	 * Key to know if bluetooth has been activated.
	 */
	public static String getBluetoothActivatedKey() {
		return "bluetooth_activated_sonarbarcelona-2019";
	}

	/**
	 * Key to know if location setting has been set.
	 */
	public static String getLocationIsSetKey() {
		return "location_permission_is_set_sonarbarcelona-2019";
	}

	/**
	 * Key to know if camera setting has been set.
	 */
	public static String getCameraIsSetKey() {
		return "photo_permission_is_set_sonarbarcelona-2019";
	}

	/**
	 * @return Key for personal markers on map
	 */
	public static String getMapPersonalMarkersKey() {
		return "map_personal_markers_sonarbarcelona-2019";
	}

	/**
	 * Key for the first time Facebook places are used on the map.
	 */
	public static String getFbPlacesOnMapKey() {
		return "fb_places_first_time_sonarbarcelona-2019";
	}

	/**
	 * Key to know if music recommender has been used at least once.
	 */
	public static String getMusicRecommenderHasBeenUsed() {
		return "music_recommender_has_been_used_sonarbarcelona-2019";
	}

	/**
	 * Key to know if music recommender has results.
	 */
	public static String getMusicRecommenderHasResults() {
		return "music_recommender_has_results_sonarbarcelona-2019";
	}

	/**
	 * Key to know if guest finished onboarding process.
	 */
	public static String getOnBoardingIsFinishedKey() {
		return "onboarding_is_finished_sonarbarcelona-2019";
	}

	/**
	 * Key to save specific device id.
	 */
	public static String getDeviceId() {
		return "device_id_sonarbarcelona-2019";
	}

	/**
	 * Key use for metrics.
	 */
	public static String getNewPushMetrics() {
		return "new_push_metrics_sonarbarcelona-2019";
	}

	/**
	 * Key use for metrics.
	 */
	public static String getNewBasicMetrics() {
		return "new_basic_metrics_sonarbarcelona-2019";
	}

	/**
	 * Key to save if FanJourney is enabled.
	 */
	public static String getJourneyIsEnabledKey() {
		return "journey_is_enabled_sonarbarcelona-2019";
	}

	/**
	 * Key to save if FanJourney is running.
	 */
	public static String getJourneyIsRunningKey() {
		return "journey_is_running_sonarbarcelona-2019";
	}

	/**
	 * Key to save the removed FanJourney shows.
	 */
	public static String getJourneyShowsRemovedKey() {
		return "journey_shows_removed_sonarbarcelona-2019";
	}

	/**
	 * Key to save the FanJourney shows ids.
	 */
	public static String getJourneyShowsIds() {
		return "journey_shows_sonarbarcelona-2019";
	}

	/**
	 * Key to save the FanJourney events.
	 */
	public static String getJourneyEventsKey() {
		return "journey_events_sonarbarcelona-2019";
	}

	/**
	 * Key to save facebook ID for metrics identity.
	 */
	public static String getMetricsFacebookIdKey() {
		return "metrics_facebook_id_sonarbarcelona-2019";
	}

	/**
	 * Key to save the time of the facebook metric identity.
	 */
	public static String getMetricsFacebookIdentityTimeKey() {
		return "metrics_facebook_identity_time_sonarbarcelona-2019";
	}

	public static String getDeezer() {
		return "deezer_sonarbarcelona-2019";
	}

	public static String getTeaserKey() {
		return "teaser_displayed_sonarbarcelona-2019";
	}

	public static String getDeezerPopupShown() {
		return "deezer_popup_shown_sonarbarcelona-2019";
	}

	public static String getPrivacyAcceptedKey() {
		return "privacy_accepted_sonarbarcelona-2019";
	}

	public static String getTermOfUseKey() {
		return "termsofuse_sonarbarcelona-2019";
	}

	public static String getMapSearchResultTypeKey() {
		return "map_search_result_type_sonarbarcelona-2019";
	}

	public static String getMapSearchResultIdKey() {
		return "map_search_result_id_sonarbarcelona-2019";
	}

	public static String getAlertTimeKey() {
		return "alert_time_before_sonarbarcelona-2019";
	}

	public static String getFanjourneySubscribeKey() {
		return "fanjourney_subscribe_sonarbarcelona-2019";
	}

	public static String getDeezerVipLoungeFormCompleted() {
		return "deezerVipLoungeFormCompleted_sonarbarcelona-2019";
	}

	public static String getFacebookPrefId() {
		return "facebook_sonarbarcelona-2019";
	}

	public static String getGcUser() {
		return "gc_user_sonarbarcelona-2019";
	}

	public static String getGcUserIdKey() {
		// Has no event suffix, unlike getGcUser just above.
		return "gc_user_id";
	}

    public static String getLanguage() { return "language_sonarbarcelona-2019"; }
}
