package com.allevan.android.goevent.goframework.manager.map.model;

/**
 * The position of a venue on one map (VenueLocations table). It overrides the venue's own
 * coordinates on that map.
 */
public class VenueLocation
{
    private final int mapId;
    private final int venueId;
    /**
     * In degrees; on this map these are used in place of the venue's own position.
     */
    private final double latitudeOverride;
    private final double longitudeOverride;

    /**
     * Built from one VenueLocations row when the maps are loaded.
     */
    public VenueLocation(int mapId, int venueId, double latitudeOverride, double longitudeOverride)
    {
        this.mapId = mapId;
        this.venueId = venueId;
        this.latitudeOverride = latitudeOverride;
        this.longitudeOverride = longitudeOverride;
    }

    public int getVenueId()
    {
        return venueId;
    }

    public double getLatitudeOverride()
    {
        return latitudeOverride;
    }

    public double getLongitudeOverride()
    {
        return longitudeOverride;
    }
}
