/*
 * Tests the one-fragment host that FeatureHelper intents open. The first test starts a modal from
 * a hosted fragment with a request code, answers it from the modal's fragment, and checks that the
 * result reaches that fragment. The second checks that back is offered to the hosted GOFragment
 * first and closes the activity only when the fragment declines it. Robolectric does not launch
 * started activities, so each test opens them and hands back results itself.
 */
package com.allevan.android.goevent.gcframework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GCOneFragmentActivityTest {

    /**
     * Records the arguments of the latest onActivityResult so the test can check what arrived.
     */
    public static class CallerFragment extends GOFragment {
        int requestCode;
        int resultCode;
        Intent data;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A bare View is enough, since only the result callback matters.
            return new View(getContext());
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    /** Answers its "question" argument; back is kept while "keepOnBack" is set. */
    public static class AnswerFragment extends GOFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Button button = new Button(getContext());
            // Requires a "question" argument; its text becomes the button label checked below.
            button.setText(getArguments().getString("question"));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The result is set before finish so it is kept as the activity's result.
                    getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("answer", "yes"));
                    getActivity().finish();
                }
            });
            return button;
        }

        @Override
        public boolean onBackPressed() {
            // True keeps the activity open; a missing key reads as false.
            return getArguments().getBoolean("keepOnBack");
        }
    }

    private static GCOneFragmentActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so the fragment and its
        // view exist.
        return Robolectric.buildActivity(GCOneFragmentActivity.class, intent).setup().get();
    }

    @Test
    public void resultOfModalFragmentReachesCallingFragment() {
        GCOneFragmentActivity caller = open(FeatureHelper.createModalFragmentActivity(RuntimeEnvironment.getApplication(), CallerFragment.class, new Bundle()));
        CallerFragment callerFragment = (CallerFragment) caller.getSupportFragmentManager().findFragmentById(R.id.fragment);
        Bundle args = new Bundle();
        args.putString("question", "Ready?");
        // Started from the fragment rather than the activity, so the result is routed back to that
        // fragment with request code 99.
        callerFragment.startActivityForResult(FeatureHelper.createModalFragmentActivity(caller, AnswerFragment.class, args), 99);

        // The started intent is only recorded; the test opens it as the modal itself.
        Intent started = shadowOf(caller).getNextStartedActivity();
        GCOneFragmentActivity modal = open(started);
        // The hosted fragment's view is the Button its onCreateView returned.
        Button button = (Button) modal.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
        assertEquals("Ready?", button.getText().toString());
        button.performClick();
        assertTrue(modal.isFinishing());

        // Delivers the modal's code and data to the caller by hand, as the system would after
        // finish.
        shadowOf(caller).receiveResult(started, shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());
        assertEquals(99, callerFragment.requestCode);
        assertEquals(Activity.RESULT_OK, callerFragment.resultCode);
        assertEquals("yes", callerFragment.data.getStringExtra("answer"));
    }

    @Test
    public void backPressGoesToTheFragmentFirst() {
        Bundle args = new Bundle();
        args.putBoolean("keepOnBack", true);
        GCOneFragmentActivity kept = open(FeatureHelper.createModalFragmentActivity(RuntimeEnvironment.getApplication(), AnswerFragment.class, args));
        // The fragment answers true, so the activity does not go on to finish.
        kept.onBackPressed();
        assertFalse(kept.isFinishing());

        // The second modal is opened with keepOnBack false, so back is not kept.
        args.putBoolean("keepOnBack", false);
        GCOneFragmentActivity left = open(FeatureHelper.createModalFragmentActivity(RuntimeEnvironment.getApplication(), AnswerFragment.class, args));
        left.onBackPressed();
        assertTrue(left.isFinishing());
    }
}
