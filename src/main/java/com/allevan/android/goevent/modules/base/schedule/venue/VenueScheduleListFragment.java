/*
 * Lists the shows of one venue from the schedule database, sorted by time or by name and narrowed
 * by a tag chosen from those shows' own tags. The inner VenueShowsProvider re-runs the query
 * whenever the sort order or the tag filter changes and hands the new cursor to ShowsAdapter and
 * the list. When sorted by time, NextShowFinder picks the first show not yet started. The venue id
 * read in onCreate feeds the query, the tag formatter and the metrics name, so it is set before
 * any view work.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;

import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.GOScheduleListFragment;
import com.allevan.android.goevent.goframework.list.SmartIndexFinder;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The schedule of one venue: its shows from the schedule database, by time or by name, filtered
 * by the tags of those shows. A tap opens the show's detail screen.
 */
public class VenueScheduleListFragment extends GOScheduleListFragment {

    public static final String EXTRA_VENUE_ID = "com.allevan.android.goevent.extra.VENUE_ID";
    public static final String EXTRA_HAS_DATA = "com.allevan.android.goevent.extra.HAS_DATA";
    public static final String EXTRA_HIDE_LOCATE_ON_MAP = "com.allevan.android.goevent.extra.HIDE_LOCATE_ON_MAP";

    private static final int SORT_BY_TIME = 0;
    private static final int SORT_BY_NAME = 1;

    private int venueId;
    private ShowsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to -1 when the argument is missing; it must be set before onViewCreated,
        // because the tag formatter and the provider both read it.
        venueId = getArguments().getInt(EXTRA_VENUE_ID, -1);
        // provider is the superclass's field; it is created here, before the view, so it is in
        // place when the list is set up.
        provider = new VenueShowsProvider();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built before initViews, which receives it, and before the provider's first run, which
        // gives it its cursor.
        adapter = new ShowsAdapter(view.getContext());
        // A missing argument counts as having data.
        if (getArguments().getBoolean(EXTRA_HAS_DATA, true)) {
            // With two sort orders initViews runs the provider, which fills the list.
            initViews(view, getTagFormatter(), adapter, false);
        } else {
            // The venue has no schedule data: nothing to ask, the empty state shows.
            setItems(view, new ArrayList<>(), null);
        }
    }

    @Override
    protected AbstractScheduleTagFormatter createListTagFormatterInstance(Context context, AbstractScheduleTagFormatter.OnTagFormatterListener listener) {
        // Called by the superclass to build the tag list; it relies on venueId, which onCreate has
        // already set.
        return new VenueTagFormatter(context, listener, venueId);
    }

    @Override
    protected GOSortOrderView.GOSortOrderItem[] getSortOrders(Context context) {
        GOTextManager textManager = GOTextManager.from(context);
        // The ids SORT_BY_TIME and SORT_BY_NAME are what VenueShowsProvider compares against to
        // pick its ORDER BY.
        return new GOSortOrderView.GOSortOrderItem[]{
                new GOSortOrderView.GOSortOrderItem(SORT_BY_TIME, textManager.getString(51401)),
                new GOSortOrderView.GOSortOrderItem(SORT_BY_NAME, textManager.getString(51402))};
    }

    @Override
    public void onSelectSortOrder(GOSortOrderView.GOSortOrderItem item) {
        // The superclass handles the selection first; the provider then takes the new order and
        // re-queries, replacing the list's cursor.
        super.onSelectSortOrder(item);
        provider.setSortOrder(item);
        provider.run();
    }

    @Override
    protected void onSelectTagFilter() {
        // The chosen tag is read from the formatter inside run, so a re-run is all a filter change
        // needs.
        provider.run();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle args = new Bundle();
        // For a CursorAdapter the row id is the query's _id column, here Shows._id, narrowed to
        // int for the detail screen.
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", (int) id);
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", GOUtils.BaseType.SHOW);
        // Passes this screen's own map-button setting on to the detail screen, false when it was
        // never given.
        args.putBoolean(EXTRA_HIDE_LOCATE_ON_MAP, getArguments().getBoolean(EXTRA_HIDE_LOCATE_ON_MAP, false));
        startFragment(this, DetailViewConfiguration.getDetailClassForType(GOUtils.BaseType.SHOW), args);
    }

    @Override
    public String getMetricsViewName() {
        return "/schedule/venue/" + venueId;
    }

    /**
     * The venue's shows in the current sort order, with the current tag's filter; the result goes
     * to the list.
     */
    private class VenueShowsProvider extends DataProvider {

        @Override
        public void run() {
            ListTagFormatter formatter = getTagFormatter();
            // Bind arguments follow the placeholders in order: first the venue id for
            // Shows.venue_id = ?, then the tag filter's own arguments for the clause appended
            // after it.
            List<String> args = new ArrayList<>();
            args.add(String.valueOf(venueId));
            String filter = formatter.getFilterClause("Shows.tags");
            args.addAll(Arrays.asList(formatter.getFilterArgs()));
            // Any order other than SORT_BY_TIME sorts by title alone.
            boolean byTime = getSortOrder().getId() == SORT_BY_TIME;
            // The Artists column joins the names of every artist performing in the show with ", "
            // and is NULL for a show without performances, which bindView handles. The query runs
            // on whatever thread calls run.
            Cursor cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(getContext()).getDatabase(),
                    "SELECT Shows._id AS _id, Shows.title AS Title, Shows.date_start AS DateStart, "
                            + "Shows.time_start AS TimeStart, Shows.ref_date AS RefDate, "
                            + "(SELECT group_concat(Artists.title, ', ') FROM Performances "
                            + "JOIN Artists ON Artists._id = Performances.artist_id "
                            + "WHERE Performances.show_id = Shows._id) AS Artists "
                            + "FROM Shows WHERE Shows.venue_id = ?" + filter
                            + (byTime ? " ORDER BY Shows.date_start, Shows.time_start, Shows.title COLLATE NOCASE"
                            : " ORDER BY Shows.title COLLATE NOCASE"),
                    args.toArray(new String[0]));
            // changeCursor closes the cursor it replaces, so each re-run frees the previous
            // result.
            adapter.changeCursor(cursor);
            // The finder is given only for the time order, where rows are in start order; sorted
            // by name there is no next-show position.
            setItems(getView(), cursor, adapter, byTime ? new NextShowFinder(cursor) : null);
        }
    }

    /**
     * Finds the first show that has not started yet.
     */
    private static class NextShowFinder extends SmartIndexFinder<Cursor> {

        NextShowFinder(Cursor cursor) {
            super(cursor);
        }

        @Override
        protected int findPosition(Cursor cursor) {
            // Locale.US keeps the digits ASCII so the text compares with the stored values. The
            // comparison is plain string order, which follows time order when DateStart is
            // yyyy-MM-dd and TimeStart is HH:mm; for example, on the same day TimeStart 20:00
            // against now at 19:45 compares greater, so that row is chosen.
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
            // Stays -1 when every show has started or the cursor is empty.
            int position = -1;
            // Stops at the first row not yet started; since rows are sorted by start, every later
            // row is upcoming too.
            while (position == -1 && cursor.moveToNext()) {
                if ((GCCursor.getString(cursor, "DateStart") + " " + GCCursor.getString(cursor, "TimeStart")).compareTo(now) >= 0) {
                    position = cursor.getPosition();
                }
            }
            // Puts the cursor back before the first row so later reads start from a known place.
            cursor.moveToPosition(-1);
            return position;
        }
    }

    /**
     * The tags of the venue's shows.
     */
    private static class VenueTagFormatter extends AbstractScheduleTagFormatter {

        VenueTagFormatter(Context context, OnTagFormatterListener listener, int venueId) {
            super(context, listener);
            // The tags come from one query over all the venue's shows, independent of the current
            // filter, and notifyInitialized runs only after they are added.
            addTags(GOUtils.BaseType.SHOW, GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).getDatabase(),
                    "SELECT tags FROM Shows WHERE venue_id = ?", new String[]{String.valueOf(venueId)}));
            notifyInitialized();
        }

        @Override
        public String getMainSelectorText(Context context) {
            return GOTextManager.from(context).getString(51403);
        }
    }

    /**
     * Binds a show row into a list cell without image: the title, then day and start time,
     * followed by the artists when there are any.
     */
    private static class ShowsAdapter extends CursorAdapter {

        ShowsAdapter(Context context) {
            // Starts with no cursor and no auto-requery; VenueShowsProvider supplies each cursor
            // through changeCursor.
            super(context, null, false);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            GOListViewCell cell = new GOListViewCell(context);
            // Hidden once at creation; cells are reused, so bindView need not hide it again.
            cell.getImageView().setVisibility(View.GONE);
            return cell;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            GOListViewCell cell = (GOListViewCell) view;
            cell.setTitle(GCCursor.getString(cursor, "Title"));
            // The day comes from RefDate and the time from TimeStart, both formatted by
            // GCDateUtils, joined by a comma.
            String time = GCDateUtils.formatDate(context, GCDateUtils.DateFormat.EEE, GCCursor.getDate(cursor, "RefDate"))
                    + ", " + GCDateUtils.formatDate(context, GCDateUtils.DateFormat.HHmm, GCCursor.getTime(cursor, "TimeStart"));
            String artists = GCCursor.getString(cursor, "Artists");
            // The artists follow after " · " only when the show has any.
            cell.setSubtitle(artists == null ? time : time + " · " + artists);
            // Cleared on every bind so a reused cell shows no header.
            cell.setHeader("");
        }
    }
}
