package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;

/**
 * The analytics facade. There is no analytics service: each call writes one line to the Android
 * log, tag "GOMetrics", with its arguments.
 */
public class GOMetricsManager {

    private static final String TAG = "GOMetrics";

    private static GOMetricsManager instance;

    /**
     * The key is category + "/" + variable. The label is not part of it, so a second start
     * replaces the first.
     */
    private final HashMap<String, Long> timingStarts = new HashMap<>();

    /**
     * The context is not used; the whole app shares one instance.
     */
    public static synchronized GOMetricsManager from(Context context) {
        if (instance == null) {
            instance = new GOMetricsManager();
        }
        return instance;
    }

    /**
     * "share_track" gives "track".
     */
    public static String userMetricsShareTypeForAction(String action) {
        // An action without the "share_" prefix comes back unchanged.
        return action.startsWith("share_") ? action.substring("share_".length()) : action;
    }

    /**
     * Drops the scheme and turns the slashes into underscores, so the URL can sit in a view path.
     */
    public static String encodeUrlTheMetricsWay(String url) {
        return url.replaceFirst("^[a-zA-Z]+://", "").replace('/', '_');
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.i(TAG, "event category=" + category + " action=" + action + " label=" + label + " value=" + value);
    }

    public void sendException(String description, boolean fatal) {
        Log.i(TAG, "exception description=" + description + " fatal=" + fatal);
    }

    public void sendSocial(String network, String path, String identifier) {
        Log.i(TAG, "social network=" + network + " path=" + path + " identifier=" + identifier);
    }

    public void sendUserEvent(String name, Bundle params) {
        Log.i(TAG, "user_event name=" + name + " params=" + params);
    }

    public void setUserProperties(Bundle properties) {
        Log.i(TAG, "user_properties " + properties);
    }

    public void restartSession() {
        Log.i(TAG, "restart_session");
    }

    public void sendView(String viewName) {
        Log.i(TAG, "view name=" + viewName);
    }

    public synchronized void startTiming(String category, String variable, String label) {
        // elapsedRealtime is not affected by wall-clock changes and counts time spent in deep
        // sleep.
        timingStarts.put(category + "/" + variable, SystemClock.elapsedRealtime());
        Log.i(TAG, "timing_start category=" + category + " variable=" + variable + " label=" + label);
    }

    /**
     * Logs the time since startTiming for the same category and variable; nothing when timing was
     * not started.
     */
    public synchronized void stopTiming(String category, String variable, String label) {
        // The start is removed, so a second stop for the same pair logs nothing.
        Long start = timingStarts.remove(category + "/" + variable);
        if (start != null) {
            Log.i(TAG, "timing category=" + category + " variable=" + variable + " label=" + label
                    + " ms=" + (SystemClock.elapsedRealtime() - start));
        }
    }
}
