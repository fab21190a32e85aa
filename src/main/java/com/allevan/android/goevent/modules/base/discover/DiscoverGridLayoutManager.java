/*
 * Lays out the discover grid in a fixed number of columns, passing the span count straight to
 * GridLayoutManager.
 */
package com.allevan.android.goevent.modules.base.discover;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The discover grid's layout: spanCount columns.
 */
public class DiscoverGridLayoutManager extends GridLayoutManager {

    public DiscoverGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
