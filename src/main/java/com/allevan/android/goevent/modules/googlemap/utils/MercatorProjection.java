package com.allevan.android.goevent.modules.googlemap.utils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Web Mercator, the projection of map tiles.
 */
public class MercatorProjection
{
    /**
     * A position in tile units: the integer parts are the tile's x and y.
     */
    public static class GeoPoint
    {
        public final double x;
        public final double y;

        public GeoPoint(double x, double y)
        {
            this.x = x;
            this.y = y;
        }
    }

    public GeoPoint fromLatLngToTilePos(LatLng latLng, int zoom)
    {
        // The number of tiles along each side. For example, zoom 3 gives 8. The zoom must stay
        // below 31, or the shift overflows.
        double tiles = 1 << zoom;
        double sinLatitude = Math.sin(Math.toRadians(latLng.latitude));

        // For example, longitude 0 gives x = tiles / 2, and longitude -180 gives 0.
        double x = (latLng.longitude + 180) / 360 * tiles;
        // Latitude 0 gives y = tiles / 2, and y grows southward. At latitude ±90 the log is
        // infinite.
        double y = (0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI)) * tiles;
        return new GeoPoint(x, y);
    }
}
