package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.allevan.android.goevent.goframework.ota.GOUpdateService;

/**
 * Starts the OTA update and reports the state of the data: the schedule and images versions in
 * use, and the end of a run.
 */
public class GOUpdateManager {

    private static final String TAG = "GOUpdateManager";

    private static GOUpdateManager instance;

    private final Context context;

    public static GOUpdateManager from(Context context) {
        // The context must not be null here.
        Context appContext = context.getApplicationContext();
        // Each new instance runs the version checks below again.
        if (instance == null || instance.context != appContext) {
            instance = new GOUpdateManager(appContext);
        }
        return instance;
    }

    private GOUpdateManager(Context context) {
        this.context = context;
        // On the first run the data in use is the bundled one.
        if (GOUpdateService.getCurrentDatabaseVersion(context) == GOUpdateService.SCHEDULE_VERSION_NOT_SET) {
            GOUpdateService.initialiseDatabaseVersionToBundleVersion(context);
        }
        // The images version is checked on its own, so each version is set only when it is
        // missing.
        if (GOUpdateService.getCurrentImagesVersion(context) == GOUpdateService.SCHEDULE_VERSION_NOT_SET) {
            GOUpdateService.initialiseImagesVersionToBundleVersion(context);
        }
    }

    public int getCurrentDatabaseVersion() {
        return GOUpdateService.getCurrentDatabaseVersion(context);
    }

    public int getCurrentImagesVersion() {
        return GOUpdateService.getCurrentImagesVersion(context);
    }

    /**
     * Runs the updater tasks in GOUpdateService.
     */
    public void startUpdate() {
        // This returns at once; the update runs in the service.
        context.startService(new Intent(context, GOUpdateService.class));
    }

    public void error() {
        // Only a log line is written; the versions in use stay as they were.
        Log.w(TAG, "OTA update failed; the data in use stays: S:" + getCurrentDatabaseVersion() + " - I:" + getCurrentImagesVersion());
    }

    public void finish() {
        Log.i(TAG, "OTA update finished: S:" + getCurrentDatabaseVersion() + " - I:" + getCurrentImagesVersion());
    }
}
