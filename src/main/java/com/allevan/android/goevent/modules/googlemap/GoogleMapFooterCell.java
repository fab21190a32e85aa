/*
 * Builds a horizontal row in code: a square image on the left, a column that takes the remaining
 * width, and a container on the right for one accessory view. The column holds a title, a subtitle
 * and a rating bar. Callers fill the row through the setters and reach the image and rating views
 * directly. setRating binds the rating bar to a stored value keyed by object type and id, so
 * calling it again rebinds the bar to another object.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.Locale;

/**
 * The row in the map's footer: an image, a title, a subtitle, a rating bar and a right accessory
 * view.
 */
public class GoogleMapFooterCell extends LinearLayout
{
    /**
     * Photo fills the image; Tag shows a small image (a tag mark, a friend's picture) inside it.
     */
    public enum ImageMode
    {
        Photo,
        Tag
    }

    private final ImageView imageView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final RatingBar ratingView;
    private final FrameLayout rightAccessoryContainer;

    public GoogleMapFooterCell(Context context)
    {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        int padding = getResources().getDimensionPixelSize(R.dimen.maps_footer_padding);
        int imageSize = getResources().getDimensionPixelSize(R.dimen.maps_footer_image_size);
        setPadding(padding, padding, padding, padding);

        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(imageSize, imageSize));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        // Zero width with weight 1 gives the text column all the width left after the image and
        // the accessory, so a long title is ellipsized instead of pushing the accessory off the
        // row.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        titleView = new TextView(context);
        titleView.setTextColor(GOColorManager.from(context).getColor("list_cell_title"));
        titleView.setTextSize(17);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(titleView);

        subtitleView = new TextView(context);
        subtitleView.setTextColor(GOColorManager.from(context).getColor("list_cell_text"));
        subtitleView.setMaxLines(2);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(subtitleView);

        ratingView = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
        // Not an indicator, so the user can drag the stars. setStepSize(1) keeps the value on
        // whole stars.
        ratingView.setIsIndicator(false);
        ratingView.setNumStars(5);
        ratingView.setStepSize(1);
        // Hidden until setRating binds it to an object.
        ratingView.setVisibility(GONE);
        texts.addView(ratingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        rightAccessoryContainer = new FrameLayout(context);
        addView(rightAccessoryContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRightAccessoryView(View view)
    {
        // Clearing first keeps at most one accessory in the container.
        rightAccessoryContainer.removeAllViews();
        rightAccessoryContainer.addView(view);
    }

    public void setTitle(String title)
    {
        titleView.setText(title);
    }

    /**
     * An empty subtitle is hidden.
     */
    public void setSubtitle(String subtitle)
    {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    public ImageView getImageView()
    {
        return imageView;
    }

    public void setImageMode(ImageMode imageMode)
    {
        // Tag mode insets the image by the row padding and fits it whole, so a small mark sits
        // centred inside the square. Photo mode drops the inset and crops the image to fill the
        // square.
        int padding = imageMode == ImageMode.Tag ? getResources().getDimensionPixelSize(R.dimen.maps_footer_padding) : 0;
        imageView.setScaleType(imageMode == ImageMode.Photo ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        imageView.setPadding(padding, padding, padding, padding);
    }

    public View getRatingView()
    {
        return ratingView;
    }

    /**
     * Shows the user's rating (0 to 5 stars) of the object and lets them change it; it is kept in
     * the secure preferences.
     */
    public void setRating(int type, int id)
    {
        final SharedPreferences preferences = new SecureSharedPreferences("goevent", getContext());
        // Key example: type 2 and id 17 give the ratings key followed by "_2_17". With no stored
        // value for the key, the bar shows 0 stars.
        final String key = String.format(Locale.US, "%s_%d_%d", GOUtils.getRatingsKey(), type, id);

        // The old listener is removed before the stored value is loaded, so it never hears the
        // change made for the new key. The new listener then saves only changes made by the user,
        // not this programmatic one.
        ratingView.setOnRatingBarChangeListener(null);
        ratingView.setRating(preferences.getInt(key, 0));
        ratingView.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
        {
            @Override public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
            {
                if (fromUser)
                {
                    // Step size 1 keeps ratings whole, so rounding only turns the float into an
                    // int; for example, 4.0 is stored as 4.
                    preferences.edit().putInt(key, Math.round(rating)).apply();
                }
            }
        });
        ratingView.setVisibility(VISIBLE);
    }
}
