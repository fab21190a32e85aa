package com.allevan.android.goevent.goframework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.widget.GCToolbar;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.goevent.root.mobile.menubar.MenuBar;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarOwner;

/**
 * The base of the app's screens: access to the host's menu bar, the hooks the host calls (back,
 * search, active/inactive) and a refresh when the OTA update changed the data.
 */
public class GOFragment extends Fragment {

    /**
     * A single field instance, so the unregister in onDestroyView removes exactly what
     * onViewCreated registered.
     */
    private final BroadcastReceiver otaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The end-of-run broadcast shares the action but changed no data itself.
            if (!intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.EXTRA_OTA_FINISHED", false)) {
                refreshAfterOTA();
            }
        }
    };

    public GOFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered for the lifetime of the view only. A fragment whose view is recreated
        // registers again after the earlier unregister.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(otaReceiver, new IntentFilter("com.allevan.android.goevent.gcframework.action.OTA"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tied to onResume/onPause, so the active hook fires on every resume and not only the
        // first one.
        onFragmentActive();
    }

    @Override
    public void onPause() {
        super.onPause();
        onFragmentInactive();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(otaReceiver);
    }

    /**
     * Called each time the fragment becomes the active one.
     */
    public void onFragmentActive() {
    }

    public void onFragmentInactive() {
    }

    /**
     * Called when an OTA update changed the data while the view exists.
     */
    public void refreshAfterOTA() {
    }

    /**
     * @return the analytics view name of the screen
     */
    public String getMetricsViewName() {
        // Screens that don't override this report "NO_ANALYTICS".
        return "NO_ANALYTICS";
    }

    /**
     * Called by the host on back.
     *
     * @return true when the fragment handled it
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean onSearchRequested() {
        return false;
    }

    public void createToolbarOptions(GCToolbar toolbar) {
    }

    /**
     * @return the host's menu bar, or null when the host has none
     */
    protected MenuBar getMenuBar() {
        FragmentActivity activity = getActivity();
        // Hosts that are not a MenuBarOwner give null, so callers must check, as
        // setDisplayDefaultLogoInMenubar does.
        return activity instanceof MenuBarOwner ? ((MenuBarOwner) activity).getMenuBar() : null;
    }

    protected void setDisplayDefaultLogoInMenubar(boolean display) {
        MenuBar menuBar = getMenuBar();
        if (menuBar != null) {
            menuBar.setDisplayDefaultLogo(display);
        }
    }

    /**
     * Inflates the layout without attaching it, for returning from onCreateView.
     */
    protected View inflate(LayoutInflater inflater, int layoutResId, ViewGroup container) {
        // attachToRoot is false because the fragment manager attaches the returned view; attaching
        // it here would add it twice.
        return inflater.inflate(layoutResId, container, false);
    }

    /**
     * @return true when hosted in a modal one-fragment activity rather than the main activity
     */
    protected boolean isFragmentModal() {
        return getActivity() instanceof GCOneFragmentActivity;
    }

    /**
     * Opens the fragment class with the args in a modal screen on top of the source's.
     */
    protected void startFragment(Fragment source, Class<? extends Fragment> fragmentClass, Bundle args) {
        // The new activity is started from the source fragment, not from this one.
        source.startActivity(FeatureHelper.createModalFragmentActivity(source.getActivity(), fragmentClass, args));
    }

    /**
     * Shows the fragment class with the args in place of the source, in the source's host.
     */
    protected void replaceFragment(Fragment source, Class<? extends Fragment> fragmentClass, Bundle args) {
        FragmentActivity activity = source.getActivity();
        // Precondition: the host is either a GCOneFragmentActivity or a MainMobileActivity; any
        // other host fails the cast.
        if (activity instanceof GCOneFragmentActivity) {
            ((GCOneFragmentActivity) activity).replaceFragment(fragmentClass, args);
        } else {
            ((MainMobileActivity) activity).replaceFragment(fragmentClass, args);
        }
    }
}
