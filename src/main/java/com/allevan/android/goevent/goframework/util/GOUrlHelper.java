package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.web.WebContentFragment;

/**
 * Opens web addresses inside the app.
 */
public class GOUrlHelper {

    /**
     * Opens url in the app's web screen, started from fragment.
     */
    public void openUrl(Context context, Fragment fragment, String url) {
        Bundle args = new Bundle();
        args.putString(WebContentFragment.ARGS_URL, url);
        // The activity is started through the fragment, which must be attached to a host; context
        // only builds the intent.
        fragment.startActivity(FeatureHelper.createModalFragmentActivity(context, WebContentFragment.class, args));
    }
}
