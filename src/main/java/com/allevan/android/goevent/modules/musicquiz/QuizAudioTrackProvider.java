package com.allevan.android.goevent.modules.musicquiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;

/**
 * A source of quiz tracks, chosen from the quiz URL.
 */
public abstract class QuizAudioTrackProvider {

    protected final String url;

    protected QuizAudioTrackProvider(String url) {
        this.url = url;
    }

    /**
     * @return the provider for the link, or null when no provider takes it
     */
    public static QuizAudioTrackProvider providerForUrl(String url) {
        // Only Deezer playlist links get a provider. Any other link gives null, so callers must
        // check the result before using it.
        if (DeezerUtils.isPlaylistUrl(url)) {
            return new DeezerTrackProvider(url);
        }
        return null;
    }

    /**
     * @return the design-image name of the provider's logo
     */
    public abstract String getImageLogo();

    /**
     * By default the context is ignored. A subclass can override this to choose its logo from the
     * context.
     */
    public String getImageLogo(Context context) {
        return getImageLogo();
    }

    /**
     * @return the intent of the service that loads the quiz tracks
     */
    public abstract Intent getSyncingIntent(Activity activity);

    /**
     * Tracks of a Deezer playlist, loaded by the sync service through the Deezer web service.
     */
    public static class DeezerTrackProvider extends QuizAudioTrackProvider {

        public DeezerTrackProvider(String url) {
            super(url);
        }

        @Override
        public String getImageLogo() {
            return "quizaudio_logo_deezer";
        }

        @Override
        public Intent getSyncingIntent(Activity activity) {
            // The sync service gets the playlist URL given to the constructor, unchanged.
            return GCSyncService.getAudioIntent(activity, url, GOAudioConstants.AudioType.AudioTypeDeezerPlaylist);
        }
    }
}
