package com.allevan.android.goevent.goframework;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

/**
 * A one-fragment modal host whose background is dimmed when the extra BLUR_BACKGROUND is true
 * (a plain dimmed colour stands for the blur).
 */
public class GOBlurModalOneFragmentActivity extends GCOneFragmentActivity {

    public static final String EXTRA_BLUR_BACKGROUND = "com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false; without the extra the window keeps its theme background.
        if (getIntent().getBooleanExtra(EXTRA_BLUR_BACKGROUND, false)) {
            getWindow().setBackgroundDrawable(new ColorDrawable(GOColorManager.from(this).getColor("blur_background")));
        }
    }
}
