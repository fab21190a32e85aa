package com.allevan.android.goevent.goframework.manager.map.model;

import android.database.Cursor;
import android.util.SparseArray;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.modules.googlemap.GOPersonalMarker;

import java.util.ArrayList;
import java.util.List;

/**
 * One configured map (a row of the Maps table): a geolocated background and/or an image overlay
 * served as tiles from the map's zip, its centre, zoom levels, the venues placed on it (by venue
 * id) and the user's personal markers. Coordinates are in degrees, the radius in metres.
 */
public class Map
{
    private final int id;
    private final boolean geolocatedBackground;
    private final boolean overlay;
    private final int overlayVersion;
    private final float overlayMinZoomLevel;
    private final float overlayMaxZoomLevel;
    private final double centerLatitude;
    private final double centerLongitude;
    private final double centerRadius;
    private final float zoomLevelForVenues;
    private final boolean friendFinderActivated;
    private final String credits;

    /**
     * Filled by GOMapManager after construction, keyed by venue id.
     */
    private final SparseArray<VenueLocation> venueLocations = new SparseArray<>();
    /**
     * Mutable and shared: GOMapManager adds and removes markers here, then stores the whole list.
     */
    private final List<GOPersonalMarker> personalMarkers = new ArrayList<>();

    /**
     * Reads the current row of a query on the Maps table.
     */
    public Map(Cursor cursor)
    {
        // The columns are looked up by name, so the query may list them in any order.
        id = GCCursor.getInt(cursor, "_id");
        geolocatedBackground = GCCursor.getBoolean(cursor, "geolocated");
        overlay = GCCursor.getBoolean(cursor, "overlay");
        overlayVersion = GCCursor.getInt(cursor, "overlay_version");
        // getColumnIndexOrThrow throws IllegalArgumentException if the query did not select this
        // column.
        overlayMinZoomLevel = cursor.getFloat(cursor.getColumnIndexOrThrow("overlay_min_zoom"));
        overlayMaxZoomLevel = cursor.getFloat(cursor.getColumnIndexOrThrow("overlay_max_zoom"));
        centerLatitude = cursor.getDouble(cursor.getColumnIndexOrThrow("center_latitude"));
        centerLongitude = cursor.getDouble(cursor.getColumnIndexOrThrow("center_longitude"));
        centerRadius = cursor.getDouble(cursor.getColumnIndexOrThrow("center_radius"));
        zoomLevelForVenues = cursor.getFloat(cursor.getColumnIndexOrThrow("venues_zoom"));
        friendFinderActivated = GCCursor.getBoolean(cursor, "friend_finder");
        credits = GCCursor.getString(cursor, "credits");
    }

    public int getId()
    {
        return id;
    }

    public boolean hasGeolocatedBackground()
    {
        return geolocatedBackground;
    }

    public boolean hasOverlay()
    {
        return overlay;
    }

    /**
     * The version of the overlay tiles' zip that this schedule asks for.
     */
    public int getOverlayVersion()
    {
        return overlayVersion;
    }

    public float getOverlayMinZoomLevel()
    {
        return overlayMinZoomLevel;
    }

    public float getOverlayMaxZoomLevel()
    {
        return overlayMaxZoomLevel;
    }

    public double getCenterLatitude()
    {
        return centerLatitude;
    }

    public double getCenterLongitude()
    {
        return centerLongitude;
    }

    public double getCenterRadius()
    {
        return centerRadius;
    }

    public float getZoomLevelForVenues()
    {
        return zoomLevelForVenues;
    }

    public boolean isFriendFinderActivated()
    {
        return friendFinderActivated;
    }

    public String getCredits()
    {
        return credits;
    }

    public SparseArray<VenueLocation> getVenueLocations()
    {
        return venueLocations;
    }

    public List<GOPersonalMarker> getPersonalMarkers()
    {
        return personalMarkers;
    }
}
