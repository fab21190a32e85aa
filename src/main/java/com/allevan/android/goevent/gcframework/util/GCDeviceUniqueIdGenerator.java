package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.UUID;

/**
 * A stable id for this installation: made once and kept in its own plain preferences file (the
 * secure preferences' key is derived from it, so it can't be stored there).
 */
public class GCDeviceUniqueIdGenerator {

    /**
     * synchronized so two first calls can't create two ids. apply() writes later, but the stored
     * value is visible to the next read at once.
     */
    public static synchronized String getDeviceUuid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        // The key is GOUtils.getDeviceId(), so a different value there starts a new uuid.
        String uuid = preferences.getString(GOUtils.getDeviceId(), null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(GOUtils.getDeviceId(), uuid).apply();
        }
        return uuid;
    }
}
