// Stand-in for Google Maps' TileProvider (com.google.android.gms.maps.model), which is not served here.
package com.google.android.gms.maps.model;

/**
 * Lacks NO_TILE, which Google Maps defines here.
 */
public interface TileProvider
{
    Tile getTile(int x, int y, int zoom);
}
