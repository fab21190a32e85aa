// Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps), which is not served here:
// works out the new camera position from the current one and the map view's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Bounds are fitted from the view size and this padding alone; the map's setPadding insets are
 * ignored, though the real map centres camera updates in the padded area.
 */
public final class CameraUpdate
{
    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding)
    {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height)
    {
        if (bounds != null)
        {
            double west = Projection.worldX(bounds.southwest.longitude), east = Projection.worldX(bounds.northeast.longitude);
            double north = Projection.worldY(bounds.northeast.latitude), south = Projection.worldY(bounds.southwest.latitude);
            double zoomX = Math.log(Math.max(width - 2 * padding, 1) / (east - west)) / Math.log(2);
            double zoomY = Math.log(Math.max(height - 2 * padding, 1) / (south - north)) / Math.log(2);
            float fitZoom = (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, Math.min(zoomX, zoomY)));
            LatLng centre = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
            return new CameraPosition(centre, fitZoom);
        }
        return new CameraPosition(target != null ? target : current.target, zoom != null ? zoom : current.zoom);
    }
}
