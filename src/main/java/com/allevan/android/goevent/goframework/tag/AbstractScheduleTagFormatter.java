package com.allevan.android.goevent.goframework.tag;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

/**
 * A tag formatter over schedule objects. A subclass fills {@link #tagList} (e.g. with
 * {@link #addTags(int, Cursor)}) and then calls {@link #notifyInitialized()}, at the end of its
 * constructor or later. The tag list holds only real tags.
 */
public abstract class AbstractScheduleTagFormatter extends ListTagFormatter {

    public interface OnTagFormatterListener {
        void onTagFormatterInitialized(ListTagFormatter formatter);
    }

    protected final Context context;
    private final OnTagFormatterListener listener;

    public AbstractScheduleTagFormatter(Context context, OnTagFormatterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Selects the tag that filters the list; null means no filter.
     */
    public void setCurrentTag(GOTagManager.Tag tag) {
        this.currentTag = tag;
    }

    /**
     * The filter's title: text 51301, unless the subclass names its own.
     */
    @Override
    public String getMainSelectorText(Context context) {
        return GOTextManager.from(context).getString(51301);
    }

    /**
     * Adds to the tag list, once each, the tags of the given content type whose ids the cursor's
     * first column holds as comma lists. The cursor is closed.
     */
    protected void addTags(int type, Cursor cursor) {
        GOTagManager tagManager = GOTagManager.from(context);
        while (cursor.moveToNext()) {
            if (cursor.isNull(0)) {
                continue;
            }
            for (String id : cursor.getString(0).split(",")) {
                GOTagManager.Tag tag = id.trim().isEmpty() ? null : tagManager.getTag(type, Integer.parseInt(id.trim()));
                if (tag != null && !tagList.contains(tag)) {
                    tagList.add(tag);
                }
            }
        }
        cursor.close();
    }

    protected void notifyInitialized() {
        listener.onTagFormatterInitialized(this);
    }
}
