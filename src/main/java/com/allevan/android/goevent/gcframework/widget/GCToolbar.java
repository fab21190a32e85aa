/*
 * Builds a toolbar of tappable text items inside a container view found in a given root view.
 * inject() must run first: it finds the container and then calls back the listener, which adds its
 * items through addItem(). Each item passes its taps to the same listener, with the id it was
 * added with.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

/**
 * A row of items (icon and title) placed into the layout's {@code R.id.toolbar} container. The
 * listener adds the items in {@link OnToolbarItemSelectedListener#createToolbarOptions} and is
 * told which one was tapped.
 */
public class GCToolbar {

    public interface OnToolbarItemSelectedListener {
        void createToolbarOptions(GCToolbar toolbar);

        void onToolbarItemSelected(View view, int itemId);
    }

    private final Activity activity;
    private final OnToolbarItemSelectedListener listener;
    private ViewGroup container;

    public GCToolbar(Activity activity, OnToolbarItemSelectedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Fills the {@code R.id.toolbar} container of the root view with the listener's items.
     */
    public void inject(View rootView) {
        // This is set before the callback below because addItem() adds its views to this
        // container.
        container = rootView.findViewById(R.id.toolbar);
        listener.createToolbarOptions(this);
    }

    public void addItem(String iconName, final int itemId, String title) {
        TextView item = new TextView(activity);
        item.setId(itemId);
        item.setText(title);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setTextColor(GOColorManager.from(activity).getColor("toolbar_text"));
        // 12 dp in pixels: the icon is 24 dp square and sits 6 dp from the text, and the item is
        // padded 12 dp on each side. At density 3.0 that is 72, 18 and 36 px.
        int padding = Math.round(12 * activity.getResources().getDisplayMetrics().density);
        Drawable icon = new AutoColorDrawableAutoPressed(activity, iconName, "toolbar_text");
        // setCompoundDrawables draws the icon within its own bounds, so the bounds must be set
        // here or the icon has no size.
        icon.setBounds(0, 0, padding * 2, padding * 2);
        item.setCompoundDrawables(icon, null, null, null);
        item.setCompoundDrawablePadding(padding / 2);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onToolbarItemSelected(view, itemId);
            }
        });
        container.addView(item);
    }
}
