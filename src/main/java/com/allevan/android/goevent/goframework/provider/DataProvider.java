package com.allevan.android.goevent.goframework.provider;

import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;

/**
 * The data source of a schedule list: {@link #run()} runs the request again with the current sort
 * order and the tag formatter's current tag.
 */
public abstract class DataProvider implements Runnable {

    private ListTagFormatter tagFormatter;
    private GOSortOrderView.GOSortOrderItem sortOrder;

    public ListTagFormatter getTagFormatter() {
        return tagFormatter;
    }

    /**
     * Takes effect on the next run().
     */
    public void setTagFormatter(ListTagFormatter tagFormatter) {
        this.tagFormatter = tagFormatter;
    }

    /**
     * Null until set.
     */
    public GOSortOrderView.GOSortOrderItem getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(GOSortOrderView.GOSortOrderItem sortOrder) {
        this.sortOrder = sortOrder;
    }
}
