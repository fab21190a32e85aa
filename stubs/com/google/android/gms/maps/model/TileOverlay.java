// Stand-in for Google Maps' TileOverlay (com.google.android.gms.maps.model), which is not served here.
package com.google.android.gms.maps.model;

public final class TileOverlay
{
    private final TileOverlayOptions options;

    public TileOverlay(TileOverlayOptions options)
    {
        this.options = options;
    }

    /**
     * The stand-in draws no tiles, so it keeps no tile cache to clear.
     */
    public void clearTileCache()
    {
    }
}
