package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

import java.util.Locale;

/**
 * Turns CMS content into a whole HTML page for a WebView.
 */
public class GCHtmlUtils {

    /** Padding of the web container in the body, in CSS pixels. */
    public static final int DEFAULT_BODY_PADDING = 16;

    public interface OnPrepareWebContentListener {
        void onWebContentPrepared(String webContent);
    }

    public static void startPreparingWebContent(Context context, String content, OnPrepareWebContentListener listener) {
        startPreparingWebContent(context, content, "application_general_background", listener, DEFAULT_BODY_PADDING);
    }

    /**
     * Wraps the content in a page with the background colour of the given colour name and the body
     * padding. The listener is called later on the main thread, so never before the caller's
     * onCreateView has returned.
     */
    public static void startPreparingWebContent(Context context, String content, String backgroundColorName,
                                                final OnPrepareWebContentListener listener, int bodyPadding) {
        int color = GOColorManager.from(context).getColor(backgroundColorName);
        // CSS takes alpha from 0 to 1. For example, alpha 128 gives 128 / 255 = 0.502. Locale.US
        // keeps the decimal point a dot.
        String background = String.format(Locale.US, "rgba(%d,%d,%d,%.3f)",
                Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color) / 255f);
        final String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + String.format(Locale.US, "<style>html, body { margin: 0; background-color: %s; } body { padding: %dpx; }</style>",
                        background, bodyPadding)
                + "</head><body>" + content + "</body></html>";
        // Posted even when already on the main thread, so the listener runs only after the
        // caller's current work.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onWebContentPrepared(html);
            }
        });
    }
}
