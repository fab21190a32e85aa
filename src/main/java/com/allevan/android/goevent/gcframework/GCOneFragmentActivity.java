package com.allevan.android.goevent.gcframework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.GOBackground;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.root.mobile.menubar.MenuBar;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarOwner;

/**
 * The modal host of one fragment, named with its arguments by the extras that
 * {@link com.allevan.android.goevent.derivation.FeatureHelper} puts in the intent. The fragment
 * ends the screen with {@code getActivity().setResult(...)} and {@code finish()}.
 */
public class GCOneFragmentActivity extends FragmentActivity implements MenuBarOwner {

    public static final String EXTRA_FRAGMENT_CLASS = "com.allevan.android.goevent.gcframework.extra.FRAGMENT_CLASS";
    public static final String EXTRA_FRAGMENT_ARGS = "com.allevan.android.goevent.gcframework.extra.FRAGMENT_ARGS";

    private MenuBar menuBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GOBackground.setBackground(this);
        setContentView(R.layout.one_fragment_host);
        menuBar = findViewById(R.id.menubar);

        // After recreation the fragment manager restores the fragment itself. Adding it again
        // would put a second copy in the container.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS), getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGS));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();
        }
    }

    /**
     * Swaps the single fragment for a new instance of the class, created with the args.
     */
    public void replaceFragment(Class<? extends Fragment> fragmentClass, Bundle args) {
        // Not added to the back stack, so Back doesn't bring the replaced fragment back.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, Fragment.instantiate(this, fragmentClass.getName(), args))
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
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The fragment sees Back first. A true result means it used the press and the screen stays
        // open.
        if (fragment instanceof GOFragment && ((GOFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
