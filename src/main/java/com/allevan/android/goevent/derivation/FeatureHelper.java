/*
 * Builds intents that start a one-fragment host activity, passing the fragment's class name and
 * its argument bundle as extras that the host uses to create the fragment. The second form builds
 * the same intent and only points it at another activity class.
 */
package com.allevan.android.goevent.derivation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;

/**
 * Builds the intents that open a fragment screen in a modal one-fragment activity.
 */
public class FeatureHelper {

    public static Intent createModalFragmentActivity(Context context, Class<?> fragmentClass, Bundle args) {
        Intent intent = new Intent(context, GCOneFragmentActivity.class);
        intent.putExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS, fragmentClass.getName());
        intent.putExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_ARGS, args);
        return intent;
    }

    public static Intent createModalFragmentActivity(Context context, Class<? extends Activity> activityClass, Class<? extends Fragment> fragmentClass, Bundle args) {
        Intent intent = createModalFragmentActivity(context, fragmentClass, args);
        // setClass swaps only the component and keeps the two extras, so the other activity must
        // read the same keys.
        intent.setClass(context, activityClass);
        return intent;
    }
}
