/*
 * Sets an activity's window background to the colour GOColorManager returns for the general
 * background key.
 */
package com.allevan.android.goevent.goframework;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

/**
 * Applies the app background colour to an activity's window.
 */
public class GOBackground {

    public static void setBackground(Activity activity) {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(GOColorManager.from(activity).getColor("application_general_background")));
    }
}
