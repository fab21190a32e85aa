// Stand-in for Google Maps' TileOverlayOptions (com.google.android.gms.maps.model), which is not served here.
package com.google.android.gms.maps.model;

/**
 * Values are only stored; this stub has no getters, unlike Google Maps.
 */
public final class TileOverlayOptions
{
    private TileProvider tileProvider;
    private float zIndex;

    public TileOverlayOptions tileProvider(TileProvider tileProvider)
    {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex)
    {
        this.zIndex = zIndex;
        return this;
    }
}
