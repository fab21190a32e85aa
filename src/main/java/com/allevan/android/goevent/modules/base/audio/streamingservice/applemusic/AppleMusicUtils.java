package com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOTextManager;

import java.util.regex.Pattern;

/**
 * Apple Music (iTunes) links: itunes.apple.com/country/kind/name/id, a track being an album link
 * with "?i=trackId".
 */
public class AppleMusicUtils {

    /**
     * matches() needs the whole link; the leading .* admits any scheme and host prefix, and (.+/)?
     * a country part such as "us/".
     */
    private static final Pattern trackPattern = Pattern.compile(".*itunes\\.apple\\.com/(.+/)?album/.+[?&]i=.+");
    private static final Pattern albumPattern = Pattern.compile(".*itunes\\.apple\\.com/(.+/)?album/.+");
    private static final Pattern artistPattern = Pattern.compile(".*itunes\\.apple\\.com/(.+/)?artist/.+");
    private static final Pattern playlistPattern = Pattern.compile(".*itunes\\.apple\\.com/(.+/)?playlist/.+");

    /**
     * The title of the link's kind (track, album, artist, playlist), or null for another link.
     */
    public String getDefaultTitle(String link, Context context) {
        int textId;
        // Order matters: a track link also matches the album pattern, so it is tested first.
        if (trackPattern.matcher(link).matches()) {
            textId = 503021;
        } else if (albumPattern.matcher(link).matches()) {
            textId = 503020;
        } else if (artistPattern.matcher(link).matches()) {
            textId = 503023;
        } else if (playlistPattern.matcher(link).matches()) {
            textId = 503022;
        } else {
            return null;
        }
        return GOTextManager.from(context).getString(textId);
    }
}
