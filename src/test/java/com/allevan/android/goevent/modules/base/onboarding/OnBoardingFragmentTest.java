/*
 * Tests the onboarding screen under Robolectric, both when the app starts and when the screen is
 * built directly. startApp builds the launcher, takes the intent it started (if any), builds that
 * screen from it and drains the main looper, so it returns null when no onboarding was opened.
 * With the shipped flag there is no step to show. With ShadowPrivacyHelper in @Config, the privacy
 * step is shown: it must survive a recreate with a single page, keep accept disabled for five
 * seconds, and on accept record consent, return RESULT_OK and finish, after which startApp opens
 * nothing.
 */
package com.allevan.android.goevent.modules.base.onboarding;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.modules.base.onboarding.privacy.PrivacyHelper;
import com.allevan.android.goevent.modules.base.onboarding.privacy.PrivacyWebFragment;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingFragmentTest {

    /** The privacy step turned on (Config_Android ships it off). */
    @Implements(PrivacyHelper.class)
    public static class ShadowPrivacyHelper {
        @Implementation
        public boolean isActivated() {
            return true;
        }
    }

    /** Starts the launcher; returns the onboarding screen it opened, or null. */
    private static GCOneFragmentActivity startApp() {
        // getNextStartedActivity gives the intent the launcher started, or null when it started
        // none; null means the launcher skipped the onboarding.
        Intent onboarding = shadowOf(Robolectric.setupActivity(MainMobileActivity.class)).getNextStartedActivity();
        // Building from the captured intent opens the same screen the launcher asked for; setup()
        // runs it through create, start and resume.
        GCOneFragmentActivity activity = onboarding == null ? null : Robolectric.buildActivity(GCOneFragmentActivity.class, onboarding).setup().get();
        // Runs the work posted during setup before any assertion; it runs even when no screen was
        // built.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void shippedFlagShowsNoStep() {
        // No shadow here, so the privacy step stays off and the launcher opens no onboarding.
        assertNull(startApp());
        // Opened anyway, the onboarding has no step, so it finishes during setup and never lays
        // out its title.
        GCOneFragmentActivity activity = Robolectric.buildActivity(GCOneFragmentActivity.class,
                FeatureHelper.createModalFragmentActivity(RuntimeEnvironment.getApplication(), OnBoardingFragment.class, new Bundle())).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(activity.findViewById(R.id.onboarding_title));
    }

    /** The privacy pages held by the fragment managers under the given ones. */
    private static int privacyPages(List<Fragment> fragments) {
        // Counts depth first: each fragment adds 1 if it is a privacy page, plus the count in its
        // own child fragment manager. Example: activity holds the onboarding fragment, which holds
        // one page: 0 + (1 + 0) = 1.
        int count = 0;
        for (Fragment fragment : fragments) {
            count += (fragment instanceof PrivacyWebFragment ? 1 : 0) + privacyPages(fragment.getChildFragmentManager().getFragments());
        }
        return count;
    }

    @Test
    @Config(shadows = ShadowPrivacyHelper.class)
    public void privacyStepKeepsOnePageWhenItsViewIsMadeAgain() {
        ActivityController<GCOneFragmentActivity> controller = Robolectric.buildActivity(GCOneFragmentActivity.class,
                FeatureHelper.createModalFragmentActivity(RuntimeEnvironment.getApplication(), OnBoardingFragment.class, new Bundle())).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys the activity and builds it again from saved state, so restored
        // fragments meet a freshly made view; a step that adds its page on every view creation
        // would leave 2 pages here.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, privacyPages(controller.get().getSupportFragmentManager().getFragments()));
        // The restored page must still have its web view laid out, not only exist in the manager.
        assertNotNull(controller.get().findViewById(R.id.web_view));
    }

    @Test
    @Config(shadows = ShadowPrivacyHelper.class)
    public void privacyStepEnablesAfterFiveSecondsAndAcceptMovesOn() {
        GCOneFragmentActivity activity = startApp();

        assertEquals("Privacy", ((TextView) activity.findViewById(R.id.onboarding_title)).getText().toString());
        WebView webView = activity.findViewById(R.id.web_view);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h3>Privacy policy</h3>"));

        Button accept = activity.findViewById(R.id.onboarding_positive_button);
        // Advances the main looper clock by 4 s: the button stays disabled and half transparent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(accept.isEnabled());
        assertEquals(0.5f, accept.getAlpha(), 0f);
        // One more second makes 5 s in all, the point at which the button turns enabled and
        // opaque.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(accept.isEnabled());
        assertEquals(1f, accept.getAlpha(), 0f);

        // Consent is read back through the helper, so the click is what stores it.
        assertFalse(PrivacyHelper.INSTANCE.hasAccepted(activity));
        accept.performClick();
        assertTrue(PrivacyHelper.INSTANCE.hasAccepted(activity));
        // The privacy step was the last one: the onboarding screen ends.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // Accepted: the app start no longer opens the onboarding.
        assertNull(startApp());
    }
}
