package com.allevan.android.goevent.goframework.search.venue;

import com.allevan.android.goevent.modules.googlemap.GOMarker;
import com.allevan.android.goevent.modules.googlemap.GOPersonalMarker;
import com.allevan.android.goevent.modules.googlemap.GoogleMapFragment;
import com.allevan.android.goevent.modules.googlemap.friends.views.FriendMarker;

import java.io.Serializable;

/**
 * An entry of the map's search: a venue, a personal point or a friend. The search screen stores
 * the chosen entry's searchable id and marker type (GoogleMapFragment.MarkerType) for the map.
 */
public class SearchableVenue implements Serializable
{
    private final String searchableId;
    private final int markerType;
    private final String title;

    public SearchableVenue(GOMarker marker)
    {
        this(marker.getSearchableId(), marker instanceof GOPersonalMarker ? GoogleMapFragment.MarkerType.MARKER_PERSONAL : GoogleMapFragment.MarkerType.MARKER_VENUE,
                marker.getVenueTitle());
    }

    public SearchableVenue(FriendMarker friendMarker)
    {
        this(friendMarker.getSearchableId(), GoogleMapFragment.MarkerType.MARKER_FRIENDS, friendMarker.getFriend().getName());
    }

    private SearchableVenue(String searchableId, int markerType, String title)
    {
        this.searchableId = searchableId;
        this.markerType = markerType;
        this.title = title;
    }

    public String getSearchableId()
    {
        return searchableId;
    }

    public int getMarkerType()
    {
        return markerType;
    }

    public String getTitle()
    {
        return title;
    }
}
