/*
 * Tests GODeezer against a local HTTP stub started once for the class, whose address is handed
 * over through the "deezer.api" system property. Each test starts from GODeezer.clear() and a
 * fresh activity. Work finishes on background threads, so waitFor polls a condition while idling
 * the main looper. The tests cover login and the saved profile, logout, playlist sharing, adding a
 * mix with its success or failure dialog, and the VIP status rules read from the "status"
 * preference.
 */
package com.allevan.android.goevent.goframework.audio.deezer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.audio.AudioServiceConnectionListener;
import com.allevan.android.goevent.modules.store.StoreManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GODeezerTest {

    /**
     * Static, so it counts responses across all tests of the class, not only the current one.
     */
    private static final AtomicInteger served = new AtomicInteger();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port on loopback; the chosen port is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Responses are matched on method plus URI prefix, so query parameters after the
            // matched part do not matter.
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            // Like api.deezer.com: user/me only with a session token, an error object for anything unknown.
            String body = "{\"error\":{\"type\":\"DataException\",\"message\":\"no data\"}}";
            // The profile is served only when an access token is present, so this path works only
            // after a session exists.
            if (request.startsWith("GET /user/me?access_token=")) {
                body = "{\"id\":42,\"lastname\":\"Doe\",\"firstname\":\"Jane\",\"email\":\"jane@example.com\",\"status\":1,\"birthday\":\"2000-01-01\"}";
            } else if (request.startsWith("GET /playlist/123")) {
                body = "{\"id\":123,\"title\":\"Festival mix\",\"link\":\"https://www.deezer.com/playlist/123\"}";
            } else if (request.startsWith("GET /playlist/456")) {
                // Playlist 456 has neither title nor link, which the share test uses as the case
                // that opens nothing.
                body = "{\"id\":456}";
            } else if (request.startsWith("POST /user/me/radios?radio_id=30661&access_token=")) {
                body = "true";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The status is 200 even for the error object, so failures show only in the body.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(bytes);
            }
            // Counted after the body is written, so a count means a full response was sent.
            served.incrementAndGet();
        });
        server.start();
        // Set before any test creates a GODeezer, so every request goes to the stub.
        System.setProperty("deezer.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private FragmentActivity activity;
    private GODeezer deezer;
    private Bundle user;

    /**
     * onError does nothing, so a failed login shows up as a waitFor timeout.
     */
    private final AudioServiceConnectionListener listener = new AudioServiceConnectionListener() {
        public void onError() {
        }

        public void onComplete(Bundle user) {
            GODeezerTest.this.user = user;
        }
    };

    @Before
    public void setUp() {
        // Drops the shared instance so no session or state carries over between tests.
        GODeezer.clear();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        deezer = GODeezer.from(activity);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 500 rounds of 20 ms, about ten seconds, idling the main looper each time
        // so posted callbacks run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    private void login() throws InterruptedException {
        deezer.connectToDeezer(activity, listener);
        // Connecting first shows an alert dialog; its positive button starts the login.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> user != null);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private Intent lastStatusBroadcast() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Throws when nothing has been broadcast yet.
        return broadcasts.get(broadcasts.size() - 1);
    }

    @Test
    public void loginStoresProfileAndAccountLevel() throws Exception {
        login();

        SecureSharedPreferences preferences = new SecureSharedPreferences(GOUtils.getDeezer(), app);
        assertEquals(1, preferences.getInt("status", -1));
        // The id is served as the number 42 and read back as the string "42".
        assertEquals("42", preferences.getString("id", null));
        assertEquals("Doe", preferences.getString("lastname", null));
        // The stored age comes from the birthday's year alone: the current year minus the served
        // birth year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2000, preferences.getInt("old", -1));
        assertEquals("account_level_premium",
                StoreManager.Companion.from(app).getStore().getState().getCustomState().getCustom().get("deezer_account_level"));
        assertTrue(lastStatusBroadcast().getBooleanExtra(GODeezer.DEEZER_EXTRA_CONNECT_STATUS, false));
        // The session was saved: a new GODeezer restores it.
        GODeezer.clear();
        assertTrue(GODeezer.from(app).isSessionValid());
    }

    @Test
    public void logoutClearsProfileAndSession() throws Exception {
        login();
        deezer.disconnectFromDeezer(activity);

        SecureSharedPreferences preferences = new SecureSharedPreferences(GOUtils.getDeezer(), app);
        // The last name is overwritten with an empty string rather than removed.
        assertEquals("", preferences.getString("lastname", null));
        assertFalse(deezer.isUserEligibleVip());
        assertFalse(lastStatusBroadcast().getBooleanExtra(GODeezer.DEEZER_EXTRA_CONNECT_STATUS, true));
        GODeezer.clear();
        assertFalse(GODeezer.from(app).isSessionValid());
    }

    @Test
    public void sharePlaylistOpensFacebookShareDialog() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        deezer.shareDeezerPlaylist(activity, "https://www.deezer.com/playlist/456", "artist");
        deezer.shareDeezerPlaylist(activity, "https://www.deezer.com/en/playlist/123", "artist");
        // Waits for both stub responses and a started activity, then sleeps and idles again so a
        // second share would also have started by the null check.
        waitFor(() -> served.get() >= 2 && shadowOf(activity).peekNextStartedActivity() != null);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());
        // The shared link is the one the stub returned for 123, not the "/en/" URL the test passed
        // in.
        assertTrue(share.getExtras().toString().contains("https://www.deezer.com/playlist/123"));
        // The playlist without link and title opened nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void addMixShowsSuccessOrFailureDialog() throws Exception {
        login();
        // The radio id 30661 is taken from the mix URL, which matches the stub's success path.
        deezer.addMixToFavorites(activity, "https://www.deezer.com/radio-30661", listener);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // On success the message appears in the support dialog's title view.
        assertEquals("The mix was added to your Deezer favourites", text(dialog, android.support.v7.appcompat.R.id.alertTitle));

        dialog.dismiss();
        // Radio 999 gets the error object, so the failure dialog appears, with its message in the
        // platform message view.
        deezer.addMixToFavorites(activity, "https://www.deezer.com/radio-999", listener);
        // Waits until a different dialog from the dismissed success dialog is the latest.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        assertEquals("The mix could not be added to your Deezer favourites.", text(ShadowDialog.getLatestDialog(), android.R.id.message));
    }

    @Test
    public void vipRules() {
        SecureSharedPreferences preferences = new SecureSharedPreferences(GOUtils.getDeezer(), app);
        preferences.edit().putInt("status", 0).apply();
        // With status 0, the VIP upgrade is refused and the user is not eligible.
        assertFalse(deezer.setUserStatusHasVip());
        assertFalse(deezer.isUserEligibleVip());

        preferences.edit().putInt("status", 2).apply();
        assertTrue(deezer.isUserEligibleVip());
        // With status 2, the user is eligible and the upgrade succeeds, storing status 3.
        assertTrue(deezer.setUserStatusHasVip());
        assertEquals(3, preferences.getInt("status", -1));
        assertTrue(deezer.isUserEligibleVip());
    }
}
