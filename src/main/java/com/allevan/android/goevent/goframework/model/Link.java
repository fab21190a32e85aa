package com.allevan.android.goevent.goframework.model;

import android.content.Intent;

import com.allevan.android.goevent.goframework.util.GOLinkRecognizer;

/**
 * A display-ready link: its type, sanitized URL, title, design-icon key and the intent that opens
 * it (null when none can be built).
 */
public class Link {
    private final GOLinkRecognizer.LinkType type;
    private final String url;
    private final String title;
    private final String iconKey;
    /**
     * May be null, so it must be checked before being started.
     */
    private final Intent intent;

    /**
     * The fields are final; a Link is not changed after it is built.
     */
    public Link(GOLinkRecognizer.LinkType type, String url, String title, String iconKey, Intent intent) {
        this.type = type;
        this.url = url;
        this.title = title;
        this.iconKey = iconKey;
        this.intent = intent;
    }

    public GOLinkRecognizer.LinkType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getIconKey() {
        return iconKey;
    }

    public Intent getIntent() {
        return intent;
    }
}
