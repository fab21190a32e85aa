package com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud;

import java.util.regex.Pattern;

/**
 * SoundCloud URL checks.
 */
public class SoundcloudUtils {

    /**
     * A set (soundcloud.com/user/sets/name) or an API playlist (api.soundcloud.com/playlists/id).
     */
    private static final Pattern playlistPattern = Pattern.compile(".*soundcloud\\.com/([^/]+/sets|playlists)/.+");

    /**
     * The whole URL must match; a user's track link such as soundcloud.com/user/track is not a
     * playlist.
     */
    public static boolean isPlaylistUrl(String url) {
        return playlistPattern.matcher(url).matches();
    }
}
