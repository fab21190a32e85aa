package com.allevan.android.goevent.goframework.ota;

import android.content.Context;

import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Downloads schedule.zip when the remote version is newer and puts its schedule_N.sqlite next to
 * the app's databases, where GOSQLiteProvider opens it once version N is stored.
 */
public class GOScheduleUpdaterTask extends GOAbstractUpdaterTask {

    private final String scheduleZipUrl;

    public GOScheduleUpdaterTask(Context ctx, String versionUrl, String scheduleZipUrl, String versionPrefKey) {
        super(ctx, versionUrl, versionPrefKey);
        this.scheduleZipUrl = scheduleZipUrl;
    }

    @Override
    public String getOTAType() {
        return "schedule";
    }

    @Override
    protected void update(int version) throws IOException {
        File unpacked = new File(context.getCacheDir(), "ota-schedule");
        // Leftovers of an interrupted earlier run are cleared first.
        deleteDirectory(unpacked);
        try {
            // The zip URL carries no version; the expected file name comes from the remote version
            // instead.
            unzip(scheduleZipUrl, unpacked);
            String name = String.format(Locale.US, GOWebServiceUtils.OTA_FILE_SCHEDULE_SQLITE_FORMAT, version);
            File schedule = new File(unpacked, name);
            // A zip without the file of this exact version fails the update, so the version is not
            // stored.
            if (!schedule.isFile()) {
                throw new IOException(scheduleZipUrl + " holds no " + name);
            }
            File target = context.getDatabasePath(name);
            target.getParentFile().mkdirs();
            // A failed move throws, which also keeps the version unstored.
            if (!schedule.renameTo(target)) {
                throw new IOException("Cannot move " + name + " to " + target);
            }
        } finally {
            deleteDirectory(unpacked);
        }
    }

    @Override
    protected void onVersionStored() {
        // The provider reopens on the next getDatabase(), now on the downloaded schedule.
        GOSQLiteProvider.getInstance(context).resetDatabase();
    }
}
