package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class GOIntentHelper {

    /** An intent that opens the URL in an external app. */
    public static Intent getUrlIntent(Context context, String url) {
        // No app is chosen here; Android picks the handler when the intent is started.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
