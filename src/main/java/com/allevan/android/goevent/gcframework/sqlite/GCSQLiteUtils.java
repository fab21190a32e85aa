/*
 * Runs raw SQL on a database and turns an SQLException into a logged error and a null cursor, so
 * callers must check for null.
 */
package com.allevan.android.goevent.gcframework.sqlite;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Raw queries on the schedule database.
 */
public class GCSQLiteUtils {

    private static final String TAG = "GCSQLiteUtils";

    public static Cursor rawQuery(SQLiteDatabase db, String sql) {
        // Null args mean the SQL has no ? placeholders to bind.
        return rawQuery(db, sql, null);
    }

    /**
     * Returns null when the query fails.
     */
    public static Cursor rawQuery(SQLiteDatabase db, String sql, String[] args) {
        try {
            return db.rawQuery(sql, args);
        } catch (SQLException e) {
            Log.e(TAG, "Query failed: " + sql, e);
            return null;
        }
    }
}
