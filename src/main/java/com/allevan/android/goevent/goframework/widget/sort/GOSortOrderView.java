/*
 * init builds one equal-width tab per item and re-applies the stored selection.
 * setSelectedSortOrder marks the tab whose item is the same object. A click on an unselected tab
 * selects it and then calls the listener. Tab i is child i and shows items[i]. Before init there
 * are no tabs, so selecting only stores the item. The listener must be set before the first click.
 */
package com.allevan.android.goevent.goframework.widget.sort;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

import java.io.Serializable;

/**
 * A sort bar: one tab per sort order; the selected one is marked and choosing another one is
 * reported to the {@link SortOrderChangeListener}.
 */
public class GOSortOrderView extends LinearLayout {

    public interface SortOrderChangeListener {
        void onSelectSortOrder(GOSortOrderItem item);
    }

    /**
     * A sort order: an id the data provider knows, and the text of its tab.
     */
    public static class GOSortOrderItem implements Serializable {

        private final int id;
        private final String text;

        public GOSortOrderItem(int id, String text) {
            this.id = id;
            this.text = text;
        }

        public int getId() {
            return id;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Starts empty so setSelectedSortOrder and getSortOrderCount work before init.
     */
    private GOSortOrderItem[] items = new GOSortOrderItem[0];
    private GOSortOrderItem selected;
    private SortOrderChangeListener listener;

    public GOSortOrderView(Context context) {
        super(context);
    }

    public GOSortOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A later call replaces all tabs; the old selection stays marked only if the same object is in
     * the new array.
     */
    public void init(GOSortOrderItem[] items) {
        this.items = items;
        removeAllViews();
        setOrientation(HORIZONTAL);
        setBackgroundColor(GOColorManager.from(getContext()).getColor("sort_order_background"));
        // 10 dp of vertical padding, e.g. 30 px at density 3.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        for (final GOSortOrderItem item : items) {
            TextView tab = new TextView(getContext());
            tab.setText(item.getText());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Items are compared by identity; tapping the selected tab does nothing.
                    if (item != selected) {
                        setSelectedSortOrder(item);
                        listener.onSelectSortOrder(item);
                    }
                }
            });
            // Zero width with weight 1 shares the width equally: three tabs get a third each.
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        setSelectedSortOrder(selected);
    }

    public void setSortOrderChangeListener(SortOrderChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Does not call the listener; null leaves every tab unmarked.
     */
    public void setSelectedSortOrder(GOSortOrderItem item) {
        this.selected = item;
        GOColorManager colorManager = GOColorManager.from(getContext());
        for (int i = 0; i < items.length; i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(items[i] == item);
            tab.setTextColor(colorManager.getColor(items[i] == item ? "sort_order_text_selected" : "sort_order_text"));
        }
    }

    public int getSortOrderCount() {
        return items.length;
    }
}
