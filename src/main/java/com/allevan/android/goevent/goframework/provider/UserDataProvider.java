/*
 * Serves one SQLite table of recommendations through a ContentProvider. A UriMatcher maps the
 * single recommendations URI to the table, and query, insert and delete run against it. Every
 * write notifies that URI, so cursors returned by query, which register for it, are refreshed.
 * Updates are refused, so changing the data means deleting and inserting rows.
 */
package com.allevan.android.goevent.goframework.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The user's own data, in a small SQLite database: the music recommender's results, served under
 * {@link UserDataContract.Recommendations#CONTENT_URI}.
 */
public class UserDataProvider extends ContentProvider {

    private static final int RECOMMENDATIONS = 1;

    private static final String TABLE_RECOMMENDATIONS = "Recommendations";

    /**
     * Only the exact path "recommendations" under the contract authority matches. Any other URI,
     * including one with a row id appended, makes tableFor throw.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(UserDataContract.CONTENT_AUTHORITY, "recommendations", RECOMMENDATIONS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper defers creating or opening userdata.db until the first
        // getReadableDatabase or getWritableDatabase call.
        helper = new UserDataOpenHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Called only so that an unknown URI throws IllegalArgumentException; the one known URI
        // always has the recommendations type.
        tableFor(uri);
        return UserDataContract.Recommendations.CONTENT_TYPE;
    }

    /**
     * Without a sort order, perfect matches come first, then rows in the order stored.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The default order puts PerfectMatch 1 rows before 0 rows, with ties kept in insertion
        // order by rowid. A caller's sortOrder replaces both.
        Cursor cursor = helper.getReadableDatabase().query(tableFor(uri), projection, selection, selectionArgs,
                null, null, sortOrder != null ? sortOrder : "PerfectMatch DESC, rowid");
        // Registering the URI lets the notifyChange calls in insert and delete reach this cursor's
        // observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow raises SQLException instead of returning -1, so the returned URI carries a
        // real row id, for example .../recommendations/7.
        long rowId = helper.getWritableDatabase().insertOrThrow(tableFor(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(rowId));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row.
        int count = helper.getWritableDatabase().delete(tableFor(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Recommendations are replaced, not updated");
    }

    private static String tableFor(Uri uri) {
        if (uriMatcher.match(uri) == RECOMMENDATIONS) {
            return TABLE_RECOMMENDATIONS;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    private static class UserDataOpenHelper extends SQLiteOpenHelper {

        UserDataOpenHelper(Context context) {
            // Database version 1; onCreate runs only when userdata.db does not exist yet.
            super(context, "userdata.db", null, 1);
        }

        /**
         * _id and Type name the recommended object (type 1 show, 2 artist); PerfectMatch is 1 for a
         * perfect match, 0 for an object referenced by another performer (ReferencedBy).
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_RECOMMENDATIONS + " (_id INTEGER, Type INTEGER, Title TEXT, "
                    + "PerfectMatch INTEGER, ReferencedBy TEXT, PhotoSuffix TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
