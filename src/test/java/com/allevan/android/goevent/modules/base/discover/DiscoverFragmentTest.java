/*
 * Drives DiscoverFragment through GCOneFragmentActivity against the bundled schedule, which each
 * test edits through sql before the screen opens. A class-wide HttpServer serves fixed JSON for
 * one playlist, one radio track list and one album, and the deezer.api property points the app at
 * it. Track previews point at the same server and are registered with ShadowMediaPlayer by the
 * tests that play them. open keeps the activity controller in a static field so tests can pause,
 * stop and resume the screen, and waits for the cells, which load off the main thread.
 * runSyncServices then runs, on the test thread, the sync service starts that play buttons and the
 * player queue.
 */
package com.allevan.android.goevent.modules.base.discover;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer;
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerFullFragmentNext;
import com.allevan.android.goevent.modules.base.detail.DetailFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen over the bundled schedule's MobileHomeScreen rows (header, section, headliner
 * with a Deezer playlist, Spotify playlist cell, radio cell, banner), opened as the app opens a
 * screen; the Deezer web service is an in-JVM server and the started sync services are run here.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

    private static HttpServer server;
    /**
     * The last screen's controller, set by open and used by tests to drive its lifecycle.
     */
    private static ActivityController<GCOneFragmentActivity> controller;
    /**
     * Root address of the server with its chosen port and a trailing slash; the JSON previews are
     * built on it.
     */
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // A playlist of two tracks whose previews point back at this server.
        serve("/playlist/1000001", "{\"id\":1000001,\"title\":\"Owls\",\"tracks\":{\"data\":["
                + "{\"id\":1,\"title\":\"Track 1\",\"preview\":\"" + base + "p/1.mp3\",\"artist\":{\"name\":\"The Night Owls\"},\"album\":{\"id\":7,\"cover\":\"\"}},"
                + "{\"id\":2,\"title\":\"Track 2\",\"preview\":\"" + base + "p/2.mp3\",\"artist\":{\"name\":\"The Night Owls\"},\"album\":{\"id\":7,\"cover\":\"\"}}]}}");
        // A mix answers the track list itself; an album's tracks name no album.
        serve("/radio/31061/tracks", "{\"data\":[{\"id\":3,\"title\":\"Mix track\",\"preview\":\"" + base + "p/3.mp3\",\"artist\":{\"name\":\"Luna Park\"},\"album\":{\"id\":8}}]}");
        // The album's tracks carry no album object, so the album id 302127 that the mix test finds
        // on the played track can only come from the album itself.
        serve("/album/302127", "{\"id\":302127,\"title\":\"Discovery\",\"cover\":\"\",\"tracks\":{\"data\":["
                + "{\"id\":4,\"title\":\"Album track\",\"preview\":\"" + base + "p/4.mp3\",\"artist\":{\"name\":\"Luna Park\"}}]}}");
        // All routes are added before the start.
        server.start();
        // Set after the start, so the address is live before any screen reads it.
        System.setProperty("deezer.api", base);
    }

    /**
     * Each route returns the same body, with status 200 and its exact length, on every request.
     */
    private static void serve(String path, String json) {
        final byte[] body = json.getBytes(StandardCharsets.UTF_8);
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void cellsFromScheduleInGridAndTapOpensDetail() throws Exception {
        // Turns wide images off, so plain cells span a single column.
        sql("UPDATE AppConfig SET value = '0' WHERE key = 'discover_use_wide_images'");
        FragmentActivity activity = open();
        RecyclerView grid = grid(activity);
        // Six rows come from the bundled MobileHomeScreen table.
        assertEquals(6, grid.getAdapter().getItemCount());
        // Header, section, banner and (wide) headliner take the row; plain cells are not wide here.
        int[] spans = {2, 2, 2, 1, 1, 2};
        for (int i = 0; i < spans.length; i++) {
            assertEquals(spans[i], ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup().getSpanSize(i));
        }
        // Position 1 is the section title.
        assertEquals("Headliners", text(cell(activity, 1), R.id.title));
        // The header's subtitle for the time after the festival.
        assertEquals("See you next year", text(cell(activity, 0), R.id.discover_cell_subtitle));
        // The banner at position 5 has no play button.
        assertEquals(View.GONE, cell(activity, 5).findViewById(R.id.discover_cell_play).getVisibility());

        // After the festival the cells are not reloaded.
        sql("INSERT INTO MobileHomeScreen (_id, cell_type, title, object_type, object_id, image, sort_order) VALUES (7, 1, 'New', 2, 502, 'discover_radio', 7)");
        // Two minutes of main looper time; with the festival over, no reload runs, so the count
        // stays at 6.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(6, grid.getAdapter().getItemCount());
        // Nothing stays queued while the screen is paused.
        controller.pause();
        // The private handler field is read by reflection to see what the screen has queued.
        Field handler = DiscoverFragment.class.getDeclaredField("handler");
        handler.setAccessible(true);
        // After pause the handler holds no messages or callbacks, so no refresh runs in the
        // background.
        assertFalse(((Handler) handler.get(activity.getSupportFragmentManager().findFragmentById(R.id.fragment))).hasMessagesOrCallbacks());
        controller.resume();

        // Position 2 is the headliner; its tap replaces the fragment in the same container.
        cell(activity, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertTrue(detail instanceof DetailFragment);
        assertEquals("The Night Owls", text(detail.getView(), R.id.title));
    }

    @Test
    public void emptyScheduleShowsEmptyState() {
        // With no rows, the screen has nothing to list.
        sql("DELETE FROM MobileHomeScreen");
        FragmentActivity activity = open();
        // The stateful view's id comes from the library's R class, not the app's.
        View stateView = activity.findViewById(com.coditramuntana.android.sonar.R.id.stateful_view);
        assertEquals(View.VISIBLE, stateView.getVisibility());
        assertEquals(View.GONE, grid(activity).getVisibility());
        ArrayList<View> found = new ArrayList<>();
        stateView.findViewsWithText(found, "Nothing to discover yet", View.FIND_VIEWS_WITH_TEXT);
        // The empty message appears exactly once.
        assertEquals(1, found.size());
    }

    @Test
    public void duringFestivalCellsRefreshEachMinute() {
        // Same pattern as the AppConfig dates.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        long now = System.currentTimeMillis();
        // Start an hour ago and end in an hour, so now falls inside the festival.
        sql("UPDATE AppConfig SET value = ? WHERE key = 'general_date_start'", format.format(new Date(now - 3600000)));
        sql("UPDATE AppConfig SET value = ? WHERE key = 'general_date_end'", format.format(new Date(now + 3600000)));
        FragmentActivity activity = open();
        // The header subtitle during the festival.
        assertEquals("The festival is on", text(cell(activity, 0), R.id.discover_cell_subtitle));

        sql("INSERT INTO MobileHomeScreen (_id, cell_type, title, object_type, object_id, image, sort_order) VALUES (7, 1, 'New', 2, 502, 'discover_radio', 7)");
        // One minute of looper time triggers the periodic reload; the rows load off the main
        // thread, hence waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor(() -> grid(activity).getAdapter().getItemCount() == 7);
        // The new row sorts last, at position 6.
        assertEquals("New", text(cell(activity, 6), R.id.title));

        // Back on the screen after leaving it, the cells load again and go on refreshing.
        controller.pause().stop();
        // Added while the screen is stopped.
        sql("INSERT INTO MobileHomeScreen (_id, cell_type, title, object_type, object_id, image, sort_order) VALUES (8, 1, 'Newer', 2, 502, 'discover_radio', 8)");
        controller.restart().resume();
        // Eight rows show that the cells were loaded again on return.
        waitFor(() -> grid(activity).getAdapter().getItemCount() == 8);
    }

    @Test
    public void playButtonPlaysPlaylistAndToggles() {
        // A 30000 ms preview is registered for the first track's preview, so the shadow player can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "p/1.mp3"), new ShadowMediaPlayer.MediaInfo(30000, 0));
        FragmentActivity activity = open();
        // Position 2 is the headliner with the playlist.
        play(activity, 2).performClick();
        // Shows Loading until the sync service fetches the playlist.
        assertEquals("Loading…", play(activity, 2).getText().toString());

        // Fetches the playlist from the local server and starts its first track.
        runSyncServices();
        assertEquals("Pause", play(activity, 2).getText().toString());
        assertEquals("Track 1", GOAudioManager.from(activity).getCurrentTrack().getTitle());

        // Each tap toggles; the idle lets the label update.
        play(activity, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Play", play(activity, 2).getText().toString());
        play(activity, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pause", play(activity, 2).getText().toString());
    }

    @Test
    public void deezerMixPlaysHereAndAlbumInFullPlayer() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "p/3.mp3"), new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "p/4.mp3"), new ShadowMediaPlayer.MediaInfo(30000, 0));
        // A row with object_type -1 and object_id 0 that carries only an audio type and link;
        // 31061 matches the radio route the server answers.
        sql("INSERT INTO MobileHomeScreen (_id, cell_type, title, object_type, object_id, image, audio_type, audio_url, sort_order) "
                + "VALUES (7, 1, 'Mix', -1, 0, 'discover_radio', 'AudioTypeDeezerLive', 'https://www.deezer.com/radio-31061', 7)");
        FragmentActivity activity = open();
        // Position 6 is the inserted row.
        play(activity, 6).performClick();
        runSyncServices();
        // The mix plays right in the cell.
        assertEquals("Pause", play(activity, 6).getText().toString());
        assertEquals("Mix track", GOAudioManager.from(activity).getCurrentTrack().getTitle());

        // An album link with a language segment still resolves to album 302127.
        Intent intent = GOLinkRecognizer.getLinkIntent(activity, GOLinkRecognizer.LinkType.DEEZER, "https://www.deezer.com/fr/album/302127");
        // Built directly from the intent the link would open.
        FragmentActivity player = Robolectric.buildActivity(GOBlurModalOneFragmentActivity.class, intent).setup().get();
        runSyncServices();
        assertEquals("Album track", text(player.getWindow().getDecorView(), R.id.title));
        player.findViewById(R.id.audio_player_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The played track is the album's first preview.
        assertEquals(base + "p/4.mp3", GOAudioManager.from(activity).getCurrentTrack().getExtraURL());
        // The album id comes from the album, since its tracks name none.
        assertEquals(302127, GOAudioManager.from(activity).getCurrentTrack().getAlbumId());
    }

    @Test
    public void linksThatCannotPlayShowErrors() {
        // A Qobuz link, which can't play in the app.
        sql("INSERT INTO MobileHomeScreen (_id, cell_type, title, object_type, object_id, image, audio_type, audio_url, sort_order) "
                + "VALUES (7, 1, 'Qobuz', -1, 0, 'discover_radio', 'AudioTypeQobuz', 'https://open.qobuz.com/playlist/42', 7)");
        FragmentActivity activity = open();
        play(activity, 6).performClick();
        runSyncServices();
        // The cell shows Error and a dialog explains why.
        assertEquals("Error", play(activity, 6).getText().toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Can't play this", shadowOf(dialog).getTitle().toString());

        // A Spotify playlist opens the full player, which can't play it either.
        play(activity, 3).performClick();
        // The tap started the player activity instead of playing in the cell.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GOBlurModalOneFragmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AudioPlayerFullFragmentNext.class.getName(), intent.getStringExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS));
        FragmentActivity player = Robolectric.buildActivity(GOBlurModalOneFragmentActivity.class, intent).setup().get();
        runSyncServices();
        // With no metadata fetched, the title shows the raw link.
        assertEquals("https://open.spotify.com/playlist/samplefest2019", text(player.getWindow().getDecorView(), R.id.title));
        assertEquals("This music service can't be played in the app.", text(player.getWindow().getDecorView(), R.id.audio_player_error));
        // There is no toggle to press.
        assertEquals(View.GONE, player.findViewById(R.id.audio_player_toggle).getVisibility());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Writes straight into the app's open database, the one the screen reads.
     */
    private static void sql(String sql, Object... args) {
        GOSQLiteProvider.getInstance(app()).getDatabase().execSQL(sql, args);
    }

    /**
     * Stores the controller for lifecycle tests; returns once cells have arrived or the stateful
     * view shows, so empty schedules do not time out.
     */
    private static FragmentActivity open() {
        Intent intent = FeatureHelper.createModalFragmentActivity(app(), DiscoverFragment.class, new Bundle());
        controller = Robolectric.buildActivity(GCOneFragmentActivity.class, intent).setup();
        final FragmentActivity activity = controller.get();
        waitFor(() -> grid(activity).getAdapter().getItemCount() > 0
                || activity.findViewById(com.coditramuntana.android.sonar.R.id.stateful_view).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * The cells load on a background thread and come back through the main looper.
     */
    private static void waitFor(BooleanSupplier condition) {
        // At most 1000 rounds of 10 ms, about ten seconds, idling the main looper before each
        // check.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /**
     * Drains every queued service start; only GCSyncService starts are run, synchronously through
     * handleIntent, and the rest are dropped.
     */
    private static void runSyncServices() {
        Intent service;
        // getNextStartedService takes the start off the queue and gives null once none is left.
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            // The first start in a run also asks for the ads-identifier service, with no component.
            if (service.getComponent() != null && GCSyncService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildIntentService(GCSyncService.class, service).create().handleIntent();
            }
        }
        // Results posted back to the main looper are delivered here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView grid(FragmentActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.grid);
    }

    private static View cell(FragmentActivity activity, int position) {
        View decor = activity.getWindow().getDecorView();
        // Measure and layout at 1080 by 1920 so the grid binds its view holders; without them the
        // lookup returns null.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return grid(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView play(FragmentActivity activity, int position) {
        return (TextView) cell(activity, position).findViewById(R.id.discover_cell_play);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
