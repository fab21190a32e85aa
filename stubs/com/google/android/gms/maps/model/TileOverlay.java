// Stand-in for Google Maps' TileOverlay (com.google.android.gms.maps.model), which is not served here.
package com.google.android.gms.maps.model;

public final class TileOverlay
{
    private final TileProvider tileProvider;
    private final float zIndex;

    public TileOverlay(TileOverlayOptions options)
    {
        this.tileProvider = options.getTileProvider();
        this.zIndex = options.getZIndex();
    }

    public TileProvider getTileProvider()
    {
        return tileProvider;
    }

    public float getZIndex()
    {
        return zIndex;
    }

    /**
     * The stand-in draws no tiles, so it keeps no tile cache to clear.
     */
    public void clearTileCache()
    {
    }
}
