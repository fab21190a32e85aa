// Stand-in for the Deezer Android SDK (not served): builds the requests the app makes.
package com.deezer.sdk.network.request;

import android.os.Bundle;

public class DeezerRequestFactory {

    public static DeezerRequest requestPlaylist(String playlistId) {
        return new DeezerRequest("playlist/" + playlistId, new Bundle());
    }

    /** Adds the radio (mix) to the current user's favourite radios. */
    public static DeezerRequest requestCurrentUserAddRadio(long radioId) {
        Bundle params = new Bundle();
        params.putString("radio_id", String.valueOf(radioId));
        return new DeezerRequest("user/me/radios", params, "POST");
    }
}
