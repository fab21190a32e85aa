package com.allevan.android.goevent.modules.musicquiz;

import android.net.Uri;

import com.allevan.android.goevent.modules.form.FormFragment;

/**
 * The contest entry form, opened after a game: the form page gets the game type, score and best
 * score as query parameters.
 */
public class FormContestFragment extends FormFragment {

    public static final String ARGS_SCORE = "com.allevan.android.goevent.fragment.ARGS_SCORE";
    public static final String ARGS_BEST_SCORE = "com.allevan.android.goevent.fragment.ARGS_BEST_SCORE";
    public static final String ARGS_TYPE = "com.allevan.android.goevent.fragment.TYPE";

    @Override
    protected String getFormUrl() {
        // appendQueryParameter encodes each value. A missing score or best score is sent as 0.
        return Uri.parse(FormFragment.Companion.buildFormUrl(getContext(), "sonarbarcelona-2019", "")).buildUpon()
                .appendQueryParameter("type", getArguments().getString(ARGS_TYPE))
                .appendQueryParameter("score", String.valueOf(getArguments().getInt(ARGS_SCORE)))
                .appendQueryParameter("best_score", String.valueOf(getArguments().getInt(ARGS_BEST_SCORE)))
                .build().toString();
    }
}
