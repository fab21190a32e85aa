package com.allevan.android.goevent.modules.base.onboarding;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.modules.base.onboarding.privacy.PrivacyHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingFragmentTest {

    @Test
    public void privacyStepEnablesAfterFiveSecondsAndAcceptMovesOn() {
        GCOneFragmentActivity activity = Robolectric.buildActivity(GCOneFragmentActivity.class,
                FeatureHelper.createModalFragmentActivity(RuntimeEnvironment.getApplication(), OnBoardingFragment.class, new Bundle())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Privacy", ((TextView) activity.findViewById(R.id.onboarding_title)).getText().toString());
        WebView webView = activity.findViewById(R.id.web_view);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h3>Privacy policy</h3>"));

        Button accept = activity.findViewById(R.id.onboarding_positive_button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(accept.isEnabled());
        assertEquals(0.5f, accept.getAlpha(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(accept.isEnabled());
        assertEquals(1f, accept.getAlpha(), 0f);

        assertFalse(PrivacyHelper.INSTANCE.hasAccepted(activity));
        accept.performClick();
        assertTrue(PrivacyHelper.INSTANCE.hasAccepted(activity));
        // The privacy step was the last one: the onboarding screen ends.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
