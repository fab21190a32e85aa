package com.allevan.android.goevent.gcframework.sqlite;

import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads a named column of the cursor's current row; the cursor is not moved.
 */
public class GCCursor {

    public static int getInt(Cursor cursor, String column) {
        // An unknown column name throws IllegalArgumentException rather than returning a default.
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    public static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public static boolean getBoolean(Cursor cursor, String column) {
        // Any non-zero value is true.
        return getInt(cursor, column) != 0;
    }

    public static boolean isNull(Cursor cursor, String column) {
        return cursor.isNull(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * A yyyy-MM-dd column as a Date, or null when the column is null.
     */
    public static Date getDate(Cursor cursor, String column) {
        return parse(getString(cursor, column), "yyyy-MM-dd");
    }

    /**
     * An HH:mm column as a Date (on 1 January 1970), or null when the column is null.
     */
    public static Date getTime(Cursor cursor, String column) {
        // Only hours and minutes are parsed, so the result is in the device's time zone and only
        // comparable with other getTime values.
        return parse(getString(cursor, column), "HH:mm");
    }

    private static Date parse(String value, String pattern) {
        if (value == null) {
            return null;
        }
        try {
            // Parsing stops after the pattern, so trailing text is ignored. For example,
            // "10:30:00" reads as 10:30.
            return new SimpleDateFormat(pattern, Locale.US).parse(value);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a " + pattern + " value: " + value, e);
        }
    }
}
