/*
 * Inflates its row layout into itself, colors the header, title and subtitle once from
 * GOColorManager keys, and starts at Normal size. setSize can be called later to switch between
 * the two image and text sizes. setSubtitle and setHeader show or hide their view together with
 * the text, and callers load the thumbnail through getImageView.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

/**
 * A list row: an optional section header, a thumbnail, a title and an optional subtitle.
 */
public class GOListViewCell extends LinearLayout {

    public enum CellSize {
        Small, Normal
    }

    private final TextView headerView;
    private final ImageView imageView;
    private final TextView titleView;
    private final TextView subtitleView;

    public GOListViewCell(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Attaching to this layout makes the inflated views its children, so the lookups below
        // must come after it.
        LayoutInflater.from(context).inflate(R.layout.go_list_view_cell, this, true);
        headerView = findViewById(R.id.cell_header);
        imageView = findViewById(R.id.cell_image);
        titleView = findViewById(R.id.cell_title);
        subtitleView = findViewById(R.id.cell_subtitle);

        GOColorManager colorManager = GOColorManager.from(context);
        headerView.setBackgroundColor(colorManager.getColor("list_cell_header_background"));
        headerView.setTextColor(colorManager.getColor("list_cell_header_text"));
        titleView.setTextColor(colorManager.getColor("list_cell_title"));
        subtitleView.setTextColor(colorManager.getColor("list_cell_text"));
        setSize(CellSize.Normal);
    }

    public void setSize(CellSize size) {
        // Converts dp to pixels and truncates: Small at density 1.5 gives 44 × 1.5 = 66 px, and
        // Normal at density 2 gives 128 px.
        int imageSize = (int) ((size == CellSize.Small ? 44 : 64) * getResources().getDisplayMetrics().density);
        imageView.getLayoutParams().width = imageSize;
        imageView.getLayoutParams().height = imageSize;
        // Sizes are in sp, so they follow the user's font scale: 15/12 for Small, 17/14 for
        // Normal.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size == CellSize.Small ? 15 : 17);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size == CellSize.Small ? 12 : 14);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Null or "" hides the subtitle.
     */
    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    /**
     * "" hides the header.
     */
    public void setHeader(String header) {
        // TextUtils.isEmpty also treats null as empty, so null hides the header too.
        headerView.setText(header);
        headerView.setVisibility(TextUtils.isEmpty(header) ? GONE : VISIBLE);
    }

    public ImageView getImageView() {
        return imageView;
    }
}
