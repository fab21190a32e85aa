/*
 * An overlay that hides the view beneath it behind one of three panels: an empty message, an error
 * message, or a loading spinner with text. In the content state it is gone. The constructor builds
 * a centred column of image, title, subtitle and progress label once. Each setter stores its value
 * and runs applyState() again, which derives each child's text and visibility from the current
 * state, so the setters may be called in any order.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

/**
 * Covers the content view (its sibling) with an empty, error or loading panel. States: 666
 * content (this view is gone), 667 empty, 668 error, 669 loading. Images are design-image names.
 */
public class StatefulView extends FrameLayout {

    /**
     * Any value other than these four acts like loading without the spinner: the view shows, but
     * with no text, image or progress label.
     */
    public static final int STATE_CONTENT = 666;
    public static final int STATE_EMPTY = 667;
    public static final int STATE_ERROR = 668;
    public static final int STATE_LOADING = 669;

    private final ImageView imageView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final ProgressLabel progressLabel;

    /**
     * Starts in the content state, so a new view stays hidden until setState() is called with
     * another state.
     */
    private int state = STATE_CONTENT;
    private String emptyTitle;
    private String errorTitle;
    private String errorSubtitle;
    private String emptyImageName;
    private String errorImageName;

    public StatefulView(Context context) {
        this(context, null);
    }

    public StatefulView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GOColorManager colorManager = GOColorManager.from(context);
        // A background given in the layout stays (e.g. transparent over a web page's own background).
        if (getBackground() == null) {
            setBackgroundColor(colorManager.getColor("statefulview_background"));
        }
        // Consumes touches so the covered content can't be used.
        setClickable(true);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = dp(24);
        panel.setPadding(padding, padding, padding, padding);

        imageView = new ImageView(context);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(dp(96), dp(96));
        imageParams.bottomMargin = dp(16);
        panel.addView(imageView, imageParams);

        titleView = new TextView(context);
        titleView.setTextColor(colorManager.getColor("statefulview_title"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setGravity(Gravity.CENTER);
        panel.addView(titleView);

        subtitleView = new TextView(context);
        subtitleView.setTextColor(colorManager.getColor("text"));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setPadding(0, dp(8), 0, 0);
        panel.addView(subtitleView);

        // The progress label sits in the same column, and applyState() never shows it together
        // with the title, subtitle or image.
        progressLabel = new ProgressLabel(context);
        progressLabel.getTextView().setTextColor(colorManager.getColor("text"));
        panel.addView(progressLabel);

        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Runs once here so the view starts gone and every child starts with the visibility of the
        // initial state.
        applyState();
    }

    public void setState(int state) {
        this.state = state;
        applyState();
    }

    public void setEmptyTitle(String title) {
        emptyTitle = title;
        applyState();
    }

    public void setErrorTitle(String title) {
        errorTitle = title;
        applyState();
    }

    public void setErrorSubtitle(String subtitle) {
        errorSubtitle = subtitle;
        applyState();
    }

    /**
     * Unlike the other setters, this writes to the label directly and needs no applyState(),
     * because the label's text does not depend on the state.
     */
    public void setLoadingText(String text) {
        progressLabel.getTextView().setText(text);
    }

    /**
     * Sets the image of both the empty and the error state; null means no image.
     */
    public void setImageResources(String designName) {
        emptyImageName = designName;
        errorImageName = designName;
        applyState();
    }

    public void setEmptyImageResource(String designName) {
        emptyImageName = designName;
        applyState();
    }

    public void setErrorImageResource(String designName) {
        errorImageName = designName;
        applyState();
    }

    public ProgressLabel getProgressLabel() {
        return progressLabel;
    }

    /**
     * The title shows only in the empty and error states, the subtitle only in the error state,
     * and the image only when its state has a name. E.g. setState(STATE_EMPTY) with an empty title
     * of "No shows" and no empty image shows just that title.
     */
    private void applyState() {
        setVisibility(state == STATE_CONTENT ? View.GONE : View.VISIBLE);
        boolean error = state == STATE_ERROR;
        boolean panel = error || state == STATE_EMPTY;
        showText(titleView, panel ? (error ? errorTitle : emptyTitle) : null);
        showText(subtitleView, error ? errorSubtitle : null);
        String imageName = panel ? (error ? errorImageName : emptyImageName) : null;
        // The drawable is looked up again on each call, so a new image name shows on the next
        // setter call.
        Drawable image = imageName == null ? null : GOImageManager.from(getContext()).getDesignDrawable(imageName);
        imageView.setImageDrawable(image);
        imageView.setVisibility(image == null ? View.GONE : View.VISIBLE);
        progressLabel.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
    }

    private static void showText(TextView view, String text) {
        view.setText(text);
        // An empty string hides the view just as null does, so a cleared title takes no space in
        // the column.
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private int dp(int value) {
        // E.g. dp(96) at density 1.5 gives 144 px; Math.round takes the nearest whole pixel.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * The loading indicator: a spinning progress bar above its text.
     */
    public static class ProgressLabel extends LinearLayout {

        /**
         * Exposed through getTextView() so owners can set the loading text and its colour.
         */
        private final TextView textView;

        public ProgressLabel(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
            addView(new ProgressBar(context));
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // The 8 dp top padding, in pixels, separates the text from the spinner.
            textView.setPadding(0, Math.round(8 * getResources().getDisplayMetrics().density), 0, 0);
            addView(textView);
        }

        public TextView getTextView() {
            return textView;
        }
    }
}
