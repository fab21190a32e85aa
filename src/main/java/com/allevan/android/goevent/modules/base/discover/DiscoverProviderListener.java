package com.allevan.android.goevent.modules.base.discover;

import com.allevan.android.goevent.modules.base.discover.models.Model;

import java.util.ArrayList;

/**
 * Receives the discover cells loaded by DiscoverProvider, on the main thread.
 */
public interface DiscoverProviderListener {
    /**
     * scrollToPosition null means no scroll; DiscoverProvider always passes null.
     */
    void discoverCellsLoaded(ArrayList<Model> discoverCellList, Integer scrollToPosition);

    void discoverCellsLoadError();
}
