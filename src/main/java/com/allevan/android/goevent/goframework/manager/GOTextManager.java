package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import java.util.HashMap;
import java.util.Locale;

/**
 * Localized texts from the Texts table of the schedule database, in the language chosen in
 * GOLocaleManager (eng, cat, spa).
 */
public class GOTextManager implements GOManager {

    /**
     * Ids of texts that are asked for by name.
     */
    public static class StringKey {
        public static final int project_name = 1;
    }

    private static final int TYPE_TEXT = 0;

    private static GOTextManager instance;

    private final Context context;
    private final HashMap<String, String> texts = new HashMap<>();

    private GOTextManager(Context context) {
        this.context = context;
    }

    /**
     * A null context gives the current instance.
     */
    public static synchronized GOTextManager from(Context context) {
        // A new instance is made when the application context changes. A null context keeps the
        // current one, which may still be null.
        if (context != null && (instance == null || instance.context != context.getApplicationContext())) {
            instance = new GOTextManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the text in the current language (in English when the language has none), or "" for
     * an unknown id.
     */
    public String getString(int id) {
        String text = getString(id, TYPE_TEXT, context);
        // An unknown id gives "", never null.
        return text == null ? "" : text;
    }

    /**
     * Returns the text of the given type (4 for HTML content), or null for an unknown id.
     */
    public synchronized String getString(int id, int type, Context context) {
        // The language is part of the key, so a language switch needs no flush. Entries for the
        // old language stay cached.
        String language = GOLocaleManager.Companion.from(this.context).getLanguageStringCode();
        String key = id + "/" + type + "/" + language;
        if (!texts.containsKey(key)) {
            // A missing text is cached as null too.
            texts.put(key, readText(id, type, language));
        }
        return texts.get(key);
    }

    /**
     * Plural texts hold their forms as "one|other"; the form for the quantity is formatted with
     * the arguments.
     */
    public String getStringQuantity(int key, int quantity, Object... formatArgs) {
        // The "|" is escaped because split takes a regex. For "one item|%d items", quantity 1
        // picks the first form, and 0 or 5 pick the second. A text with one form serves every
        // quantity.
        String[] forms = getString(key).split("\\|");
        String form = quantity == 1 || forms.length == 1 ? forms[0] : forms[1];
        // The default locale sets digits and separators in the result.
        return String.format(Locale.getDefault(), form, formatArgs);
    }

    private String readText(int id, int type, String language) {
        Cursor cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).getDatabase(),
                "SELECT text FROM Texts WHERE _id = ? AND type = ? AND language IN (?, 'eng') ORDER BY language = ? DESC",
                new String[]{String.valueOf(id), String.valueOf(type), language, language});
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public synchronized void flush(Context context) {
        texts.clear();
    }
}
