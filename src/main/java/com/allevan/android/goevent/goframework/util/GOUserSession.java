/*
 * Lazily creates one process-wide session built from the application context, so it does not hold
 * an Activity. It creates a GODeezer only when a Deezer API id is configured. clear() drops the
 * instance, and the next from() builds a fresh one.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.text.TextUtils;

import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.goframework.audio.deezer.GODeezer;

public class GOUserSession {
    private static GOUserSession instance;

    private GODeezer deezer;

    private GOUserSession(Context context) {
        if (!TextUtils.isEmpty(Config_Android.Products.Mobile.DEEZER_APIID_VALUE)) {
            deezer = GODeezer.from(context);
        }
    }

    public static GOUserSession from(Context context) {
        if (instance == null) {
            instance = new GOUserSession(context.getApplicationContext());
        }

        return instance;
    }

    public static void clear() {
        instance = null;
    }

    /**
     * Returns null when no Deezer API id was configured at construction.
     */
    public GODeezer getGCDeezer() {
        return this.deezer;
    }
}
