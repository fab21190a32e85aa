/*
 * Maps the type argument to a table, reads the title of the row with the given id, and shows it in
 * the title view. When there is no table or no row, the stateful view switches to its empty state
 * instead. The cursor is closed before the view is returned, after its title has been copied.
 */
package com.allevan.android.goevent.modules.base.detail;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

/**
 * The detail screen of a schedule object: shows the title of the show (type 1), artist (2) or
 * venue (4) named by the GOEVENT_ID and GOEVENT_TYPE arguments.
 */
public class DetailFragment extends GOFragment {

    public static final String EXTRA_GOEVENT_ID = "com.allevan.android.goevent.extra.GOEVENT_ID";
    public static final String EXTRA_GOEVENT_TYPE = "com.allevan.android.goevent.extra.GOEVENT_TYPE";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate(inflater, R.layout.detail, container);
        TextView title = view.findViewById(R.id.title);
        title.setTextColor(GOColorManager.from(getContext()).getColor("detail_title"));

        // A missing type argument reads as 0, which has no table and leads to the empty state.
        String table = getTable(getArguments().getInt(EXTRA_GOEVENT_TYPE));
        // The table name is always one of getTable's three names; the id is passed as a bound
        // argument.
        Cursor cursor = table == null ? null : GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(getContext()).getDatabase(),
                "SELECT title FROM " + table + " WHERE _id = ?", new String[]{String.valueOf(getArguments().getInt(EXTRA_GOEVENT_ID))});
        // moveToFirst is false when no row has that id; only the first row is read.
        if (cursor != null && cursor.moveToFirst()) {
            title.setText(GCCursor.getString(cursor, "title"));
        } else {
            StatefulView statefulView = view.findViewById(R.id.stateful_view);
            statefulView.setEmptyTitle(GOTextManager.from(getContext()).getString(50700));
            statefulView.setImageResources("design_general_empty");
            statefulView.setState(StatefulView.STATE_EMPTY);
        }
        // Closed on both paths, once the title text has been copied.
        if (cursor != null) {
            cursor.close();
        }
        return view;
    }

    private static String getTable(int type) {
        switch (type) {
            case 1:
                return "Shows";
            case 2:
                return "Artists";
            case 4:
                return "Venues";
            // Type 3 and any other number have no table.
            default:
                return null;
        }
    }
}
