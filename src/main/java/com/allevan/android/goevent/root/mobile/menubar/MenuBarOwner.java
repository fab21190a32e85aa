package com.allevan.android.goevent.root.mobile.menubar;

/**
 * A host activity that shows a {@link MenuBar} above its content fragment.
 */
public interface MenuBarOwner {

    /**
     * The bar of this activity, where a fragment sets its own views.
     */
    MenuBar getMenuBar();

    /**
     * Gives the menu bar back its default content: the logo, no centre view, no right button.
     */
    void resetMenuBar();
}
