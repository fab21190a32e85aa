/*
 * Runs the over-the-air data update on the IntentService worker thread, calling each task from
 * getTasks in order and acting on the int that its run() returns. A result of 1 flushes the
 * application's managers, sends a local OTA broadcast carrying that task's OTA type, and calls
 * update(true) on the map manager; -2 reports an error to GOUpdateManager and ends the run before
 * the finish step; any other value moves on to the next task. Once every task has run, the update
 * manager is told to finish, a broadcast flagged as finished goes out and the map manager is
 * updated. Static helpers read and write the stored schedule and image version numbers in the
 * "goevent" SecureSharedPreferences store.
 */
package com.allevan.android.goevent.goframework.ota;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.allevan.android.goevent.derivation.Version;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.allevan.android.goevent.root.GoeventApplication;

public class GOUpdateService extends IntentService {

    /**
     * Default that the version getters return when no version is stored, and the value that
     * resetCurrentDatabaseVersion writes, so a caller can tell that no data version has been
     * recorded yet.
     */
    public static int SCHEDULE_VERSION_NOT_SET = -1;

    private static final String threadName = "GOUpdateService";

    public GOUpdateService() {
        // IntentService uses this name for the single worker thread on which onHandleIntent runs.
        super(threadName);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Drops the worker thread to background priority so the update work gives way to the UI
        // thread.
        android.os.Process.setThreadPriority( android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // The tasks run one after another in array order, so the schedule task finishes before the
        // image task starts.
        for (GOAbstractUpdaterTask task : getTasks()) {
            switch (task.run()) {
                case 1:
                    // The cast only works if the application class is GoeventApplication.
                    GoeventApplication app = (GoeventApplication) getApplicationContext();

                    //1) Flush managers
                    app.flushManagers();

                    //2) Send intent to alert components that data has changed
                    Intent notifyOTAIntent = new Intent("com.allevan.android.goevent.gcframework.action.OTA");
                    notifyOTAIntent.putExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", task.getOTAType());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(notifyOTAIntent);

                    // The map manager can be null, so the update call is guarded.
                    GOMapManager mapManager = GOMapManager.from(getApplicationContext());
                    if (mapManager != null) {
                        mapManager.update(true);
                    }
                    break;
                case -2:
                    GOUpdateManager.from(this).error();
                    // Returning here skips finish() and the finished broadcast, and no later task
                    // runs.
                    return;
            }
        }
        //notify end of OTA
        GOUpdateManager.from(this).finish();
        // Uses the same action as the per-task broadcast, so receivers tell the two apart by which
        // extra is present.
        Intent notifyOTAIntent = new Intent("com.allevan.android.goevent.gcframework.action.OTA");
        notifyOTAIntent.putExtra("com.allevan.android.goevent.gcframework.extra.EXTRA_OTA_FINISHED", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(notifyOTAIntent);

        GOMapManager mapManager = GOMapManager.from(getApplicationContext());
        if (mapManager != null) {
            mapManager.update();
        }
    }

    /**
     * Each task gets the shared version file path, its own zip path and the preference key under
     * which its version is kept; these keys match the ones the static helpers below read and
     * write.
     */
    protected GOAbstractUpdaterTask[] getTasks() {
        return new GOAbstractUpdaterTask[]{
                new GOScheduleUpdaterTask(this, GOWebServiceUtils.OTA_PATH_FILE_VERSION, GOWebServiceUtils.OTA_PATH_FILE_SCHEDULE_ZIP, "current_database_version_sonarbarcelona-2019"),
                new GOImagesUpdaterTask(this, GOWebServiceUtils.OTA_PATH_FILE_VERSION, GOWebServiceUtils.OTA_PATH_FILE_DATA_ZIP_FORMAT, "current_image_version_sonarbarcelona-2019"),
        };
    }

    public static int getCurrentDatabaseVersion(Context context) {
        // Returns -1 on a fresh install or after resetCurrentDatabaseVersion.
        return new SecureSharedPreferences("goevent", context).getInt("current_database_version_sonarbarcelona-2019", SCHEDULE_VERSION_NOT_SET);
    }

    public static void resetCurrentDatabaseVersion(Context context) {
        SecureSharedPreferences sharedPreferences = new SecureSharedPreferences("goevent", context);
        sharedPreferences.edit().putInt("current_database_version_sonarbarcelona-2019", SCHEDULE_VERSION_NOT_SET).apply();
    }

    /**
     * apply() writes the value asynchronously, so the method returns before the change is on disk.
     */
    public static void initialiseDatabaseVersionToBundleVersion(Context context) {
        SecureSharedPreferences sharedPreferences = new SecureSharedPreferences("goevent", context);
        // The schedule and image versions are both set to the bundled data version.
        sharedPreferences.edit().putInt("current_database_version_sonarbarcelona-2019", Version.SCHEDULE).apply();
    }

    /**
     * Stores Version.SCHEDULE as the image version, the same number that the database version is
     * initialised to.
     */
    public static void initialiseImagesVersionToBundleVersion(Context context) {
        SecureSharedPreferences sharedPreferences = new SecureSharedPreferences("goevent", context);
        sharedPreferences.edit().putInt("current_image_version_sonarbarcelona-2019", Version.SCHEDULE).apply();
    }

    public static int getCurrentImagesVersion(Context context) {
        return new SecureSharedPreferences("goevent", context).getInt("current_image_version_sonarbarcelona-2019", SCHEDULE_VERSION_NOT_SET);
    }


}
