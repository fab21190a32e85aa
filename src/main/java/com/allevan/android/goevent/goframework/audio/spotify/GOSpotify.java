/*
 * Decides which kind of Spotify item a link names by matching it against one regular expression
 * per kind. Each pattern accepts either the colon form or any URL that contains spotify.com
 * followed by the matching path segment.
 */
package com.allevan.android.goevent.goframework.audio.spotify;

import java.util.regex.Pattern;

/**
 * Classifies Spotify links, given as "spotify:" URIs or as spotify.com URLs.
 */
public class GOSpotify {

    /**
     * The optional user segment lets both spotify:user:abc:playlist:xyz and
     * spotify.com/user/abc/playlist/xyz match.
     */
    private static final Pattern playlistPattern = Pattern.compile("(spotify:(user:[^:]+:)?playlist:.+)|(.*spotify\\.com/(user/[^/]+/)?playlist/.+)");
    private static final Pattern artistPattern = Pattern.compile("(spotify:artist:.+)|(.*spotify\\.com/artist/.+)");
    private static final Pattern albumPattern = Pattern.compile("(spotify:album:.+)|(.*spotify\\.com/album/.+)");
    private static final Pattern trackPattern = Pattern.compile("(spotify:track:.+)|(.*spotify\\.com/track/.+)");

    public static boolean isPlaylistUrl(String url) {
        return matches(playlistPattern, url);
    }

    public static boolean isArtistUrl(String url) {
        return matches(artistPattern, url);
    }

    public static boolean isAlbumUrl(String url) {
        return matches(albumPattern, url);
    }

    public static boolean isTrackUrl(String url) {
        return matches(trackPattern, url);
    }

    /**
     * matches() needs the whole string to fit. Anything after the kind's segment is accepted only
     * because each pattern ends in .+. A null url throws NullPointerException.
     */
    private static boolean matches(Pattern pattern, String url) {
        return pattern.matcher(url).matches();
    }
}
