/*
 * Turns an internal link into an Intent. The text after the scheme is cut out and loses its query,
 * fragment and trailing slashes. The rest is tried first as an html/ text id, then as a screen
 * name from SCREENS. A match opens that fragment in a modal activity built by FeatureHelper, with
 * the text id as its only argument or with empty arguments.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.web.WebContentFragment;
import com.allevan.android.goevent.modules.base.discover.DiscoverFragment;
import com.allevan.android.goevent.modules.form.DeezerVipLoungeFormFragment;
import com.allevan.android.goevent.modules.form.FormFragment;
import com.allevan.android.goevent.modules.qrscanner.QRCodeFragment;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Opens "internal://" links in the app: "internal://html/ID" shows the CMS text ID (the form of
 * Config_Android's URLS_VALUE entries), "internal://NAME" the screen whose fragment is named NAME
 * or NAME + "Fragment" (e.g. "internal://discover", "internal://QRCodeFragment"). Any other link
 * opens the home screen.
 */
public final class GOInternalUrlHelper {

    private static final String SCHEME = "internal://";
    private static final String HTML_PREFIX = "html/";

    /**
     * Only these fragments are reachable; the link name is the simple class name, so renaming a
     * class changes its link.
     */
    private static final List<Class<? extends Fragment>> SCREENS = Arrays.asList(
            DiscoverFragment.class,
            QRCodeFragment.class,
            FormFragment.class,
            DeezerVipLoungeFormFragment.class,
            WebContentFragment.class);

    private GOInternalUrlHelper() {
    }

    public static Intent getIntent(Context context, String url) {
        String target = url.substring(url.toLowerCase(Locale.US).indexOf(SCHEME) + SCHEME.length());
        // Then "Discover/?a=1" becomes "Discover/" and then "Discover".
        target = target.replaceAll("[?#].*$", "").replaceAll("/+$", "");

        // Only digits may follow, so "html/12" opens text 12 while "html/12a" is tried as a screen
        // name.
        if (target.startsWith(HTML_PREFIX) && target.substring(HTML_PREFIX.length()).matches("\\d+")) {
            Bundle args = new Bundle();
            args.putInt(WebContentFragment.ARGS_ID, Integer.parseInt(target.substring(HTML_PREFIX.length())));
            return FeatureHelper.createModalFragmentActivity(context, WebContentFragment.class, args);
        }
        for (Class<? extends Fragment> screen : SCREENS) {
            String name = screen.getSimpleName();
            if (name.equalsIgnoreCase(target) || name.equalsIgnoreCase(target + "Fragment")) {
                return FeatureHelper.createModalFragmentActivity(context, screen, new Bundle());
            }
        }
        return new Intent(context, MainMobileActivity.class);
    }
}
