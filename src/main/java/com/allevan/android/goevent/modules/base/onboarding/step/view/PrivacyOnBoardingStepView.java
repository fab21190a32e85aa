/*
 * Builds the privacy step's view from a layout inside this frame and forwards taps on its positive
 * button to the step fragment that owns it. inflateOnboardingView must run before the getters,
 * which return null until then.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnBoardingStepFragment;

/**
 * The view of the privacy step: a title, the policies in a scroll view and the positive button,
 * which calls the step's onPositiveButtonClicked().
 */
public class PrivacyOnBoardingStepView extends FrameLayout {

    private final OnBoardingStepFragment fragment;
    private TextView titleTextView;
    private Button positiveButton;

    public PrivacyOnBoardingStepView(OnBoardingStepFragment fragment) {
        // The fragment must be attached when this runs, since its context becomes the view's
        // context.
        super(fragment.getContext());
        this.fragment = fragment;
    }

    public void inflateOnboardingView() {
        // attachToRoot is true, so the layout's views become children of this frame and the
        // findViewById calls below find them here.
        LayoutInflater.from(getContext()).inflate(R.layout.onboarding_privacy_step, this, true);
        titleTextView = findViewById(R.id.onboarding_title);
        positiveButton = findViewById(R.id.onboarding_positive_button);
        // The button's label comes from the text manager rather than from the layout.
        positiveButton.setText(GOTextManager.from(getContext()).getString(100));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is handed to the fragment, so the step decides what accepting means.
                fragment.onPositiveButtonClicked();
            }
        });
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public Button getPositiveButton() {
        return positiveButton;
    }
}
