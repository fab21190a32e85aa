package com.allevan.android.goevent.goframework.ota;

import android.content.Context;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCNetworkUtils;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * One OTA step: reads the remote version file (one integer) and, when it is newer than the version
 * stored under the task's key, updates its data and stores the new version.
 */
public abstract class GOAbstractUpdaterTask {

    private static final String TAG = "GOUpdateService";

    protected final Context context;
    private final String versionUrl;
    private final String versionPrefKey;

    protected GOAbstractUpdaterTask(Context context, String versionUrl, String versionPrefKey) {
        this.context = context;
        this.versionUrl = versionUrl;
        this.versionPrefKey = versionPrefKey;
    }

    /**
     * @return 1 when the data changed, 0 when there was nothing to do, -2 on error.
     */
    public int run() {
        try {
            int version = readRemoteVersion();
            // An equal or older remote version does nothing, so running again without a change is
            // harmless. SCHEDULE_VERSION_NOT_SET is used when no version is stored yet.
            if (version <= getStoredVersion()) {
                return 0;
            }
            // The version is stored only after update() returns, so a failed update is tried again
            // on the next run.
            update(version);
            new SecureSharedPreferences("goevent", context).edit().putInt(versionPrefKey, version).apply();
            // Reached only on success, after the new version has been written.
            onVersionStored();
            Log.i(TAG, getOTAType() + " updated to version " + version);
            return 1;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, getOTAType() + " update failed", e);
            return -2;
        }
    }

    /**
     * The kind of data this task updates, sent with the OTA broadcast.
     */
    public abstract String getOTAType();

    /**
     * Downloads and unpacks the data of the given version; the stored version is left as it is
     * when this throws.
     */
    protected abstract void update(int version) throws IOException;

    /**
     * Called once the new version is stored.
     */
    protected void onVersionStored() {
    }

    private int getStoredVersion() {
        return new SecureSharedPreferences("goevent", context).getInt(versionPrefKey, GOUpdateService.SCHEDULE_VERSION_NOT_SET);
    }

    private int readRemoteVersion() throws IOException {
        HttpURLConnection connection = GCNetworkUtils.openConnection(versionUrl);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            // Only the first line counts, trimmed, e.g. " 42" gives 42.
            String line = reader.readLine();
            if (line == null) {
                throw new IOException("Empty version file " + versionUrl);
            }
            return Integer.parseInt(line.trim());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Downloads the zip at url and writes each file it holds (folders in entry names dropped) into
     * directory. Returns the names written.
     */
    protected static List<String> unzip(String url, File directory) throws IOException {
        List<String> names = new ArrayList<>();
        // An existing directory is reused as it is; any files already in it stay.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        HttpURLConnection connection = GCNetworkUtils.openConnection(url);
        try (ZipInputStream zip = new ZipInputStream(connection.getInputStream())) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                // Folder parts are dropped, e.g. "a/b/c.png" is written as directory/c.png. A
                // later entry with the same name overwrites the earlier one and is listed twice.
                String name = new File(entry.getName()).getName();
                copy(zip, new File(directory, name));
                names.add(name);
            }
        } finally {
            connection.disconnect();
        }
        return names;
    }

    private static void copy(InputStream in, File file) throws IOException {
        // Reads only up to the end of the current entry, and the zip stream is left open for the
        // next entry.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Deletes only the files directly inside, which is all unzip ever creates. A missing directory
     * is a no-op.
     */
    protected static void deleteDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        directory.delete();
    }
}
