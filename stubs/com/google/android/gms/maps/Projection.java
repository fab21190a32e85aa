// Stand-in for Google Maps' Projection (com.google.android.gms.maps), which is not served here:
// Web Mercator between the camera's view of the world and the map view's pixels.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * The world is 256 raw pixels wide at zoom 0, where the real map's is 256 dp, so on a dense screen
 * the same zoom shows a wider area here; map padding is ignored.
 */
public final class Projection
{
    /** Width of the whole world in pixels at zoom 0. */
    static final double WORLD_SIZE = 256;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height)
    {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location)
    {
        double scale = Math.pow(2, camera.zoom);
        double x = (worldX(location.longitude) - worldX(camera.target.longitude)) * scale + width / 2.0;
        double y = (worldY(location.latitude) - worldY(camera.target.latitude)) * scale + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point)
    {
        double scale = Math.pow(2, camera.zoom);
        double x = worldX(camera.target.longitude) + (point.x - width / 2.0) / scale;
        double y = worldY(camera.target.latitude) + (point.y - height / 2.0) / scale;
        return new LatLng(latitude(y), longitude(x));
    }

    static double worldX(double longitude)
    {
        return (longitude + 180) / 360 * WORLD_SIZE;
    }

    static double worldY(double latitude)
    {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * WORLD_SIZE;
    }

    static double longitude(double worldX)
    {
        return worldX / WORLD_SIZE * 360 - 180;
    }

    static double latitude(double worldY)
    {
        double n = Math.PI - 2 * Math.PI * worldY / WORLD_SIZE;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
