package com.allevan.android.goevent.gcframework.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;
import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.request.DeezerRequest;
import com.deezer.sdk.network.request.DeezerRequestFactory;
import com.deezer.sdk.network.request.event.DeezerError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Resolves an audio link (extras AUDIO_URL and AUDIO_TYPE) to its playable tracks in the
 * background and answers the RECEIVER: 1 running, then 2 with the tracks under RESULT, or 3 with
 * an error title and subtitle. A Deezer link (playlist, album, artist top tracks, mix or artist
 * mix) is read from the Deezer web API, a direct link (unknown type) is its own track; the other
 * services' APIs can't be had here.
 */
public class GCSyncService extends IntentService {
    private static final String TAG = "GCSyncService";

    public static final String EXTRA_AUDIO_URL = "com.allevan.android.goevent.args.AUDIO_URL";
    public static final String EXTRA_AUDIO_TYPE = "com.allevan.android.goevent.args.AUDIO_TYPE";
    public static final String EXTRA_RECEIVER = "com.allevan.android.goevent.service.RECEIVER";
    public static final String EXTRA_RESULT = "com.allevan.android.goevent.service.RESULT";
    public static final String ERROR_TITLE = "com.allevan.android.goevent.util.GCSyncService.ERROR_TITLE";
    public static final String ERROR_SUBTITLE = "com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE";

    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_ERROR = 3;

    public GCSyncService() {
        super(TAG);
    }

    /**
     * The intent that loads the tracks of an audio link; the caller adds the receiver.
     */
    public static Intent getAudioIntent(Context context, String url, AudioType type) {
        Intent intent = new Intent(context, GCSyncService.class);
        intent.putExtra(EXTRA_AUDIO_URL, url);
        intent.putExtra(EXTRA_AUDIO_TYPE, type);
        return intent;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // The receiver is required; without it the first send throws NullPointerException.
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
        String url = intent.getStringExtra(EXTRA_AUDIO_URL);
        AudioType type = (AudioType) intent.getSerializableExtra(EXTRA_AUDIO_TYPE);
        // Every run sends RUNNING, then exactly one of FINISHED or ERROR.
        receiver.send(STATUS_RUNNING, new Bundle());

        ArrayList<GOAudioTrackItem> items = new ArrayList<>();
        // An unknown type plays the link directly and shares the same link.
        if (type == AudioType.AudioTypeUnknown) {
            GOAudioTrackItem item = new GOAudioTrackItem(type, url);
            item.setShareURL(url);
            items.add(item);
        } else if (type == AudioType.AudioTypeDeezerPlaylist || type.isRadio()) {
            try {
                items = loadDeezerTracks(url);
            } catch (DeezerError | IOException | JSONException e) {
                Log.e(TAG, "Unable to load " + url, e);
                receiver.send(STATUS_ERROR, error(507312));
                return;
            }
        } else {
            receiver.send(STATUS_ERROR, error(507311));
            return;
        }
        Bundle result = new Bundle();
        // An empty track list still counts as FINISHED, not an error.
        result.putParcelableArrayList(EXTRA_RESULT, items);
        receiver.send(STATUS_FINISHED, result);
    }

    private ArrayList<GOAudioTrackItem> loadDeezerTracks(String url) throws DeezerError, IOException, JSONException {
        // requestSync blocks, which is allowed here because onHandleIntent runs on the service's
        // worker thread.
        JSONObject answer = new JSONObject(new DeezerConnect(this, Config_Android.Products.Mobile.DEEZER_APIID_VALUE).requestSync(deezerRequest(url)));
        // A playlist or an album holds its tracks; artist top tracks and mixes are the list itself.
        JSONArray tracks = answer.has("tracks") ? answer.getJSONObject("tracks").getJSONArray("data") : answer.getJSONArray("data");
        ArrayList<GOAudioTrackItem> items = new ArrayList<>();
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            // Every Deezer track plays its preview URL and is typed as a playlist, whatever kind
            // the link is.
            GOAudioTrackItem item = new GOAudioTrackItem(AudioType.AudioTypeDeezerPlaylist, track.getString("preview"));
            item.setTitle(track.getString("title"));
            // A missing link or cover becomes "". A missing title, preview, artist name or album
            // id fails the whole load with JSONException.
            item.setShareURL(track.optString("link"));
            item.setArtistName(track.getJSONObject("artist").getString("name"));
            // An album's tracks name no album: the album is the answer itself.
            JSONObject album = track.has("album") ? track.getJSONObject("album") : answer;
            item.setAlbumId(album.getLong("id"));
            item.setAlbumImageURL(album.optString("cover"));
            items.add(item);
        }
        return items;
    }

    private static DeezerRequest deezerRequest(String url) {
        // The checks run in this order, and any link that matches none is read as a playlist.
        if (DeezerUtils.isAlbumUrl(url)) {
            return DeezerRequestFactory.requestAlbum(DeezerUtils.getAlbumId(url));
        } else if (DeezerUtils.isTopArtistUrl(url)) {
            return DeezerRequestFactory.requestArtistTopTracks(DeezerUtils.getArtistId(url));
        } else if (DeezerUtils.isRadioUrl(url)) {
            return DeezerRequestFactory.requestRadioTracks(DeezerUtils.getRadioId(url));
        } else if (DeezerUtils.isRadioArtistUrl(url)) {
            return DeezerRequestFactory.requestArtistRadio(DeezerUtils.getArtistId(url));
        }
        return DeezerRequestFactory.requestPlaylist(DeezerUtils.getPlaylistId(url));
    }

    private Bundle error(int subtitleId) {
        Bundle bundle = new Bundle();
        // Both error kinds share title 507310 and differ only in the subtitle.
        bundle.putString(ERROR_TITLE, GOTextManager.from(this).getString(507310));
        bundle.putString(ERROR_SUBTITLE, GOTextManager.from(this).getString(subtitleId));
        return bundle;
    }
}
