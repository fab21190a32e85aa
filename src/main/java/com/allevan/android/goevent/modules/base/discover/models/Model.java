package com.allevan.android.goevent.modules.base.discover.models;

/**
 * An item of the discover grid: its cell type (the adapter's view type) and title. Section titles
 * are plain Models; cells are CellModels.
 */
public class Model {
    /**
     * The adapter's view type; DiscoverProvider uses 2 for section titles.
     */
    public final int cellType;
    public final String title;

    public Model(int cellType, String title) {
        this.cellType = cellType;
        this.title = title;
    }
}
