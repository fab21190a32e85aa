/*
 * Builds a single-line, centred, ellipsized text button whose colours come from GOColorManager
 * keys. Given a background key, it gets a pressed/normal StateListDrawable. setPressedMode(TEXT)
 * drops that background and instead dims the text to half alpha while pressed.
 */
package com.allevan.android.goevent.goframework.filter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

/**
 * A button showing the current filter text; tapping it opens the filter picker (the owner sets
 * the click listener). It carries LinearLayout params (equal share of a row).
 */
public class GOFilterPickerButton extends TextView {

    /**
     * TEXT: a press shows on the text instead of the background (in the menu bar).
     */
    public enum PressedMode {
        TEXT
    }

    /**
     * Kept so setPressedMode can derive the pressed text colour from the unpressed one.
     */
    private final int textColor;

    public GOFilterPickerButton(Context context, String textColorKey) {
        this(context, textColorKey, null, null);
    }

    public GOFilterPickerButton(Context context, String textColorKey, String backgroundKey, String pressedBackgroundKey) {
        super(context);
        GOColorManager colorManager = GOColorManager.from(context);
        this.textColor = colorManager.getColor(textColorKey);
        setTextColor(textColor);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        // This is 8dp in pixels, for example 16 px at density 2.0; the cast drops any fraction.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        // Width WRAP_CONTENT with weight 1 makes buttons in a horizontal LinearLayout share the
        // leftover width equally. The params take effect only under a LinearLayout parent.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        if (backgroundKey != null) {
            StateListDrawable background = new StateListDrawable();
            // The pressed entry must come before the empty state set, because StateListDrawable
            // picks the first matching entry and the empty set matches every state.
            // pressedBackgroundKey is read only here, so it is needed whenever backgroundKey is
            // given.
            background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(colorManager.getColor(pressedBackgroundKey)));
            background.addState(new int[]{}, new ColorDrawable(colorManager.getColor(backgroundKey)));
            setBackground(background);
        }
        // Without clickable the view never enters the pressed state, so neither the drawable nor
        // the colour list would change on touch.
        setClickable(true);
    }

    public void setPressedMode(PressedMode mode) {
        if (mode == PressedMode.TEXT) {
            setBackground(null);
            // The pressed row again comes first. 0x80 is alpha 128 of 255, about half opacity.
            setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                    new int[]{ColorUtils.setAlphaComponent(textColor, 0x80), textColor}));
        }
    }
}
