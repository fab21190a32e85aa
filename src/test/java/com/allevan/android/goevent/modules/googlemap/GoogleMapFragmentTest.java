/*
 * Tests the map fragment on the bundled map 1 with its three venues, against a local HTTP server
 * that plays the friend-finder service. open() builds the modal activity and, when a map id is
 * given, polls until the background venue load has filled mFullMarkerMap; finishLoads() after each
 * test drains that load pool so no late result lands in the next test's looper. touch() sends a
 * down/up pair at a coordinate's projected screen point, find() collects visible views of a type,
 * and footer() reads the selection footer's texts. The tests cover markers and footer actions,
 * stored personal markers, the tag filter, directions, friend markers and their filter, and search
 * through a shadowed SearchManager.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerButton;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueScheduleListFragment;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bundled schedule's map 1: Village Stage (detail), Dome (schedule), Food court (nothing). */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapFragmentTest
{
    /**
     * Only the order of these points is relied on: Food court has the lowest latitude and Village
     * Stage the highest; Village Stage has the lowest longitude and Dome the highest.
     */
    private static final LatLng VILLAGE_STAGE = new LatLng(41.3718, 2.1508);
    private static final LatLng DOME = new LatLng(41.3709, 2.1525);
    private static final LatLng FOOD_COURT = new LatLng(41.3702, 2.1511);

    /** The friend-finder service's answer. */
    private static String friendsJson = "{}";

    private static HttpServer server;

    /** The friend-finder service, on the port of the test run's goevent.server setting. */
    @BeforeClass
    public static void startServer() throws IOException
    {
        // Binds to loopback on the port taken from the goevent.server URL the app is built to
        // call; backlog 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(System.getProperty("goevent.server")).getPort()), 0);
        server.createContext("/", new HttpHandler()
        {
            @Override public void handle(HttpExchange exchange) throws IOException
            {
                byte[] body = friendsJson.getBytes("UTF-8");
                // Only paths ending in "/friends/" get 200; any other path, such as the friends'
                // picture URLs, gets 404 with the same body.
                exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("/friends/") ? 200 : 404, body.length);
                exchange.getResponseBody().write(body);
                // Closing the exchange ends the response; without it the client would wait for
                // more body.
                exchange.close();
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopServer()
    {
        // A delay of 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    /** A venue load still running would answer in the main looper of the next test: it ends here. */
    @After
    public void finishLoads() throws Exception
    {
        // The support library's async task pool, read by reflection, runs the fragment's venue
        // loads.
        ThreadPoolExecutor loads = ReflectionHelpers.getStaticField(Class.forName("android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
        do
        {
            // Waits in real time until no task runs or waits in the queue.
            while (loads.getActiveCount() > 0 || !loads.getQueue().isEmpty())
            {
                Thread.sleep(10);
            }
            // Running the main looper can deliver a finished load and start another, so the pool
            // is checked again until both stay empty.
            idle();
        }
        while (loads.getActiveCount() > 0 || !loads.getQueue().isEmpty());
    }

    private static ActivityController<GCOneFragmentActivity> open(Bundle args)
    {
        Intent intent = FeatureHelper.createModalFragmentActivity(RuntimeEnvironment.getApplication(), GoogleMapFragment.class, args);
        ActivityController<GCOneFragmentActivity> controller = Robolectric.buildActivity(GCOneFragmentActivity.class, intent).setup();
        // The venues load on a background thread.
        GoogleMapFragment fragment = fragment(controller.get());
        // Only a map id triggers the venue load; the loop polls at most 1000 times and ends once
        // mFullMarkerMap is set.
        for (int i = 0; i < 1000 && args.containsKey(GoogleMapFragment.ARGS_MAP_ID) && fragment.mFullMarkerMap == null; i++)
        {
            idle();
            SystemClock.sleep(10);
        }
        idle();
        return controller;
    }

    private static ActivityController<GCOneFragmentActivity> openMap(int mapId)
    {
        Bundle args = new Bundle();
        args.putInt(GoogleMapFragment.ARGS_MAP_ID, mapId);
        return open(args);
    }

    private static void idle()
    {
        // Each call advances the main looper clock by one second and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static GoogleMapFragment fragment(Activity activity)
    {
        return (GoogleMapFragment) ((GCOneFragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private static GoogleMap googleMap(Activity activity)
    {
        // A one-element array lets the callback hand the map out; getMapAsync answers on the main
        // looper, so idle() must run before it is read, else null comes back.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.mapview)).getMapAsync(new OnMapReadyCallback()
        {
            @Override public void onMapReady(GoogleMap googleMap)
            {
                map[0] = googleMap;
            }
        });
        idle();
        return map[0];
    }

    /** A finger on the map at the point; a long press holds it for a second. */
    private static void touch(Activity activity, LatLng position, boolean longPress)
    {
        MapView mapView = (MapView) activity.findViewById(R.id.mapview);
        // The projection turns the coordinate into the pixel where the map draws it, so the touch
        // lands on that spot.
        Point point = googleMap(activity).getProjection().toScreenLocation(position);
        // Both events share this down time, making them one gesture; for a long press the idle()
        // in between moves the clock a full second.
        long time = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        if (longPress)
        {
            idle();
        }
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, point.x, point.y, 0));
        idle();
    }

    private static <T extends View> List<T> find(View root, Class<T> type, List<T> found)
    {
        // Invisible and gone views are skipped with their whole subtree, so only what the user can
        // see is collected.
        if (root.getVisibility() != View.VISIBLE)
        {
            return found;
        }
        if (type.isInstance(root))
        {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
        {
            find(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }

    /** The footer's visible texts: title, subtitle. */
    private static List<String> footer(Activity activity)
    {
        List<String> texts = new ArrayList<>();
        // Texts come in pre-order and trimmed; a hidden subtitle drops out, so a one-line footer
        // yields one entry.
        for (TextView text : find(activity.findViewById(R.id.map_footer), TextView.class, new ArrayList<TextView>()))
        {
            texts.add(text.getText().toString().trim());
        }
        return texts;
    }

    private static Bundle clickFooter(Activity activity, String expectedFragment)
    {
        // Asserts the started screen hosts the expected fragment and returns the args it was
        // given.
        activity.findViewById(R.id.map_footer).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expectedFragment, intent.getStringExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS));
        return intent.getBundleExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_ARGS);
    }

    @Test
    public void venuesAreMarkersAndTheFooterOpensTheirDetailOrSchedule()
    {
        Activity activity = openMap(1).get();
        GoogleMapFragment fragment = fragment(activity);

        List<LatLng> positions = new ArrayList<>();
        // Each GOMarker wraps the Google Maps marker it added.
        for (GOMarker marker : fragment.mMarkerMap.values())
        {
            positions.add(marker.getMarker().getPosition());
        }
        assertEquals(3, positions.size());
        assertTrue(positions.containsAll(List.of(VILLAGE_STAGE, DOME, FOOD_COURT)));

        CameraPosition camera = googleMap(activity).getCameraPosition();
        // The camera fits the venues: zoomed in beyond 14 and centred inside the box that the
        // three points span.
        assertTrue(camera.zoom > 14);
        assertTrue(camera.target.latitude > FOOD_COURT.latitude && camera.target.latitude < VILLAGE_STAGE.latitude);
        assertTrue(camera.target.longitude > VILLAGE_STAGE.longitude && camera.target.longitude < DOME.longitude);
        // No venue is selected yet, so the footer is invisible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.map_footer).getVisibility());

        touch(activity, VILLAGE_STAGE, false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_footer).getVisibility());
        assertEquals(List.of("Village Stage", "The open-air main stage."), footer(activity));
        // Village Stage opens the detail screen for type 4 with its id, 301.
        Bundle args = clickFooter(activity, DetailViewConfiguration.getDetailClassForType(4).getName());
        assertEquals(301, args.getInt("com.allevan.android.goevent.extra.GOEVENT_ID"));

        touch(activity, DOME, false);
        assertEquals(List.of("Dome", "Indoor club"), footer(activity));
        // Dome opens its schedule with venue id 302.
        args = clickFooter(activity, VenueScheduleListFragment.class.getName());
        assertEquals(302, args.getInt("com.allevan.android.goevent.extra.VENUE_ID"));

        touch(activity, FOOD_COURT, false);
        assertEquals(List.of("Food court"), footer(activity));
        // Food court has neither detail nor schedule: the footer is not clickable and a click
        // starts nothing.
        assertFalse(activity.findViewById(R.id.map_footer).isClickable());
        activity.findViewById(R.id.map_footer).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aNamedPersonalMarkerIsStoredUntilDeleted()
    {
        LatLng point = new LatLng(41.3714, 2.1532);
        ActivityController<GCOneFragmentActivity> controller = openMap(1);
        // A long press on an empty spot opens the naming dialog for a new personal marker.
        touch(controller.get(), point, true);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText name = find(dialog.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0);
        // Save stays disabled for an empty name and for a name of spaces only.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("   ");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("Meeting point");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("Meeting point"), footer(controller.get()));
        // Destroying and reopening the map proves the marker is stored, not only held in memory.
        controller.pause().stop().destroy();

        controller = openMap(1);
        GoogleMapFragment fragment = fragment(controller.get());
        assertEquals(1, fragment.mPersonalMarkerMap.size());
        GOPersonalMarker stored = fragment.mPersonalMarkerMap.values().iterator().next();
        assertEquals("Meeting point", stored.getVenueTitle());
        // Coordinates may round in storage, so they are compared within 0.0001 degrees.
        assertEquals(point.latitude, stored.getLatitude(), 0.0001);
        assertEquals(point.longitude, stored.getLongitude(), 0.0001);

        // Selecting the stored marker and clicking its footer opens a dialog whose negative button
        // deletes it.
        touch(controller.get(), new LatLng(stored.getLatitude(), stored.getLongitude()), false);
        controller.get().findViewById(R.id.map_footer).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(fragment.mPersonalMarkerMap.isEmpty());
        controller.pause().stop().destroy();

        // A fresh map finds no stored marker either.
        assertTrue(fragment(openMap(1).get()).mPersonalMarkerMap.isEmpty());
    }

    @Test
    public void theTagFilterShowsOnlyTheVenuesWithThePickedTag()
    {
        // Sets map_is_advanced in AppConfig before the map opens; the filter bar checked below
        // depends on it.
        GOSQLiteProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabase()
                .execSQL("UPDATE AppConfig SET value = '1' WHERE key = 'map_is_advanced'");
        GCOneFragmentActivity activity = openMap(1).get();
        // Tag filter and friends filter: both buttons sit in the filter bar.
        GOFilterPickerButton tagButton = find(activity.findViewById(R.id.filter_view), GOFilterPickerButton.class, new ArrayList<GOFilterPickerButton>()).get(0);
        assertEquals("All places", tagButton.getText().toString());

        tagButton.performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        GCOneFragmentActivity picker = Robolectric.buildActivity(GCOneFragmentActivity.class, forResult.intent).setup().get();
        ListView tags = (ListView) picker.findViewById(android.R.id.list);
        // No filter, then Stages, the map's "My places", Food & drink.
        assertEquals(4, tags.getAdapter().getCount());
        // Position 3 is Food & drink, which only Food court carries.
        tags.performItemClick(null, 3, 3);
        shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Filtering reloads the markers in the background, so the test polls until one is left.
        for (int i = 0; i < 1000 && fragment(activity).mMarkerMap.size() != 1; i++)
        {
            idle();
            SystemClock.sleep(10);
        }

        assertEquals("Food & drink", tagButton.getText().toString());
        assertEquals(1, fragment(activity).mMarkerMap.size());
        assertEquals("Food court", fragment(activity).mMarkerMap.values().iterator().next().getVenueTitle());
    }

    private static GCOneFragmentActivity openVenue()
    {
        Bundle args = new Bundle();
        // Opens on one venue via ARGS_VENUE_INFOS instead of a map id, so open() does not wait for
        // a venue load.
        args.putSerializable(GoogleMapFragment.ARGS_VENUE_INFOS, new GOMarker.VenueInfos(VILLAGE_STAGE.latitude, VILLAGE_STAGE.longitude,
                301, "Village Stage", null, null, null, null, false));
        return open(args).get();
    }

    @Test
    public void navigationStartsFromTheUserLocation()
    {
        // Grants fine location and sets a last known GPS fix at 41.38, 2.17 for the map to read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location user = new Location(LocationManager.GPS_PROVIDER);
        user.setLatitude(41.3800);
        user.setLongitude(2.1700);
        user.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, user);

        GCOneFragmentActivity activity = openVenue();
        // The footer subtitle becomes the walking time from the fix to Village Stage.
        assertEquals(List.of("Village Stage", "23 min walk"), footer(activity));

        activity.findViewById(R.id.action_bar_itinerary).performClick();
        String url = shadowOf(activity).getNextStartedActivity().getDataString();
        // saddr is the user's fix and daddr the venue, both with six decimals.
        assertTrue(url, url.startsWith("http://maps.google.com/maps?f=d&source=s_d&saddr=41.380000,2.170000&daddr=41.371800,2.150800&hl=en&"));
    }

    @Test
    public void navigationWithoutLocationShowsTheError()
    {
        // No permission and no fix here: clicking the itinerary button starts nothing and shows a
        // toast instead.
        GCOneFragmentActivity activity = openVenue();
        activity.findViewById(R.id.action_bar_itinerary).performClick();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No app can show directions", ShadowToast.getTextOfLatestToast());
    }

    /** Fetches the friends again and lets the map show them. */
    private static void fetchFriends(String json) throws InterruptedException
    {
        // Set before the fetch starts, so the server answers with this body.
        friendsJson = json;
        final CountDownLatch fetched = new CountDownLatch(1);
        // The latch drops only on a successful update; an error leaves it up and the await fails
        // after 10 s.
        FriendsFinderManager.from(RuntimeEnvironment.getApplication()).addListener(new FriendsFinderManager.FriendFinderManagerListener()
        {
            @Override public void onFriendsListUpdateError(int errorCode) {}

            @Override public void onFriendsListUpdated(List<Friend> friends)
            {
                fetched.countDown();
            }

            @Override public void onFacebookUserFriendPermissionChanged(FriendsFinderManager.FacebookFriendsFinderStatus status) {}
        });
        // The test relies on switching sharing on to start a new fetch against the server.
        FriendsFinderManager.from(RuntimeEnvironment.getApplication()).setPositionSharing(true);
        // The fetch runs on another thread, so this waits in real time, up to 10 s.
        assertTrue(fetched.await(10, TimeUnit.SECONDS));
        // Lets the map apply the new friend list to its markers.
        idle();
    }

    private static String friendAt(Activity activity, LatLng position)
    {
        // Selecting Food court first gives the footer a known text; if the second touch hits no
        // friend, the footer keeps it and null is returned.
        touch(activity, FOOD_COURT, false);
        touch(activity, position, false);
        List<String> footer = footer(activity);
        return footer.isEmpty() || footer.get(0).equals("Food court") ? null : footer.get(0);
    }

    @Test
    public void theFriendsOfTheServiceAreMarkersUntilHidden() throws InterruptedException
    {
        LatLng ana = new LatLng(41.3716, 2.1520);
        LatLng ben = new LatLng(41.3705, 2.1500);
        // Picture URLs point at the local server, which answers them with 404.
        String anaJson = "{\"upid\": \"a1\", \"name\": \"Ana\", \"picture\": \"" + System.getProperty("goevent.server") + "a1.png\", \"latitude\": 41.3716, \"longitude\": 2.1520, \"last_update\": 1563500000}";
        String benJson = "{\"upid\": \"b2\", \"name\": \"Ben\", \"picture\": \"" + System.getProperty("goevent.server") + "b2.png\", \"latitude\": 41.3705, \"longitude\": 2.1500, \"last_update\": 1563500000}";
        GCOneFragmentActivity activity = openMap(1).get();

        fetchFriends("{\"friends\": [" + anaJson + ", " + benJson + "]}");
        assertEquals("Ana", friendAt(activity, ana));
        assertEquals("Ben", friendAt(activity, ben));

        // Ana leaves, then comes back.
        fetchFriends("{\"friends\": [" + benJson + "]}");
        // After the update without Ana, her marker is gone from her spot.
        assertNull(friendAt(activity, ana));
        fetchFriends("{\"friends\": [" + anaJson + ", " + benJson + "]}");
        assertEquals("Ana", friendAt(activity, ana));

        find(activity.getMenuBar(), GOFilterPickerButton.class, new ArrayList<GOFilterPickerButton>()).get(0).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        GCOneFragmentActivity picker = Robolectric.buildActivity(GCOneFragmentActivity.class, forResult.intent).setup().get();
        // Ana leaves while the picker is open: it hands back the friends it holds then.
        fetchFriends("{\"friends\": [" + benJson + "]}");
        // Toggling the first friend's box, with Ana already gone from the service, and handing the
        // result back hides Ben's marker.
        find(picker.getWindow().getDecorView(), CheckBox.class, new ArrayList<CheckBox>()).get(0).performClick();
        shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
        assertNull(friendAt(activity, ben));
        find(activity.getMenuBar(), GOFilterPickerButton.class, new ArrayList<GOFilterPickerButton>()).get(0).performClick();
        picker = Robolectric.buildActivity(GCOneFragmentActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        ListView list = find(picker.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        // A picker opened afterwards lists only Ben, the friend still on the service.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Ben", list.getAdapter().getItem(0));
    }

    /** The system's search service (Robolectric's gives none): the host's default_searchable, an ACTION_SEARCH activity's searchable XML. */
    @Implements(SearchManager.class)
    public static class Searchables
    {
        /**
         * Reads the host activity's android.app.default_searchable, finds the ACTION_SEARCH
         * activity of that name and builds its SearchableInfo from its android.app.searchable XML
         * through the platform's hidden static factory. Returns null when the host has no metadata
         * or no activity matches.
         */
        @Implementation protected SearchableInfo getSearchableInfo(ComponentName host) throws PackageManager.NameNotFoundException
        {
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            Bundle hostData = pm.getActivityInfo(host, PackageManager.GET_META_DATA).metaData;
            for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_SEARCH), PackageManager.GET_META_DATA))
            {
                if (hostData != null && info.activityInfo.name.equals(hostData.getString("android.app.default_searchable")))
                {
                    return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData", ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()),
                            ClassParameter.from(XmlPullParser.class, info.activityInfo.loadXmlMetaData(pm, "android.app.searchable")),
                            ClassParameter.from(ComponentName.class, new ComponentName(info.activityInfo.packageName, info.activityInfo.name)));
                }
            }
            return null;
        }
    }

    /** The map's search button, then the query in the platform's search dialog: the screen it opens. */
    private static Activity search(Activity map, String query) throws ClassNotFoundException
    {
        // The first visible image view inside the map view is its search button.
        find(map.findViewById(R.id.mapview), ImageView.class, new ArrayList<>()).get(0).performClick();
        // setQuery with submit true sends the query as a search; the map's activity records the
        // screen it starts.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SearchView.class, new ArrayList<>()).get(0).setQuery(query, true);
        Intent intent = shadowOf(map).getNextStartedActivity();
        // Builds whichever activity class the search intent names, with that intent.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Picks the first result, back to the map: its footer once its 3 venues show. */
    private static List<String> pick(ActivityController<GCOneFragmentActivity> map, Activity search) throws InterruptedException
    {
        ((ListView) search.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        // Pausing and resuming the map stands in for its return from the search screen.
        map.pause().resume();
        // Polls until all three venue markers show, though the filter had left only one.
        for (int i = 0; i < 1000 && fragment(map.get()).mMarkerMap.size() != 3; i++)
        {
            idle();
            Thread.sleep(10);
        }
        idle();
        return footer(map.get());
    }

    @Test @Config(shadows = Searchables.class)
    public void theSearchFindsHiddenVenuesPersonalPlacesAndFriends() throws Exception
    {
        GOSQLiteProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabase()
                .execSQL("UPDATE AppConfig SET value = '1' WHERE key = 'map_is_advanced'");
        ActivityController<GCOneFragmentActivity> controller = openMap(1);
        GCOneFragmentActivity activity = controller.get();
        // Adds the personal marker "Meeting point" to be found by search.
        touch(activity, new LatLng(41.3714, 2.1532), true);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class, new ArrayList<>()).get(0).setText("Meeting point");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Ana has no picture URL here.
        fetchFriends("{\"friends\": [{\"upid\": \"a1\", \"name\": \"Ana\", \"latitude\": 41.3716, \"longitude\": 2.1520, \"last_update\": 1563500000}]}");
        // Only "Food & drink": the Dome is hidden.
        find(activity.findViewById(R.id.filter_view), GOFilterPickerButton.class, new ArrayList<>()).get(0).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        GCOneFragmentActivity picker = Robolectric.buildActivity(GCOneFragmentActivity.class, forResult.intent).setup().get();
        ((ListView) picker.findViewById(android.R.id.list)).performItemClick(null, 3, 3);
        shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        for (int i = 0; i < 1000 && fragment(activity).mMarkerMap.size() != 1; i++)
        {
            idle();
            Thread.sleep(10);
        }
        assertEquals(1, fragment(activity).mMarkerMap.size());
        // The footer shows when the search starts.
        touch(activity, FOOD_COURT, false);

        // The query "dOME" finds the Dome though the filter hides it, so matching ignores case and
        // the filter.
        assertEquals(List.of("Dome", "Indoor club"), pick(controller, search(activity, "dOME")));
        assertEquals(List.of("Meeting point"), pick(controller, search(activity, "meeting")));
        assertEquals("Ana", pick(controller, search(activity, "ana")).get(0));

        // A query with no match gives an empty list and the "No results" state view.
        Activity none = search(activity, "nothing like this");
        assertEquals(0, ((ListView) none.findViewById(android.R.id.list)).getCount());
        assertEquals("No results", find(none.findViewById(R.id.stateful_view), TextView.class, new ArrayList<>()).get(0).getText().toString());
    }
}
