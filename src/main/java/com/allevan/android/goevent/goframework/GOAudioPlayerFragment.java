package com.allevan.android.goevent.goframework;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;

/**
 * A screen that loads audio items with a background sync (its getSyncingIntent(), run at its
 * first start and on reloadData()) and listens to the app's audio player.
 */
public abstract class GOAudioPlayerFragment extends GOFragment implements GCDetachableResultReceiver.Receiver {

    protected GOAudioManager mAudioManager;
    private GCDetachableResultReceiver resultReceiver;
    private boolean loaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAudioManager = GOAudioManager.from(getContext());
        // Results are posted on the main thread, so the onShow hooks may touch views.
        resultReceiver = new GCDetachableResultReceiver(new Handler(Looper.getMainLooper()));
        resultReceiver.setReceiver(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Syncs only at the first start, not on each return to the screen; later loads go through
        // reloadData(). The flag is not saved, so a recreated fragment syncs again.
        if (!loaded) {
            loaded = true;
            reloadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this fragment so results from a sync still running after destroy are not passed
        // to it.
        resultReceiver.clearReceiver();
    }

    /**
     * Runs the syncing intent, when there is one; its answer comes to onResultReceived.
     */
    public void reloadData() {
        Intent intent = getSyncingIntent();
        if (intent != null) {
            // The sync service reports its progress and result through this receiver.
            intent.putExtra(GCSyncService.EXTRA_RECEIVER, resultReceiver);
            getActivity().startService(intent);
        }
    }

    /**
     * The background sync that loads this screen's items, or null for none.
     */
    protected Intent getSyncingIntent() {
        return null;
    }

    @Override
    public void onResultReceived(int resultCode, Bundle resultData) {
        // Other result codes are ignored; these hooks are always called with show set to true.
        switch (resultCode) {
            case GCSyncService.STATUS_RUNNING:
                onShowLoading(true, resultData);
                break;
            case GCSyncService.STATUS_FINISHED:
                onShowData(true, resultData);
                break;
            case GCSyncService.STATUS_ERROR:
                onShowError(true, resultData);
                break;
        }
    }

    protected void onShowLoading(boolean show, Bundle data) {
    }

    protected void onShowData(boolean show, Bundle data) {
    }

    protected void onShowError(boolean show, Bundle data) {
    }

    /**
     * Registers a receiver of the player's state broadcasts; with currentStateNow it is also given
     * the current state at once.
     */
    protected void connect(BroadcastReceiver receiver, boolean playbackState, boolean currentStateNow) {
        // Without playbackState nothing is registered, and the receiver gets at most the immediate
        // state below.
        if (playbackState) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter(GOAudioManager.ACTION_PLAYBACK_STATE_CHANGED));
        }
        if (currentStateNow) {
            // Called directly, with an intent built like the broadcasts, so the receiver handles
            // both the same way.
            receiver.onReceive(getContext(), mAudioManager.getPlaybackStateIntent());
        }
    }

    protected void disconnect(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }
}
