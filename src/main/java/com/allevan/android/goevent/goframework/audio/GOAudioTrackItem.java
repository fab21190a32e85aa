/*
 * Holds one track's fields and carries them through a Parcel. writeToParcel writes the type by its
 * enum name, then the six other fields in a fixed order, and the Parcel constructor reads them
 * back in that same order. The type and played URL are fixed at construction; the other fields are
 * filled in afterwards with setters.
 */
package com.allevan.android.goevent.goframework.audio;

import android.os.Parcel;
import android.os.Parcelable;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;

/**
 * One playable track or stream: its type, the URL that is played (the "extra" URL), the URL that
 * is shared, and what the players show of it.
 */
public class GOAudioTrackItem implements Parcelable {

    private final AudioType audioType;
    private final String extraURL;
    private String shareURL;
    private String title;
    private String artistName;
    private String albumImageURL;
    /**
     * Stays 0 when never set, and is written and read like the other fields.
     */
    private long albumId;

    public GOAudioTrackItem(AudioType audioType, String url) {
        this.audioType = audioType;
        this.extraURL = url;
    }

    /**
     * Reads must follow writeToParcel's order exactly, so a new field has to be added at the same
     * place in both methods. valueOf throws IllegalArgumentException if the stored name matches no
     * AudioType constant, for example after a rename.
     */
    protected GOAudioTrackItem(Parcel in) {
        audioType = AudioType.valueOf(in.readString());
        extraURL = in.readString();
        shareURL = in.readString();
        title = in.readString();
        artistName = in.readString();
        albumImageURL = in.readString();
        albumId = in.readLong();
    }

    public static final Creator<GOAudioTrackItem> CREATOR = new Creator<GOAudioTrackItem>() {
        @Override
        public GOAudioTrackItem createFromParcel(Parcel in) {
            return new GOAudioTrackItem(in);
        }

        @Override
        public GOAudioTrackItem[] newArray(int size) {
            return new GOAudioTrackItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is stored by name rather than by ordinal, so reordering AudioType does not
        // change what is read back. A null audioType throws NullPointerException here.
        dest.writeString(audioType.name());
        dest.writeString(extraURL);
        dest.writeString(shareURL);
        dest.writeString(title);
        dest.writeString(artistName);
        dest.writeString(albumImageURL);
        dest.writeLong(albumId);
    }

    public AudioType getAudioType() {
        return audioType;
    }

    public String getExtraURL() {
        return extraURL;
    }

    public String getShareURL() {
        return shareURL;
    }

    public void setShareURL(String shareURL) {
        this.shareURL = shareURL;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getAlbumImageURL() {
        return albumImageURL;
    }

    public void setAlbumImageURL(String albumImageURL) {
        this.albumImageURL = albumImageURL;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }
}
