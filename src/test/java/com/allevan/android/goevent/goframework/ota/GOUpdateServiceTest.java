/*
 * Tests the over-the-air data update end to end against a local HTTP server that answers each
 * request path with the bytes stored in files, or with 404, and logs every path in requests. Each
 * test fills files, then runStartedUpdate finds the update service start the app made at launch
 * and runs it on the test thread. The outcome is read from the local broadcasts collected by the
 * receiver that listen registers, and from the version string and database file then in use.
 * startServer must set the server property before GOWebServiceUtils.OTA_HOST is first read,
 * because the host, port and path all come from it.
 */
package com.allevan.android.goevent.goframework.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.allevan.android.goevent.modules.googlemap.utils.CustomTileProvider;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GOUpdateServiceTest {

    /**
     * Extra keys of the update broadcasts: OTA_TYPE names the part just updated, FINISHED flags
     * the end of a run.
     */
    private static final String OTA_TYPE = "com.allevan.android.goevent.gcframework.extra.OTA_TYPE";
    private static final String FINISHED = "com.allevan.android.goevent.gcframework.extra.EXTRA_OTA_FINISHED";
    /**
     * Response bodies by request path. The server's handler thread reads it while the test thread
     * writes, hence the concurrent map; it is static, so listen clears it before each test.
     */
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Every path the server was asked for, in arrival order, used to prove that a file was never
     * downloaded.
     */
    private static final List<String> requests = new CopyOnWriteArrayList<>();
    private static HttpServer server;
    /**
     * Path part of OTA_HOST; every update file is served under this prefix.
     */
    private static String latest;

    private Application app;
    /**
     * Filled by the receiver registered in listen, in delivery order; each test instance gets a
     * new list.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws IOException {
        // GOWebServiceUtils reads the setting once per run: a setting made earlier is kept.
        if (System.getProperty("goevent.server") == null) {
            // Port 0 lets the system pick a free loopback port; the socket closes at the end of
            // the try so the HTTP server can bind that port.
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                System.setProperty("goevent.server", "http://127.0.0.1:" + free.getLocalPort() + "/");
            }
        }
        // Read after the property is set, so host and path follow the port chosen above, or a
        // setting made before the run.
        URI ota = URI.create(GOWebServiceUtils.OTA_HOST);
        latest = ota.getPath();
        // Binds the port named in OTA_HOST; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", ota.getPort()), 0);
        // One context at the root handles every path, so any file put in files is served.
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // A length of -1 tells the exchange there is no body, which goes with the 404.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void listen() {
        // Screens of earlier tests stay registered with the (static) broadcast manager: dropped.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Both collections are static and shared by all tests, so each test starts with them
        // empty.
        files.clear();
        requests.clear();
        app = RuntimeEnvironment.getApplication();
        // Collects every OTA action broadcast for the assertions, on the manager instance created
        // after the reset above.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.allevan.android.goevent.gcframework.action.OTA"));
    }

    /** Runs the update that the app started when it started. */
    private void runStartedUpdate() {
        // Facebook's SDK starts services of its own, with no component: they are passed over.
        Intent started = shadowOf(app).getNextStartedService();
        // Skips starts with no component; if no start with a component remains, the next start is
        // null and the test fails on getComponent.
        while (started.getComponent() == null) {
            started = shadowOf(app).getNextStartedService();
        }
        // The first start that has a component must be the update service.
        assertEquals(GOUpdateService.class.getName(), started.getComponent().getClassName());
        // create attaches the service; calling onHandleIntent directly makes the whole update
        // finish on the test thread before the assertions.
        Robolectric.buildService(GOUpdateService.class, started).create().get().onHandleIntent(started);
        // Local broadcasts are delivered through the main looper, so they reach the receiver only
        // after this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] zip(String name, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream inside the try writes the zip's closing directory; reading the bytes
        // before that would give an incomplete archive.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content);
        }
        return bytes.toByteArray();
    }

    /** The bundled schedule with text 103700 changed and map 1's overlay in zip version 3. */
    private byte[] schedule183() throws IOException {
        // The path of the database in use is read before the reset.
        File bundled = new File(GOSQLiteProvider.getInstance(app).getDatabase().getPath());
        GOSQLiteProvider.getInstance(app).resetDatabase();
        // The copy carries the same file name as the zip entry it is served in.
        File copy = new File(app.getCacheDir(), "schedule_183.sqlite");
        Files.copy(bundled.toPath(), copy.toPath());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE Texts SET text = ? WHERE _id = ? AND language = ?", new Object[]{"Scan with 183", 103700, "eng"});
        // Gives map 1 an overlay at version 3; the tile assertion in the first test reads that
        // overlay from the map-1.zip served there.
        db.execSQL("UPDATE Maps SET overlay = 1, overlay_version = 3 WHERE _id = 1");
        // Closing writes the changes to the file before its bytes are read.
        db.close();
        return Files.readAllBytes(copy.toPath());
    }

    private void assertOldDataInUse() {
        // The first 13 characters are exactly the schedule and images part, S:182 - I:182; the map
        // part that follows is left out.
        assertEquals("S:182 - I:182", GOAppInfo.INSTANCE.getDataVersion(app).substring(0, 13));
        // The database file in use is still the old one.
        assertTrue(GOSQLiteProvider.getInstance(app).getDatabase().getPath().endsWith("schedule_182.sqlite"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewerVersionBringsTheDownloadedScheduleAndImages() throws Exception {
        // The trailing newline must not stop 183 being read as newer than the 182 in use.
        files.put(latest + "version", "183\n".getBytes());
        files.put(latest + "schedule.zip", zip("schedule_183.sqlite", schedule183()));
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable/qrcode_scan.png").toPath());
        // The images zip is named after the new version.
        files.put(latest + "data-v183.zip", zip("images/discover_radio.png", png));
        // Map files are served under MAP_HOST's path, not the update path.
        files.put(URI.create(GOWebServiceUtils.MAP_HOST).getPath() + "map-1.zip", zip("17/1/2.png", png));

        runStartedUpdate();

        // Three broadcasts in this order: schedule, then images, then the finish flag.
        assertEquals(3, broadcasts.size());
        assertEquals("schedule", broadcasts.get(0).getStringExtra(OTA_TYPE));
        assertEquals("images", broadcasts.get(1).getStringExtra(OTA_TYPE));
        assertTrue(broadcasts.get(2).getBooleanExtra(FINISHED, false));
        assertEquals("S:183 - I:183", GOAppInfo.INSTANCE.getDataVersion(app).substring(0, 13));
        assertTrue(GOSQLiteProvider.getInstance(app).getDatabase().getPath().endsWith("schedule_183.sqlite"));
        // Text 103700 now reads the value written into the copy.
        assertEquals("Scan with 183", GOTextManager.from(app).getString(103700));
        // The tile read with arguments 1, 2 and 17 must be the very bytes zipped under 17/1/2.png.
        assertArrayEquals(png, new CustomTileProvider(app, false, GOMapManager.from(app).getMaps().get(1)).getTile(1, 2, 17).data);
        // The home screen's radio cell shows the delivered image, in the start command's graphics mode.
        Activity home = Robolectric.buildActivity(MainMobileActivity.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.grid);
        // Waits up to 500 rounds of 10 ms for the cells, which load off the main thread.
        for (int i = 0; i < 500 && grid.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View decor = home.getWindow().getDecorView();
        // Measure and layout make the grid create its view holders; without them the lookup below
        // returns null.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        // Position 4 is the radio cell in the bundled home screen.
        ImageView image = grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.discover_cell_image);
        // sameAs compares pixels, which needs the real decoding that the native graphics mode of
        // this test gives.
        assertTrue(BitmapFactory.decodeByteArray(png, 0, png.length).sameAs(((BitmapDrawable) image.getDrawable()).getBitmap()));
    }

    @Test
    public void theSameVersionDownloadsNothing() {
        // The same version as the one in use, so only the finish broadcast is expected.
        files.put(latest + "version", "182".getBytes());

        runStartedUpdate();

        assertEquals(1, broadcasts.size());
        assertTrue(broadcasts.get(0).getBooleanExtra(FINISHED, false));
        // The schedule zip is never even asked for.
        assertFalse(requests.contains(latest + "schedule.zip"));
        assertOldDataInUse();
    }

    @Test
    public void aBrokenZipStopsTheRunAndKeepsTheOldData() {
        // A newer version, but with a schedule zip that can't be opened.
        files.put(latest + "version", "183".getBytes());
        files.put(latest + "schedule.zip", "not a zip".getBytes());

        runStartedUpdate();

        // Not even the finish broadcast is sent.
        assertTrue(broadcasts.isEmpty());
        // The run stops before the images zip is requested.
        assertFalse(requests.contains(latest + "data-v183.zip"));
        assertOldDataInUse();
    }
}
