/*
 * Checks that StatefulView shows one panel per state, lists what is visible depth first and
 * compares the list with what each state should show. The setters for texts and image are called
 * before any state is set, and then while a state is showing. Content hides the whole view, and
 * clearing the image removes it from the empty panel.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StatefulViewTest {

    /** The texts and images that show, depth first. */
    private static List<String> shown(View view, List<String> out) {
        // A hidden view adds nothing, and none of its children are visited.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                // Text and image views are leaves; only other groups are descended into.
                out.add(((TextView) view).getText().toString());
            } else if (view instanceof ImageView) {
                out.add("<image>");
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    shown(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
        return out;
    }

    @Test
    public void eachStateShowsItsPanel() {
        StatefulView view = new StatefulView(RuntimeEnvironment.getApplication());
        // A new view is gone until a state is set.
        assertEquals(View.GONE, view.getVisibility());

        view.setEmptyTitle("Nothing here");
        view.setErrorTitle("Error");
        view.setErrorSubtitle("Try again later");
        view.setLoadingText("Loading");
        // Takes the image by resource name.
        view.setImageResources("design_general_empty");

        view.setState(StatefulView.STATE_EMPTY);
        assertEquals(Arrays.asList("<image>", "Nothing here"), shown(view, new ArrayList<String>()));
        // A title set while its state shows replaces the shown one.
        view.setEmptyTitle("Still nothing");
        assertEquals(Arrays.asList("<image>", "Still nothing"), shown(view, new ArrayList<String>()));

        view.setState(StatefulView.STATE_ERROR);
        assertEquals(Arrays.asList("<image>", "Error", "Try again later"), shown(view, new ArrayList<String>()));

        view.setState(StatefulView.STATE_LOADING);
        // The loading panel holds only its text, with no image.
        assertEquals(Arrays.asList("Loading"), shown(view, new ArrayList<String>()));

        view.setState(StatefulView.STATE_CONTENT);
        // Content hides the whole view rather than showing a panel.
        assertEquals(View.GONE, view.getVisibility());

        view.setImageResources(null);
        view.setState(StatefulView.STATE_EMPTY);
        // With image resources set to null, the empty panel shows its title only.
        assertEquals(Arrays.asList("Still nothing"), shown(view, new ArrayList<String>()));
    }
}
