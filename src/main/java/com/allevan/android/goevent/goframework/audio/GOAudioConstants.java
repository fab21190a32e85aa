package com.allevan.android.goevent.goframework.audio;

/**
 * Constants shared by the audio player and the streaming-service helpers.
 */
public class GOAudioConstants {

    /**
     * The streaming source of an audio item.
     */
    public enum AudioType {
        AudioTypeQobuz,
        AudioTypeSoundcloud,
        AudioTypeSpotify,
        AudioTypeDeezerLive,
        AudioTypeDeezerPlaylist,
        AudioTypeDeezerArtistLive,
        AudioTypeAppleMusic,
        AudioTypeUnknown;

        /**
         * Live streams (Deezer radios) play directly instead of being resolved to tracks first.
         */
        public boolean isRadio() {
            return this == AudioTypeDeezerLive || this == AudioTypeDeezerArtistLive;
        }
    }
}
