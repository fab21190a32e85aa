package com.allevan.android.goevent.root;

import android.app.Application;
import android.util.Log;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.modules.store.StoreManager;
import com.facebook.FacebookSdk;

/**
 * The app: initialises the Facebook SDK, brings the saved store state back and starts the OTA
 * update of the data.
 */
public class GoeventApplication extends Application {

    private static final String TAG = "GoeventApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialised first, so any later step that uses the Facebook SDK finds it ready.
        FacebookSdk.sdkInitialize(this);

        // Building the store restores the state saved at the last run.
        StoreManager.Companion.from(this);

        // The update starts only after the saved state is back in the store.
        GOUpdateManager.from(this).startUpdate();
        initMessaging();
    }

    /**
     * Makes every manager that caches data drop it, so the next reads come from the current
     * database, images and language.
     */
    public void flushManagers() {
        // Each caching manager is flushed in turn; one left out of this list keeps serving its old
        // data.
        GOTextManager.from(this).flush(this);
        GOColorManager.from(this).flush(this);
        GOImageManager.from(this).flush(this);
        GOConfigManager.from(this).flush(this);
        GOTagManager.from(this).flush(this);
        GOMapManager.from(this).flush(this);
    }

    /**
     * Push messaging is a service that can't be had here, so the registration in the current
     * language is only logged.
     */
    public void initMessaging() {
        // The language is read at call time, so a call after a language change logs the new code.
        Log.i(TAG, "Push messaging not available; registration language: " + GOLocaleManager.Companion.from(this).getLanguageStringCode());
    }
}
