// Stand-in for the Deezer Android SDK (not served): builds the requests the app makes.
package com.deezer.sdk.network.request;

import android.os.Bundle;

public class DeezerRequestFactory {

    public static DeezerRequest requestPlaylist(String playlistId) {
        return new DeezerRequest("playlist/" + playlistId, new Bundle());
    }

    public static DeezerRequest requestAlbum(String albumId) {
        return new DeezerRequest("album/" + albumId, new Bundle());
    }

    public static DeezerRequest requestArtistTopTracks(String artistId) {
        return new DeezerRequest("artist/" + artistId + "/top", new Bundle());
    }

    public static DeezerRequest requestRadioTracks(long radioId) {
        return new DeezerRequest("radio/" + radioId + "/tracks", new Bundle());
    }

    public static DeezerRequest requestArtistRadio(String artistId) {
        return new DeezerRequest("artist/" + artistId + "/radio", new Bundle());
    }

    /** Adds the radio (mix) to the current user's favourite radios. */
    public static DeezerRequest requestCurrentUserAddRadio(long radioId) {
        Bundle params = new Bundle();
        params.putString("radio_id", String.valueOf(radioId));
        return new DeezerRequest("user/me/radios", params, "POST");
    }
}
