package com.allevan.android.goevent.derivation;

import android.support.v4.app.Fragment;

import com.allevan.android.goevent.modules.base.detail.DetailFragment;

/**
 * Maps a GOEvent type (1 show, 2 artist, 4 venue) to its detail screen.
 */
public class DetailViewConfiguration {

    /**
     * The type is ignored, so every value, listed or not, gets DetailFragment.
     */
    public static Class<? extends Fragment> getDetailClassForType(int type) {
        // One detail screen serves every type; it reads the type from its arguments.
        return DetailFragment.class;
    }
}
