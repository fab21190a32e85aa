package com.allevan.android.goevent.modules.base.onboarding;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnBoardingStepFragment;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.PrivacyOnBoardingStepFragment;

/**
 * The onboarding host: shows, one after the other, the steps that lack permission; when none is
 * left the screen ends with RESULT_OK.
 */
public class OnBoardingFragment extends GOFragment implements OnBoardingStepFragment.OnBoardingListener {

    /**
     * Checked in this order. Fragment.instantiate creates each class by name, so each needs a
     * public no-argument constructor.
     */
    private static final Class<?>[] steps = { PrivacyOnBoardingStepFragment.class };

    /**
     * -1 before the first step, so goToNextStep starts searching at index 0.
     */
    private int currentStep = -1;

    /** Whether a step lacks permission, so the onboarding has something to show. */
    public static boolean isNeeded(Context context) {
        return nextStepLackingPermission(context, 0) < steps.length;
    }

    /** The index of the first step from {@code from} on that lacks permission, or steps.length. */
    private static int nextStepLackingPermission(Context context, int from) {
        // A throwaway instance is made only to ask hasPermission. A null answer counts as lacking
        // permission, so the step is shown.
        while (from < steps.length && Boolean.TRUE.equals(((OnBoardingStepFragment) Fragment.instantiate(context, steps[from].getName())).hasPermission(context))) {
            from++;
        }
        return from;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflate(inflater, R.layout.onboarding, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only on first creation; after a restore the child fragment manager re-creates the step
        // it showed.
        if (savedInstanceState == null) {
            goToNextStep();
        }
    }

    @Override
    public Context getOnboardingContext() {
        return getContext();
    }

    @Override
    public void goToNextStep() {
        // Steps that gained permission in the meantime are skipped.
        currentStep = nextStepLackingPermission(getContext(), currentStep + 1);
        if (currentStep < steps.length) {
            Fragment step = Fragment.instantiate(getContext(), steps[currentStep].getName());
            getChildFragmentManager().beginTransaction().replace(R.id.onboarding_step_container, step).commit();
        } else {
            // No step left: the host activity finishes with RESULT_OK.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public String getMetricsViewName() {
        return "/onboarding";
    }
}
