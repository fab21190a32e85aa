package com.allevan.android.goevent.goframework.audio;

import android.net.Uri;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.util.GOLinkRecognizer;

import java.util.Locale;

/**
 * Audio helpers.
 */
public class GOAudioUtils {

    /**
     * The session id of what a link plays: its service and the last part of its path, e.g.
     * "deezer_1234" for https://www.deezer.com/playlist/1234; null for no link.
     */
    public static String getSessionID(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Lowercased with Locale.US so the result doesn't change with the device language.
        String service = GOLinkRecognizer.getFastAudioLinkType(url).name().toLowerCase(Locale.US);
        // A link without a path segment gives "<service>_null".
        return service + "_" + Uri.parse(url).getLastPathSegment();
    }
}
