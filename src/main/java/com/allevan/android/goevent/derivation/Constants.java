package com.allevan.android.goevent.derivation;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOConfigManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Modes and states shared by the configuration and the modules.
 */
public class Constants {

    /**
     * Which kind of object is marked as a favourite.
     */
    public enum FavoriteMode {
        Show,
        Performance
    }

    /**
     * How Facebook check-ins are offered.
     */
    public enum FacebookCheckinsMode {
        Disabled,
        Enabled
    }

    /**
     * The phase of the event schedule.
     */
    public enum GOSchedulePeriod {
        Before,
        During,
        After;

        /**
         * The phase now, from the AppConfig dates general_date_start and general_date_end
         * (yyyy-MM-dd HH:mm).
         */
        public static GOSchedulePeriod current(Context context) {
            GOConfigManager config = GOConfigManager.from(context);
            Date now = new Date();
            // The start and end instants both count as During, because before() and after() are
            // strict. A missing or malformed config date throws instead of choosing a phase.
            if (now.before(parse(config.getString(Config_Android.Project.DATE_START_OTAKEY)))) {
                return Before;
            }
            return now.after(parse(config.getString(Config_Android.Project.DATE_END_OTAKEY))) ? After : During;
        }

        private static Date parse(String date) {
            try {
                // A new format is made per call because SimpleDateFormat instances can't be shared
                // between threads. The date is read in the device's time zone.
                return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(date);
            } catch (ParseException e) {
                throw new IllegalArgumentException("Not a yyyy-MM-dd HH:mm date: " + date, e);
            }
        }
    }
}
