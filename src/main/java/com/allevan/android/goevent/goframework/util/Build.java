package com.allevan.android.goevent.goframework.util;

import com.allevan.android.goevent.BuildConfig;

/**
 * Build settings of the app (not android.os.Build).
 */
public class Build {

    /**
     * SERVER_MODE 0 is production (the production hosts); any other value uses the preprod- hosts.
     */
    public static boolean isServerProductionMode() {
        return BuildConfig.SERVER_MODE == 0;
    }
}
