package com.allevan.android.goevent.gcframework.drawable;

import android.content.Context;
import android.support.v4.graphics.ColorUtils;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

/**
 * A design image tinted with one colour; pressed, the same colour at half opacity.
 */
public class AutoColorDrawableAutoPressed extends AutoColorDrawable {

    public AutoColorDrawableAutoPressed(Context context, String imageName, String colorKey) {
        this(context, imageName, GOColorManager.from(context).getColor(colorKey));
    }

    private AutoColorDrawableAutoPressed(Context context, String imageName, int color) {
        // 0x80 is alpha 128 of 255, about half opacity. The colour's own alpha is replaced, not
        // scaled.
        super(context, imageName, ColorUtils.setAlphaComponent(color, 0x80), color);
    }
}
