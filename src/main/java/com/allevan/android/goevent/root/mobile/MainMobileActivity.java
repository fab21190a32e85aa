package com.allevan.android.goevent.root.mobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOBackground;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.modules.base.discover.DiscoverFragment;
import com.allevan.android.goevent.modules.base.onboarding.OnBoardingFragment;
import com.allevan.android.goevent.root.mobile.menubar.MenuBar;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarOwner;

/**
 * The launcher: the menu bar on top of the content fragment, which starts as the first entry of
 * {@link Config_Android.Products.Mobile#URLS_VALUE}; the onboarding opens over it while a step lacks
 * permission.
 */
public class MainMobileActivity extends FragmentActivity implements MenuBarOwner {

    private MenuBar menuBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GOBackground.setBackground(this);
        setContentView(R.layout.one_fragment_host);
        menuBar = findViewById(R.id.menubar);

        // On a restart the fragment manager brings the content fragment back itself.
        if (savedInstanceState == null) {
            // Only the first comma-separated entry is used: for "discover,map" the home is
            // "discover". Any other first entry throws in getFragmentClassForEntry.
            String home = Config_Android.Products.Mobile.URLS_VALUE.split(",")[0];
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, Fragment.instantiate(this, getFragmentClassForEntry(home).getName(), new Bundle()))
                    .commit();
            // Inside the first-start branch, so a restart never reopens the onboarding; started
            // after the commit, so it opens over the home screen.
            if (Config_Android.Features.Onboarding.ENABLED && OnBoardingFragment.isNeeded(this)) {
                startActivity(FeatureHelper.createModalFragmentActivity(this, OnBoardingFragment.class, new Bundle()));
            }
        }
    }

    /**
     * The screen class of a URLS_VALUE entry. Only the first entry is shown here, and it is
     * "discover".
     */
    static Class<? extends Fragment> getFragmentClassForEntry(String entry) {
        // The entry must match exactly, case and spaces included: "Discover" or " discover"
        // throws.
        if ("discover".equals(entry)) {
            return DiscoverFragment.class;
        }
        throw new IllegalArgumentException("No screen for the entry " + entry);
    }

    /**
     * Shows a new instance of the class with the args in place of the current content fragment;
     * back brings the previous one back.
     */
    public void replaceFragment(Class<? extends Fragment> fragmentClass, Bundle args) {
        // On the back stack, so the default back handling brings the replaced fragment back.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, Fragment.instantiate(this, fragmentClass.getName(), args))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public MenuBar getMenuBar() {
        return menuBar;
    }

    @Override
    public void resetMenuBar() {
        menuBar.reset();
    }

    @Override
    public void onBackPressed() {
        // The content fragment gets back first. Only when it returns false does the activity pop
        // the back stack or finish.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment instanceof GOFragment && ((GOFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
