/*
 * Shows the discover grid of event cells, reloads it from a DiscoverProvider on a timer and lets a
 * cell start or toggle audio. The provider is a Runnable posted to one Handler. It reports back
 * through discoverCellsLoaded or discoverCellsLoadError, and each of these schedules the next run:
 * a reload every refreshInterval during the During period, otherwise a repeating check until that
 * period starts. onResume starts refreshing and onPause clears the handler, so nothing stays
 * pending while paused. Playback state reaches the adapter from the audio callbacks and from a
 * broadcast receiver connected between onStart and onStop.
 */
package com.allevan.android.goevent.modules.base.discover;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOAudioPlayerFragment;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.Time;
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerFullFragmentNext;
import com.allevan.android.goevent.modules.base.discover.models.CellModel;
import com.allevan.android.goevent.modules.base.discover.models.Model;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class DiscoverFragment extends GOAudioPlayerFragment implements
        DiscoverAdapter.CellClickListener,
        DiscoverAdapter.PlayButtonClickListener,
        DiscoverProviderListener {
    private static final String TAG = "DiscoverFragment";
    /**
     * Number of grid columns; full-width cells take all of them.
     */
    private static int spanCount = 2;

    private DiscoverAdapter adapter;
    private RecyclerView gridView;
    private DiscoverProvider provider;
    private StatefulView stateView;
    /**
     * Carries both provider runs and period checks, so one removeCallbacksAndMessages(null)
     * cancels every pending refresh.
     */
    private Handler handler = new Handler();

    /**
     * Delay used both for reloads in the During period and for period checks outside it.
     */
    private static final long refreshInterval = Time.GD_MINUTE;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discover, container, false);

        gridView = view.findViewById(R.id.grid);
        stateView = view.findViewById(com.coditramuntana.android.sonar.R.id.stateful_view);

        // getProvider can be overridden, so a subclass can supply its own provider before the
        // first refresh is posted.
        provider = getProvider();
        adapter = new DiscoverAdapter(getContext());
        adapter.setPlayButtonListener(this);
        adapter.setCellListener(this);

        setRetainInstance(true);
        // Only posts the provider to the handler; loading does not run inside this call.
        refreshNow();

        gridView.setLayoutManager(new DiscoverGridLayoutManager(getContext(), spanCount));
        // Must follow setLayoutManager, because the lookup is installed by casting the grid's
        // layout manager to GridLayoutManager.
        setupSpanSizeLookup();

        gridView.setAdapter(adapter);
        // Change animations are turned off next, so rebinding a cell, as playback-state updates
        // do, does not cross-fade it.
        gridView.setHasFixedSize(true);
        ((SimpleItemAnimator) gridView.getItemAnimator()).setSupportsChangeAnimations(false);

        stateView.setEmptyTitle(GOTextManager.from(getContext()).getString(50710));
        stateView.setErrorTitle(GOTextManager.from(getContext()).getString(112));
        stateView.setImageResources("design_general_empty");
        // Hidden until a load returns no cells or fails.
        stateView.setVisibility(View.GONE);

        setRetainInstance(true);

        return view;
    }

    protected DiscoverProvider getProvider() {
        return new DiscoverProvider(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        this.connect(playbackReceiver, true, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.disconnect(playbackReceiver);
        // Detaches this fragment from the provider; refreshNow attaches it again before the next
        // run.
        provider.unsetDiscoverListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing stops while the screen is paused or stopped, so it starts again here.
        refreshNow();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This removes pending provider runs and the period check posted outside the During period.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void refreshAfterOTA() {
        super.refreshAfterOTA();
        // The span lookup reads configuration flags, so it is installed again along with a fresh
        // load.
        setupSpanSizeLookup();
        refreshNow();
    }

    @Override
    public void discoverCellsLoaded(@NotNull ArrayList<Model> discoverCellList, @Nullable final Integer scrollToPosition) {
        if (!discoverCellList.isEmpty()) {
            // The period is set before the models and the data-set change, so the new cells bind
            // with the current period.
            adapter.setCurrentPeriod(provider.getState());
            adapter.setCellModels(discoverCellList);
            adapter.notifyDataSetChanged();
            stateView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            // isRunning with a listener calls back once pending item animations end, or at once if
            // none run, so the scroll applies to the settled layout.
            gridView.getItemAnimator().isRunning(new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
                @Override
                public void onAnimationsFinished() {
                    if (scrollToPosition != null) {
                        gridView.scrollToPosition(scrollToPosition);
                    }
                }
            });
        } else {
            stateView.setVisibility(View.VISIBLE);
            stateView.setState(StatefulView.STATE_EMPTY);
            gridView.setVisibility(View.GONE);
        }
        Log.i(TAG, "refresh done");
        // Both loaded and empty results schedule the next run, and the error path does the same,
        // so a failed load is retried too.
        scheduleRefresh();
    }

    @Override
    public void discoverCellsLoadError() {
        stateView.setVisibility(View.VISIBLE);
        stateView.setState(StatefulView.STATE_ERROR);
        gridView.setVisibility(View.GONE);

        Log.e(TAG, "error when refreshing ");
        scheduleRefresh();
    }

    @Override
    protected void onShowData(boolean show, Bundle bundle) {
        super.onShowData(show, bundle);

        // A missing key gives null, which is handled like an empty list.
        @SuppressWarnings("unchecked")
        ArrayList<GOAudioTrackItem> items = bundle.getParcelableArrayList("com.allevan.android.goevent.service.RESULT");

        if (show) {
            if (items != null && !items.isEmpty()) {
                GOAudioTrackItem item = items.get(0);

                // Playback starts at index 0 of the whole list, with the first item's extra URL
                // and audio type as start arguments.
                final Bundle start = new Bundle();
                start.putString("com.allevan.android.goevent.args.AUDIO_URL", item.getExtraURL());
                start.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", item.getAudioType());
                GOAudioManager.from(getContext()).playItems(items, 0, start);

                // Same value onShowLoading and onStartNew set; the playback broadcast later
                // overwrites it with the reported status.
                adapter.setPlayingCellPlayerButtonState(2);

                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
            } else {
                // Only a show with no items resets the button to 0; when show is false nothing
                // changes here.
                adapter.setPlayingCellPlayerButtonState(0);
            }
        }
    }

    @Override
    protected Intent getSyncingIntent() {
        // Null until onCreateView has built the adapter.
        if (adapter != null)
            return adapter.getIntentForPlayingCell();
        else
            return null;
    }

    @Override
    protected void onShowLoading(boolean show, Bundle bundle) {
        super.onShowLoading(show, bundle);
        adapter.setPlayingCellPlayerButtonState(2);
    }

    @Override
    protected void onShowError(boolean show, Bundle bundle) {
        super.onShowError(show, bundle);
        if (show && getActivity() != null) {
            // Only while attached is the error state set and the playing cell cleared in the
            // adapter.
            adapter.setPlayingCellPlayerButtonState(3);
            adapter.unsetPlayingCell();
        }
    }

    @Override
    public void onClick(CellModel cellModel) {
        final Bundle args = new Bundle();
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", cellModel.type);
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", cellModel.getId());

        // The detail fragment class is chosen from the cell's type, and that type and the cell id
        // go in as arguments.
        replaceFragment(this, DetailViewConfiguration.getDetailClassForType(cellModel.type), args);
    }

    @Override
    public void onStartNew(final CellModel model) {
        // Spotify playlists open the full player in a blurred modal activity, with URL and audio
        // type as arguments; current audio is not released here.
        if (GOSpotify.isPlaylistUrl(model.audioUrl)) {
            Bundle b = new Bundle();
            b.putString("com.allevan.android.goevent.args.AUDIO_URL", model.audioUrl);
            b.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeSpotify);
            Intent i = FeatureHelper.createModalFragmentActivity(getActivity(), GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragmentNext.class, b);
            i.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
            startActivity(i);
        } else {
            // Other items, Deezer mixes included, stop current audio and reload data (their
            // tracks), whose result arrives in onShowData.
            mAudioManager.release(getActivity());
            reloadData();
        }
        // Runs for both branches, so the tapped cell shows state 2 until a later callback or
        // broadcast changes it.
        adapter.setPlayingCellPlayerButtonState(2);
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onToggleCurrent() {
        mAudioManager.togglePlayStop();
        getActivity().invalidateOptionsMenu();
    }

    private final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without the status extra gives -1, which is passed on unchanged.
            int playbackState = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.STATUS", -1);

            if ("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED".equals(action)) {
                adapter.setPlayingCellPlayerButtonState(playbackState);
            }
        }
    };

    private void setupSpanSizeLookup() {
        ((GridLayoutManager) gridView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View types 0, 2 and 8 always take the full row
                switch (adapter.getItemViewType(position)) {
                    case 0:
                    case 2:
                    case 8:
                        return spanCount;
                    case 1:
                        // With discover_use_wide_images off, a type 1 cell takes 1 of the 2
                        // columns, so two such cells share a row.
                        return useWideCell() ? spanCount : 1;
                    case 3:
                        return useWideHeadlinerCell() ? spanCount : 1;
                }
                return 0;
            }
        });
    }

    /**
     * Read on every span lookup rather than cached; subclasses may override it.
     */
    protected boolean useWideCell() {
        return GOConfigManager.from(getContext()).getBoolean("discover_use_wide_images");
    }

    protected boolean useWideHeadlinerCell() {
        return GOConfigManager.from(getContext()).getBoolean("discover_use_wide_headliner_images");
    }

    @Override
    public String getMetricsViewName() {
        return "/schedule/discover";
    }

    private void refreshNow() {
        provider.setDiscoverListener(this);
        // Clearing first drops any scheduled run or check, so the calls from onCreateView and
        // onResume leave at most one pending run.
        handler.removeCallbacksAndMessages(null);
        Log.i(TAG, "refreshing now");
        handler.post(provider);
    }

    private void scheduleRefresh() {
        // Only the During period gets real reloads; otherwise a check calls this method again
        // every refreshInterval, so reloading resumes within one interval of the provider
        // reporting During.
        if (provider.getState() == Constants.GOSchedulePeriod.During) {
            provider.setDiscoverListener(this);
            handler.removeCallbacksAndMessages(null);
            Log.i(TAG, "scheduling a refresh");
            handler.postDelayed(provider, refreshInterval);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleRefresh();
                }
            }, refreshInterval);
        }
    }

    @Override
    public void onResultReceived(int resultCode, Bundle resultData) {
        super.onResultReceived(resultCode, resultData);

        // Both the title key and the subtitle key must be present; if either is missing, no dialog
        // is shown.
        if (resultData.containsKey("com.allevan.android.goevent.util.GCSyncService.ERROR_TITLE")
                && resultData.containsKey("com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE")) {

            // The neutral button has no listener, so pressing it only dismisses the dialog.
            new AlertDialog.Builder(getActivity())
                    .setTitle(resultData.getString("com.allevan.android.goevent.util.GCSyncService.ERROR_TITLE"))
                    .setMessage(resultData.getString("com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE"))
                    .setNeutralButton(GOTextManager.from(getContext()).getString(105), null)
                    .create().show();
        }

    }
}
