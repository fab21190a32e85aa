/*
 * Keeps one process-wide player that walks a copied list of tracks by index. playItems releases
 * any old player and asynchronously prepares the item at startIndex. Each completion moves on to
 * the next item, and the last one ends in STATUS_STOPPED. Every state change goes through
 * broadcast, which stores the status and sends the intent from getPlaybackStateIntent, so the
 * stored status and what listeners see stay in step.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's audio player: plays a list of tracks one after the other with Android's MediaPlayer
 * and broadcasts each change of its state (LocalBroadcastManager).
 */
public class GOAudioManager {
    private static final String TAG = "GOAudioManager";

    public static final String ACTION_PLAYBACK_STATE_CHANGED = "com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED";
    public static final String EXTRA_STATUS = "com.allevan.android.goevent.gcframework.audio.STATUS";
    public static final String EXTRA_POSITION = "com.allevan.android.goevent.gcframework.audio.POSITION";

    public static final int STATUS_PREPARING = 1;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_PLAYING = 4;
    public static final int STATUS_PAUSED = 5;
    public static final int STATUS_STOPPED = 6;

    private static GOAudioManager instance;

    private final Context context;
    private MediaPlayer player;
    private ArrayList<GOAudioTrackItem> items = new ArrayList<>();
    /**
     * Index into items of the track being prepared or played. It is meaningful only while player
     * is non-null.
     */
    private int index;
    /**
     * Changes only through broadcast, apart from the silent reset to STOPPED in release.
     */
    private int status = STATUS_STOPPED;

    public static synchronized GOAudioManager from(Context context) {
        // Compared by identity with the application context, so within one process calls normally
        // return the same instance. synchronized keeps two concurrent first calls from building
        // two instances.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GOAudioManager(context.getApplicationContext());
        }
        return instance;
    }

    private GOAudioManager(Context context) {
        this.context = context;
    }

    /**
     * Stops what plays and plays the items from startIndex on. The args name the AUDIO_URL and
     * AUDIO_TYPE that the items were loaded from; they are logged.
     */
    public void playItems(List<GOAudioTrackItem> items, int startIndex, Bundle args) {
        // Releasing first means the old MediaPlayer is gone before the new one starts. startIndex
        // must lie inside items, or the get in prepareCurrent throws IndexOutOfBoundsException,
        // for example index 3 of a 3-item list.
        release(context);
        this.items = new ArrayList<>(items);
        this.index = startIndex;
        // args must not be null, since getString is called on it.
        Log.i(TAG, "play " + args.getString("com.allevan.android.goevent.args.AUDIO_URL"));
        prepareCurrent();
    }

    /**
     * Pauses the current item while it plays, plays it again when paused or finished.
     */
    public void togglePlayStop() {
        // No player means nothing was started, or it was released after an error, so there is
        // nothing to resume.
        if (player == null) {
            return;
        }
        if (status == STATUS_PLAYING) {
            player.pause();
            broadcast(STATUS_PAUSED);
        } else if (status == STATUS_PAUSED || status == STATUS_STOPPED) {
            player.start();
            broadcast(STATUS_PLAYING);
        }
    }

    /**
     * Stops the current audio, without a broadcast: the caller starts something else.
     */
    public void release(Context context) {
        // Emptying items while player is null makes getCurrentTrack return null and togglePlayStop
        // do nothing until playItems runs again.
        releasePlayer();
        items = new ArrayList<>();
        status = STATUS_STOPPED;
    }

    /**
     * The track being played (or paused), or null when nothing plays.
     */
    public GOAudioTrackItem getCurrentTrack() {
        // player is non-null only while an item is being prepared or played, which keeps index
        // inside items. After release or an error this returns null.
        return player != null ? items.get(index) : null;
    }

    /**
     * The broadcast intent of the current state.
     */
    public Intent getPlaybackStateIntent() {
        Intent intent = new Intent(ACTION_PLAYBACK_STATE_CHANGED);
        intent.putExtra(EXTRA_STATUS, status);
        // getCurrentPosition is skipped while preparing, when MediaPlayer has no position yet. 0
        // is reported then and when there is no player.
        intent.putExtra(EXTRA_POSITION, player != null && status != STATUS_PREPARING ? player.getCurrentPosition() : 0);
        return intent;
    }

    private void prepareCurrent() {
        GOAudioTrackItem item = items.get(index);
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Playback starts as soon as the source is ready. This PLAYING broadcast follows
                // the PREPARING one sent right after prepareAsync.
                mediaPlayer.start();
                broadcast(STATUS_PLAYING);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // For example, with three items, completion of index 1 prepares index 2.
                // Completion of index 2 broadcasts STOPPED but keeps the finished player, so
                // togglePlayStop can replay it.
                if (index + 1 < items.size()) {
                    releasePlayer();
                    index++;
                    prepareCurrent();
                } else {
                    broadcast(STATUS_STOPPED);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener, which would move on to the next track.
                Log.e(TAG, "Unable to play " + items.get(index).getExtraURL() + " (" + what + ", " + extra + ")");
                releasePlayer();
                broadcast(STATUS_ERROR);
                return true;
            }
        });
        try {
            // setDataSource can throw for a bad source or state, and the catch handles that.
            // Failures found later, during preparation, reach the error listener instead.
            player.setDataSource(item.getExtraURL());
            player.prepareAsync();
            // Sent once prepareAsync has returned, so listeners learn that loading began;
            // getPlaybackStateIntent then reports position 0.
            broadcast(STATUS_PREPARING);
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "Unable to play " + item.getExtraURL(), e);
            releasePlayer();
            broadcast(STATUS_ERROR);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void broadcast(int newStatus) {
        // The status is stored before the intent is built, so the broadcast and any later
        // getPlaybackStateIntent call agree.
        status = newStatus;
        LocalBroadcastManager.getInstance(context).sendBroadcast(getPlaybackStateIntent());
    }
}
