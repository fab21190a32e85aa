/*
 * Exercises the music recommender screens against a real local HTTP server started once for the
 * class, with Robolectric running the fragments. The server answers the account sign-in with the
 * per-test signInAnswer and the recommendations path with the fixed ANSWER; any other request gets
 * a 404. The results tests seed the Recommendations content provider and the has-results flag
 * directly. The welcome tests instead let the fragment sign in, fetch, store rows and switch to
 * the results fragment. They poll with waitFor because loaders and network calls finish off the
 * main thread.
 */
package com.allevan.android.goevent.modules.recommender;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.util.GCDeviceUniqueIdGenerator;
import com.allevan.android.goevent.goframework.provider.UserDataContract;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicRecommenderTest {

    /**
     * Three artists in the service's JSON shape: two perfect matches and one referenced by Burial,
     * the same data the results test seeds as rows.
     */
    private static final String ANSWER = "{\"recommendations\": ["
            + "{\"id\": 2, \"type\": 2, \"title\": \"Aphex\", \"perfect_match\": true, \"referenced_by\": null, \"photo_suffix\": null},"
            + "{\"id\": 3, \"type\": 2, \"title\": \"Burial\", \"perfect_match\": true, \"referenced_by\": null, \"photo_suffix\": null},"
            + "{\"id\": 4, \"type\": 2, \"title\": \"Kode9\", \"perfect_match\": false, \"referenced_by\": \"Burial\", \"photo_suffix\": null}]}";

    private static HttpServer server;
    /** The account service's sign-in answer. */
    private static volatile String signInAnswer;

    @BeforeClass
    public static void startServer() throws IOException {
        // GOWebServiceUtils reads the setting once per run, so a setting made earlier is kept.
        if (System.getProperty("goevent.server") == null) {
            // Port 0 asks for any free loopback port; the socket is closed when the try block
            // ends, so the server below can bind that port.
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                System.setProperty("goevent.server", "http://127.0.0.1:" + free.getLocalPort() + "/");
            }
        }
        // The server's port and path come from the service URL that the app builds from
        // goevent.server, so they match whichever base is set. The path holds user 42, the id that
        // the successful sign-in answer returns, so the fetch finds the list only when the app
        // uses that id.
        URI service = URI.create(String.format(GOWebServiceUtils.MR_USER_RECOMMENDATIONS, 42));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", service.getPort()), 0);
        String signIn = URI.create(GOWebServiceUtils.GC_ACCOUNT_LOGIN_BASE).getPath();
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            String deviceId = GCDeviceUniqueIdGenerator.getDeviceUuid(RuntimeEnvironment.getApplication());
            // A request counts as sign-in only when both the path and the exact uuid query for
            // this device match; otherwise it is handled like any other path.
            boolean isSignIn = uri.getPath().equals(signIn) && ("uuid=" + deviceId).equals(uri.getQuery());
            byte[] body = (isSignIn ? signInAnswer : ANSWER).getBytes(StandardCharsets.UTF_8);
            boolean found = isSignIn || uri.getPath().equals(service.getPath());
            // A length of -1 tells HttpServer that no body follows, which matches the 404 branch
            // writing nothing.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        server.stop(0);
    }

    private static GCOneFragmentActivity open(Class<? extends Fragment> fragmentClass) {
        Intent intent = FeatureHelper.createModalFragmentActivity(RuntimeEnvironment.getApplication(), fragmentClass, new Bundle());
        return Robolectric.buildActivity(GCOneFragmentActivity.class, intent).setup().get();
    }

    /** Idles the main looper until the condition holds; loaders and the fetch run on other threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds, before the final assertion fails the
        // test.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        // A hidden text view reads as empty, so the assertions can tell a hidden header from a
        // shown one.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void resultsListGroupsPerfectMatchesThenReferencedOnes() throws InterruptedException {
        // Each row is id, title, perfect-match flag and referenced-by artist. Kode9 is inserted
        // between Aphex and Burial, so the expected order Aphex, Burial, Kode9 cannot come from
        // insertion order alone.
        String[][] rows = {{"2", "Aphex", "1", null}, {"4", "Kode9", "0", "Burial"}, {"3", "Burial", "1", null}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("_id", Integer.parseInt(row[0]));
            values.put("Type", 2);
            values.put("Title", row[1]);
            values.put("PerfectMatch", Integer.parseInt(row[2]));
            values.put("ReferencedBy", row[3]);
            RuntimeEnvironment.getApplication().getContentResolver().insert(UserDataContract.Recommendations.CONTENT_URI, values);
        }
        // The has-results flag is set alongside the rows, as the welcome flow does after a fetch.
        new SecureSharedPreferences("goevent", RuntimeEnvironment.getApplication()).edit()
                .putBoolean(GOUtils.getMusicRecommenderHasResults(), true).commit();

        GCOneFragmentActivity activity = open(MusicRecommenderResultsFragment.class);
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 3);

        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        View third = list.getAdapter().getView(2, null, list);
        // A header shows only on the first row of each group: "2 perfect matches" on Aphex, none
        // on Burial, and "1 suggestion" on Kode9, whose referencing artist fills the subtitle.
        assertEquals("2 perfect matches", text(first, R.id.cell_header));
        assertEquals("Aphex", text(first, R.id.cell_title));
        assertEquals("", text(second, R.id.cell_header));
        assertEquals("Burial", text(second, R.id.cell_title));
        assertEquals("1 suggestion from artists you like", text(third, R.id.cell_header));
        assertEquals("Kode9", text(third, R.id.cell_title));
        assertEquals("Because you like Burial", text(third, R.id.cell_subtitle));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void noStoredResultsShowsTheEmptyState() {
        GCOneFragmentActivity activity = open(MusicRecommenderResultsFragment.class);
        // Neither rows nor the flag are stored here, and one idle lets the fragment settle on the
        // empty state.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.stateful_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(android.R.id.list).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.title).getVisibility());
    }

    @Test
    public void welcomeSignsInThenFetchStoresRowsAndShowsResults() throws InterruptedException {
        // An answer with an id lets the flow store the user as 42 and fetch that user's list from
        // the path the server serves.
        signInAnswer = "{\"id\": 42}";
        final GCOneFragmentActivity activity = open(MusicRecommenderWelcomeFragment.class);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof MusicRecommenderResultsFragment);

        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(UserDataContract.Recommendations.CONTENT_URI, null, null, null, null);
        assertEquals(3, cursor.getCount());
        // The last row holds the third entry of ANSWER, with its referenced_by value stored in
        // ReferencedBy.
        cursor.moveToLast();
        assertEquals("Kode9", cursor.getString(cursor.getColumnIndexOrThrow("Title")));
        assertEquals("Burial", cursor.getString(cursor.getColumnIndexOrThrow("ReferencedBy")));
        cursor.close();
        SecureSharedPreferences preferences = new SecureSharedPreferences("goevent", RuntimeEnvironment.getApplication());
        assertTrue(preferences.getBoolean(GOUtils.getMusicRecommenderHasBeenUsed(), false));
        assertTrue(preferences.getBoolean(GOUtils.getMusicRecommenderHasResults(), false));
        assertEquals("42", preferences.getString(GOUtils.getGcUserIdKey(), ""));
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The list is filled from the stored rows by a loader, so it is polled again rather than
        // read at once.
        waitFor(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void failedSignInShowsTheErrorAndStoresNoId() throws InterruptedException {
        // An answer without an id counts as a failed sign-in: the flow still switches to the
        // results fragment, but with the error argument set.
        signInAnswer = "{}";
        final GCOneFragmentActivity activity = open(MusicRecommenderWelcomeFragment.class);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof MusicRecommenderResultsFragment);

        Fragment results = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertTrue(results.getArguments().containsKey(MusicRecommenderResultsFragment.EXTRA_IS_ERROR));
        // An empty default shows that the user id key was never written.
        assertEquals("", new SecureSharedPreferences("goevent", RuntimeEnvironment.getApplication()).getString(GOUtils.getGcUserIdKey(), ""));
    }
}
