package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import java.util.HashMap;

/**
 * Settings by key (the *_OTAKEY names of Config_Android) from the AppConfig table of the schedule
 * database.
 */
public class GOConfigManager implements GOManager {

    private static GOConfigManager instance;

    private final Context context;
    private final HashMap<String, String> values = new HashMap<>();

    private GOConfigManager(Context context) {
        this.context = context;
    }

    /**
     * A null context gives the current instance.
     */
    public static synchronized GOConfigManager from(Context context) {
        // A new instance is made when the application context changes. A null context keeps the
        // current one, which may still be null.
        if (context != null && (instance == null || instance.context != context.getApplicationContext())) {
            instance = new GOConfigManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * True when the value is "1" or "true"; false when the key is missing.
     */
    public boolean getBoolean(String key) {
        String value = getString(key);
        // Only an exact "1" or "true" in any case counts. " 1", "yes" and a missing key give
        // false.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * The value of the key, or null when the key is missing.
     */
    public synchronized String getString(String key) {
        // This uses containsKey, not a null check, because missing keys are cached as null. They
        // are not queried again until flush.
        if (!values.containsKey(key)) {
            values.put(key, readValue(key));
        }
        return values.get(key);
    }

    public int getInt(String key, int defaultValue) {
        String value = getString(key);
        // Spaces are trimmed. A value that is not a number throws NumberFormatException; the
        // default is not used then.
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    private String readValue(String key) {
        Cursor cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).getDatabase(),
                "SELECT value FROM AppConfig WHERE key = ?", new String[]{key});
        // A null cursor is read as a missing key, and getString caches it that way.
        if (cursor == null) {
            return null;
        }
        try {
            // If the key appears more than once, only the first row counts.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public synchronized void flush(Context context) {
        values.clear();
    }
}
