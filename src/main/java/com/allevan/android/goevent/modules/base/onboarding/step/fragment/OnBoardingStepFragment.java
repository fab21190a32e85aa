package com.allevan.android.goevent.modules.base.onboarding.step.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * One step of the onboarding, shown by an onboarding host (its parent fragment).
 */
public abstract class OnBoardingStepFragment extends Fragment {

    /** The onboarding host. */
    public interface OnBoardingListener {

        Context getOnboardingContext();

        /** Moves on to the step after the current one. */
        void goToNextStep();
    }

    /** Whether the step is satisfied. */
    public abstract Boolean hasPermission(Context context);

    /** Fills the step's views; called once onCreateView has returned them. */
    public void bindFragmentContent() {
    }

    /** Called when the positive button is tapped. */
    public void onPositiveButtonClicked() {
    }

    /**
     * Null unless the parent fragment implements OnBoardingListener.
     */
    public OnBoardingListener getOnboardingListener() {
        return getParentFragment() instanceof OnBoardingListener ? (OnBoardingListener) getParentFragment() : null;
    }

    /**
     * Does nothing when there is no host.
     */
    protected void proceedToNextStep() {
        OnBoardingListener listener = getOnboardingListener();
        if (listener != null) {
            listener.goToNextStep();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, once the views exist, so subclasses can fill them in
        // bindFragmentContent.
        bindFragmentContent();
    }
}
