package com.allevan.android.goevent.goframework.filter;

import android.text.TextUtils;

import com.allevan.android.goevent.goframework.manager.GOTagManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of tags with an optional current item (null: nothing chosen, the title shows).
 * The second text heads the picker's list.
 */
public class GOFilterList implements Serializable {

    private final String title;
    private final String secondText;
    private final ArrayList<GOTagManager.Tag> items;
    /**
     * Serialized with the list, so the picked tag travels back in the picker's result Intent.
     */
    private GOTagManager.Tag currentItem;

    public GOFilterList(String title, String secondText, List<GOTagManager.Tag> items) {
        this.title = title;
        this.secondText = secondText;
        // Copied, so later changes to the caller's list don't reach this one.
        this.items = new ArrayList<>(items);
    }

    public String getTitle() {
        return title;
    }

    public String getSecondText() {
        return secondText;
    }

    public List<GOTagManager.Tag> getItems() {
        return items;
    }

    public GOTagManager.Tag getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(GOTagManager.Tag currentItem) {
        this.currentItem = currentItem;
    }

    /**
     * True when at least one item shows a colour mark.
     */
    public boolean getDisplayItemColor() {
        for (GOTagManager.Tag item : items) {
            // This is the same test the picker uses for its colour mark, so a tag flagged for
            // colour but with an empty colour counts as having none.
            if (item.isDisplayColor() && !TextUtils.isEmpty(item.getColor())) {
                return true;
            }
        }
        return false;
    }
}
