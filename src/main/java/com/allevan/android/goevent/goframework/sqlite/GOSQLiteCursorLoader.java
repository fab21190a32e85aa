package com.allevan.android.goevent.goframework.sqlite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.LocalBroadcastManager;

import com.allevan.android.goevent.goframework.tag.ListTagFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a query on the schedule database in the background and delivers its cursor. The literal
 * ##TAG_FILTER## in the SQL is replaced by the tag formatter's clause on the query's Tags column;
 * the clause's values follow the query's own "?" values.
 */
public class GOSQLiteCursorLoader extends AsyncTaskLoader<Cursor>
{
    private final String sql;
    private final ListTagFormatter tagFormatter;
    private final String[] selectionArgs;
    private final String orderBy;
    private BroadcastReceiver otaReceiver;
    private Cursor cursor;

    /**
     * @param reloadAfterOTA  when true the query runs again after each OTA data update
     * @param selectionArgs   the values of the query's "?", or null
     * @param orderBy         an ORDER BY expression appended after the filter, or null
     */
    public GOSQLiteCursorLoader(Context context, String sql, ListTagFormatter tagFormatter, boolean reloadAfterOTA, String[] selectionArgs, String orderBy)
    {
        super(context);
        this.sql = sql;
        this.tagFormatter = tagFormatter;
        this.selectionArgs = selectionArgs;
        this.orderBy = orderBy;

        if (reloadAfterOTA)
        {
            otaReceiver = new BroadcastReceiver()
            {
                @Override public void onReceive(Context context, Intent intent)
                {
                    onContentChanged();
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(otaReceiver,
                    new IntentFilter("com.allevan.android.goevent.gcframework.action.OTA"));
        }
    }

    @Override public Cursor loadInBackground()
    {
        List<String> args = new ArrayList<>();
        if (selectionArgs != null)
        {
            args.addAll(Arrays.asList(selectionArgs));
        }

        String query = sql.replace("##TAG_FILTER##", tagFormatter != null ? tagFormatter.getFilterClause("Tags") : "");
        if (tagFormatter != null)
        {
            args.addAll(Arrays.asList(tagFormatter.getFilterArgs()));
        }
        if (orderBy != null)
        {
            query += " ORDER BY " + orderBy;
        }

        Cursor result = GOSQLiteProvider.getInstance(getContext()).getDatabase().rawQuery(query, args.toArray(new String[0]));
        // Fills the cursor window here, off the main thread.
        result.getCount();
        return result;
    }

    @Override public void deliverResult(Cursor data)
    {
        if (isReset())
        {
            if (data != null)
            {
                data.close();
            }
            return;
        }

        Cursor oldCursor = cursor;
        cursor = data;

        if (isStarted())
        {
            super.deliverResult(data);
        }

        if (oldCursor != null && oldCursor != data && !oldCursor.isClosed())
        {
            oldCursor.close();
        }
    }

    @Override protected void onStartLoading()
    {
        if (cursor != null)
        {
            deliverResult(cursor);
        }

        if (takeContentChanged() || cursor == null)
        {
            forceLoad();
        }
    }

    @Override protected void onStopLoading()
    {
        cancelLoad();
    }

    @Override public void onCanceled(Cursor data)
    {
        if (data != null && !data.isClosed())
        {
            data.close();
        }
    }

    @Override protected void onReset()
    {
        super.onReset();
        onStopLoading();

        if (cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
        cursor = null;

        if (otaReceiver != null)
        {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(otaReceiver);
            otaReceiver = null;
        }
    }
}
