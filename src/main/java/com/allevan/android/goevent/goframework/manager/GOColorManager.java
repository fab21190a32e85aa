/*
 * Resolves colour resources by name at runtime, keeps their ARGB values and builds ColorStateLists
 * and StateListDrawables for buttons from them. One instance is kept per application context.
 * Every builder reads its colours through getColor, so a name missing from the resources throws
 * Resources.NotFoundException, and found values stay in a HashMap until flush clears it. Button
 * backgrounds are GradientDrawables whose corner radius is given in dp and scaled by the screen
 * density.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.widget.ListView;

import java.util.HashMap;

/**
 * Design colours by name: getColor("list_cell_title") reads R.color.list_cell_title.
 */
public class GOColorManager implements GOManager {

    /**
     * Shared state specs for the state lists. STATE_NORMAL is empty, so it matches any state and
     * has to be added last, because Android uses the first entry that matches.
     */
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    private static final int[] STATE_FOCUSED = {android.R.attr.state_focused};
    private static final int[] STATE_NORMAL = {};

    private static GOColorManager instance;

    private final Context context;
    /**
     * Holds only names that were found; a missing name throws and is never stored.
     */
    private final HashMap<String, Integer> colors = new HashMap<>();

    private GOColorManager(Context context) {
        this.context = context;
    }

    /**
     * A null context gives the current instance.
     */
    public static synchronized GOColorManager from(Context context) {
        // Compares against the application context, so an activity context of the same app reuses
        // the instance. A null context skips creation and returns whatever exists, which can still
        // be null.
        if (context != null && (instance == null || instance.context != context.getApplicationContext())) {
            instance = new GOColorManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The ARGB colour named key.
     */
    public synchronized int getColor(String key) {
        Integer color = colors.get(key);
        if (color == null) {
            // getIdentifier returns 0 when the package has no colour resource of that name.
            int id = context.getResources().getIdentifier(key, "color", context.getPackageName());
            if (id == 0) {
                throw new Resources.NotFoundException("No colour named " + key);
            }
            color = ContextCompat.getColor(context, id);
            colors.put(key, color);
        }
        return color;
    }

    /**
     * Pressed or selected views take the pressed colour, the others the normal one.
     */
    public ColorStateList getColorStateList(String normalKey, String pressedKey) {
        int pressed = getColor(pressedKey);
        // Order matters: a view that is both pressed and selected matches the pressed entry first.
        // The empty spec is last so it only catches views in neither state.
        return new ColorStateList(new int[][]{STATE_PRESSED, STATE_SELECTED, STATE_NORMAL},
                new int[]{pressed, pressed, getColor(normalKey)});
    }

    public ColorStateList getButtonTextColorStateList() {
        return getColorStateList("button_text", "button_text_pressed");
    }

    /**
     * Whether the general background is dark, so that callers pick white rather than black.
     */
    public boolean isBackgroundDark() {
        // calculateLuminance returns 0 to 1. Black gives 0 and counts as dark, white gives 1; mid
        // grey #808080 gives about 0.22, so it counts as dark too.
        return ColorUtils.calculateLuminance(getColor("application_general_background")) < 0.5;
    }

    /**
     * Style 0 gives rounded corners, style 1 fully round ends.
     */
    public Drawable getButtonBackgroundDrawable(int style) {
        // The pressed colour key is passed for the pressed, selected and focused states alike.
        return getButtonRoundedBackgroundDrawable("button_background", "button_background_pressed",
                "button_background_pressed", "button_background_pressed", style);
    }

    /**
     * A state list over the colours named for the normal, pressed, selected and focused states;
     * style 0 gives rounded corners, style 1 fully round ends.
     */
    public Drawable getButtonRoundedBackgroundDrawable(String normalKey, String pressedKey, String selectedKey,
                                                       String focusedKey, int style) {
        float density = context.getResources().getDisplayMetrics().density;
        // On a density 2.0 screen, style 1 gives 200 px and style 0 gives 12 px. Any value other
        // than 1 falls back to the 6 dp radius.
        float radius = style == 1 ? 100 * density : 6 * density;
        StateListDrawable drawable = new StateListDrawable();
        // Pressed, selected and focused are added before normal so they can win; each state gets
        // its own GradientDrawable.
        drawable.addState(STATE_PRESSED, shape(getColor(pressedKey), radius));
        drawable.addState(STATE_SELECTED, shape(getColor(selectedKey), radius));
        drawable.addState(STATE_FOCUSED, shape(getColor(focusedKey), radius));
        drawable.addState(STATE_NORMAL, shape(getColor(normalKey), radius));
        return drawable;
    }

    /**
     * A square-cornered button background; with pressable, pressed buttons take the pressed
     * colour.
     */
    public Drawable getButtonBackgroundRectDrawable(boolean pressable) {
        StateListDrawable drawable = new StateListDrawable();
        // Without pressable, the list holds only the catch-all normal entry, so the button never
        // changes colour.
        if (pressable) {
            drawable.addState(STATE_PRESSED, shape(getColor("button_background_pressed"), 0));
        }
        drawable.addState(STATE_NORMAL, shape(getColor("button_background"), 0));
        return drawable;
    }

    /**
     * Clearing the divider and setting its height to 0 leaves no gap between rows.
     */
    public void removeDefaultListSeparatorColor(ListView listView) {
        listView.setDivider(null);
        listView.setDividerHeight(0);
    }

    private static GradientDrawable shape(int color, float radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(radius);
        return shape;
    }

    @Override
    public synchronized void flush(Context context) {
        // The next getColor reads the resources again, for example after a theme or configuration
        // change.
        colors.clear();
    }
}
