package com.allevan.android.goevent.goframework.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds the content authority and URIs for feed data such as tweets and RSS items.
 */
public class FeedContract {

    /**
     * The Content Authority is a name for the entire content provider, similar to the
     * relationship between a domain name and its website.  A convenient string to use for the
     * content authority is the package name for the app, which is guaranteed to be unique on the
     * device.
     */
    public static final String CONTENT_AUTHORITY = "com.coditramuntana.android.sonar" + ".feed";

    private static final Uri baseUri = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static class Tweets implements BaseColumns {
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.goevent.twitter";
        public static final Uri CONTENT_URI = baseUri.buildUpon().appendPath("tweets").build();

        /**
         * A negative position returns null instead of a URI; 0 is accepted, so position 3 gives
         * .../tweets/3.
         */
        public static Uri buildTweetUri(long position) {
            if (position < 0) return null;
            return ContentUris.withAppendedId(CONTENT_URI, position);
        }
    }

    public static class Rss implements BaseColumns {
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.goevent.rss";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/rss";
        public static final Uri CONTENT_URI = baseUri.buildUpon().appendPath("rss").build();

        /**
         * Same rule as the tweets builder: negative values return null and 0 is accepted.
         */
        public static Uri buildRssUri(long position) {
            if (position < 0) return null;
            return ContentUris.withAppendedId(CONTENT_URI, position);
        }

        /**
         * The feed type is not range-checked, so type 2 gives .../rss/rss_type/2 and a negative
         * type is appended as is.
         */
        public static Uri buildRssUriForType(int feedType) {
            return CONTENT_URI.buildUpon()
                    .appendPath("rss_type")
                    .appendPath(Integer.toString(feedType))
                    .build();
        }
    }

}
