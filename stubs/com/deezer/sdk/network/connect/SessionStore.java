// Stand-in for the Deezer Android SDK (not served): keeps the session token of a DeezerConnect in
// SharedPreferences.
package com.deezer.sdk.network.connect;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {

    private static final String PREFERENCES = "deezer-session";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    public boolean save(DeezerConnect deezerConnect, Context context) {
        return preferences(context).edit().putString(KEY_ACCESS_TOKEN, deezerConnect.accessToken).commit();
    }

    /** Returns true when a stored session was put back into the DeezerConnect. */
    public boolean restore(DeezerConnect deezerConnect, Context context) {
        if (context == null) {
            return false;
        }
        deezerConnect.accessToken = preferences(context).getString(KEY_ACCESS_TOKEN, null);
        return deezerConnect.accessToken != null;
    }

    public void clear(Context context) {
        preferences(context).edit().clear().commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
