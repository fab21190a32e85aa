/*
 * Builds the web-service and file URLs the app calls, once, when the class is first loaded. Each
 * base host is chosen by Build.isServerProductionMode() between a production and a preprod
 * address, then passed through host() so a goevent.server system property can redirect it to
 * another server. Endpoint constants append paths to those bases, and many keep String.format
 * placeholders for ids, language and a trailing segment, filled in order of appearance.
 */
package com.allevan.android.goevent.goframework.util;

import java.util.regex.Matcher;

/**
 * Some webservices URI and related utilities.
 *
 */
public class GOWebServiceUtils {

	/**
	 * With the system property goevent.server set (e.g. "http://127.0.0.1:8000/"), a host
	 * "https://NAME.eventvendor.example/" becomes "<server>NAME/"; unset, the host stands.
	 */
	private static String host(String url) {
		// The property is read only during static initialisation, so setting it later leaves every
		// URL unchanged.
		String server = System.getProperty("goevent.server");
		return server == null ? url : url.replaceFirst("^https://([^./]+)\\.eventvendor\\.example/", Matcher.quoteReplacement(server) + "$1/");
	}

	private static final String s3BaseUrl = host(Build.isServerProductionMode() ? "https://files.eventvendor.example/" : "https://preprod-files.eventvendor.example/");

	/**
	 * Schedule for OTA.
	 */
	private static final String s3EventBaseUrl = s3BaseUrl + "samplefest/2019/";
	public static final String OTA_HOST = s3EventBaseUrl + "latest/";

	/**
	 * The pattern and the format below must describe the same names: formatting 12 gives
	 * "schedule_12.sqlite", which \d+ matches.
	 */
	public static final String OTA_FILE_SCHEDULE_SQLITE = "schedule_\\d+.sqlite";
	public static final String OTA_FILE_SCHEDULE_SQLITE_FORMAT = "schedule_%d.sqlite";

	public static final String OTA_PATH_FILE_VERSION = OTA_HOST + "version";
	public static final String OTA_PATH_FILE_SCHEDULE_ZIP = OTA_HOST + "schedule.zip";
	/**
	 * Takes one integer, so 3 gives ".../latest/data-v3.zip".
	 */
	public static final String OTA_PATH_FILE_DATA_ZIP_FORMAT = OTA_HOST + "data-v%d.zip";

	/**
	 * TEASER
	 */
	public static final String TEASER_HOST = s3EventBaseUrl;
	


    /**
     * Map.
     */
	public static final String MAP_HOST = s3EventBaseUrl + "maps/";
	public static final String MAP_PATH_FILE_DATA_ZIP_FORMAT = MAP_HOST + "map-%d.zip";

	/**
	 * Push Notifications.
	 */
	public static final String PUSH_BASE_ROOT = host(Build.isServerProductionMode() ? "https://api2.eventvendor.example/" : "https://preprod-api2.eventvendor.example/");
	public static final String PUSH_API_BASE_PATH = PUSH_BASE_ROOT + "alerts/android/";
	public static final String PUSH_API_REGISTER_PATH = PUSH_API_BASE_PATH + "register.php";
	public static final String PUSH_API_UNREGISTER_PATH = PUSH_API_BASE_PATH + "unregister.php";
	
	/**
	 * Gallery.
	 */
	
	public static final int PICTURE_TITLE_MAX_LENGTH = 200;
	public static final int PICTURE_AUTHOR_MAX_LENGTH = 50;
	
	private static final String api1BaseUrl = host(Build.isServerProductionMode() ? "https://api1.eventvendor.example/" : "https://preprod-api1.eventvendor.example/");
	private static final String photosBaseUrl = api1BaseUrl + "photos/samplefest-2019/";
	
	/**
	 * Takes a language number, then a string: 2 and "x" give ".../list/lang-2/x/".
	 */
	public static final String PICTURE_PATH_GET_ALBUMS = photosBaseUrl + "list/lang-%d/%s/";
	/**
	 * Takes the album id string first, then the language number, then the trailing string.
	 */
	public static final String PICTURE_PATH_GET_ALBUM_PICTURES = photosBaseUrl + "album-%s/pictures/list/lang-%d/%s/";
	public static final String PICTURE_PATH_POST_ALBUM_PICTURE = photosBaseUrl + "album-%s/pictures/add/%s/";

	/**
	 * Videos.
	 */
	private static final String videosBaseUrl = api1BaseUrl + "videos/samplefest-2019/";

	public static final String VIDEOS_PATH_GET_VIDEOS = videosBaseUrl + "list/lang-%d/%s/";


	/**
	 * NewsLetter.
	 */
	private static final String newslettersBaseUrl = api1BaseUrl + "newsletters/samplefest-2019/";
	
	public static final String NEWSLETTER_PATH_ADD_EMAIL = newslettersBaseUrl + "add/%s/";

	/**
	 * NEWS
	 */
	public static final String NEWS_BASE =api1BaseUrl +"news/samplefest-2019/rss/lang-%d/%s/";

	/**
	 * FORMS
	 */
	public static final String FORM_URL = api1BaseUrl + "forms/%s/form-0/lang-%d/%s/";

	/*
	 * Twitter.
	 */

	private static final String twitterBaseUrl = api1BaseUrl + "twitter/samplefest-2019/list/";

	/**
	 * Takes the user id, then the trailing string; the limit of 30 is fixed in the path.
	 */
	public static final String TWITTER_USER_TIMELINE = twitterBaseUrl + "userId-%s/limit-30/%s/";

	public static final String TWITTER_SEARCH = twitterBaseUrl + "search-%s/limit-30/%s/";


	

	private static final String api3BaseUrl = host(Build.isServerProductionMode() ? "https://api3.eventvendor.example/" : "https://preprod-api3.eventvendor.example/");

	/**
	 * account
	 */
	private static final String gcAccountBaseUrl = api3BaseUrl + "account/samplefest-2019";
	/**
	 * The account base has no trailing slash, so each path here starts with one.
	 */
	public static final String GC_ACCOUNT_LOGIN_BASE = gcAccountBaseUrl + "/user/";
	public static final String GC_ACCOUNT_FAVORITES_LIST = gcAccountBaseUrl + "/user-%s/favorites/list/";
	public static final String GC_ACCOUNT_FAVORITES_UPDATE = gcAccountBaseUrl + "/user-%s/favorites/update/";
	public static final String GC_ACCOUNT_FRIENDS_FAVORITES = gcAccountBaseUrl + "/user-%s/favorites/friends/";


	/**
	 * Uses one host whatever the server mode, still passed through host(), and takes two strings.
	 */
	public static final String USER_STATE_ENDPOINT = host("https://user-state.eventvendor.example/%s/states/%s");
	/**
	 * Music Recommender.
	 */
	public static final String MR_BASE_URL = api3BaseUrl + "musicrecommender/samplefest-2019";
	/**
	 * These take the user id as an integer (%d), unlike the account paths, which use %s.
	 */
	public static final String MR_FB_LIKES = MR_BASE_URL + "/user-%d/likes/";
	public static final String MR_USER_RECOMMENDATIONS = MR_BASE_URL + "/user-%d/recommendations/";
	public static final String MR_RECOMMENDATIONS = MR_BASE_URL + "/recommendations/";

	/**
	 * Friends Finder.
	 */
	public static final String FF_BASE_URL = api3BaseUrl + "friendfinder/samplefest-2019/user/%s/";
	/**
	 * Both inherit the single %s user placeholder from FF_BASE_URL.
	 */
	public static final String FF_FRIENDS_LIST = FF_BASE_URL + "friends/";
	public static final String FF_UPDATE_LOCATION = FF_BASE_URL + "location/";

	/**
	 * Spotify.
	 */
	private static final String spotifyBaseUrl = api3BaseUrl + "spotify/";
	public static final String SPOTIFY_TOKEN_SWAP_FORMAT = spotifyBaseUrl + "swap/%s";
	public static final String SPOTIFY_TOKEN_REFRESH_FORMAT = spotifyBaseUrl + "refresh/%s";
	
	/**
	 * Rating webservice
	 */
	public static final String RATING_UPDATE_URL = api3BaseUrl + "ratings/samplefest-2019/";
	public static final String RATING_ADD_URL = RATING_UPDATE_URL + "add/";


	/**
	 * Schedule's backgrounds.
	 */
	public static final String S3_IMAGES_BASE = host(Build.isServerProductionMode() ? "https://images.eventvendor.example/" : "https://preprod-images.eventvendor.example/");
	public static final String S3_IMAGES = S3_IMAGES_BASE + "samplefest-2019/9e96d53d/";
	/**
	 * Takes the image name without extension; ".jpg" is appended.
	 */
	public static final String S3_IMAGE_SCHEDULE = S3_IMAGES + "mobile/%s.jpg";

	/**
	 * Alerts
	 */
	private static final String cdnApi1BaseUrl = host(Build.isServerProductionMode() ? "https://cdn-api1.eventvendor.example/" : "https://preprod-api1.eventvendor.example/");
	private static final String alertsBaseUrl = cdnApi1BaseUrl + "alerts/samplefest-2019/";
	public static final String ALERT_PATH_GET_LIST = alertsBaseUrl + "list/lang-%d/%s/";
	/**
	 * Takes the alert id string, then the language number, then the trailing string.
	 */
	public static final String ALERT_PATH_GET_ITEM = alertsBaseUrl + "alert-%s/lang-%d/%s/";
}
