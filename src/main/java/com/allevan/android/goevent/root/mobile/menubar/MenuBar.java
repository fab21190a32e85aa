/*
 * Builds the bar entirely in code as one FrameLayout with three stacked layers: a default logo
 * row, a centre container and a right container, each placed by gravity. Colours come from
 * GOColorManager keys and the optional logo image from GOImageManager. A fragment fills the centre
 * or right slot through the setters and can hide the default logo. reset clears both slots and
 * shows the logo again, so fragments can share one bar without leaving content behind.
 */
package com.allevan.android.goevent.root.mobile.menubar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

/**
 * The bar on top of the host activities: the default logo (design image "menubar_logo" and the
 * app's name) in the middle, where a fragment may put its own centre view, and an optional
 * button on the right.
 */
public class MenuBar extends FrameLayout {

    /**
     * Image (when the design has one) and app label in one row, so they are shown or hidden
     * together.
     */
    private final LinearLayout defaultLogo;
    private final FrameLayout centerContainer;
    private final FrameLayout rightContainer;

    /**
     * Delegates with null attributes, for a bar created from code rather than inflated.
     */
    public MenuBar(Context context) {
        this(context, null);
    }

    public MenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        GOColorManager colorManager = GOColorManager.from(context);
        setBackgroundColor(colorManager.getColor("menubar_background"));

        defaultLogo = new LinearLayout(context);
        defaultLogo.setGravity(Gravity.CENTER_VERTICAL);
        Drawable logo = GOImageManager.from(context).getDesignDrawable("menubar_logo");
        // The design image may be absent; the row then holds only the title.
        if (logo != null) {
            ImageView logoView = new ImageView(context);
            logoView.setImageDrawable(logo);
            // At density 2.625 (420dpi), dp(32) gives 84 px for both sides of the logo.
            int size = dp(32);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = dp(8);
            defaultLogo.addView(logoView, params);
        }
        TextView title = new TextView(context);
        // The title is the application's label, not a string resource.
        title.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        title.setTextColor(colorManager.getColor("menubar_global"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        defaultLogo.addView(title);
        addView(defaultLogo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        centerContainer = new FrameLayout(context);
        // Added after the logo, so a centre view draws over the logo where they overlap unless the
        // logo is hidden.
        addView(centerContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        rightContainer = new FrameLayout(context);
        rightContainer.setPadding(dp(12), 0, dp(12), 0);
        // END follows layout direction, so the button sits on the left in right-to-left locales.
        addView(rightContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void setCenterView(View view) {
        // Clearing first keeps at most one centre view, so a second call replaces the first. The
        // view must not already have a parent, because addView throws otherwise.
        centerContainer.removeAllViews();
        centerContainer.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setCustomRightButton(View view) {
        rightContainer.removeAllViews();
        rightContainer.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setDisplayDefaultLogo(boolean display) {
        defaultLogo.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    public void reset() {
        // Both slots are emptied before the logo is shown, so no fragment's view stays over it.
        centerContainer.removeAllViews();
        rightContainer.removeAllViews();
        setDisplayDefaultLogo(true);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 12 at density 2.625 is 31.5, which gives 32.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
