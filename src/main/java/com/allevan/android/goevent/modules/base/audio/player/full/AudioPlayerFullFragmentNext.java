/*
 * Works in one of two modes chosen by isPlaying: showing the manager's current track, or loading
 * the link's tracks through GCSyncService's audio sync. In loading mode onShowData keeps the
 * tracks and enables the toggle. The first click hands them to the audio manager and clears them,
 * and later clicks toggle play and stop. Between onStart and onStop the playback receiver relabels
 * the toggle from the manager's status broadcasts. It ignores them while the toggle is disabled or
 * loaded tracks still wait to be started.
 */
package com.allevan.android.goevent.modules.base.audio.player.full;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.GOAudioPlayerFragment;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

import java.util.ArrayList;

/**
 * The full player of an audio link (arguments AUDIO_URL, AUDIO_TYPE): the title of what plays and
 * a play/pause toggle. With PLAYING the link is the one playing now; otherwise its tracks are
 * loaded first and the toggle starts them. A link that can't be played here shows with the error.
 */
public class AudioPlayerFullFragmentNext extends GOAudioPlayerFragment {

    public static final String ARGS_PLAYING = "com.allevan.android.goevent.args.PLAYING";
    public static final String ARGS_NO_ANALYTICS = "com.allevan.android.goevent.goframework.args.NO_ANALYTICS";

    private TextView titleView;
    private TextView errorView;
    private Button toggleButton;
    /**
     * Non-null means loaded but not started yet; null means not loaded or already handed to the
     * manager.
     */
    private ArrayList<GOAudioTrackItem> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.audio_player_full, container, false);
        titleView = view.findViewById(R.id.title);
        errorView = view.findViewById(R.id.audio_player_error);
        toggleButton = view.findViewById(R.id.audio_player_toggle);
        toggleButton.setText(GOTextManager.from(getContext()).getString(507320));

        if (isPlaying()) {
            titleView.setText(mAudioManager.getCurrentTrack().getTitle());
        } else {
            titleView.setText(getArguments().getString(GCSyncService.EXTRA_AUDIO_URL));
            // Disabled until tracks arrive, so a click cannot toggle whatever the manager is
            // playing.
            toggleButton.setEnabled(false);
        }
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items != null) {
                    // Starts at the first track and passes this screen's arguments along.
                    mAudioManager.playItems(items, 0, getArguments());
                    // Cleared so the next click toggles playback instead of restarting the list.
                    items = null;
                } else {
                    mAudioManager.togglePlayStop();
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so status updates arrive only while the fragment
        // is started.
        connect(playbackReceiver, true, true);
    }

    @Override
    public void onStop() {
        super.onStop();
        disconnect(playbackReceiver);
    }

    private boolean isPlaying() {
        // A PLAYING flag with no current track falls back to loading the link.
        return getArguments().getBoolean(ARGS_PLAYING) && mAudioManager.getCurrentTrack() != null;
    }

    @Override
    protected Intent getSyncingIntent() {
        if (isPlaying()) {
            return null;
        }
        // The type argument must hold an AudioType, or the cast throws.
        return GCSyncService.getAudioIntent(getActivity(), getArguments().getString(GCSyncService.EXTRA_AUDIO_URL),
                (AudioType) getArguments().getSerializable(GCSyncService.EXTRA_AUDIO_TYPE));
    }

    @Override
    protected void onShowData(boolean show, Bundle data) {
        super.onShowData(show, data);
        // An empty list leaves the toggle disabled and the URL as the title.
        items = data.getParcelableArrayList(GCSyncService.EXTRA_RESULT);
        if (!items.isEmpty()) {
            if (items.get(0).getTitle() != null) {
                titleView.setText(items.get(0).getTitle());
            }
            toggleButton.setEnabled(true);
        }
    }

    @Override
    protected void onShowError(boolean show, Bundle data) {
        super.onShowError(show, data);
        errorView.setText(data.getString(GCSyncService.ERROR_SUBTITLE));
        errorView.setVisibility(View.VISIBLE);
        // Hides the toggle so nothing can be started from a link that failed.
        toggleButton.setVisibility(View.GONE);
    }

    private final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Until this screen's tracks are started, the player plays something else (or nothing).
            if (items != null || !toggleButton.isEnabled()) {
                return;
            }
            // A missing status reads as -1, which counts as not playing and shows the play text
            // 507320.
            boolean playing = intent.getIntExtra(GOAudioManager.EXTRA_STATUS, -1) == GOAudioManager.STATUS_PLAYING;
            toggleButton.setText(GOTextManager.from(context).getString(playing ? 507321 : 507320));
        }
    };

    @Override
    public String getMetricsViewName() {
        return getArguments().getBoolean(ARGS_NO_ANALYTICS) ? "NO_ANALYTICS" : "/media/player";
    }
}
