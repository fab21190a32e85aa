/*
 * Defines the content URIs and MIME types for the multimedia provider's albums, photos and videos,
 * all under one authority. Each nested class holds a directory type, an item type, a collection
 * URI and a builder that appends a numeric id, returning null when the id is negative. Photos also
 * builds a nested URI that lists the photos of one album.
 */
package com.allevan.android.goevent.goframework.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class MultimediaContract {

    /**
     * The Content Authority is a name for the entire content provider, similar to the
     * relationship between a domain name and its website.  A convenient string to use for the
     * content authority is the package name for the app, which is guaranteed to be unique on the
     * device.
     */
    public static final String CONTENT_AUTHORITY = "com.coditramuntana.android.sonar" + ".multimedia";

    /**
     * All collection URIs are built from this base, so changing the authority moves every path at
     * once.
     */
    private static final Uri baseUri = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static class Albums implements BaseColumns {
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.goevent.album";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.goevent.album";
        public static final Uri CONTENT_URI = baseUri.buildUpon().appendPath("albums").build();

        public static Uri buildAlbumUri(long id) {
            if (id < 0) return null;
            return CONTENT_URI.buildUpon().appendPath(Long.toString(id)).build();
        }
    }

    public static class Photos implements BaseColumns {
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.goevent.photo";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.goevent.photo";
        public static final Uri CONTENT_URI = baseUri.buildUpon().appendPath("photos").build();

        public static Uri buildPhotoUri(long id) {
            // Same rule as the album builder: a negative id returns null, and 0 or more is
            // appended as a path segment.
            if (id < 0) return null;
            return CONTENT_URI.buildUpon().appendPath(Long.toString(id)).build();
        }

        /**
         * The path hangs off the albums URI rather than photos, so albumId 3 gives
         * .../albums/3/photos and the provider must match it under the albums segment.
         */
        public static Uri buildPhotosForAlbumUri(long albumId) {
            if (albumId < 0) return null;
            return Albums.CONTENT_URI.buildUpon()
                    .appendPath(Long.toString(albumId))
                    .appendPath("photos")
                    .build();
        }
    }

    public static class Videos implements BaseColumns {
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.goevent.video";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.goevent.video";
        public static final Uri CONTENT_URI = baseUri.buildUpon().appendPath("videos").build();

        public static Uri buildVideoUri(long id) {
            // Returns null for a negative id; otherwise the id becomes the last path segment after
            // videos.
            if (id < 0) return null;
            return CONTENT_URI.buildUpon().appendPath(Long.toString(id)).build();
        }

    }
}
