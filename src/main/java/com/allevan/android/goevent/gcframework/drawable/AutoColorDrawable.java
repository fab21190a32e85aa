/*
 * Builds a state list from one design image, with one tinted copy for the pressed state and a copy
 * tinted another colour for every other state. Subclasses pass ready colours to the protected
 * constructor.
 */
package com.allevan.android.goevent.gcframework.drawable;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

/**
 * A design image tinted with one colour when pressed and another otherwise.
 */
public class AutoColorDrawable extends StateListDrawable {

    public AutoColorDrawable(Context context, String imageName, String pressedColorKey, String normalColorKey) {
        this(context, imageName, GOColorManager.from(context).getColor(pressedColorKey), GOColorManager.from(context).getColor(normalColorKey));
    }

    protected AutoColorDrawable(Context context, String imageName, int pressedColor, int normalColor) {
        Drawable image = GOImageManager.from(context).getDesignDrawable(imageName);
        // Order matters: a state list takes the first entry that matches, and the empty set
        // matches any state.
        addState(new int[]{android.R.attr.state_pressed}, tinted(image, pressedColor));
        addState(new int[]{}, tinted(image, normalColor));
    }

    private static Drawable tinted(Drawable image, int color) {
        // mutate() on a fresh copy keeps each tint off the shared image, and SRC_IN fills the
        // image's shape with the colour.
        Drawable drawable = image.getConstantState().newDrawable().mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
