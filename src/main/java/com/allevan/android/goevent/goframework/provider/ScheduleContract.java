/*
 * Defines the content URIs and MIME types for the schedule provider, one nested class per table,
 * all under the schedule authority. Each class holds a directory type, an item type and a
 * collection URI built from the shared base. No id builders are defined here, so callers that need
 * a single-row URI must append the id themselves.
 */
package com.allevan.android.goevent.goframework.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class ScheduleContract {

    /**
     * The Content Authority is a name for the entire content provider, similar to the
     * relationship between a domain name and its website.  A convenient string to use for the
     * content authority is the package name for the app, which is guaranteed to be unique on the
     * device.
     */
    public static final String CONTENT_AUTHORITY = "com.coditramuntana.android.sonar" + ".schedule";

    /**
     * Base URI that every CONTENT_URI below extends with its own path segment.
     */
    private static final Uri baseUri = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Events, Dates, Venues, Shows, Performances and Artists implement BaseColumns, so they
     * inherit the _ID and _COUNT column names.
     */
    public static class Events implements BaseColumns {
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.goevent.event";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.goevent.event";
        public static final Uri CONTENT_URI = baseUri.buildUpon().appendPath("events").build();
    }

    public static class Dates implements BaseColumns {
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.goevent.date";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.goevent.date";
        /**
         * The path segment is plural, dates, while the MIME subtype is the singular date.
         */
        public static final Uri CONTENT_URI = baseUri.buildUpon().appendPath("dates").build();
    }

    public static class Venues implements BaseColumns {
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.goevent.venue";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.goevent.venue";
        /**
         * The collection URI uses the venues path segment.
         */
        public static final Uri CONTENT_URI = baseUri.buildUpon().appendPath("venues").build();
    }

    /**
     * The MIME subtype here is play, not show, so a type check must use these constants and not
     * the class name.
     */
    public static class Shows implements BaseColumns {
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.goevent.play";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.goevent.play";
        public static final Uri CONTENT_URI = baseUri.buildUpon().appendPath("shows").build();
    }

    /**
     * The MIME subtype here is cast, while the path segment is performances.
     */
    public static class Performances implements BaseColumns {
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.goevent.cast";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.goevent.cast";
        public static final Uri CONTENT_URI = baseUri.buildUpon().appendPath("performances").build();
    }

    public static class Artists implements BaseColumns {
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.goevent.artist";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.goevent.artist";
        /**
         * The collection URI uses the artists path segment.
         */
        public static final Uri CONTENT_URI = baseUri.buildUpon().appendPath("artists").build();
    }

    /**
     * Texts, AppConfig, MobileHomeScreen and Tag do not implement BaseColumns, so they carry no
     * _ID or _COUNT constants.
     */
    public static class Texts {
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.goevent.text";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.goevent.text";
        public static final Uri CONTENT_URI = baseUri.buildUpon().appendPath("texts").build();
    }

    public static class AppConfig {
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.goevent.app_config";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.goevent.app_config";
        /**
         * The path segment keeps the underscore of app_config, and the MIME subtype uses the same
         * spelling.
         */
        public static final Uri CONTENT_URI = baseUri.buildUpon().appendPath("app_config").build();
    }

    public static class MobileHomeScreen {
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.goevent.mobile_home_screen";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.goevent.mobile_home_screen";
        /**
         * Path and MIME subtype both use mobile_home_screen.
         */
        public static final Uri CONTENT_URI = baseUri.buildUpon().appendPath("mobile_home_screen").build();
    }

    public static class Tag {
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.goevent.tag";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.goevent.tag";
        /**
         * Unlike the other tables, the path segment is singular, tag.
         */
        public static final Uri CONTENT_URI = baseUri.buildUpon().appendPath("tag").build();
    }
}
