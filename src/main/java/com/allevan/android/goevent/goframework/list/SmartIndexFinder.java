package com.allevan.android.goevent.goframework.list;

/**
 * Finds the position a list should scroll to in its items (e.g. the next show to come).
 */
public abstract class SmartIndexFinder<T> {

    private final T items;

    protected SmartIndexFinder(T items) {
        this.items = items;
    }

    /**
     * The position to scroll to; -1 when no item matches, -2 when there are no items.
     */
    public int getPreferredPosition() {
        // Null items give -2 without calling findPosition; an empty, non-null list is still passed
        // to it.
        return items == null ? -2 : findPosition(items);
    }

    /**
     * The position of the preferred item in the items, or -1.
     */
    protected abstract int findPosition(T items);
}
