package com.allevan.android.goevent.goframework.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.allevan.android.goevent.derivation.Version;
import com.allevan.android.goevent.goframework.ota.GOUpdateService;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The schedule database: the downloaded schedule_&lt;N&gt;.sqlite of the current OTA version when
 * it exists, else the bundled schedule built once from assets/schedule.sql.
 */
public class GOSQLiteProvider {

    private static GOSQLiteProvider instance;

    private final Context context;
    private SQLiteDatabase database;

    private GOSQLiteProvider(Context context) {
        this.context = context;
    }

    /**
     * A null context gives the current instance; another application context (a new test
     * application) closes the old database.
     */
    public static synchronized GOSQLiteProvider getInstance(Context context) {
        if (context != null && (instance == null || instance.context != context.getApplicationContext())) {
            if (instance != null) {
                instance.resetDatabase();
            }
            instance = new GOSQLiteProvider(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            File downloaded = databaseFile(GOUpdateService.getCurrentDatabaseVersion(context));
            if (downloaded.exists()) {
                database = SQLiteDatabase.openDatabase(downloaded.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            } else {
                database = openBundledDatabase();
            }
        }
        return database;
    }

    /**
     * Closes the database, so the next getDatabase() opens the current one again.
     */
    public synchronized void resetDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    private File databaseFile(int version) {
        return context.getDatabasePath(String.format(Locale.US, GOWebServiceUtils.OTA_FILE_SCHEDULE_SQLITE_FORMAT, version));
    }

    /**
     * The SQL runs in one transaction that also sets the database version, so a build that fails
     * leaves a database that is built again next time.
     */
    private SQLiteDatabase openBundledDatabase() {
        File file = databaseFile(Version.SCHEDULE);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        if (db.getVersion() != Version.SCHEDULE) {
            db.beginTransaction();
            try {
                executeScript(db, "schedule.sql");
                db.setVersion(Version.SCHEDULE);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return db;
    }

    /**
     * Runs each statement of the asset: "--" lines outside a statement are comments, and a
     * statement ends with ";" at the end of a line.
     */
    private void executeScript(SQLiteDatabase db, String asset) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(asset), StandardCharsets.UTF_8))) {
            StringBuilder statement = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (statement.length() == 0 && (trimmed.isEmpty() || trimmed.startsWith("--"))) {
                    continue;
                }
                statement.append(line).append('\n');
                if (trimmed.endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + asset, e);
        }
    }
}
