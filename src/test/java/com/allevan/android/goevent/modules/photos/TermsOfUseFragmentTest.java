/*
 * Checks in Robolectric that the terms-of-use screen, hosted by GCOneFragmentActivity through a
 * modal-fragment intent, shows the HTML it is given in its web view. It also checks that the
 * validate and cancel buttons finish the activity with RESULT_OK or RESULT_CANCELED. The open
 * helper builds a fresh activity for each case, so each button is tried on its own instance.
 */
package com.allevan.android.goevent.modules.photos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TermsOfUseFragmentTest {

    private GCOneFragmentActivity open() {
        Bundle args = new Bundle();
        args.putString(TermsOfUseFragment.ARGS_CONTENT, "<p>Photo terms</p>");
        GCOneFragmentActivity activity = Robolectric.buildActivity(GCOneFragmentActivity.class,
                FeatureHelper.createModalFragmentActivity(RuntimeEnvironment.getApplication(), TermsOfUseFragment.class, args)).setup().get();
        // Runs what was posted to the main looper, so the web view has received its content before
        // it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The content is loaded as data, so the HTML passed in the arguments is looked for in the
        // last loadDataWithBaseURL call.
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data.contains("<p>Photo terms</p>"));
        return activity;
    }

    @Test
    public void okAndCancelEndTheScreenWithTheirResults() {
        GCOneFragmentActivity accepted = open();
        accepted.findViewById(R.id.button_validate).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(accepted).getResultCode());
        assertTrue(accepted.isFinishing());

        // A second activity is opened because the first one is already finishing after its click.
        GCOneFragmentActivity refused = open();
        refused.findViewById(R.id.button_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
        assertTrue(refused.isFinishing());
    }
}
