package com.allevan.android.goevent.goframework.audio;

/**
 * Constants shared by the audio player and the streaming-service helpers.
 */
public class GOAudioConstants {

    /**
     * The streaming source of an audio item.
     */
    public enum AudioType {
        /**
         * Parcels store these names (see GOAudioTrackItem), so renaming or removing a constant
         * breaks reading them.
         */
        AudioTypeQobuz,
        AudioTypeSoundcloud,
        AudioTypeSpotify,
        AudioTypeDeezerLive,
        AudioTypeDeezerPlaylist,
        AudioTypeDeezerArtistLive,
        AudioTypeAppleMusic,
        AudioTypeUnknown;

        /**
         * Deezer mixes (radios): web pages, not streams; their tracks are loaded like a playlist's.
         */
        public boolean isRadio() {
            // Only the two Live types count as radios; DeezerPlaylist does not.
            return this == AudioTypeDeezerLive || this == AudioTypeDeezerArtistLive;
        }
    }
}
