/*
 * Checks that GOApps opens the Deezer app's launch activity when the package manager knows it, and
 * the store page otherwise. Either way it logs a metric under the tag GOMetrics with redirect_app
 * or redirect_store followed by the source name.
 */
package com.allevan.android.goevent.goframework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GOAppsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withoutDeezerAppTheStoreOpens() {
        // No such package is installed in the test package manager, so the store intent comes
        // back.
        Intent intent = GOApps.Companion.getIntentForDeezerAppOrPlayStore(app, "player");

        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the start is checked; more query text may follow the package id.
        assertTrue(intent.getDataString().startsWith("https://play.google.com/store/apps/details?id=deezer.android.app"));
        // The first GOMetrics log line carries the source passed in, player.
        assertTrue(ShadowLog.getLogsForTag("GOMetrics").get(0).msg.contains("/redirect_store/player"));
    }

    @Test
    public void withDeezerAppTheAppOpens() {
        // An activity with a main launcher filter is what makes the package manager report a
        // launch intent for the package.
        ComponentName main = new ComponentName(GOApps.DEEZER, "deezer.android.app.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        Intent intent = GOApps.Companion.getIntentForDeezerAppOrPlayStore(app, "player");

        // The returned intent targets exactly that activity.
        assertEquals(main, intent.getComponent());
        assertTrue(ShadowLog.getLogsForTag("GOMetrics").get(0).msg.contains("/redirect_app/player"));
    }
}
