package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting.
 */
public class GCDateUtils {

    public enum DateFormat {
        /** Short weekday in English, "Fri". */
        EEE("EEE"),
        /** 24-hour time, "22:30". */
        HHmm("HH:mm");

        private final String pattern;

        DateFormat(String pattern) {
            this.pattern = pattern;
        }
    }

    /**
     * Null for a null date.
     */
    public static String formatDate(Context context, DateFormat format, Date date) {
        // Locale.US keeps weekday names in English whatever the device language.
        return date == null ? null : new SimpleDateFormat(format.pattern, Locale.US).format(date);
    }

    /**
     * The time since the friend's last location update, e.g. "5 minutes ago".
     */
    public static String friendFinderLastLocationIntervalFromNow(Context context, Date lastUpdate) {
        // Rounded to whole minutes, so under a minute reads "0 minutes ago". A null lastUpdate
        // throws NullPointerException.
        return DateUtils.getRelativeTimeSpanString(lastUpdate.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
