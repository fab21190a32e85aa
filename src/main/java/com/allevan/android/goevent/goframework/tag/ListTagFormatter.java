package com.allevan.android.goevent.goframework.tag;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOTagManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags a list can be filtered by, and the tag currently filtering it (null: no filter).
 * The tag list holds only real tags; the filter picker offers "no filter" itself, under the
 * main selector text.
 */
public abstract class ListTagFormatter {

    protected final List<GOTagManager.Tag> tagList = new ArrayList<>();
    protected GOTagManager.Tag currentTag;

    /**
     * The tags offered as filters. The list is mutable.
     */
    public List<GOTagManager.Tag> getTagList() {
        return tagList;
    }

    public GOTagManager.Tag getCurrentTag() {
        return currentTag;
    }

    /**
     * The filter's title, shown on the filter button while no tag is chosen.
     */
    public abstract String getMainSelectorText(Context context);

    /**
     * The SQL condition for the current tag, to append to a WHERE clause: "" without a current
     * tag, else " AND ..." on the given comma-list column, taking {@link #getFilterArgs()} as its
     * "?" values.
     */
    public String getFilterClause(String tagsColumn) {
        return currentTag == null ? "" : " AND (',' || " + tagsColumn + " || ',') LIKE ?";
    }

    /**
     * The values for the "?" of {@link #getFilterClause(String)}.
     */
    public String[] getFilterArgs() {
        return currentTag == null ? new String[0] : new String[]{"%," + currentTag.getId() + ",%"};
    }
}
