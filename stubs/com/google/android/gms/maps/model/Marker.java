// Stand-in for Google Maps' Marker (com.google.android.gms.maps.model), which is not served here:
// a pin kept by the stand-in GoogleMap, with no drawing.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker
{
    private final String id;
    private final List<Marker> owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private boolean visible = true;

    public Marker(String id, MarkerOptions options, List<Marker> owner)
    {
        this.id = id;
        this.owner = owner;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public String getId()
    {
        return id;
    }

    public LatLng getPosition()
    {
        return position;
    }

    public void setPosition(LatLng position)
    {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon)
    {
        this.icon = icon;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /**
     * Takes the marker off its map.
     */
    public void remove()
    {
        owner.remove(this);
    }
}
