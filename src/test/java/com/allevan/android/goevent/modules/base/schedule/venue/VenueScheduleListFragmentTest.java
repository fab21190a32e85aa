/*
 * Tests the venue schedule list against rows seeded in the app database before each test. open()
 * builds the modal one-fragment activity for a venue id and drains the main looper; rows() binds
 * each adapter position into a fresh row and reads "title / subtitle"; find() returns the first
 * view of a type in pre-order. The tests check the default time order, the switch to name order,
 * the detail intent of a tapped row, tag filtering through the picker screen with a cancelled
 * result leaving the filter alone, and the empty state and absent filter button of a venue with no
 * shows.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerButton;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VenueScheduleListFragmentTest {

    /** Venue 1: three shows with tags 1-3 (one after midnight); venue 2: none. */
    @Before
    public void schedule() {
        SQLiteDatabase db = GOSQLiteProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabase();
        // Tag ids 1 to 3; each show's tags column holds a comma-separated list of these ids.
        db.execSQL("INSERT INTO Tag (_id, type, text, color) VALUES (1, 1, 'Techno', '#E53935'), (2, 1, 'House', '#43A047'), (3, 1, 'Live', '#1E88E5')");
        // Show 12 starts at 02:00 on the 20th but carries the 19th as ref_date; the expected rows
        // label it "Fri", the day of ref_date, while still sorting it after 23:00.
        db.execSQL("INSERT INTO Shows (_id, title, venue_id, date_start, time_start, ref_date, tags) VALUES "
                + "(10, 'Night set', 1, '2019-07-19', '23:00', '2019-07-19', '1,2'), "
                + "(11, 'Afternoon live', 1, '2019-07-19', '17:00', '2019-07-19', '2,3'), "
                + "(12, 'Closing', 1, '2019-07-20', '02:00', '2019-07-19', '1')");
        db.execSQL("INSERT INTO Artists (_id, title) VALUES (20, 'DJ Ada')");
        // Only show 10 gets a performer, so only the "Night set" subtitle ends with "· DJ Ada".
        db.execSQL("INSERT INTO Performances (_id, show_id, artist_id) VALUES (30, 10, 20)");
    }

    private static GCOneFragmentActivity open(int venueId) {
        Bundle args = new Bundle();
        args.putInt("com.allevan.android.goevent.extra.VENUE_ID", venueId);
        args.putBoolean("com.allevan.android.goevent.extra.HAS_DATA", true);
        args.putBoolean("com.allevan.android.goevent.extra.HIDE_LOCATE_ON_MAP", true);
        // The intent carries the fragment class and these args, which the activity passes to the
        // fragment it creates.
        Intent intent = FeatureHelper.createModalFragmentActivity(RuntimeEnvironment.getApplication(), VenueScheduleListFragment.class, args);
        GCOneFragmentActivity activity = Robolectric.buildActivity(GCOneFragmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts of the rows as bound by the list's adapter. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a new row for each position, so the
            // result does not depend on which rows the list has laid out.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.cell_title)).getText() + " / " + ((TextView) row.findViewById(R.id.cell_subtitle)).getText());
        }
        return rows;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // The root itself is tested first; a non-group view skips the loop, and null comes back
        // when no view in the tree matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void listsTheVenueShowsByTimeThenByName() {
        GCOneFragmentActivity activity = open(1);
        ListView list = (ListView) activity.findViewById(android.R.id.list);

        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.stateful_view).getVisibility());
        // Time order: 17:00, then 23:00, then the 02:00 show of the next morning.
        assertEquals(List.of("Afternoon live / Fri, 17:00", "Night set / Fri, 23:00 · DJ Ada", "Closing / Fri, 02:00"), rows(list));

        ViewGroup sortView = (ViewGroup) activity.findViewById(R.id.sort_view);
        assertEquals(View.VISIBLE, sortView.getVisibility());
        // Child 1 of the sort bar is the name option; clicking it re-sorts the same adapter in
        // place.
        assertEquals("By name", ((TextView) sortView.getChildAt(1)).getText().toString());
        sortView.getChildAt(1).performClick();
        // Alphabetical: Afternoon, Closing, Night.
        assertEquals(List.of("Afternoon live / Fri, 17:00", "Closing / Fri, 02:00", "Night set / Fri, 23:00 · DJ Ada"), rows(list));

        // After the name sort, position 0 is "Afternoon live", show 11.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        Bundle detailArgs = detail.getBundleExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_ARGS);
        assertEquals(11, detailArgs.getInt("com.allevan.android.goevent.extra.GOEVENT_ID"));
        assertEquals(1, detailArgs.getInt("com.allevan.android.goevent.extra.GOEVENT_TYPE"));
    }

    @Test
    public void pickedTagFiltersTheListAndDismissalKeepsIt() {
        GCOneFragmentActivity activity = open(1);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The filter button lives in the activity's menu bar, not in the fragment's layout.
        GOFilterPickerButton button = find(activity.getMenuBar(), GOFilterPickerButton.class);
        assertEquals("All shows", button.getText().toString());

        button.performClick();
        // The click only records a start-for-result; the test builds the picker from that intent
        // and plays the system's part itself.
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        GCOneFragmentActivity picker = Robolectric.buildActivity(GCOneFragmentActivity.class, forResult.intent).setup().get();
        ListView tags = (ListView) picker.findViewById(android.R.id.list);
        // Row 0 is "no filter", then Techno, House, Live in the order the venue's shows name them.
        assertEquals(4, tags.getAdapter().getCount());
        // Position 3 past the "no filter" row is Live, tag 3.
        tags.performItemClick(null, 3, 3);
        assertTrue(picker.isFinishing());

        // Hands the picker's result intent back as if the system delivered it.
        shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Only show 11 lists tag 3.
        assertEquals(List.of("Afternoon live / Fri, 17:00"), rows(list));
        assertEquals("Live", button.getText().toString());

        VenueScheduleListFragment fragment = (VenueScheduleListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // A cancelled result with no data must leave both the rows and the button label untouched;
        // request code 99 is passed straight in.
        fragment.onTagFilterResult(99, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("Afternoon live / Fri, 17:00"), rows(list));
        assertEquals("Live", button.getText().toString());
    }

    @Test
    public void venueWithoutShowsShowsTheEmptyState() {
        GCOneFragmentActivity activity = open(2);
        View statefulView = activity.findViewById(R.id.stateful_view);

        assertEquals(View.VISIBLE, statefulView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(android.R.id.list).getVisibility());
        TextView title = find(statefulView, TextView.class);
        assertEquals("Nothing scheduled", title.getText().toString());
        // Without shows there are no tags, and the menu bar carries no filter button.
        assertNull(find(activity.getMenuBar(), GOFilterPickerButton.class));
    }
}
