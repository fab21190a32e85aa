/*
 * Reads the home-screen cells from the schedule database off the main thread and hands them to a
 * listener on the main thread. Each call of run starts a new thread that builds a Model or
 * CellModel for each query row and posts one result back through a main-looper Handler. The
 * listener is read only when that result arrives, so a listener removed in between gets nothing. A
 * failed query is reported as a load error rather than as an empty list.
 */
package com.allevan.android.goevent.modules.base.discover;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.modules.base.discover.models.CellModel;
import com.allevan.android.goevent.modules.base.discover.models.Model;

import java.util.ArrayList;

/**
 * Loads the discover cells (the MobileHomeScreen table, in its sort order) on a background thread
 * each time it runs, and reports them to its listener on the main thread.
 */
public class DiscoverProvider implements Runnable {

    /**
     * load reads these columns by index, so their order is fixed: 0 cell type, 1 title, 2 object
     * type, 3 object id, 4 image, 5 audio type, 6 audio URL.
     */
    private static final String QUERY = "SELECT cell_type, title, object_type, object_id, image, audio_type, audio_url FROM MobileHomeScreen ORDER BY sort_order";

    /**
     * Section titles have no object, image or audio.
     */
    private static final int CELL_TYPE_SECTION = 2;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read on the main thread when a result arrives; volatile so a change made from another thread
     * is seen there.
     */
    private volatile DiscoverProviderListener listener;

    public DiscoverProvider(Context context) {
        // Only the application context is kept, so a provider that outlives a screen does not hold
        // on to that screen.
        this.context = context.getApplicationContext();
    }

    public void setDiscoverListener(DiscoverProviderListener listener) {
        this.listener = listener;
    }

    public void unsetDiscoverListener() {
        listener = null;
    }

    public Constants.GOSchedulePeriod getState() {
        return Constants.GOSchedulePeriod.current(context);
    }

    @Override
    public void run() {
        // Each run starts its own thread, so runs that overlap post their results in whatever
        // order they finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, "DiscoverProvider").start();
    }

    private void load() {
        final ArrayList<Model> cells = new ArrayList<>();
        final Cursor cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).getDatabase(), QUERY);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int cellType = cursor.getInt(0);
                if (cellType == CELL_TYPE_SECTION) {
                    cells.add(new Model(cellType, cursor.getString(1)));
                } else {
                    // A stored audio type must match an AudioType constant name exactly, or
                    // valueOf throws IllegalArgumentException; a NULL column gives a cell without
                    // audio.
                    AudioType audioType = cursor.isNull(5) ? null : AudioType.valueOf(cursor.getString(5));
                    cells.add(new CellModel(cellType, cursor.getString(1), cursor.getInt(2), cursor.getInt(3),
                            cursor.getString(4), audioType, cursor.getString(6)));
                }
            }
            cursor.close();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DiscoverProviderListener current = listener;
                if (current == null) {
                    return;
                }
                // A null cursor is treated as a failed query; an empty table still gives
                // discoverCellsLoaded, with an empty list and no scroll position.
                if (cursor == null) {
                    current.discoverCellsLoadError();
                } else {
                    current.discoverCellsLoaded(cells, null);
                }
            }
        });
    }
}
