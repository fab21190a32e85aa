/*
 * Each check needs the whole URL to match: any text before qobuz.com, an optional run of segments,
 * then the kind segment and at least one more character.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz;

import java.util.regex.Pattern;

/**
 * Qobuz URL checks, for open.qobuz.com/kind/id and www.qobuz.com/locale/kind/name/id links.
 */
public class QobuzUtils {

    private static final Pattern playlistPattern = Pattern.compile(".*qobuz\\.com/(.+/)?playlist/.+");
    private static final Pattern albumPattern = Pattern.compile(".*qobuz\\.com/(.+/)?album/.+");
    private static final Pattern trackPattern = Pattern.compile(".*qobuz\\.com/(.+/)?track/.+");

    /**
     * A URL holding both kind segments, such as .../playlist/x/album/y, passes both checks.
     */
    public static boolean isPlaylistUrl(String url) {
        return playlistPattern.matcher(url).matches();
    }

    public static boolean isAlbumUrl(String url) {
        return albumPattern.matcher(url).matches();
    }

    public static boolean isTrackUrl(String url) {
        return trackPattern.matcher(url).matches();
    }
}
