package com.allevan.android.goevent.modules.googlemap;

import com.google.android.gms.maps.model.LatLng;

/**
 * Geometry on the Earth's sphere.
 */
public class GoogleMapUtils
{
    /** Mean radius of the Earth in metres. */
    private static final double EARTH_RADIUS = 6371009;

    /**
     * The point reached by going the distance (metres) from the point along the heading (degrees
     * clockwise from north) on a great circle.
     */
    public static LatLng computeOffset(LatLng from, double distance, double heading)
    {
        // This is the distance as an angle in radians. For example, 1000 m is about 0.000157 rad.
        double angularDistance = distance / EARTH_RADIUS;
        double headingRadians = Math.toRadians(heading);
        double fromLatitude = Math.toRadians(from.latitude);
        double fromLongitude = Math.toRadians(from.longitude);

        // The sine of the destination's latitude. With heading 0 (north) this reduces to
        // sin(latitude + angular distance).
        double sinLatitude = Math.cos(angularDistance) * Math.sin(fromLatitude)
                + Math.sin(angularDistance) * Math.cos(fromLatitude) * Math.cos(headingRadians);
        double deltaLongitude = Math.atan2(Math.sin(angularDistance) * Math.cos(fromLatitude) * Math.sin(headingRadians),
                Math.cos(angularDistance) - Math.sin(fromLatitude) * sinLatitude);

        // The longitude is not wrapped here. LatLng brings it back into -180..180.
        return new LatLng(Math.toDegrees(Math.asin(sinLatitude)), Math.toDegrees(fromLongitude + deltaLongitude));
    }
}
