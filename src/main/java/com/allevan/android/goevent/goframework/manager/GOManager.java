package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

/**
 * A manager that caches data read from the schedule or the resources; flush drops that cache so
 * the next read reloads it (after an OTA update or a language change).
 */
public interface GOManager {

    /**
     * This clears the cache; the next read goes back to the schedule or the resources.
     */
    void flush(Context context);
}
