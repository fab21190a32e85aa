package com.allevan.android.goevent.goframework.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * {@link UserDataContract} defines the {@link Uri Uris} which allow you to query and change the source
 * data the app uses.
 */
@SuppressWarnings("unused")
public class UserDataContract {

    /**
     * The Content Authority is a name for the entire content provider, similar to the
     * relationship between a domain name and its website.  A convenient string to use for the
     * content authority is the package name for the app, which is guaranteed to be unique on the
     * device.
     */
    public static final String CONTENT_AUTHORITY = "com.coditramuntana.android.sonar" + ".userdata";

    /**
     * Holds the content authority and URIs for per-user data: markers, favorites and
     * recommendations.
     */
    private static final Uri baseUri = Uri.parse("content://" + CONTENT_AUTHORITY);


    public static class Markers implements BaseColumns {
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.goevent.marker";
        /**
         * Unlike the directory type, this item type has no vnd.goevent prefix.
         */
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/marker";
        public static final Uri CONTENT_URI = baseUri.buildUpon().appendPath("markers").build();

        /**
         * Stricter than the builders in the other contracts: 0 and negative values both return
         * null.
         */
        public static Uri buildMarkerUri(long position) {
            if (position <= 0) {
                return null;
            }
            return CONTENT_URI.buildUpon().appendPath(Long.toString(position)).build();
        }
    }

    public static class FavoriteActions implements BaseColumns {
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.goevent.favoriteactions";
        public static final Uri CONTENT_URI = baseUri.buildUpon().appendPath("favorite_actions").build();

        /**
         * Only a userId greater than 0 builds a URI, e.g. 42 gives .../favorite_actions/42.
         */
        public static Uri buildFavoritesUri(long userId) {
            if (userId <= 0) {
                return null;
            }

            return CONTENT_URI.buildUpon().appendPath(Long.toString(userId)).build();
        }
    }

    /**
     * Does not implement BaseColumns, unlike RecommendationsFroms.
     */
    public static class Recommendations {
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.goevent.recommendations";
        public static final Uri CONTENT_URI = baseUri.buildUpon().appendPath("recommendations").build();

        public static Uri buildRecommendationsUri(long userId) {
            if (userId > 0) {
                return CONTENT_URI.buildUpon().appendPath(Long.toString(userId)).build();
            } return null;
        }

    }

    public static class RecommendationsFroms implements BaseColumns {
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.goevent.recommendationsfroms";
        public static final Uri CONTENT_URI = baseUri.buildUpon().appendPath("recommendationsfroms").build();

        /**
         * Shares its method name with the one in Recommendations but builds under the
         * recommendationsfroms path; 0 or less returns null.
         */
        public static Uri buildRecommendationsUri(long userId) {
            if (userId > 0) {
                return CONTENT_URI.buildUpon().appendPath(Long.toString(userId)).build();
            } return null;
        }
    }

}
