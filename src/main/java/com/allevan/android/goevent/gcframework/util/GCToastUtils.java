/*
 * Shows a short toast whose view is a padded text view coloured by the style. The style is
 * lower-cased and used as the prefix of its two colour names.
 */
package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

import java.util.Locale;

/**
 * Short toasts in a named style: the style names the colours "toast_&lt;style&gt;_background" and
 * "toast_&lt;style&gt;_text" (e.g. ERROR_DEFAULT).
 */
public class GCToastUtils {

    public static void showShortToast(Context context, String text, String style) {
        // E.g. style ERROR_DEFAULT gives the keys toast_error_default_background and
        // toast_error_default_text.
        String colorPrefix = "toast_" + style.toLowerCase(Locale.US);
        GOColorManager colorManager = GOColorManager.from(context);
        TextView view = new TextView(context);
        view.setText(text);
        view.setBackgroundColor(colorManager.getColor(colorPrefix + "_background"));
        view.setTextColor(colorManager.getColor(colorPrefix + "_text"));
        // 12 dp in pixels: at a density of 2.0 this is 24 px on each side.
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);

        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
