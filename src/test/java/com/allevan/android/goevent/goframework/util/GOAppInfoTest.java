/*
 * Checks GOAppInfo's data version string, schedule version and project name after the update
 * service has set the schedule and image versions.
 */
package com.allevan.android.goevent.goframework.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.ota.GOUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GOAppInfoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dataVersionJoinsScheduleImagesAndMap() {
        // Both calls come before the reads; the 182 expected for schedule and images depends on
        // them.
        GOUpdateService.initialiseDatabaseVersionToBundleVersion(app);
        GOUpdateService.initialiseImagesVersionToBundleVersion(app);

        // Format: S: and the schedule, a dash, I: and the images, a break, M: with the map
        // credits, and a closing break.
        assertEquals("S:182 - I:182<br />M:" + GOMapManager.from(app).getMapInfoForCredits() + "<br />",
                GOAppInfo.INSTANCE.getDataVersion(app));
        // The schedule version alone carries no prefix.
        assertEquals("182", GOAppInfo.INSTANCE.getScheduleVersion(app));
        assertEquals("SampleFest", GOAppInfo.INSTANCE.getProjectName(app));
    }
}
