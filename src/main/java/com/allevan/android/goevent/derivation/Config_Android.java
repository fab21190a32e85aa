/*
 * Holds build-time settings for the Android app as static final constants grouped in nested
 * interfaces by area: Project, Schedule, Products and Features. The groups mix fixed values, such
 * as booleans, ids, tags and tokens, with String fields whose names end in OTAKEY and whose values
 * are mostly snake_case names rather than settings. The class has no state and cannot be
 * instantiated, so it is only read through its nested interfaces. Because the boolean and String
 * literals here are compile-time constants, Java copies them into every class that reads them, so
 * changing one means rebuilding those classes.
 */
package com.allevan.android.goevent.derivation;

public class Config_Android {
	/**
	 * The private constructor blocks instantiation from outside, so every member is reached as a
	 * static constant through the nested interfaces.
	 */
	private Config_Android() {
	}
	
	public static interface Project {
		/**
		 * The project id is a String, not a number, so code comparing against it needs String
		 * equality rather than == or numeric comparison.
		 */
		public static final String ID_VALUE = "3837";
	
		/**
		 * TAG_VALUE and GOMANAGER_PROJECT_TAG_VALUE hold the same two parts, joined by a slash
		 * here and by a hyphen in the next constant, so one cannot stand in for the other.
		 */
		public static final String TAG_VALUE = "sonarbarcelona/2019";
		
		public static final String GOMANAGER_PROJECT_TAG_VALUE = "sonarbarcelona-2019";
	
		public static final boolean IS_GOLIVE = false;
	
		public static final String PARTNER = "direct";
		
		/**
		 * Three comma-separated three-letter codes in the same order as the three two-letter codes
		 * in BuildConfig.LANGUAGE_CODE (en, ca, es), so position i names the same language in both
		 * lists.
		 */
		public static final String LANGUAGES = "eng,cat,spa";
	
		public static final String SEGMENTIO_KEY = "YOUR_SEGMENTIO_KEY";
		
		public static final String SEGMENTIO_ENABLED_OTAKEY = "segmentio_enabled";
		
		public static final String DATE_END_OTAKEY = "general_date_end";
		public static final String DATE_START_OTAKEY = "general_date_start";
	}
	
	/**
	 * Schedule holds one build-time boolean and one fixed value, and otherwise only key names.
	 */
	public static interface Schedule {
		public static final boolean VENUE_DETAILS_ENABLED = false;
		
		public static final String IS_ENDTIME_DISPLAYED_OTAKEY = "schedule_is_endtime_displayed";
		/**
		 * VENUE_WITH_PHOTOS and the four keys after REMOTE_PHOTO_DIR_HASH hold schedule_-prefixed
		 * names like the OTAKEY fields, even though their constant names lack that suffix.
		 */
		public static final String VENUE_WITH_PHOTOS = "schedule_venue_with_photos";
		/**
		 * Unlike its neighbours, this is a literal value and does not follow the schedule_ naming
		 * of the lines around it.
		 */
		public static final String REMOTE_PHOTO_DIR_HASH = "9e96d53d";
		public static final String VENUE_WITH_COORDINATES = "schedule_venue_with_coordinates";
		public static final String SHOWS_ON_MORE_THAN_ONE_VENUE = "schedule_shows_on_more_than_one_venue";
		public static final String EVENT_WITH_SORT_ORDERS = "schedule_event_with_sort_orders";
		public static final String ARTIST_WITH_SORT_ORDERS = "schedule_artist_with_sort_orders";
		/**
		 * The three object_rating keys drop the schedule_ prefix that the keys above carry.
		 */
		public static final String OBJECT_RATING_MINIMUM_OTAKEY = "object_rating_minimum";
		public static final String OBJECT_RATING_MODELS_OTAKEY = "object_rating_models";
		public static final String OBJECT_RATING_ENABLED_OTAKEY = "object_rating_enabled";
	
	}
	
	public static interface Products {
		public static interface Mobile {
			/**
			 * Mobile mixes OTAKEY names with literal tokens and app ids for outside services, all
			 * plain compile-time Strings copied into any class that reads them.
			 */
			public static final String USER_STATE_ENABLED_OTAKEY = "user_state_enabled";
			public static final String GOOGLE_ANALYTICS_TAG = "YOUR_GOOGLE_ANALYTICS_TAG";
			public static final String GOOGLE_ANALYTICS_TAG_CUSTOMER = "";
			public static final String KISS_METRICS_TOKEN = "YOUR_KISS_METRICS_TOKEN";
			public static final String SPOTIFY_TOKEN = "YOUR_SPOTIFY_TOKEN";
			public static final String SPOTIFY_SECRET = "YOUR_SPOTIFY_SECRET";
			public static final String SOUNDCLOUD_TOKEN = "YOUR_SOUNDCLOUD_TOKEN";
			public static final String DEEZER_APIID_VALUE = "YOUR_DEEZER_APP_ID";
			public static final String RDIO_APP_SECRET = "YOUR_RDIO_APP_SECRET";
			public static final String RDIO_CONSUMER_KEY = "YOUR_RDIO_CONSUMER_KEY";
			public static final String QOBUZ_APP_ID = "YOUR_QOBUZ_APP_ID";
			public static final String QOBUZ_APP_SECRET = "YOUR_QOBUZ_APP_SECRET";
			public static final String SCHEDULE_MODE_OTAKEY = "schedule_mode";
			/**
			 * Ten comma-separated entries, read left to right: bare names such as discover and
			 * maps, name/F:number pairs and html/number pairs. The name shows appears twice with
			 * different F numbers, so splitting on commas keeps both, while grouping by the part
			 * before the slash would merge them.
			 */
			public static final String URLS_VALUE = "discover,artists/F:100001,shows/F:100004,events/F:100002,shows/F:100003,maps,infos,playlist,html/1662,html/102";
			public static final String LEFT_MENU_OPEN_OTAKEY = "left_menu_open";
			/**
			 * The android suffix sits only in the key value, whereas Ticketing below keeps
			 * separate ios and android keys.
			 */
			public static final String WEBVIEW_LINKS_SAMEPAGE_OTAKEY = "webview_links_samepage_android";
		}
	
		public static interface Web {
			public static final String DEPLOYED_OTAKEY = "web_deployed";
		}
	}
	
	/**
	 * Features holds one nested interface per feature; some pair a build-time ENABLED boolean with
	 * OTAKEY names, while others hold only names or only fixed values.
	 */
	public static interface Features {
		public static interface Teaser {
			public static final boolean ENABLED = false;
		}
		public static interface Push {
			public static final String TOKEN_VALUE = "YOUR_PUSH_TOKEN";
		}
		public static interface Sticker {
			public static final boolean ENABLED = false;
		}
		public static interface Onboarding {
			public static final boolean ENABLED = true;
			/**
			 * Onboarding as a whole is on at build time while its privacy step is off; whether the
			 * newsletter step shows is left to the key two lines below.
			 */
			public static final boolean PRIVACY_STEP_ENABLED = false;
			public static final String PRIVACY_EDITORIAL_ID = "105";
			public static final String NEWSLETTER_STEP_ENABLED_OTAKEY = "onboarding_newsletter_step_enabled";
		}
		public static interface Favorite {
			public static final String SYNC_ENABLED_OTAKEY = "feature_fav_sync";
			public static final String SHARE_ENABLED_OTAKEY = "feature_fav_share";
			public static final String REMINDER_DELAYS_OTAKEY = "feature_fav_reminder_delays";
			public static final String REMINDER_DEFAULT_DELAY_OTAKEY = "feature_fav_reminder_default_delay";
			public static final boolean ALERT_ENABLED = true;
			/**
			 * Unlike the boolean and String literals, this enum reference is not a compile-time
			 * constant, so callers read the field when they run instead of getting a copied value,
			 * and it follows the constants declared in Constants.FavoriteMode.
			 */
			public static final Constants.FavoriteMode MODE = Constants.FavoriteMode.Show;
		}
		public static interface Discover {
			public static final String HEADER_VISIBLE_OTAKEY = "discover_header_visible";
			public static final String HEADER_LINK_OTAKEY = "discover_header_link";
			public static final String DURING_MODE_ENABLED_OTAKEY = "discover_during_mode";
			/**
			 * SORT_MODE has a venue twin, and the wide-image keys below come in four: plain and
			 * headliner images, each with and without a venue variant.
			 */
			public static final String SORT_MODE_OTAKEY = "discover_sortorder";
			public static final String SORT_MODE_VENUE_OTAKEY = "discover_venue_sortorder";
			public static final String USE_WIDE_IMAGES_OTAKEY = "discover_use_wide_images";
			public static final String USE_WIDE_IMAGES_VENUE_OTAKEY = "discover_use_wide_images_venue";
			public static final String USE_WIDE_IMAGES_HEADLINER_OTAKEY = "discover_use_wide_headliner_images";
			public static final String USE_WIDE_IMAGES_HEADLINER_VENUE_OTAKEY = "discover_use_wide_headliner_images_venue";
		}
		public static interface News {
			public static final String TOKEN_VALUE = "";
		}
		public static interface Video {
			public static final String WEBVIEW_URL_OTAKEY = "video_webview_url";
			public static final String TOKEN_VALUE = "";
		}
		public static interface WhatsOn {
			/**
			 * What's On is on at build time but its geolocation flag is off; both are fixed
			 * booleans, while the time range is left to a key.
			 */
			public static final boolean ENABLED = true;
			public static final boolean GEOLOC_ENABLED = false;
			public static final String TIME_RANGE_OTAKEY = "whatson_time_range";
		}
		public static interface Photo {
			public static final String TOKEN_VALUE = "";
			public static final boolean UPLOAD_ENABLED = false;
		}
		public static interface PhotoFrame {
			public static final String ALBUM_ID_VALUE = "";
		}
		public static interface Timeline {
			public static final boolean ENABLED = true;
		}
		public static interface SocialMedia {
			public static final String ORDER_OTAKEY = "social_media_order";
			public static final String IS_ENDTIME_DISPLAYED_OTAKEY = "social_media_is_endtime_displayed";
		}
		public static interface MusicQuiz {
			public static final String URL_OTAKEY = "music_quiz_url";
		}
		public static interface Playlist {
			public static final String URL_OTAKEY = "playlist_url";
		}
		public static interface FestivalJourney {
			public static final String ENABLED_OTAKEY = "festivaljourney_enabled";
		}
		public static interface RSS {
			public static final String URL_OTAKEY = "rss_url";
			public static final String ITEMS_OTAKEY = "rss_items";
			public static final String ITEM_TITLE_OTAKEY = "rss_item_title";
			public static final String ITEM_DATE_OTAKEY = "rss_item_date";
			public static final String ITEM_DATE_FORMAT_OTAKEY = "rss_item_date_format";
			public static final String ITEM_CONTENT_OTAKEY = "rss_item_content";
			public static final String ITEM_CONTENT_URL_OTAKEY = "rss_item_content_url";
			public static final String ITEM_SUBTITLE_OTAKEY = "rss_item_subtitle";
			public static final String ITEM_IMAGE_URL_OTAKEY = "rss_item_image_url";
			public static final String HAS_THUMBNAIL_OTAKEY = "rss_has_thumbnail";
		}
		public static interface Radio {
			public static final String URL_OTAKEY = "radio_url";
		}
		public static interface Pub {
			public static final String TOKEN_VALUE = "";
		}
		public static interface MusicRecommender {
			public static final boolean ENABLED = false;
			public static final String BRANDED_LINK_OTAKEY = "";
		}
		public static interface Map {
			/**
			 * Map and the two map groups after it are all on at build time; the later two pair the
			 * flag with a COUNT key, while Map pairs it with an advanced-mode key.
			 */
			public static final boolean ENABLED = true;
			public static final String ADVANCED_ENABLED_OTAKEY = "map_is_advanced";
		}
		public static interface InteractiveMap {
			public static final boolean ENABLED = true;
			public static final String COUNT_OTAKEY = "interactive_map_count";
		}
		public static interface GoogleMap {
			public static final boolean ENABLED = true;
			public static final String COUNT_OTAKEY = "google_map_count";
		}
		public static interface Facebook {
			public static final String APIID_VALUE = "YOUR_FACEBOOK_APP_ID";
			public static final String URL_OTAKEY = "facebook_url";
			public static final String ATTACHMENT_HREF_OTAKEY = "facebook_attachment_href";
			public static final String PLACES_IDS_OTAKEY = "fbplaces_placeids";
			/**
			 * Check-ins are off in two separate settings, a compile-time boolean and an enum mode
			 * set to Disabled; the enum, like Favorite.MODE, is not copied into callers.
			 */
			public static final boolean CHECKINS_ON_MAP_ENABLED = false;
			public static final Constants.FacebookCheckinsMode CHECKINS_MODE = Constants.FacebookCheckinsMode.Disabled;
		}
		public static interface Instagram {
			public static final String URL_OTAKEY = "instagram_url";
		}
		public static interface Cashless {
			public static final String PROVIDER_INFO_OTAKEY = "cashless_provider_info";
		}
		public static interface Beacons {
			public static final String ENABLED_OTAKEY = "beacons_enabled";
			public static final String CONFIG_OTAKEY = "beacons_config";
		}
		public static interface ARWayfinder {
			public static final String ENABLED_OTAKEY = "arwayfinder_enabled";
		}
		public static interface Ticketing {
			public static final String PROVIDER_INFO_OTAKEY = "ticketing_provider_info";
			/**
			 * Same-page behaviour has one key per platform, with ios and android suffixes, so each
			 * platform can be set apart.
			 */
			public static final String SAMEPAGE_IOS_OTAKEY = "ticketing_samepage_ios";
			public static final String SAMEPAGE_ANDROID_OTAKEY = "ticketing_samepage_android";
		}
		public static interface Twitter {
			public static final String APIKEY_VALUE = "YOUR_TWITTER_API_KEY";
			public static final String APISECRET_VALUE = "YOUR_TWITTER_API_SECRET";
			public static final String SEARCH_OTAKEY = "twitter_search";
			public static final String URL_OTAKEY = "twitter_url";
			public static final String USERID_OTAKEY = "twitter_user_id";
			public static final String HASHTAG_ADDED_OTAKEY = "twitter_hashtag_added";
		}
		public static interface Form {
			public static final String TOKEN_VALUE = "";
		}
		public static interface Editorial {
			public static final String SEARCH_ENABLED_OTAKEY = "editorial_search_enabled";
		}
		public static interface FriendFinder {
			/**
			 * FriendFinder and CrowdConnected each keep their own start and end keys, separate
			 * from the project-wide pair in Project.
			 */
			public static final String DATE_START_OTAKEY = "friendfinder_date_start";
			public static final String DATE_END_OTAKEY = "friendfinder_date_end";
		}
		public static interface CrowdConnected {
			/**
			 * Unlike most groups, the app key here is an OTAKEY name rather than a literal token.
			 */
			public static final String APPKEY_OTAKEY = "crowdconnected_appkey";
			public static final String DATE_START_OTAKEY = "crowdconnected_date_start";
			public static final String DATE_END_OTAKEY = "crowdconnected_date_end";
		}
		public static interface BatteryCharging {
			public static final String ENABLED_OTAKEY = "batterycharging_enabled";
			public static final String LINK_OTAKEY = "batterycharging_link";
		}
		public static interface Ordering {
			public static final String ENABLED_OTAKEY = "ordering_enabled";
			public static final String PROVIDER_OTAKEY = "ordering_provider";
			public static final String PROVIDER_SQUARE_KEY_NAMES_OTAKEY = "ordering_square_key_names";
			public static final String PAYMENT_APPLEPAY_ENABLED_OTAKEY = "ordering_payment_applepay_enabled";
		}
		public static interface Ad {
			/**
			 * Ad settings split into a config key and two timing keys, display time and time
			 * between displays; these hold names only, so no units for the timings are set in this
			 * class.
			 */
			public static final String CONFIG_OTAKEY = "ad_config";
			public static final String DISPLAY_TIME_OTAKEY = "ad_display_time";
			public static final String TIME_BETWEEN_DISPLAYS_OTAKEY = "ad_time_between_displays";
		}
		public static interface MobileOption {
			/**
			 * The last group holds a single key for headliner sorting of participant lists.
			 */
			public static final String PARTICIPANTS_LIST_HEADLINER_SORTING_OTAKEY = "mobileoption_participants_list_headliner_sorting";
		}
	}
}
