package com.allevan.android.goevent.goframework.search;

import android.os.Bundle;

import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.search.venue.VenueSearchFragment;

/**
 * The searchable activity (res/xml/searchable.xml) that the platform opens for
 * {@code Activity.startSearch}: the ACTION_SEARCH intent's extras (QUERY, APP_DATA) become the
 * arguments of the map's search screen.
 */
public class GOSearchActivity extends GCOneFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(EXTRA_FRAGMENT_ARGS, getIntent().getExtras());
        getIntent().putExtra(EXTRA_FRAGMENT_CLASS, VenueSearchFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
